/*
 * Names the AwsECacheSnapshot table and its 13 columns as column-name Strings paired with 1-based
 * int positions, numbered 1 to 13 in declaration order.
 */
package com.adventnet.adap;

public final class AWSECACHESNAPSHOT 
{
    private AWSECACHESNAPSHOT(){}

    public static final String TABLE = "AwsECacheSnapshot";

    public static final String  UNIQUE_ID          = "UNIQUE_ID";
    public static final int     UNIQUE_ID_IDX      = 1;
    
    /**
     * GEN_ID comes second here, right after UNIQUE_ID, whereas it is 19th in the cluster table.
     */
    public static final String  GEN_ID             = "GEN_ID";
    public static final int     GEN_ID_IDX         = 2;
    
    /**
     * CACHE_CLUSTER_ID is a column of this table itself, at position 3. The cluster-to-node and
     * cluster-to-subnet-group links, by contrast, are held in separate three-column mapping
     * tables.
     */
    public static final String  CACHE_CLUSTER_ID   = "CACHE_CLUSTER_ID";
    public static final int     CACHE_CLUSTER_ID_IDX = 3;
    
    public static final String  KMS_KEY_ID         = "KMS_KEY_ID";
    public static final int     KMS_KEY_ID_IDX     = 4;
    
    public static final String  RESOURCE_ID        = "RESOURCE_ID";
    public static final int     RESOURCE_ID_IDX    = 5;
    
    public static final String  RESOURCE_NAME      = "RESOURCE_NAME";
    public static final int     RESOURCE_NAME_IDX  = 6;
    
    public static final String  SNAPSHOT_SOURCE    = "SNAPSHOT_SOURCE";
    public static final int     SNAPSHOT_SOURCE_IDX= 7;
    
    public static final String  SNAPSHOT_STATUS    = "SNAPSHOT_STATUS";
    public static final int     SNAPSHOT_STATUS_IDX= 8;
    
    public static final String  TOPIC_ARN          = "TOPIC_ARN";
    public static final int     TOPIC_ARN_IDX      = 9;
    
    public static final String  REGION_NAME        = "REGION_NAME";
    public static final int     REGION_NAME_IDX    = 10;
    
    public static final String  OWNER_ID           = "OWNER_ID";
    public static final int     OWNER_ID_IDX       = 11;
    
    public static final String  TAG_SET            = "TAG_SET";
    public static final int     TAG_SET_IDX        = 12;
    
    public static final String  JSON_DATA          = "JSON_DATA";
    public static final int     JSON_DATA_IDX      = 13;
    
}
