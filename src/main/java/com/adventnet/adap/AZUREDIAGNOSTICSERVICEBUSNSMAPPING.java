/*
 * Declares the table name AzureDiagnosticServiceBusNSMapping and its three columns: UNIQUE_ID,
 * DIAGNOSTIC_SETTING_ID and RESOURCE_ID. Each column name is paired with an int index from 1 to 3.
 */
package com.adventnet.adap;

public final class AZUREDIAGNOSTICSERVICEBUSNSMAPPING
{
  private AZUREDIAGNOSTICSERVICEBUSNSMAPPING()
  {
  }

  public static final String TABLE = "AzureDiagnosticServiceBusNSMapping";

  public static final String UNIQUE_ID = "UNIQUE_ID";
  public static final int UNIQUE_ID_IDX = 1;

  public static final String DIAGNOSTIC_SETTING_ID = "DIAGNOSTIC_SETTING_ID";
  public static final int DIAGNOSTIC_SETTING_ID_IDX = 2;

  public static final String RESOURCE_ID = "RESOURCE_ID";
  public static final int RESOURCE_ID_IDX = 3;

}
