/*
 * Holds the AwsIAMAttachedRolePolicyMapping table name and its three columns, UNIQUE_ID, GEN_ID
 * and ROLE_ARN, numbered 1 to 3 in declaration order.
 */
package com.adventnet.adap;

public final class AWSIAMATTACHEDROLEPOLICYMAPPING
{
    private  AWSIAMATTACHEDROLEPOLICYMAPPING(){}
    public static final String TABLE = "AwsIAMAttachedRolePolicyMapping";

    public static final String UNIQUE_ID = "UNIQUE_ID";

    public static final int UNIQUE_ID_IDX = 1;

    public static final String GEN_ID = "GEN_ID";

    public static final int GEN_ID_IDX = 2;

    public static final String ROLE_ARN = "ROLE_ARN";

    public static final int ROLE_ARN_IDX = 3;

}
