/*
 * Screens incoming audit rows per domain against the enabled, already-modelled analytics reports
 * and raises unusual-count, unusual-time and unusual-resource alerts. The static initializer loads
 * the report configuration, thresholds, exclusions, labels and parameters into static maps.
 * analyticsChecker and rowAnalyticsChecker match each row to report ids, apply optional
 * exclusions, and queue an AnalyticsThread on a fixed pool. Workers check hour-keyed count and
 * time caches and a single resource cache, each filled lazily from baseline tables by whichever
 * thread first claims the rebuild. A breach writes a report row, passes it to
 * AnalyticsAlertListener, and for resource alerts also records the new resource as usual.
 */
package com.adventnet.sym.adsm.auditing.server.analytics;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.analytics.AnalyticsAlertListener;
import com.adventnet.sym.adsm.auditing.server.analytics.modeling.classification.KMeansHelper;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

/**
 * Callers reach the engine through getInstance. The thread pool, the locks and the update flags
 * belong to the instance. The configuration and the caches are static, so every instance reads and
 * writes the same maps.
 */
public class AnalyticsCheckingEngine {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance
     * to another thread.
     */
    private static volatile AnalyticsCheckingEngine instance = null;

    /**
     * Worker threads are named AnalyticsChecker_Thread-1, -2 and so on, which makes them easy to
     * find in thread dumps and logs.
     */
    BasicThreadFactory factory = new BasicThreadFactory.Builder().namingPattern("AnalyticsChecker_Thread-%d").build();
    /**
     * A pool of 10 threads runs all AnalyticsThread workers. Executors.newFixedThreadPool uses an
     * unbounded queue, so rowAnalyticsChecker never blocks; when the workers fall behind, the rows
     * wait in memory.
     */
    ExecutorService executor = Executors.newFixedThreadPool(10, factory);
    public static Logger logger = Logger.getLogger("AnalyticsLogger");
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    /**
     * Maps a domain name to a Hashtable of Long report id to {"monitorIdList": ArrayList of
     * monitor id strings, "extraCriteria": String}, for unusual-count reports on users.
     * setUnusualAnalyticsReportIds swaps in a new map rather than editing this one.
     */
    private static Hashtable unusualCountAnalyticsReportIds = new Hashtable();
    private static Hashtable unusualTimeAnalyticsReportIds = new Hashtable();
    private static Hashtable unusualResourceAnalyticsReportIds = new Hashtable();
    /**
     * Has the same shape as the user maps, but holds reports whose REPORT_OBJECT_GROUP is
     * computer; these key their counters by client host name instead of SID.
     */
    private static Hashtable unusualComputerCountAnalyticsIds = new Hashtable();
    private static Hashtable unusualComputerTimeAnalyticsIds = new Hashtable();
    /**
     * Has the same shape, but holds reports whose object group is All. Their counters share the
     * single key "S-ALL".
     */
    private static Hashtable unusualAllUsersCountAnalyticsIds = new Hashtable();
    private static Hashtable unusualAllUsersTimeAnalyticsIds = new Hashtable();

    /**
     * Maps an Integer hour of day to a domain table. The domain table holds an "initialHourConfig"
     * Boolean and, per domain, a map of SID or host to report id to a count table with
     * occuringCount, thresholdCount, meanCount and isThresholdReached.
     */
    private static Hashtable unusualCountHourTable = new Hashtable();
    /**
     * Maps an Integer hour to a domain table. The domain table holds "initialHourConfig" and, per
     * domain, a map of report id to SID or host to a Boolean that turns true once a time alert has
     * been sent for that hour.
     */
    private static Hashtable unusualTimeHourTable = new Hashtable();
    /**
     * Holds three keys. "updationDone" records whether the build has finished. "domainTable" maps
     * domain to report id to lower-case source to a list of the destinations seen so far.
     * "lastUpdatedTime" is the millisecond time the build finished.
     */
    private static Hashtable unusualResourceTable = new Hashtable();
    /**
     * Sets the lowest threshold a count cell may have when there is no per-report value in
     * reportThresholdCount. setParams overwrites it from the defaultThresholdCount parameter.
     */
    private static long defaultThresholdCount = 15;
    /**
     * Sets the width, in hours, of the window of hours kept in the caches. The window is measured
     * back from the current hour, and setParams overwrites it from RemovableTimeDifference.
     */
    private static int timeDiffParam = 4;

    /**
     * Maps a Long report id to a Long floor for that report's count thresholds. It comes from
     * AUDAnalyticsParams rows whose PARAM_NAME_2 is thresholdCount.
     */
    private static Hashtable reportThresholdCount = new Hashtable();
    /**
     * Maps an Integer hour 0 to 23 to the label shown in alert rows and messages.
     */
    private static HashMap hourActivityTimeMap = new HashMap();
    /**
     * Maps an Integer activity id to the resource-bundle key of its alert message. The send
     * methods fall back to a plain English message when the activity id has no key here.
     */
    private static HashMap unusualReportsMessageMap = new HashMap();

    /**
     * Maps an exclude type ("UNUSUAL COUNT", "UNUSUAL TIME" or "UNUSUAL RESOURCE") to a map of
     * domain to a comma-separated list of name prefixes. A row whose name starts with one of these
     * prefixes is excluded.
     */
    private static HashMap<String, HashMap<String, String>> reportExclusionMap = new HashMap<>();

    /**
     * When false, analyticsChecker ignores every row. setParams sets it from the
     * analyticsCheckerEnabled parameter.
     */
    private static boolean analyticsCheckerEnabled = true;
    /**
     * Exclusion checks run only when this is true. It defaults to false, and Boolean.parseBoolean
     * gives false for null or for any text other than "true".
     */
    private static boolean isExclusionEnabled = false;

    /**
     * Lists the ACTIVITY_ID values whose baseline rows are loaded, one paged query per id, when
     * checkForUnusualCount builds an hour's count cache.
     */
    private static ArrayList unusualCountActivityIds = new ArrayList(
            Arrays.asList(1, 4, 7, 9, 12, 13, 15, 16));

    private static ArrayList unusualTimeActivityIds = new ArrayList(
            Arrays.asList(2, 5, 10, 14));

    private static ArrayList unusualResourceActivityIds = new ArrayList(
            Arrays.asList(3, 6, 11));
    
    /**
     * lock1 makes the isThresholdReached test-and-set atomic, so two workers counting the same key
     * cannot both send the breach alert. lock2 does the same for the per-SID flag in the time
     * cache.
     */
    private Object lock1 = new Object();
    private Object lock2 = new Object();

    /**
     * Read once when the class loads, before the static block runs. The static block depends on
     * it, because both setUnusualAnalyticsReportIds and setunusualResourceTableColumns consult
     * userCompResourceCheckerEnabled.
     */
    private static String userCompResouceTemp = AnalyticsServerHandler.getInstance().getAnalyticsParams("common", "userCompResourceCheckerEnabled");
    /**
     * A missing parameter turns the user-to-computer resource check off. Its reference rows are
     * then skipped, and its baseline table is never loaded.
     */
    private static boolean userCompResourceCheckerEnabled = userCompResouceTemp != null ? Boolean.parseBoolean(userCompResouceTemp) : false;
    private static String analyticsDebuggingLogEnabledTemp = AnalyticsServerHandler.getInstance().getAnalyticsParams("common", "analyticsDebuggingLogEnabled");
    /**
     * When the parameter is missing, debugging logs stay on. This makes every cache build log heap
     * usage through printMemoryDetails.
     */
    private static boolean analyticsDebuggingLogEnabled = analyticsDebuggingLogEnabledTemp != null ? Boolean.parseBoolean(analyticsDebuggingLogEnabledTemp) : true;

    /**
     * Maps a baseline table name to {"source": column, "destination": column}.
     * checkForUnusualResource walks this map to know which tables to load and which two columns to
     * read from each.
     */
    private static HashMap unusualResourceTableColumns = new HashMap();

    /**
     * Each flag is true while no cache build is running. A worker claims it by setting it false
     * under countObjLock or timeObjLock, and the claiming worker restores it when its build
     * attempt ends.
     */
    private Boolean unusualCountUpdation = true;
    private Boolean unusualTimeUpdation = true;
    /**
     * These guard only the claiming of the rebuild flags, not the caches themselves. The caches
     * are synchronized Hashtables, but their nested lists and the multi-step updates are not
     * guarded.
     */
    private Object countObjLock = new Object();
    private Object timeObjLock = new Object();
    private Object resourceObjLock = new Object();

    /**
     * Sets the page size for the paged baseline queries in the count and time cache builds.
     */
    private static int checkingBatchSize = 25000;
    
    //static initialization
    static {
        // Each setter catches its own exceptions, so if one table or parameter fails to load, the
        // later setters still run. setParams runs after the field defaults are set and overwrites
        // them when parsing succeeds.
        setUnusualAnalyticsReportIds();
        setReportThresholdCount();
        setunusualResourceTableColumns();
        sethourActivityTimeMap();
        setParams();
        setunusualReportsMessageMap();
        setexclusionMap();
    }

    /**
     * Double-checked lazy singleton. The class lock is taken only while the instance is still
     * null, and the volatile field publishes the finished object.
     */
    public static AnalyticsCheckingEngine getInstance() {
        if (instance == null) {
            synchronized (AnalyticsCheckingEngine.class) {
                if (instance == null) {
                    instance = new AnalyticsCheckingEngine();
                }
            }
        }
        return instance;
    }

