/*
 * Passes each Config delivery channel object to the delivery channel mapper, logging its awsGenId
 * before and after mapping.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.config;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class DeliveryChannelProcessor extends AwsResourceProcessor{

    private static final DBMapper MAPPER = DBMapper.Manager.getMapper(ConfigMappers.DELIVERY_CHANNEL);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        logger.debug("Started Processing: "+ resource.getString("awsGenId"));
        // Exceptions from map propagate, so the finish message is logged only on success.
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+ resource.getString("awsGenId"));
    }
}
