package com.adventnet.adap;

/**
 * Eight columns: PROTOCOL is 6, LOADBALANCER_PORT 7 and SSL_CERTIFICATE_ID 8. These are
 * compile-time constants, so other classes see a changed value only after they are recompiled.
 */
public final class AWSELBLISTENERV1
{
    /**
     * Private, so the class is never instantiated; it holds only constants.
     */
    private AWSELBLISTENERV1()
    {
    }

    /**TABLE name for AwsELBListenerV1 */
    public static final String TABLE = "AwsELBListenerV1";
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
    /**Field name for PROTOCOL */
    public static final String PROTOCOL = "PROTOCOL";
    /**Field index for PROTOCOL */
    public static final int PROTOCOL_IDX = 6;
    /**Field name for LOADBALANCER_PORT */
    public static final String LOADBALANCER_PORT = "LOADBALANCER_PORT";
    /**Field index for LOADBALANCER_PORT */
    public static final int LOADBALANCER_PORT_IDX = 7;
    /**Field name for SSL_CERTIFICATE_ID */
    public static final String SSL_CERTIFICATE_ID = "SSL_CERTIFICATE_ID";
    /**Field index for SSL_CERTIFICATE_ID */
    public static final int SSL_CERTIFICATE_ID_IDX = 8;
}
