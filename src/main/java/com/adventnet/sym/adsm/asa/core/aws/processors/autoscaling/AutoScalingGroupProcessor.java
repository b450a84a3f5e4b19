/*
 * Passes each auto scaling group JSON object to the mapper registered under the group key, logging
 * its awsGenId before and after the mapping.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.autoscaling;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class AutoScalingGroupProcessor extends AwsResourceProcessor {

    public static final DBMapper MAPPER = DBMapper.Manager.getMapper(AutoScalingMappers.ASG);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        logger.debug("Started Processing: "+ resource.getString("awsGenId"));
        // Any exception from map propagates, so the finish message is logged only on success.
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+ resource.getString("awsGenId"));
    }

}
