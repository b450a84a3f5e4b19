/*
 * Names the AwsEC2LaunchTemplate table and its twelve columns at 1 to 12; from TAG_SET at 8 onward
 * its layout matches the key pair table, with REGION_NAME, OWNER_ID, GEN_ID and then JSON_DATA.
 */
package com.adventnet.adap;

public final class AWSEC2LAUNCHTEMPLATE {

    private AWSEC2LAUNCHTEMPLATE() {}

    public static final String  TABLE = "AwsEC2LaunchTemplate";
    public static final String  UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String  CREATED_BY = "CREATED_BY";
    public static final int CREATED_BY_IDX = 2;
    public static final String  CREATION_TIME = "CREATION_TIME";
    public static final int CREATION_TIME_IDX = 3;
    /**
     * DEFAULT_VER_NO at 4 and LATEST_VER_NO at 5 are adjacent and easy to confuse; each has its
     * own position, and swapping them would read one value as the other.
     */
    public static final String  DEFAULT_VER_NO = "DEFAULT_VER_NO";
    public static final int DEFAULT_VER_NO_IDX = 4;
    public static final String  LATEST_VER_NO = "LATEST_VER_NO";
    public static final int LATEST_VER_NO_IDX = 5;
    public static final String  RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 6;
    public static final String  RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 7;
    public static final String  TAG_SET = "TAG_SET";
    public static final int TAG_SET_IDX = 8;
    public static final String  REGION_NAME = "REGION_NAME";
    public static final int REGION_NAME_IDX = 9;
    public static final String  OWNER_ID = "OWNER_ID";
    public static final int OWNER_ID_IDX = 10;
    public static final String  GEN_ID = "GEN_ID";
    public static final int GEN_ID_IDX = 11;
    public static final String  JSON_DATA = "JSON_DATA";
    public static final int JSON_DATA_IDX = 12;

}
