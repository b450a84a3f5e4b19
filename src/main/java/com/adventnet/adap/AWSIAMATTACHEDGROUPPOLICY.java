/*
 * Names the AwsIAMAttachedGroupPolicy table and its ten columns, pairing each column-name string
 * with a one-based index from 1 to 10; GROUP_ARN here shares its name with the third column of
 * AWSIAMATTACHEDGROUPPOLICYMAPPING.
 */
package com.adventnet.adap;

public final class AWSIAMATTACHEDGROUPPOLICY
{
    private  AWSIAMATTACHEDGROUPPOLICY(){}
    public static final String TABLE = "AwsIAMAttachedGroupPolicy";

    public static final String UNIQUE_ID = "UNIQUE_ID";

    public static final int UNIQUE_ID_IDX = 1;

    public static final String ACCOUNT_UID = "ACCOUNT_UID";

    public static final int ACCOUNT_UID_IDX = 2;

    public static final String TIME_MODIFIED = "TIME_MODIFIED";

    public static final int TIME_MODIFIED_IDX = 3;

    public static final String POLICY_NAME = "POLICY_NAME";

    public static final int POLICY_NAME_IDX = 4;

    public static final String POLICY_ARN = "POLICY_ARN";

    public static final int POLICY_ARN_IDX = 5;

    public static final String GROUP_ARN = "GROUP_ARN";

    public static final int GROUP_ARN_IDX = 6;

    public static final String GEN_ID = "GEN_ID";

    public static final int GEN_ID_IDX = 7;

    public static final String OWNER_ID = "OWNER_ID";

    public static final int OWNER_ID_IDX = 8;

    public static final String REGION_NAME = "REGION_NAME";

    public static final int REGION_NAME_IDX = 9;

    public static final String JSON_DATA = "JSON_DATA";

    /**
     * JSON_DATA is the last column at 10 here and in AWSIAMATTACHEDROLEPOLICY, but
     * AWSIAMATTACHEDUSERPOLICY puts REGION_NAME at 10 and JSON_DATA at 9.
     */
    public static final int JSON_DATA_IDX = 10;

}
