/*
 * Saves one Lambda function URL configuration through the function URL mapper, with a debug line
 * before and after that shows the record's FunctionUrl.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.lambda;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class FunctionUrlConfigProcessor extends AwsResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(LambdaMappers.FUNCTION_URL);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        // If FunctionUrl is missing, getString throws before mapping, so nothing is stored for
        // that record.
        logger.debug("Started Processing: " + resource.getString("FunctionUrl"));

        MAPPER.map(resource);

        logger.debug("Finished Processing: " + resource.getString("FunctionUrl"));
    }
}
