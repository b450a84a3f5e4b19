/*
 * Counts consecutive collection failures for Azure AD in a flat map from machine name to count,
 * using the threshold stored under "Azure AD". A reset sets the count to 0. Otherwise the count is
 * incremented, and once it reaches the threshold it is set back to 0 and true is returned.
 */
package com.adventnet.sym.adsm.common.server.admin.alertmecollection.alertmefailurealert;

import java.util.HashMap;

public class AzureADFailureAlert implements EventCollectionFailure {

    @Override
    public boolean updateThreshold(HashMap<?, ?> eventMAP, HashMap<String, Long> thresholdMap, String machineName, boolean reset) {

        //Update Threshold count 
        HashMap<String, Long> detailsMap = (HashMap) eventMAP;
		if (reset) {
        	detailsMap.put(machineName, 0L);
        } else {
        	Long count = detailsMap.get(machineName);
        	Long originalCount = count;
			// Example: with a threshold of 3 and a stored count of 2, the count becomes 3, which
			// meets the threshold, so the entry is reset to 0 and the alert fires.
			count++;
			if (count >= (thresholdMap.get("Azure AD"))) { //No I18N
				detailsMap.put(machineName, 0L);
				return true;
			}
			detailsMap.put(machineName, count);
		}
		return false;
	}

}
