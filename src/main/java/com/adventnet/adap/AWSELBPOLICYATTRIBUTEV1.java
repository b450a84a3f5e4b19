package com.adventnet.adap;

/**
 * Six columns. It has ACCOUNT_UID and TIME_MODIFIED but no JSON_DATA, so GEN_ID is 4 here instead
 * of 5 as in AwsELBPoliciesV1.
 */
public final class AWSELBPOLICYATTRIBUTEV1
{
    /**
     * Private, so the class is never instantiated; it holds only constants.
     */
    private AWSELBPOLICYATTRIBUTEV1()
    {
    }

    /**TABLE name for AwsELBPolicyAttributeV1 */
    public static final String TABLE = "AwsELBPolicyAttributeV1";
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
    /**Field name for GEN_ID */
    public static final String GEN_ID = "GEN_ID";
    /**Field index for GEN_ID */
    public static final int GEN_ID_IDX = 4;
    /**Field name for ATTRIBUTE_NAME */
    public static final String ATTRIBUTE_NAME = "ATTRIBUTE_NAME";
    /**Field index for ATTRIBUTE_NAME */
    public static final int ATTRIBUTE_NAME_IDX = 5;
    /**Field name for ATTRIBUTE_VALUE */
    public static final String ATTRIBUTE_VALUE = "ATTRIBUTE_VALUE";
    /**Field index for ATTRIBUTE_VALUE */
    public static final int ATTRIBUTE_VALUE_IDX = 6;
}
