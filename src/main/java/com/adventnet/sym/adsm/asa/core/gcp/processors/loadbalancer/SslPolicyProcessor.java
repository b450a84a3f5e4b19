/*
 * Routes a record among three mappings by its kind field: compute#urlMap goes to the URL map
 * table, and compute#targetHttpsProxy goes to the HTTPS proxy table. Comparisons are exact and
 * case-sensitive, and a missing kind throws, is printed, and stores nothing.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.loadbalancer;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class SslPolicyProcessor extends GoogleResourceProcessor{
	@Override
	public void processResource(JSONObject resourceData) {
		try {
			logger.debug("Started Processing: GCP Cloud SSL Policy Processor");
			if(resourceData.getString("kind").equals("compute#urlMap")) {
			DBMapper mapper=DBMapper.Manager.getMapper("gcpurlmap");
			mapper.map(resourceData);
			}
			else if(resourceData.getString("kind").equals("compute#targetHttpsProxy")) {
			DBMapper mapper1=DBMapper.Manager.getMapper("gcploadbalancertargethttpsproxy");
			mapper1.map(resourceData);	
			}
			else {
			// Any kind not matched above lands here, not only SSL policies.
			DBMapper mapper2=DBMapper.Manager.getMapper("gcpsslpolicies");
			mapper2.map(resourceData);
			}
		} catch (Exception e) {
			e.printStackTrace();
	    }
	}
}