    /**
     * Called only from the static initializer. Exclusions are therefore read once per class load,
     * and any later change to AUDAnalyticsExclusion is not seen by this class.
     */
    private static void setexclusionMap() {
        try {
            DataObject dataObject = CommonUtil.getPersistence().get("AUDAnalyticsExclusion", (Criteria) null);
            Iterator<?> iterator = dataObject.getRows("AUDAnalyticsExclusion");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                String domainName = (String) row.get("DOMAIN_NAME");
                String excludeValue = (String) row.get("EXCLUDE_VALUE");
                String excludeType = (String) row.get("EXCLUDE_TYPE");
                // Rows are grouped by EXCLUDE_TYPE. If two rows have the same type and domain, the
                // later row's value replaces the earlier one, because put is keyed by domain.
                HashMap<String, String> domainExclusionMapping = reportExclusionMap.get(excludeType);
                if (domainExclusionMapping == null) {
                    domainExclusionMapping = new HashMap<>();
                }
                domainExclusionMapping.put(domainName, excludeValue);
                reportExclusionMap.put(excludeType, domainExclusionMapping);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys are autoboxed Integers. The send methods look them up with an int activity id, which
     * boxes to an equal Integer, so for example activity 11 finds the new-process key.
     */
    public static void setunusualReportsMessageMap() {
        try {
            unusualReportsMessageMap.put(1, "adap.format_message.unusual_logon_failure_count");
            unusualReportsMessageMap.put(2, "adap.format_message.unusual_logon_activity_time");
            unusualReportsMessageMap.put(3, "adap.format_message.unusual_user_access_on_host");
            unusualReportsMessageMap.put(4, "adap.format_message.unusual_logon_failure_count_on_host");
            unusualReportsMessageMap.put(5, "adap.format_message.unusual_logon_activity_time_on_host");
            unusualReportsMessageMap.put(6, "adap.format_message.unusual_remote_access_on_host");
            unusualReportsMessageMap.put(7, "adap.format_message.unusual_user_activity_count");
            unusualReportsMessageMap.put(8, "adap.format_message.unusual_user_activity_time");
            unusualReportsMessageMap.put(9, "adap.format_message.unusual_lockout_activity_count");
            unusualReportsMessageMap.put(10, "adap.format_message.unusual_lockout_activity_time");
            unusualReportsMessageMap.put(11, "adap.format_message.new_process_on_server");
            unusualReportsMessageMap.put(12, "adap.format_message.unusual_file_failure_activity_count");
            unusualReportsMessageMap.put(13, "adap.format_message.unusual_file_activity_count");
            unusualReportsMessageMap.put(14, "adap.format_message.unusual_file_activity_time");
            unusualReportsMessageMap.put(15, "adap.format_message.unusual_file_modification_count");
            unusualReportsMessageMap.put(16, "adap.format_message.unusual_file_delete_count");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * If the threshold or the time difference is not a valid number, parsing throws, and every
     * assignment after it is skipped; earlier values are kept. For example, a bad
     * defaultThresholdCount leaves timeDiffParam at 4 and the checker enabled.
     */
    public static void setParams() {
        try {
            // A per-report value in reportThresholdCount takes precedence over this default. This
            // default applies only when the report has no entry there.
            defaultThresholdCount = Long.parseLong(AnalyticsServerHandler.getInstance().getAnalyticsParams("common", "defaultThresholdCount"));
            timeDiffParam = Integer.parseInt(AnalyticsServerHandler.getInstance().getAnalyticsParams("common", "RemovableTimeDifference"));
            analyticsCheckerEnabled = Boolean.parseBoolean(AnalyticsServerHandler.getInstance().getAnalyticsParams("common", "analyticsCheckerEnabled"));
            isExclusionEnabled = Boolean.parseBoolean(AnalyticsServerHandler.getInstance().getAnalyticsParams("common", "analyticsExclusionEnabled"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the two columns that identify a baseline pair in each usual-resource table. The
     * user-to-computer table is added only when that checker is enabled; the client-to-server and
     * process tables are always added.
     */
    public static void setunusualResourceTableColumns() {
        try {
            HashMap tableMap = new HashMap();

            // When this check is off, the resource cache never loads AUDUsualUserComputerMapping.
            // This matches setUnusualAnalyticsReportIds, which drops that table's reports in the
            // same case.
            if (userCompResourceCheckerEnabled) {
                tableMap.put("source", "USER_SID");
                tableMap.put("destination", "SERVER_NAME");
                unusualResourceTableColumns.put("AUDUsualUserComputerMapping", tableMap);
            }

            tableMap = new HashMap();
            tableMap.put("source", "CLIENT_NAME");
            tableMap.put("destination", "SERVER_NAME");
            unusualResourceTableColumns.put("AUDUsualClientServerMapping", tableMap);

            tableMap = new HashMap();
            tableMap.put("source", "SOURCE");
            tableMap.put("destination", "PROCESS_NAME");
            unusualResourceTableColumns.put("AUDUsualProcesses", tableMap);
            logger.log(Level.INFO, "unusualResourceTableColumns:" + unusualResourceTableColumns);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Indexes hours 0 to 23, as returned by TimeUtil.getHourFromTimeGenerated. Labels for noon and
     * midnight are written differently from the other hours.
     */
    public static void sethourActivityTimeMap() {
        try {
            hourActivityTimeMap.put(0, "12-1 AM");
            hourActivityTimeMap.put(1, "1-2 AM");
            hourActivityTimeMap.put(2, "2-3 AM");
            hourActivityTimeMap.put(3, "3-4 AM");
            hourActivityTimeMap.put(4, "4-5 AM");
            hourActivityTimeMap.put(5, "5-6 AM");
            hourActivityTimeMap.put(6, "6-7 AM");
            hourActivityTimeMap.put(7, "7-8 AM");
            hourActivityTimeMap.put(8, "8-9 AM");
            hourActivityTimeMap.put(9, "9-10 AM");
            hourActivityTimeMap.put(10, "10-11 AM");
            hourActivityTimeMap.put(11, "11AM - 12PM");
            hourActivityTimeMap.put(12, "12-1 PM");
            hourActivityTimeMap.put(13, "1-2 PM");
            hourActivityTimeMap.put(14, "2-3 PM");
            hourActivityTimeMap.put(15, "3-4 PM");
            hourActivityTimeMap.put(16, "4-5 PM");
            hourActivityTimeMap.put(17, "5-6 PM");
            hourActivityTimeMap.put(18, "6-7 PM");
            hourActivityTimeMap.put(19, "7-8 PM");
            hourActivityTimeMap.put(20, "8-9 PM");
            hourActivityTimeMap.put(21, "9-10 PM");
            hourActivityTimeMap.put(22, "10-11 PM");
            hourActivityTimeMap.put(23, "11PM - 12AM");
            if (analyticsDebuggingLogEnabled) {
                logger.log(Level.INFO, "common:hourActivityTimeMap:" + hourActivityTimeMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds all seven report-id maps from the database. It fills local tables first and assigns
     * the static fields only at the end, so a failure midway leaves the previous maps in place.
     */
    public static void setUnusualAnalyticsReportIds() {
        try {
            Hashtable tempunusualCountAnalyticsReportIds = new Hashtable();
            Hashtable tempunusualComputerCountAnalyticsIds = new Hashtable();
            Hashtable tempunusualTimeAnalyticsReportIds = new Hashtable();
            Hashtable tempunusualComputerTimeAnalyticsIds = new Hashtable();
            Hashtable tempunusualAllUsersTimeAnalyticsIds = new Hashtable();
            Hashtable tempunusualResourceAnalyticsReportIds = new Hashtable();
            Hashtable tempunusualAllUsersCountAnalyticsIds = new Hashtable();

            // The DataObject returned here is discarded; the maps are built from the two joined
            // queries that follow.
            CommonUtil.getPersistence().get("AUDAnalyticsReference", (Criteria) null);

            // Reference rows are kept only when their settings row is enabled and has a non-zero
            // LAST_MODELLED_TIME. A report is therefore checked only after it has been modelled at
            // least once.
            SelectQuery sq = new SelectQueryImpl(Table.getTable("AUDAnalyticsReference"));
            Join join = new Join("AUDAnalyticsReference", "AUDAnalyticsSettings",
                    new String[]{"REF_UNIQUE_ID"}, new String[]{"REF_UNIQUE_ID"}, Join.INNER_JOIN);
            sq.addJoin(join);
            Column col = Column.getColumn("AUDAnalyticsSettings", "IS_ENABLED");
            Criteria criteria = new Criteria(col, true, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("AUDAnalyticsSettings", "LAST_MODELLED_TIME"), 0, QueryConstants.NOT_EQUAL));
            sq.setCriteria(criteria);
            sq.addSelectColumn(Column.getColumn("AUDAnalyticsReference", "*"));
            sq.addSelectColumn(Column.getColumn("AUDAnalyticsSettings", "*"));
            DataObject dob = CommonUtil.getPersistence().get(sq);

            Iterator iter = null;
            // When the user-computer resource checker is off, reports that point at
            // AUDUsualUserComputerMapping are filtered out here, so no row is ever matched to
            // them.
            if (!userCompResourceCheckerEnabled) {
                Criteria userCompMapCriteria = new Criteria(Column.getColumn("AUDAnalyticsReference", "TABLE_NAME"), "AUDUsualUserComputerMapping", QueryConstants.NOT_EQUAL);
                iter = dob.getRows("AUDAnalyticsReference", userCompMapCriteria);
            } else {
                iter = dob.getRows("AUDAnalyticsReference", (Criteria) null);
            }

            // Loads every reference row joined with its initial configuration. The loop below then
            // finds each report's configuration in memory by CONF_ID, with no query per report.
            SelectQuery sq2 = new SelectQueryImpl(Table.getTable("AUDAnalyticsReference"));

            Join join2 = new Join("AUDAnalyticsReference", "AUDAnalyticsInitialConf",
                    new String[]{"CONF_ID"}, new String[]{"CONF_ID"}, Join.INNER_JOIN);
            sq2.addJoin(join2);
            sq2.addSelectColumn(Column.getColumn("AUDAnalyticsReference", "*"));
            sq2.addSelectColumn(Column.getColumn("AUDAnalyticsInitialConf", "*"));
            DataObject dob2 = CommonUtil.getPersistence().get(sq2);

            while (iter.hasNext()) {
                Row row = (Row) iter.next();

                Column col2 = Column.getColumn("AUDAnalyticsInitialConf", "CONF_ID");
                Criteria criteria2 = new Criteria(col2, (Long) row.get("CONF_ID"), QueryConstants.EQUAL);

                Iterator iter2 = dob2.getRows("AUDAnalyticsInitialConf", criteria2);
                // Takes the first configuration row for the CONF_ID. If none exists, next()
                // throws, the outer catch ends the whole rebuild, and the old maps stay in effect.
                Row row2 = (Row) iter2.next();

                String domainName = (String) row.get("DOMAIN_NAME");
                long reportId = (long) row.get("REPORT_CV_ID");
                String monitorIdString = (String) row.get("MONITOR_IDS_STRING");
                String anomalyType = (String) row2.get("ANOMALY_TYPE");
                String reportObjectGroup = (String) row2.get("REPORT_OBJECT_GROUP");
                String extraCriteria = "";
                if (row2.get("EXTRA_CRITERIA") != null) {
                    extraCriteria = (String) row2.get("EXTRA_CRITERIA");
                }
                // The monitor ids stay as strings split on commas, with no trimming.
                // getConfiguredReportIds later compares them with String.valueOf(MONITOR_ID):
                // "101,102" matches monitor 102, but "101, 102" holds " 102", which does not
                // match.
                ArrayList<String> monitorIdList = new ArrayList<>(Arrays.asList(monitorIdString.split(",")));
                Hashtable monitorIdTable = new Hashtable();
                monitorIdTable.put("monitorIdList", monitorIdList);
                monitorIdTable.put("extraCriteria", extraCriteria);

                // The anomaly type and object group, compared without regard to case, pick one of
                // seven maps. Count and time split into computer, All, and the user default. Any
                // anomaly starting "unusual resource" goes to one map whatever its group, and any
                // other anomaly type is dropped.
                if (anomalyType.equalsIgnoreCase("unusual count")) {
                    if (reportObjectGroup.equalsIgnoreCase("computer")) {
                        if (!tempunusualComputerCountAnalyticsIds.containsKey(domainName)) {
                            tempunusualComputerCountAnalyticsIds.put(domainName, new Hashtable());
                        }
                        Hashtable domainTable = (Hashtable) tempunusualComputerCountAnalyticsIds.get(domainName);
                        domainTable.put(reportId, monitorIdTable);
                    } else if (reportObjectGroup.equalsIgnoreCase("All")) {
                        if (!tempunusualAllUsersCountAnalyticsIds.containsKey(domainName)) {
                            tempunusualAllUsersCountAnalyticsIds.put(domainName, new Hashtable());
                        }
                        Hashtable domainTable = (Hashtable) tempunusualAllUsersCountAnalyticsIds.get(domainName);
                        domainTable.put(reportId, monitorIdTable);
                    } else {
                        if (!tempunusualCountAnalyticsReportIds.containsKey(domainName)) {
                            tempunusualCountAnalyticsReportIds.put(domainName, new Hashtable());
                        }
                        Hashtable domainTable = (Hashtable) tempunusualCountAnalyticsReportIds.get(domainName);
                        domainTable.put(reportId, monitorIdTable);
                    }
                } else if (anomalyType.equalsIgnoreCase("unusual time")) {
                    if (reportObjectGroup.equalsIgnoreCase("computer")) {
                        if (!tempunusualComputerTimeAnalyticsIds.containsKey(domainName)) {
                            tempunusualComputerTimeAnalyticsIds.put(domainName, new Hashtable());
                        }
                        Hashtable domainTable = (Hashtable) tempunusualComputerTimeAnalyticsIds.get(domainName);
                        domainTable.put(reportId, monitorIdTable);
                    } else if (reportObjectGroup.equalsIgnoreCase("All")) {
                        if (!tempunusualAllUsersTimeAnalyticsIds.containsKey(domainName)) {
                            tempunusualAllUsersTimeAnalyticsIds.put(domainName, new Hashtable());
                        }
                        Hashtable domainTable = (Hashtable) tempunusualAllUsersTimeAnalyticsIds.get(domainName);
                        domainTable.put(reportId, monitorIdTable);
                    } else {
                        if (!tempunusualTimeAnalyticsReportIds.containsKey(domainName)) {
                            tempunusualTimeAnalyticsReportIds.put(domainName, new Hashtable());
                        }
                        Hashtable domainTable = (Hashtable) tempunusualTimeAnalyticsReportIds.get(domainName);
                        domainTable.put(reportId, monitorIdTable);
                    }
                } else if (anomalyType.toLowerCase().startsWith("unusual resource")) {
                    if (!tempunusualResourceAnalyticsReportIds.containsKey(domainName)) {
                        tempunusualResourceAnalyticsReportIds.put(domainName, new Hashtable());
                    }
                    Hashtable domainTable = (Hashtable) tempunusualResourceAnalyticsReportIds.get(domainName);
                    domainTable.put(reportId, monitorIdTable);
                }
            }
            // Each assignment replaces a field with a fully built table, so a thread that reads a
            // field while this runs gets either the old map or the new one.
            unusualCountAnalyticsReportIds = tempunusualCountAnalyticsReportIds;
            unusualComputerCountAnalyticsIds = tempunusualComputerCountAnalyticsIds;
            unusualAllUsersCountAnalyticsIds = tempunusualAllUsersCountAnalyticsIds;
            unusualComputerTimeAnalyticsIds = tempunusualComputerTimeAnalyticsIds;

            unusualTimeAnalyticsReportIds = tempunusualTimeAnalyticsReportIds;
            unusualResourceAnalyticsReportIds = tempunusualResourceAnalyticsReportIds;
            unusualAllUsersTimeAnalyticsIds = tempunusualAllUsersTimeAnalyticsIds;
            logger.log(Level.INFO, "unusualCountAnalyticsReportIds:" + unusualCountAnalyticsReportIds + " ,unusualCountAnalyticsReportIds:" + unusualComputerCountAnalyticsIds + ", unusualComputerTimeAnalyticsIds:" + unusualComputerTimeAnalyticsIds + " ,unusualTimeAnalyticsReportIds:" + unusualTimeAnalyticsReportIds + " ,unusualResourceAnalyticsReportIds:" + unusualResourceAnalyticsReportIds + " ,unusualAllUsersCountAnalyticsIds:" + unusualAllUsersCountAnalyticsIds + " ,unusualAllUsersTimeAnalyticsIds:" + unusualAllUsersTimeAnalyticsIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each row gives a report id in PARAM_NAME_1 and a number in PARAM_VALUE. If one row fails to
     * parse, the rows after it are skipped, but the entries already stored stay in the map.
     */
    public static void setReportThresholdCount() {
        try {
            Criteria crit = new Criteria(Column.getColumn("AUDAnalyticsParams", "PARAM_NAME_2"), "thresholdCount", QueryConstants.EQUAL);
            DataObject initialDO = CommonUtil.getPersistence().get("AUDAnalyticsParams", crit);

            if (!initialDO.isEmpty()) {
                Iterator<Row> iter = initialDO.getRows("AUDAnalyticsParams");
                while (iter.hasNext()) {
                    Row row = (Row) iter.next();
                    // Both values are kept as Long. The cache build looks them up with a long
                    // report id, which boxes to an equal Long, so the keys match.
                    long reportId = Long.parseLong((String) row.get("PARAM_NAME_1"));
                    long thresholdCount = Long.parseLong((String) row.get("PARAM_VALUE"));
                    reportThresholdCount.put(reportId, thresholdCount);
                }
                logger.log(Level.INFO, "reportThresholdCount:" + reportThresholdCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for a batch of rows from one domain. Each row is screened and queued on its own.
     * The method returns before any worker finishes, and when the checker is disabled it does
     * nothing.
     */
    public void analyticsChecker(ArrayList<Row> rowList, String domainName) {
        if (analyticsCheckerEnabled) {
            for (Row r : rowList) {
                rowAnalyticsChecker(r, domainName);
            }
        }
    }

    /**
     * A row is queued only when at least one report category matches. All seven matched id lists
     * go to a single AnalyticsThread, which runs the checks in a fixed order.
     */
    public void rowAnalyticsChecker(Row r, String domainName) {
        try {
            // When the domain has no map in a category, get returns null, and
            // getConfiguredReportIds returns an empty list for it.
            ArrayList configuredUnusualCountReportIds = getConfiguredReportIds(r, (Hashtable) (unusualCountAnalyticsReportIds.get(domainName)));
            ArrayList configuredUnusualComputerCountReportIds = getConfiguredReportIds(r, (Hashtable) (unusualComputerCountAnalyticsIds.get(domainName)));
            ArrayList configuredUnusualAllUsersCountReportIds = getConfiguredReportIds(r, (Hashtable) (unusualAllUsersCountAnalyticsIds.get(domainName)));
            ArrayList configuredUnusualTimeReportIds = getConfiguredReportIds(r, (Hashtable) (unusualTimeAnalyticsReportIds.get(domainName)));
            ArrayList configuredUnusualComputerTimeReportIds = getConfiguredReportIds(r, (Hashtable) (unusualComputerTimeAnalyticsIds.get(domainName)));
            ArrayList configuredUnusualResourceReportIds = getConfiguredReportIds(r, (Hashtable) (unusualResourceAnalyticsReportIds.get(domainName)));
            ArrayList configuredUnusualAllUsersTimeAnalyticsIds = getConfiguredReportIds(r, (Hashtable) (unusualAllUsersTimeAnalyticsIds.get(domainName)));
            // If none of the seven categories matched, no worker is created and no exclusion
            // lookup runs.
            if (!configuredUnusualCountReportIds.isEmpty() || !configuredUnusualTimeReportIds.isEmpty() || !configuredUnusualResourceReportIds.isEmpty() || !configuredUnusualComputerCountReportIds.isEmpty() || !configuredUnusualComputerTimeReportIds.isEmpty() || !configuredUnusualAllUsersCountReportIds.isEmpty() || !configuredUnusualAllUsersTimeAnalyticsIds.isEmpty()) {
                Boolean isExcluded = false;
                // When exclusion is disabled, isExcluded stays false and every matched row is
                // queued.
                if (isExclusionEnabled) {
                    isExcluded = checkForExclusion(r, domainName, configuredUnusualCountReportIds, configuredUnusualTimeReportIds, configuredUnusualResourceReportIds, configuredUnusualComputerCountReportIds, configuredUnusualComputerTimeReportIds, configuredUnusualAllUsersCountReportIds, configuredUnusualAllUsersTimeAnalyticsIds);
                }
                if (!isExcluded) {
                    // The worker keeps references to the lists built here. No other code touches
                    // them after this point.
                    Runnable worker = new AnalyticsThread(r, domainName, configuredUnusualCountReportIds, configuredUnusualTimeReportIds, configuredUnusualResourceReportIds, configuredUnusualComputerCountReportIds, configuredUnusualComputerTimeReportIds, configuredUnusualAllUsersCountReportIds, configuredUnusualAllUsersTimeAnalyticsIds);
                    executor.execute(worker);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the exclusion type to test from the categories that matched. If any computer count
     * or computer time report matched, the count and time checks compare the client host name
     * instead of the user name. The resource check always compares the source and destination.
     */
    private Boolean checkForExclusion(Row r, String domainName, ArrayList configuredUnusualCountReportIds, ArrayList configuredUnusualTimeReportIds, ArrayList configuredUnusualResourceReportIds, ArrayList configuredUnusualComputerCountReportIds, ArrayList configuredUnusualComputerTimeReportIds, ArrayList configuredUnusualAllUsersCountReportIds, ArrayList configuredUnusualAllUsersTimeAnalyticsIds) {
        Boolean isExcluded = false;
        Boolean isComputerReport = false;
        try {
            // Computer naming applies to both the count and time checks as soon as either computer
            // list is non-empty, even when only the other kind matched.
            if (configuredUnusualComputerCountReportIds.size() > 0 || configuredUnusualComputerTimeReportIds.size() > 0) {
                isComputerReport = true;
            }
            if (configuredUnusualCountReportIds.size() > 0 || configuredUnusualComputerCountReportIds.size() > 0 || configuredUnusualAllUsersCountReportIds.size() > 0) {
                isExcluded = exclusionPatternCheck(r, domainName, "UNUSUAL COUNT", isComputerReport);
            }
            if (configuredUnusualTimeReportIds.size() > 0 || configuredUnusualComputerTimeReportIds.size() > 0 || configuredUnusualAllUsersTimeAnalyticsIds.size() > 0) {
                isExcluded = exclusionPatternCheck(r, domainName, "UNUSUAL TIME", isComputerReport);
            }
            if (configuredUnusualResourceReportIds.size() > 0) {
                isExcluded = exclusionPatternCheck(r, domainName, "UNUSUAL RESOURCE", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExcluded;
    }

    /**
     * Compares names case-insensitively by prefix against the domain's comma-separated exclusion
     * list for the type. Each entry is trimmed first, so the list "svc_, backup" excludes a user
     * "SVC_agent" because "svc_agent" starts with "svc_".
     */
    private Boolean exclusionPatternCheck(Row r, String domainName, String excludeType, Boolean isComputerReport) {
        if (excludeType.equalsIgnoreCase("UNUSUAL RESOURCE")) {
            String clientOrProcess = "", rowTableName = r.getTableName(), userOrSource = "";
            // Each source table gives a different pair: the user SID and client host for logons,
            // the source and process for computer audit, and the client host and source for
            // logon/logoff. Rows from other tables keep empty strings.
            if (rowTableName.equalsIgnoreCase("AUDLogonInfo")) {
                userOrSource = (String) r.get("USER_SID");
                clientOrProcess = (String) r.get("CLIENT_HOST_NAME");
            }
            if (rowTableName.equalsIgnoreCase("AUDComputerAuditInfo")) {
                userOrSource = (String) r.get("SOURCE");
                clientOrProcess = (String) r.get("APPLICATION_NAME");
                // Keeps only the text after the last backslash when APPLICATION_NAME contains a
                // dot. For example, "C:\Windows\cmd.exe" becomes "cmd.exe". A name with no dot
                // becomes null.
                if (clientOrProcess.contains(".")) {
                    clientOrProcess = clientOrProcess.substring(clientOrProcess.lastIndexOf("\\") + 1, clientOrProcess.length());
                } else {
                    clientOrProcess = null;
                }
            }
            if (rowTableName.equalsIgnoreCase("AUDLogonLogoffInfo")) {
                userOrSource = (String) r.get("CLIENT_HOST_NAME");
                clientOrProcess = (String) r.get("SOURCE");
            }
            // An exclusion applies only when there is an entry for both the type and the row's
            // domain; otherwise the row is not excluded.
            if (keyExistsInExclusionMap(domainName, excludeType)) {
                String[] excludeNames = reportExclusionMap.get(excludeType).get(domainName).toString().split(",");
                for (int itr = 0; itr < excludeNames.length; itr++) {
                    // The resource row is excluded if either the source or the destination begins
                    // with a listed prefix.
                    if (userOrSource.toLowerCase().startsWith(excludeNames[itr].trim().toLowerCase()) || clientOrProcess.toLowerCase().startsWith(excludeNames[itr].trim().toLowerCase())) {
                        return true;
                    }
                }
            }
        } else {
            // For count and time, the name comes from getNameAndSidFromRow. A row with SID S-1-5-7
            // is never excluded, which matches checkForUnusualCount, where such a row is not
            // counted at all.
            HashMap sidNameMap = getNameAndSidFromRow(r);
            String userSid = (String) sidNameMap.get("sid");
            if (userSid.equalsIgnoreCase("S-1-5-7")) {
                return false;
            }
            String name = (String) sidNameMap.get("name");
            // For computer reports on AUDLogonInfo, the client host name is matched against the
            // list instead of the user name. This is the same key checkForUnusualCount uses for
            // computer counters.
            if (isComputerReport) {
                String reportTableName = r.getTableName();
                if (reportTableName.equalsIgnoreCase("AUDLogonInfo")) {
                    name = (String) r.get("CLIENT_HOST_NAME");
                }
            }
            if (keyExistsInExclusionMap(domainName, excludeType)) {
                String[] excludeNames = reportExclusionMap.get(excludeType).get(domainName).toString().split(",");
                for (int itr = 0; itr < excludeNames.length; itr++) {
                    if (name.toLowerCase().startsWith(excludeNames[itr].trim().toLowerCase())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true only when the outer map has the type and that type's map has the domain, so
     * callers can then read the value directly.
     */
    public Boolean keyExistsInExclusionMap(String domainName, String excludeType) {
        if (reportExclusionMap.containsKey(excludeType)) {
            HashMap<String, String> domainExclusionMapping = reportExclusionMap.get(excludeType);
            if (domainExclusionMapping.containsKey(domainName)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the report ids from one category map that apply to this row. A report applies when
     * its monitor list holds the row's MONITOR_ID and its extraCriteria is empty or passes. Any
     * exception is caught, and the list built so far is returned.
     */
    public ArrayList getConfiguredReportIds(Row r, Hashtable analyticsReportIds) {
        ArrayList reportIdsList = new ArrayList();
        try {
            String rowTableName = r.getTableName();
            // Only five source tables can match. A row from any other table, or a null or empty
            // category map, returns an empty list without reading any column.
            if (analyticsReportIds != null && !analyticsReportIds.isEmpty() && (rowTableName.equalsIgnoreCase("AUDLogonInfo") || rowTableName.equalsIgnoreCase("AUDFileAuditInfo") || rowTableName.equalsIgnoreCase("AUDComputerAuditInfo") || rowTableName.equalsIgnoreCase("AUDLogonLogoffInfo") || rowTableName.equalsIgnoreCase("AUDUserMgmt"))) {
                // The unboxing cast throws when MONITOR_ID is missing or not a Long. The catch
                // below then returns the ids collected so far, which at this point is an empty
                // list.
                long monitorId = (long) r.get("MONITOR_ID");
                if (Objects.isNull(monitorId)) {
                    logger.log(Level.INFO, "Monitor ID is null for row in checking engine, row: " + r);
                    return reportIdsList;
                }
                Set<Long> reportIds = analyticsReportIds.keySet();
                for (Long reportId : reportIds) {
                    Hashtable monitorIdTable = (Hashtable) analyticsReportIds.get(reportId);
                    ArrayList monitorIdList = (ArrayList) monitorIdTable.get("monitorIdList");
                    // This is a string comparison, so the configured id must be written exactly as
                    // the row's number prints, for example "12" and not "012".
                    if (monitorIdList.contains(String.valueOf(monitorId))) {
                        // An empty extraCriteria means the report applies to every row from its
                        // monitors.
                        if (!((String) monitorIdTable.get("extraCriteria")).equals("")) {
                            String extraCriteria = (String) monitorIdTable.get("extraCriteria");
                            // This named criterion accepts only rows with EVENT_NUMBER 528 or 4624
                            // whose LOGON_TYPE string is "10".
                            if (extraCriteria.equalsIgnoreCase("unusualHostRemoteCrit")) {
                                if (((Integer) r.get("EVENT_NUMBER")) == 528 || ((Integer) r.get("EVENT_NUMBER")) == 4624) {
                                    if ("10".equalsIgnoreCase((String) r.get("LOGON_TYPE"))) {
                                        reportIdsList.add(reportId);
                                    }
                                }
                            } else if (extraCriteria.equalsIgnoreCase("unusualProcessCrit")) {
                                if ((((Integer) r.get("EVENT_NUMBER")) == 592) || ((Integer) r.get("EVENT_NUMBER")) == 4688) {
                                    if (((String) r.get("APPLICATION_NAME")).contains(".")) {
                                        reportIdsList.add(reportId);
                                    }
                                }

                            } else {
                                // criteria of the form COLUMN=value or COLUMN!=value joined by " AND "
                                ArrayList<String> critList = new ArrayList<>(Arrays.asList(extraCriteria.split(" AND ")));
                                // Starts true, and any criterion that fails turns it false; a list
                                // of criteria passes only when every criterion passes.
                                Boolean critSuccess = true;
                                for (int i = 0; i < critList.size(); i++) {
                                    String critr = critList.get(i);
                                    String critColumn = "";
                                    // The column is the text before "!=" or "=". The value is the
                                    // text after the first "=", which suits both forms. For
                                    // "EVENT_NUMBER!=4625", the column is "EVENT_NUMBER" and the
                                    // value is "4625".
                                    if (critr.contains("!=")) {
                                        critColumn = critr.substring(0, critr.indexOf("!="));
                                    } else {
                                        critColumn = critr.substring(0, critr.indexOf("="));
                                    }
                                    String critValue = critr.substring(critr.indexOf("=") + 1, critr.length());
                                    // Only EVENT_TYPE and EVENT_NUMBER are checked. A criterion on
                                    // any other column leaves critSuccess unchanged and so counts
                                    // as passing.
                                    if (critColumn.equalsIgnoreCase("EVENT_TYPE") || critColumn.equalsIgnoreCase("EVENT_NUMBER")) {
                                        int rowValue = (int) r.get(critColumn);
                                        // An empty branch means the criterion passed. For example,
                                        // "EVENT_TYPE=2 AND EVENT_NUMBER!=4625" accepts a row of
                                        // type 2 with number 4624 and rejects the same row with
                                        // number 4625.
                                        if ((critr.contains("!=") && Integer.parseInt(critValue) != rowValue) || (!critr.contains("!=") && Integer.parseInt(critValue) == rowValue)) {

                                        } else {
                                            critSuccess = false;
                                        }
                                    }
                                }
                                if (critSuccess) {
                                    reportIdsList.add(reportId);
                                }
                            }
                        } else {
                            reportIdsList.add(reportId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reportIdsList;
    }

    /**
     * Counts events per hour for each user, host or All key, and per report. The first count that
     * goes over the threshold in an hour sends the alert. When this hour's or the next hour's
     * cache is missing, the call builds a cache and counts nothing for this row.
     */
    public void checkForUnusualCount(Row r, String eventDomainName, ArrayList reportIdsList, String reportType) {
        Statement statement = null;
        Connection connection = null;
        ResultSet resultSet = null;
        try {
            // Uses TIME_GENERATED, or CREATION_TIME if reading it throws. The current time is
            // divided by 1000 before the same hour function, so both values are treated as
            // seconds.
            Long currentTime = System.currentTimeMillis();
            Long timeGenerated = 0L;
            try {
                timeGenerated = (Long) r.get("TIME_GENERATED");
            } catch (Exception e) {
                timeGenerated = (Long) r.get("CREATION_TIME");
            }
            // The row's hour picks which cache to use; the current hour is used only to decide
            // which hours are kept and which are built.
            int hour = TimeUtil.getHourFromTimeGenerated(timeGenerated);
            int currentTimeHour = TimeUtil.getHourFromTimeGenerated(currentTime / 1000);

            // SIDs are upper-cased to match the keys written when the cache is built. A row whose
            // SID is S-1-5-7 is dropped before any counting.
            HashMap sidNameMap = getNameAndSidFromRow(r);
            String userSid = ((String) sidNameMap.get("sid")).toUpperCase();
            if (userSid.equalsIgnoreCase("S-1-5-7")) {
                return;
            }

            String name = (String) sidNameMap.get("name");

            // For computer reports on AUDLogonInfo, the key becomes the lower-case client host
            // name. A client given as an IPv4 or IPv6 address is skipped, because computer
            // baselines are keyed by name.
            if (reportType.equalsIgnoreCase("computer")) {
                String reportTableName = r.getTableName();
                if (reportTableName.equalsIgnoreCase("AUDLogonInfo")) {
                    userSid = ((String) r.get("CLIENT_HOST_NAME")).toLowerCase();
                    name = (String) r.get("CLIENT_HOST_NAME");

                    if (isIpAddress(userSid)) {
                        return;
                    }
                }
            }
            // For All reports, every row counts under the one key "S-ALL", giving a single counter
            // for each report and hour in the domain.
            if (reportType.equalsIgnoreCase("ALL")) {
                userSid = "S-ALL";
                name = "All Users";
            }

            long count = 0;
            long thresholdCount = 0;
            long meanCount = 0;
            // The cache is also built one hour ahead, so the hour after the row's hour is already
            // loaded when events for it begin to arrive.
            int nextHour = KMeansHelper.changeTime(hour, "++", 1);
            // Counting happens only when both the row's hour and the next hour are cached.
            // Otherwise this call tries to build whichever of the two is missing, and does not
            // count the row.
            if (!unusualCountHourTable.containsKey(nextHour) || !unusualCountHourTable.containsKey(hour)) {

                Boolean updationCheck = false;
                // Claims the single build slot. A second worker that arrives during a build finds
                // the flag false and returns without counting its row.
                synchronized (countObjLock) {
                    if (unusualCountUpdation) {
                        unusualCountUpdation = false;
                        updationCheck = true;
                    }
                }
                if (updationCheck) {

                    // Drops hours outside the kept window before adding one, so the table holds
                    // only a few hours at a time.
                    checkAndRemoveUnwantedHours(unusualCountHourTable, currentTimeHour);
                    // When the next hour is missing it is built first. The row's own hour is built
                    // only when the next hour is already cached.
                    if (!unusualCountHourTable.containsKey(nextHour)) {
                        hour = nextHour;
                    }

                    // This is the distance, counted back around the clock, from the target hour to
                    // now. For example, current hour 14 and target 15 give -1, which becomes 23.
                    int timeDiff = currentTimeHour - hour;
                    if (timeDiff < 0) {
                        timeDiff = timeDiff + 24;
                    }

                    // Builds only hours near now. With timeDiffParam 4 and current hour 14,
                    // targets 11 to 14 (diff 3 to 0) and 15 or 16 (diff 23 or 22) are built;
                    // target 9 (diff 5) is not.
                    if (timeDiff < timeDiffParam || timeDiff >= 22) {
                        try {
                            connection = RelationalAPI.getInstance().getConnection();
                            statement = connection.createStatement();
                            Hashtable domainTable = new Hashtable();
                            // The hour table is added before it is filled, with initialHourConfig
                            // true. Workers that arrive meanwhile can start counting, but the
                            // check at the alert step keeps them from alerting until loading ends.
                            unusualCountHourTable.put(hour, domainTable);
                            domainTable.put("initialHourConfig", true);

                            // Baselines are loaded for every domain that DomainHandler returns,
                            // not only the row's domain, because the hour table serves all
                            // domains.
                            ArrayList domainList = DomainHandler.getConfiguredList(1L);
                            for (Object object : domainList) {
                                Properties properties = (Properties) object;
                                String inputDomainName = properties.getProperty("DOMAIN_NAME");

                                String normalTableName = "AUDUnusualCountNormalBehavior";
                                Hashtable userTable = new Hashtable();
                                domainTable.put(inputDomainName, userTable);

                                int hourKey = hour;
                                // The baseline keeps one column per hour. For example, hour 15
                                // reads HOUR_15_COUNT.
                                String hourTableKey = "HOUR_" + Integer.toString(hourKey) + "_COUNT";
                                if (analyticsDebuggingLogEnabled) {
                                    String extraLog = "unusualCount:hour start:hour:" + hour + " ,for domain:" + inputDomainName;
                                    printMemoryDetails(extraLog);
                                }
                                // Runs one paged query per count activity id, restricted to the
                                // domain, so each page holds only one activity's rows.
                                for (int i = 0; i < unusualCountActivityIds.size(); i++) {
                                    int startCount = 1;
                                    int activityIdValue = (int) unusualCountActivityIds.get(i);
                                    SelectQuery sq = new SelectQueryImpl(Table.getTable(normalTableName));

                                    Criteria criteria = new Criteria(Column.getColumn(normalTableName, "DOMAIN_NAME"), inputDomainName, QueryConstants.EQUAL);
                                    criteria = criteria.and(new Criteria(Column.getColumn(normalTableName, "ACTIVITY_ID"), activityIdValue, QueryConstants.EQUAL));

                                    sq.setCriteria(criteria);
                                    sq.addSelectColumn(Column.getColumn(normalTableName, "UNIQUE_ID"));
                                    sq.addSelectColumn(Column.getColumn(normalTableName, "REPORT_ID"));
                                    sq.addSelectColumn(Column.getColumn(normalTableName, "SID"));
                                    sq.addSelectColumn(Column.getColumn(normalTableName, "REPORT_TYPE"));
                                    sq.addSelectColumn(Column.getColumn(normalTableName, "NAME"));
                                    sq.addSelectColumn(Column.getColumn(normalTableName, "STAT_TYPE"));
                                    sq.addSelectColumn(Column.getColumn(normalTableName, "ACTIVITY_ID"));
                                    sq.addSelectColumn(Column.getColumn(normalTableName, "DOMAIN_NAME"));
                                    sq.addSelectColumn(Column.getColumn(normalTableName, hourTableKey));
                                    // On MSSQL the pages are ordered by UNIQUE_ID, so that paging
                                    // by Range returns consistent windows.
                                    if (CommonUtil.getDBServerName().equalsIgnoreCase("mssql")) {
                                        sq.addSortColumn(new SortColumn(Column.getColumn(normalTableName, "UNIQUE_ID"), true));
                                    }
                                    // Fetches pages of checkingBatchSize rows starting at 1, then
                                    // 25001, and so on. The loop stops at the first short page:
                                    // with 60000 rows, the third page holds 10000 and ends the
                                    // loop, and with exactly 50000 rows a third, empty page ends
                                    // it.
                                    while (true) {
                                        if (Boolean.TRUE) {
                                            Range range = new Range(startCount, checkingBatchSize);
                                            sq.setRange(range);
                                            logger.log(Level.INFO, "Analytics CountCache; executed query for  domain:" + inputDomainName + " Activity ID: " + activityIdValue + " Range is:" + startCount + " " + (startCount + checkingBatchSize));
                                            startCount += checkingBatchSize;

                                            String sql = RelationalAPI.getInstance().getSelectSQL(sq);
                                            if (CommonUtil.getDBServerName().equalsIgnoreCase("mssql")) {
                                                // On MSSQL, double quotes and their HTML-escaped
                                                // form are removed from the generated SQL before it
                                                // runs.
                                                sql = sql.replace("\"", "").replace("&quot;", "");
                                            }
                                            resultSet = QueryUtil.executeQuery("Weekly crunched data for modelling", statement, sql);

                                            int rowCount = 0;
                                            while (resultSet.next()) {
                                                rowCount++;
                                                long reportId = Long.valueOf(resultSet.getLong("REPORT_ID"));
                                                // Key rules match the counting path below: an
                                                // upper-case SID for user rows, and a lower-case
                                                // NAME for COMPUTER rows.
                                                String sid = resultSet.getString("SID").toUpperCase();
                                                if (resultSet.getString("REPORT_TYPE").equalsIgnoreCase("COMPUTER")) {
                                                    sid = resultSet.getString("NAME").toLowerCase();
                                                }
                                                // Raises the hour's baseline value to at least the
                                                // report's floor, or to defaultThresholdCount when
                                                // the report has none. For example, a baseline of 3
                                                // with floor 10 becomes 10, and 22 stays 22.
                                                thresholdCount = Long.valueOf(resultSet.getLong(hourTableKey));
                                                String statType = resultSet.getString("STAT_TYPE");
                                                Long backupThresholdCount = defaultThresholdCount;
                                                if (reportThresholdCount.containsKey(reportId)) {
                                                    backupThresholdCount = (long) reportThresholdCount.get(reportId);
                                                }
                                                // The floor is applied before the stat type is
                                                // checked, so meanCount holds the same raised value
                                                // for non-Threshold rows.
                                                if (thresholdCount < backupThresholdCount) {
                                                    thresholdCount = backupThresholdCount;
                                                }
                                                userTable = (Hashtable) domainTable.get(inputDomainName);
                                                if (!userTable.containsKey(sid)) {
                                                    userTable.put(sid, new Hashtable());
                                                }
                                                Hashtable reportTable = (Hashtable) userTable.get(sid);
                                                if (!reportTable.containsKey(reportId)) {
                                                    reportTable.put(reportId, new Hashtable());
                                                }
                                                Hashtable countTable = (Hashtable) reportTable.get(reportId);
                                                // An existing occuringCount is kept. Counts recorded
                                                // while the table is loading therefore carry over,
                                                // and a key's Threshold and Mean rows both write to
                                                // one count table.
                                                if (!countTable.containsKey("occuringCount")) {
                                                    countTable.put("occuringCount", 0L);
                                                }
                                                // A STAT_TYPE of "Threshold", in any case, fills
                                                // thresholdCount; any other stat type fills
                                                // meanCount.
                                                if (statType.equalsIgnoreCase("Threshold")) {
                                                    countTable.put("thresholdCount", thresholdCount);
                                                } else {
                                                    countTable.put("meanCount", (long) thresholdCount);
                                                }
                                                // The flag is reset for each baseline row loaded. A
                                                // key loaded twice can therefore alert again if its
                                                // count is already over the threshold.
                                                countTable.put("isThresholdReached", false);

                                            }
                                            if (resultSet != null) {
                                                resultSet.close();
                                            }
                                            // A page shorter than the batch means the activity's
                                            // rows have all been read; the log shows how many keys
                                            // the domain now holds.
                                            if (rowCount < checkingBatchSize) {
                                                logger.log(Level.INFO, "Analytics CountCache updated for  domain:" + inputDomainName + " Activity ID: " + activityIdValue + " User Count is:" + ((Hashtable) domainTable.get(inputDomainName)).size());
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (analyticsDebuggingLogEnabled) {
                                    String extraLog = "unusualCount: hour end:" + hour + " ,for domain:" + inputDomainName + " ,userTableSize:" + userTable.size();
                                    printMemoryDetails(extraLog);
                                }
                            }
                            // Alerts for this hour are switched on only after every domain has
                            // loaded. If the build throws first, the flag stays true, and that
                            // hour counts without alerting until it is removed.
                            domainTable.put("initialHourConfig", false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            try {
                                if (statement != null) {
                                    statement.close();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            try {
                                if (connection != null) {
                                    connection.close();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            try {
                                if (resultSet != null) {
                                    resultSet.close();
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }

                    }
                    unusualCountUpdation = true;
                }

            } else {
                // Counting path. Both hours are cached here, so get returns this hour's table; the
                // row's domain and key get tables of their own if absent.
                Hashtable domainTable = (Hashtable) unusualCountHourTable.get(hour);
                if (!domainTable.containsKey(eventDomainName)) {
                    domainTable.put(eventDomainName, new Hashtable());
                }
                // A hour table that lacks the flag is treated as still loading, so it never
                // alerts.
                Boolean initialHourConfig = true;
                if (domainTable.containsKey("initialHourConfig")) {
                    initialHourConfig = (Boolean) domainTable.get("initialHourConfig");
                }

                Hashtable userTable = (Hashtable) domainTable.get(eventDomainName);
                // Keys that are not in the baseline start with empty counters. With no baseline
                // they later get defaultThresholdCount as their threshold.
                if (!userTable.containsKey(userSid)) {
                    userTable.put(userSid, new Hashtable());
                }
                Hashtable reportTable = (Hashtable) userTable.get(userSid);
                for (int i = 0; i < reportIdsList.size(); i++) {
                    long reportId = (long) reportIdsList.get(i);
                    if (!reportTable.containsKey(reportId)) {
                        reportTable.put(reportId, new Hashtable());
                    }
                    Hashtable countTable = (Hashtable) reportTable.get(reportId);

                    if (!countTable.containsKey("occuringCount")) {
                        countTable.put("occuringCount", 0L);
                        countTable.put("isThresholdReached", false);
                    }
                    // The counter is read, incremented and written back without a lock, so two
                    // workers can read the same value at once.
                    count = (long) countTable.get("occuringCount");
                    count++;
                    countTable.put("occuringCount", count);

                    // The count is always stored, but the threshold is compared only after loading
                    // has finished.
                    if (!initialHourConfig) {

                        // A key with no baseline gets defaultThresholdCount, which is stored so
                        // that later events compare against the same value.
                        if (countTable.containsKey("thresholdCount")) {
                            thresholdCount = (long) countTable.get("thresholdCount");
                        } else {
                            thresholdCount = defaultThresholdCount;
                            countTable.put("thresholdCount", thresholdCount);
                        }
                        Boolean flagsetforBreachAlert = false;
                        // The compare and the flag set happen together under lock1, so each key's
                        // counter sends at most one alert per hour table.
                        synchronized (lock1) {
                            if (count > thresholdCount && !(Boolean) countTable.get("isThresholdReached")) {
                                flagsetforBreachAlert = true;
                                countTable.put("isThresholdReached", true);
                            }
                        }
                        // With threshold 15, counts 1 through 15 send nothing, the 16th sends the
                        // alert, and the 17th onward find isThresholdReached true and send
                        // nothing.
                        if (flagsetforBreachAlert) {
                            if (count > thresholdCount) {
                                if (countTable.containsKey("meanCount")) {
                                    meanCount = (long) countTable.get("meanCount");
                                }
                                sendThresoldBreachAlert(eventDomainName, reportId, userSid, name, hour, count, thresholdCount, meanCount, timeGenerated);
                            }
                        }

                    }
                }
            }

        } catch (Exception e) {
            logger.log(Level.INFO, "Exception in analytics count: Row: " + r + " Event Domain: " + eventDomainName + " Report Type: " + reportType);
            e.printStackTrace();
        }
    }

    /**
     * Returns {"sid", "name"} for logon, file and user-management rows. A SID wrapped as "%{...}"
     * is unwrapped and trimmed, so "%{ABC }" gives "ABC". Rows from any other table get empty
     * strings.
     */
    public HashMap getNameAndSidFromRow(Row r) {
        String userSid = "", name = "";
        HashMap sidMap = new HashMap();
        String rowTableName = r.getTableName();
        if (rowTableName.equalsIgnoreCase("AUDLogonInfo") || rowTableName.equalsIgnoreCase("AUDFileAuditInfo")) {
            userSid = (String) r.get("USER_SID");
            // A null USER_SID is only logged and is returned as null. Callers that upper-case it
            // then throw inside their own catch.
            if (userSid != null && userSid.startsWith("%{")) {
                userSid = userSid.substring(2, userSid.length() - 1).trim();
            } else if (userSid == null) {
                logger.log(Level.INFO, "Null value in analytics Row: " + r);
            }
            name = (String) r.get("USERNAME");
        }

        // User-management rows take the caller's name and SID. Unlike the logon branch, a null SID
        // here throws at startsWith.
        if (rowTableName.equalsIgnoreCase("AUDUserMgmt")) {
            name = (String) r.get("CALLER_USER_NAME");
            userSid = (String) r.get("CALLER_USER_SID");
            if (userSid.startsWith("%{")) {
                userSid = userSid.substring(2, userSid.length() - 1).trim();
            }
        }
        sidMap.put("sid", userSid);
        sidMap.put("name", name);
        return sidMap;
    }

    /**
     * Builds an AUDUnusualCountReport row, saves it, then passes it to AnalyticsAlertListener. The
     * activity details come from getActivityMapForUser. If no activity id can be found, the
     * unboxing cast throws, and the catch leaves nothing saved.
     */
    public void sendThresoldBreachAlert(String eventDomainName, Long reportId, String userSid, String name, Integer hour, Long count, Long thresholdCount, Long meanCount, Long timeGenerated) {
        try {
            Row unusualCountRow = new Row("AUDUnusualCountReport");
            // For the SID S-1-0-0, the stored name is replaced with the label "Bad UserNames".
            if (userSid.equalsIgnoreCase("S-1-0-0")) {
                name = "Bad UserNames";
            }
            unusualCountRow.set("NAME", name);
            unusualCountRow.set("SID", userSid);
            unusualCountRow.set("REPORT_ID", reportId);
            unusualCountRow.set("DOMAIN_NAME", eventDomainName);
            unusualCountRow.set("UNUSUAL_COUNT", count);
            unusualCountRow.set("HOUR_OF_ACTIVITY", hourActivityTimeMap.get(hour));
            unusualCountRow.set("TIME_GENERATED", timeGenerated);

            // The stored MEAN_COUNT comes from the cache, but the message's mean argument is
            // activityMap's "mean": the hour's Mean baseline value, or 0 when only the reference
            // table matched.
            HashMap activityMap = getActivityMapForUser(userSid, reportId, "AUDUnusualCountNormalBehavior", hour, eventDomainName);
            unusualCountRow.set("MEAN_COUNT", meanCount);

            // The activity id picks the localized message. The plain text built on the next line
            // is used when unusualReportsMessageMap has no key for it.
            int activityId = (int) activityMap.get("activityId");
            unusualCountRow.set("ACTIVITY_ID", activityId);
            unusualCountRow.set("ACTIVITY_TYPE", activityMap.get("activityType"));

            String message = name + " did a " + activityMap.get("activityType") + " in the hour " + hourActivityTimeMap.get(hour) + ".";
            if (unusualReportsMessageMap == null) {
                setunusualReportsMessageMap();
            }
            // The message arguments, in order, are threshold, name, hour label, mean and activity
            // type. The resource bundle defines where each one appears.
            if (unusualReportsMessageMap != null && unusualReportsMessageMap.size() > 0) {
                String messageKey = (String) unusualReportsMessageMap.get(activityId);
                if (messageKey != null && !messageKey.equals("")) {
                    message = rb.handleGetObject(messageKey, new String[]{thresholdCount.toString(), name, (String) hourActivityTimeMap.get(hour), ((Long) activityMap.get("mean")).toString(), (String) activityMap.get("activityType")});
                }
            }
            unusualCountRow.set("MESSAGE", message);
            unusualCountRow.set("THRESHOLD_COUNT", thresholdCount);
            unusualCountRow.set("NOTES", "");

            // The report row is saved first, and the alert listener gets the same Row only after
            // add returns without throwing.
            DataObject dataObject = CommonUtil.getPersistence().constructDataObject();
            dataObject.addRow(unusualCountRow);
            CommonUtil.getPersistence().add(dataObject);
            AnalyticsAlertListener.getInstance().process(unusualCountRow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the Mean baseline row for a key, report and domain. From it, the hour's value becomes
     * "mean", ACTIVITY_ID becomes "activityId", and the localized type becomes "activityType".
     * With no baseline row it uses getActivityMapFromReferenceTable instead, and an exception
     * returns an empty map.
     */
    public HashMap getActivityMapForUser(String userSid, Long reportId, String normalTableName, Integer hour, String domainName) {
        HashMap activityMap = new HashMap();
        try {

            Criteria crit = new Criteria(Column.getColumn(normalTableName, "STAT_TYPE"), "Mean", QueryConstants.EQUAL);
            // Keys that start with "S-" are SIDs, including "S-ALL". Any other key is a lower-case
            // computer name, so it is matched against NAME instead.
            if (userSid.startsWith("S-")) {
                crit = crit.and(new Criteria(Column.getColumn(normalTableName, "SID"), userSid, QueryConstants.EQUAL));
            } else {
                crit = crit.and(new Criteria(Column.getColumn(normalTableName, "NAME"), userSid, QueryConstants.EQUAL));
            }
            crit = crit.and(new Criteria(Column.getColumn(normalTableName, "REPORT_ID"), reportId, QueryConstants.EQUAL));
            crit = crit.and(new Criteria(Column.getColumn(normalTableName, "DOMAIN_NAME"), domainName, QueryConstants.EQUAL));

            // Only the first matching row is used; the query has no order, so which row comes
            // first when several match is not specified.
            DataObject initialDO = CommonUtil.getPersistence().get(normalTableName, crit);
            if (!initialDO.isEmpty()) {
                Row row = initialDO.getFirstRow(normalTableName);
                int hourKey = hour;
                String hourTableKey = "HOUR_" + Integer.toString(hourKey) + "_COUNT";
                activityMap.put("mean", (Long) row.get(hourTableKey));
                activityMap.put("activityId", (Integer) row.get("ACTIVITY_ID"));
                activityMap.put("activityType", rb.getString("adap.adanalytics.unusual_activity") + rb.getString((String) row.get("ACTIVITY_TYPE")));
            } else {
                activityMap = getActivityMapFromReferenceTable(reportId);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return activityMap;
    }

    /**
     * Looks up the report's initial configuration by REPORT_CV_ID, with mean fixed at 0. Returns
     * an empty map when no configuration row exists or the query fails, which callers that unbox
     * "activityId" do not check for.
     */
    public HashMap getActivityMapFromReferenceTable(long reportId) {
        HashMap activityMap = new HashMap();

        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("AUDAnalyticsReference"));

            Join join = new Join("AUDAnalyticsReference", "AUDAnalyticsInitialConf",
                    new String[]{"CONF_ID"}, new String[]{"CONF_ID"}, Join.INNER_JOIN);
            sq.addJoin(join);
            Column col = Column.getColumn("AUDAnalyticsReference", "REPORT_CV_ID");
            Criteria criteria = new Criteria(col, reportId, QueryConstants.EQUAL);

            sq.setCriteria(criteria);
            sq.addSelectColumn(Column.getColumn("AUDAnalyticsReference", "*"));
            sq.addSelectColumn(Column.getColumn("AUDAnalyticsInitialConf", "*"));

            DataObject dob = CommonUtil.getPersistence().get(sq);
            // Only the first configuration row is used when the join returns more than one.
            if (!dob.isEmpty()) {
                Iterator iter = dob.getRows("AUDAnalyticsInitialConf", (Criteria) null);
                Row row = (Row) iter.next();
                activityMap.put("mean", 0L);
                int activityId = (int) row.get("ACTIVITY_ID");
                activityMap.put("activityId", activityId);

                // Resource activities 3, 6 and 11 get the first-time prefix; every other activity
                // gets the unusual-activity prefix.
                if (activityId == 3 || activityId == 6 || activityId == 11) {
                    activityMap.put("activityType", rb.getString("adap.adanalytics.first_time") + rb.getString((String) row.get("ACTIVITY_TYPE")));
                } else {
                    activityMap.put("activityType", rb.getString("adap.adanalytics.unusual_activity") + rb.getString((String) row.get("ACTIVITY_TYPE")));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activityMap;
    }

    /**
     * Removes cached hours that are too far back. The distance is taken from the hour after the
     * current one, and hours at distance timeDiffParam through 22 are removed. With timeDiffParam
     * 4 and current hour 14 (reference 15), hours 12 to 15 and 16 stay, and 11 back to 17 go.
     */
    public void checkAndRemoveUnwantedHours(Hashtable unusualTable, Integer currentTimeHour) {
        // Incrementing the boxed parameter changes only the local copy, so the caller's value is
        // not altered.
        currentTimeHour++;
        try {
            Set<Integer> hours = unusualTable.keySet();
            Set<Integer> removedKeys = new HashSet();
            for (Integer hour : hours) {
                int timeDiff = currentTimeHour - hour;
                if (timeDiff < 0) {
                    timeDiff = timeDiff + 24;
                }
                // A distance of 23 is kept; that is the hour after the reference hour, which
                // checkForUnusualCount may already have preloaded.
                if (timeDiff >= timeDiffParam && timeDiff <= 22) {
                    removedKeys.add(hour);
                }
            }
            // Keys are removed only after the loop ends, so the set being iterated is not modified
            // during iteration.
            unusualTable.keySet().removeAll(removedKeys);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alerts when a user, host or All key is active in an hour that lies outside its usual window.
     * The hour cache lists only keys whose window excludes that hour, each with a flag that allows
     * one alert. When the row's hour is not cached, the call tries to build it and checks nothing
     * for this row.
     */
    public void checkForUnusualTime(Row r, String eventDomainName, ArrayList reportIdsList, String reportType) {
        Statement stmt = null;
        Connection connection = null;
        ResultSet resultSet = null;
        try {
            Long currentTime = System.currentTimeMillis();
            Long timeGenerated = 0L;
            try {
                timeGenerated = (Long) r.get("TIME_GENERATED");
            } catch (Exception e) {
                timeGenerated = (Long) r.get("CREATION_TIME");
            }
            int hour = TimeUtil.getHourFromTimeGenerated(timeGenerated);
            int currentTimeHour = TimeUtil.getHourFromTimeGenerated(currentTime / 1000);

            HashMap sidNameMap = getNameAndSidFromRow(r);
            // Unlike the count check, S-1-5-7 is not skipped here. Keys use the same casing and
            // computer and All rules as the count cache.
            String userSid = ((String) sidNameMap.get("sid")).toUpperCase();
            String name = (String) sidNameMap.get("name");

            if (reportType.equalsIgnoreCase("computer")) {
                String reportTableName = r.getTableName();
                if (reportTableName.equalsIgnoreCase("AUDLogonInfo")) {
                    userSid = ((String) r.get("CLIENT_HOST_NAME")).toLowerCase();
                    name = (String) r.get("CLIENT_HOST_NAME");
                    if (isIpAddress(userSid)) {
                        return;
                    }
                }
            }
            if (reportType.equalsIgnoreCase("ALL")) {
                userSid = "S-ALL";
                name = "All Users";
            }

            // Only the row's own hour is checked, and no next hour is preloaded; the first row of
            // each new hour triggers its build.
            if (unusualTimeHourTable.containsKey(hour)) {
                Hashtable domainTable = (Hashtable) unusualTimeHourTable.get(hour);
                if (!domainTable.containsKey(eventDomainName)) {
                    domainTable.put(eventDomainName, new Hashtable());
                }

                Boolean initialHourConfig = true;
                if (domainTable.containsKey("initialHourConfig")) {
                    initialHourConfig = (Boolean) domainTable.get("initialHourConfig");
                }

                // While the hour is still loading, no keys are checked and none are added.
                if (!initialHourConfig) {
                    for (int i = 0; i < reportIdsList.size(); i++) {
                        long reportId = (long) reportIdsList.get(i);
                        Hashtable reportTable = (Hashtable) domainTable.get(eventDomainName);
                        if (!reportTable.containsKey(reportId)) {
                            reportTable.put(reportId, new Hashtable());
                        }
                        Hashtable userTable = (Hashtable) reportTable.get(reportId);
                        Boolean flagSetforAlert = false;

                        // An alert is due only when the key is in the table with the value false.
                        // Keys that are absent either had this hour inside their usual window or
                        // had no baseline, and get no alert.
                        synchronized (lock2) {
                            if (userTable.containsKey(userSid) && !(Boolean) userTable.get(userSid)) {
                                flagSetforAlert = true;
                                userTable.put(userSid, true);
                            }
                        }
                        if (flagSetforAlert && userTable.containsKey(userSid)) {
                            sendTimeBreachAlert(eventDomainName, reportId, userSid, name, hour, timeGenerated);
                        }
                    }
                }
            } else {
                
                // Claims the single time build slot. A concurrent caller finds the flag false and
                // returns without checking its row.
                Boolean updationCheck = false;
                synchronized (timeObjLock) {
                    if (unusualTimeUpdation) {
                        unusualTimeUpdation = false;
                        updationCheck = true;
                    }
                }
                if (updationCheck) {

                    // Builds only within the window. With timeDiffParam 4 and current hour 14, a
                    // row for hour 12 (diff 2) builds hour 12, while a row for hour 8 (diff 6)
                    // builds nothing.
                    checkAndRemoveUnwantedHours(unusualTimeHourTable, currentTimeHour);
                    int timeDiff = currentTimeHour - hour;
                    if (timeDiff < 0) {
                        timeDiff = timeDiff + 24;
                    }
                    // If the row's hour is outside the window, nothing is built, and the flag is
                    // still restored below.
                    if (timeDiff < timeDiffParam || timeDiff >= 22) {

                        try {
                            connection = RelationalAPI.getInstance().getConnection();
                            stmt = connection.createStatement();
                            Hashtable domainTable = new Hashtable();
                            // The table is added before it is filled, with initialHourConfig true.
                            // Rows that arrive during the load see it and do nothing.
                            unusualTimeHourTable.put(hour, domainTable);
                            domainTable.put("initialHourConfig", true);
                            ArrayList domainList = DomainHandler.getConfiguredList(1L);

                            for (Object object : domainList) {
                                int startCount = 1;
                                Properties properties = (Properties) object;
                                String inputDomainName = properties.getProperty("DOMAIN_NAME");

                                if (analyticsDebuggingLogEnabled) {
                                    String extraLog = "unusualTime:hour start:hour:" + hour + " ,for domain:" + inputDomainName;
                                    printMemoryDetails(extraLog);
                                }
                                String normalTableName = "AUDUnusualTimeNormalBehavior";

                                // Every configured domain gets a report map, even one with no
                                // baseline rows, so the checking path can always find its domain.
                                if (!domainTable.containsKey(inputDomainName)) {
                                    domainTable.put(inputDomainName, new Hashtable());
                                }

                                SelectQuery sq = new SelectQueryImpl(Table.getTable(normalTableName));
                                Column col = Column.getColumn(normalTableName, "DOMAIN_NAME");
                                Criteria criteria = new Criteria(col, inputDomainName, QueryConstants.EQUAL);
                                sq.addSelectColumn(Column.getColumn(normalTableName, "UNIQUE_ID"));
                                sq.addSelectColumn(Column.getColumn(normalTableName, "REPORT_ID"));
                                sq.addSelectColumn(Column.getColumn(normalTableName, "SID"));
                                sq.addSelectColumn(Column.getColumn(normalTableName, "REPORT_TYPE"));
                                sq.addSelectColumn(Column.getColumn(normalTableName, "NAME"));
                                sq.addSelectColumn(Column.getColumn(normalTableName, "START_TIME"));
                                sq.addSelectColumn(Column.getColumn(normalTableName, "END_TIME"));
                                sq.addSelectColumn(Column.getColumn(normalTableName, "DOMAIN_NAME"));
                                sq.setCriteria(criteria);
                                if (CommonUtil.getDBServerName().equalsIgnoreCase("mssql")) {
                                    sq.addSortColumn(new SortColumn(Column.getColumn(normalTableName, "UNIQUE_ID"), true));
                                }
                                while (true) {
                                    if (Boolean.TRUE) {
                                        Range range = new Range(startCount, checkingBatchSize);
                                        sq.setRange(range);
                                        logger.log(Level.INFO, "Analytics TimeCache; executed query for  domain:" + inputDomainName + " Range is:" + startCount + " " + (startCount + checkingBatchSize));
                                        startCount += checkingBatchSize;
                                        String sql = RelationalAPI.getInstance().getSelectSQL(sq);
                                        if (CommonUtil.getDBServerName().equalsIgnoreCase("mssql")) {
                                            sql = sql.replace("\"", "").replace("&quot;", "");
                                        }
                                        resultSet = QueryUtil.executeQuery("Weekly crunched data for modelling", stmt, sql);
                                        int rowCount = 0;
                                        while (resultSet.next()) {
                                            rowCount++;
                                            long reportId = Long.valueOf(resultSet.getLong("REPORT_ID"));
                                            String sid = resultSet.getString("SID").toUpperCase();
                                            if (resultSet.getString("REPORT_TYPE").equalsIgnoreCase("COMPUTER")) {
                                                sid = resultSet.getString("NAME").toLowerCase();
                                            }
                                            int startTime = Integer.valueOf(resultSet.getInt("START_TIME"));
                                            int endTime = Integer.valueOf(resultSet.getInt("END_TIME"));
                                            // Only keys whose usual start-end window does not
                                            // include this hour are stored, each with false, so
                                            // these are the only keys that can alert in this hour.
                                            if (!hourBetweenStartTimeAndEndTime(hour, startTime, endTime)) {
                                                Hashtable reportTable = (Hashtable) domainTable.get(inputDomainName);
                                                if (!reportTable.containsKey(reportId)) {
                                                    reportTable.put(reportId, new Hashtable());
                                                }
                                                Hashtable userTable = (Hashtable) reportTable.get(reportId);
                                                if (!userTable.containsKey(sid)) {
                                                    userTable.put(sid, false);
                                                }
                                            }
                                        }
                                        if (resultSet != null) {
                                            resultSet.close();
                                        }
                                        if (rowCount < checkingBatchSize) {
                                            logger.log(Level.INFO, "Analytics TimeCache updated for  domain:" + inputDomainName + " User Count is:" + ((Hashtable) domainTable.get(inputDomainName)).size());
                                            break;
                                        }
                                    }
                                }
                                if (analyticsDebuggingLogEnabled) {
                                    String extraLog = "unusualTime:hour end: hour:" + hour + " ,for domain:" + inputDomainName + " ,userTableSize:" + ((Hashtable) domainTable.get(inputDomainName)).size();
                                    printMemoryDetails(extraLog);
                                }
                            }
                            // Checks are switched on only after all domains have loaded. If the
                            // build throws, the hour stays silent until
                            // checkAndRemoveUnwantedHours removes it.
                            domainTable.put("initialHourConfig", false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            try {
                                if (stmt != null) {
                                    stmt.close();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            try {
                                if (connection != null) {
                                    connection.close();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            try {
                                if (resultSet != null) {
                                    resultSet.close();
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                    }
                    unusualTimeUpdation = true;
                }
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception in analytics time: Row: " + r + " Event Domain: " + eventDomainName + " Report Type: " + reportType);
            e.printStackTrace();
        }
    }

    /**
     * Builds an AUDUnusualTimeReport row and reads the key's usual window again from the baseline.
     * The row is saved and sent to AnalyticsAlertListener only if the hour still falls outside
     * that window.
     */
    public void sendTimeBreachAlert(String eventDomainName, Long reportId, String userSid, String name, Integer hour, Long timeGenerated) {
        try {
            Row unusualTimeRow = new Row("AUDUnusualTimeReport");
            if (userSid.equalsIgnoreCase("S-1-0-0")) {
                name = "Bad UserNames";
            }
            unusualTimeRow.set("NAME", name);
            unusualTimeRow.set("SID", userSid);
            unusualTimeRow.set("REPORT_ID", reportId);
            unusualTimeRow.set("DOMAIN_NAME", eventDomainName);
            unusualTimeRow.set("UNUSUAL_TIME_HOUR", hourActivityTimeMap.get(hour));
            unusualTimeRow.set("TIME_GENERATED", timeGenerated);
            unusualTimeRow.set("ACTIVITY_COUNT", 0L);
            unusualTimeRow.set("NOTES", "");

            int startTime = 0, endTime = 0;
            String startTimeString = "-", endTimeString = "-";

            String normalTableName = "AUDUnusualTimeNormalBehavior";
            String activityType = "";
            // Keys starting with "S-" match the SID column, and other keys, which are computer
            // names, match NAME. This is the same rule getActivityMapForUser follows.
            Criteria crit = new Criteria(Column.getColumn(normalTableName, "DOMAIN_NAME"), eventDomainName, QueryConstants.EQUAL);
            if (userSid.startsWith("S-")) {
                crit = crit.and(new Criteria(Column.getColumn(normalTableName, "SID"), userSid, QueryConstants.EQUAL));
            } else {
                crit = crit.and(new Criteria(Column.getColumn(normalTableName, "NAME"), userSid, QueryConstants.EQUAL));
            }
            crit = crit.and(new Criteria(Column.getColumn(normalTableName, "REPORT_ID"), reportId, QueryConstants.EQUAL));

            DataObject initialDO = CommonUtil.getPersistence().get(normalTableName, crit);
            int activityId;
            String message;
            // The first baseline row gives the start and end hours, their display strings, and the
            // activity. With no row, the bounds stay 0 and the strings stay "-".
            if (!initialDO.isEmpty()) {
                Row row = initialDO.getFirstRow(normalTableName);
                startTime = (int) row.get("START_TIME");
                endTime = (int) row.get("END_TIME");
                startTimeString = (String) row.get("START_TIME_STRING");
                endTimeString = (String) row.get("END_TIME_STRING");
                activityId = (int) row.get("ACTIVITY_ID");
                activityType = rb.getString("adap.adanalytics.unusual_activity") + rb.getString((String) row.get("ACTIVITY_TYPE"));
                unusualTimeRow.set("ACTIVITY_TYPE", activityType);
                message = name + " did a " + activityType;
            } else {
                HashMap activityMap = getActivityMapFromReferenceTable(reportId);
                activityId = (int) activityMap.get("activityId");
                activityType = (String) activityMap.get("activityType");

                unusualTimeRow.set("ACTIVITY_TYPE", activityType);
                message = name + " did a " + activityType;
            }
            if (unusualReportsMessageMap == null) {
                setunusualReportsMessageMap();
            }
            // The message arguments, in order, are name, hour label, usual start string, usual end
            // string and activity type.
            if (unusualReportsMessageMap != null && unusualReportsMessageMap.size() > 0) {
                String messageKey = (String) unusualReportsMessageMap.get(activityId);
                if (messageKey != null && !messageKey.equals("")) {
                    message = rb.handleGetObject(messageKey, new String[]{name, (String) hourActivityTimeMap.get(hour), startTimeString, endTimeString, activityType});
                }
            }
            unusualTimeRow.set("ACTIVITY_ID", activityId);
            unusualTimeRow.set("MESSAGE", message);
            unusualTimeRow.set("GENERAL_START_TIME", startTimeString);
            unusualTimeRow.set("GENERAL_END_TIME", endTimeString);
            unusualTimeRow.set("NOTES", "");

            // This repeats the window test the cache build applied, using the bounds just read. A
            // baseline that changed since the cache was loaded can stop the alert here.
            if (!hourBetweenStartTimeAndEndTime(hour, startTime, endTime)) {

                DataObject dataObject = CommonUtil.getPersistence().constructDataObject();
                dataObject.addRow(unusualTimeRow);
                CommonUtil.getPersistence().add(dataObject);
                AnalyticsAlertListener.getInstance().process(unusualTimeRow);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a 0 to 23 hour into a 12-hour label. Hour 0 gives "12 AM" and hour 12 gives "12 PM",
     * while 15 gives "3PM" and 9 gives "9AM", with no space.
     */
    public String getHourFromNumber(int hourNumber) {

        String hour = "";
        try {
            if (hourNumber == 0) {
                hour = "12 AM";
            } else if (hourNumber == 12) {
                hour = "12 PM";
            } else if (hourNumber > 12) {
                hour = Integer.toString(hourNumber - 12) + "PM";
            } else {
                hour = Integer.toString(hourNumber) + "AM";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hour;
    }

    /**
     * Returns true when the hour lies in the usual window, with the start included and the end
     * excluded. When start is greater than end, the window crosses midnight. When both are 0 (or
     * negative), there is no window, and every hour counts as usual.
     */
    public Boolean hourBetweenStartTimeAndEndTime(Integer hour, Integer startTime, Integer endTime) {
        // Bounds of 0 and 0 mean no usual window is known, and the method returns true without
        // comparing the hour.
        if (startTime > 0 || endTime > 0) {
            // For a window that crosses midnight, such as start 22 and end 6, hour 23 or 3 is
            // inside and gives true, while hour 10 is outside and gives false.
            if (startTime > endTime) {
                if (hour < startTime && hour >= endTime) {
                    return false;
                }
            } else {
                // For a normal window with start 9 and end 17, hour 9 gives true, but hour 17 or 8
                // gives false because the end is exclusive.
                if (hour < startTime || hour >= endTime) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Used to skip computer counters whose client is given as an address, because computer
     * baselines are keyed by host name.
     */
    private static boolean isIpAddress(String ip) {
        return isIpv4Address(ip) || isIpv6Address(ip);
    }

    private static Boolean isIpv4Address(String ip) {
        Pattern ipv4Pattern = Pattern.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}"
            + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

        Matcher matcher = ipv4Pattern.matcher(ip);
        if (matcher.matches()) {
            return true;
        }
        return false;
    }

    /**
     * Accepts either eight colon-separated groups of 1 to 4 hex digits, or a form with a single
     * "::" and up to a full group list on either side, such as "fe80::1".
     */
    private static Boolean isIpv6Address(String ip) {
        Pattern ipv6StdPattern = Pattern.compile("^(?:[0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}$");
        // The two optional group lists around "::" do not limit their total group count, so this
        // check is looser than the full form.
        Pattern ipv6CompressedPattern = Pattern.compile("^((?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?)::"
            + "((?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?)$");

        Matcher matcher = ipv6StdPattern.matcher(ip);
        Matcher matcher2 = ipv6CompressedPattern.matcher(ip);
        if (matcher.matches() || matcher2.matches()) {
            return true;
        }
        return false;
    }

    /**
     * Alerts the first time a source reaches a destination not seen before for a report. Examples
     * are a user reaching a new host, a client a new server, or a source a new process. A single
     * domain-wide cache is built once from the usual-resource tables, and each alert adds the new
     * pair to both the cache and the database.
     */
    public void checkForUnusualResource(Row r, String eventDomainName, ArrayList reportIdsList) {
        try {
            logger.log(Level.FINE, "Inside unusualResource checking for the row: " + r );
            Long timeGenerated = 0L;
            try {
                timeGenerated = (Long) r.get("TIME_GENERATED");
            } catch (Exception e) {
                timeGenerated = (Long) r.get("CREATION_TIME");
            }

            // processPath keeps the full APPLICATION_NAME, so the process row written by
            // sendUnsualResourceAlert stores the path while the cache uses only the file name.
            String userOrSource = "", clientOrProcess = "", userOrSourceName = "", processPath = "";
            String rowTableName = r.getTableName();
            if (rowTableName.equalsIgnoreCase("AUDLogonInfo")) {
                userOrSource = (String) r.get("USER_SID");
                clientOrProcess = (String) r.get("CLIENT_HOST_NAME");
                userOrSourceName = (String) r.get("USERNAME");
            }
            // When the application name has no dot, clientOrProcess becomes null, the lower-casing
            // below throws, and the outer catch ends the check for that row.
            if (rowTableName.equalsIgnoreCase("AUDComputerAuditInfo")) {
                userOrSource = (String) r.get("SOURCE");
                clientOrProcess = (String) r.get("APPLICATION_NAME");
                processPath = clientOrProcess;
                if (clientOrProcess.contains(".")) {
                    clientOrProcess = clientOrProcess.substring(clientOrProcess.lastIndexOf("\\") + 1, clientOrProcess.length());
                } else {
                    clientOrProcess = null;
                }
            }
            if (rowTableName.equalsIgnoreCase("AUDLogonLogoffInfo")) {
                userOrSource = (String) r.get("CLIENT_HOST_NAME");
                clientOrProcess = (String) r.get("SOURCE");
            }
            // Both values are lower-cased, so that they match the cache keys and list entries,
            // which are also lower-cased when loaded.
            userOrSource = userOrSource.toLowerCase();
            clientOrProcess = clientOrProcess.toLowerCase();

            // Fast path once the cache is built. A destination missing from the source's list is
            // added first, then alerted, so later rows with the same pair find it in the list.
            if (unusualResourceTable.get("updationDone") != null && (Boolean) unusualResourceTable.get("updationDone")) {
                logger.log(Level.FINE, "Inside checking if for unusualResource for the row: " + r );
                Hashtable domainTable = (Hashtable) unusualResourceTable.get("domainTable");
                if (!domainTable.containsKey(eventDomainName)) {
                    domainTable.put(eventDomainName, new Hashtable());
                }
                for (int i = 0; i < reportIdsList.size(); i++) {
                    long reportId = (long) reportIdsList.get(i);
                    Hashtable reportTable = (Hashtable) domainTable.get(eventDomainName);
                    if (!reportTable.containsKey(reportId)) {
                        reportTable.put(reportId, new Hashtable());
                    }
                    Hashtable userTable = (Hashtable) reportTable.get(reportId);
                    if (!userTable.containsKey(userOrSource)) {
                        userTable.put(userOrSource, new ArrayList());
                    }
                    ArrayList serverList = (ArrayList) userTable.get(userOrSource);
                    logger.log(Level.FINE, "unusualResource for row:" + r +" for clientOrProcess: "+clientOrProcess+" for serverList: "+Arrays.toString(serverList.toArray()));
                    // Null or empty destinations are never added or alerted, so a row without a
                    // destination adds an empty source list and nothing more.
                    if (!(clientOrProcess == null) && !clientOrProcess.equals("") && !serverList.contains(clientOrProcess)) {
                        logger.log(Level.INFO, "Checking successful for unusualResource for the row: " + r );
                        serverList.add(clientOrProcess);
                        sendUnsualResourceAlert(userOrSource, userOrSourceName, reportId, clientOrProcess, timeGenerated, eventDomainName, processPath);
                    }
                }
            } else {
                logger.log(Level.FINE, "Inside else checking for unusualResource for the row: " + r );
                Boolean updationCheck = false;
                // The first worker to find no "updationDone" key claims the build. Since this
                // class never removes that key, the resource cache is built only once per class
                // load.
                synchronized (resourceObjLock) {
                    if (!unusualResourceTable.containsKey("updationDone")) {
                        unusualResourceTable.put("updationDone", false);
                        updationCheck = true;
                    }
                }
                // Other workers skip the build. They then reach the check below, find
                // "updationDone" still false, and leave their rows unchecked until the build ends.
                if (updationCheck) {
                    logger.log(Level.FINE, "Inside updation for unusualResource for the row: " + r );
                    unusualResourceTable.put("updationDone", false);

                    Hashtable domainTable = new Hashtable();
                    unusualResourceTable.put("domainTable", domainTable);

                    ArrayList domainList = DomainHandler.getConfiguredList(1L);
                    for (Object object : domainList) {
                        Properties properties = (Properties) object;
                        String inputDomainName = properties.getProperty("DOMAIN_NAME");
                        if (!domainTable.containsKey(inputDomainName)) {
                            domainTable.put(inputDomainName, new Hashtable());
                        }
                        Set<String> tableNameAllKeys = unusualResourceTableColumns.keySet();
                        for (String tableNameKey : tableNameAllKeys) {
                            int valueCount = 0;
                            if (analyticsDebuggingLogEnabled) {
                                String extraLog = "unusualResource: for tableName:" + tableNameKey + " ,for domainName:" + inputDomainName;
                                printMemoryDetails(extraLog);
                            }
                            String normalTableName = tableNameKey;
                            HashMap cols = (HashMap) unusualResourceTableColumns.get(tableNameKey);
                            Column col = Column.getColumn(normalTableName, "DOMAIN_NAME");
                            Criteria criteria = new Criteria(col, inputDomainName, QueryConstants.EQUAL);
                            // User-computer baselines exclude rows with a null USER_SID, so the
                            // loop below reads only rows that have a source.
                            if (normalTableName.equalsIgnoreCase("AUDUsualUserComputerMapping")) {
                                Column col2 = Column.getColumn(normalTableName, "USER_SID");
                                criteria = criteria.and(new Criteria(col2, null, QueryConstants.NOT_EQUAL));
                            }
                            // The paging total is a plain COUNT of UNIQUE_ID or PROCESS_UNIQUE_ID
                            // for the domain. It does not apply the USER_SID filter added above.
                            int rowCount = getRowCountOfAnalyticsTable(normalTableName, inputDomainName, false, false);
                            if (analyticsDebuggingLogEnabled) {
                                logger.log(Level.INFO, "unusualResource: rowCount:" + rowCount + " for table:" + tableNameKey);
                            }
                            Table table = Table.getTable(normalTableName);
                            SelectQuery sq = new SelectQueryImpl(table);
                            sq.setCriteria(criteria);
                            sq.addSelectColumn(Column.getColumn(normalTableName, (String) cols.get("source")));
                            sq.addSelectColumn(Column.getColumn(normalTableName, (String) cols.get("destination")));
                            sq.addSelectColumn(Column.getColumn(normalTableName, "REPORT_ID"));

                            if (normalTableName.equalsIgnoreCase("AUDUsualProcesses")) {
                                sq.addSelectColumn(Column.getColumn(normalTableName, "PROCESS_UNIQUE_ID"));
                            } else {
                                sq.addSelectColumn(Column.getColumn(normalTableName, "UNIQUE_ID"));
                            }

                            if (normalTableName.equalsIgnoreCase("AUDUsualProcesses")) {
                                sq.addSortColumn(new SortColumn(Column.getColumn(normalTableName, "PROCESS_UNIQUE_ID"), true));
                            } else {
                                sq.addSortColumn(new SortColumn(Column.getColumn(normalTableName, "UNIQUE_ID"), true));
                            }

                            // Pages of up to 50000 follow this arithmetic: 120000 rows give
                            // Range(0, 50000), then Range(50001, 49999), then Range(100001,
                            // 19999). The loop ends once startRange passes rowCount. A count of 0
                            // runs no query.
                            int startRange = 0;
                            int endRange = rowCount > 50000 ? 50000 : rowCount;
                            while (startRange < rowCount) {
                                int range = endRange - startRange;
                                logger.log(Level.INFO, "Map updation:startRange:" + startRange + ", endRange:" + endRange + " ,range:" + range);
                                sq.setRange(new Range(startRange, range));
                                // The bounds for the next page are computed before this page's
                                // query runs, so the loop test already sees the advanced start.
                                startRange = endRange + 1;
                                endRange = (endRange + 50000) > rowCount ? rowCount : endRange + 50000;
                                DataObject initialDO = CommonUtil.getPersistence().get(sq);
                                if (!initialDO.isEmpty()) {
                                    Iterator<Row> iter = initialDO.getRows(normalTableName);
                                    while (iter.hasNext()) {
                                        Row row = (Row) iter.next();
                                        // Both columns are lower-cased as the cache is filled. A
                                        // null value in either column throws and ends the whole
                                        // build, and "updationDone" then stays false.
                                        String userName = ((String) row.get((String) cols.get("source"))).toLowerCase();
                                        String serverName = ((String) row.get((String) cols.get("destination"))).toLowerCase();
                                        long reportId = (long) row.get("REPORT_ID");
                                        Hashtable reportTable = (Hashtable) domainTable.get(inputDomainName);
                                        if (!reportTable.containsKey(reportId)) {
                                            reportTable.put(reportId, new Hashtable());
                                        }
                                        Hashtable userTable = (Hashtable) reportTable.get(reportId);
                                        if (!userTable.containsKey(userName)) {
                                            userTable.put(userName, new ArrayList<>());
                                        }
                                        ArrayList serverList = (ArrayList) userTable.get(userName);
                                        if (!serverList.contains(serverName)) {
                                            serverList.add(serverName);
                                            valueCount++;
                                        }
                                    }
                                }
                            }
                            if (analyticsDebuggingLogEnabled) {
                                String extraLog = "unusualResource: map updation done for table:" + tableNameKey + " ,count:" + valueCount;
                                printMemoryDetails(extraLog);
                            }
                        }
                    }
                    // The time stamp is stored after every domain and table has loaded, just
                    // before the cache is marked ready.
                    unusualResourceTable.put("lastUpdatedTime", System.currentTimeMillis());
                    unusualResourceTable.put("updationDone", true);
                }
                logger.log(Level.FINE, "Outside else for unusualResource for the row: " + r );
                logger.log(Level.FINE, "Inside else executing checking if for unusualResource for the row: " + r );
                // Only the builder, or a worker that arrives after the build has finished, reaches
                // here with updationDone true. That thread's row is then checked exactly as on the
                // fast path.
                if (unusualResourceTable.get("updationDone") != null && (Boolean) unusualResourceTable.get("updationDone")) {
                    logger.log(Level.FINE, "Inside checking if for unusualResource for the row: " + r );
                    Hashtable domainTable = (Hashtable) unusualResourceTable.get("domainTable");
                    if (!domainTable.containsKey(eventDomainName)) {
                        domainTable.put(eventDomainName, new Hashtable());
                    }
                    for (int i = 0; i < reportIdsList.size(); i++) {
                        long reportId = (long) reportIdsList.get(i);
                        Hashtable reportTable = (Hashtable) domainTable.get(eventDomainName);
                        if (!reportTable.containsKey(reportId)) {
                            reportTable.put(reportId, new Hashtable());
                        }
                        Hashtable userTable = (Hashtable) reportTable.get(reportId);
                        if (!userTable.containsKey(userOrSource)) {
                            userTable.put(userOrSource, new ArrayList());
                        }
                        ArrayList serverList = (ArrayList) userTable.get(userOrSource);
                        logger.log(Level.FINE, "unusualResource for row:" + r +" for clientOrProcess: "+clientOrProcess+" for serverList: "+Arrays.toString(serverList.toArray()));
                        if (!(clientOrProcess == null) && !clientOrProcess.equals("") && !serverList.contains(clientOrProcess)) {
                            logger.log(Level.FINE, "Checking successful for unusualResource for the row: " + r );
                            serverList.add(clientOrProcess);
                            sendUnsualResourceAlert(userOrSource, userOrSourceName, reportId, clientOrProcess, timeGenerated, eventDomainName, processPath);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Total free memory is the free part of the current heap plus the part not yet allocated, up
     * to maxMemory. Used memory is max minus that total.
     */
    private static void printMemoryDetails(String extraLog) {
        Runtime runtime = Runtime.getRuntime();
        long maxMemory = runtime.maxMemory();
        long allocatedMemory = runtime.totalMemory();
        long freeMemory = runtime.freeMemory();
        long totalfreeMemory = freeMemory + (maxMemory - allocatedMemory);
        long totalusedMemory = maxMemory - totalfreeMemory;
        logger.log(Level.INFO, extraLog + " memory:max: " + humanReadableByteCount(maxMemory, false) + " ,allocated: " + humanReadableByteCount(allocatedMemory, false) + " ,free:" + humanReadableByteCount(freeMemory, false) + " ,total free:" + humanReadableByteCount(totalfreeMemory, false) + " ,total used: " + humanReadableByteCount(totalusedMemory, false));
    }

    /**
     * Scales bytes to the largest whole unit. With si false, 1536 gives exp 1 and prints "1.5
     * KiB"; with si true it prints "1.5 kB". Values below the unit print as plain bytes, such as
     * "512 B".
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        // The log ratio gives the power of the unit that fits. It is then used to pick the prefix
        // letter and as the divisor's exponent.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Builds a COUNT query. It counts PROCESS_UNIQUE_ID for the process table; otherwise it counts
     * distinct ACCOUNT_SID, distinct NAME or UNIQUE_ID, chosen by the two flags. The domain filter
     * is added only for a non-empty name, with single quotes doubled, so a'b becomes 'a''b'.
     */
    static Integer getRowCountOfAnalyticsTable(String tableName, String domainName, Boolean isDistinct, Boolean checkSID) {
        StringBuilder query = new StringBuilder("SELECT ");
        if (tableName.equalsIgnoreCase("AUDUsualProcesses")) {
            query.append("COUNT(PROCESS_UNIQUE_ID) FROM ");
        } else {
            if (isDistinct && checkSID) {
                query.append("COUNT(DISTINCT(ACCOUNT_SID)) FROM ");
            } else if (isDistinct && !checkSID) {
                query.append("COUNT(DISTINCT(NAME)) FROM ");
            } else {
                query.append("COUNT(UNIQUE_ID) FROM ");
            }
        }
        query.append(tableName);
        // A null or empty domain adds no WHERE clause, so the count covers the whole table.
        if (domainName != null && !domainName.equals("")) {
            query.append(" WHERE DOMAIN_NAME='");
            query.append(domainName.replace("'", "''"));
            query.append("' ");
        }
        return QueryUtil.getRowsCount(query.toString());
    }

    /**
     * Counts a domain's baseline rows for one ACTIVITY_ID, which is taken from the reportID
     * parameter. String.valueOf turns a null domain into the text "null", with quotes doubled as
     * above.
     */
    static Integer getRowCountOfAnalyticsNormalTable(String tableName, String domainName, Integer reportID) {
        StringBuilder query = new StringBuilder("SELECT ");
        query.append("COUNT(UNIQUE_ID) FROM ");
        query.append(tableName);
        query.append(" WHERE DOMAIN_NAME='").append(String.valueOf(domainName).replace("'", "''"));
        query.append("' AND ACTIVITY_ID = ").append(reportID);
        query.toString();
        return QueryUtil.getRowsCount(query.toString());
    }

    /**
     * Saves an AUDUnusualResourceReport row, sends it to AnalyticsAlertListener, then records the
     * pair as usual for activities 3, 6 or 11. The next build of the resource cache therefore
     * loads the pair as known.
     */
    public void sendUnsualResourceAlert(String referenceSid, String referenceName, Long reportId, String unusualResource, Long timeGenerated, String eventDomainName, String processPath) {
        try {
            Row unusualResourceRow = new Row("AUDUnusualResourceReport");
            // When there is a display name, the source is stored as REFERENCE_SID and the name
            // beside it. When there is none, as for logon/logoff and process rows, the source
            // itself becomes REFERENCE_NAME.
            if (!referenceName.equals("")) {
                unusualResourceRow.set("REFERENCE_SID", referenceSid);
                unusualResourceRow.set("REFERENCE_NAME", referenceName);
            } else {
                unusualResourceRow.set("REFERENCE_NAME", referenceSid);
            }
            unusualResourceRow.set("REPORT_ID", reportId);
            unusualResourceRow.set("UNUSUAL_RESOURCE", unusualResource);
            unusualResourceRow.set("TIME_GENERATED", timeGenerated);
            unusualResourceRow.set("DOMAIN_NAME", eventDomainName);
            // The activity comes only from the reference table, with the first-time prefix for 3,
            // 6 and 11. If the report is not found, the cast below throws, and nothing is saved.
            HashMap activityMap = getActivityMapFromReferenceTable(reportId);

            int activityId = (int) activityMap.get("activityId");
            String activityType = (String) activityMap.get("activityType");

            unusualResourceRow.set("ACTIVITY_ID", activityMap.get("activityId"));
            unusualResourceRow.set("ACTIVITY_TYPE", activityMap.get("activityType"));

            // The fallback message is used when the activity has no message key; the localized
            // message takes the resource, the reference name and the activity type, in that order.
            String message = "activity: " + activityMap.get("activityType") + ", reference Object:" + unusualResourceRow.get("REFERENCE_NAME") + " , unsual resource was: " + unusualResource;
            if (unusualReportsMessageMap == null) {
                setunusualReportsMessageMap();
            }
            if (unusualReportsMessageMap != null && unusualReportsMessageMap.size() > 0) {
                String messageKey = (String) unusualReportsMessageMap.get(activityId);
                if (messageKey != null && !messageKey.equals("")) {
                    message = rb.handleGetObject(messageKey, new String[]{unusualResource, (String) unusualResourceRow.get("REFERENCE_NAME"), (String) activityMap.get("activityType")});
                }
            }
            unusualResourceRow.set("MESSAGE", message);
            unusualResourceRow.set("NOTES", "");
            DataObject dataObject = CommonUtil.getPersistence().constructDataObject();
            dataObject.addRow(unusualResourceRow);
            CommonUtil.getPersistence().add(dataObject);
            AnalyticsAlertListener.getInstance().process(unusualResourceRow);
            // Each activity id writes its pair to one baseline table: 3 to user-computer, 6 to
            // client-server and 11 to processes. Other activity ids raise the alert but record no
            // usual pair.
            Row toBeAddedUsualRow = null;
            if (activityId == 3) {
                toBeAddedUsualRow = new Row("AUDUsualUserComputerMapping");
                toBeAddedUsualRow.set("USERNAME", referenceName);
                toBeAddedUsualRow.set("USER_SID", referenceSid);
                toBeAddedUsualRow.set("SERVER_NAME", unusualResource);
                toBeAddedUsualRow.set("LAST_ACCESS_TIME", timeGenerated);
                toBeAddedUsualRow.set("REPORT_ID", reportId);
                toBeAddedUsualRow.set("ACTIVITY_ID", activityId);
                toBeAddedUsualRow.set("ACTIVITY_TYPE", activityType);
                toBeAddedUsualRow.set("DOMAIN_NAME", eventDomainName);
            } else if (activityId == 6) {
                toBeAddedUsualRow = new Row("AUDUsualClientServerMapping");
                toBeAddedUsualRow.set("CLIENT_NAME", referenceSid);
                toBeAddedUsualRow.set("SERVER_NAME", unusualResource);
                toBeAddedUsualRow.set("LAST_ACCESS_TIME", timeGenerated);
                toBeAddedUsualRow.set("REPORT_ID", reportId);
                toBeAddedUsualRow.set("ACTIVITY_ID", activityId);
                toBeAddedUsualRow.set("ACTIVITY_TYPE", activityType);
                toBeAddedUsualRow.set("DOMAIN_NAME", eventDomainName);
            } else if (activityId == 11) {
                toBeAddedUsualRow = new Row("AUDUsualProcesses");
                toBeAddedUsualRow.set("SOURCE", referenceSid);
                toBeAddedUsualRow.set("PROCESS_NAME", unusualResource);
                toBeAddedUsualRow.set("PROCESS_PATH", processPath);
                toBeAddedUsualRow.set("LAST_ACCESS_TIME", timeGenerated);
                toBeAddedUsualRow.set("REPORT_ID", reportId);
                toBeAddedUsualRow.set("ACTIVITY_ID", activityId);
                toBeAddedUsualRow.set("ACTIVITY_TYPE", activityType);
                toBeAddedUsualRow.set("DOMAIN_NAME", eventDomainName);
            }
            if (toBeAddedUsualRow != null) {
                DataObject dataObject2 = CommonUtil.getPersistence().constructDataObject();
                dataObject2.addRow(toBeAddedUsualRow);
                CommonUtil.getPersistence().add(dataObject2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class, so run calls the enclosing engine's check methods and shares its caches and
     * locks. It holds one row and the seven report-id lists matched for it.
     */
    public class AnalyticsThread implements Runnable {

        Row row = null;
        String domainName = null;
        ArrayList unusualCountReportIdsList = new ArrayList();
        ArrayList unusualTimeReportIdsList = new ArrayList();
        ArrayList unusualResourceReportIdsList = new ArrayList();
        ArrayList unusualHostCountReportIdsList = new ArrayList();
        ArrayList unusualHostTimeReportIdsList = new ArrayList();
        ArrayList unusualCountAllUsersReportIdsList = new ArrayList();
        ArrayList unusualAllUsersTimeAnalyticsIds = new ArrayList();

        /**
         * The lists passed in replace the empty lists created at the field declarations, so the
         * worker reads the caller's lists directly.
         */
        public AnalyticsThread(Row r, String dName, ArrayList configuredUnusualCountReportIds, ArrayList configuredUnusualTimeReportIds, ArrayList configuredUnusualResourceReportIds, ArrayList configuredUnusualComputerCountReportIds, ArrayList configuredUnusualComputerTimeReportIds, ArrayList configuredUnusualAllUsersCountReportIds, ArrayList configuredUnusualAllUsersTimeAnalyticsIds) {
            row = r;
            domainName = dName;
            unusualCountReportIdsList = configuredUnusualCountReportIds;
            unusualTimeReportIdsList = configuredUnusualTimeReportIds;
            unusualResourceReportIdsList = configuredUnusualResourceReportIds;
            unusualHostCountReportIdsList = configuredUnusualComputerCountReportIds;
            unusualHostTimeReportIdsList = configuredUnusualComputerTimeReportIds;
            unusualCountAllUsersReportIdsList = configuredUnusualAllUsersCountReportIds;
            unusualAllUsersTimeAnalyticsIds = configuredUnusualAllUsersTimeAnalyticsIds;
        }

        /**
         * Runs the checks in order: count for user, computer and All, then time for the same
         * three, then resource. Only lists that are not empty are run, and each check method
         * catches its own exceptions.
         */
        @Override
        public void run() {
            // Any exception that reaches here is dropped without logging, and the pool thread goes
            // on to the next queued row.
            try {
                if (!unusualCountReportIdsList.isEmpty()) {
                    checkForUnusualCount(row, domainName, unusualCountReportIdsList, "user");
                }
                if (!unusualHostCountReportIdsList.isEmpty()) {
                    checkForUnusualCount(row, domainName, unusualHostCountReportIdsList, "computer");
                }
                if (!unusualCountAllUsersReportIdsList.isEmpty()) {
                    checkForUnusualCount(row, domainName, unusualCountAllUsersReportIdsList, "all");
                }
                if (!unusualTimeReportIdsList.isEmpty()) {
                    checkForUnusualTime(row, domainName, unusualTimeReportIdsList, "user");
                }
                if (!unusualHostTimeReportIdsList.isEmpty()) {
                    checkForUnusualTime(row, domainName, unusualHostTimeReportIdsList, "computer");
                }
                if (!unusualAllUsersTimeAnalyticsIds.isEmpty()) {
                    checkForUnusualTime(row, domainName, unusualAllUsersTimeAnalyticsIds, "all");
                }
                if (!unusualResourceReportIdsList.isEmpty()) {
                    checkForUnusualResource(row, domainName, unusualResourceReportIdsList);
                }
            } catch (Exception e) {
            }
        }
    }
}
