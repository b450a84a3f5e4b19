/*
 * Stores a network ACL by mapping each rule from entrySet.item with a rule mapper, then the ACL
 * itself. Without an entrySet, the ACL is mapped alone.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.vpc;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class NACLProcessor extends AwsResourceProcessor {

	private static final DBMapper NACL_MAPPER = DBMapper.Manager.getMapper("AwsVpcNACLMapper");
	private static final DBMapper NACL_RULE_MAPPER = DBMapper.Manager.getMapper("AwsVpcNACLRuleMapper");
	
	@Override
	public void processResource(JSONObject resource) throws Exception {
		logger.debug("Started Processing: "+resource.getString("awsGenId"));
		
		JSONObject entrySet = resource.optJSONObject("entrySet");
		if(null != entrySet) {
			JSONArray entryItems = entrySet.optJSONArray("item");
			// Each entry is cast to JSONObject and passed, together with the parent, to
			// setAccountIdInChild before mapping. Whatever that call sets on the entry is
			// therefore in place when the rule mapper runs.
			for(Object entry : entryItems) {
				setAccountIdInChild(resource, (JSONObject) entry);
				NACL_RULE_MAPPER.map(entry);
			}
		}
		
		NACL_MAPPER.map(resource);
		logger.debug("Finished Processing: "+resource.getString("awsGenId"));
	}

}
