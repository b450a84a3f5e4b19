package com.adventnet.adap;

/**
 * Same three names and positions as AwsELBAttributeV1Mapping, but with its own TABLE, so the two
 * tables stay separate.
 */
public final class AWSELBATTRIBUTEV2MAPPING
{
    /**
     * Private, so the class is never instantiated; it holds only constants.
     */
    private AWSELBATTRIBUTEV2MAPPING()
    {
    }

    /**TABLE name for AwsELBAttributeV2Mapping */
    public static final String TABLE = "AwsELBAttributeV2Mapping";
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
