/*
 * Passes a DynamoDB cluster description JSON to the DESCRIBE_CLUSTER mapper, bracketed by debug
 * lines that show its awsGenId.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.dynamodb;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ClusterProcessor extends AwsResourceProcessor {
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(DynamoDBMappers.DESCRIBE_CLUSTER);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        // The awsGenId key is required here, because getString throws before mapping if it is
        // absent.
        logger.debug("Started Processing: "+resource.getString("awsGenId"));
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+resource.getString("awsGenId"));
    }
}
