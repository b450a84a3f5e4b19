/*
 * Passes each incoming JSON resource to a mapper looked up by name, and logs its awsGenId before
 * and after the call.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.s3.s3control;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class PublicAccessBlockProcessor extends AwsResourceProcessor {

	/**
	 * The mapper is resolved once when the class loads and is shared by every call; it is public,
	 * so other classes can reach it.
	 */
	public static final DBMapper MAPPER = DBMapper.Manager.getMapper("AwsS3AccountConfigurationMapper");

	@Override
	public void processResource(JSONObject resource) throws Exception {
		logger.debug("Started Processing: "+resource.getString("awsGenId"));
		MAPPER.map(resource);
		logger.debug("Finished Processing: "+resource.getString("awsGenId"));
	}

}
