/*
 * Saves one RDS DB parameter record by passing the JSON object to the parameter mapper, with a
 * debug line before and after that shows awsGenId.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.rds;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class DBParamProcessor extends AwsResourceProcessor {

	/**
	 * Looked up once, when the class initializes, from RdsMapper.DBPARAM and then shared by every
	 * call.
	 */
	public static final DBMapper MAPPER = DBMapper.Manager.getMapper(RdsMapper.DBPARAM);

	@Override
	public void processResource(JSONObject resource) throws Exception {

		logger.debug("Started Processing: " + resource.getString("awsGenId"));

		MAPPER.map(resource);

		logger.debug("Finished Processing: " + resource.getString("awsGenId"));
	}

}
