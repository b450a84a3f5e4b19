/*
 * Maps one ElastiCache snapshot JSON resource through the CACHE_SNAPSHOT mapper, which is looked
 * up by name at class initialization, and logs the snapshot's ARN around the call.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.elasticache;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class CacheSnapshotsProcessor extends AwsResourceProcessor {

    private static final DBMapper SNAPSHOT_MAPPER = DBMapper.Manager.getMapper(ElastiCacheMappers.CACHE_SNAPSHOT);


    @Override
    public void processResource(final JSONObject resource) throws Exception {

        // The resource must carry an ARN key, because getString throws otherwise, before the
        // snapshot is mapped.
        logger.debug("Started Processing: " + resource.getString("ARN"));

        SNAPSHOT_MAPPER.map(resource);

        logger.debug("Finished Processing: " + resource.getString("ARN"));
    }
}
