/*
 * Names the AwsEC2RegionsEndpoint table and its eight columns at positions 1 to 8.
 */
package com.adventnet.adap;

public final class AWSEC2REGIONSENDPOINT {

    private AWSEC2REGIONSENDPOINT() {}

    public static final String  TABLE = "AwsEC2RegionsEndpoint";
    public static final String  UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;
    public static final String  RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 2;
    public static final String  RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 3;
    public static final String  REGION_ENDPOINT = "REGION_ENDPOINT";
    public static final int REGION_ENDPOINT_IDX = 4;
    public static final String  OPT_IN_STATUS = "OPT_IN_STATUS";
    public static final int OPT_IN_STATUS_IDX = 5;
    /**
     * OWNER_ID is at 6 and there is no REGION_NAME column, unlike the volume, image, instance, key
     * pair and launch template tables; JSON_DATA and GEN_ID end the list at 7 and 8.
     */
    public static final String  OWNER_ID = "OWNER_ID";
    public static final int OWNER_ID_IDX = 6;
    public static final String  JSON_DATA = "JSON_DATA";
    public static final int JSON_DATA_IDX = 7;
    public static final String  GEN_ID = "GEN_ID";
    public static final int GEN_ID_IDX = 8;

}
