/*
 * Saves one CloudWatch Logs log group record by giving the JSON object to the log group mapper,
 * with a debug line before and after that shows awsGenId.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.logs;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class LogGroupProcessor extends AwsResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(LogsMappers.LOG_GROUP);

    @Override
    public void processResource(JSONObject resource) throws Exception {

        logger.debug("Started Processing: " + resource.getString("awsGenId"));

        // The debug line after this call appears only when mapping succeeds; a failure inside map
        // goes to the caller unhandled.
        MAPPER.map(resource);

        logger.debug("Finished Processing: " + resource.getString("awsGenId"));
    }
}
