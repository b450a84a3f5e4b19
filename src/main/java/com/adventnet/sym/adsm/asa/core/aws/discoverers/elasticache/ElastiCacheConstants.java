/*
 * Holds the signing name, API version, endpoint template and action names that the ElastiCache
 * discoverers put into every request; each buildRequest fills in ${REGION}.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.elasticache;

public class ElastiCacheConstants {

	public static final String SERVICE_SIGNING_NAME = "elasticache";

	public static final String API_VERSION = "2015-02-02";

	public static final String ENDPOINT = "https://elasticache.${REGION}.amazonaws.com";

	public enum Actions {
		DescribeCacheClusters,
		DescribeReservedCacheNodes,
		DescribeCacheSubnetGroups,
		DescribeReplicationGroups,
		DescribeSnapshots,
		ListTagsForResource
	}
}
