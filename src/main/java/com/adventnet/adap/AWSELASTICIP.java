/*
 * Names the AwsElasticIp table and its 15 columns, each a column-name String with a 1-based int
 * position, numbered 1 to 15 in declaration order.
 */
package com.adventnet.adap;

public final class AWSELASTICIP 
{
    private AWSELASTICIP(){}

    public static final String TABLE = "AwsElasticIp";

    public static final String  UNIQUE_ID      = "UNIQUE_ID";
    public static final int     UNIQUE_ID_IDX  = 1;
    
    public static final String  RESOURCE_ID    = "RESOURCE_ID";
    public static final int     RESOURCE_ID_IDX= 2;
       
    public static final String  RESOURCE_NAME  = "RESOURCE_NAME";
    public static final int     RESOURCE_NAME_IDX = 3;
    
    public static final String  ASSOCIATION_ID = "ASSOCIATION_ID";
    public static final int     ASSOCIATION_ID_IDX = 4;
          
    public static final String  DOMAIN         = "DOMAIN";
    public static final int     DOMAIN_IDX     = 5;
    
    public static final String  NETWORK_INTERFACE_ID = "NETWORK_INTERFACE_ID";
    public static final int     NETWORK_INTERFACE_ID_IDX = 6;
    
    /**
     * NETWORK_INTERFACE_OWNER_ID, at 7, is a separate column from OWNER_ID at 12, and the two
     * index constants are not interchangeable.
     */
    public static final String  NETWORK_INTERFACE_OWNER_ID = "NETWORK_INTERFACE_OWNER_ID";
    public static final int     NETWORK_INTERFACE_OWNER_ID_IDX = 7;
    
    public static final String  PRIVATE_IP         = "PRIVATE_IP";
    public static final int     PRIVATE_IP_IDX     = 8;
    
    public static final String  PUBLIC_IP          = "PUBLIC_IP";
    public static final int     PUBLIC_IP_IDX      = 9;
    
    public static final String  PUBLIC_IP4_POOL    = "PUBLIC_IP4_POOL";
    public static final int     PUBLIC_IP4_POOL_IDX= 10;
    
    public static final String  REGION_NAME        = "REGION_NAME";
    public static final int     REGION_NAME_IDX    = 11;
    
    public static final String  OWNER_ID           = "OWNER_ID";
    public static final int     OWNER_ID_IDX       = 12;
    
    public static final String  TAG_SET            = "TAG_SET";
    public static final int     TAG_SET_IDX        = 13;
        
    public static final String  JSON_DATA          = "JSON_DATA";
    public static final int     JSON_DATA_IDX      = 14;
    
    /**
     * GEN_ID is declared after JSON_DATA here and so takes 15, while in several other tables
     * JSON_DATA holds the last position, for example 23 in AwsECacheCluster.
     */
    public static final String  GEN_ID             = "GEN_ID";
    public static final int     GEN_ID_IDX         = 15;
    
}
