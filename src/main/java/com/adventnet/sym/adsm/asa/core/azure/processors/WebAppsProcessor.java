/*
 * Hands each resource JSON to the shared mapper registered as AzureWebAppsMapper, logging the id
 * before and after; a missing "id" throws before mapping.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class WebAppsProcessor extends AzureResourceProcessor {

	private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureWebAppsMapper");

	@Override
	public void processResource(JSONObject resource) throws Exception {
		String id = resource.getString("id");
		baseLogger.info("Handling resource {}", resource.getString("id"));

		MAPPER.map(resource);

		baseLogger.info("Handling {} finished", id);

	}

}
