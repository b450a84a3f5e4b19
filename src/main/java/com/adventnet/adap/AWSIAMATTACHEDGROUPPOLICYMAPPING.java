/*
 * Lists the AwsIAMAttachedGroupPolicyMapping table name and three columns indexed 1 to 3,
 * UNIQUE_ID, GEN_ID and GROUP_ARN, the last matching a column name in AWSIAMATTACHEDGROUPPOLICY.
 */
package com.adventnet.adap;

public final class AWSIAMATTACHEDGROUPPOLICYMAPPING
{
    private  AWSIAMATTACHEDGROUPPOLICYMAPPING(){}
    public static final String TABLE = "AwsIAMAttachedGroupPolicyMapping";

    public static final String UNIQUE_ID = "UNIQUE_ID";

    public static final int UNIQUE_ID_IDX = 1;

    public static final String GEN_ID = "GEN_ID";

    public static final int GEN_ID_IDX = 2;

    public static final String GROUP_ARN = "GROUP_ARN";

    public static final int GROUP_ARN_IDX = 3;

}
