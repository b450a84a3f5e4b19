/*
 * Gives the AwsIAMAttachedUserPolicyMapping table name and three columns; index 2 is POLICY_ARN
 * and 3 is USER_ARN, whereas the group and role mapping classes use 2 for GEN_ID.
 */
package com.adventnet.adap;

public final class AWSIAMATTACHEDUSERPOLICYMAPPING
{
    private  AWSIAMATTACHEDUSERPOLICYMAPPING(){}
    public static final String TABLE = "AwsIAMAttachedUserPolicyMapping";

    public static final String UNIQUE_ID = "UNIQUE_ID";

    public static final int UNIQUE_ID_IDX = 1;

    public static final String POLICY_ARN = "POLICY_ARN";

    public static final int POLICY_ARN_IDX = 2;

    public static final String USER_ARN = "USER_ARN";

    public static final int USER_ARN_IDX = 3;

}
