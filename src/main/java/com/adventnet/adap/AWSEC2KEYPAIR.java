/*
 * Names the AwsEC2KeyPair table and its twelve columns, numbered 1 to 12 without gaps; REGION_NAME
 * at 9 comes before OWNER_ID at 10, the reverse of the image and instance tables.
 */
package com.adventnet.adap;

public final class AWSEC2KEYPAIR {

    private AWSEC2KEYPAIR() {}

    public static final String  TABLE = "AwsEC2KeyPair";
    public static final String  UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String  CREATION_TIME = "CREATION_TIME";
    public static final int CREATION_TIME_IDX = 2;
    public static final String  KEY_FINGERPRINT = "KEY_FINGERPRINT";
    public static final int KEY_FINGERPRINT_IDX = 3;
    public static final String  RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 4;
    public static final String  RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 5;
    public static final String  KEY_TYPE = "KEY_TYPE";
    public static final int KEY_TYPE_IDX = 6;
    public static final String  PUBLIC_KEY = "PUBLIC_KEY";
    public static final int PUBLIC_KEY_IDX = 7;
    public static final String  TAG_SET = "TAG_SET";
    public static final int TAG_SET_IDX = 8;
    public static final String  REGION_NAME = "REGION_NAME";
    public static final int REGION_NAME_IDX = 9;
    public static final String  OWNER_ID = "OWNER_ID";
    public static final int OWNER_ID_IDX = 10;
    /**
     * GEN_ID and JSON_DATA swap places compared with the volume, image and instance tables, so one
     * shared offset for these two columns would misread this table.
     */
    public static final String  GEN_ID = "GEN_ID";
    public static final int GEN_ID_IDX = 11;
    public static final String  JSON_DATA = "JSON_DATA";
    public static final int JSON_DATA_IDX = 12;

}
