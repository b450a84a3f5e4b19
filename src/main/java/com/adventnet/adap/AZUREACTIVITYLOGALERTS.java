/*
 * Names the AzureActivityLogAlerts table and its seven columns as string constants with positions
 * 1 to 7.
 */
package com.adventnet.adap;

public final class AZUREACTIVITYLOGALERTS {

  private AZUREACTIVITYLOGALERTS() {
  }

  public static final String TABLE = "AzureActivityLogAlerts";

  public static final String UNIQUE_ID = "UNIQUE_ID";

  public static final int UNIQUE_ID_IDX = 1;

  public static final String RESOURCE_ID = "RESOURCE_ID";

  public static final int RESOURCE_ID_IDX = 2;

  public static final String RESOURCE_NAME = "RESOURCE_NAME";

  public static final int RESOURCE_NAME_IDX = 3;

  /**
   * ENABLED, LOCATION and SCOPES take positions 4 to 6, between the resource columns and
   * JSON_DATA, and this table has no REGION_NAME or OWNER_ID column.
   */
  public static final String ENABLED = "ENABLED";

  public static final int ENABLED_IDX = 4;

  public static final String LOCATION = "LOCATION";

  public static final int LOCATION_IDX = 5;

  public static final String SCOPES = "SCOPES";

  public static final int SCOPES_IDX = 6;

  public static final String JSON_DATA = "JSON_DATA";

  public static final int JSON_DATA_IDX = 7;

}
