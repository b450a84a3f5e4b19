/*
 * Names the AwsWAFV2WebACLDesc table and its ten columns as string constants, each with a 1-based
 * position from 1 to 10.
 */
package com.adventnet.adap;

public final class AWSWAFV2WEBACLDESC {

  private AWSWAFV2WEBACLDESC() {
  }

  public static final String TABLE = "AwsWAFV2WebACLDesc";

  public static final String UNIQUE_ID = "UNIQUE_ID";

  public static final int UNIQUE_ID_IDX = 1;

  /**
   * ACCOUNT_UID and TIME_MODIFIED follow UNIQUE_ID at 2 and 3, the same opening layout as
   * AzureActivityLogAlertsField and AzureAKSClusterProfiles.
   */
  public static final String ACCOUNT_UID = "ACCOUNT_UID";

  public static final int ACCOUNT_UID_IDX = 2;

  public static final String TIME_MODIFIED = "TIME_MODIFIED";

  public static final int TIME_MODIFIED_IDX = 3;

  /**
   * DEFAULT_ACTION_BLOCK and DEFAULT_ACTION_ALLOW are two separate columns at 4 and 5 rather than
   * one shared column.
   */
  public static final String DEFAULT_ACTION_BLOCK = "DEFAULT_ACTION_BLOCK";

  public static final int DEFAULT_ACTION_BLOCK_IDX = 4;

  public static final String DEFAULT_ACTION_ALLOW = "DEFAULT_ACTION_ALLOW";

  public static final int DEFAULT_ACTION_ALLOW_IDX = 5;

  public static final String CLOUDWATCH_METRICS_ENABLED = "CLOUDWATCH_METRICS_ENABLED";

  public static final int CLOUDWATCH_METRICS_ENABLED_IDX = 6;

  public static final String CAPACITY = "CAPACITY";

  public static final int CAPACITY_IDX = 7;

  public static final String RULES = "RULES";

  public static final int RULES_IDX = 8;

  public static final String JSON_DATA = "JSON_DATA";

  public static final int JSON_DATA_IDX = 9;

  public static final String GEN_ID = "GEN_ID";

  public static final int GEN_ID_IDX = 10;

}
