/*
 * Saves one KMS alias record by handing the whole JSON object to the alias mapper, with a debug
 * line before and after that shows the record's AliasName.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.kms;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class AliasesProcessor extends AwsResourceProcessor {

	
	private static final DBMapper MAPPER = DBMapper.Manager.getMapper(KMSMappers.ALIASES);

	@Override
	public void processResource(JSONObject resource) throws Exception {

		// getString throws if AliasName is missing, so a record without it never reaches the
		// mapper.
		logger.debug("Started Processing: " + resource.getString("AliasName"));

		MAPPER.map(resource);

		logger.debug("Finished Processing: " + resource.getString("AliasName"));
	}

}
