/*
 * Counts workstation collection failures in the machine's property map under
 * FAILURE_THRESHOLD_Workstation, against the threshold stored under "WorkStations". The property
 * map must already exist. Reaching the threshold sets the counter to 0 and returns true; a reset
 * sets it to 0 and returns false.
 */
package com.adventnet.sym.adsm.common.server.admin.alertmecollection.alertmefailurealert;

import java.util.HashMap;

public class WSFailureAlert implements EventCollectionFailure{
	
	@Override
	public boolean updateThreshold(HashMap<?, ?> eventMAP, HashMap<String, Long> thresholdMap, String machineName, boolean reset) {
		
		HashMap eventMap = (HashMap)eventMAP;
        HashMap<String, Long> propMap  = (HashMap) eventMap.get(machineName);
        if(reset) {
			propMap.put("FAILURE_THRESHOLD_Workstation", 0L);
			eventMap.put(machineName, propMap);
		}
		else {
			Long workStationThreshold = propMap.get("FAILURE_THRESHOLD_Workstation");
			Long originalWorkStationThreshold = workStationThreshold;
			workStationThreshold++;
			// Example: with a threshold of 3 and a stored count of 1, the count becomes 2 and is
			// stored, and no alert is sent.
			if(workStationThreshold >= (thresholdMap.get("WorkStations"))) { //No I18N
				propMap.put("FAILURE_THRESHOLD_Workstation", 0L);
				return true;
			}
			propMap.put("FAILURE_THRESHOLD_Workstation", workStationThreshold);
		}
		return false;
		
	}
	
}
