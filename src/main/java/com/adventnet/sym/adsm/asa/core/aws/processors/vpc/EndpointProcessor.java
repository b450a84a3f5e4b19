/*
 * Stores a VPC endpoint by mapping each statement of its parsed policy document, then the endpoint
 * itself. The resource must carry policyDocumentObj, because getJSONObject throws when it is
 * missing. A policy with no Statement array maps only the endpoint.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.vpc;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class EndpointProcessor extends AwsResourceProcessor {
	
	private static final DBMapper ENDPOINT_MAPPER = DBMapper.Manager.getMapper("AwsVpcEndpointMapper");
	private static final DBMapper POLICY_DOC_MAPPER = DBMapper.Manager.getMapper("AwsVpcEndpointPolicyStatementMapper");

	@Override
	public void processResource(JSONObject resource) throws Exception {
		logger.debug("Started Processing: "+resource.getString("awsGenId"));
		
		JSONObject policyObj = resource.getJSONObject("policyDocumentObj");
		JSONArray statements = policyObj.optJSONArray("Statement");
		// optJSONArray also returns null when Statement holds a single object rather than an
		// array, so in that case no statement is mapped.
		if(statements != null) {
			// Statements are mapped before the endpoint, so a failing statement leaves the
			// endpoint unmapped.
			for(Object statement : statements) {
				setAccountIdInChild(resource, (JSONObject) statement);
				POLICY_DOC_MAPPER.map(statement);
			}
		}
		
		ENDPOINT_MAPPER.map(resource);
		logger.debug("Finished Processing: "+resource.getString("awsGenId"));
	}

}
