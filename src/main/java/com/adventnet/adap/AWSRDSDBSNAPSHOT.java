/*
 * Names the AwsRDSDbSnapshot table and its thirteen columns as String constants, each equal to its
 * own name, with an int position for each counted from 1. The class holds no state and cannot be
 * instantiated.
 */
package com.adventnet.adap;

public final class AWSRDSDBSNAPSHOT {

  private AWSRDSDBSNAPSHOT() {}

  public static final String TABLE = "AwsRDSDbSnapshot";
  public static final String UNIQUE_ID = "UNIQUE_ID";
  public static final int UNIQUE_ID_IDX = 1;
  public static final String JSON_DATA = "JSON_DATA";
  public static final int JSON_DATA_IDX = 2;
  public static final String GEN_ID = "GEN_ID";
  public static final int GEN_ID_IDX = 3;
  public static final String RESOURCE_ID = "RESOURCE_ID";
  public static final int RESOURCE_ID_IDX = 4;
  public static final String AVAILABILITY_ZONE = "AVAILABILITY_ZONE";
  public static final int AVAILABILITY_ZONE_IDX = 5;
  public static final String RESOURCE_NAME = "RESOURCE_NAME";
  public static final int RESOURCE_NAME_IDX = 6;
  public static final String SOURCE_INSTANCE = "SOURCE_INSTANCE";
  public static final int SOURCE_INSTANCE_IDX = 7;
  /**
   * The flag column is named ENCRYPTED here, not STORAGE_ENCRYPTED as in the cluster and instance
   * tables, so code shared across these tables has to pick the name per table.
   */
  public static final String ENCRYPTED = "ENCRYPTED";
  public static final int ENCRYPTED_IDX = 8;
  public static final String KMS_KEY_ID = "KMS_KEY_ID";
  public static final int KMS_KEY_ID_IDX = 9;
  public static final String STATUS = "STATUS";
  public static final int STATUS_IDX = 10;
  public static final String CREATION_TIME = "CREATION_TIME";
  public static final int CREATION_TIME_IDX = 11;
  public static final String REGION_NAME = "REGION_NAME";
  public static final int REGION_NAME_IDX = 12;
  public static final String OWNER_ID = "OWNER_ID";
  public static final int OWNER_ID_IDX = 13;
}
