/*
 * Decides whether an event row should be left out of analytics, using comma-separated prefix lists
 * stored per anomaly type and domain in the AUDAnalyticsExclusion table. The table is read into
 * reportExclusionMap when the class loads, keyed by EXCLUDE_TYPE and then DOMAIN_NAME.
 * checkForExclusion walks the reports configured for the row and calls exclusionPatternCheck with
 * each report's anomaly type. That method pulls the names the type cares about and matches them as
 * case-insensitive prefixes, with keyExistsInExclusionMap guarding the lookup.
 */
package com.adventnet.sym.adsm.auditing.server.analytics.checking;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.analytics.AnalyticsServerHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AnalyticsExclusion {

    private static boolean isExclusionEnabled = Boolean.parseBoolean(AnalyticsServerHandler.getInstance().getAnalyticsParams("common", "analyticsExclusionEnabled"));
    /**
     * Outer key is the exclusion type such as UNUSUAL COUNT, inner key the domain, value the raw
     * comma-separated prefix list.
     */
    private static HashMap<String, HashMap<String, String>> reportExclusionMap = new HashMap<String, HashMap<String, String>>();
    private static AnalyticsExclusion analyticsExclusion = null;

    public static AnalyticsExclusion getInstance() {
        if (analyticsExclusion == null) {
            synchronized (AnalyticsExclusion.class) {
                analyticsExclusion = new AnalyticsExclusion();
            }
        }
        return analyticsExclusion;

    }

    static {
        // Runs once when the class loads; nothing shown here reloads the map afterwards.
        setexclusionMap();
    }

    private static void setexclusionMap() {

        try {
            // A failure while reading is printed and leaves the map empty or partly filled.
            DataObject dobj = CommonUtil.getPersistence().get("AUDAnalyticsExclusion", (Criteria) null);
            Iterator i = dobj.getRows("AUDAnalyticsExclusion");
            HashMap<String, String> domainExclusionMapping;
            Row row;

            while (i.hasNext()) {

                domainExclusionMapping = new HashMap<String, String>();
                row = (Row) i.next();
                String domainName = (String) row.get("DOMAIN_NAME");
                String excludeValue = (String) row.get("EXCLUDE_VALUE");
                String excludeType = (String) row.get("EXCLUDE_TYPE");
                domainExclusionMapping.put(domainName, excludeValue);
                reportExclusionMap.put(excludeType, domainExclusionMapping);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each list entry is a map holding reportObjectGroup and anomalyType strings; unusual count
     * and unusual time match the principal name, and any other anomaly type matches resource
     * source and destination. Exceptions are printed and the current result is returned.
     */
    public static Boolean checkForExclusion(Row r, String evtDomainName, ArrayList configuredReportIdList) {
        Boolean isExclude = false;
        Boolean isComputerReportType = false;

        try {
            Iterator itr = configuredReportIdList.iterator();
            HashMap analyticsReportData;
            while (itr.hasNext()) {
                analyticsReportData = (HashMap) itr.next();
                if (((String) analyticsReportData.get("reportObjectGroup")).equalsIgnoreCase("COMPUTER")) {
                    isComputerReportType = true;
                }
                if (((String) analyticsReportData.get("anomalyType")).equalsIgnoreCase("UNUSUAL COUNT")) {
                    isExclude = exclusionPatternCheck(r, evtDomainName, "UNUSUAL COUNT", isComputerReportType);
                } else if (((String) analyticsReportData.get("anomalyType")).equalsIgnoreCase("UNUSUAL TIME")) {
                    isExclude = exclusionPatternCheck(r, evtDomainName, "UNUSUAL TIME", isComputerReportType);
                } else {
                    isExclude = exclusionPatternCheck(r, evtDomainName, "UNUSUAL RESOURCE", false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isExclude;
    }

    /**
     * For UNUSUAL RESOURCE the source and destination columns depend on the table; for a table not
     * listed both stay empty strings.
     */
    public static Boolean exclusionPatternCheck(Row r, String evtDomainName, String excludeType, Boolean isComputerReportType) {

        if (excludeType.equalsIgnoreCase("UNUSUAL RESOURCE")) {

            String destination = "";
            String tableName = r.getTableName();
            String source = "";

            if (tableName.equalsIgnoreCase("AUDLogonInfo")) {

                source = (String) r.get("USER_SID");
                destination = (String) r.get("CLIENT_HOST_NAME");

            }

            if (tableName.equalsIgnoreCase("AUDComputerAuditInfo")) {

                source = (String) r.get("SOURCE");
                destination = (String) r.get("APPLICATION_NAME");

                // Only application names containing a dot keep a destination, cut to the part
                // after the last backslash. Example: C:\Windows\notepad.exe becomes notepad.exe; a
                // name without a dot sets destination to null, so only the source is matched.
                if (destination.contains(".")) {

                    destination = destination.substring(destination.lastIndexOf("\\") + 1, destination.length());
                } else {
                    destination = null;
                }

            }
            if (tableName.equalsIgnoreCase("AUDLogonLogoffInfo")) {
                source = (String) r.get("CLIENT_HOST_NAME");
                destination = (String) r.get("SOURCE");
            }

            if (keyExistsInExclusionMap(evtDomainName, excludeType)) {

                // The list is split on commas and each value trimmed; a field matches when it
                // starts with a value, ignoring case. Example: the list "svc_, backup" excludes
                // source "SVC_sql".
                String excludeValues[] = reportExclusionMap.get(excludeType).get(evtDomainName).toString().split(",");
                for (int count = 0; count < excludeValues.length; count++) {

                    if (source.toLowerCase().startsWith(excludeValues[count].trim().toLowerCase()) || (destination != null && destination.toLowerCase().startsWith(excludeValues[count].trim().toLowerCase()))) {
                        return true;
                    }

                }

            }

        } else {
            // Unusual count and time match on the display name; rows with SID S-1-5-7 are never
            // excluded.
            HashMap nameAndSidHashMap = AnalyticsCheckingEngineUtil.getInstance().getNameAndSidFromRow(r);
            String sid = (String) nameAndSidHashMap.get("sid");
            if (sid.equalsIgnoreCase("S-1-5-7")) {
                return false;
            }
            String name = (String) nameAndSidHashMap.get("name");

            // Computer reports on logon rows match against the client host name instead of the
            // user name.
            if (isComputerReportType) {
                String tableName = r.getTableName();

                if (tableName.equalsIgnoreCase("AUDLogonInfo")) {
                    name = (String) r.get("CLIENT_HOST_NAME");
                }
            }

            if (keyExistsInExclusionMap(evtDomainName, excludeType)) {
                String excludeValues[] = reportExclusionMap.get(excludeType).get(evtDomainName).toString().split(",");

                for (int count = 0; count < excludeValues.length; count++) {

                    if (name.toLowerCase().startsWith(excludeValues[count].trim().toLowerCase())) {

                        return true;
                    }

                }

            }

        }
        return false;
    }

    /**
     * Both the type and the domain level must exist before callers dereference the prefix list.
     */
    public static Boolean keyExistsInExclusionMap(String domainName, String excludeType) {

        if (reportExclusionMap.containsKey(excludeType)) {

            HashMap<String, String> domainExclusionMapping = reportExclusionMap.get(excludeType);

            if (domainExclusionMapping.containsKey(domainName)) {
                return true;
            }

        }
        return false;
    }

}
