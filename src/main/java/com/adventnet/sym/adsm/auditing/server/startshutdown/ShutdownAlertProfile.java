/*
 * Keeps the domain's shutdown alert profile filtered on the domain's controllers.
 * updateShutdownAlertProfile starts a ShutdownThread that waits, loads the profile row for the
 * domain, and resolves controller names to OBJECT_GUIDs. It then merges those GUIDs into the
 * profile's filter-mapping value and reloads the profile into AlertProfileManager and
 * MonitorManager. The static helpers each run their own query and print and swallow exceptions,
 * returning null or an empty list on failure, so the thread checks those results before writing.
 */
package com.adventnet.sym.adsm.auditing.server.startshutdown;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfileManager;
import com.adventnet.sym.adsm.auditing.server.monitor.MonitorManager;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class ShutdownAlertProfile {

    private static ShutdownAlertProfile shutdownAlertProfile = null;
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

    public static ShutdownAlertProfile getInstance() {
        if (shutdownAlertProfile == null) {
            synchronized (ShutdownAlertProfile.class) {
                shutdownAlertProfile = new ShutdownAlertProfile();
            }
        }
        return shutdownAlertProfile;
    }

    /**
     * Returns at once; the lookup and update happen on a new ShutdownThread after waitTime
     * milliseconds, so callers never see the outcome. ShutdownThread is an inner class, so it
     * needs an enclosing instance, which is why this is reached through getInstance.
     */
    public void updateShutdownAlertProfile(String domainName, ArrayList<String> dcNameList, Long waitTime) {

        try {
            ShutdownThread thread = new ShutdownThread(domainName, dcNameList, waitTime);
            thread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Joins AUDAlertProfile to AUDMonitor through AUDAlertMonitorMap and returns one profile row,
     * or null when nothing matches or the query fails.
     */
    public static Row getAlertProfile(String domainName) {
        Row row = null;

        try {
            Table monitorTable = Table.getTable("AUDMonitor");
            Table alertProfileTable = Table.getTable("AUDAlertProfile");
            Table alertMonitorMapTable = Table.getTable("AUDAlertMonitorMap");

            SelectQuery selectQuery = new SelectQueryImpl(alertProfileTable);
            Join alertmonitorMapJoin = new Join(alertProfileTable, alertMonitorMapTable, new String[]{"ALERT_PROFILE_ID"}, new String[]{"ALERT_PROFILE_ID"}, 2);
            Join mapMonitorJoin = new Join(alertMonitorMapTable, monitorTable, new String[]{"MONITOR_ID"}, new String[]{"MONITOR_ID"}, 2);

            // With a null domain no criteria are set, so the row returned is whichever joined
            // profile getRow yields, regardless of name or domain.
            if (domainName != null) {
                Criteria crit = new Criteria(Column.getColumn("AUDMonitor", "DOMAIN_NAME"), domainName, 0);
                // The profile is matched by the literal key string stored in ALERT_PROFILE_NAME.
                crit = crit.and(new Criteria(Column.getColumn("AUDAlertProfile", "ALERT_PROFILE_NAME"), "adap.AUDAlertProfile.alert_profile_name.System_Shutdown_DC", 0));
                selectQuery.setCriteria(crit);
            }
            selectQuery.addJoin(alertmonitorMapJoin);
            selectQuery.addJoin(mapMonitorJoin);
            selectQuery.addSelectColumn(Column.getColumn("AUDAlertProfile", "*"));
            DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
            row = dataObject.getRow("AUDAlertProfile");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return row;
    }

    /**
     * Resolves controller names to OBJECT_GUIDs by matching each name against either the NAME or
     * the DNS_NAME column. A null dcList falls back to DomainHandler.getDCNames for the domain. An
     * empty list or a failure returns an empty list. A computer row that matches both columns is
     * still read once.
     */
    public static ArrayList<String> getConfiguredDCGuid(String domainName, ArrayList dcList) {
        ArrayList<String> guIdList = new ArrayList<String>();

        try {
            if (dcList == null) {
                dcList = DomainHandler.getDCNames(domainName);
            }
            if (dcList != null && !dcList.isEmpty()) {

                Table computerGeneralTable = Table.getTable("ADSMComputerGeneralDetails");
                SelectQuery selectQuery = new SelectQueryImpl(computerGeneralTable);

                // The names are sent as an array, so one query covers the whole list.
                Criteria crit = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "NAME"), dcList.toArray(), 8, false);
                crit = crit.or(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DNS_NAME"), dcList.toArray(), 8, false));
                selectQuery.setCriteria(crit);
                selectQuery.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "*"));
                DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
                Iterator<Row> iterator = dataObject.getRows("ADSMComputerGeneralDetails");
                while (iterator.hasNext()) {
                    Row row = iterator.next();
                    String objectGuid = row.get("OBJECT_GUID").toString();
                    guIdList.add(objectGuid);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return guIdList;
    }

    /**
     * Merges the GUIDs into the semicolon-separated VALUE of the profile's
     * AUDAlertProfileFilterMapping row. When rows exist, only the first in PRIORITY_ID order is
     * extended. Otherwise a new row is created with priority 1, relational operator 1 and logical
     * operator "-". Example: an existing value g1 with the list g1, g2 becomes g1;g2.
     */
    public static void addUpdateFilterMap(ArrayList<String> dcGuidList, Row alertProfileRow, Long columnId) {

        try {
            Long profileId = (Long)alertProfileRow.get("ALERT_PROFILE_ID");
            Table table = Table.getTable("AUDAlertProfileFilterMapping");
            SelectQuery selectQuery = new SelectQueryImpl(table);
            selectQuery.setCriteria(new Criteria(Column.getColumn("AUDAlertProfileFilterMapping", "ALERT_PROFILE_ID"), profileId, 0));
            selectQuery.addSelectColumn(Column.getColumn("AUDAlertProfileFilterMapping", "*"));
            selectQuery.addSortColumn(new SortColumn(Column.getColumn("AUDAlertProfileFilterMapping", "PRIORITY_ID"), true));
            DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
            String logicalOp = "-";
            int priority = 1;
            Row filterRow = null;
            StringBuffer buff = null;
            if (!dataObject.isEmpty()) {
                filterRow = dataObject.getFirstRow("AUDAlertProfileFilterMapping");
                buff = new StringBuffer((String) filterRow.get("VALUE"));
            }
            // A GUID already found anywhere in the buffer, by substring search, is skipped, so
            // repeated runs do not add it twice. With no existing row, the first GUID starts the
            // buffer without a leading separator.
            for (String guId : dcGuidList) {
                if (buff == null) {
                    buff = new StringBuffer();
                } else {
                    if (buff.indexOf(guId) != -1) {
                        continue;
                    }
                    buff.append(";");
                }
                buff.append(guId);
            }
            // buff is created only inside the loop when no row existed, so callers must pass a
            // non-empty list in that case; ShutdownThread checks this before calling.
            if (filterRow == null) {
                filterRow = ReportUtil.formRow("AUDAlertProfileFilterMapping", new String[]{"ALERT_PROFILE_ID", "COLUMN_ID", "RELATIONAL_OPERATOR", "LOGICAL_OPERATOR", "PRIORITY_ID"}, new Object[]{profileId, columnId, 1, logicalOp, priority});
                filterRow.set("OBJECT_CLASS", "computer");
                filterRow.set("VALUE", buff.toString());
                dataObject.addRow(filterRow);
            } else {
                filterRow.set("OBJECT_CLASS", "computer");
                filterRow.set("VALUE", buff.toString());
                dataObject.updateRow(filterRow);
            }
            // One update call persists either the added row or the modified row, since both sit in
            // the same DataObject.
            CommonUtil.getPersistence().update(dataObject);

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reloads the profile row by id and pushes it into the AlertProfileManager cache and the
     * monitor map, so both hold the updated filter. Does nothing if the id matches no row.
     */
    public static void updateAlertProfileInMap(Long profileId) {

        try {
            Table profileTable = Table.getTable("AUDAlertProfile");
            SelectQuery selectQuery = new SelectQueryImpl(profileTable);
            selectQuery.setCriteria(new Criteria(Column.getColumn("AUDAlertProfile", "ALERT_PROFILE_ID"), profileId, 0));
            selectQuery.addSelectColumn(Column.getColumn("AUDAlertProfile", "*"));
            DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
            Row alertProfileRow = dataObject.getRow("AUDAlertProfile");
            if(alertProfileRow != null) {
                AlertProfileManager.getInstance().setAlertProfile(alertProfileRow, false);
                MonitorManager.getInstance().updateAlertProfileInMonitorMap(new Long[]{(Long)alertProfileRow.get("ALERT_PROFILE_ID")});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public class ShutdownThread extends Thread {

        public boolean shutDown = false;
        public boolean shutDownOnly = false;
        private Long waitTime = 0L;
        private String domainName = null;
        ArrayList<String> dcNameList = new ArrayList<String>();

        public ShutdownThread (String domainName, ArrayList<String> dcNameList, Long waitTime) {
            this.waitTime = waitTime;
            this.dcNameList = dcNameList;
            this.domainName = domainName;
            setName("ShutdownAlertProfile-ShutdownThread");
        }

        @Override
        public void run() {

            try {
                // Waits waitTime milliseconds before the first lookup. If no GUID resolves, it
                // waits the same time once more and retries a single time; the profile row is
                // fetched only once.
                Thread.sleep(waitTime);
                Row alertProfileRow = ShutdownAlertProfile.getAlertProfile(this.domainName);
                ArrayList<String> guIdList = ShutdownAlertProfile.getConfiguredDCGuid(this.domainName, this.dcNameList);
                if(guIdList.isEmpty()) {
                    Thread.sleep(waitTime);
                    guIdList = ShutdownAlertProfile.getConfiguredDCGuid(this.domainName, this.dcNameList);
                }
                // Nothing is written unless both the profile and at least one GUID were found.
                if(!guIdList.isEmpty() && alertProfileRow != null) {
                    // The column id comes from the UVH lookup of the named AUDReportColumns entry
                    // and is stored only when a new filter row is created.
                    Long columnId = DBObjectUtil.getUVHValues("AUDReportColumns", "AUDReportColumns:column_id:1900");

                    addUpdateFilterMap(guIdList, alertProfileRow, columnId);
                    updateAlertProfileInMap((Long)alertProfileRow.get("ALERT_PROFILE_ID"));
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public void shutDown () {
            shutDown = true;
        }

        public void shutDownOnly (boolean val) {
            shutDownOnly = val;
        }

    }
}
