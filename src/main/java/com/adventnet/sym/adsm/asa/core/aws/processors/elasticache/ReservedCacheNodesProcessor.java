/*
 * Maps one ElastiCache reserved cache node JSON resource through the RESERVED_NODE mapper, which
 * is looked up by name at class initialization, and logs the node's ReservationARN around the
 * call.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.elasticache;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ReservedCacheNodesProcessor extends AwsResourceProcessor {

    private static final DBMapper RESERVED_NODE_MAPPER = DBMapper.Manager.getMapper(ElastiCacheMappers.RESERVED_NODE);


    @Override
    public void processResource(final JSONObject resource) throws Exception {

        // Unlike the other ElastiCache processors, this one keys its log on ReservationARN, and
        // getString throws when that key is absent.
        logger.debug("Started Processing: " + resource.getString("ReservationARN"));

        RESERVED_NODE_MAPPER.map(resource);

        logger.debug("Finished Processing: " + resource.getString("ReservationARN"));
    }
}
