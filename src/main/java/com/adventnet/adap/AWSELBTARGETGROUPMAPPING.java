package com.adventnet.adap;

/**
 * TG_GEN_ID is at 2 and LB_GEN_ID at 3, after UNIQUE_ID at 1.
 */
public final class AWSELBTARGETGROUPMAPPING
{
    /**
     * Private, so the class is never instantiated; it holds only constants.
     */
    private AWSELBTARGETGROUPMAPPING()
    {
    }

    /**TABLE name for AwsELBTargetGroupMapping */
    public static final String TABLE = "AwsELBTargetGroupMapping";
    /**Field name for UNIQUE_ID */
    public static final String UNIQUE_ID = "UNIQUE_ID";
    /**Field index for UNIQUE_ID */
    public static final int UNIQUE_ID_IDX = 1;
    /**Field name for TG_GEN_ID */
    public static final String TG_GEN_ID = "TG_GEN_ID";
    /**Field index for TG_GEN_ID */
    public static final int TG_GEN_ID_IDX = 2;
    /**Field name for LB_GEN_ID */
    public static final String LB_GEN_ID = "LB_GEN_ID";
    /**Field index for LB_GEN_ID */
    public static final int LB_GEN_ID_IDX = 3;
}
