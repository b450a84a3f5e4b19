/*
 * Saves one KMS grant record by passing the JSON object to the grant mapper, with a debug line
 * before and after that shows its GrantId.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.kms;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class GrantProcessor extends AwsResourceProcessor {

	
	/**
	 * Looked up once, when the class initializes, and then shared by every call on every instance
	 * of this processor.
	 */
	private static final DBMapper MAPPER = DBMapper.Manager.getMapper(KMSMappers.KEY_GRANT);

	@Override
	public void processResource(JSONObject resource) throws Exception {

		logger.debug("Started Processing: " + resource.getString("GrantId"));

		MAPPER.map(resource);

		logger.debug("Finished Processing: " + resource.getString("GrantId"));
	}

}
