/*
 * Holds the AwsRoute53ResourceRecordSet table name and its seventeen columns as String constants
 * equal to their names, each paired with an int position counted from 1. The class cannot be
 * instantiated.
 */
package com.adventnet.adap;

public final class AWSROUTE53RESOURCERECORDSET {

  private AWSROUTE53RESOURCERECORDSET() {}

  public static final String TABLE = "AwsRoute53ResourceRecordSet";
  public static final String UNIQUE_ID = "UNIQUE_ID";
  public static final int UNIQUE_ID_IDX = 1;
  /**
   * ACCOUNT_UID and TIME_MODIFIED sit at 2 and 3 as in AwsRDSDbParameter, but the record columns
   * follow directly. That leaves REGION_NAME, RESOURCE_ID, OWNER_ID and JSON_DATA at 14 to 17.
   */
  public static final String ACCOUNT_UID = "ACCOUNT_UID";
  public static final int ACCOUNT_UID_IDX = 2;
  public static final String TIME_MODIFIED = "TIME_MODIFIED";
  public static final int TIME_MODIFIED_IDX = 3;
  public static final String NAME = "NAME";
  public static final int NAME_IDX = 4;
  public static final String TYPE = "TYPE";
  public static final int TYPE_IDX = 5;
  /**
   * No GEN_ID constant is declared here, and ZONE_ID at 6 is the column name also found at 3 in
   * AwsRoute53ZoneResourceMapping.
   */
  public static final String ZONE_ID = "ZONE_ID";
  public static final int ZONE_ID_IDX = 6;
  public static final String SET_IDENTIFIER = "SET_IDENTIFIER";
  public static final int SET_IDENTIFIER_IDX = 7;
  public static final String TRAFFIC_POLICY_INSTANCE_ID = "TRAFFIC_POLICY_INSTANCE_ID";
  public static final int TRAFFIC_POLICY_INSTANCE_ID_IDX = 8;
  public static final String WEIGHT = "WEIGHT";
  public static final int WEIGHT_IDX = 9;
  public static final String TTL = "TTL";
  public static final int TTL_IDX = 10;
  public static final String RESOURCE_RECORD_VALUE = "RESOURCE_RECORD_VALUE";
  public static final int RESOURCE_RECORD_VALUE_IDX = 11;
  public static final String ALIAS_TARGET = "ALIAS_TARGET";
  public static final int ALIAS_TARGET_IDX = 12;
  public static final String DNS_NAME = "DNS_NAME";
  public static final int DNS_NAME_IDX = 13;
  public static final String REGION_NAME = "REGION_NAME";
  public static final int REGION_NAME_IDX = 14;
  public static final String RESOURCE_ID = "RESOURCE_ID";
  public static final int RESOURCE_ID_IDX = 15;
  public static final String OWNER_ID = "OWNER_ID";
  public static final int OWNER_ID_IDX = 16;
  public static final String JSON_DATA = "JSON_DATA";
  public static final int JSON_DATA_IDX = 17;
}
