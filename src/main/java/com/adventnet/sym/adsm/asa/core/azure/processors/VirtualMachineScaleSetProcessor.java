/*
 * Hands each resource JSON to the shared mapper registered as AzureVMSSMapper, logging the
 * resource id before and after; a missing "id" makes getString throw before any mapping happens.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class VirtualMachineScaleSetProcessor extends AzureResourceProcessor {

	private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureVMSSMapper");
	
	@Override
	public void processResource(JSONObject resource) throws Exception {
		String id = resource.getString("id");
		baseLogger.info("Handling resource {}", resource.getString("id"));
		
		MAPPER.map(resource);

		baseLogger.info("Handling {} finished", id);
	}
}
