/*
 * Names the AzureActivityLogCheckpoint table with three columns at positions 1 to 3.
 */
package com.adventnet.adap;

public final class AZUREACTIVITYLOGCHECKPOINT {

  private AZUREACTIVITYLOGCHECKPOINT() {
  }

  public static final String TABLE = "AzureActivityLogCheckpoint";

  public static final String UNIQUE_ID = "UNIQUE_ID";

  public static final int UNIQUE_ID_IDX = 1;

  /**
   * The column string is ACCOUNT_ID, not the ACCOUNT_UID that AzureActivityLogAlertsField and
   * AzureAKSClusterProfiles use.
   */
  public static final String ACCOUNT_ID = "ACCOUNT_ID";

  public static final int ACCOUNT_ID_IDX = 2;

  public static final String LAST_UPDATED_MS = "LAST_UPDATED_MS";

  public static final int LAST_UPDATED_MS_IDX = 3;

}
