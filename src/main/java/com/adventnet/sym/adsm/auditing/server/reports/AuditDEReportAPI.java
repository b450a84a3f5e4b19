/*
 * Loads audit report metadata and answers data-engine report queries for the auditing UI.
 * Construction goes through a lazily created singleton, whose constructor caches the report list
 * for global search, the custom time periods and the IDs of the file-creation reports.
 * getXColumnValue turns a clicked graph x-axis value into a search expression, choosing a
 * data-engine or SQL helper by view type and graph type. Both getDEReportCount variants build
 * DEParams through getDEParams and ask the data engine for a hit count, returning 0, or -1 on
 * request, when anything fails.
 */
package com.adventnet.sym.adsm.auditing.server.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.ADAPDEQueryUtil;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryUtil;
import com.adventnet.sym.adsm.common.server.sql.query.QueryBuilder;
import com.adventnet.sym.adsm.common.server.sql.query.QueryBuilderAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.view.DEParams;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AuditDEReportAPI {

    private static Logger reportLogger = Logger.getLogger("ReportLogger");
    private static Logger queryLogger = Logger.getLogger("QueryLogger");

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly built instance.
     */
    private static volatile AuditDEReportAPI reportAPI = null;
    /**
     * The report cache rebuilt by setReportsDetails; each entry is a map of AUDReports columns
     * plus DISPLAYNAME and DOMAIN_NAME.
     */
    private static HashMap reportsDetailsMap = null;
    private static ArrayList reportsDetails = null;
    /**
     * Guards the rebuild of reportsDetails so two concurrent refreshes do not interleave their
     * query and list replacement.
     */
    private static Object reportsDetailsLock = new Object();
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    /**
     * Captures the text between "${TABLE:" and the closing brace, so "${TABLE:Events}" yields
     * group 1 "Events".
     */
    private static Pattern tableNamePattern = Pattern.compile("\\$\\{TABLE:([^\\}]*)\\}");

    /**
     * Unique-value keys that the constructor resolves to numeric report IDs through
     * DBObjectUtil.getUVHValues.
     */
    private static String[] fileCreationReports = new String[] {"AUDReports:audit_report_id:10101","AUDReports:audit_report_id:10201","AUDReports:audit_report_id:10301"};
    private ArrayList<Long> fileCreationReportIdList = null;

    /**
     * Maps directory object class names to the custom view IDs used for them.
     */
    private static HashMap<String, Long> objectClassCvidMap = new HashMap<>();
    private static HashMap<Integer, String> serverTabMap = new HashMap<>();

    public static ArrayList<Long> subReportList = new ArrayList<>();

    private static Hashtable<Long, Long> reportAccessMapping = null;

    /**
     * All AUDCustomPeriod rows, fetched with no criteria by setCustomTimePeriodDO; stays null if
     * that fetch fails.
     */
    private static DataObject customPeriodDO = null;

    static{
        objectClassCvidMap.put("printer", 100005L);
        objectClassCvidMap.put("group", 5L);
        objectClassCvidMap.put("computer", 2L);
        objectClassCvidMap.put("user", 1L);
        objectClassCvidMap.put("organizationalUnit", 7L);
        serverTabMap.put(1, "reports");
        serverTabMap.put(2, "fileAudit");
        serverTabMap.put(3, "serverAudit");

        // Each custom view key is resolved to its numeric ID once, when the class is loaded.
        subReportList.add(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:66"));
        subReportList.add(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15051"));
        subReportList.add(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15081"));
        subReportList.add(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:30111"));
    }

    /**
     * Order matters only in that each step reads the database; a failure in the first two is
     * logged and swallowed, so the instance is still created.
     */
    private AuditDEReportAPI() {
        setReportsDetails();
        setCustomTimePeriodDO();
        fileCreationReportIdList = new ArrayList<>();
        // Resolves all three keys in one call and copies the resulting IDs into the instance list.
        Long[] fileCreationReportIds = DBObjectUtil.getUVHValues("AUDReports", fileCreationReports);        

        for(Long fileCreationReportId : fileCreationReportIds) {
            fileCreationReportIdList.add(fileCreationReportId);
        }
    }

    /**
     * Refreshes the shared custom period data; on failure the stack trace is printed and the
     * previous value is kept.
     */
    public static void setCustomTimePeriodDO() {
        try {
            customPeriodDO = CommonUtil.getPersistence().get("AUDCustomPeriod", (Criteria) null);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the shared instance, creating it on first use.
     *
     * @return the singleton instance
     */
    public static AuditDEReportAPI getInstance(){
        if(reportAPI == null){
            synchronized(AuditDEReportAPI.class){
                if(reportAPI == null){
                    reportAPI = new AuditDEReportAPI();
                }
            }
        }
        return reportAPI;
    }

    /**
     * Builds one Column per name for the given table, in the order the names are given.
     */
    private static ArrayList getColumnList(String tableName,String[] colList)throws Exception{
        ArrayList list = new ArrayList();
        for(int i=0; i<colList.length;i++){
            list.add(Column.getColumn(tableName, colList[i]));
        }
        return list;
    }

    /**
     * Copies the report columns into reportMap; NCHAR values are treated as resource bundle keys,
     * resolved and lowercased, with null stored as an empty string, while other types are stored
     * as read.
     */
    private static void getRowDetails(HashMap reportMap,Row row)throws Exception{
        String[] colNamesList={"AUDIT_REPORT_ID",
            "AUDIT_REPORT_NAME",
            "TITLE",
            "DESCRIPTION",
            "REPORT_CATEGORY_TYPE",
            "LICENSE_TYPE",
            "LABELS",
            "ACTION_ID"};
        String colName;
        for(int j=0;j<colNamesList.length;j++){
            colName=colNamesList[j];
            if(row.getColumnType(colName).equalsIgnoreCase("NCHAR")){
                reportMap.put(colName,(row.get(colName)!=null)?rb.getString((String)row.get(colName)).toLowerCase():"");
            }else{
                reportMap.put(colName,row.get(colName));
            }
            // DISPLAYNAME is the resolved TITLE without lowercasing, so it keeps its display
            // casing while the TITLE entry is lowercased.
            reportMap.put("DISPLAYNAME", rb.getString((String)row.get("TITLE")));
        }
    }

     /**
     * Loads the report details used by global search.
     */
    public void setReportsDetails() {
        // The whole rebuild runs under reportsDetailsLock; any exception is printed and leaves the
        // earlier list in place.
        try{
            synchronized(reportsDetailsLock){
                Row row;
                SelectQuery detailsQuery = new SelectQueryImpl(Table.getTable("AUDReports"));
                detailsQuery.addSelectColumns(getColumnList("AUDReports",new String[]{"AUDIT_REPORT_ID","AUDIT_REPORT_NAME","TITLE","DESCRIPTION","REPORT_CATEGORY_TYPE","LICENSE_TYPE","LABELS","ACTION_ID"}));
                detailsQuery.addSelectColumns(getColumnList("AUDMonitor",new String[]{"MONITOR_ID","DOMAIN_NAME"}));
                detailsQuery.addSelectColumn(Column.getColumn("AUDMonitorReportMap","*"));
                // Sorts by report ID with the ascending flag set to false.
                detailsQuery.addSortColumn(new SortColumn(Column.getColumn("AUDReports", "AUDIT_REPORT_ID"), false));
                // Joins each report to its monitor mapping and then to the monitor, so one query
                // yields the domain of every mapped report.
                Join sh=new Join(Table.getTable("AUDReports"),Table.getTable("AUDMonitorReportMap"),new String[]{"AUDIT_REPORT_ID"},new String[]{"AUDIT_REPORT_ID"},1);
                Join th=new Join(Table.getTable("AUDMonitorReportMap"),Table.getTable("AUDMonitor"),new String[]{"MONITOR_ID"},new String[]{"MONITOR_ID"},1);
                detailsQuery.addJoin(sh);
                detailsQuery.addJoin(th);
                Criteria cr=new Criteria(Column.getColumn("AUDReports","REPORT_CATEGORY_TYPE"),new Long[]{5L,6L},9);
                detailsQuery.setCriteria(cr);
                DataObject dataObject = CommonUtil.getPersistence().get(detailsQuery);

                // The cached list is replaced only when the query returns at least one report row.
                if(dataObject.size("AUDReports") > 0){
                    reportsDetails = new ArrayList();
                    Iterator rowIterator = dataObject.getRows("AUDReports");
                    while (rowIterator.hasNext()) {

                        HashMap reportMap = new HashMap();
                        row = (Row) rowIterator.next();
                        getRowDetails(reportMap, row);
                        Long reportId = (Long) row.get("AUDIT_REPORT_ID");
                        // Reports without a monitor mapping are listed under the domain "all".
                        String domain = "all";

                        // Takes the first mapping row for this report ID and then the monitor it
                        // points to, so a report mapped to several monitors reports one domain.
                        Row detailRow = dataObject.getRow("AUDMonitorReportMap",new Criteria(Column.getColumn("AUDMonitorReportMap","AUDIT_REPORT_ID"),reportId,0));
                        if(detailRow != null) {
                            Long monitorId = (Long)detailRow.get("MONITOR_ID");
                            detailRow = dataObject.getRow("AUDMonitor",new Criteria(Column.getColumn("AUDMonitor","MONITOR_ID"),monitorId,0));
                            domain = (String) detailRow.get("DOMAIN_NAME");
                        }
                        reportMap.put("DOMAIN_NAME", domain);
                        reportsDetails.add(reportMap);
                    }
                }
                reportLogger.info("Global Search - Updating reports list "+reportsDetails.size());
            }
        }catch(Exception exception){
            exception.printStackTrace();
        }
    }

     /**
      *  Builds the search criteria for the clicked x-axis value of a graph.
      *
      */
     public String getXColumnValue(Long cvid,Long graphOptId,String name1,JSONObject timeSeriesMap){
        // Stays null when the view has no graph options or any step throws, and that null is
        // returned.
        String question = null;
        try{
            Criteria cr = new Criteria(Column.getColumn("AUDGraphOptions", "GRAPH_OPT_ID"), graphOptId, 0);
            DataObject dobj = AUDCustomViewAPI.getInstance().getGraphDO(cvid);

            if(dobj.size("AUDGraphOptions")>0) {
               Row r = dobj.getRow("AUDGraphOptions",cr);

               String ycol = (String)r.get("XCOLUMN");
               QueryBuilder queryBuilder = QueryBuilderAPI.getInstance().getQueryBuilder();
               ycol = queryBuilder.replaceFunctionPattern(ycol);
               // A measure column, when present, is appended after ";;;", so XCOLUMN "a" with
               // MCOLUMN "b" gives "a;;;b".
               ycol = ycol + ((r.get("MCOLUMN")!=null)?(";;;"+(String)r.get("MCOLUMN")):"");

               // Only a bare time_generated column with no measure reaches this branch; the
               // clicked label is parsed with the configured date format and time zone and
               // replaced by epoch seconds.
               if(ycol.equalsIgnoreCase("time_generated")) {
                    try {
                        DateFormat formatter;
                        Date date;
                        formatter = new SimpleDateFormat(TimeUtil.getDateFormat());
                        formatter.setTimeZone(TimeZone.getTimeZone(TimeUtil.getTimeZoneId()));
                        date = formatter.parse(name1);
                        // Milliseconds are divided by 1000, so a parsed time of 5000 ms becomes
                        // "5".
                        name1 = (Long.valueOf((date.getTime()/1000))).toString();
                    } catch(Exception ex){ex.printStackTrace();}
                }

                String graphType = (String)r.get("GRAPH_TYPE");
                if(DE.deLegacyViewHandler().isDEView(cvid)) {
                    if(graphType.equals("timeseries") || graphType.equals("line")) {
                        JSONObject deInput = new JSONObject();
                        // Time series and line graphs need the plotted range, taken from
                        // timeSeriesMap, which must then contain startDate and endDate.
                        deInput.put("startDate", timeSeriesMap.getLong("startDate"));
                        deInput.put("endDate", timeSeriesMap.getLong("endDate"));

                        String graphTimeInterval = (String) r.get("XCOLUMN");
                        Pattern pattern = Pattern.compile("XCOLUMN_(.*?)_BASED", Pattern.DOTALL);
                        Matcher matcher = pattern.matcher(graphTimeInterval);
                        // The interval is the text between XCOLUMN_ and _BASED, so
                        // "XCOLUMN_DAY_BASED" gives "DAY"; if several matches exist, the last one
                        // wins.
                        while (matcher.find()) {
                            deInput.put("timeInterval", matcher.group(1));
                        }
                        question = ADAPDEQueryUtil.getDETimeSeriesXColumnValue(ycol, name1, graphType, deInput);
                    } else {
                        question = ADAPSQLQueryUtil.getDEXColumnValue(ycol,name1,graphType);
                    }
                } else {
                    question = ADAPSQLQueryUtil.getXColumnValue(ycol,name1,graphType);
                }
            }
        }catch(Exception ex){ex.printStackTrace();}
        return question;
    }

    /**
     * Returns the number of hits for the view and the inputs; on failure it returns 0, or -1 when
     * the map holds catchException set to "false".
     */
    public int getDEReportCount(HashMap inputParamsMap,Long cvId){
        Integer count = 0;
        try{
            DEParams deParams = getDEParams(inputParamsMap, cvId);
            // Marks the request as a hit count so the data engine returns a count rather than
            // rows.
            deParams.viw.extra_params.put("isHitsCount",true);
            count = DE.reportViewActions().getQueryResultCount(deParams);
        }catch(Exception e){
            e.printStackTrace();
            if (inputParamsMap.containsKey("catchException")
                    && inputParamsMap.get("catchException").toString().equalsIgnoreCase("false")) {
                count = -1;
            }
        }

        return count;
    }
    
    /**
     * Expects inputParamsMap to hold an "inputParams" list; the time range runs from the first
     * entry's "from" to the last entry's "to", and the table name comes from the first entry.
     */
    public int getDEReportCount(Long cvId,HashMap inputParamsMap){
        Integer count = 0;
        try{
            HashMap inputParams =   new HashMap();
            ArrayList inpParamsArr = (ArrayList)inputParamsMap.get("inputParams");

            inputParams.put("from",((HashMap)inpParamsArr.get(0)).get("from"));
            // With a single entry, both bounds come from that entry; an empty list throws and
            // falls into the 0 or -1 failure result.
            inputParams.put("to",((HashMap)inpParamsArr.get(inpParamsArr.size()-1)).get("to"));
            inputParams.put("tableName",((HashMap)inpParamsArr.get(0)).get("tableName"));

            DEParams deParams = getDEParams(inputParams, cvId);
            deParams.viw.extra_params.put("isHitsCount",true);
            count = DE.reportViewActions().getQueryResultCount(deParams);
        }catch(Exception e){
            e.printStackTrace();
            if (inputParamsMap.containsKey("catchException")
                    && inputParamsMap.get("catchException").toString().equalsIgnoreCase("false")) {
                count = -1;
            }
        }

        return count;
    }

    /**
     * Builds DEParams from one of two key sets: a "tableName" map with "from"/"to", or a map with
     * domainFlatName, domainDNSName and "FROM"/"TO".
     */
    private DEParams getDEParams(HashMap inputMap, long cvId) {
        DEParams deParams = new DEParams();
        deParams.viw.element_id = cvId;

        if (inputMap.containsKey("tableName")) {
            String tabName = (String) inputMap.get("tableName");
            // The domain ID is the table name's prefix before its first underscore, so "12_events"
            // gives 12; a name without an underscore makes substring throw.
            String domain_id = tabName.substring(0, tabName.indexOf("_"));
            Long domainId = Long.parseLong(domain_id);

            HashMap<String, String> domainMap = DomainHandler.getConfiguredDomainFromDomainID(domainId);

            // Comma-separated domain name lists become OR-joined expressions for the data engine.
            deParams.viw.domain_flat_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator(domainMap.get("DomainFlatNameList"), "OR", true, true);
            deParams.viw.domain_dns_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator(domainMap.get("domainDnsNameList"), "OR", true, true);

            if (inputMap.containsKey("to")) {
                // Time bounds arrive as strings of epoch seconds; a non-numeric value throws
                // NumberFormatException to the caller.
                deParams.viw.to_time = Long.valueOf((String) inputMap.get("to"));
            } else {
                // Without an end time, the range ends one second before now in epoch seconds; a
                // clock at 5000 ms gives 5 - 1 = 4.
                deParams.viw.to_time = (System.currentTimeMillis() / 1000) - 1;
            }
            if (inputMap.containsKey("from")) {
                deParams.viw.from_time = Long.valueOf((String) inputMap.get("from"));
            } else {
                // Without a start time, the range starts at epoch 0, so the count covers all
                // earlier events.
                deParams.viw.from_time = 0L;
            }
        } else {

            // The domain names here come straight from the map, not from a configured domain
            // looked up by ID.
            deParams.viw.domain_flat_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputMap.get("domainFlatName"), "OR", true, true);
            deParams.viw.domain_dns_name = DE.drGeneralQueryParser().parseCommaToLogicalOperator((String) inputMap.get("domainDNSName"), "OR", true, true);

            if (inputMap.containsKey("TO")) {
                deParams.viw.to_time = Long.valueOf((String) inputMap.get("TO"));
            } else {
                deParams.viw.to_time = (System.currentTimeMillis() / 1000) - 1;
            }
            if (inputMap.containsKey("FROM")) {
                deParams.viw.from_time = Long.valueOf((String) inputMap.get("FROM"));
            } else {
                deParams.viw.from_time = 0L;
            }
        }

        return deParams;
    }
}
