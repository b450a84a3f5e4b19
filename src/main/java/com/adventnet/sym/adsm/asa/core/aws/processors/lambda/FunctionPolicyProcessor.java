/*
 * Saves one Lambda function policy record through the function policy mapper, with a debug line
 * before and after that shows its awsGenId value.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.lambda;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class FunctionPolicyProcessor extends AwsResourceProcessor {

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(LambdaMappers.FUNCTION_POLICY);

    @Override
    public void processResource(JSONObject resource) throws Exception {

        // The record must carry awsGenId; if it is missing, getString throws here and the mapper
        // is never called.
        logger.debug("Started Processing: " + resource.getString("awsGenId"));

        MAPPER.map(resource);

        logger.debug("Finished Processing: " + resource.getString("awsGenId"));
    }
}
