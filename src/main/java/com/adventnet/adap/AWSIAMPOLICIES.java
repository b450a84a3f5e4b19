/*
 * Supplies the AwsIAMPolicies table name and 13 columns as Strings equal to their field names,
 * each with an _IDX from 1 to 13 in declaration order; the class keeps no state and cannot be
 * instantiated.
 */
package com.adventnet.adap;

public final class AWSIAMPOLICIES
{
    private  AWSIAMPOLICIES(){}
    public static final String TABLE = "AwsIAMPolicies";

    public static final String UNIQUE_ID = "UNIQUE_ID";

    public static final int UNIQUE_ID_IDX = 1;

    public static final String RESOURCE_NAME = "RESOURCE_NAME";

    public static final int RESOURCE_NAME_IDX = 2;

    public static final String RESOURCE_ID = "RESOURCE_ID";

    public static final int RESOURCE_ID_IDX = 3;

    public static final String GEN_ID = "GEN_ID";

    public static final int GEN_ID_IDX = 4;

    public static final String VERSION_ID = "VERSION_ID";

    /**
     * VERSION_ID at 5 and DEFAULT_VERSION_ID at 11 are distinct columns, so pick the index for the
     * exact name needed.
     */
    public static final int VERSION_ID_IDX = 5;

    public static final String OWNER_ID = "OWNER_ID";

    public static final int OWNER_ID_IDX = 6;

    public static final String REGION_NAME = "REGION_NAME";

    public static final int REGION_NAME_IDX = 7;

    public static final String IS_ATTACHABLE = "IS_ATTACHABLE";

    public static final int IS_ATTACHABLE_IDX = 8;

    public static final String PATH = "PATH";

    public static final int PATH_IDX = 9;

    public static final String ATTACHMENT_COUNT = "ATTACHMENT_COUNT";

    public static final int ATTACHMENT_COUNT_IDX = 10;

    public static final String DEFAULT_VERSION_ID = "DEFAULT_VERSION_ID";

    public static final int DEFAULT_VERSION_ID_IDX = 11;

    public static final String CREATE_DATE = "CREATE_DATE";

    public static final int CREATE_DATE_IDX = 12;

    public static final String JSON_DATA = "JSON_DATA";

    /**
     * JSON_DATA ends the numbering at 13; a column placed after it would take 14, while inserting
     * one earlier shifts every later index.
     */
    public static final int JSON_DATA_IDX = 13;

}
