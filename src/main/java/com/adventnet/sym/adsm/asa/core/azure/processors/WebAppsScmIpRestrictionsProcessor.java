/*
 * Passes each rule JSON straight to the shared AzureWebAppsScmIpSecurityRestrictionsMapper mapper,
 * with no logging or id check.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class WebAppsScmIpRestrictionsProcessor extends AzureResourceProcessor {

	private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AzureWebAppsScmIpSecurityRestrictionsMapper");

	@Override
	public void processResource(JSONObject resource) throws Exception {

		MAPPER.map(resource);
	}

}
