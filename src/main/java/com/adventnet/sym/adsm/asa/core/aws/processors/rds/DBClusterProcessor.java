/*
 * Saves one RDS DB cluster record by giving the JSON object to the cluster mapper, with a debug
 * line before and after that shows its awsGenId.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.rds;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class DBClusterProcessor extends AwsResourceProcessor {

	private static final DBMapper MAPPER = DBMapper.Manager.getMapper(RdsMapper.DBCLUSTER);

	@Override
	public void processResource(JSONObject resource) throws Exception {

		// If awsGenId is missing, getString throws here, before anything is mapped.
		logger.debug("Started Processing: " + resource.getString("awsGenId"));

		MAPPER.map(resource);

		logger.debug("Finished Processing: " + resource.getString("awsGenId"));
	}

}
