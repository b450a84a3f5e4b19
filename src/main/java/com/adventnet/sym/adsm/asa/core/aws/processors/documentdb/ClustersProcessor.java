/*
 * Logs a DocumentDB cluster's ARN, passes the cluster JSON to the cluster mapper and then logs the
 * ARN again, so the finish line appears only when mapping returns without throwing.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.documentdb;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ClustersProcessor extends AwsResourceProcessor {
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(DocumentDBMappers.DOCDB_CLUSTER);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        // Logs are keyed on DBClusterArn, not awsGenId; getString throws if that key is absent, so
        // a cluster without it is never mapped.
        logger.debug("Started Processing: "+resource.getString("DBClusterArn"));
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+resource.getString("DBClusterArn"));
    }
}
