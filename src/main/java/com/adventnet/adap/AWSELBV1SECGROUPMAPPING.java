package com.adventnet.adap;

/**
 * LB_GEN_ID is at 2 and SG_GEN_ID at 3. The layout is identical to AwsELBV2SecGroupMapping under a
 * different TABLE.
 */
public final class AWSELBV1SECGROUPMAPPING
{
    /**
     * Private, so the class is never instantiated; it holds only constants.
     */
    private AWSELBV1SECGROUPMAPPING()
    {
    }

    /**TABLE name for AwsELBV1SecGroupMapping */
    public static final String TABLE = "AwsELBV1SecGroupMapping";
    /**Field name for UNIQUE_ID */
    public static final String UNIQUE_ID = "UNIQUE_ID";
    /**Field index for UNIQUE_ID */
    public static final int UNIQUE_ID_IDX = 1;
    /**Field name for LB_GEN_ID */
    public static final String LB_GEN_ID = "LB_GEN_ID";
    /**Field index for LB_GEN_ID */
    public static final int LB_GEN_ID_IDX = 2;
    /**Field name for SG_GEN_ID */
    public static final String SG_GEN_ID = "SG_GEN_ID";
    /**Field index for SG_GEN_ID */
    public static final int SG_GEN_ID_IDX = 3;
}
