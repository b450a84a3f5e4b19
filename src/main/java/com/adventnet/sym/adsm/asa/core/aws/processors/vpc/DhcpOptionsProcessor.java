/*
 * Stores a DHCP options set by mapping each of its configuration items with one mapper, then the
 * set itself with another. Items come from dhcpConfigurationSet.item, and a resource without
 * dhcpConfigurationSet goes straight to the parent mapping.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.vpc;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DhcpOptionsProcessor extends AwsResourceProcessor {

	private static final DBMapper DHCP_MAPPER = DBMapper.Manager.getMapper("AwsVpcDhcpOptionMapper");
	private static final DBMapper DHCP_CONFIG_MAPPER = DBMapper.Manager.getMapper("AwsVpcDhcpOptionConfigurationMapper");
	
	@Override
	public void processResource(JSONObject resource) throws Exception {
		
		logger.debug("Started Processing: "+resource.getString("awsGenId"));
		
		JSONObject configurationSet = resource.optJSONObject("dhcpConfigurationSet");
		if(null != configurationSet) {
			JSONArray configItems = configurationSet.optJSONArray("item");
			// Each item is cast to JSONObject, so a non-object item throws a ClassCastException.
			// Items are mapped before the parent, so a failing item stops processing before the
			// parent is mapped.
			for(Object config : configItems) {
				setAccountIdInChild(resource, (JSONObject) config);
				DHCP_CONFIG_MAPPER.map(config);
			}
		}
		
		DHCP_MAPPER.map(resource);
		logger.debug("Finished Processing: "+resource.getString("awsGenId"));
	}
}
