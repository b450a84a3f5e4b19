/*
 * Passes each auto scaling notification configuration object to the notification mapper, logging
 * its awsGenId around the call.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.autoscaling;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class NotificationConfigurationProcessor extends AwsResourceProcessor {

    /**
     * Looked up once at class load from the manager by the notification key.
     */
    public static final DBMapper MAPPER = DBMapper.Manager.getMapper(AutoScalingMappers.NOTIFICATION);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        logger.debug("Started Processing: "+ resource.getString("awsGenId"));
        // An exception here skips the finish log and reaches the caller unchanged.
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+ resource.getString("awsGenId"));
    }

}
