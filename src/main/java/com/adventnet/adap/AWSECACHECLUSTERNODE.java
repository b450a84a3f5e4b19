/*
 * Names the AwsECacheClusterNode table and its 13 columns, pairing each column-name String with a
 * 1-based int position numbered 1 to 13 in declaration order.
 */
package com.adventnet.adap;

public final class AWSECACHECLUSTERNODE 
{
    private AWSECACHECLUSTERNODE(){}

    public static final String TABLE = "AwsECacheClusterNode";

    public static final String  UNIQUE_ID         = "UNIQUE_ID";
    public static final int     UNIQUE_ID_IDX     = 1;
    
    /**
     * Unlike the AwsECacheCluster table, this one has ACCOUNT_UID and TIME_MODIFIED at positions 2
     * and 3 and has no REGION_NAME, OWNER_ID or TAG_SET column.
     */
    public static final String  ACCOUNT_UID       = "ACCOUNT_UID";
    public static final int     ACCOUNT_UID_IDX   = 2;
    
    public static final String  TIME_MODIFIED     = "TIME_MODIFIED";
    public static final int     TIME_MODIFIED_IDX = 3;
    
    public static final String  ENDPOINT_ADDR     = "ENDPOINT_ADDR";
    public static final int     ENDPOINT_ADDR_IDX = 4;
    
    public static final String  ENDPOINT_PORT     = "ENDPOINT_PORT";
    public static final int     ENDPOINT_PORT_IDX = 5;
    
    public static final String  CREATE_TIME       = "CREATE_TIME";
    public static final int     CREATE_TIME_IDX   = 6;
    
    public static final String  CUSTOMER_AZ       = "CUSTOMER_AZ";
    public static final int     CUSTOMER_AZ_IDX   = 7;
    
    public static final String  NODE_STATUS       = "NODE_STATUS";
    public static final int     NODE_STATUS_IDX   = 8;
    
    public static final String  CUSTOMER_OUTPOST_ARN = "CUSTOMER_OUTPOST_ARN";
    public static final int     CUSTOMER_OUTPOST_ARN_IDX = 9;
    
    public static final String  CACHE_NODE_ID     = "CACHE_NODE_ID";
    public static final int     CACHE_NODE_ID_IDX = 10;
    
    public static final String  SOURCE_CACHE_NODE_ID = "SOURCE_CACHE_NODE_ID";
    public static final int     SOURCE_CACHE_NODE_ID_IDX = 11;
    
    public static final String  GEN_ID            = "GEN_ID";
    public static final int     GEN_ID_IDX        = 12;
    
    /**
     * JSON_DATA is at 13 here but at 23 in AwsECacheCluster, so columns with the same name do not
     * share a position.
     */
    public static final String  JSON_DATA         = "JSON_DATA";
    public static final int     JSON_DATA_IDX     = 13;
}
