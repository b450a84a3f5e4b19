/*
 * Gives the AwsGroupIAMAttachedPolicyDetailMapping table name and three column names with
 * one-based indexes; POLICY_ARN sits at 3 here but at 5 in AWSIAMATTACHEDGROUPPOLICY.
 */
package com.adventnet.adap;

public final class AWSGROUPIAMATTACHEDPOLICYDETAILMAPPING
{
    private  AWSGROUPIAMATTACHEDPOLICYDETAILMAPPING(){}
    public static final String TABLE = "AwsGroupIAMAttachedPolicyDetailMapping";

    public static final String UNIQUE_ID = "UNIQUE_ID";

    public static final int UNIQUE_ID_IDX = 1;

    public static final String GEN_ID = "GEN_ID";

    public static final int GEN_ID_IDX = 2;

    public static final String POLICY_ARN = "POLICY_ARN";

    public static final int POLICY_ARN_IDX = 3;

}
