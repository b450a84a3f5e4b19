/*
 * Saves one RDS event subscription record through the event subscription mapper, with a debug line
 * before and after that shows its awsGenId value.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.rds;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class EventSubscriptionProcessor extends AwsResourceProcessor{
	
	public static final DBMapper MAPPER = DBMapper.Manager.getMapper(RdsMapper.EVENT_SUBSCRIPTION);
	
	@Override
	public void processResource(JSONObject resource) throws Exception {
		
		// If awsGenId is absent, getString throws here and the subscription is not mapped.
		logger.debug("Started Processing: "+resource.getString("awsGenId"));
		
		MAPPER.map(resource);
		
		logger.debug("Finished Processing: "+resource.getString("awsGenId"));
	}

}
