/*
 * Maps each VPC endpoint service permission JSON object with one mapper looked up by name, and
 * logs its awsGenId around the call.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.vpc;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class EndpointServicePermissionProcessor extends AwsResourceProcessor {
	
	/**
	 * Resolved once when the class loads; every call shares this instance.
	 */
	private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AwsVpcEndpointServicePermissionsMapper");

	@Override
	public void processResource(JSONObject resource) throws Exception {
		logger.debug("Started Processing: "+resource.getString("awsGenId"));
		MAPPER.map(resource);
		logger.debug("Finished Processing: "+resource.getString("awsGenId"));
	}

}
