/*
 * Maps one ElastiCache replication group JSON resource through the REPLICATION_GROUP mapper, which
 * is looked up by name at class initialization, and logs the group's ARN around the call.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.elasticache;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ReplicationGroupProcessor extends AwsResourceProcessor {

    private static final DBMapper REPL_GRP_MAPPER = DBMapper.Manager.getMapper(ElastiCacheMappers.REPLICATION_GROUP);


    @Override
    public void processResource(final JSONObject resource) throws Exception {

        // The resource must carry an ARN key, because getString throws otherwise, before the
        // replication group is mapped.
        logger.debug("Started Processing: " + resource.getString("ARN"));

        REPL_GRP_MAPPER.map(resource);

        logger.debug("Finished Processing: " + resource.getString("ARN"));
    }
}
