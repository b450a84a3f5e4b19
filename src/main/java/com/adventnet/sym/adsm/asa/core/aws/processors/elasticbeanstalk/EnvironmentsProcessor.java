/*
 * Maps one Elastic Beanstalk environment JSON resource through the ENVIRONMENTS mapper, which is
 * looked up by name at class initialization, and logs the environment's awsGenId before and after.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.elasticbeanstalk;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class EnvironmentsProcessor extends AwsResourceProcessor {

    public static final DBMapper MAPPER = DBMapper.Manager.getMapper(BeanstalkMappers.ENVIRONMENTS);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        // getString throws when awsGenId is absent, so such a resource fails here before it is
        // mapped.
        logger.debug("Started Processing: " + resource.getString("awsGenId"));

        MAPPER.map(resource);

        logger.debug("Finished Processing: " + resource.getString("awsGenId"));

    }
}
