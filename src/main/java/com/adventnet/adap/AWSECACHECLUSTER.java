/*
 * Gives the table name AwsECacheCluster and, for each of its 23 columns, a String constant holding
 * the column name and an int constant holding its position. Each pair shares a name except for the
 * _IDX suffix, and each String's value equals its own constant name, so code can refer to a column
 * either by name or by position. Positions start at 1 and run to 23 in declaration order with no
 * gaps or repeats.
 */
package com.adventnet.adap;

public final class AWSECACHECLUSTER
{
    /**
     * The private constructor, together with the final class, keeps the type a holder of static
     * constants that cannot be instantiated from outside or subclassed.
     */
    private AWSECACHECLUSTER(){}

    public static final String TABLE = "AwsECacheCluster";

    public static final String  UNIQUE_ID                  = "UNIQUE_ID";
    /**
     * UNIQUE_ID is at position 1 here, as it is in each of the other table classes declared
     * alongside this one.
     */
    public static final int     UNIQUE_ID_IDX              = 1;

    public static final String  AT_REST_ENCRYPTION_ENABLED = "AT_REST_ENCRYPTION_ENABLED";
    public static final int     AT_REST_ENCRYPTION_ENABLED_IDX = 2;

    public static final String  AUTH_TOKEN_ENABLED         = "AUTH_TOKEN_ENABLED";
    public static final int     AUTH_TOKEN_ENABLED_IDX     = 3;

    public static final String  CACHE_CLUSTER_CREATE_TIME  = "CACHE_CLUSTER_CREATE_TIME";
    public static final int     CACHE_CLUSTER_CREATE_TIME_IDX = 4;

    public static final String  RESOURCE_ID                = "RESOURCE_ID";
    public static final int     RESOURCE_ID_IDX            = 5;

    public static final String  RESOURCE_NAME              = "RESOURCE_NAME";
    public static final int     RESOURCE_NAME_IDX          = 6;

    public static final String  CACHE_CLUSTER_STATUS       = "CACHE_CLUSTER_STATUS";
    public static final int     CACHE_CLUSTER_STATUS_IDX   = 7;

    public static final String  CACHE_NODE_TYPE            = "CACHE_NODE_TYPE";
    public static final int     CACHE_NODE_TYPE_IDX        = 8;

    public static final String  CACHE_SUBNET_GROUP_NAME    = "CACHE_SUBNET_GROUP_NAME";
    public static final int     CACHE_SUBNET_GROUP_NAME_IDX = 9;

    public static final String  CONF_ENDPOINT_PORT         = "CONF_ENDPOINT_PORT";
    public static final int     CONF_ENDPOINT_PORT_IDX     = 10;

    public static final String  CONF_ENDPOINT_ADDR         = "CONF_ENDPOINT_ADDR";
    public static final int     CONF_ENDPOINT_ADDR_IDX     = 11;

    public static final String  ENGINE_NAME                = "ENGINE_NAME";
    public static final int     ENGINE_NAME_IDX            = 12;

    public static final String  ENGINE_VERSION             = "ENGINE_VERSION";
    public static final int     ENGINE_VERSION_IDX         = 13;

    public static final String  NUM_CACHE_NODES            = "NUM_CACHE_NODES";
    public static final int     NUM_CACHE_NODES_IDX        = 14;

    public static final String  PREFERRED_AZ               = "PREFERRED_AZ";
    public static final int     PREFERRED_AZ_IDX           = 15;

    public static final String  PREFERRED_OUTPOST_ARN      = "PREFERRED_OUTPOST_ARN";
    public static final int     PREFERRED_OUTPOST_ARN_IDX  = 16;

    public static final String  REPLICATION_GROUP_ID       = "REPLICATION_GROUP_ID";
    public static final int     REPLICATION_GROUP_ID_IDX   = 17;

    public static final String  TRANSIT_ENCRYPTION_ENABLED = "TRANSIT_ENCRYPTION_ENABLED";
    public static final int     TRANSIT_ENCRYPTION_ENABLED_IDX = 18;

    /**
     * GEN_ID is at position 19 here, but at 16 in AwsECacheReplicationGroup and at 2 in
     * AwsECacheSnapshot, so a position has to be read from the class of the table being accessed
     * and never reused across tables.
     */
    public static final String  GEN_ID                     = "GEN_ID";
    public static final int     GEN_ID_IDX                 = 19;

    public static final String  REGION_NAME                = "REGION_NAME";
    public static final int     REGION_NAME_IDX            = 20;

    public static final String  OWNER_ID                   = "OWNER_ID";
    public static final int     OWNER_ID_IDX               = 21;

    public static final String  TAG_SET                    = "TAG_SET";
    public static final int     TAG_SET_IDX                = 22;

    /**
     * JSON_DATA is last at 23, so a column added after it would take 24. A column inserted earlier
     * would shift every following index up by one: a new column after RESOURCE_ID (5) would move
     * RESOURCE_NAME from 6 to 7.
     */
    public static final String  JSON_DATA                  = "JSON_DATA";
    public static final int     JSON_DATA_IDX              = 23;
}
