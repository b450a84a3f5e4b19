/*
 * Maps each VPC peering connection JSON object with a single named mapper, and logs awsGenId
 * around the call.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.vpc;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class VpcPeeringConnectionProcessor extends AwsResourceProcessor {

	private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AwsVpcPeeringConnectionMapper");
	
	@Override
	public void processResource(JSONObject resource) throws Exception {
		// A missing awsGenId throws here, before mapping, because the message is built even with
		// debug off.
		logger.debug("Started Processing: "+resource.getString("awsGenId"));
		MAPPER.map(resource);
		logger.debug("Finished Processing: "+resource.getString("awsGenId"));
	}

}
