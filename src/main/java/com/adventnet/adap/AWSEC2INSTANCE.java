/*
 * Names the AwsEC2Instance table and its thirty-seven columns, each paired with a position from 1
 * to 37 in one unbroken run. Every member is a compile-time constant, which Java copies into any
 * class that uses it, so changing a position or name here takes effect elsewhere only after the
 * using classes are recompiled. Nothing is stored per instance and no method needs calling first.
 */
package com.adventnet.adap;

public final class AWSEC2INSTANCE {

    /**
     * Private so the class cannot be instantiated; its members are reached statically.
     */
    private AWSEC2INSTANCE() {}

    public static final String  TABLE = "AwsEC2Instance";
    public static final String  UNIQUE_ID = "UNIQUE_ID";
    /**
     * Counting starts at 1 with UNIQUE_ID; RESOURCE_ID and RESOURCE_NAME follow directly at 2 and
     * 3, earlier than in the image and volume tables.
     */
    public static final int UNIQUE_ID_IDX = 1;
    public static final String  RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 2;
    public static final String  RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 3;
    public static final String  BOOT_MODE = "BOOT_MODE";
    public static final int BOOT_MODE_IDX = 4;
    public static final String  CLIENT_TOKEN = "CLIENT_TOKEN";
    public static final int CLIENT_TOKEN_IDX = 5;
    public static final String  EBS_OPTIMIZED = "EBS_OPTIMIZED";
    public static final int EBS_OPTIMIZED_IDX = 6;
    public static final String  ENA_SUPPORT = "ENA_SUPPORT";
    public static final int ENA_SUPPORT_IDX = 7;
    public static final String  IAM_INSTANCE_PROFILE_ARN = "IAM_INSTANCE_PROFILE_ARN";
    public static final int IAM_INSTANCE_PROFILE_ARN_IDX = 8;
    public static final String  IAM_INSTANCE_PROFILE_ID = "IAM_INSTANCE_PROFILE_ID";
    public static final int IAM_INSTANCE_PROFILE_ID_IDX = 9;
    /**
     * IMAGE_ID is a column of this table at position 10, separate from the
     * AwsEC2InstanceImageMapping table, which has its own INSTANCE_GEN_ID and IMAGE_GEN_ID
     * columns.
     */
    public static final String  IMAGE_ID = "IMAGE_ID";
    public static final int IMAGE_ID_IDX = 10;
    public static final String  INSTANCE_STATE = "INSTANCE_STATE";
    public static final int INSTANCE_STATE_IDX = 11;
    public static final String  INSTANCE_TYPE = "INSTANCE_TYPE";
    public static final int INSTANCE_TYPE_IDX = 12;
    public static final String  INSTANCE_LIFE_CYCLE = "INSTANCE_LIFE_CYCLE";
    public static final int INSTANCE_LIFE_CYCLE_IDX = 13;
    public static final String  KEY_PAIR_NAME = "KEY_PAIR_NAME";
    public static final int KEY_PAIR_NAME_IDX = 14;
    public static final String  LAUNCH_TIME = "LAUNCH_TIME";
    public static final int LAUNCH_TIME_IDX = 15;
    /**
     * The META_ constants run from 16 to 21; inserting a column inside this block would shift
     * every position after it, up to PUBLIC_IP4.
     */
    public static final String  META_HTTP_ENDPOINT = "META_HTTP_ENDPOINT";
    public static final int META_HTTP_ENDPOINT_IDX = 16;
    public static final String  META_HTTP_PROTOCOL_IPV6 = "META_HTTP_PROTOCOL_IPV6";
    public static final int META_HTTP_PROTOCOL_IPV6_IDX = 17;
    public static final String  META_HTTP_PUT_HOT_LIMIT = "META_HTTP_PUT_HOT_LIMIT";
    public static final int META_HTTP_PUT_HOT_LIMIT_IDX = 18;
    public static final String  META_HTTP_TOKENS = "META_HTTP_TOKENS";
    public static final int META_HTTP_TOKENS_IDX = 19;
    public static final String  META_ACCESS_INSTANCE_TAGS = "META_ACCESS_INSTANCE_TAGS";
    public static final int META_ACCESS_INSTANCE_TAGS_IDX = 20;
    public static final String  META_STATE = "META_STATE";
    public static final int META_STATE_IDX = 21;
    public static final String  MONITORING_STATE = "MONITORING_STATE";
    public static final int MONITORING_STATE_IDX = 22;
    public static final String  PLATFORM = "PLATFORM";
    public static final int PLATFORM_IDX = 23;
    public static final String  PLATFORM_DETAILS = "PLATFORM_DETAILS";
    public static final int PLATFORM_DETAILS_IDX = 24;
    public static final String  REASON = "REASON";
    public static final int REASON_IDX = 25;
    public static final String  ROOT_DEVICE_TYPE = "ROOT_DEVICE_TYPE";
    public static final int ROOT_DEVICE_TYPE_IDX = 26;
    public static final String  ROOT_DEVICE_NAME = "ROOT_DEVICE_NAME";
    public static final int ROOT_DEVICE_NAME_IDX = 27;
    public static final String  SOURCE_DEST_CHECK = "SOURCE_DEST_CHECK";
    public static final int SOURCE_DEST_CHECK_IDX = 28;
    public static final String  RECENT_STATE_REASON = "RECENT_STATE_REASON";
    public static final int RECENT_STATE_REASON_IDX = 29;
    public static final String  SUBNET_ID = "SUBNET_ID";
    public static final int SUBNET_ID_IDX = 30;
    public static final String  VPC_ID = "VPC_ID";
    public static final int VPC_ID_IDX = 31;
    public static final String  TAG_SET = "TAG_SET";
    public static final int TAG_SET_IDX = 32;
    public static final String  OWNER_ID = "OWNER_ID";
    public static final int OWNER_ID_IDX = 33;
    public static final String  REGION_NAME = "REGION_NAME";
    public static final int REGION_NAME_IDX = 34;
    /**
     * JSON_DATA at 35 and GEN_ID at 36 keep the same relative order as in the image table.
     */
    public static final String  JSON_DATA = "JSON_DATA";
    public static final int JSON_DATA_IDX = 35;
    /**
     * GEN_ID is not last here: PUBLIC_IP4 follows it at 37, so code that treats GEN_ID as the
     * final column would misread this table.
     */
    public static final String  GEN_ID = "GEN_ID";
    public static final int GEN_ID_IDX = 36;
    public static final String  PUBLIC_IP4 = "PUBLIC_IP4";
    public static final int PUBLIC_IP4_IDX = 37;

}
