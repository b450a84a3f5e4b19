/*
 * Names the three-column AwsECacheReplicationGroupClusterMapping table, pairing REPL_GROUP_ID at
 * position 2 with CLUSTER_ID at position 3, after UNIQUE_ID at 1.
 */
package com.adventnet.adap;

public final class AWSECACHEREPLICATIONGROUPCLUSTERMAPPING 
{
    private AWSECACHEREPLICATIONGROUPCLUSTERMAPPING(){}

     public static final String TABLE = "AwsECacheReplicationGroupClusterMapping";

     public static final String  UNIQUE_ID     = "UNIQUE_ID";
     public static final int     UNIQUE_ID_IDX = 1;
    
     public static final String  REPL_GROUP_ID       = "REPL_GROUP_ID";
     public static final int     REPL_GROUP_ID_IDX   = 2;

     public static final String  CLUSTER_ID       = "CLUSTER_ID";
     public static final int     CLUSTER_ID_IDX   = 3;
}
