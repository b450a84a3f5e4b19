/*
 * Counts file server collection failures in the machine's property map under
 * FAILURE_THRESHOLD_FileServer, against the threshold stored under "File Servers". The property
 * map must already exist for the machine. Reaching the threshold sets the counter to 0 and returns
 * true; a reset sets it to 0 and returns false.
 */
package com.adventnet.sym.adsm.common.server.admin.alertmecollection.alertmefailurealert;

import java.util.HashMap;

public class FSFailureAlert implements EventCollectionFailure{
	
	@Override
	public boolean updateThreshold(HashMap<?, ?> eventMAP, HashMap<String, Long> thresholdMap, String machineName, boolean reset) {
		
		HashMap eventMap = (HashMap)eventMAP;
        HashMap<String, Long> propMap  = (HashMap) eventMap.get(machineName);
        if (reset) {
			propMap.put("FAILURE_THRESHOLD_FileServer", 0L);
        	eventMap.put(machineName, propMap);
        }
		else {
			Long fileServerThreshold = propMap.get("FAILURE_THRESHOLD_FileServer");
			Long originalFileServerThreshold = fileServerThreshold;
			fileServerThreshold++;
			// Example: with a threshold of 2, the first failure stores 1 and the second fires the
			// alert.
			if(fileServerThreshold >= (thresholdMap.get("File Servers"))) { //No I18N
				propMap.put("FAILURE_THRESHOLD_FileServer", 0L);
				return true;
			}
			propMap.put("FAILURE_THRESHOLD_FileServer", fileServerThreshold);
		}
		return false;
		
	}
	
}
