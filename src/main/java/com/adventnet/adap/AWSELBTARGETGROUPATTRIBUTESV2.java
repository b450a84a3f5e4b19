package com.adventnet.adap;

/**
 * Same eight names and positions as AwsELBAttributesV2 (KEY 7, VALUE 8); only TABLE differs. A
 * change to one layout does not carry over to the other.
 */
public final class AWSELBTARGETGROUPATTRIBUTESV2
{
    /**
     * Private, so the class is never instantiated; it holds only constants.
     */
    private AWSELBTARGETGROUPATTRIBUTESV2()
    {
    }

    /**TABLE name for AwsELBTargetGroupAttributesV2 */
    public static final String TABLE = "AwsELBTargetGroupAttributesV2";
    /**Field name for UNIQUE_ID */
    public static final String UNIQUE_ID = "UNIQUE_ID";
    /**Field index for UNIQUE_ID */
    public static final int UNIQUE_ID_IDX = 1;
    /**Field name for ACCOUNT_UID */
    public static final String ACCOUNT_UID = "ACCOUNT_UID";
    /**Field index for ACCOUNT_UID */
    public static final int ACCOUNT_UID_IDX = 2;
    /**Field name for TIME_MODIFIED */
    public static final String TIME_MODIFIED = "TIME_MODIFIED";
    /**Field index for TIME_MODIFIED */
    public static final int TIME_MODIFIED_IDX = 3;
    /**Field name for JSON_DATA */
    public static final String JSON_DATA = "JSON_DATA";
    /**Field index for JSON_DATA */
    public static final int JSON_DATA_IDX = 4;
    /**Field name for GEN_ID */
    public static final String GEN_ID = "GEN_ID";
    /**Field index for GEN_ID */
    public static final int GEN_ID_IDX = 5;
    /**Field name for RESOURCE_ID */
    public static final String RESOURCE_ID = "RESOURCE_ID";
    /**Field index for RESOURCE_ID */
    public static final int RESOURCE_ID_IDX = 6;
    /**Field name for KEY */
    public static final String KEY = "KEY";
    /**Field index for KEY */
    public static final int KEY_IDX = 7;
    /**Field name for VALUE */
    public static final String VALUE = "VALUE";
    /**Field index for VALUE */
    public static final int VALUE_IDX = 8;
}
