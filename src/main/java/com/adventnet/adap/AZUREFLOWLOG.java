/*
 * Declares the table name AzureFlowLog and its ten columns. Each column has a String constant
 * equal to its own name and an int index, numbered 1 to 10 in declaration order.
 */
package com.adventnet.adap;

public final class AZUREFLOWLOG
{
  private AZUREFLOWLOG()
  {
  }

  public static final String TABLE = "AzureFlowLog";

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

  public static final String TARGET_ID = "TARGET_ID";
  public static final int TARGET_ID_IDX = 6;

  public static final String STORAGE_ID = "STORAGE_ID";
  public static final int STORAGE_ID_IDX = 7;

  public static final String FLOWLOGS_ENABLED = "FLOWLOGS_ENABLED";
  public static final int FLOWLOGS_ENABLED_IDX = 8;

  /**
   * The column name says days, but only the name and its index 9 are defined here; no type or
   * range is declared for it.
   */
  public static final String RETENTION_POLICY_DAYS = "RETENTION_POLICY_DAYS";
  public static final int RETENTION_POLICY_DAYS_IDX = 9;

  /**
   * JSON_DATA takes index 10, the highest here, and must be renumbered by hand if a column is
   * inserted before it.
   */
  public static final String JSON_DATA = "JSON_DATA";
  public static final int JSON_DATA_IDX = 10;

}
