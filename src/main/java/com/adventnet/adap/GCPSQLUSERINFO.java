/*
 * Names the GCPSQLUserInfo table and its seven columns as constants, each with a 1-based position;
 * the class is final with a private constructor and is used only statically.
 */
package com.adventnet.adap;

public final class GCPSQLUSERINFO 
{
    private GCPSQLUSERINFO() {}

    public static final String TABLE = "GCPSQLUserInfo";

    public static final String UNIQUE_ID = "UNIQUE_ID";
    public static final int UNIQUE_ID_IDX = 1;

    public static final String PROJECT_ID = "PROJECT_ID";
    public static final int PROJECT_ID_IDX = 2;

    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final int RESOURCE_ID_IDX = 3;

    /**
     * REGION sits before RESOURCE_NAME here, the reverse of GCPSQLINFO, so RESOURCE_NAME_IDX is 5
     * in this class but 4 there.
     */
    public static final String REGION = "REGION";
    public static final int REGION_IDX = 4;

    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    public static final int RESOURCE_NAME_IDX = 5;

    public static final String HOST = "HOST";
    public static final int HOST_IDX = 6;

    public static final String JSON_DATA = "JSON_DATA";
    public static final int JSON_DATA_IDX = 7;
}
