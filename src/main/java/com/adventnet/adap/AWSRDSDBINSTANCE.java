/*
 * Names the AwsRDSDbInstance table and its 29 columns, each as a String constant equal to its own
 * name paired with an int position. The class has no state and no usable constructor, so it is
 * read only through its static fields.
 */
package com.adventnet.adap;

public final class AWSRDSDBINSTANCE {

  /**
   * Private, so the class can't be instantiated from outside.
   */
  private AWSRDSDBINSTANCE() {}

  /**
   * These fields are static final and set from constant expressions, so Java inlines their values
   * into the code that reads them. A changed name or position takes effect there only after that
   * code is recompiled.
   */
  public static final String TABLE = "AwsRDSDbInstance";
  public static final String UNIQUE_ID = "UNIQUE_ID";
  public static final int UNIQUE_ID_IDX = 1;
  public static final String JSON_DATA = "JSON_DATA";
  public static final int JSON_DATA_IDX = 2;
  public static final String GEN_ID = "GEN_ID";
  public static final int GEN_ID_IDX = 3;
  /**
   * Positions here differ from those of same-named columns in other tables. AVAILABILITY_ZONE is 4
   * and RESOURCE_ID is 5 here, but they are 6 and 4 in AwsRDSDbCluster, so an index has to come
   * from the class of the table being read.
   */
  public static final String AVAILABILITY_ZONE = "AVAILABILITY_ZONE";
  public static final int AVAILABILITY_ZONE_IDX = 4;
  public static final String RESOURCE_ID = "RESOURCE_ID";
  public static final int RESOURCE_ID_IDX = 5;
  public static final String RESOURCE_NAME = "RESOURCE_NAME";
  public static final int RESOURCE_NAME_IDX = 6;
  public static final String INSTANCE_STATUS = "INSTANCE_STATUS";
  public static final int INSTANCE_STATUS_IDX = 7;
  public static final String ENGINE = "ENGINE";
  public static final int ENGINE_IDX = 8;
  public static final String ENGINE_VERSION = "ENGINE_VERSION";
  public static final int ENGINE_VERSION_IDX = 9;
  public static final String IAM_AUTH_ENABLED = "IAM_AUTH_ENABLED";
  public static final int IAM_AUTH_ENABLED_IDX = 10;
  public static final String READ_REPLICA_SOURCE = "READ_REPLICA_SOURCE";
  public static final int READ_REPLICA_SOURCE_IDX = 11;
  public static final String RETENTION_PERIOD = "RETENTION_PERIOD";
  public static final int RETENTION_PERIOD_IDX = 12;
  public static final String STORAGE_ENCRYPTED = "STORAGE_ENCRYPTED";
  public static final int STORAGE_ENCRYPTED_IDX = 13;
  public static final String KMS_KEY_ID = "KMS_KEY_ID";
  public static final int KMS_KEY_ID_IDX = 14;
  public static final String DELETION_PROTECTION = "DELETION_PROTECTION";
  public static final int DELETION_PROTECTION_IDX = 15;
  public static final String TAG_SET = "TAG_SET";
  public static final int TAG_SET_IDX = 16;
  public static final String CLOUDWATCH_EXPORTS = "CLOUDWATCH_EXPORTS";
  public static final int CLOUDWATCH_EXPORTS_IDX = 17;
  public static final String MINOR_UPGRADE = "MINOR_UPGRADE";
  public static final int MINOR_UPGRADE_IDX = 18;
  public static final String MULTI_AZ = "MULTI_AZ";
  public static final int MULTI_AZ_IDX = 19;
  public static final String PUBLICLY_ACCESSIBLE = "PUBLICLY_ACCESSIBLE";
  public static final int PUBLICLY_ACCESSIBLE_IDX = 20;
  public static final String LATEST_RESTORABLE_TIME = "LATEST_RESTORABLE_TIME";
  public static final int LATEST_RESTORABLE_TIME_IDX = 21;
  public static final String PARAMETER_GROUPS = "PARAMETER_GROUPS";
  public static final int PARAMETER_GROUPS_IDX = 22;
  public static final String REGION_NAME = "REGION_NAME";
  public static final int REGION_NAME_IDX = 23;
  public static final String OWNER_ID = "OWNER_ID";
  public static final int OWNER_ID_IDX = 24;
  public static final String MASTER_USERNAME = "MASTER_USERNAME";
  public static final int MASTER_USERNAME_IDX = 25;
  public static final String INSTANCE_CLASS = "INSTANCE_CLASS";
  public static final int INSTANCE_CLASS_IDX = 26;
  public static final String DBCLUSTER_ID = "DBCLUSTER_ID";
  public static final int DBCLUSTER_ID_IDX = 27;
  public static final String COPY_TAGS_TO_SNAPSHOT = "COPY_TAGS_TO_SNAPSHOT";
  public static final int COPY_TAGS_TO_SNAPSHOT_IDX = 28;
  public static final String ENGINE_SUPPORT_LOG_EXPORT = "ENGINE_SUPPORT_LOG_EXPORT";
  /**
   * The last position, 29, equals the column count, and positions run 1 to 29 with no gaps or
   * repeats.
   */
  public static final int ENGINE_SUPPORT_LOG_EXPORT_IDX = 29;

}
