/*
 * Saves each organization JSON as it is through the "gcpOrganizationInfo" mapper.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class OrganizationProcessor extends GoogleResourceProcessor {

	@Override
	public void processResource(JSONObject organizationData) {
		try {
			logger.debug("Started Processing: GCP Cloud Organization Processor");
			DBMapper dbMapper = DBMapper.Manager.getMapper("gcpOrganizationInfo");
			// Any mapping exception is only printed.
			dbMapper.map(organizationData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
