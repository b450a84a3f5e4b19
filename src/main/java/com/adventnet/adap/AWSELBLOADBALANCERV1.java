package com.adventnet.adap;

/**
 * Sixteen columns numbered 1 to 16 without gaps. There is no ACCOUNT_UID or TIME_MODIFIED, so
 * GEN_ID is 3. TAG_SET (12) and TAG_KEY (13) are separate columns. Inserting a column mid-list
 * shifts every later _IDX. Classes compiled against the old inlined values keep them until they
 * are rebuilt.
 */
public final class AWSELBLOADBALANCERV1
{
    /**
     * Private, so the class is never instantiated; it holds only constants.
     */
    private AWSELBLOADBALANCERV1()
    {
    }

    /**TABLE name for AwsELBLoadBalancerV1 */
    public static final String TABLE = "AwsELBLoadBalancerV1";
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
    /**Field name for OWNER_ID */
    public static final String OWNER_ID = "OWNER_ID";
    /**Field index for OWNER_ID */
    public static final int OWNER_ID_IDX = 4;
    /**Field name for RESOURCE_ID */
    public static final String RESOURCE_ID = "RESOURCE_ID";
    /**Field index for RESOURCE_ID */
    public static final int RESOURCE_ID_IDX = 5;
    /**Field name for RESOURCE_NAME */
    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    /**Field index for RESOURCE_NAME */
    public static final int RESOURCE_NAME_IDX = 6;
    /**Field name for AVAILABILITY_ZONE */
    public static final String AVAILABILITY_ZONE = "AVAILABILITY_ZONE";
    /**Field index for AVAILABILITY_ZONE */
    public static final int AVAILABILITY_ZONE_IDX = 7;
    /**Field name for DNS_NAME */
    public static final String DNS_NAME = "DNS_NAME";
    /**Field index for DNS_NAME */
    public static final int DNS_NAME_IDX = 8;
    /**Field name for HEALTH_CHECK */
    public static final String HEALTH_CHECK = "HEALTH_CHECK";
    /**Field index for HEALTH_CHECK */
    public static final int HEALTH_CHECK_IDX = 9;
    /**Field name for INSTANCE */
    public static final String INSTANCE = "INSTANCE";
    /**Field index for INSTANCE */
    public static final int INSTANCE_IDX = 10;
    /**Field name for VPC_ID */
    public static final String VPC_ID = "VPC_ID";
    /**Field index for VPC_ID */
    public static final int VPC_ID_IDX = 11;
    /**Field name for TAG_SET */
    public static final String TAG_SET = "TAG_SET";
    /**Field index for TAG_SET */
    public static final int TAG_SET_IDX = 12;
    /**Field name for TAG_KEY */
    public static final String TAG_KEY = "TAG_KEY";
    /**Field index for TAG_KEY */
    public static final int TAG_KEY_IDX = 13;
    /**Field name for REGION_NAME */
    public static final String REGION_NAME = "REGION_NAME";
    /**Field index for REGION_NAME */
    public static final int REGION_NAME_IDX = 14;
    /**Field name for SCHEME */
    public static final String SCHEME = "SCHEME";
    /**Field index for SCHEME */
    public static final int SCHEME_IDX = 15;
    /**Field name for SECURITY_GROUP */
    public static final String SECURITY_GROUP = "SECURITY_GROUP";
    /**Field index for SECURITY_GROUP */
    public static final int SECURITY_GROUP_IDX = 16;
}
