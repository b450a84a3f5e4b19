/*
 * Hands an alert policy record unchanged to the gcpAlertPolicyInfo mapping. Any exception is
 * printed and swallowed, so the caller never learns of a failure.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.logging;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class AlertPolicyProcessor extends GoogleResourceProcessor{
	
	@Override
	public void processResource(JSONObject resourceData) {
		try {
			logger.debug("Started Processing: GCP AlertPolicy Processor");
			DBMapper mapper = DBMapper.Manager.getMapper("gcpAlertPolicyInfo");
			mapper.map(resourceData);
		} catch (Exception e) {
			e.printStackTrace();
		    }
	}
	
	

}
