/*
 * Maps each VPC JSON object with a single named mapper, and logs awsGenId before and after the
 * call.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.vpc;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class VpcProcessor extends AwsResourceProcessor {
	
	/**
	 * Resolved once when the class loads and shared by every call to processResource.
	 */
	private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AwsVpcMapper");

	@Override
	public void processResource(JSONObject resource) throws Exception {
		logger.debug("Started Processing: "+resource.getString("awsGenId"));
		MAPPER.map(resource);
		logger.debug("Finished Processing: "+resource.getString("awsGenId"));
	}

}
