/*
 * Names the AzureActivityLogAlertsField table and its seven columns, each string constant paired
 * with a position from 1 to 7.
 */
package com.adventnet.adap;

public final class AZUREACTIVITYLOGALERTSFIELD {

  private AZUREACTIVITYLOGALERTSFIELD() {
  }

  public static final String TABLE = "AzureActivityLogAlertsField";

  public static final String UNIQUE_ID = "UNIQUE_ID";

  public static final int UNIQUE_ID_IDX = 1;

  public static final String ACCOUNT_UID = "ACCOUNT_UID";

  public static final int ACCOUNT_UID_IDX = 2;

  public static final String TIME_MODIFIED = "TIME_MODIFIED";

  public static final int TIME_MODIFIED_IDX = 3;

  /**
   * RESOURCE_ID is at 4 here, after ACCOUNT_UID and TIME_MODIFIED, whereas AzureActivityLogAlerts
   * has it at 2.
   */
  public static final String RESOURCE_ID = "RESOURCE_ID";

  public static final int RESOURCE_ID_IDX = 4;

  public static final String EQUALS = "EQUALS";

  public static final int EQUALS_IDX = 5;

  public static final String FIELDS = "FIELDS";

  public static final int FIELDS_IDX = 6;

  public static final String JSON_DATA = "JSON_DATA";

  public static final int JSON_DATA_IDX = 7;

}
