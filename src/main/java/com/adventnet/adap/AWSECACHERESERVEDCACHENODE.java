/*
 * Names the AwsECacheReservedCacheNode table and its 13 columns, giving each a column-name String
 * and a 1-based int position from 1 to 13 in declaration order.
 */
package com.adventnet.adap;

public final class AWSECACHERESERVEDCACHENODE
{
    private AWSECACHERESERVEDCACHENODE(){}

    public static final String TABLE = "AwsECacheReservedCacheNode";

    public static final String  UNIQUE_ID      = "UNIQUE_ID";
    public static final int     UNIQUE_ID_IDX  = 1;
    
    /**
     * NODE_COUNT and NODE_TYPE take positions 2 and 3, directly after UNIQUE_ID. NODE_TYPE is a
     * different column name from CACHE_NODE_TYPE, which the cluster and replication group tables
     * use.
     */
    public static final String  NODE_COUNT       = "NODE_COUNT";
    public static final int     NODE_COUNT_IDX   = 2;
    
    public static final String  NODE_TYPE        = "NODE_TYPE";
    public static final int     NODE_TYPE_IDX    = 3;
    
    public static final String  DURATION         = "DURATION";
    public static final int     DURATION_IDX     = 4;
    
    /**
     * GEN_ID is at 5 here, between DURATION and RESOURCE_ID, compared with 19 in AwsECacheCluster
     * and 2 in AwsECacheSnapshot, so its position has to be taken from this class.
     */
    public static final String  GEN_ID           = "GEN_ID";
    public static final int     GEN_ID_IDX       = 5;
    
    public static final String  RESOURCE_ID      = "RESOURCE_ID";
    public static final int     RESOURCE_ID_IDX  = 6;
    
    public static final String  RESOURCE_NAME    = "RESOURCE_NAME";
    public static final int     RESOURCE_NAME_IDX= 7;
    
    public static final String  START_TIME        = "START_TIME";
    public static final int     START_TIME_IDX    = 8;
    
    public static final String  STATE             = "STATE";
    public static final int     STATE_IDX         = 9;
    
    public static final String  REGION_NAME       = "REGION_NAME";
    public static final int     REGION_NAME_IDX   = 10;
    
    public static final String  OWNER_ID          = "OWNER_ID";
    public static final int     OWNER_ID_IDX      = 11;
    
    public static final String  TAG_SET           = "TAG_SET";
    public static final int     TAG_SET_IDX       = 12;
    
    public static final String  JSON_DATA         = "JSON_DATA";
    public static final int     JSON_DATA_IDX     = 13;
}
