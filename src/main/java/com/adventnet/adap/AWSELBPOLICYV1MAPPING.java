package com.adventnet.adap;

/**
 * POLICY_GEN_ID is at 2 and LB_GEN_ID at 3, after UNIQUE_ID at 1.
 */
public final class AWSELBPOLICYV1MAPPING
{
    /**
     * Private, so the class is never instantiated; it holds only constants.
     */
    private AWSELBPOLICYV1MAPPING()
    {
    }

    /**TABLE name for AwsELBPolicyV1Mapping */
    public static final String TABLE = "AwsELBPolicyV1Mapping";
    /**Field name for UNIQUE_ID */
    public static final String UNIQUE_ID = "UNIQUE_ID";
    /**Field index for UNIQUE_ID */
    public static final int UNIQUE_ID_IDX = 1;
    /**Field name for POLICY_GEN_ID */
    public static final String POLICY_GEN_ID = "POLICY_GEN_ID";
    /**Field index for POLICY_GEN_ID */
    public static final int POLICY_GEN_ID_IDX = 2;
    /**Field name for LB_GEN_ID */
    public static final String LB_GEN_ID = "LB_GEN_ID";
    /**Field index for LB_GEN_ID */
    public static final int LB_GEN_ID_IDX = 3;
}
