/*
 * Names the AwsEC2Image table and its twenty-one columns, each a String matching its identifier
 * and an int position from 1 to 21 with no gaps. All members are static final constants, so there
 * is nothing to initialise and no order of use; the class carries nothing but table and column
 * names and their positions.
 */
package com.adventnet.adap;

public final class AWSEC2IMAGE {

    /**
     * A private constructor blocks instances.
     */
    private AWSEC2IMAGE() {}

    public static final String  TABLE = "AwsEC2Image";
    public static final String  UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String  BOOT_MODE = "BOOT_MODE";
    public static final int BOOT_MODE_IDX = 2;
    public static final String  CREATION_DATE = "CREATION_DATE";
    public static final int CREATION_DATE_IDX = 3;
    public static final String  DEPRECATION_TIME = "DEPRECATION_TIME";
    public static final int DEPRECATION_TIME_IDX = 4;
    public static final String  ENA_SUPPORT = "ENA_SUPPORT";
    public static final int ENA_SUPPORT_IDX = 5;
    /**
     * RESOURCE_ID sits at 6 here but at 2 in AwsEC2Instance and at 10 in AwsEBSVolume, so
     * positions must be taken from the class of the table being read.
     */
    public static final String  RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 6;
    public static final String  IMAGE_OWNER_ALIAS = "IMAGE_OWNER_ALIAS";
    public static final int IMAGE_OWNER_ALIAS_IDX = 7;
    public static final String  IMAGE_STATE = "IMAGE_STATE";
    public static final int IMAGE_STATE_IDX = 8;
    public static final String  IMAGE_TYPE = "IMAGE_TYPE";
    public static final int IMAGE_TYPE_IDX = 9;
    public static final String  IMDS_SUPPORT = "IMDS_SUPPORT";
    public static final int IMDS_SUPPORT_IDX = 10;
    public static final String  IS_PUBLIC = "IS_PUBLIC";
    public static final int IS_PUBLIC_IDX = 11;
    public static final String  RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 12;
    public static final String  PLATFORM = "PLATFORM";
    public static final int PLATFORM_IDX = 13;
    public static final String  PLATFORM_DETAILS = "PLATFORM_DETAILS";
    public static final int PLATFORM_DETAILS_IDX = 14;
    public static final String  ROOT_DEVICE_TYPE = "ROOT_DEVICE_TYPE";
    public static final int ROOT_DEVICE_TYPE_IDX = 15;
    public static final String  TAG_SET = "TAG_SET";
    public static final int TAG_SET_IDX = 16;
    public static final String  VOLUME_ENCRYPTED = "VOLUME_ENCRYPTED";
    public static final int VOLUME_ENCRYPTED_IDX = 17;
    public static final String  OWNER_ID = "OWNER_ID";
    public static final int OWNER_ID_IDX = 18;
    public static final String  REGION_NAME = "REGION_NAME";
    public static final int REGION_NAME_IDX = 19;
    /**
     * JSON_DATA precedes GEN_ID as in the volume tables; the key pair and launch template tables
     * put them the other way round.
     */
    public static final String  JSON_DATA = "JSON_DATA";
    public static final int JSON_DATA_IDX = 20;
    public static final String  GEN_ID = "GEN_ID";
    public static final int GEN_ID_IDX = 21;

}
