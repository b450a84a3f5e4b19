/*
 * Saves one RDS DB snapshot attribute record through the snapshot attribute mapper, with a debug
 * line before and after that shows the record's awsGenId.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.rds;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class DBSnapAttributeProcessor extends AwsResourceProcessor {

	public static final DBMapper MAPPER = DBMapper.Manager.getMapper(RdsMapper.DBSNAPSHOT_ATTRIBUTE);

	@Override
	public void processResource(JSONObject resource) throws Exception {
		
		// getString throws for a missing awsGenId, so such a record is rejected before it reaches
		// the mapper.
		logger.debug("Started Processing: " + resource.getString("awsGenId"));
		
		MAPPER.map(resource);
		
		logger.debug("Finished Processing: " + resource.getString("awsGenId"));
	}

}
