/*
 * Maps each internet gateway JSON object with a single named mapper, and logs its awsGenId before
 * and after the call.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.vpc;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class InternetGatewayProcessor extends AwsResourceProcessor {

	private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AwsVpcInternetGatewayMapper");
	
	@Override
	public void processResource(JSONObject resource) throws Exception {
		// The message is built even when debug is off, so a missing awsGenId throws here before
		// any mapping.
		logger.debug("Started Processing: "+resource.getString("awsGenId"));
		MAPPER.map(resource);
		logger.debug("Finished Processing: "+resource.getString("awsGenId"));
	}

}
