package com.adventnet.adap;

/**
 * Three columns at positions 1 to 3: UNIQUE_ID, then ATTRIBUTE_GEN_ID, then LB_GEN_ID.
 */
public final class AWSELBATTRIBUTEV1MAPPING
{
    /**
     * Private, so the class is never instantiated; it holds only constants.
     */
    private AWSELBATTRIBUTEV1MAPPING()
    {
    }

    /**TABLE name for AwsELBAttributeV1Mapping */
    public static final String TABLE = "AwsELBAttributeV1Mapping";
    /**Field name for UNIQUE_ID */
    public static final String UNIQUE_ID = "UNIQUE_ID";
    /**Field index for UNIQUE_ID */
    public static final int UNIQUE_ID_IDX = 1;
    /**Field name for ATTRIBUTE_GEN_ID */
    public static final String ATTRIBUTE_GEN_ID = "ATTRIBUTE_GEN_ID";
    /**Field index for ATTRIBUTE_GEN_ID */
    public static final int ATTRIBUTE_GEN_ID_IDX = 2;
    /**Field name for LB_GEN_ID */
    public static final String LB_GEN_ID = "LB_GEN_ID";
    /**Field index for LB_GEN_ID */
    public static final int LB_GEN_ID_IDX = 3;
}
