/*
 * Stores a service account key record in the gcpIAMServiceAccountKey mapping after setting its
 * region. Failures are printed and not passed to the caller.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.iam;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class ServiceAccountKeyProcessor extends GoogleResourceProcessor{
	@Override
	public void processResource(JSONObject resourceData) {
		try {
			logger.debug("Started Processing: GCP Cloud IAM ServiceAccountKey Processor");
			// The region is always set to global, replacing any value the input carried, and the
			// caller's object is changed in place.
			resourceData.put("region", "global");
			DBMapper mapper = DBMapper.Manager.getMapper("gcpIAMServiceAccountKey");
			mapper.map(resourceData);
		} catch (Exception e) {
			e.printStackTrace();
		    }
	}
}
