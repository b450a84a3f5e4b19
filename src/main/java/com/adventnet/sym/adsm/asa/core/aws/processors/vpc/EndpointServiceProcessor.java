/*
 * Maps each VPC endpoint service JSON object with a single named mapper, and logs awsGenId before
 * and after the call.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.vpc;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class EndpointServiceProcessor extends AwsResourceProcessor {
	
	private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AwsVpcEndpointServiceMapper");

	@Override
	public void processResource(JSONObject resource) throws Exception {
		logger.debug("Started Processing: "+resource.getString("awsGenId"));
		// If map throws, the exception reaches the caller and the finished line is not logged.
		MAPPER.map(resource);
		logger.debug("Finished Processing: "+resource.getString("awsGenId"));
	}

}
