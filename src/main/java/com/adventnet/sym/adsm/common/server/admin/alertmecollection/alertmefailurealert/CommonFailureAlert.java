/*
 * Tracks a general failure count per machine in a nested map from machine name to a property map,
 * under the key FAILURE_THRESHOLD. Unlike the other implementations, the limit comes from the
 * system parameter EVENTCOLLECTION_FAILURE_THRESHOLD, and thresholdMap is not read. A true result
 * means the limit was reached and the count has been set back to 0.
 */
package com.adventnet.sym.adsm.common.server.admin.alertmecollection.alertmefailurealert;

import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.HashMap;
import java.util.logging.Level;

public class CommonFailureAlert implements EventCollectionFailure {
	
	@Override
	public boolean updateThreshold(HashMap<?, ?> eventMAP, HashMap<String, Long> thresholdMap, String machineName, boolean reset) {
		
		HashMap eventMap = (HashMap)eventMAP;
		HashMap<String, Long> propMap  = (HashMap) eventMap.get(machineName);
		//Updating Threshold Count 
		if (!eventMap.containsKey(machineName) && !reset) {
			propMap = new HashMap<>();
			propMap.put("FAILURE_THRESHOLD", 1L);
			eventMap.put(machineName, propMap);
		}
		else if (reset) {
			propMap.put("FAILURE_THRESHOLD", 0L);
			LOGGER.log(Level.INFO,"Going to reset the threshold count as 0 for the machine : " + machineName);
			eventMap.put(machineName, propMap);
		}
		//When threshold limit is Reached reset FAILURE_THRESHOLD in hash map and send alert
		else {
			// The system parameter is parsed as a long each time it is needed, so a changed
			// setting takes effect on the next failure.
			Long failureThreshold = Long.valueOf(CommonUtil.getSysParams("EVENTCOLLECTION_FAILURE_THRESHOLD"));//No I18N
			Long failureCount = propMap.get("FAILURE_THRESHOLD");
			Long originalFailureCount = failureCount;
			failureCount++;
			// Example: with a limit of 5 and a stored count of 4, the count becomes 5, the limit
			// is met, and the count returns to 0.
			if(failureThreshold <= failureCount) {
				propMap.put("FAILURE_THRESHOLD", 0L);
				eventMap.put(machineName, propMap);
				return true;
			}
			propMap.put("FAILURE_THRESHOLD", failureCount);
		}
		return false;
		
	}
	
}
