/*
 * Names the three-column AwsECacheClusterSubnetGroupMapping table, where each row pairs a
 * CLUSTER_ID value at position 2 with a SUBNET_GROUP_ID value at position 3, after UNIQUE_ID at 1.
 */
package com.adventnet.adap;

public final class AWSECACHECLUSTERSUBNETGROUPMAPPING
{
    private AWSECACHECLUSTERSUBNETGROUPMAPPING(){}

    public static final String TABLE = "AwsECacheClusterSubnetGroupMapping";

    public static final String  UNIQUE_ID     = "UNIQUE_ID";
    public static final int     UNIQUE_ID_IDX = 1;
    
    public static final String  CLUSTER_ID       = "CLUSTER_ID";
    public static final int     CLUSTER_ID_IDX   = 2;
    
    public static final String  SUBNET_GROUP_ID    = "SUBNET_GROUP_ID";
    public static final int     SUBNET_GROUP_ID_IDX    = 3;
}
