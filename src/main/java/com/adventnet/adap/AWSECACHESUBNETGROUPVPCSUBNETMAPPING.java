/*
 * Names the three-column AwsECacheSubnetGroupVpcSubnetMapping table, where each row pairs a
 * SUBNET_GROUP_ID at position 2 with a SUBNET_ID at position 3, under a UNIQUE_ID at position 1.
 */
package com.adventnet.adap;

public final class AWSECACHESUBNETGROUPVPCSUBNETMAPPING 
{
    private AWSECACHESUBNETGROUPVPCSUBNETMAPPING(){}

    public static final String TABLE = "AwsECacheSubnetGroupVpcSubnetMapping";

    public static final String  UNIQUE_ID      = "UNIQUE_ID";
    public static final int     UNIQUE_ID_IDX  = 1;
    
    public static final String  SUBNET_GROUP_ID       = "SUBNET_GROUP_ID";
    public static final int     SUBNET_GROUP_ID_IDX   = 2;
      
    public static final String  SUBNET_ID             = "SUBNET_ID";
    public static final int     SUBNET_ID_IDX         = 3;
}
