/*
 * Holds, as compile-time constants, the name of the AwsRDSDbCluster table and one String plus one
 * int per column. Each String equals its constant's own name, and each int gives the column's
 * position. The class keeps no state and can't be instantiated, so callers only read its static
 * fields.
 */
package com.adventnet.adap;

public final class AWSRDSDBCLUSTER {

  /**
   * The private constructor is the only one declared, so no instance can be made.
   */
  private AWSRDSDBCLUSTER() {}

  public static final String TABLE = "AwsRDSDbCluster";
  public static final String UNIQUE_ID = "UNIQUE_ID";
  /**
   * Positions start at 1 and rise by one per column in declaration order, ending at 17 for
   * IAM_DATABASE_AUTH, so the next free position is 18.
   */
  public static final int UNIQUE_ID_IDX = 1;
  public static final String JSON_DATA = "JSON_DATA";
  public static final int JSON_DATA_IDX = 2;
  public static final String GEN_ID = "GEN_ID";
  public static final int GEN_ID_IDX = 3;
  public static final String RESOURCE_ID = "RESOURCE_ID";
  public static final int RESOURCE_ID_IDX = 4;
  public static final String RESOURCE_NAME = "RESOURCE_NAME";
  public static final int RESOURCE_NAME_IDX = 5;
  public static final String AVAILABILITY_ZONE = "AVAILABILITY_ZONE";
  public static final int AVAILABILITY_ZONE_IDX = 6;
  public static final String INITIAL_DB = "INITIAL_DB";
  public static final int INITIAL_DB_IDX = 7;
  public static final String LATEST_RESTORABLE_TIME = "LATEST_RESTORABLE_TIME";
  public static final int LATEST_RESTORABLE_TIME_IDX = 8;
  public static final String REGION_NAME = "REGION_NAME";
  public static final int REGION_NAME_IDX = 9;
  public static final String OWNER_ID = "OWNER_ID";
  public static final int OWNER_ID_IDX = 10;
  public static final String STORAGE_ENCRYPTED = "STORAGE_ENCRYPTED";
  public static final int STORAGE_ENCRYPTED_IDX = 11;
  public static final String KMS_KEY_ID = "KMS_KEY_ID";
  public static final int KMS_KEY_ID_IDX = 12;
  public static final String STATUS = "STATUS";
  public static final int STATUS_IDX = 13;
  public static final String ENGINE = "ENGINE";
  public static final int ENGINE_IDX = 14;
  public static final String ENGINE_VERSION = "ENGINE_VERSION";
  public static final int ENGINE_VERSION_IDX = 15;
  public static final String DELETION_PROTECTION = "DELETION_PROTECTION";
  public static final int DELETION_PROTECTION_IDX = 16;
  public static final String IAM_DATABASE_AUTH = "IAM_DATABASE_AUTH";
  public static final int IAM_DATABASE_AUTH_IDX = 17;
}
