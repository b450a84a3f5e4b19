/*
 * Names the AzureActivityLogAlertsFieldMapping table with three columns, UNIQUE_ID at 1, FIELD_ID
 * at 2 and LOG_ALERT_ID at 3.
 */
package com.adventnet.adap;

public final class AZUREACTIVITYLOGALERTSFIELDMAPPING {

  private AZUREACTIVITYLOGALERTSFIELDMAPPING() {
  }

  public static final String TABLE = "AzureActivityLogAlertsFieldMapping";

  public static final String UNIQUE_ID = "UNIQUE_ID";

  public static final int UNIQUE_ID_IDX = 1;

  public static final String FIELD_ID = "FIELD_ID";

  public static final int FIELD_ID_IDX = 2;

  public static final String LOG_ALERT_ID = "LOG_ALERT_ID";

  public static final int LOG_ALERT_ID_IDX = 3;

}
