package com.adventnet.adap;

/**
 * Seventeen columns. Many names match AwsELBLoadBalancerV1 at different positions: REGION_NAME 4
 * here, 14 there; AVAILABILITY_ZONE 17 here, 7 there; SCHEME 10 against 15; VPC_ID 14 against 11.
 * This table adds CREATION_TIME, STATE and TYPE and has no HEALTH_CHECK or INSTANCE.
 */
public final class AWSELBLOADBALANCERV2
{
    /**
     * Private, so the class is never instantiated; it holds only constants.
     */
    private AWSELBLOADBALANCERV2()
    {
    }

    /**TABLE name for AwsELBLoadBalancerV2 */
    public static final String TABLE = "AwsELBLoadBalancerV2";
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
    /**Field name for OWNER_ID */
    public static final String OWNER_ID = "OWNER_ID";
    /**Field index for OWNER_ID */
    public static final int OWNER_ID_IDX = 5;
    /**Field name for RESOURCE_ID */
    public static final String RESOURCE_ID = "RESOURCE_ID";
    /**Field index for RESOURCE_ID */
    public static final int RESOURCE_ID_IDX = 6;
    /**Field name for RESOURCE_NAME */
    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    /**Field index for RESOURCE_NAME */
    public static final int RESOURCE_NAME_IDX = 7;
    /**Field name for CREATION_TIME */
    public static final String CREATION_TIME = "CREATION_TIME";
    /**Field index for CREATION_TIME */
    public static final int CREATION_TIME_IDX = 8;
    /**Field name for DNS_NAME */
    public static final String DNS_NAME = "DNS_NAME";
    /**Field index for DNS_NAME */
    public static final int DNS_NAME_IDX = 9;
    /**Field name for SCHEME */
    public static final String SCHEME = "SCHEME";
    /**Field index for SCHEME */
    public static final int SCHEME_IDX = 10;
    /**Field name for SECURITY_GROUP */
    public static final String SECURITY_GROUP = "SECURITY_GROUP";
    /**Field index for SECURITY_GROUP */
    public static final int SECURITY_GROUP_IDX = 11;
    /**Field name for STATE */
    public static final String STATE = "STATE";
    /**Field index for STATE */
    public static final int STATE_IDX = 12;
    /**Field name for TYPE */
    public static final String TYPE = "TYPE";
    /**Field index for TYPE */
    public static final int TYPE_IDX = 13;
    /**Field name for VPC_ID */
    public static final String VPC_ID = "VPC_ID";
    /**Field index for VPC_ID */
    public static final int VPC_ID_IDX = 14;
    /**Field name for TAG_SET */
    public static final String TAG_SET = "TAG_SET";
    /**Field index for TAG_SET */
    public static final int TAG_SET_IDX = 15;
    /**Field name for TAG_KEY */
    public static final String TAG_KEY = "TAG_KEY";
    /**Field index for TAG_KEY */
    public static final int TAG_KEY_IDX = 16;
    /**Field name for AVAILABILITY_ZONE */
    public static final String AVAILABILITY_ZONE = "AVAILABILITY_ZONE";
    /**Field index for AVAILABILITY_ZONE */
    public static final int AVAILABILITY_ZONE_IDX = 17;
}
