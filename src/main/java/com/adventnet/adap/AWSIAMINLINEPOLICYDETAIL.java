/*
 * Gives the AwsIAMInlinePolicyDetail table name and its 16 columns, each as a String equal to its
 * field name and an _IDX from 1 to 16 that follows declaration order.
 */
package com.adventnet.adap;

public final class AWSIAMINLINEPOLICYDETAIL
{
    private  AWSIAMINLINEPOLICYDETAIL(){}
    public static final String TABLE = "AwsIAMInlinePolicyDetail";

    public static final String UNIQUE_ID = "UNIQUE_ID";

    public static final int UNIQUE_ID_IDX = 1;

    public static final String ACCOUNT_UID = "ACCOUNT_UID";

    public static final int ACCOUNT_UID_IDX = 2;

    public static final String TIME_MODIFIED = "TIME_MODIFIED";

    public static final int TIME_MODIFIED_IDX = 3;

    public static final String ARN = "ARN";

    /**
     * This column is named ARN with no prefix, unlike the ROLE_ARN, GROUP_ARN or USER_ARN columns
     * of the attached-policy classes, so look it up by this exact name.
     */
    public static final int ARN_IDX = 4;

    public static final String POLICY_NAME = "POLICY_NAME";

    public static final int POLICY_NAME_IDX = 5;

    public static final String SID = "SID";

    /**
     * SID through PRINCIPAL take the consecutive indexes 6 to 11, followed by DOCUMENT at 12.
     */
    public static final int SID_IDX = 6;

    public static final String EFFECT = "EFFECT";

    public static final int EFFECT_IDX = 7;

    public static final String ACTION = "ACTION";

    public static final int ACTION_IDX = 8;

    public static final String RESOURCE = "RESOURCE";

    public static final int RESOURCE_IDX = 9;

    public static final String CONDITION = "CONDITION";

    public static final int CONDITION_IDX = 10;

    public static final String PRINCIPAL = "PRINCIPAL";

    public static final int PRINCIPAL_IDX = 11;

    public static final String DOCUMENT = "DOCUMENT";

    public static final int DOCUMENT_IDX = 12;

    public static final String OWNER_ID = "OWNER_ID";

    public static final int OWNER_ID_IDX = 13;

    public static final String REGION_NAME = "REGION_NAME";

    public static final int REGION_NAME_IDX = 14;

    public static final String GEN_ID = "GEN_ID";

    public static final int GEN_ID_IDX = 15;

    public static final String JSON_DATA = "JSON_DATA";

    /**
     * JSON_DATA at 16 is a separate column from DOCUMENT at 12.
     */
    public static final int JSON_DATA_IDX = 16;

}
