/*
 * Builds the lookup caches the analytics checking engine reads and resolves per-user activity
 * details for incoming event rows. Every cache is a map or list taken from the
 * AnalyticsCheckingEngine singleton and changed in place, so the setters add to whatever is
 * already there. For one event, getNameAndSidFromRow pulls the user's SID and name from the row.
 * getActivityMapForUser then reads that user's hourly mean from a normal table, and falls back to
 * getActivityMapFromReferenceTable when no row matches. Exceptions are printed and swallowed, so
 * callers get empty or partly filled maps rather than errors.
 */
package com.adventnet.sym.adsm.auditing.server.analytics.checking;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class contains util methods that will be used by different tasks
 */
public class AnalyticsCheckingEngineUtil {

    /**
     * Shared by every method here; most failures go to printStackTrace rather than to this logger.
     */
    public static Logger logger = Logger.getLogger("AnalyticsLogger");

    /**
     * Created lazily by getInstance. The class keeps no per-instance state, so any instance
     * behaves the same.
     */
    public static AnalyticsCheckingEngineUtil instance = null;

    /**
     * Turns the message keys stored in ACTIVITY_TYPE columns, plus the fixed prefix keys, into
     * display text.
     */
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    /**
     * Gets Instance of AnalyticsCheckingEngineUtil
     */
    public static AnalyticsCheckingEngineUtil getInstance() {
        // The null check runs outside the lock, and the lock only wraps the construction.
        if(instance == null) {
            synchronized(AnalyticsCheckingEngineUtil.class) {
                instance = new AnalyticsCheckingEngineUtil();
            }
        }
        return instance;
    }

