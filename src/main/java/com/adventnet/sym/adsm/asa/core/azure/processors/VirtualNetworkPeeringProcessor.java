/*
 * Passes each resource JSON straight to the shared AzureVnetPeeringMapper mapper, with no logging
 * and no check that an id is present.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class VirtualNetworkPeeringProcessor extends AzureResourceProcessor {

	private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureVnetPeeringMapper");

	@Override
	public void processResource(JSONObject resource) throws Exception {

		MAPPER.map(resource);
	}
	

}
