package com.adventnet.adap;

/**
 * Nine columns. The first five follow the same order as AwsELBAttributesV2 and AwsELBListenerV1,
 * so GEN_ID is 5. POLICY_NAME is 7, POLICY_TYPE_NAME 8 and REGION_NAME 9.
 */
public final class AWSELBPOLICIESV1
{
    /**
     * Private, so the class is never instantiated; it holds only constants.
     */
    private AWSELBPOLICIESV1()
    {
    }

    /**TABLE name for AwsELBPoliciesV1 */
    public static final String TABLE = "AwsELBPoliciesV1";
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
    /**Field name for POLICY_NAME */
    public static final String POLICY_NAME = "POLICY_NAME";
    /**Field index for POLICY_NAME */
    public static final int POLICY_NAME_IDX = 7;
    /**Field name for POLICY_TYPE_NAME */
    public static final String POLICY_TYPE_NAME = "POLICY_TYPE_NAME";
    /**Field index for POLICY_TYPE_NAME */
    public static final int POLICY_TYPE_NAME_IDX = 8;
    /**Field name for REGION_NAME */
    public static final String REGION_NAME = "REGION_NAME";
    /**Field index for REGION_NAME */
    public static final int REGION_NAME_IDX = 9;
}
