/*
 * Provides a lazily created shared instance plus two static helpers for brute-force event windows.
 * One helper checks that two times fall within an allowed span, and the other copies an inclusive
 * index range of events into a removal list.
 */
package com.adventnet.sym.adsm.auditing.server.threat.util;

import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultSchema;

import java.util.ArrayList;
import java.util.logging.Logger;

@SuppressWarnings("rawtypes")
public class ThreatThresholdChecker {
    private static Logger logger = Logger.getLogger(ThreatThresholdChecker.class.getName());

    private static class SingletonHolder {
        public static final ThreatThresholdChecker INSTANCE = new ThreatThresholdChecker();
    }

    /**
     * The holder class is loaded on first call, so the instance is created then, and class loading
     * makes that creation happen once.
     */
    public static ThreatThresholdChecker getInstance() {
        return SingletonHolder.INSTANCE;
    }
    

    public static boolean checkThresholdTime(Integer startTime, Integer endTime, Integer expiryLifeTime) {
        boolean isValid = false;
        // Unboxing throws NullPointerException for any null argument. For example, start 100, end
        // 160 and expiry 60 give a difference of 60, which is valid, while end 161 is not; a
        // negative difference always passes.
        Integer timeDiff = endTime.intValue()-startTime.intValue();
        if(timeDiff<=expiryLifeTime.intValue()) {
            isValid = true;
        }
        return isValid;  
    }

    public static void removeEvent(ArrayList<DefaultSchema> bruteForceEvents, ArrayList<DefaultSchema> removeEvents, int startIndex, int endIndex) {
        logger.info("Remove event's startIndex : "+startIndex+" endIndex :"+endIndex+" total:"+bruteForceEvents.size());
        // Both indices are inclusive, and events are only copied into removeEvents while
        // bruteForceEvents stays unchanged; an index outside the list throws
        // IndexOutOfBoundsException.
        for(int i=startIndex; i <= endIndex; i++) {
            removeEvents.add(bruteForceEvents.get(i));
        }
    }
}
