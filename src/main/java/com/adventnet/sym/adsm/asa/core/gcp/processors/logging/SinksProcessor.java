/*
 * Hands a log sink record unchanged to the gcpSinksInfo mapping. Any exception is printed and
 * swallowed, so the caller never learns of a failure.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.logging;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class SinksProcessor extends GoogleResourceProcessor{
	
	@Override
	public void processResource(JSONObject resourceData) {
		try {
			logger.debug("Started Processing: GCP Cloud Sinks Processor");
			DBMapper mapper = DBMapper.Manager.getMapper("gcpSinksInfo");
			mapper.map(resourceData);
		} catch (Exception e) {
			e.printStackTrace();
		    }
	}
	

}
