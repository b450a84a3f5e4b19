/*
 * Stores a NAT gateway by mapping each of its addresses from natGatewayAddressSet.item, then the
 * gateway itself. Addresses go first, so a failing address leaves the gateway unmapped.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.vpc;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class NATGatewayProcessor extends AwsResourceProcessor {

	private static final DBMapper NAT_MAPPER = DBMapper.Manager.getMapper("AwsVpcNATGatewayMapper");
	private static final DBMapper NAT_ADDR_MAPPER = DBMapper.Manager.getMapper("AwsVpcNATGatewayAddressMapper");
	
	@Override
	public void processResource(JSONObject resource) throws Exception {
		logger.debug("Started Processing: "+resource.getString("awsGenId"));
		
		JSONObject addressSet = resource.optJSONObject("natGatewayAddressSet");
		if(null != addressSet) {
			JSONArray addressItems = addressSet.optJSONArray("item");
			for (Object address : addressItems) {
				// setAccountIdInChild gets the parent and the address before the address mapper
				// runs, so whatever it writes into the child is present for the mapping.
				setAccountIdInChild(resource, (JSONObject) address);
				NAT_ADDR_MAPPER.map(address);
			}
		}
		
		NAT_MAPPER.map(resource);
		logger.debug("Finished Processing: "+resource.getString("awsGenId"));
	}

}
