/*
 * Maps one DynamoDB table description JSON with the DESCRIBE_TABLE mapper and logs its awsGenId
 * before and after mapping.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.dynamodb;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class TableProcessor extends AwsResourceProcessor {
    /**
     * Looked up once at class load and then reused for every table this processor handles.
     */
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(DynamoDBMappers.DESCRIBE_TABLE);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        logger.debug("Started Processing: "+resource.getString("awsGenId"));
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+resource.getString("awsGenId"));
    }
}
