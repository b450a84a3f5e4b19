package com.adventnet.adap;

/**
 * Twelve columns. PORT (10) and PROTOCOL (11) come after TARGET_TYPE. In AwsELBListenerV2 the same
 * two names sit at 8 and 9, so position constants cannot be shared between these classes.
 */
public final class AWSELBTARGETGROUPV2
{
    /**
     * Private, so the class is never instantiated; it holds only constants.
     */
    private AWSELBTARGETGROUPV2()
    {
    }

    /**TABLE name for AwsELBTargetGroupV2 */
    public static final String TABLE = "AwsELBTargetGroupV2";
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
    /**Field name for REGION_NAME */
    public static final String REGION_NAME = "REGION_NAME";
    /**Field index for REGION_NAME */
    public static final int REGION_NAME_IDX = 4;
    /**Field name for RESOURCE_ID */
    public static final String RESOURCE_ID = "RESOURCE_ID";
    /**Field index for RESOURCE_ID */
    public static final int RESOURCE_ID_IDX = 5;
    /**Field name for RESOURCE_NAME */
    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    /**Field index for RESOURCE_NAME */
    public static final int RESOURCE_NAME_IDX = 6;
    /**Field name for HEALTH_CHECK_ENABLED */
    public static final String HEALTH_CHECK_ENABLED = "HEALTH_CHECK_ENABLED";
    /**Field index for HEALTH_CHECK_ENABLED */
    public static final int HEALTH_CHECK_ENABLED_IDX = 7;
    /**Field name for LOADBALANCER_ARN */
    public static final String LOADBALANCER_ARN = "LOADBALANCER_ARN";
    /**Field index for LOADBALANCER_ARN */
    public static final int LOADBALANCER_ARN_IDX = 8;
    /**Field name for TARGET_TYPE */
    public static final String TARGET_TYPE = "TARGET_TYPE";
    /**Field index for TARGET_TYPE */
    public static final int TARGET_TYPE_IDX = 9;
    /**Field name for PORT */
    public static final String PORT = "PORT";
    /**Field index for PORT */
    public static final int PORT_IDX = 10;
    /**Field name for PROTOCOL */
    public static final String PROTOCOL = "PROTOCOL";
    /**Field index for PROTOCOL */
    public static final int PROTOCOL_IDX = 11;
    /**Field name for OWNER_ID */
    public static final String OWNER_ID = "OWNER_ID";
    /**Field index for OWNER_ID */
    public static final int OWNER_ID_IDX = 12;
}
