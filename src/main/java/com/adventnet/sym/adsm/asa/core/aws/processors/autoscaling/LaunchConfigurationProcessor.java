/*
 * Passes each launch configuration JSON object to the launch configuration mapper, logging its
 * awsGenId around the call.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.autoscaling;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class LaunchConfigurationProcessor extends AwsResourceProcessor {
    /**
     * Resolved once when the class loads and shared by every instance of this processor.
     */
    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(AutoScalingMappers.LAUNCH_CONFIG);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        // getString throws if awsGenId is absent, so such a record fails before anything is
        // mapped.
        logger.debug("Started Processing: "+ resource.getString("awsGenId"));
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+ resource.getString("awsGenId"));
    }
}
