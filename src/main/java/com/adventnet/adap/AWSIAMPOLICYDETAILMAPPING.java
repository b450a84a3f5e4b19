/*
 * Holds the AwsIAMPolicyDetailMapping table name and three columns numbered 1 to 3, with the same
 * names and order as AWSGROUPIAMATTACHEDPOLICYDETAILMAPPING but a different table.
 */
package com.adventnet.adap;

public final class AWSIAMPOLICYDETAILMAPPING
{
    private  AWSIAMPOLICYDETAILMAPPING(){}
    public static final String TABLE = "AwsIAMPolicyDetailMapping";

    public static final String UNIQUE_ID = "UNIQUE_ID";

    public static final int UNIQUE_ID_IDX = 1;

    public static final String GEN_ID = "GEN_ID";

    public static final int GEN_ID_IDX = 2;

    public static final String POLICY_ARN = "POLICY_ARN";

    public static final int POLICY_ARN_IDX = 3;

}
