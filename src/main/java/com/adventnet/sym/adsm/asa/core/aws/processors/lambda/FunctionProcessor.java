/*
 * Saves one Lambda function record by passing the JSON object to the function mapper, with a debug
 * line before and after that shows the FunctionName.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.lambda;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class FunctionProcessor extends AwsResourceProcessor {


    /**
     * Looked up once, when the class initializes, from LambdaMappers.FUNCTION and then shared by
     * all calls on all instances of this processor.
     */
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(LambdaMappers.FUNCTION);

    @Override
    public void processResource(JSONObject resource) throws Exception {

        logger.debug("Started Processing: " + resource.getString("FunctionName"));

        MAPPER.map(resource);

        logger.debug("Finished Processing: " + resource.getString("FunctionName"));
    }
}
