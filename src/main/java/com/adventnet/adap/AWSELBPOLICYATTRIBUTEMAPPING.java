package com.adventnet.adap;

/**
 * UNIQUE_ID, POLICY_GEN_ID and ATTRIBUTE_GEN_ID at positions 1 to 3.
 */
public final class AWSELBPOLICYATTRIBUTEMAPPING
{
    /**
     * Private, so the class is never instantiated; it holds only constants.
     */
    private AWSELBPOLICYATTRIBUTEMAPPING()
    {
    }

    /**TABLE name for AwsELBPolicyAttributeMapping */
    public static final String TABLE = "AwsELBPolicyAttributeMapping";
    /**Field name for UNIQUE_ID */
    public static final String UNIQUE_ID = "UNIQUE_ID";
    /**Field index for UNIQUE_ID */
    public static final int UNIQUE_ID_IDX = 1;
    /**Field name for POLICY_GEN_ID */
    public static final String POLICY_GEN_ID = "POLICY_GEN_ID";
    /**Field index for POLICY_GEN_ID */
    public static final int POLICY_GEN_ID_IDX = 2;
    /**Field name for ATTRIBUTE_GEN_ID */
    public static final String ATTRIBUTE_GEN_ID = "ATTRIBUTE_GEN_ID";
    /**Field index for ATTRIBUTE_GEN_ID */
    public static final int ATTRIBUTE_GEN_ID_IDX = 3;
}
