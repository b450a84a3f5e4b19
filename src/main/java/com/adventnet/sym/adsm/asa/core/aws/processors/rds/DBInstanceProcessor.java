/*
 * Saves one RDS DB instance record through the instance mapper, with a debug line before and after
 * that shows the record's awsGenId.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.rds;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class DBInstanceProcessor extends AwsResourceProcessor {

	/**
	 * Public, so code outside this class can reach the same mapper instance that this processor
	 * uses.
	 */
	public static final DBMapper MAPPER = DBMapper.Manager.getMapper(RdsMapper.DBINSTANCE);

	@Override
	public void processResource(JSONObject resource) throws Exception {

		logger.debug("Started Processing: " + resource.getString("awsGenId"));

		MAPPER.map(resource);

		logger.debug("Finished Processing: " + resource.getString("awsGenId"));
	}

}
