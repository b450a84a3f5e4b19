/*
 * Saves one RDS DB parameter group record through the parameter group mapper, with a debug line
 * before and after that shows its awsGenId.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.rds;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class DBParamGroupProcessor extends AwsResourceProcessor {

	public static final DBMapper MAPPER = DBMapper.Manager.getMapper(RdsMapper.DBPARAM_GROUP);

	@Override
	public void processResource(JSONObject resource) throws Exception {

		logger.debug("Started Processing: " + resource.getString("awsGenId"));

		// The "Finished" line is written only once map has returned without an exception.
		MAPPER.map(resource);

		logger.debug("Finished Processing: " + resource.getString("awsGenId"));
	}

}
