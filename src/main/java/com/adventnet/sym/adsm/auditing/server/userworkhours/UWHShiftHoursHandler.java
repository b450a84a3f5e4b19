package com.adventnet.sym.adsm.auditing.server.userworkhours;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Shift handling of the user work hours: a session that starts in the early hours (before
 * ShiftStartHour) within ShiftGapHours of the user's previous session belongs to the previous
 * day's shift. The time of the previous session is kept per user and computer while the crunch
 * walks the logon events in order.
 */
public class UWHShiftHoursHandler {

    private static final Logger LOGGER = Logger.getLogger(UWHShiftHoursHandler.class.getName());

    private int shiftStartHour = 6;
    private int shiftGapHours = 4;
    private String lastPairKey;

    public UWHShiftHoursHandler() {
        try {
            String start = UWHCrunchUtil.getUserWorkHourParams("ShiftStartHour");
            if (start != null) {
                shiftStartHour = Integer.parseInt(start.trim());
            }
            String gap = UWHCrunchUtil.getUserWorkHourParams("ShiftGapHours");
            if (gap != null) {
                shiftGapHours = Integer.parseInt(gap.trim());
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Shift hour parameters not set, using the defaults: {0}", e.getMessage());
        }
    }

    /** Whole hours from the previous session (epoch seconds) to this one; -1 when there is none. */
    public int getTimeDifference(Long fromTime, long lastCorrelatedPairTime) {
        if (fromTime == null || lastCorrelatedPairTime < 0 || fromTime < lastCorrelatedPairTime) {
            return -1;
        }
        return (int) ((fromTime - lastCorrelatedPairTime) / 3600);
    }

    public boolean isShiftEvent(int hourOfEvent, int timeDifference) {
        return hourOfEvent < shiftStartHour && timeDifference >= 0 && timeDifference <= shiftGapHours;
    }

    /**
     * The previous-session time to use for this event: kept while the events are of the same user
     * and computer, -1 when a new user or computer starts.
     */
    public long setLastCorrelatedPairTime(long lastCorrelatedPairTime, Long timeGenerated, String userName, String computerName,
                                          String domainName, UWHCrunchProcess process) {
        String key = (domainName + "\\" + userName + "@" + computerName).toLowerCase();
        if (!key.equals(lastPairKey)) {
            lastPairKey = key;
            return -1;
        }
        return lastCorrelatedPairTime;
    }
}
