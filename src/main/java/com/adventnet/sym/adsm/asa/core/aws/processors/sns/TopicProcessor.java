/*
 * Passes each SNS topic JSON object to the mapper named by SNSMappers.TOPIC, and logs its TopicArn
 * around the call.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.sns;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class TopicProcessor extends AwsResourceProcessor {

	private static final DBMapper MAPPER = DBMapper.Manager.getMapper(SNSMappers.TOPIC);
	
	@Override
	public void processResource(JSONObject resource) throws Exception {
		logger.debug("Started Processing: "+resource.getString("TopicArn"));
		// If map throws, the exception reaches the caller and only the start message has been
		// logged.
		MAPPER.map(resource);
		logger.debug("Finished Processing: "+resource.getString("TopicArn"));
	}

}
