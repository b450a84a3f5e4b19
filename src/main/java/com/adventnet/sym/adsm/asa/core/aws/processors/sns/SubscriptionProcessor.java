/*
 * Passes each SNS subscription JSON object to the mapper named by SNSMappers.SUBSCRIPTION, and
 * logs its SubscriptionArn before and after the call.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.sns;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class SubscriptionProcessor extends AwsResourceProcessor {

	private static final DBMapper MAPPER = DBMapper.Manager.getMapper(SNSMappers.SUBSCRIPTION);
	
	@Override
	public void processResource(JSONObject resource) throws Exception {
		// The message is built even when debug logging is off, so a missing SubscriptionArn throws
		// here before anything is mapped.
		logger.debug("Started Processing: "+resource.getString("SubscriptionArn"));
		MAPPER.map(resource);
		logger.debug("Finished Processing: "+resource.getString("SubscriptionArn"));
	}

}
