/*
 * Names the AwsIAMAttachedRolePolicy table and its ten columns, each a String equal to its field
 * name with an _IDX from 1 to 10 following declaration order.
 */
package com.adventnet.adap;

public final class AWSIAMATTACHEDROLEPOLICY
{
    private  AWSIAMATTACHEDROLEPOLICY(){}
    public static final String TABLE = "AwsIAMAttachedRolePolicy";

    public static final String UNIQUE_ID = "UNIQUE_ID";

    public static final int UNIQUE_ID_IDX = 1;

    public static final String ACCOUNT_UID = "ACCOUNT_UID";

    public static final int ACCOUNT_UID_IDX = 2;

    public static final String TIME_MODIFIED = "TIME_MODIFIED";

    public static final int TIME_MODIFIED_IDX = 3;

    public static final String POLICY_NAME = "POLICY_NAME";

    public static final int POLICY_NAME_IDX = 4;

    public static final String ROLE_ARN = "ROLE_ARN";

    /**
     * Here ROLE_ARN is 5 and POLICY_ARN 6, while AWSIAMATTACHEDGROUPPOLICY has POLICY_ARN at 5, so
     * an index read from one of these classes does not carry over to another.
     */
    public static final int ROLE_ARN_IDX = 5;

    public static final String POLICY_ARN = "POLICY_ARN";

    public static final int POLICY_ARN_IDX = 6;

    public static final String OWNER_ID = "OWNER_ID";

    public static final int OWNER_ID_IDX = 7;

    public static final String REGION_NAME = "REGION_NAME";

    public static final int REGION_NAME_IDX = 8;

    public static final String GEN_ID = "GEN_ID";

    public static final int GEN_ID_IDX = 9;

    public static final String JSON_DATA = "JSON_DATA";

    public static final int JSON_DATA_IDX = 10;

}
