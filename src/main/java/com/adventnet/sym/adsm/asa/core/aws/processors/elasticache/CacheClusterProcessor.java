/*
 * Maps an ElastiCache cluster JSON resource and the nodes nested under CacheNodes.CacheNode. Each
 * node is first passed with its parent cluster to setAccountIdInChild and then mapped with the
 * node mapper. The cluster itself is mapped last with the cluster mapper, so an exception from any
 * node leaves the cluster unmapped. Both mappers are looked up by name once, at class
 * initialization.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.elasticache;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class CacheClusterProcessor extends AwsResourceProcessor {

    private static final DBMapper CLUSTER_MAPPER = DBMapper.Manager.getMapper(ElastiCacheMappers.CLUSTER);

    private static final DBMapper CLUSTER_NODE_MAPPER = DBMapper.Manager.getMapper(ElastiCacheMappers.CLUSTER_NODE);


    @Override
    public void processResource(final JSONObject resource) throws Exception {

        logger.debug("Started Processing: " + resource.getString("ARN"));

        // optJSONObject yields null when CacheNodes is missing or not an object, so a cluster
        // without nodes goes straight to cluster mapping.
        final JSONObject cacheNodes = resource.optJSONObject("CacheNodes");

        if (null != cacheNodes) {

            // Only an array under CacheNode is walked; a missing key or any other shape yields
            // null and skips node mapping.
            final JSONArray nodeArray = cacheNodes.optJSONArray("CacheNode");

            if (nodeArray != null) {

                // Each element is cast to JSONObject, and a non-object element throws
                // ClassCastException, which stops processing before the cluster is mapped.
                for (Object node : nodeArray) {

                    logger.debug("Started Processing: " + ((JSONObject) node).getString("awsGenId"));

                    setAccountIdInChild(resource, (JSONObject) node);
                    CLUSTER_NODE_MAPPER.map(node);

                    logger.debug("Finished Processing: " + ((JSONObject) node).getString("awsGenId"));
                }
            }
        }

        CLUSTER_MAPPER.map(resource);

        logger.debug("Finished Processing: " + resource.getString("ARN"));
    }
}
