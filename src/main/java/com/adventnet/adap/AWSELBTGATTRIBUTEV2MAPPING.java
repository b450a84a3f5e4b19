package com.adventnet.adap;

/**
 * TG_ATTRIBUTE_GEN_ID at 2 uses the short TG_ form, while TARGET_GROUP_GEN_ID at 3 is spelled out.
 * Match each name exactly.
 */
public final class AWSELBTGATTRIBUTEV2MAPPING
{
    /**
     * Private, so the class is never instantiated; it holds only constants.
     */
    private AWSELBTGATTRIBUTEV2MAPPING()
    {
    }

    /**TABLE name for AwsELBTGAttributeV2Mapping */
    public static final String TABLE = "AwsELBTGAttributeV2Mapping";
    /**Field name for UNIQUE_ID */
    public static final String UNIQUE_ID = "UNIQUE_ID";
    /**Field index for UNIQUE_ID */
    public static final int UNIQUE_ID_IDX = 1;
    /**Field name for TG_ATTRIBUTE_GEN_ID */
    public static final String TG_ATTRIBUTE_GEN_ID = "TG_ATTRIBUTE_GEN_ID";
    /**Field index for TG_ATTRIBUTE_GEN_ID */
    public static final int TG_ATTRIBUTE_GEN_ID_IDX = 2;
    /**Field name for TARGET_GROUP_GEN_ID */
    public static final String TARGET_GROUP_GEN_ID = "TARGET_GROUP_GEN_ID";
    /**Field index for TARGET_GROUP_GEN_ID */
    public static final int TARGET_GROUP_GEN_ID_IDX = 3;
}