    /**
     * Gets Activity Details for the logged user
     */
    public HashMap getActivityMapForUser(String userSid, Long reportId, String normalTableName, Integer hour, String domainName) {
        // On success holds the keys mean, activityId and activityType. It stays empty if the
        // lookup throws before the first put.
        HashMap activityMap = new HashMap();
        try {
            // operator 0 is "equal"
            Criteria crit = new Criteria(Column.getColumn(normalTableName, "STAT_TYPE"),"Mean",0);
            // A value starting with "S-" is matched against the SID column. Anything else is
            // matched against NAME, so the same method serves callers that hold a SID and callers
            // that hold only a name.
            if( userSid.startsWith("S-") ) {
                crit = crit.and(new Criteria(Column.getColumn(normalTableName, "SID"),userSid,0)); 
            } else {
                crit = crit.and(new Criteria(Column.getColumn(normalTableName, "NAME"),userSid,0));
            }
            crit = crit.and(new Criteria(Column.getColumn(normalTableName, "REPORT_ID"),reportId,0));
            crit = crit.and(new Criteria(Column.getColumn(normalTableName, "DOMAIN_NAME"),domainName,0));

            // All four conditions are equality tests joined with and, so only Mean statistics rows
            // for this user, report and domain qualify.
            DataObject initialDO = CommonUtil.getPersistence().get(normalTableName, crit);

            if(!initialDO.isEmpty()) {
                // When several rows match, only the first one is used.
                Row row = initialDO.getFirstRow(normalTableName);
                int hourKey = hour.intValue();

                // The column is picked from the hour. For example, hour 14 reads HOUR_14_COUNT. A
                // null hour throws at intValue before any put, so the map comes back empty.
                String hourTableKey = "HOUR_"+Integer.toString(hourKey)+"_COUNT";
                activityMap.put("mean", (Long) row.get(hourTableKey));
                activityMap.put("activityId", (Integer) row.get("ACTIVITY_ID")); 
                // The text is the unusual-activity prefix followed by the resolved text of the
                // row's own ACTIVITY_TYPE key.
                activityMap.put("activityType", rb.getString("adap.adanalytics.unusual_activity") +rb.getString((String) row.get("ACTIVITY_TYPE")));
            } else {
                // Replaces the empty map wholesale, so the result comes only from the reference
                // configuration for reportId.
                activityMap =  getActivityMapFromReferenceTable(reportId.longValue());
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return activityMap;
    }

    /*
     * Gets Activity Type when there is no entry for the logged in user in normal/SpecificNormal table
     **/
    public static HashMap getActivityMapFromReferenceTable(long reportId) {
        // Joins AUDAnalyticsReference to AUDAnalyticsInitialConf on CONF_ID (inner join) and keeps
        // rows whose REPORT_CV_ID equals reportId. If nothing matches, the map is returned empty.
        HashMap activityMap = new HashMap();
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("AUDAnalyticsReference"));
            // join type 2 is an inner join
            Join join = new Join("AUDAnalyticsReference","AUDAnalyticsInitialConf",new String[] {"CONF_ID"},new String[] {"CONF_ID"},2);
            sq.addJoin(join);
            Column col = Column.getColumn("AUDAnalyticsReference", "REPORT_CV_ID");
            Criteria criteria = new Criteria(col,reportId,0);
            sq.setCriteria(criteria);
            sq.addSelectColumn(Column.getColumn("AUDAnalyticsReference", "*"));
            sq.addSelectColumn(Column.getColumn("AUDAnalyticsInitialConf", "*"));

            DataObject dob = CommonUtil.getPersistence().get(sq);

            if(!dob.isEmpty()) {
                // Only the first joined configuration row is read.
                Iterator iter = dob.getRows("AUDAnalyticsInitialConf", (Criteria)null);
                Row row = (Row) iter.next();
                // Mean is fixed at 0 because this path is used when the user has no stored
                // statistics.
                activityMap.put("mean", 0L);
                // Unboxing a null ACTIVITY_ID throws. The exception is caught below, leaving only
                // mean in the map.
                int activityId =(Integer)row.get("ACTIVITY_ID");
                activityMap.put("activityId", activityId);
                // For example, activityId 6 gets the first-time prefix, and activityId 7 gets the
                // unusual-activity prefix, each followed by the row's ACTIVITY_TYPE text.
                if((activityId==3) || (activityId==6) || (activityId==11)) {
                    // These activities are reported as first-time occurrences
                    activityMap.put("activityType", 
                            rb.getString("adap.adanalytics.first_time") +rb.getString((String) row.get("ACTIVITY_TYPE")));
                } else {
                    activityMap.put("activityType", 
                            rb.getString("adap.adanalytics.unusual_activity") + rb.getString((String) row.get("ACTIVITY_TYPE")));
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return activityMap;
    }

    /**
     * Loads the enabled and already modelled AnalyticsReport info into the analytics config hashtable
     */
    public static void setUnusualAnalyticsReportIds() {
        // Shape is domain name, then reference table name, then a list of row maps. Rows are
        // appended, so running this twice without clearing adds each configuration again.
        Hashtable analyticsConfigInfo =  AnalyticsCheckingEngine.getInstance().getAnalyticsConfigInfo();
        DataSet ds = null;
        Connection connection=null;
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("AUDAnalyticsReference"));
            Join join = new Join("AUDAnalyticsReference","AUDAnalyticsSettings",new String[] {"REF_UNIQUE_ID"},new String[] {"REF_UNIQUE_ID"},2);
            Join join2 = new Join("AUDAnalyticsReference","AUDAnalyticsInitialConf",new String[] {"CONF_ID"},new String[] {"CONF_ID"},2);
            sq.addJoin(join);
            sq.addJoin(join2);
            // Keeps only enabled settings whose LAST_MODELLED_TIME is nonzero.
            Criteria criteria = new Criteria(Column.getColumn("AUDAnalyticsSettings", "IS_ENABLED"),Boolean.TRUE,0);
            // operator 1 is "not equal"
            criteria = criteria.and(new Criteria(Column.getColumn("AUDAnalyticsSettings", "LAST_MODELLED_TIME"),0,1));

            // When the user-computer resource checker is off, configurations for the
            // AUDUsualUserComputerMapping table are left out. setunusualResourceTableColumns also
            // omits that table in this case.
            if(!AnalyticsCheckingEngine.getInstance().getUserCompResourceCheckerEnabled()) {
                 criteria=criteria.and(new Criteria(Column.getColumn("AUDAnalyticsReference", "TABLE_NAME"),"AUDUsualUserComputerMapping",1));
            }
            sq.setCriteria(criteria);
            sq.addSelectColumn(Column.getColumn("AUDAnalyticsReference", "*"));
            sq.addSelectColumn(Column.getColumn("AUDAnalyticsSettings", "*"));
            sq.addSelectColumn(Column.getColumn("AUDAnalyticsInitialConf", "*"));
            // A raw DataSet returns the columns of all three joined tables as one flat row, read
            // below by bare column name.
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            ds = relationalAPI.executeQuery(sq,connection);
            while(ds.next()){
                String domainName = (String)ds.getValue("DOMAIN_NAME");
                String referenceTable = (String)ds.getValue("REFERENCE_TABLE");
                HashMap rowInfoMap = new HashMap();
                // A null EXTRA_CRITERIA becomes "", which getIndividualExtraCriteria turns into a
                // null list.
                String extraCriteria ="";
                if(ds.getValue("EXTRA_CRITERIA")!=null){
                    extraCriteria = (String)ds.getValue("EXTRA_CRITERIA");
                }
                ArrayList< HashMap> extraCriteriaList=getIndividualExtraCriteria(extraCriteria);
                // Splits the comma-separated ids, so "101,102" gives ["101","102"]. The row map
                // keeps these strings, while the cache gets parsed longs. A null column throws
                // here, which ends the loop and skips the remaining rows.
                ArrayList<String> monitorIdList = new ArrayList<String>(Arrays.asList(((String)ds.getValue("MONITOR_IDS_STRING")).split(",")));
                addMonitorIdToCache(monitorIdList);
                rowInfoMap.put("reportCvId", (Long)ds.getValue("REPORT_CV_ID"));
                rowInfoMap.put("anomalyType", (String)ds.getValue("ANOMALY_TYPE"));
                rowInfoMap.put("reportObjectGroup", (String)ds.getValue("REPORT_OBJECT_GROUP"));
                rowInfoMap.put("extraCriteria", extraCriteriaList);
                rowInfoMap.put("monitorIdList", monitorIdList);
                // The nested domain map and table list are created the first time a domain or
                // table is seen.
                if(!analyticsConfigInfo.containsKey(domainName)) {
                    analyticsConfigInfo.put(domainName, new HashMap());
                }

                HashMap tableMap = (HashMap)analyticsConfigInfo.get(domainName);
                if(!tableMap.containsKey(referenceTable)) {
                    tableMap.put(referenceTable,new ArrayList());
                }

                ArrayList analyticsConfRows = (ArrayList)tableMap.get(referenceTable);
                analyticsConfRows.add(rowInfoMap);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs even after a failure, so the connection taken above is always handed back.
            QueryUtil.closeDS(ds,connection);
        }
        logger.log(Level.INFO," AnalyticsConfigInfo: "+analyticsConfigInfo);
    }


    /**
     * Adds the monitor ids to the analytics monitor id cache
     * @param monitorIdList
     */
    private static void addMonitorIdToCache(ArrayList<String> monitorIdList) {
        try {
            // Each string is parsed as a long. One bad entry, such as " 102" with a leading space,
            // throws, and the catch sits outside the loop, so the ids after it in the list are not
            // cached.
            for(int i=0;i<monitorIdList.size();i++) {
                AnalyticsCheckingEngine.getInstance().putAnalyticsMonitorId(Long.parseLong(monitorIdList.get(i)));
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks whether a monitorId is Analytics Monitor Id
     * @param monitorId
     * @return true if the monitorId is cached as an analytics monitor id
     **/
    public static Boolean  isAnalyticsMonitorId(Long monitorId) {
        // Returns false on any exception, for example if the cached list is null. contains
        // compares by equals, so boxed Longs match by value.
        Boolean isAnalyticsId = false;
        try {
            ArrayList<Long> analyticsIdList = AnalyticsCheckingEngine.getInstance().getAnalyticsMonitorId();
            if(analyticsIdList.contains(monitorId)) {
                isAnalyticsId = true;
            }
        } catch(Exception ex) {
             ex.printStackTrace();
        }
        return isAnalyticsId;
    }

    /**
     * Gets Individual extra criteria columnName, operator, value from the extra criteria
     * @param extraCriteria
     * @return list of criteria detail maps, or null for an empty extra criteria
     */
    private static ArrayList< HashMap> getIndividualExtraCriteria(String extraCriteria) {
        // The first map serves the two keyword cases; the split branch builds a fresh map for each
        // clause.
        ArrayList<HashMap> extraCriteriaList= new ArrayList<HashMap>();
        HashMap criteriaDetailsMap = new HashMap();
        try {
            // An empty string gives null, not an empty list. A null argument throws here and comes
            // back as an empty list through the catch.
            if(extraCriteria.equalsIgnoreCase("")) {
                return null;
            } 
            // If extraCriteria is unusualHostRemoteCrit or unusualProcessCrit, the criteria details will be returned as follow
            //                                     columnName=unusualHostRemoteCrit
            //                                       operator==
            //                                       columnValue=unusualHostRemoteCrit
            else if(extraCriteria.equalsIgnoreCase("unusualHostRemoteCrit")) {
                criteriaDetailsMap.put("columnName", "unusualHostRemoteCrit");
                criteriaDetailsMap.put("operator", "=");
                criteriaDetailsMap.put("columnValue", "unusualHostRemoteCrit");
                extraCriteriaList.add(criteriaDetailsMap);
            } else if(extraCriteria.equalsIgnoreCase("unusualProcessCrit")) {
                criteriaDetailsMap.put("columnName", "unusualProcessCrit");
                criteriaDetailsMap.put("operator", "=");
                criteriaDetailsMap.put("columnValue", "unusualProcessCrit");
                extraCriteriaList.add(criteriaDetailsMap);
           } else {
                // Splits on the exact text " AND ", which is case-sensitive with a space on each
                // side. "STATUS=1 AND TYPE!=2" becomes two clauses.
                ArrayList<String> critList = new ArrayList<String>(Arrays.asList(extraCriteria.split(" AND ")));
                for (int i=0;i<critList.size();i++) {
                    criteriaDetailsMap= new HashMap();
                    String currentCrit = critList.get(i);
                    String  critColumn="";
                    // "!=" is tested first because every "!=" clause also contains "=".
                    if(currentCrit.contains("!=")){
                        critColumn = currentCrit.substring(0,currentCrit.indexOf("!="));
                        criteriaDetailsMap.put("operator", "!=");
                    } else {
                        // A clause with no "=" gives indexOf -1, so substring throws. The catch
                        // then returns the clauses parsed so far.
                        critColumn = currentCrit.substring(0,currentCrit.indexOf("="));
                        criteriaDetailsMap.put("operator", "=");
                    }
                    // The value starts after the first "=". For "TYPE!=2" that "=" follows the
                    // "!", giving "2". Nothing is trimmed, so "A = 1" yields column "A " and value
                    // " 1".
                    String critValue = currentCrit.substring(currentCrit.indexOf("=")+1,currentCrit.length());
                    criteriaDetailsMap.put("columnName", critColumn);
                    criteriaDetailsMap.put("columnValue", critValue);
                    extraCriteriaList.add(criteriaDetailsMap);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return extraCriteriaList;
    }

    /**
     * Cache the values of AUDAnalyticsExclusion table with the exclude type as key and a domain to exclude value map as value
     */
    public static void setexclusionMap() {
        // Keyed by EXCLUDE_TYPE. Each row puts a new single-entry domain map under its type, so a
        // type seen in several rows ends up holding only the last row read.
        HashMap<String,  HashMap<String,String>> reportExclusionMap = AnalyticsCheckingEngine.getInstance().getReportExclusionMap();
        try {
            // A null criteria reads every row of the table.
            DataObject dataObject = CommonUtil.getPersistence().get("AUDAnalyticsExclusion",(Criteria)null);
            for(Iterator<?> iterator = dataObject.getRows("AUDAnalyticsExclusion"); iterator.hasNext();) {
                HashMap<String,String> domainExclusionMapping = new HashMap<String, String>();
                Row row = (Row) iterator.next();
                String domainName = (String) row.get("DOMAIN_NAME");
                String excludeValue = (String) row.get("EXCLUDE_VALUE");
                String excludeType = (String) row.get("EXCLUDE_TYPE");
                domainExclusionMapping.put(domainName,excludeValue);
                reportExclusionMap.put(excludeType, domainExclusionMapping);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Add Messages for UnusualReports in unusualReportsMessageMap HashMap
     */
    public static void setunusualReportsMessageMap() {
        // Keys are autoboxed Integers 1 to 16. Values are resource bundle keys, not display text.
        HashMap unusualReportsMessageMap = AnalyticsCheckingEngine.getInstance().getUnusualReportsMessageMap();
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
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hour Activity Time Map contains the key as 0-23 and its value is duration in string format.
     */
    public static void sethourActivityTimeMap() {
        // Keys are autoboxed Integers 0 to 23. The labels are literal English strings and are not
        // looked up in the resource bundle.
        HashMap hourActivityTimeMap = AnalyticsCheckingEngine.getInstance().getHourActivityTimeMap();
        try {
            hourActivityTimeMap.put(0, "12-1 AM");
            hourActivityTimeMap.put(1, "1-2 AM");
            hourActivityTimeMap.put(2,"2-3 AM");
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
            // Printed only when the engine's analytics debugging log flag is on.
            if(AnalyticsCheckingEngine.getInstance().getAnalyticsDebuggingLogEnabled()) {
                logger.log(Level.INFO,"common:hourActivityTimeMap:"+hourActivityTimeMap);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * unusualResourceTableColumns HashMap contains the Analytics TableName as key and its columnNames which act as source and destination for ResourceAnomaly as HashMap
     */
    public static void setunusualResourceTableColumns() {
        // Each value maps "source" and "destination" to the column names that form the pair
        // checked for resource anomalies in that table.
        HashMap unusualResourceTableColumns = AnalyticsCheckingEngine.getInstance().getUnusualResourceTableColumns();
        try {
            HashMap tableMap = new HashMap();
            // Added only when the checker is enabled. This matches the filter in
            // setUnusualAnalyticsReportIds, which drops that table's configurations otherwise.
            if(AnalyticsCheckingEngine.getInstance().getUserCompResourceCheckerEnabled()) {
                tableMap.put("source", "USER_SID");
                tableMap.put("destination", "SERVER_NAME");
                unusualResourceTableColumns.put("AUDUsualUserComputerMapping" , tableMap);
            }

            // A new map for each table keeps the entries from sharing one mutable map.
            tableMap = new HashMap();
            tableMap.put("source", "CLIENT_NAME");
            tableMap.put("destination", "SERVER_NAME");
            unusualResourceTableColumns.put("AUDUsualClientServerMapping" , tableMap);

            tableMap = new HashMap();
            tableMap.put("source", "SOURCE");
            tableMap.put("destination", "PROCESS_NAME");
            unusualResourceTableColumns.put("AUDUsualProcesses" , tableMap);
            logger.log(Level.INFO, "unusualResourceTableColumns:"+unusualResourceTableColumns);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns count of analytics tables entries
     */
    public static Integer getRowCountOfAnalyticsTable(String tableName, String domainName, Boolean isDistinct, Boolean checkSID) {
        // AUDUsualProcesses always counts PROCESS_UNIQUE_ID and ignores both flags. For other
        // tables the two flags are unboxed, so a null throws and is not caught here. For example,
        // ("T", "corp", true, false) builds SELECT COUNT(DISTINCT(NAME)) FROM T WHERE
        // DOMAIN_NAME='corp'.
        StringBuilder query = new StringBuilder("SELECT ");
        if(tableName.equalsIgnoreCase("AUDUsualProcesses")) {
            query.append("COUNT(PROCESS_UNIQUE_ID) FROM ");
        } else if(isDistinct && checkSID){
            query.append("COUNT(DISTINCT(ACCOUNT_SID)) FROM ");
        } else if(isDistinct && !checkSID) {
            query.append("COUNT(DISTINCT(NAME)) FROM ");
        } else  {
            query.append("COUNT(UNIQUE_ID) FROM ");
        }

        // The table name is appended as given.
        query.append(tableName);

        // A null or empty domain leaves out the WHERE clause, so the count covers all domains. A
        // domain such as o'x is written as 'o''x'.
        if(domainName!=null && !domainName.equals("")) {
            query.append(" WHERE DOMAIN_NAME='");
            // escape quotes so the domain name stays a string literal
            query.append(domainName.replace("'", "''"));
            query.append("' ");
        }
        return QueryUtil.getRowsCount(query.toString());
    }
    /**
     * getNameAndSidFromRow() returns userName and userSid based on the row tablename
     */
    public HashMap  getNameAndSidFromRow(Row r) {
        // Tables not listed below get empty strings for both values.
        String userSid = "";
        String name = "";
        HashMap sidMap = new HashMap();
        String rowTableName = r.getTableName();
        // These three tables hold the user in USER_SID and USERNAME. Table names are compared
        // without regard to case.
        if(rowTableName.equalsIgnoreCase("AUDLogonInfo")||rowTableName.equalsIgnoreCase("AUDLogonInfo_0")||rowTableName.equalsIgnoreCase("AUDFileAuditInfo")) {
            userSid = (String) r.get("USER_SID");
            // Strips a "%{...}" wrapper and trims, so "%{ X }" becomes "X".
            if(userSid != null && userSid.startsWith("%{")) {
                userSid = userSid.substring(2, userSid.length()-1).trim();
            } else if(userSid==null){
                 // A null SID is only logged, and null is stored under "sid".
                 logger.log(Level.INFO, "Null value in analytics Row: " + r);
            }
            name = (String) r.get("USERNAME");
        } 
        // AUDUserMgmt rows identify the user through the caller columns instead. The separate if
        // is harmless because the table names do not overlap.
        if(rowTableName.equalsIgnoreCase("AUDUserMgmt")) {
            name = (String) r.get("CALLER_USER_NAME");
            userSid = (String) r.get("CALLER_USER_SID");
            if(userSid != null && userSid.startsWith("%{")) {
                userSid = userSid.substring(2, userSid.length()-1).trim();
            }
        }
        // Always returns both keys. Either value may be null if the row's column was null.
        sidMap.put("sid",userSid);
        sidMap.put("name",name);
        return sidMap;
    }
}
