/*
 * Stores a network interface by mapping its IPv4 address items and then its IPv6 address items
 * with one shared mapper, and finally the interface itself. Both address sets are optional, and
 * each one present supplies its entries under item.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.vpc;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkInterfaceProcessor extends AwsResourceProcessor {

	private static final DBMapper NIC_MAPPER = DBMapper.Manager.getMapper("AwsNetworkInterfaceMapper");
	private static final DBMapper NIC_IP_MAPPER = DBMapper.Manager.getMapper("AwsNetworkInterfaceIpSetMapper");
	
	@Override
	public void processResource(JSONObject resource) throws Exception {
		logger.debug("Started Processing: "+resource.getString("awsGenId"));
		
		JSONObject ipV4Set = resource.optJSONObject("privateIpAddressesSet");
		if(null != ipV4Set) {
			JSONArray ipV4SetItems = ipV4Set.optJSONArray("item");
			for (Object ipv4Item : ipV4SetItems) {
				setAccountIdInChild(resource, (JSONObject) ipv4Item);
				NIC_IP_MAPPER.map(ipv4Item);
			}
		}
		
		JSONObject ipV6Set = resource.optJSONObject("ipv6AddressesSet");
		if(null != ipV6Set) {
			// getJSONArray requires item to be present and to be an array; otherwise a
			// JSONException ends processing before the interface is mapped.
			JSONArray ipV6SetItems = ipV6Set.getJSONArray("item");
			for (Object ipv6Item : ipV6SetItems) {
				setAccountIdInChild(resource, (JSONObject) ipv6Item);
				// IPv6 items go through the same mapper as the IPv4 items, and each item is mapped
				// on its own call.
				NIC_IP_MAPPER.map(ipv6Item);
			}
		}
		
		NIC_MAPPER.map(resource);
		logger.debug("Finished Processing: "+resource.getString("awsGenId"));
	}

}
