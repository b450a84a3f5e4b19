/*
 * Holds the table name "AwsEBSVolume" and, for each of its sixteen columns, a String whose value
 * equals its own identifier and an int position numbered 1 to 16 with no gaps. Callers read these
 * static constants directly; there is no state to set up and no order of calls.
 */
package com.adventnet.adap;

public final class AWSEBSVOLUME {

    /**
     * The private constructor keeps the class from being instantiated, so it serves only as a
     * holder for its constants.
     */
    private AWSEBSVOLUME() {}

    public static final String  TABLE = "AwsEBSVolume";
    public static final String  UNIQUE_ID = "UNIQUE_ID";
    /**
     * Positions are 1-based: UNIQUE_ID is 1, not 0, so using a position as an array index would
     * need one subtracted.
     */
    public static final int UNIQUE_ID_IDX = 1;
    public static final String  AVAILABILITY_ZONE = "AVAILABILITY_ZONE";
    public static final int AVAILABILITY_ZONE_IDX = 2;
    public static final String  CREATION_TIME = "CREATION_TIME";
    public static final int CREATION_TIME_IDX = 3;
    public static final String  ENCRYPTION_ENABLED = "ENCRYPTION_ENABLED";
    public static final int ENCRYPTION_ENABLED_IDX = 4;
    public static final String  KMS_KEY_ID = "KMS_KEY_ID";
    public static final int KMS_KEY_ID_IDX = 5;
    public static final String  MULTI_ATTACH_ENABLED = "MULTI_ATTACH_ENABLED";
    public static final int MULTI_ATTACH_ENABLED_IDX = 6;
    public static final String  SNAPSHOT_ID = "SNAPSHOT_ID";
    public static final int SNAPSHOT_ID_IDX = 7;
    public static final String  VOLUME_STATUS = "VOLUME_STATUS";
    public static final int VOLUME_STATUS_IDX = 8;
    public static final String  TAG_SET = "TAG_SET";
    public static final int TAG_SET_IDX = 9;
    public static final String  RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 10;
    public static final String  RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 11;
    public static final String  VOLUME_TYPE = "VOLUME_TYPE";
    public static final int VOLUME_TYPE_IDX = 12;
    public static final String  OWNER_ID = "OWNER_ID";
    public static final int OWNER_ID_IDX = 13;
    public static final String  REGION_NAME = "REGION_NAME";
    public static final int REGION_NAME_IDX = 14;
    public static final String  JSON_DATA = "JSON_DATA";
    public static final int JSON_DATA_IDX = 15;
    public static final String  GEN_ID = "GEN_ID";
    /**
     * GEN_ID is last at 16, so a new column would either take 17 or force every later position to
     * be renumbered.
     */
    public static final int GEN_ID_IDX = 16;

}
