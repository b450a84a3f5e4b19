/*
 * Counts domain controller collection failures in the machine's property map under
 * FAILURE_THRESHOLD_DC, against the threshold stored under "Domain Controllers". The machine's
 * property map must already exist in eventMap, because it is changed in place. When the threshold
 * is reached, the counter goes back to 0, a log line is written and true is returned.
 */
package com.adventnet.sym.adsm.common.server.admin.alertmecollection.alertmefailurealert;

import java.util.HashMap;
import java.util.logging.Level;

public class DCFailureAlert implements EventCollectionFailure{
	
	@Override
	public boolean updateThreshold(HashMap<?, ?> eventMAP, HashMap<String, Long> thresholdMap, String machineName, boolean reset) {
		
		HashMap eventMap = (HashMap)eventMAP;
		HashMap<String, Long> propMap = (HashMap) eventMap.get(machineName);
		if(reset) {
			// The property map is changed in place, so putting it back into eventMap only rewrites
			// the same entry.
			propMap.put("FAILURE_THRESHOLD_DC", 0L);
			eventMap.put(machineName, propMap);
		}
		else {
			Long dcThreshold = propMap.get("FAILURE_THRESHOLD_DC");
			Long originalDcThreshold = dcThreshold;
			dcThreshold++;
			if(dcThreshold >= (thresholdMap.get("Domain Controllers"))) { //No I18N
				// Logs the count that reached the threshold just before the counter is cleared.
				LOGGER.log(Level.INFO, "Sending mail failure Alert for DC with threshold " + dcThreshold); //No I18N
				propMap.put("FAILURE_THRESHOLD_DC", 0L);
				return true;
			}
			propMap.put("FAILURE_THRESHOLD_DC", dcThreshold);
			
		}
		return false;
		
	}
	
}
