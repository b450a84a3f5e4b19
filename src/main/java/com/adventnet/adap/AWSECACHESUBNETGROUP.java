/*
 * Names the AwsECacheSubnetGroup table and its nine columns, each as a column-name String plus a
 * 1-based int position running from 1 to 9 in declaration order.
 */
package com.adventnet.adap;

public final class AWSECACHESUBNETGROUP 
{
    private AWSECACHESUBNETGROUP(){}

    public static final String TABLE = "AwsECacheSubnetGroup";

    public static final String  UNIQUE_ID                  = "UNIQUE_ID";
    public static final int     UNIQUE_ID_IDX              = 1;
    
    public static final String  GEN_ID                     = "GEN_ID";
    public static final int     GEN_ID_IDX              = 2;
    
    public static final String  RESOURCE_ID                = "RESOURCE_ID";
    public static final int     RESOURCE_ID_IDX            = 3;
    
    public static final String  RESOURCE_NAME              = "RESOURCE_NAME";
    public static final int     RESOURCE_NAME_IDX          = 4;
    
    /**
     * VPC_ID is at position 5 here but at position 3 in AwsECacheSubnetGroupVpcMapping, which also
     * has a VPC_ID column, so an index taken from one class is wrong for the other.
     */
    public static final String  VPC_ID                     = "VPC_ID";
    public static final int     VPC_ID_IDX                 = 5;
       
    public static final String  REGION_NAME                = "REGION_NAME";
    public static final int     REGION_NAME_IDX            = 6;
    
    public static final String  OWNER_ID                   = "OWNER_ID";
    public static final int     OWNER_ID_IDX               = 7;
    
    public static final String  TAG_SET                    = "TAG_SET";
    public static final int     TAG_SET_IDX                = 8;
    
    public static final String  JSON_DATA                  = "JSON_DATA";
    public static final int     JSON_DATA_IDX              = 9;
    
    
}
