/*
 * Counts member server collection failures in the machine's property map under
 * FAILURE_THRESHOLD_MemberServer, against the threshold stored under "Member Servers". The
 * property map must already exist. Reaching the threshold sets the counter to 0 and returns true;
 * a reset sets it to 0 and returns false.
 */
package com.adventnet.sym.adsm.common.server.admin.alertmecollection.alertmefailurealert;

import java.util.HashMap;

public class MSFailureAlert implements EventCollectionFailure{
	
	@Override
	public boolean updateThreshold(HashMap<?, ?> eventMAP, HashMap<String, Long> thresholdMap, String machineName, boolean reset) {
		
		HashMap eventMap = (HashMap)eventMAP;
        HashMap<String, Long> propMap  = (HashMap) eventMap.get(machineName);
        if (reset) {
			propMap.put("FAILURE_THRESHOLD_MemberServer", 0L);
			eventMap.put(machineName, propMap);
		}
		else {
			Long msThreshold = propMap.get("FAILURE_THRESHOLD_MemberServer");
			Long originalMsThreshold = msThreshold;
			msThreshold++;
			// Uses greater-or-equal, so the alert fires on the failure whose count equals the
			// threshold.
			if(msThreshold >= (thresholdMap.get("Member Servers"))) { //No I18N
				propMap.put("FAILURE_THRESHOLD_MemberServer", 0L);
				return true;
			}
			propMap.put("FAILURE_THRESHOLD_MemberServer", msThreshold);
		}
		return false;		
		
	}
	
}
