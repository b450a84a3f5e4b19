/*
 * Names the AwsECacheReplicationGroup table and its 20 columns, each as a column-name String
 * paired with a 1-based int position. Positions run from 1 to 20 in declaration order without
 * gaps. Many column names repeat those of AwsECacheCluster, but most of their positions differ, so
 * each table's indices must come from its own class.
 */
package com.adventnet.adap;

public final class AWSECACHEREPLICATIONGROUP
{
    private AWSECACHEREPLICATIONGROUP(){}

    public static final String TABLE = "AwsECacheReplicationGroup";

    public static final String  UNIQUE_ID                  = "UNIQUE_ID";
    public static final int     UNIQUE_ID_IDX              = 1;
               
    public static final String  AT_REST_ENCRYPTION_ENABLED = "AT_REST_ENCRYPTION_ENABLED";
    public static final int     AT_REST_ENCRYPTION_ENABLED_IDX = 2;
    
    public static final String  AUTH_TOKEN_ENABLED         = "AUTH_TOKEN_ENABLED";
    public static final int     AUTH_TOKEN_ENABLED_IDX     = 3;

    /**
     * AUTOMATIC_FAILOVER, CLUSTER_ENABLED, KMS_KEY_ID and MULTI_AZ have no counterpart in
     * AwsECacheCluster. Columns the two tables share also sit at different positions:
     * CACHE_NODE_TYPE is 5 here but 8 in the cluster table.
     */
    public static final String  AUTOMATIC_FAILOVER         = "AUTOMATIC_FAILOVER";
    public static final int     AUTOMATIC_FAILOVER_IDX     = 4;
    
    public static final String  CACHE_NODE_TYPE            = "CACHE_NODE_TYPE";
    public static final int     CACHE_NODE_TYPE_IDX        = 5;
    
    public static final String  CLUSTER_ENABLED            = "CLUSTER_ENABLED";
    public static final int     CLUSTER_ENABLED_IDX        = 6;
    
    public static final String  KMS_KEY_ID                 = "KMS_KEY_ID";
    public static final int     KMS_KEY_ID_IDX             = 7;
    
    public static final String  CONF_ENDPOINT_PORT         = "CONF_ENDPOINT_PORT";
    public static final int     CONF_ENDPOINT_PORT_IDX     = 8;
    
    public static final String  CONF_ENDPOINT_ADDR         = "CONF_ENDPOINT_ADDR";
    public static final int     CONF_ENDPOINT_ADDR_IDX     = 9;
    
    public static final String  MULTI_AZ                   = "MULTI_AZ";
    public static final int     MULTI_AZ_IDX               = 10;
    
    public static final String  REPL_GROUP_CREATE_TIME     = "REPL_GROUP_CREATE_TIME";
    public static final int     REPL_GROUP_CREATE_TIME_IDX = 11;
    
    public static final String  RESOURCE_ID                = "RESOURCE_ID";
    public static final int     RESOURCE_ID_IDX            = 12;
    
    public static final String  RESOURCE_NAME              = "RESOURCE_NAME";
    public static final int     RESOURCE_NAME_IDX          = 13;
    
    /**
     * The status column is named STATUS here, while the cluster table names it
     * CACHE_CLUSTER_STATUS, so reading status from the two tables needs a different column name
     * for each.
     */
    public static final String  STATUS                     = "STATUS";
    public static final int     STATUS_IDX                 = 14;
    
    public static final String  TRANSIT_ENCRYPTION_ENABLED = "TRANSIT_ENCRYPTION_ENABLED";
    public static final int     TRANSIT_ENCRYPTION_ENABLED_IDX = 15;
    
    public static final String  GEN_ID                     = "GEN_ID";
    public static final int     GEN_ID_IDX                 = 16;
    
    public static final String  REGION_NAME                = "REGION_NAME";
    public static final int     REGION_NAME_IDX            = 17;
    
    public static final String  OWNER_ID                   = "OWNER_ID";
    public static final int     OWNER_ID_IDX               = 18;
    
    public static final String  TAG_SET                    = "TAG_SET";
    public static final int     TAG_SET_IDX                = 19;
    
    /**
     * JSON_DATA closes the list at 20. Inserting a column earlier in the list would mean raising
     * every later index by one to keep the positions contiguous.
     */
    public static final String  JSON_DATA                  = "JSON_DATA";
    public static final int     JSON_DATA_IDX              = 20;
}
