package com.adventnet.adap;

/**
 * Twelve columns. There is no ACCOUNT_UID or TIME_MODIFIED, so JSON_DATA is 2 and GEN_ID is 3,
 * against 4 and 5 in AwsELBListenerV1. PROTOCOL is 9 here but 6 there. An _IDX value is valid only
 * for its own table.
 */
public final class AWSELBLISTENERV2
{
    /**
     * Private, so the class is never instantiated; it holds only constants.
     */
    private AWSELBLISTENERV2()
    {
    }

    /**TABLE name for AwsELBListenerV2 */
    public static final String TABLE = "AwsELBListenerV2";
    /**Field name for UNIQUE_ID */
    public static final String UNIQUE_ID = "UNIQUE_ID";
    /**Field index for UNIQUE_ID */
    public static final int UNIQUE_ID_IDX = 1;
    /**Field name for JSON_DATA */
    public static final String JSON_DATA = "JSON_DATA";
    /**Field index for JSON_DATA */
    public static final int JSON_DATA_IDX = 2;
    /**Field name for GEN_ID */
    public static final String GEN_ID = "GEN_ID";
    /**Field index for GEN_ID */
    public static final int GEN_ID_IDX = 3;
    /**Field name for RESOURCE_ID */
    public static final String RESOURCE_ID = "RESOURCE_ID";
    /**Field index for RESOURCE_ID */
    public static final int RESOURCE_ID_IDX = 4;
    /**Field name for RESOURCE_NAME */
    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    /**Field index for RESOURCE_NAME */
    public static final int RESOURCE_NAME_IDX = 5;
    /**Field name for REGION_NAME */
    public static final String REGION_NAME = "REGION_NAME";
    /**Field index for REGION_NAME */
    public static final int REGION_NAME_IDX = 6;
    /**Field name for CERTIFICATE */
    public static final String CERTIFICATE = "CERTIFICATE";
    /**Field index for CERTIFICATE */
    public static final int CERTIFICATE_IDX = 7;
    /**Field name for PORT */
    public static final String PORT = "PORT";
    /**Field index for PORT */
    public static final int PORT_IDX = 8;
    /**Field name for PROTOCOL */
    public static final String PROTOCOL = "PROTOCOL";
    /**Field index for PROTOCOL */
    public static final int PROTOCOL_IDX = 9;
    /**Field name for SSL_POLICY */
    public static final String SSL_POLICY = "SSL_POLICY";
    /**Field index for SSL_POLICY */
    public static final int SSL_POLICY_IDX = 10;
    /**Field name for OWNER_ID */
    public static final String OWNER_ID = "OWNER_ID";
    /**Field index for OWNER_ID */
    public static final int OWNER_ID_IDX = 11;
    /**Field name for DEFAULT_ACTIONS */
    public static final String DEFAULT_ACTIONS = "DEFAULT_ACTIONS";
    /**Field index for DEFAULT_ACTIONS */
    public static final int DEFAULT_ACTIONS_IDX = 12;
}
