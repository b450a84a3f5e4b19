/*
 * Holds the six mapper names that the ElastiCache processors look up through
 * DBMapper.Manager.getMapper. CacheClusterProcessor uses both CLUSTER and CLUSTER_NODE, and each
 * other name is looked up by one other ElastiCache processor.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.elasticache;

public class ElastiCacheMappers {

    public static final String CLUSTER = "AwsECacheClusterMapper";

    public static final String CLUSTER_NODE = "AwsECacheClusterNodeMapper";

    public static final String RESERVED_NODE = "AwsECacheReservedCacheNodeMapper";

    public static final String REPLICATION_GROUP = "AwsECacheReplicationGroupMapper";

    public static final String SUBNET_GROUP = "AwsECacheSubnetGroupMapper";

    public static final String CACHE_SNAPSHOT = "AwsECacheSnapshotMapper";

}
