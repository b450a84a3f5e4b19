/*
 * Holds the AwsRDSEventSubscription table name and thirteen column names with their positions,
 * each name constant holding a String equal to itself. The class has no state and only a private
 * constructor.
 */
package com.adventnet.adap;

public final class AWSRDSEVENTSUBSCRIPTION {

  private AWSRDSEVENTSUBSCRIPTION() {}

  public static final String TABLE = "AwsRDSEventSubscription";
  public static final String UNIQUE_ID = "UNIQUE_ID";
  public static final int UNIQUE_ID_IDX = 1;
  public static final String JSON_DATA = "JSON_DATA";
  public static final int JSON_DATA_IDX = 2;
  public static final String GEN_ID = "GEN_ID";
  public static final int GEN_ID_IDX = 3;
  public static final String RESOURCE_ID = "RESOURCE_ID";
  public static final int RESOURCE_ID_IDX = 4;
  public static final String RESOURCE_NAME = "RESOURCE_NAME";
  public static final int RESOURCE_NAME_IDX = 5;
  public static final String REGION_NAME = "REGION_NAME";
  public static final int REGION_NAME_IDX = 6;
  public static final String OWNER_ID = "OWNER_ID";
  public static final int OWNER_ID_IDX = 7;
  /**
   * ENABLED through SOURCE_TYPE, at positions 8 to 13, follow the RESOURCE_ID, RESOURCE_NAME,
   * REGION_NAME and OWNER_ID columns. STATUS sits at 12 here but at 13 in AwsRDSDbCluster and at
   * 10 in AwsRDSDbSnapshot.
   */
  public static final String ENABLED = "ENABLED";
  public static final int ENABLED_IDX = 8;
  public static final String EVENT_CATEGORY = "EVENT_CATEGORY";
  public static final int EVENT_CATEGORY_IDX = 9;
  public static final String SNS_TOPIC_ARN = "SNS_TOPIC_ARN";
  public static final int SNS_TOPIC_ARN_IDX = 10;
  public static final String SOURCE_ID = "SOURCE_ID";
  public static final int SOURCE_ID_IDX = 11;
  public static final String STATUS = "STATUS";
  public static final int STATUS_IDX = 12;
  public static final String SOURCE_TYPE = "SOURCE_TYPE";
  public static final int SOURCE_TYPE_IDX = 13;
}
