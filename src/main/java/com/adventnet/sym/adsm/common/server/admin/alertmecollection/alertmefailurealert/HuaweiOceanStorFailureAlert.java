/*
 * Counts Huawei OceanStor collection failures in the machine's property map under
 * FAILURE_THRESHOLD_NAS, against the threshold stored under "Huawei OceanStor". Reaching the
 * threshold sets the counter to 0 and returns true. A reset sets it to 0 and returns false.
 */
package com.adventnet.sym.adsm.common.server.admin.alertmecollection.alertmefailurealert;

import java.util.HashMap;

public class HuaweiOceanStorFailureAlert implements EventCollectionFailure {

    /**
     * Key into thresholdMap for this storage type's limit.
     */
    private static final String HUAWEI_OCEANSTOR = "Huawei OceanStor";
    /**
     * Key into the machine's property map for the running count.
     */
    private static final String FAILURE_THRESHOLD_NAS = "FAILURE_THRESHOLD_NAS";

    @Override
    public boolean updateThreshold(HashMap<?, ?> eventMAP, HashMap<String, Long> thresholdMap,
            String machineName, boolean reset) {
        HashMap eventMap = (HashMap) eventMAP;
        HashMap<String, Long> propMap = (HashMap) eventMap.get(machineName);

        if (reset) {
            propMap.put(FAILURE_THRESHOLD_NAS, 0L);
            eventMap.put(machineName, propMap);
        } else {
            // getOrDefault lets a machine with no counter yet start from 0, so its first failure
            // stores 1.
            Long threshold = propMap.getOrDefault(FAILURE_THRESHOLD_NAS, 0L);
            Long originalThreshold = threshold;
            threshold++;
            // Example: with a threshold of 1, the first failure already meets it, so the alert
            // fires immediately.
            if (threshold >= (thresholdMap.get(HUAWEI_OCEANSTOR))) {
                propMap.put(FAILURE_THRESHOLD_NAS, 0L);
                return true;
            }
            propMap.put(FAILURE_THRESHOLD_NAS, threshold);
        }
        return false;
    }
}
