/*
 * Counts events per principal per hour of day against a learned baseline and raises an alert the
 * first time an hour's count goes past its threshold. checkForUnusualCount takes the hour and the
 * principal key (SID, client host name, or the pooled S-ALL bucket) from the row. It then
 * increments the per-hour counter fetched from AnalyticsCache and compares it with the stored or
 * default threshold. On the first breach it calls sendThresoldBreachAlert, which builds the row
 * through getUnusualCountRow, stores it and hands it to the alert listener. Two class-wide locks
 * guard the counter and the breach-flag arrays.
 */
package com.adventnet.sym.adsm.auditing.server.analytics.checking;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.analytics.AnalyticsAlertListener;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class AnalyticsCountCheckingEngine {

    /**
     * Used here only for getDefaultThresholdCount, the fallback threshold when no per-hour value
     * is stored or the stored value is zero.
     */
    public static AnalyticsCheckingEngine analyticsCheckingEngine = new AnalyticsCheckingEngine();
    public static Logger logger = Logger.getLogger("AnalyticsLogger");
    /**
     * lock1 serialises counter increments; lock2 serialises the check-and-set of the per-hour
     * breach flag so a single caller sends the alert for an hour.
     */
    private static Object lock1 = new Object();
    private static Object lock2 = new Object();
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    /**
     * Any exception, such as a missing map entry or a null column value, is printed and swallowed,
     * so a bad row never reaches the caller.
     */
    public static void checkForUnusualCount(Row r, String evtDomainName, Long reportId, String reportType) {

        try {
            Long timeGenerated = 0L;

            // Rows without TIME_GENERATED fall back to CREATION_TIME; the hour derived from this
            // timestamp indexes every per-hour array below.
            try {
                timeGenerated = (Long) r.get("TIME_GENERATED");
            } catch (Exception ex) {
                timeGenerated = (Long) r.get("CREATION_TIME");
            }

            int hr = TimeUtil.getHourFromTimeGenerated(timeGenerated);
            HashMap hashMapWithSidAndName = AnalyticsCheckingEngineUtil.getInstance().getNameAndSidFromRow(r);
            // Uppercased before it is used as the baseline lookup key; rows whose SID is S-1-5-7
            // are never counted.
            String sid = ((String) hashMapWithSidAndName.get("sid")).toUpperCase();
            if (sid.equalsIgnoreCase("S-1-5-7")) {
                return;
            }
            String name = (String) hashMapWithSidAndName.get("name");
            String tableName;

            // Computer reports on logon rows key by client host instead of user, with the domain
            // suffix stripped. Example: with evtDomainName "corp.local", "pc1.corp.local" has
            // length 14, minus 10, minus 1 for the dot, leaving "pc1".
            if (reportType.equalsIgnoreCase("computer")) {

                tableName = r.getTableName();
                if (tableName.equalsIgnoreCase("AUDLogonInfo")) {
                    sid = (String) r.get("CLIENT_HOST_NAME");
                    name = (String) r.get("CLIENT_HOST_NAME");
                    if (sid.toLowerCase().endsWith(evtDomainName.toLowerCase())) {
                        sid = sid.substring(0, sid.length() - evtDomainName.length() - 1);
                    }
                    // Skip entries that are IPv4/IPv6 addresses instead of host names
                    if ((StringUtils.countMatches(sid, ".") == 3 || StringUtils.countMatches(sid, ":") == 7 || sid.equalsIgnoreCase("-"))) {
                        return;
                    }
                }
            }

            // ALL reports pool every row into one S-ALL bucket, overriding whatever the computer
            // branch chose.
            if (reportType.equalsIgnoreCase("ALL")) {
                sid = "S-ALL";
                name = "All Users";
            }
            // An empty or missing name falls back to the key so the alert text still names the
            // principal.
            if ((name == null) || (name.equalsIgnoreCase(""))) {
                logger.log(Level.INFO, " Username is null for the row: " + r);
                name = sid;
            }

            long hourlyThreshold = 0;
            long mean = 0;
            Boolean thresholdReached = false;

            // The incoming report id is mapped to its configured id before the baseline for this
            // domain and principal is looked up.
            Integer configuredReportId = AnalyticsCache.reportIDMapping.get(reportId);
            HashMap normalBehaviourData = AnalyticsCache.getCountNormalBehaviorDataFromHeap(evtDomainName, sid, configuredReportId);
            Integer[] hrArray = (Integer[]) normalBehaviourData.get("occuringCount");
            Boolean[] tReachedArray = (Boolean[]) normalBehaviourData.get("isThresholdReached");
            // Increment under lock1 so concurrent rows for the same principal and hour do not lose
            // counts.
            synchronized (lock1) {
                Integer counts = hrArray[hr];
                hrArray[hr] = counts + 1;
            }
            // A stored threshold of zero is treated like a missing one and replaced by the
            // default.
            if (normalBehaviourData.containsKey("thresholdCount")) {
                Integer[] hrThresholdArray = (Integer[]) normalBehaviourData.get("thresholdCount");
                hourlyThreshold = Long.valueOf(hrThresholdArray[hr]);
                if (hourlyThreshold == 0) {
                    hourlyThreshold = analyticsCheckingEngine.getDefaultThresholdCount();
                }
            } else {
                hourlyThreshold = analyticsCheckingEngine.getDefaultThresholdCount();
            }

            // The unlocked pre-check avoids taking lock2 on every row; the flag is re-checked
            // inside so exactly one thread flips it and alerts. Example: threshold 5, the sixth
            // event in that hour (6 > 5) alerts once; the seventh sees the flag set and does
            // nothing.
            if ((!tReachedArray[hr]) && (hrArray[hr] > hourlyThreshold)) {
                synchronized (lock2) {
                    if ((!tReachedArray[hr])) {
                        tReachedArray[hr] = true;
                        thresholdReached = true;
                    }
                }

                if (thresholdReached) {
                    // Mean stays 0 when the baseline holds no meanCount.
                    if (normalBehaviourData.containsKey("meanCount")) {
                        Integer[] meanCountArray = (Integer[]) normalBehaviourData.get("meanCount");

                        mean = Long.valueOf(meanCountArray[hr]);
                    }
                    // The alert carries the original reportId, not the configured one used for the
                    // baseline lookup.
                    sendThresoldBreachAlert(evtDomainName, reportId, sid, name, hr, (long) hrArray[hr], hourlyThreshold, mean, timeGenerated);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the alert row, inserts it through persistence, then passes the same row to the alert
     * listener; the listener is reached only if the insert does not throw.
     */
    public static void sendThresoldBreachAlert(String evtDomainName, Long reportId, String sid, String name, Integer hr, Long count, Long thresholdCount, Long mean, Long timeGenerated) {
        try {
            Row alertRow = getUnusualCountRow(evtDomainName, reportId, sid, name, hr, count, thresholdCount, mean, timeGenerated);
            DataObject dObj = CommonUtil.getPersistence().constructDataObject();
            dObj.addRow(alertRow);
            CommonUtil.getPersistence().add(dObj);
            AnalyticsAlertListener.getInstance().process(alertRow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions are printed and the partly filled row is still returned, so a caller can receive
     * a row missing its later columns.
     */
    public static Row getUnusualCountRow(String evtDomainName, Long reportId, String sid, String name, Integer hr, Long count, Long thresholdCount, Long mean, Long timeGenerated) {
        Row alertRow = new Row("AUDUnusualCountReport");
        try {

            // The S-1-0-0 SID is labelled with a fixed name instead of the name from the event.
            if (sid.equalsIgnoreCase("S-1-0-0")) {
                name = "Bad UserNames";
            }
            alertRow.set("NAME", name);
            alertRow.set("SID", sid);
            alertRow.set("REPORT_ID", reportId);
            alertRow.set("DOMAIN_NAME", evtDomainName);
            alertRow.set("UNUSUAL_COUNT", count);
            alertRow.set("HOUR_OF_ACTIVITY", AnalyticsCheckingEngine.hourActivityTimeMap.get(hr));
            alertRow.set("TIME_GENERATED", timeGenerated);

            // Fetches activity id and type from the normal-behaviour table for this principal,
            // report, hour and domain; a missing activityId makes the unboxing throw and stops
            // filling early.
            HashMap activityMap = AnalyticsCheckingEngineUtil.getInstance().getActivityMapForUser(sid, reportId, "AUDUnusualCountNormalBehavior", hr, evtDomainName);
            alertRow.set("MEAN_COUNT", mean);
            int activityId = (Integer) activityMap.get("activityId");
            alertRow.set("ACTIVITY_ID", activityId);
            alertRow.set("ACTIVITY_TYPE", activityMap.get("activityType"));
            // Default English message, kept when no message key applies or localisation fails.
            String message = name + " did a " + activityMap.get("activityType") + " in the hour " + AnalyticsCheckingEngine.hourActivityTimeMap.get(hr) + ".";
            // The message-key map is loaded on first use.
            if (AnalyticsCheckingEngine.unusualReportsMessageMap == null) {
                AnalyticsCheckingEngineUtil.setunusualReportsMessageMap();
            }

            if (AnalyticsCheckingEngine.unusualReportsMessageMap != null && AnalyticsCheckingEngine.unusualReportsMessageMap.size() > 0) {

                String messageKey = (String) AnalyticsCheckingEngine.unusualReportsMessageMap.get(activityId);
                if (messageKey != null && !messageKey.equals("")) {
                    try {
                        // Placeholders are threshold, name, hour label, baseline mean and activity
                        // type, in that order; the mean here comes from activityMap, not from the
                        // mean argument.
                        message = rb.handleGetObject(messageKey, new String[]{thresholdCount.toString(), name, (String) AnalyticsCheckingEngine.hourActivityTimeMap.get(hr), ((Long) activityMap.get("mean")).toString(), (String) activityMap.get("activityType")});
                    } catch (Exception ex) {
                        logger.log(Level.INFO, " messageKey: " + messageKey + " thresholdCount: " + thresholdCount.toString() + " Name: " + name + " Hour: " + hr + " Map: " + (String) AnalyticsCheckingEngine.hourActivityTimeMap.get(hr) + " mean: " + ((Long) activityMap.get("mean")).toString() + " Activity Type: " + (String) activityMap.get("activityType"));
                        ex.printStackTrace();
                    }
                }
            }
            alertRow.set("MESSAGE", message);
            alertRow.set("THRESHOLD_COUNT", thresholdCount);
            alertRow.set("NOTES", "");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return alertRow;
    }
}
