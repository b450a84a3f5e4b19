/*
 * Declares the table name AzureDefenderPolicyParamsMapping and its three columns. Each column name
 * string is paired with an int index numbered 1 to 3 in declaration order.
 */
package com.adventnet.adap;

public final class AZUREDEFENDERPOLICYPARAMSMAPPING
{
  private AZUREDEFENDERPOLICYPARAMSMAPPING()
  {
  }

  public static final String TABLE = "AzureDefenderPolicyParamsMapping";

  public static final String UNIQUE_ID = "UNIQUE_ID";
  public static final int UNIQUE_ID_IDX = 1;

  public static final String POLICY_ID = "POLICY_ID";
  public static final int POLICY_ID_IDX = 2;

  public static final String POLICY_PARAMETER_ID = "POLICY_PARAMETER_ID";
  public static final int POLICY_PARAMETER_ID_IDX = 3;

}
