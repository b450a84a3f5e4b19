/*
 * Passes each SQS queue JSON object to the mapper named by SqsMappers.QUEUES, and logs its
 * awsGenId around the call.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.sqs;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class QueuesProcessor extends AwsResourceProcessor {

	/**
	 * Looked up once when the class loads and shared by every call to processResource.
	 */
	private static final DBMapper MAPPER = DBMapper.Manager.getMapper(SqsMappers.QUEUES);
	
	@Override
	public void processResource(JSONObject resource) throws Exception {
		logger.debug("Started Processing: "+resource.getString("awsGenId"));
		MAPPER.map(resource);
		logger.debug("Finished Processing: "+resource.getString("awsGenId"));
	}

}
