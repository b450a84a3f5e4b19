package com.adventnet.adap;

/**
 * TARGET_HEALTH_GEN_ID is at 2 and TARGET_GROUP_GEN_ID at 3. Names are spelled out in full, unlike
 * the TG_ prefix of AwsELBTargetGroupMapping.
 */
public final class AWSELBTARGETHEALTHV2MAPPING
{
    /**
     * Private, so the class is never instantiated; it holds only constants.
     */
    private AWSELBTARGETHEALTHV2MAPPING()
    {
    }

    /**TABLE name for AwsELBTargetHealthV2Mapping */
    public static final String TABLE = "AwsELBTargetHealthV2Mapping";
    /**Field name for UNIQUE_ID */
    public static final String UNIQUE_ID = "UNIQUE_ID";
    /**Field index for UNIQUE_ID */
    public static final int UNIQUE_ID_IDX = 1;
    /**Field name for TARGET_HEALTH_GEN_ID */
    public static final String TARGET_HEALTH_GEN_ID = "TARGET_HEALTH_GEN_ID";
    /**Field index for TARGET_HEALTH_GEN_ID */
    public static final int TARGET_HEALTH_GEN_ID_IDX = 2;
    /**Field name for TARGET_GROUP_GEN_ID */
    public static final String TARGET_GROUP_GEN_ID = "TARGET_GROUP_GEN_ID";
    /**Field index for TARGET_GROUP_GEN_ID */
    public static final int TARGET_GROUP_GEN_ID_IDX = 3;
}
