/*
 * Names the AwsRoute53HostedZones table and its eleven columns as String constants equal to their
 * names, each with a 1-based position. The class has no state and no public constructor.
 */
package com.adventnet.adap;

public final class AWSROUTE53HOSTEDZONES {

  private AWSROUTE53HOSTEDZONES() {}

  public static final String TABLE = "AwsRoute53HostedZones";
  public static final String UNIQUE_ID = "UNIQUE_ID";
  public static final int UNIQUE_ID_IDX = 1;
  public static final String RESOURCE_ID = "RESOURCE_ID";
  public static final int RESOURCE_ID_IDX = 2;
  public static final String RESOURCE_NAME = "RESOURCE_NAME";
  public static final int RESOURCE_NAME_IDX = 3;
  public static final String RESOURCE_RECORD_SET_COUNT = "RESOURCE_RECORD_SET_COUNT";
  public static final int RESOURCE_RECORD_SET_COUNT_IDX = 4;
  public static final String CALLER_REFERENCE = "CALLER_REFERENCE";
  public static final int CALLER_REFERENCE_IDX = 5;
  public static final String CONFIG = "CONFIG";
  public static final int CONFIG_IDX = 6;
  public static final String LINKED_SERVICE = "LINKED_SERVICE";
  public static final int LINKED_SERVICE_IDX = 7;
  /**
   * As in AwsRoute53Domain, GEN_ID, OWNER_ID, REGION_NAME and JSON_DATA close the list, here at 8
   * to 11, after the columns at 1 to 7.
   */
  public static final String GEN_ID = "GEN_ID";
  public static final int GEN_ID_IDX = 8;
  public static final String OWNER_ID = "OWNER_ID";
  public static final int OWNER_ID_IDX = 9;
  public static final String REGION_NAME = "REGION_NAME";
  public static final int REGION_NAME_IDX = 10;
  public static final String JSON_DATA = "JSON_DATA";
  public static final int JSON_DATA_IDX = 11;
}
