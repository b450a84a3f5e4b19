/*
 * Sends one EC2 launch-template JSON to the LAUNCH_TEMPLATE mapper and logs its awsGenId before
 * the call and after it succeeds.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.ec2;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class LaunchTemplateProcessor extends AwsResourceProcessor {

    /**
     * Resolved once, when the class initialises, and shared by every instance of this processor.
     */
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(Ec2Mappers.LAUNCH_TEMPLATE);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        logger.debug("Started Processing: "+resource.getString("awsGenId"));
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+resource.getString("awsGenId"));
    }
}
