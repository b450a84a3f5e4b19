/*
 * Passes one availability-zone JSON to the AZ mapper, logging the zone's awsGenId before and after
 * the call.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.ec2;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class AvailabilityZoneProcessor extends AwsResourceProcessor {
   /**
    * Ec2Mappers.AZ is resolved once, when the class initialises, and shared by every instance.
    */
   private static final DBMapper MAPPER = DBMapper.Manager.getMapper(Ec2Mappers.AZ);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        logger.debug("Started Processing: "+resource.getString("awsGenId"));
        MAPPER.map(resource);
        logger.debug("Finished Processing: "+resource.getString("awsGenId"));
    }
}
