/*
 * Adds a top-level algorithm field to a Cloud DNS managed zone record, then passes the record to
 * the gcpDnsManagedZones mapper.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.dns;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DnsManagedZoneProcessor extends GoogleResourceProcessor {

	@Override
	public void processResource(JSONObject resourceData) {
		try {
			logger.debug("Started Processing: GCP Cloud DNS Managed Zone Processor");
			checkAlgorithm(resourceData);
			DBMapper mapper = DBMapper.Manager.getMapper("gcpDnsManagedZones");
			mapper.map(resourceData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	 public void checkAlgorithm(JSONObject data) {
		// Sets algorithm to "rsasha256" when any default key spec has an algorithm and is a
		// keySigning or zoneSigning key; zones without dnssecConfig are left unchanged.
		if(data.has("dnssecConfig")) {
	    	JSONObject dnssecConfig = data.getJSONObject("dnssecConfig");
	    	// A missing defaultKeySpecs array, or a spec with an algorithm but no keyType, throws
	    	// out of processResource and the zone is not mapped.
	    	JSONArray dncDefaultKeySpecs=dnssecConfig.getJSONArray("defaultKeySpecs");
	    	for (int i = 0; i < dncDefaultKeySpecs.length(); i++) {
	    		if(dncDefaultKeySpecs.getJSONObject(i).has("algorithm")&&(dncDefaultKeySpecs.getJSONObject(i).getString("keyType").equals("keySigning")||dncDefaultKeySpecs.getJSONObject(i).getString("keyType").equals("zoneSigning"))) {
	    			data.put("algorithm","rsasha256");		    			
	    		}
	    	}
		}
	}

}
