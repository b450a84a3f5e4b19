/*
 * Maps each prefix list JSON object with a single named mapper, and logs awsGenId before and after
 * the call.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.vpc;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class PrefixListProcessor extends AwsResourceProcessor {

	/**
	 * Looked up by name once when the class loads and reused for every resource.
	 */
	private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AwsVpcPrefixListMapper");
	
	@Override
	public void processResource(JSONObject resource) throws Exception {
		logger.debug("Started Processing: "+resource.getString("awsGenId"));
		MAPPER.map(resource);
		logger.debug("Finished Processing: "+resource.getString("awsGenId"));
	}

}
