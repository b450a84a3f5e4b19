package com.adventnet.adap;

/**
 * LISTENER_GEN_ID is at 2 and LB_GEN_ID at 3, the reverse of AwsELBListenerMapping.
 */
public final class AWSELBLISTENERV2MAPPING
{
    /**
     * Private, so the class is never instantiated; it holds only constants.
     */
    private AWSELBLISTENERV2MAPPING()
    {
    }

    /**TABLE name for AwsELBListenerV2Mapping */
    public static final String TABLE = "AwsELBListenerV2Mapping";
    /**Field name for UNIQUE_ID */
    public static final String UNIQUE_ID = "UNIQUE_ID";
    /**Field index for UNIQUE_ID */
    public static final int UNIQUE_ID_IDX = 1;
    /**Field name for LISTENER_GEN_ID */
    public static final String LISTENER_GEN_ID = "LISTENER_GEN_ID";
    /**Field index for LISTENER_GEN_ID */
    public static final int LISTENER_GEN_ID_IDX = 2;
    /**Field name for LB_GEN_ID */
    public static final String LB_GEN_ID = "LB_GEN_ID";
    /**Field index for LB_GEN_ID */
    public static final int LB_GEN_ID_IDX = 3;
}
