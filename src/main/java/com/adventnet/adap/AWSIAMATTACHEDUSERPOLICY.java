/*
 * Names the AwsIAMAttachedUserPolicy table and its ten one-based columns; the set matches the
 * group and role classes with USER_ARN where those have GROUP_ARN or ROLE_ARN, but several
 * positions differ.
 */
package com.adventnet.adap;

public final class AWSIAMATTACHEDUSERPOLICY
{
    private  AWSIAMATTACHEDUSERPOLICY(){}
    public static final String TABLE = "AwsIAMAttachedUserPolicy";

    public static final String UNIQUE_ID = "UNIQUE_ID";

    public static final int UNIQUE_ID_IDX = 1;

    public static final String ACCOUNT_UID = "ACCOUNT_UID";

    public static final int ACCOUNT_UID_IDX = 2;

    public static final String TIME_MODIFIED = "TIME_MODIFIED";

    public static final int TIME_MODIFIED_IDX = 3;

    public static final String USER_ARN = "USER_ARN";

    /**
     * USER_ARN comes at 4, before POLICY_NAME, so POLICY_NAME is 5 and POLICY_ARN 6 here.
     */
    public static final int USER_ARN_IDX = 4;

    public static final String POLICY_NAME = "POLICY_NAME";

    public static final int POLICY_NAME_IDX = 5;

    public static final String POLICY_ARN = "POLICY_ARN";

    public static final int POLICY_ARN_IDX = 6;

    public static final String OWNER_ID = "OWNER_ID";

    public static final int OWNER_ID_IDX = 7;

    public static final String GEN_ID = "GEN_ID";

    public static final int GEN_ID_IDX = 8;

    public static final String JSON_DATA = "JSON_DATA";

    public static final int JSON_DATA_IDX = 9;

    public static final String REGION_NAME = "REGION_NAME";

    /**
     * REGION_NAME takes the last index, 10, after JSON_DATA at 9; in the group and role classes
     * JSON_DATA holds 10.
     */
    public static final int REGION_NAME_IDX = 10;

}
