/*
 * Saves one RDS DB snapshot record by giving the JSON object to the snapshot mapper, with a debug
 * line before and after that shows its awsGenId.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.rds;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class DBSnapshotProcessor extends AwsResourceProcessor {
	
	public static final DBMapper MAPPER = DBMapper.Manager.getMapper(RdsMapper.DBSNAPSHOT);

	@Override
	public void processResource(JSONObject resource) throws Exception {
		
		logger.debug("Started Processing: " + resource.getString("awsGenId"));
		
		// Any exception from map goes to the caller, and then the second debug line is skipped.
		MAPPER.map(resource);
		
		logger.debug("Finished Processing: " + resource.getString("awsGenId"));
	}

}
