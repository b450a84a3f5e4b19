/*
 * Maps one Elastic Beanstalk application JSON resource through the APPLICATIONS mapper, which is
 * looked up by name at class initialization, and logs the application's awsGenId before and after.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.elasticbeanstalk;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ApplicationsProcessor extends AwsResourceProcessor {

    public static final DBMapper MAPPER = DBMapper.Manager.getMapper(BeanstalkMappers.APPLICATIONS);

    @Override
    public void processResource(JSONObject resource) throws Exception {

        // getString throws when awsGenId is absent, so such a resource fails here before it is
        // mapped.
        logger.debug("Started Processing: " + resource.getString("awsGenId"));

        MAPPER.map(resource);

        logger.debug("Finished Processing: " + resource.getString("awsGenId"));
    }
}
