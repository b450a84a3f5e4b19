/*
 * Passes a Deployment Manager deployment record unchanged to the gcpDeploymentManager mapper.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.deploymentmanager;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class DeploymentProcessor extends GoogleResourceProcessor {

	@Override
	public void processResource(JSONObject resourceData) {
		try {
			logger.debug("Started Processing: GCP Cloud Deployment manager Processor");
			DBMapper mapper = DBMapper.Manager.getMapper("gcpDeploymentManager");
			mapper.map(resourceData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
