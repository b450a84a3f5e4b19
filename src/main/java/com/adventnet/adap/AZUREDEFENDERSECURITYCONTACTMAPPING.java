/*
 * Declares the table name AzureDefenderSecurityContactMapping and its three columns. Each column
 * name string is paired with an int index from 1 to 3 in declaration order.
 */
package com.adventnet.adap;

public final class AZUREDEFENDERSECURITYCONTACTMAPPING
{
  private AZUREDEFENDERSECURITYCONTACTMAPPING()
  {
  }

  public static final String TABLE = "AzureDefenderSecurityContactMapping";

  public static final String UNIQUE_ID = "UNIQUE_ID";
  public static final int UNIQUE_ID_IDX = 1;

  public static final String DEFENDER_ID = "DEFENDER_ID";
  public static final int DEFENDER_ID_IDX = 2;

  public static final String SECURITY_CONTACTS_ID = "SECURITY_CONTACTS_ID";
  public static final int SECURITY_CONTACTS_ID_IDX = 3;

}
