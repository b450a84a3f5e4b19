/*
 * Maps each VPN customer gateway JSON object with a single named mapper, and logs awsGenId around
 * the call.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.vpc;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class VpnCustomerGatewayProcessor extends AwsResourceProcessor {

	private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AwsVpcVpnCustomerGatewayMapper");
	
	@Override
	public void processResource(JSONObject resource) throws Exception {
		// The message is built even with debug off, so a missing awsGenId throws before anything
		// is mapped.
		logger.debug("Started Processing: "+resource.getString("awsGenId"));
		MAPPER.map(resource);
		logger.debug("Finished Processing: "+resource.getString("awsGenId"));
	}

}
