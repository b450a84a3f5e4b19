/*
 * Hands each resource JSON to the shared mapper registered as AzureVnetGatewaysMapper, logging the
 * id before and after; getString throws when "id" is absent, so nothing is mapped then.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class VirtualNetworkGatewaysProcessor extends AzureResourceProcessor {

	private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureVnetGatewaysMapper");

	@Override
	public void processResource(JSONObject resource) throws Exception {
		String id = resource.getString("id");
		baseLogger.info("Handling resource {}", resource.getString("id"));

		MAPPER.map(resource);

		baseLogger.info("Handling {} finished", id);

	}

}
