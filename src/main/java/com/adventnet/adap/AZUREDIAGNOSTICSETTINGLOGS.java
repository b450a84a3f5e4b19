/*
 * Declares the table name AzureDiagnosticSettingLogs and its eight columns. Each column has a
 * String constant equal to its own name and an int index, numbered 1 to 8 in declaration order.
 */
package com.adventnet.adap;

public final class AZUREDIAGNOSTICSETTINGLOGS
{
  private AZUREDIAGNOSTICSETTINGLOGS()
  {
  }

  public static final String TABLE = "AzureDiagnosticSettingLogs";

  public static final String UNIQUE_ID = "UNIQUE_ID";
  public static final int UNIQUE_ID_IDX = 1;

  public static final String ACCOUNT_UID = "ACCOUNT_UID";
  public static final int ACCOUNT_UID_IDX = 2;

  public static final String TIME_MODIFIED = "TIME_MODIFIED";
  public static final int TIME_MODIFIED_IDX = 3;

  public static final String RESOURCE_ID = "RESOURCE_ID";
  public static final int RESOURCE_ID_IDX = 4;

  public static final String RESOURCE_NAME = "RESOURCE_NAME";
  public static final int RESOURCE_NAME_IDX = 5;

  public static final String CATEGORY_GROUP = "CATEGORY_GROUP";
  public static final int CATEGORY_GROUP_IDX = 6;

  /**
   * ENABLED is at index 7, following CATEGORY_GROUP at 6. The indexes are literals, so reordering
   * these fields does not change them.
   */
  public static final String ENABLED = "ENABLED";
  public static final int ENABLED_IDX = 7;

  public static final String JSON_DATA = "JSON_DATA";
  public static final int JSON_DATA_IDX = 8;

}
