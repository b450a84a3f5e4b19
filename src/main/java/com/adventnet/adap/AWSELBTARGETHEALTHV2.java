package com.adventnet.adap;

/**
 * Nine columns. The usual first five put GEN_ID at 5. After them come RESOURCE_ID 6, TARGET_ID 7,
 * TARGET_STATE 8 and STATE_REASON 9.
 */
public final class AWSELBTARGETHEALTHV2
{
    /**
     * Private, so the class is never instantiated; it holds only constants.
     */
    private AWSELBTARGETHEALTHV2()
    {
    }

    /**TABLE name for AwsELBTargetHealthV2 */
    public static final String TABLE = "AwsELBTargetHealthV2";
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
    /**Field name for TARGET_ID */
    public static final String TARGET_ID = "TARGET_ID";
    /**Field index for TARGET_ID */
    public static final int TARGET_ID_IDX = 7;
    /**Field name for TARGET_STATE */
    public static final String TARGET_STATE = "TARGET_STATE";
    /**Field index for TARGET_STATE */
    public static final int TARGET_STATE_IDX = 8;
    /**Field name for STATE_REASON */
    public static final String STATE_REASON = "STATE_REASON";
    /**Field index for STATE_REASON */
    public static final int STATE_REASON_IDX = 9;
}
