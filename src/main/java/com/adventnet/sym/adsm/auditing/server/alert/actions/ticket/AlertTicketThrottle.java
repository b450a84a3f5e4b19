/*
 * Decides whether an alert profile may raise another ticket for an event, suppressing repeats
 * within the profile's throttle interval. A shared static map records, for each profile id, event
 * source and grouping key, the TIME_GENERATED of the last ticket allowed. checkThrottle locks the
 * profile key, prunes stale entries through clearThrottleMap, then locks the source key to read
 * and update the matching entry. Both locks are released in finally.
 */
package com.adventnet.sym.adsm.auditing.server.alert.actions.ticket;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfile;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfileManager;
import com.adventnet.sym.adsm.auditing.server.monitor.Monitor;
import com.adventnet.sym.adsm.auditing.server.monitor.MonitorManager;
import com.adventnet.sym.adsm.auditing.server.monitor.RLock;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AlertTicketThrottle {
    private static AlertTicketThrottle alertTicketThrottle = null;
    private static final RLock<String> RLOCK = new RLock<>();

    /**
     * Nested as profile id, then source value, then a grouping key built from the throttle
     * columns, mapping to the event time of the last ticket that was allowed.
     */
    private static volatile HashMap<Long, HashMap<String, HashMap<String, Long>>> lastAlertIdTimeMap = new HashMap<>();

    public static AlertTicketThrottle getInstance() {

        if (alertTicketThrottle == null) {
            synchronized (AlertTicketThrottle.class) {
                alertTicketThrottle = new AlertTicketThrottle();
            }
        }
        return alertTicketThrottle;
    }

    public Boolean checkThrottle(AlertProfile alertProfile, Row eventRow) {
        // Starts as true, so any exception, such as a missing column or monitor, lets the ticket
        // through.
        Boolean sendTicket = true;
        int fetchMode = 0;

        RLock.LockEntry profileLock = null;
        RLock.LockEntry sourceLock = null;
        try {
            Monitor monitor = MonitorManager.getInstance().getMonitor((Long) eventRow.get("MONITOR_ID"));

            String columnName = AlertProfileManager.getInstance().getColumnNameFromRow(eventRow);
            String source = (String) eventRow.get(columnName);

            fetchMode = EventDataUtil.getEventFetchMode(source, monitor.getDomainName());

            Long alertProfileId = alertProfile.getId();
            Integer throttleTime = alertProfile.getTicketThrottleInterval();

            String throttleCols = "";
            String throttleCol = alertProfile.getTicketThrottleColumns();
            if (throttleCol != null && throttleCol.length() > 0) {
                String[] throttleGroupingColumns = throttleCol.split(",");

                for (int i = 0; i < throttleGroupingColumns.length; i++) {
                    throttleCols = throttleCols + eventRow.get(throttleGroupingColumns[i]).toString();
                }
            } else {
                throttleCols = "none";
            }
            profileLock = RLOCK.lock(alertProfileId.toString() + "TICKET");
            source = (String) eventRow.get(columnName);
            // Pruning runs under the profile lock before the lookup, so an entry older than the
            // cleanup window is gone and the event is treated as the first of its key.
            clearThrottleMap(alertProfileId, throttleTime, eventRow.get("TIME_GENERATED").toString(), source, fetchMode);

            HashMap<String, HashMap<String, Long>> sourceAlertTimeMap = lastAlertIdTimeMap.get(alertProfileId);
            if (sourceAlertTimeMap == null) {
                sourceAlertTimeMap = new HashMap<>();
                lastAlertIdTimeMap.put(alertProfileId, sourceAlertTimeMap);
            }

            sourceLock = RLOCK.lock(source + "TICKET");
            HashMap<String, Long> colTimeMap = sourceAlertTimeMap.get(source);
            if (colTimeMap == null) {
                colTimeMap = new HashMap<>();
                sourceAlertTimeMap.put(source, colTimeMap);
            }

            Long time = colTimeMap.get(throttleCols);
            Long dif = null;

            if (time != null) {

                dif = Long.valueOf(eventRow.get("TIME_GENERATED").toString()) - time;
                // In fetch mode 1 the absolute difference is used, so an event earlier than the
                // stored time is measured by its distance. In other modes a negative difference
                // always counts as inside the window.
                if (fetchMode == 1 && (dif < 0L)) {
                    dif = dif * -1;
                }
            }

            // The interval is in minutes and times are compared in seconds. With 5 minutes, an
            // event 300 seconds after the stored time is suppressed and one 301 seconds after is
            // sent. The stored time moves only when a ticket is allowed, so the window runs from
            // the last ticket allowed.
            if (time != null && dif <= throttleTime * 60) {
                sendTicket = false;
            } else {
                colTimeMap.put(throttleCols, Long.valueOf(eventRow.get("TIME_GENERATED").toString()));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            RLOCK.unLock(profileLock);
            RLOCK.unLock(sourceLock);
        }

        return sendTicket;
    }

    /**
     * Drops the grouping keys of one profile and source whose stored time lies more than the
     * throttle interval plus ten minutes from the given event time. With a 5 minute interval, that
     * means beyond 900 seconds. It takes the source lock itself and releases it before returning.
     */
    public void clearThrottleMap(Long alertProfileId, Integer throttleTime, String lastEventTime, String source, int fetchMode) {
        RLock.LockEntry sourceLock = null;
        try {
            Long eventTime = Long.parseLong(lastEventTime);

            HashMap<String, HashMap<String, Long>> sourceAlertTimeMap = lastAlertIdTimeMap.get(alertProfileId);
            if (sourceAlertTimeMap != null) {
                sourceLock = RLOCK.lock(source + "TICKET");
                HashMap<String, Long> colTimeMap = sourceAlertTimeMap.get(source);
                if (colTimeMap != null) {

                    // Iterating over a copy of the keys lets entries be removed from colTimeMap
                    // inside the loop.
                    ArrayList<String> throttleColsList = new ArrayList<>(colTimeMap.keySet());

                    for (int i = 0; i < throttleColsList.size(); i++) {
                        String throttleCol = throttleColsList.get(i);
                        Long time = colTimeMap.get(throttleCol);
                        Long dif = eventTime - time;
                        if (fetchMode == 1 && (dif < 0L)) {
                            dif = dif * -1;
                        }
                        if (dif > throttleTime * 60 + (10 * 60)) {
                            colTimeMap.remove(throttleCol);
                        }
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            RLOCK.unLock(sourceLock);
        }
    }

}
