/*
 * Adds a derived default service account to each project JSON, then saves it through the
 * "gcpProjects" mapper.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors;

import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ProjectProcessor extends GoogleResourceProcessor {

	@Override
	public void processResource(JSONObject resourceData) {

		try {
			logger.debug("Started Processing: GCP Cloud Project Processor");
			DBMapper mapper = DBMapper.Manager.getMapper("gcpProjects");
			String defaultServiceAccount = resourceData.getString("projectNumber")+"@cloudservices.gserviceaccount.com";
			resourceData.put("defaultServiceAccount",defaultServiceAccount);
			mapper.map(resourceData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
