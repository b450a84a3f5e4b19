/*
 * Names the AwsIAMGroups table and its eight columns, each a String equal to its field name with
 * an index from 1 to 8 in declaration order.
 */
package com.adventnet.adap;

public final class AWSIAMGROUPS
{
    private  AWSIAMGROUPS(){}
    public static final String TABLE = "AwsIAMGroups";

    public static final String UNIQUE_ID = "UNIQUE_ID";

    public static final int UNIQUE_ID_IDX = 1;

    public static final String RESOURCE_NAME = "RESOURCE_NAME";

    /**
     * RESOURCE_NAME is 2 and RESOURCE_ID 4 here, with GEN_ID between them at 3, unlike
     * AWSIAMPOLICIES, where RESOURCE_ID is 3 and GEN_ID 4.
     */
    public static final int RESOURCE_NAME_IDX = 2;

    public static final String GEN_ID = "GEN_ID";

    public static final int GEN_ID_IDX = 3;

    public static final String RESOURCE_ID = "RESOURCE_ID";

    public static final int RESOURCE_ID_IDX = 4;

    public static final String USER_SET = "USER_SET";

    public static final int USER_SET_IDX = 5;

    public static final String OWNER_ID = "OWNER_ID";

    public static final int OWNER_ID_IDX = 6;

    public static final String REGION_NAME = "REGION_NAME";

    public static final int REGION_NAME_IDX = 7;

    public static final String JSON_DATA = "JSON_DATA";

    public static final int JSON_DATA_IDX = 8;

}
