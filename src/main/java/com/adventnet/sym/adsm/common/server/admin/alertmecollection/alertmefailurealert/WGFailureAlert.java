/*
 * Counts workgroup server collection failures in the machine's property map under
 * FAILURE_THRESHOLD_WorkgroupServer, against the threshold stored under "Workgroup Servers". The
 * property map must already exist. Reaching the threshold sets the counter to 0 and returns true;
 * a reset sets it to 0 and returns false.
 */
package com.adventnet.sym.adsm.common.server.admin.alertmecollection.alertmefailurealert;

import java.util.HashMap;

public class WGFailureAlert implements EventCollectionFailure{
	
	@Override
	public boolean updateThreshold(HashMap<?, ?> eventMAP, HashMap<String, Long> thresholdMap, String machineName, boolean reset) {
		
		HashMap eventMap = (HashMap)eventMAP;
        HashMap<String, Long> propMap  = (HashMap) eventMap.get(machineName);
        if(reset) {
			propMap.put("FAILURE_THRESHOLD_WorkgroupServer", 0L);
			eventMap.put(machineName, propMap);
		}
		else {
			Long workgroupThreshold = propMap.get("FAILURE_THRESHOLD_WorkgroupServer");
			Long originalWorkgroupThreshold = workgroupThreshold;
			workgroupThreshold++;
			// Example: with a threshold of 4 and a stored count of 3, the count becomes 4 and the
			// alert fires.
			if(workgroupThreshold >= (thresholdMap.get("Workgroup Servers"))) { //No I18N
				propMap.put("FAILURE_THRESHOLD_WorkgroupServer", 0L);
				return true;
			}
			propMap.put("FAILURE_THRESHOLD_WorkgroupServer", workgroupThreshold);
			
		}
		return false;
		
	}
	
}
