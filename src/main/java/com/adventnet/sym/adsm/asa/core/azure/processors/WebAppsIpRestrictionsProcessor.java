package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class WebAppsIpRestrictionsProcessor extends AzureResourceProcessor {

	/**
	 * Passes each rule JSON straight to the shared AzureWebAppsIpSecurityRestrictionsMapper
	 * mapper, with no logging or id check.
	 */
	private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureWebAppsIpSecurityRestrictionsMapper");

	@Override
	public void processResource(JSONObject resource) throws Exception {

		MAPPER.map(resource);
	}

}
