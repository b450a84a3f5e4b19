/*
 * Serves the alert screens of the auditing server: it builds SQL strings and SelectQuery objects
 * over the alert, alert profile, monitor and threshold tables, reads rows through the persistence
 * layer and the data engine, and clears or deletes alerts. A lazily created singleton loads, in
 * its constructor, the time filter options and the printer and analytics alert profile id lists
 * into static fields, and showAlertDetails later reads those lists to pick the report table for an
 * alert. Callers build list or count SQL with getSqlQuery and getAlertsCount, both finished by
 * replaceTicketQuery, run it through getAlertRows, and decorate the rows with the map helpers.
 * getALertProfileList(String, JSONObject, String) depends on getSqlStringQuery storing a total in
 * the map it is handed. Most methods catch and print exceptions rather than throw them.
 */
package com.adventnet.sym.adsm.auditing.server.alert.client;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.actions.ticket.TicketDetailsHandler;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfile;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfileManager;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSAccountsAPI;
import com.adventnet.sym.adsm.auditing.server.monitor.AuditCatgoryAPI;
import com.adventnet.sym.adsm.auditing.server.monitor.Monitor;
import com.adventnet.sym.adsm.auditing.server.monitor.MonitorManager;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryAPI;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.calvodex.ads.fw.common.incident.IncidentManagementTicketDetailsAdapter;
import com.calvodex.ads.fw.common.incident.IncidentManagementUtil;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.datarepository.CtlrDataRepository;
import com.calvodex.dataengine.controller.datarepository.DRQuery;
import com.calvodex.dataengine.controller.view.DEParams;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public final class AlertAPI {
    /**
     * Single shared instance, created on the first getInstance call; creating it runs the
     * constructor's loads of the static lookup data.
     */
    private static AlertAPI alertAPI = null;
    /**
     * Public and shared by every caller of the instance: getRowList overwrites it with each
     * monitor's visible column list, and its data engine branch then reads whatever value was set
     * last.
     */
    public ArrayList<HashMap<String,Object>> columnList = null;
    /**
     * Holds two parallel lists under the keys serverValues and clientValues, filled by
     * getTimeFilterValues; entry i of one list belongs with entry i of the other.
     */
    private static HashMap<String,ArrayList<String>> timeFilterMap = null;
    /**
     * Ids of alert profiles that have a row in AUDPrinterAlertCriteria; getPrinterAlertProfile
     * replaces it with a fresh list each time it runs.
     */
    private static ArrayList<Long> printerAlertProfileIdList = null;
    /**
     * These four lists are created once and only appended to by getAnalyticsAlertProfileIdList,
     * one list per REPORT_TABLE value; showAlertDetails reads them to choose a report table.
     */
    private static ArrayList<Long> unusualCountAnalyticsAlertProfileIdList = new ArrayList<Long>();
    private static ArrayList<Long> unusualTimeAnalyticsAlertProfileIdList = new ArrayList<Long>();
    private static ArrayList<Long> unusualResourceAnalyticsAlertProfileIdList = new ArrayList<Long>();
    private static ArrayList<Long> privilegeEscalationAlertProfileIdList = new ArrayList<Long>();
    /**
     * Translates stored resource keys, such as profile names, severity labels and time filter
     * captions, into display text.
     */
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
    private static Logger logger = Logger.getLogger(AlertAPI.class.getName());
    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test inside the class lock makes sure that two threads racing past the first test
     * build only one instance.
     */
    public static AlertAPI getInstance(){
        if(alertAPI == null){
            synchronized(AlertAPI.class){
                if(alertAPI == null){
                    alertAPI = new AlertAPI();
                }
            }
        }
        return alertAPI;
    }

    /**
     * All three loads finish before the instance is returned by getInstance. Each load catches its
     * own exceptions, so a failing table read leaves that lookup empty (or timeFilterMap unset)
     * instead of stopping construction.
     */
    protected AlertAPI(){
        this.getTimeFilterValues();
        getPrinterAlertProfile();
        getAnalyticsAlertProfileIdList();
    }

    /**
     * Reads every AUDAlertProfile row, newest MODIFICATION_TIME first, and copies each row's
     * columns into a map keyed by column name. On a persistence error the rows gathered so far are
     * returned.
     */
    public static ArrayList<HashMap<String,Object>> getALertProfileList(){
        ArrayList<HashMap<String,Object>> alertProfileList = new ArrayList<HashMap<String, Object>>();
        try{
            String tableName="AUDAlertProfile";
            Table table = Table.getTable(tableName);
            SelectQuery selectQuery = new SelectQueryImpl(table);
            selectQuery.addSelectColumn(Column.getColumn(tableName, "*"));
            selectQuery.addSortColumn(new SortColumn(Column.getColumn(tableName, "MODIFICATION_TIME"),false));
            DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
            Iterator<?> iterator = dataObject.getRows(tableName);
            while(iterator.hasNext()){
                Row row = (Row)iterator.next();
                HashMap<String,Object> alertProfileMap = new HashMap<String, Object>();
                List<String> columnList = row.getColumns();
                for(String columnName:columnList){
                    alertProfileMap.put(columnName, row.get(columnName));
                }
                alertProfileList.add(alertProfileMap);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return alertProfileList;
    }

    /**
     * Builds the paged alert list SQL from the alert custom view, then edits the returned text by
     * plain string replacement, so each replace has effect only if getSQLString emits that exact
     * text. count is unboxed and must not be null. On any exception the string built so far,
     * possibly empty, is returned.
     */
    public String getSqlQuery(String searchCriteria,HashMap inputParamsMap,String sortColumn,String sortOrder,int startIndex,int noOfObjects,String severityid,Integer count){
        // The same lookup string appears in getAlertRows and getAlertsCount, so all three methods
        // resolve to the same view id.
        String uvhString = "AUDCVConfig:cv_id:10001";
        Long cvId=DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
        String sqlString="";
        try {
            // Paging and sorting settings handed to getSQLString together with the search criteria
            // and the input map.
            HashMap<String, Object> addionalSQLPropsMap = new HashMap<String, Object>();
            addionalSQLPropsMap.put("sortColumn", sortColumn);
            addionalSQLPropsMap.put("sortOrder", sortOrder);
            addionalSQLPropsMap.put("startIndex", startIndex);
            addionalSQLPropsMap.put("noOfObjects", noOfObjects);
            // Neither a monitor nor a profile was chosen: the monitor filter is dropped, and for
            // the all-period option the time window goes with it. The allPeriod entry must be
            // present, since it is read without a null check.
            if((String) inputParamsMap.get("MONITOR_ID")==null&& (String) inputParamsMap.get("ALERT_PROFILE_ID") == null){
                sqlString = ADAPSQLQueryAPI.getInstance().getSQLString(cvId, searchCriteria, inputParamsMap, addionalSQLPropsMap,count.intValue());
                if(((String) inputParamsMap.get("allPeriod")).equalsIgnoreCase("allPeriod")){
                    sqlString = sqlString.replace("AND MONITOR_ID=${MONITOR_ID} AND CREATION_TIME BETWEEN ${FROM} AND ${TO}", "");
                }else
                    sqlString = sqlString.replace("AND MONITOR_ID=${MONITOR_ID} ", "");
            }else{
                // A profile or monitor was chosen; the profile id is normalised first and becomes
                // the string "null" when only MONITOR_ID was given.
                String alertProfileId = getAlertProfileIdValue(inputParamsMap);
                // Unlike the branch above, this allPeriod comparison is case-sensitive.
                if(((String) inputParamsMap.get("allPeriod")).equals("allPeriod")){
                    sqlString = ADAPSQLQueryAPI.getInstance().getSQLString(cvId, searchCriteria, inputParamsMap, addionalSQLPropsMap,count.intValue());
                    sqlString = sqlString.replace("AND CREATION_TIME BETWEEN ${FROM} AND ${TO}", "");
                }else
                	{
                	    sqlString = ADAPSQLQueryAPI.getInstance().getSQLString(cvId, searchCriteria, inputParamsMap, addionalSQLPropsMap,count.intValue());
                        // When the TO parameter is "0", the text 'AND CREATION_TIME BETWEEN 0 AND
                        // 0' is removed if present, so a zero upper bound means no time filter
                        // instead of a window matching only time 0.
                        if(((String) inputParamsMap.get("TO")).trim().equals("0"))
                            sqlString = sqlString.replace("AND CREATION_TIME BETWEEN 0 AND 0", "");
                	}
                	// Swaps the monitor filter for a profile filter; with ALERT_PROFILE_ID " 42"
                	// in the map the text becomes ALERT_PROFILE_ID=42.
                	sqlString = sqlString.replace("MONITOR_ID=${MONITOR_ID}", "ALERT_PROFILE_ID="+alertProfileId);
            }
            // Removes the severity placeholder clause in both branches, before the ticket
            // placeholder is resolved.
            sqlString = sqlString.replace("AND SEVERITY=${SEVERITYID}", "");
            // Runs last: replaceTicketQuery either inserts the ticket subquery or blanks
            // ${TICKETSUBQUERY}, and it returns an empty string if it fails.
            sqlString = replaceTicketQuery(inputParamsMap,sqlString);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return sqlString;
    }

    /**
     * Runs a finished alert SQL string, such as one from getSqlQuery, through QueryUtil.getRows
     * with the alert view's visible column list; any error yields an empty list.
     */
    public ArrayList getAlertRows(String sqlString){
        String uvhString = "AUDCVConfig:cv_id:10001";
        Long cvId=DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
        ArrayList reportRowsList = new ArrayList();
        Boolean visible = true;
        try {
            ArrayList<HashMap<String,Object>> columnList = AUDCustomViewAPI.getInstance().getVisibleColumnList(cvId,visible);
            reportRowsList = QueryUtil.getRows(sqlString, columnList, new HashMap<String, Object>(),false);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return reportRowsList;
    }

    /**
     * Collects the audited event rows behind one alert. Each AUDAlertThresholdMap row of the alert
     * names a monitor and a UNIQUE_ID; the monitor leads, through its report and custom view, to a
     * column list, and through its category to a table name. Ids whose table has a data engine
     * repository are fetched from the data engine; the rest are grouped by getTableName and read
     * with SQL. Returns null when the alert has no threshold rows, and the rows added so far if an
     * exception occurs.
     */
    public ArrayList<ArrayList<HashMap<String,Object>>> getRowList(Long alertId) {
        String tableName="";
        ArrayList<Long> UniqueIdTemp=new ArrayList<Long>();
        ArrayList<Long> UniqueIdList = new ArrayList<Long>();
        HashMap<Long,ArrayList<HashMap<String,Object>>> columnLists = new HashMap<Long,ArrayList<HashMap<String,Object>>>();
        Long cvId = null;
        ArrayList<ArrayList<HashMap<String,Object>>> rowListTemp = null;
        ArrayList<ArrayList<HashMap<String,Object>>> rowList=null;
        try {
            Criteria criteria1 = new Criteria(Column.getColumn("AUDAlertThresholdMap", "ALERT_ID"), alertId, 0);
            DataObject dataObject = CommonUtil.getPersistence().get("AUDAlertThresholdMap", criteria1);
            HashMap tableMap=new HashMap();
            HashMap<String,ArrayList<Long>> tableDEMap=new HashMap<String,ArrayList<Long>>();
            Iterator<?> iterator = dataObject.getRows("AUDAlertThresholdMap");
            while(iterator.hasNext()) {
                Row row = (Row)iterator.next();
                // Three lookups in a chain: monitor to audit report, report to custom view, custom
                // view to visible columns. getRow takes one row at each step, so a monitor missing
                // from either mapping table gives a null row and ends the whole method through the
                // catch.
                Long monitorId = (Long) row.get("MONITOR_ID");
                Criteria criteria2 = new Criteria(Column.getColumn("AUDMonitorReportMap", "MONITOR_ID"), monitorId, 0);
                DataObject dataObject2 = CommonUtil.getPersistence().get("AUDMonitorReportMap", criteria2);
                Row row2 = dataObject2.getRow("AUDMonitorReportMap");
                Long reportId = (Long) row2.get("AUDIT_REPORT_ID");
                Criteria criteria3 = new Criteria(Column.getColumn("AUDReportCVMapping", "AUDIT_REPORT_ID"), reportId, 0);
                DataObject dataObject3 = CommonUtil.getPersistence().get("AUDReportCVMapping", criteria3);
                Row row3 = dataObject3.getRow("AUDReportCVMapping");
                cvId = (Long) row3.get("CV_ID");
                // Writes the instance field columnList, not a local; the data engine loop below
                // reads the value left by the last threshold row.
                columnList = AUDCustomViewAPI.getInstance().getVisibleColumnList(cvId,Boolean.TRUE,true,null, true);
                // Column lists are kept per UNIQUE_ID so the SQL branch can pick the list that
                // belongs to its rows.
                columnLists.put((Long) row.get("UNIQUE_ID"), columnList);
                UniqueIdTemp.add((Long)row.get("UNIQUE_ID") );
                boolean deEnabled = false;
                // Only positive monitor ids get a category table; for other rows tableName keeps
                // the value from the previous row (empty on the first) and the data engine path is
                // not taken.
                if(monitorId > 0L){
                    Monitor monitor = MonitorManager.getInstance().getMonitor(monitorId);
                    if(monitor != null)
                        tableName = AuditCatgoryAPI.getInstance().getCategoryObject(monitor.getCategoryId()).getTableName();
                    else
                        tableName = ""; //No I18N

                    // The existence of a repository for the table name is what routes this id to
                    // the data engine path.
                    CtlrDataRepository dataRepo = DE.DR().getDataRepositoryIfExists(tableName);
                    deEnabled = dataRepo != null;
                }
                // Data engine ids are grouped per table here; SQL ids go to getTableName, which
                // also adds any lookup tables that AUDMetaTable lists for the id.
                if(deEnabled){
                    ArrayList<Long> uniqueIdList1=tableDEMap.get(tableName);
                    if(uniqueIdList1==null)
                        uniqueIdList1 = new ArrayList<Long>();
                    uniqueIdList1.add((Long)row.get("UNIQUE_ID"));
                    tableDEMap.put(tableName, uniqueIdList1);
                }else{
                    tableMap=getTableName((Long)row.get("UNIQUE_ID"),tableName,tableMap);
                }
            }
            // tableMap maps each category table to an inner map from table name (the category
            // table plus its lookup tables) to the ids to read from that table.
            String[] tableNames=(String[])tableMap.keySet().toArray(new String[tableMap.size()]);
            // rowList is created only when at least one threshold row was seen; otherwise null is
            // returned.
            if(UniqueIdTemp.size()>0)
                rowList=new ArrayList<ArrayList<HashMap<String,Object>>>();
            for(int i=0 ; i<tableNames.length ; i ++){
                HashMap map=(HashMap)tableMap.get(tableNames[i]);
                String[] tables=(String[])map.keySet().toArray(new String[map.size()]);
                ArrayList uniqueIdList = (ArrayList)map.get(tables[0]);
                // Sorting ascending lines the ids up with the query's order by UNIQUE_ID asc,
                // because result rows are later paired with ids by position.
                Collections.sort(uniqueIdList);
                // ArrayList.toString gives "[5, 9]"; cutting the first and last characters leaves
                // the IN list "5, 9".
                String queryString = "SELECT * FROM "+ tables[0] +" WHERE UNIQUE_ID in ("+uniqueIdList.toString().substring(1, uniqueIdList.toString().length()-1) + ")";
                // Each further table of the group, such as a lookup table, adds a UNION ALL branch
                // with the same id filter, so all branches must yield the same column layout for
                // SELECT *.
                for(int j = 1; j < tables.length; j++){
                    uniqueIdList = (ArrayList)map.get(tables[j]);
                    queryString = queryString + " UNION ALL " + "SELECT * FROM "+ tables[j] +" WHERE UNIQUE_ID in ("+uniqueIdList.toString().substring(1, uniqueIdList.toString().length()-1) + ")";
                }
                queryString = queryString + " order by UNIQUE_ID asc";
                // The column list is the one stored for the first id of uniqueIdList, which after
                // the loop above is the list of the group's last table (the first table's list
                // when the group holds one table).
                rowListTemp =QueryUtil.getRows(queryString, columnLists.get(uniqueIdList.get(0)), new HashMap<String, Object>(), false);
                // Row j is tagged with the group's first table name and paired with the j-th id of
                // that same list; with ids [5, 9] the first row gets UNIQUE_ID 5 and the second
                // gets 9.
                for(int j = 0; j < rowListTemp.size(); j++){
                    ArrayList<HashMap<String,Object>> tempList = rowListTemp.get(j);
                    HashMap<String,Object> tempMap = tempList.get(0);
                    tempMap.put("tableName", tables[0]);
                    tempMap.put("UNIQUE_ID", uniqueIdList.get(j));
                    rowList.add(rowListTemp.get(j));
                }
            }
            // Data engine path: one query per repository table, covering all ids grouped under it.
            for(String mapKey : tableDEMap.keySet()){
                CtlrDataRepository dataRepo = DE.DR().getDataRepositoryIfExists(mapKey);
                ArrayList<CtlrDataRepository> deRepoList = new ArrayList<CtlrDataRepository>();
                deRepoList.add(dataRepo);
                ArrayList<Long> uniqueIdList = tableDEMap.get(mapKey);
                String idQueryStr = "";
                // Builds an OR list: ids [7, 3] give " OR 7 OR 3", replaceFirst drops the leading
                // separator to leave "7 OR 3", and the final text is UNIQUE_ID:(7 OR 3).
                for(Long uniqueIdNo : uniqueIdList){
                    idQueryStr = idQueryStr + " OR " + uniqueIdNo;
                }
                idQueryStr = idQueryStr.replaceFirst(" OR ", "");
                idQueryStr = "UNIQUE_ID:("+ idQueryStr +")";
                DEParams deParams = new DEParams();
                // One page sized to the id count, starting at row 1, so every requested id can
                // come back in a single result page.
                deParams.viw.rtable.page_size = uniqueIdList.size();
                deParams.viw.rtable.row_from = 1;
                // The search window is the last 30 days in epoch seconds; events older than that
                // are not returned by this query.
                deParams.viw.from_time = DateTime.now().minusDays(30).getMillis() / 1000;
                deParams.viw.to_time = DateTime.now().getMillis() / 1000;
                deParams.viw.query.obj = DRQuery.build(idQueryStr + " AND {{:TIME_GENERATED:}}", null, deRepoList);
                HashMap<String, Object> resultMap = DE.reportViewActions().getQueryResult(deParams, columnList);
                ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>> reportsList = (ArrayList) resultMap.get("rowsList");
                // Ids are sorted descending and paired with the returned rows by position, so the
                // pairing holds only if the data engine returns rows in descending id order; with
                // ids [3, 7] the first row is tagged 7.
                Collections.sort(uniqueIdList, Collections.reverseOrder());
                int listIndex = 0;
                for(HashMap<String, ArrayList<HashMap<String, Object>>> rowMap : reportsList){
                    ArrayList<HashMap<String, Object>> tempList = rowMap.get("columnValues");
                    HashMap<String,Object> tempMap = tempList.get(0);
                    tempMap.put("tableName", mapKey);
                    tempMap.put("UNIQUE_ID", uniqueIdList.get(listIndex++));
                    rowList.add(tempList);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return rowList;
    }

    /**
     * Single-id form: wraps the id in a list and returns its threshold row count, or an empty map
     * when it has none.
     */
    public HashMap<Long,Integer> getThresholdCountMap(Long alert_id) {
        ArrayList<Long> alertIdList = new ArrayList<Long>();
        alertIdList.add(alert_id);
        return getalertCountMap(alertIdList);
    }

    /**
     * Each element of alertList is one result row: a list of cell maps with COLUMNALIAS and
     * COLUMN_VALUE. The first cell whose alias is ALERT_ID gives the row's id, and a row without
     * one contributes nothing. A cell with no alias throws, which stops the scan, and the ids
     * found so far are still counted.
     */
    public HashMap<Long,Integer> getThresholdCountMap(ArrayList alertList) {
        ArrayList<Long> alertIdList = new ArrayList<Long>();
        try {
            for(int i=0 ; i<alertList.size() ; i++){
                ArrayList list2=(ArrayList)alertList.get(i);
                for (Object obj : list2) {
                    HashMap valueMap = (HashMap) obj;
                    String columnName = (String) valueMap.get("COLUMNALIAS");
                    Object columnValue = valueMap.get("COLUMN_VALUE");
                    if(columnName.equals("ALERT_ID")) {
                        Long alertId = (Long)columnValue;
                        alertIdList.add(alertId);
                        break;
                    }
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return getalertCountMap(alertIdList);
    }

    /**
     * Same row scan as getThresholdCountMap, but it takes the ALERT_PROFILE_ID cell and then
     * resolves those ids to profile names.
     */
    public HashMap<Long,String> getAlertProfileNameMap(ArrayList alertList) {
        ArrayList<Long> alertIdList = new ArrayList<Long>();
        try {
            for(int i=0 ; i<alertList.size() ; i++){
                ArrayList list2=(ArrayList)alertList.get(i);
                for (Object obj : list2) {
                    HashMap valueMap = (HashMap) obj;
                    String columnName = (String) valueMap.get("COLUMNALIAS");
                    Object columnValue = valueMap.get("COLUMN_VALUE");
                    if(columnName.equals("ALERT_PROFILE_ID")) {
                        Long alertId = (Long)columnValue;
                        alertIdList.add(alertId);
                        break;
                    }
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return getalertNameMap(alertIdList);
    }

    /**
     * Reads the AUDAlertProfile rows for all given ids in one query; ids without a row are simply
     * missing from the returned map.
     */
    public HashMap<Long,String> getalertNameMap(ArrayList<Long> alertList) {
        HashMap<Long,String> alertMap = new HashMap<Long,String>();
        try {
            Criteria crit = new Criteria(Column.getColumn("AUDAlertProfile", "ALERT_PROFILE_ID"),alertList.toArray(new Long[alertList.size()]),8);
            DataObject d = CommonUtil.getPersistence().get("AUDAlertProfile",crit);
            if (!d.isEmpty()) {
                Iterator iter = d.getRows("AUDAlertProfile");
                while (iter.hasNext()) {
                    Row r = (Row)iter.next();
                    alertMap.put((Long)r.get("ALERT_PROFILE_ID"), (String)r.get("ALERT_PROFILE_NAME"));
                }
            }
        } catch (DataAccessException e) {
            e.printStackTrace();
        }
        return alertMap;
    }

    /**
     * Looks the profile up in the AlertProfileManager cache rather than the table; returns an
     * empty string when the profile is unknown or the lookup fails.
     */
    public static String getalertName(Long alertProfileId){
        String alertName="";
        try{
            AlertProfile alertProfile = AlertProfileManager.getInstance().getAlertProfile(alertProfileId);
            if(alertProfile != null)
                alertName = alertProfile.getName();
        }catch(DataAccessException e){
            e.printStackTrace();
        }
        return alertName;
    }

    /**
     * Issues one count query per id and keeps only ids with at least one AUDAlertThresholdMap row;
     * for ids [1, 2], where only 2 has three rows, the result is {2=3}.
     */
    public HashMap<Long,Integer> getalertCountMap(ArrayList<Long> alertList) {
        HashMap<Long,Integer> alertMap = new HashMap<Long,Integer>();
        try {
            for (Long alert_id : alertList) {
                Object[] alertArray=new Object[1];
                alertArray[0]=alert_id;
                int count =getTableColumnsearchCount("ALERT_ID","AUDAlertThresholdMap",alertArray);
                if(count>0)
                    alertMap.put(alert_id, count);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return alertMap;
    }

    /**
     * Counts by fetching the matching rows whole into a DataObject and taking its size for the
     * table; returns 0 on any error, so to callers an error and no match look the same.
     */
    public Integer getTableColumnsearchCount(String searchColumn,String tableName,Object[] searchValue){
        try{
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(tableName));
            Criteria crit = new Criteria(Column.getColumn(tableName, searchColumn), searchValue, 8);
            selectQuery.setCriteria(crit);
            selectQuery.addSelectColumn(Column.getColumn(tableName,"*"));
            DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
            return dataObject.size(tableName);
        }catch(Exception ex){
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Count counterpart of getSqlQuery. With no monitor or profile chosen it supplies its own
     * COUNT(*) template over AUDAlert; otherwise it uses the custom view's count SQL and applies
     * the same time and profile edits as getSqlQuery. The ticket placeholder is resolved last in
     * both cases.
     */
    public String getAlertsCount(String searchCriteria,HashMap inputParamsMap){
        String countSqlString = "";
        try{
            String uvhString = "AUDCVConfig:cv_id:10001";
            Long cvId=DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
            if((String) inputParamsMap.get("MONITOR_ID")==null&& (String) inputParamsMap.get("ALERT_PROFILE_ID") == null){
            // The search placeholder is always part of the template; when a search string is
            // given, a trailing AND 1=1 is appended, which leaves the condition's result
            // unchanged.
            String criteria = " AND ${SCRITERIA}";
            if(searchCriteria != null){
            	 criteria = criteria+" AND 1=1";
            }
            // For the all-period option the CREATION_TIME window is left out of the template
            // itself instead of being cut from the text afterwards.
            if(((String) inputParamsMap.get("allPeriod")).equalsIgnoreCase("allPeriod")) {
            	countSqlString = ADAPSQLQueryAPI.getInstance().getSQLCountString("SELECT COUNT(*) FROM ${TABLE:AUDAlert} WHERE ${TICKETSUBQUERY} SEVERITY NOT IN ('${SEVERITY}') AND SEVERITY=${SEVERITYID}" + criteria,searchCriteria,inputParamsMap);
            } else {
            	countSqlString = ADAPSQLQueryAPI.getInstance().getSQLCountString("SELECT COUNT(*) FROM ${TABLE:AUDAlert} WHERE ${TICKETSUBQUERY} SEVERITY NOT IN ('${SEVERITY}') AND SEVERITY=${SEVERITYID} AND ( CREATION_TIME BETWEEN ${FROM} AND ${TO})" + criteria,searchCriteria,inputParamsMap);
            }
            }else{
            	// Mirrors the profile branch of getSqlQuery, including the case-sensitive
            	// allPeriod test and the removal of a 0-to-0 time window.
            	String alertProfileId = getAlertProfileIdValue(inputParamsMap);
            	if(((String) inputParamsMap.get("allPeriod")).equals("allPeriod")){
            		countSqlString = ADAPSQLQueryAPI.getInstance().getSQLCountString(cvId,searchCriteria,inputParamsMap);
                	countSqlString = countSqlString.replace("AND CREATION_TIME BETWEEN ${FROM} AND ${TO}", "");       
            	}else
            	{
            		countSqlString = ADAPSQLQueryAPI.getInstance().getSQLCountString(cvId,searchCriteria,inputParamsMap);
                    if(((String) inputParamsMap.get("TO")).trim().equals("0"))
                        countSqlString = countSqlString.replace("AND CREATION_TIME BETWEEN 0 AND 0", "");
            	}
            	countSqlString = countSqlString.replace("MONITOR_ID=${MONITOR_ID}", "ALERT_PROFILE_ID="+alertProfileId);
            }
            countSqlString = replaceTicketQuery(inputParamsMap,countSqlString);
        }catch(Exception e){
            e.printStackTrace();
        }
        return countSqlString;
    }

    /**
     * Normalises the profile id: " 0042 " becomes "42" after trimming and parsing as a long. A
     * missing value yields the string "null", which then appears as ALERT_PROFILE_ID=null in the
     * SQL; a non-numeric value throws NumberFormatException to the caller.
     */
    private static String getAlertProfileIdValue(HashMap inputParamsMap){
        Object value = inputParamsMap.get("ALERT_PROFILE_ID");
        if(value == null){
            return String.valueOf(value);
        }
        return String.valueOf(Long.parseLong(value.toString().trim()));
    }


    /**
     * Loads the options of one select element, ordered by PRIORITY_ID, into two parallel lists:
     * the raw SERVER_VALUE strings and the CLIENT_VALUE keys translated through the resource
     * bundle. The static map is replaced only after all rows are read, so a failure keeps the
     * previous map, or null before the first success.
     */
    public void getTimeFilterValues(){
        try{
            String uvhString = "AudElement:element_id:10001";
            Long elementId = DBObjectUtil.getUVHValues("AudElement",uvhString);

            String tableName = "AudSelectElementAttr";
            com.adventnet.ds.query.Table table = com.adventnet.ds.query.Table.getTable(tableName);
            com.adventnet.ds.query.Criteria criteria = new com.adventnet.ds.query.Criteria(com.adventnet.ds.query.Column.getColumn(tableName, "ELEMENT_ID"),elementId,0);
            SelectQuery query =new com.adventnet.ds.query.SelectQueryImpl(table);
            query.addSelectColumn(com.adventnet.ds.query.Column.getColumn(tableName, "*"));
            SortColumn sortColumn = new SortColumn(com.adventnet.ds.query.Column.getColumn(tableName, "PRIORITY_ID"),true);
            query.setCriteria(criteria);
            query.addSortColumn(sortColumn);

            com.adventnet.persistence.DataObject dataObject = CommonUtil.getPersistence().get(query);

            ArrayList<String> serverValues = new ArrayList<String>();
            ArrayList<String> clientValues = new ArrayList<String>();

            Iterator<?> iterator = dataObject.getRows("AudSelectElementAttr");
            while (iterator.hasNext()) {
                Row row = (Row)iterator.next();
                serverValues.add((String)row.get("SERVER_VALUE"));
                clientValues.add(RB.getString((String)row.get("CLIENT_VALUE")));
            }
            timeFilterMap = new HashMap<String,ArrayList<String>>();
            timeFilterMap.put("serverValues", serverValues);
            timeFilterMap.put("clientValues", clientValues);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared map itself, so a change made by one caller is seen by every other caller.
     */
    public HashMap<String,ArrayList<String>> getTimeFilterMap(){
        return timeFilterMap;
    }

    /**
     * Turns the time filter options into JSON objects with the display name, the server value and
     * the FROM and TO bounds from TimeUtil.getTimePeriod. The loop skips the first and last
     * entries: with five options only indices 1 to 3 are emitted. Requires getTimeFilterValues to
     * have set the map; an error ends the loop and returns the objects built so far.
     */
    public JSONArray getTimeFilterMap2(){
        JSONArray periodValues = new JSONArray();
        ArrayList<String> clientValues = timeFilterMap.get("clientValues");
        ArrayList<String> serverValues = timeFilterMap.get("serverValues");

        try {
            for(int i = 1; i < clientValues.size() - 1; i++){
                JSONObject jo = new JSONObject();
                jo.put("name", clientValues.get(i));
                jo.put("serverValue", serverValues.get(i));
                HashMap<String, Long> periodMap = TimeUtil.getTimePeriod(serverValues.get(i));
                jo.put("start", periodMap.get("FROM").toString());
                jo.put("end", periodMap.get("TO").toString());
                periodValues.put(jo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return periodValues;
    }

    /**
     * Deletes AUDAlert rows matched by CREATION_TIME criteria on fromTime and toTime and, when
     * alertProfileIds is not empty, by profile id; an empty id list therefore applies no profile
     * filter. Returns false if building or running the delete throws.
     */
    public Boolean deleteAllAlerts(ArrayList<Long> alertProfileIds,Long fromTime,Long toTime){
        Boolean retAction = true;
        try{
            Criteria criteria = new Criteria(Column.getColumn("AUDAlert", "CREATION_TIME"), fromTime, 4);
            if(!alertProfileIds.isEmpty()){
                criteria = criteria.and(new Criteria(Column.getColumn("AUDAlert", "ALERT_PROFILE_ID"),alertProfileIds.toArray(new Long[alertProfileIds.size()]),8));
            }
            criteria = criteria.and(new Criteria(Column.getColumn("AUDAlert", "CREATION_TIME"), toTime, 6));
            CommonUtil.getPersistenceLite().delete(criteria);
        }catch(Exception e){
            e.printStackTrace();
            retAction = false;
        }
        return retAction;
    }

    /**
     * The action "clear" keeps the alerts but sets SEVERITY to 0 and MODIFIED_TIME to the current
     * epoch second; any other action deletes the matched rows. Returns false on failure, including
     * a null action.
     */
    public Boolean clearAlerts(Long[] alertId,String action){
        Boolean retAction = true;
        try{
            Criteria criteria = new Criteria(Column.getColumn("AUDAlert", "ALERT_ID"), alertId, 8);
            if(action.equals("clear")){
                UpdateQuery updateQuery = new UpdateQueryImpl("AUDAlert");
                updateQuery.setCriteria(criteria);
                updateQuery.setUpdateColumn("SEVERITY", 0);
                updateQuery.setUpdateColumn("MODIFIED_TIME",System.currentTimeMillis()/1000);
                CommonUtil.getPersistence().update(updateQuery);
            }else
                CommonUtil.getPersistenceLite().delete(criteria);
        }catch(Exception ex){
            ex.printStackTrace();
            retAction = false;
        }
        return retAction;
    }

    /**
     * Finds the report table and ids behind one alert. With uid it joins AUDAlertThresholdMap and
     * reads that threshold row plus the alert's profile id; without uid it selects AUDAlert's own
     * columns. Only the first result row is used, and the returned map stays empty when there is
     * none or an error occurs.
     */
    public HashMap<String,Object> showAlertDetails(Long alert_id,Long uid){
        HashMap<String,Object> detailsMap = new HashMap<String,Object>();
        Connection connection = null;
        DataSet dataSet = null;
        try {
            Long reportID = 0L;
            SelectQuery query =new SelectQueryImpl(Table.getTable("AUDAlert"));
            Criteria crit = new Criteria(Column.getColumn("AUDAlert", "ALERT_ID"),alert_id, 0);
            if(uid!=null){
                query.addJoin(new Join("AUDAlert", "AUDAlertThresholdMap", new String[]{"ALERT_ID"}, new String[]{"ALERT_ID"}, 2));
                crit= crit.and(new Criteria(Column.getColumn("AUDAlertThresholdMap", "UNIQUE_ID"),uid, 0));
                query.addSelectColumn(Column.getColumn("AUDAlertThresholdMap", "*"));
                query.addSelectColumn(Column.getColumn("AUDAlert","ALERT_PROFILE_ID"));
            }else{
                query.addSelectColumn(Column.getColumn("AUDAlert", "*"));
            }
            query.setCriteria(crit);

            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            dataSet = relationalAPI.executeQuery(query,connection);

            if(dataSet.next()) {
                Long alertProfileId = (Long)dataSet.getValue("ALERT_PROFILE_ID");
                Long uniqueId =(Long)dataSet.getValue("UNIQUE_ID");
                Long monitorId =(Long)dataSet.getValue("MONITOR_ID");
                // The table choice falls through in order, later matches overriding earlier ones:
                // default AudGPOAuditInfo, printer profiles AUDPrintjobsinqueue, then the
                // analytics lists, with privilege escalation checked last. A positive monitor id
                // then overrides all of these with its category table, or with an empty name if
                // the monitor is unknown.
                String tableName = printerAlertProfileIdList.contains(alertProfileId) ? "AUDPrintjobsinqueue" :"AudGPOAuditInfo";
                tableName = unusualCountAnalyticsAlertProfileIdList.contains(alertProfileId) ? "AUDUnusualCountReport": tableName;
                tableName = unusualTimeAnalyticsAlertProfileIdList.contains(alertProfileId) ? "AUDUnusualTimeReport" : tableName;
                tableName = unusualResourceAnalyticsAlertProfileIdList.contains(alertProfileId) ? "AUDUnusualResourceReport" : tableName;
                tableName = privilegeEscalationAlertProfileIdList.contains(alertProfileId) ? "AUDPrivilegeEscalationMgmt" : tableName;
                if(monitorId>0L) {
                    Monitor monitor=MonitorManager.getInstance().getMonitor(monitorId);
                    if(monitor != null) {
                        tableName=AuditCatgoryAPI.getInstance().getCategoryObject(monitor.getCategoryId()).getTableName();
                        // reportID stays 0 unless a known monitor supplies its audit report id.
                        reportID = monitor.getAuditReportId();
                    }
                    else
                        tableName="";
                }
                HashMap tableMap=new HashMap();
                // The value stored under "tableName" is getTableName's nested map, not a string.
                tableMap=getTableName(uniqueId,tableName,tableMap);
                detailsMap.put("tableName",tableMap);
                detailsMap.put("reportID",reportID);
                detailsMap.put("uniqueId",uniqueId);
                detailsMap.put("monitorId",monitorId);
                detailsMap.put("alertProfileId",alertProfileId);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }finally{
            try{
                if(dataSet != null){
                    dataSet.close();
                }
            }catch(SQLException se){
                se.printStackTrace();
            }
            try{
                if(connection != null){
                    connection.close();
                }
            }catch(SQLException se){
                se.printStackTrace();
            }
        }
        return detailsMap;
    }

    /**
     * Adds unique_id to tableMap under tableName, building the inner map lazily: it lists the
     * category table itself and each LOOKUP_TABLENAME that AUDMetaTable gives for this id and
     * table. Example: id 500 in table T with one meta row naming L gives {T={T=[500], L=[500]}}.
     * The same tableMap is returned so callers can fold many ids into it.
     */
    public HashMap getTableName(Long unique_id,String tableName,HashMap tableMap) {
        HashMap map=(HashMap)tableMap.get(tableName);
        if(map==null)
            map=new HashMap();
        ArrayList uniqueIdList=(ArrayList)map.get(tableName);
        if(uniqueIdList==null)
            uniqueIdList=new ArrayList();
        uniqueIdList.add(unique_id);
        map.put(tableName,uniqueIdList);
        try {
            SelectQuery stquery =new SelectQueryImpl(Table.getTable("AUDMetaTable"));
            // Selects AUDMetaTable rows by comparing START_INDEX and END_INDEX against the id and
            // matching TABLE_NAME exactly.
            Criteria crit = new Criteria(Column.getColumn("AUDMetaTable", "START_INDEX"),unique_id, 6);
            crit= crit.and(new Criteria(Column.getColumn("AUDMetaTable", "END_INDEX"),unique_id, 4));
            crit= crit.and(new Criteria(Column.getColumn("AUDMetaTable", "TABLE_NAME"),tableName, 0));
            stquery.setCriteria(crit);
            stquery.addSelectColumn(Column.getColumn("AUDMetaTable", "*"));

            DataObject dataObject = CommonUtil.getPersistence().get(stquery);

            if(!dataObject.isEmpty()) {
                Iterator<?> Itr = dataObject.getRows("AUDMetaTable");
                while(Itr.hasNext()) {
                    Row row = (Row)Itr.next();
                    String lookUpTableName = (String) row.get("LOOKUP_TABLENAME");
                    ArrayList uniqueIdList1=(ArrayList)map.get(lookUpTableName);
                    if(uniqueIdList1==null)
                        uniqueIdList1=new ArrayList();
                    uniqueIdList1.add(unique_id);
                    map.put(lookUpTableName,uniqueIdList1);
                }
            }
            // The inner map is stored only after the meta query succeeds; on failure the id added
            // above is lost unless its inner map was already in tableMap, since that map is the
            // same object.
            tableMap.put(tableName,map);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return tableMap;
    }

    /**
     * Builds the alert profile query: the profile table joined to monitor mappings, monitors and
     * three criteria tables, optionally filtered by profile name and domain. With addnParams the
     * query is first run to collect the matching distinct profile ids and, outside export, their
     * count, stored as "count" in alertProfileMap. The returned query then either selects every
     * column of the six tables (list view) or is rebuilt over the collected ids with notification,
     * threshold, throttle, filter and ticket joins and grouped aggregate columns (export).
     */
    public static SelectQuery getSqlStringQuery(String domainName,JSONObject addnParams,String searchCriteria, HashMap<String, Object> alertProfileMap, Boolean isExport){
        String tableName="AUDAlertProfile";
        Table table = Table.getTable(tableName);
        SelectQuery selectQuery = new SelectQueryImpl(table);
        try {
            String[] baseTables = {"AUDAlertProfile","AUDAlertMonitorMap","AUDAlertProfile","AUDAlertProfile","AUDAlertProfile"};
            String[] joinTables ={"AUDAlertMonitorMap","AUDMonitor","AUDAlertCriteria","AUDPrinterAlertCriteria","AUDAnalyticsAlertCriteria"};
            String[] cols={"ALERT_PROFILE_ID","MONITOR_ID","ALERT_PROFILE_ID","ALERT_PROFILE_ID","ALERT_PROFILE_ID"};
            // The three arrays are read by position: join i links baseTables[i] to joinTables[i]
            // on cols[i].
            for(int i=0;i<baseTables.length;i++) {
                Table baseTable = Table.getTable(baseTables[i]);
                Table joinTable = Table.getTable(joinTables[i]);
                selectQuery.addJoin(new Join(baseTable, joinTable,
                        new String[]{cols[i]}, new String[]{cols[i]},
                        1));
            }
            Criteria crit = null;
            if (searchCriteria != null) {
                // Special characters are escaped, then the text is wrapped in wildcards and spaces
                // become wildcards: "disk full" turns into "*disk*full*".
                searchCriteria = EscapeUtil.escINSplChars(searchCriteria);
                searchCriteria = "*"+searchCriteria+"*";
                searchCriteria = searchCriteria.replace(" ", "*");
                crit = new Criteria(Column.getColumn(tableName, "ALERT_PROFILE_NAME"),searchCriteria, 2);
            }

            // domainName may hold several names separated by commas; a profile matches when the
            // DOMAIN_NAME of any of the four tables matches one of them, and this domain condition
            // is ANDed with the name search.
            if(domainName != null){
                String[] tableNames = {"AUDMonitor","AUDAlertCriteria","AUDPrinterAlertCriteria","AUDAnalyticsAlertCriteria"};
                Criteria crit1 = null;
                for(int i=0 ; i< tableNames.length ; i++){
                    if(crit1 == null){
                        crit1 = new Criteria(Column.getColumn(tableNames[i], "DOMAIN_NAME"),domainName.split(","),8);
                    }else
                    crit1 = crit1.or(new Criteria(Column.getColumn(tableNames[i], "DOMAIN_NAME"),domainName.split(","),8));
                }
                if(crit == null)
                    crit = crit1;
                else
                    crit = crit.and(crit1);
            }
            if(crit != null)
                selectQuery.setCriteria(crit);
            String sortColumn = "MODIFICATION_TIME";
            Boolean sortOrder = false;
            ArrayList alertIds = new ArrayList();
            // A sortColumn of the literal text "null" falls back to MODIFICATION_TIME; the sort is
            // descending unless sortOrder is ASC.
            if(addnParams != null){
                if(!addnParams.optString("sortColumn",sortColumn).equalsIgnoreCase("null"))
                    sortColumn = addnParams.optString("sortColumn",sortColumn);
                if(addnParams.optString("sortOrder", "DESC").equalsIgnoreCase("ASC"))
                    sortOrder = true;
                selectQuery.addSortColumn(new SortColumn(Column.getColumn(tableName, sortColumn),sortOrder));
                // The first run selects only the distinct profile id plus the sort column.
                Column col = Column.getColumn("AUDAlertProfile", "ALERT_PROFILE_ID");
                col = col.distinct();
                selectQuery.addSelectColumn(col);
                selectQuery.addSelectColumn(Column.getColumn(tableName, sortColumn));

                RelationalAPI relApi = RelationalAPI.getInstance();
                Connection connection = null;
                Statement statement = null;
                DataSet dataSet = null;
                Integer count = 0;
                try{
                    connection = relApi.getConnection();
                    statement = connection.createStatement();
                    dataSet = relApi.executeQuery(selectQuery, connection);
                    // Collects ids in sort order; export mode later restricts its rebuilt query to
                    // exactly these ids.
                    while(dataSet.next()){
                        Long alertProfileId = dataSet.getAsLong("ALERT_PROFILE_ID");
                        alertIds.add(alertProfileId);
                    }
                    // Reuses the same query to count: the sort is removed first, then select
                    // column 1 before column 0 so removing one does not shift the other's index,
                    // and a count over the distinct id column is selected.
                    if(!isExport){
                        if(dataSet != null){
                            dataSet.close();
                        }
                        selectQuery.removeSortColumn(0);
                        selectQuery.removeSelectColumn(1);
                        selectQuery.removeSelectColumn(0);
                        col = col.count();
                        selectQuery.addSelectColumn(col);
                        dataSet = relApi.executeQuery(selectQuery, connection);
                        if(dataSet.next()){
                            count = (Integer)dataSet.getValue(1);
                        }
                        alertProfileMap.put("count", count);
                        // The count column is removed again so the select list is empty before the
                        // list columns are added below.
                        selectQuery.removeSelectColumn(0);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }finally{
                    try{
                        if(dataSet != null){
                            dataSet.close();
                        }
                    }catch(SQLException se){
                        se.printStackTrace();
                    }
                    try{
                        if(statement != null){
                            statement.close();
                        }
                    }catch(SQLException se){
                        se.printStackTrace();
                    }
                    try{
                        if(connection != null){
                            connection.close();
                        }
                    }catch(SQLException se){
                        se.printStackTrace();
                    }
                }

            }

            // List view: sorting is restored and the full rows of all six tables are selected, so
            // the caller's DataObject holds every joined table.
            if(!isExport){
                selectQuery.addSortColumn(new SortColumn(Column.getColumn(tableName, sortColumn),sortOrder));
                String[] tableNames = {"AUDAlertProfile","AUDAlertMonitorMap","AUDMonitor","AUDAlertCriteria","AUDPrinterAlertCriteria","AUDAnalyticsAlertCriteria"};
                for(int i=0 ; i< tableNames.length ; i++){
                    selectQuery.addSelectColumn(Column.getColumn(tableNames[i], "*"));
                }
            }else{
                // Export rebuilds the query from scratch on the profile table; when addnParams was
                // null no ids were collected above.
                Criteria critt = new Criteria(Column.getColumn("AUDAlertProfile", "ALERT_PROFILE_ID"),alertIds.toArray(new Long[alertIds.size()]),8);
                selectQuery = new SelectQueryImpl(table);
                selectQuery.setCriteria(critt);

                // Here the join columns differ by side: col1[i] on the base table and col2[i] on
                // the joined table, for example ALERT_PROFILE_ID to ALERTPROFILE_ID for the
                // threshold table.
                String[] baseTables1 = {"AUDAlertProfile","AUDAlertNotificationMap","AUDAlertProfile","AUDAlertProfile","AUDAlertProfile","AUDAlertProfile"};
                String[] joinTables1 ={"AUDAlertNotificationMap","AUDNotification","AUDAlertThresold","AUDAlertThrottle","AUDAlertProfileFilterMapping","AUDTicketAlertProfileConfig"};
                String[] col1={"ALERT_PROFILE_ID","NOTIFICATION_ID","ALERT_PROFILE_ID","ALERT_PROFILE_ID","ALERT_PROFILE_ID","ALERT_PROFILE_ID"};
                String[] col2={"ALERTPROFILE_ID","NOTIFICATIONID","ALERTPROFILE_ID","ALERTPROFILE_ID","ALERT_PROFILE_ID","ALERT_PROFILE_ID"};
                for(int i=0;i<baseTables1.length;i++) {
                    Table baseTable = Table.getTable(baseTables1[i]);
                    Table joinTable = Table.getTable(joinTables1[i]);
                    selectQuery.addJoin(new Join(baseTable, joinTable,
                            new String[]{col1[i]}, new String[]{col2[i]},
                            1));
                }

                selectQuery.addSortColumn(new SortColumn(Column.getColumn(tableName, sortColumn),sortOrder));

                // Every plain select column is also a group-by column, so one row comes back per
                // profile while the joined tables are folded into MAX or MIN aggregates.
                String[] columnNames = {"ALERT_PROFILE_ID","ALERT_PROFILE_NAME","SEVERITY","CREATION_TIME","MODIFICATION_TIME"};
                for(int i=0 ; i< columnNames.length ; i++){
                    selectQuery.addSelectColumn(Column.getColumn("AUDAlertProfile",columnNames[i]));
                    selectQuery.addGroupByColumn(Column.getColumn("AUDAlertProfile",columnNames[i]));
                }
                selectQuery = setMaximumColumn("AUDTicketAlertProfileConfig","ALERT_PROFILE_ID","IS_TICKET_ENABLED",selectQuery);
                selectQuery = setMaximumColumn("AUDAlertThresold","ALERTPROFILE_ID","THRESHOLD_CONFIGURED",selectQuery);
                selectQuery = setMaximumColumn("AUDAlertThrottle","ALERTPROFILE_ID","THROTTLE_CONFIGURED",selectQuery);
                selectQuery = setMaximumColumn("AUDAlertProfileFilterMapping","ALERT_PROFILE_ID","FILTER_CONFIGURED",selectQuery);
                // These reuse AUDAlertProfile columns under export aliases; SCRIPT_LOCATION and
                // IS_BUSINESS_HOUR_ENABLED are added to the group-by below, and ALERT_PROFILE_ID
                // already is in it.
                selectQuery.addSelectColumn(Column.getColumn("AUDAlertProfile","SCRIPT_LOCATION","IS_SCRIPT_CONFIGURED"));
                selectQuery.addSelectColumn(Column.getColumn("AUDAlertProfile","ALERT_PROFILE_ID","VIEW_ALERTS"));
                selectQuery.addSelectColumn(Column.getColumn("AUDAlertProfile","IS_BUSINESS_HOUR_ENABLED","BUSINESS_HOUR_CONFIGURED"));
                // NOTIFICATION_TYPE is used twice: its minimum is exported as EMAIL_NOTIFY and its
                // maximum as SMS_NOTIFY.
                selectQuery = setMinimumColumn("AUDNotification","NOTIFICATION_TYPE","EMAIL_NOTIFY", selectQuery);
                selectQuery = setMaximumColumn("AUDNotification","NOTIFICATION_TYPE","SMS_NOTIFY", selectQuery);
                selectQuery.addGroupByColumn(Column.getColumn("AUDAlertProfile","SCRIPT_LOCATION"));
                selectQuery.addGroupByColumn(Column.getColumn("AUDAlertProfile","IS_BUSINESS_HOUR_ENABLED"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectQuery;
    }

    /**
     * Adds the column's minimum under the given alias and returns the same query object, which
     * lets calls be chained.
     */
    private static SelectQuery setMinimumColumn(String tableName,String columnName,String exportColumnName, SelectQuery selectQuery){
        Column col = Column.getColumn(tableName, columnName);
        Column minimumColumn = col.minimum();
        minimumColumn.setColumnAlias(exportColumnName);
        selectQuery.addSelectColumn(minimumColumn);
        return selectQuery;
    }

    /**
     * Adds the column's maximum under the given alias and returns the same query object.
     */
    private static SelectQuery setMaximumColumn(String tableName,String columnName,String exportColumnName, SelectQuery selectQuery){
        Column col = Column.getColumn(tableName, columnName);
        Column maximumColumn = col.maximum();
        maximumColumn.setColumnAlias(exportColumnName);
        selectQuery.addSelectColumn(maximumColumn);
        return selectQuery;
    }

    /**
     * Gathers profile ids tied to the domains: via monitors through AUDAlertMonitorMap, then from
     * the alert, printer and analytics criteria tables. The domain string first passes through
     * CDSAccountsAPI.checkAddCloudTenants. A profile found in several sources appears several
     * times, and an error returns the ids found so far.
     */
    public static ArrayList<Long> getAlertProfileIdList(String domainNames){
        ArrayList<Long> alertProfileIds = new ArrayList<Long>();

        try{
            domainNames = CDSAccountsAPI.getInstance().checkAddCloudTenants(domainNames);
            //Domain value will get in delimited string ,so spliting the delimited string to array
            String[] domains = domainNames.split(",");
            Criteria crit = new Criteria(Column.getColumn("AUDMonitor", "DOMAIN_NAME"),domains, 8);
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDAlertMonitorMap"));
            selectQuery.addJoin(new Join("AUDAlertMonitorMap", "AUDMonitor", new String[] { "MONITOR_ID" }, new String[] { "MONITOR_ID" }, 2));
            selectQuery.setCriteria(crit);
            selectQuery.addSelectColumn(Column.getColumn("AUDAlertMonitorMap", "*"));
            DataObject d = CommonUtil.getPersistence().get(selectQuery);
            if (!d.isEmpty()) {
                Iterator<Row> it = d.getRows("AUDAlertMonitorMap");
                while (it.hasNext()) {
                    Row r = (Row) it.next();
                    alertProfileIds.add((Long)r.get("ALERT_PROFILE_ID"));
                }
            }
            crit = new Criteria(Column.getColumn("AUDAlertCriteria", "DOMAIN_NAME"),domains, 8);
            d = CommonUtil.getPersistence().get("AUDAlertCriteria", crit);
            if (!d.isEmpty()) {
                Iterator<Row> it = d.getRows("AUDAlertCriteria");
                while (it.hasNext()) {
                    Row r = (Row) it.next();
                    alertProfileIds.add((Long)r.get("ALERT_PROFILE_ID"));
                }
            }
            crit = new Criteria(Column.getColumn("AUDPrinterAlertCriteria", "DOMAIN_NAME"),domains, 8);
            d = CommonUtil.getPersistence().get("AUDPrinterAlertCriteria", crit);
            if (!d.isEmpty()) {
                Iterator<Row> it = d.getRows("AUDPrinterAlertCriteria");
                while (it.hasNext()) {
                    Row r = (Row) it.next();
                    alertProfileIds.add((Long)r.get("ALERT_PROFILE_ID"));
                }
            }
            crit = new Criteria(Column.getColumn("AUDAnalyticsAlertCriteria", "DOMAIN_NAME"),domains, 8);
            d = CommonUtil.getPersistence().get("AUDAnalyticsAlertCriteria", crit);
            if (!d.isEmpty()) {
                Iterator<Row> it = d.getRows("AUDAnalyticsAlertCriteria");
                while (it.hasNext()) {
                    Row r = (Row) it.next();
                    alertProfileIds.add((Long)r.get("ALERT_PROFILE_ID"));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return alertProfileIds;
    }

    /**
     * Returns profiles grouped by domain name, plus a "count" entry when addnParams is given. Each
     * profile row becomes a map of its columns, with name and description translated as resource
     * keys and severity turned into a label. The profile is filed under every domain reached
     * through its monitors and criteria rows, analytics profiles after the others, and with
     * addnParams the list for domainName is then cut to one page.
     */
    public static HashMap<String,Object> getALertProfileList(String domainName,JSONObject addnParams,String searchCriteria){
        HashMap<String,Object> alertProfileMap = new HashMap<String,Object>();
        HashMap<String,Object> analyticsAlertProfileMap = new HashMap<String,Object>();
        try{
            SelectQuery selectQuery = getSqlStringQuery(domainName,addnParams,searchCriteria,alertProfileMap,false);
            DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
            ArrayList<HashMap<String, Object>> alertProfileList = null;
            ArrayList<HashMap<String, Object>> analyticsAlertProfileList = null;
            ArrayList<String> domainNames = new ArrayList<String>();
            Iterator<?> iterator = dataObject.getRows("AUDAlertProfile");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                HashMap<String, Object> map = new HashMap<String, Object>();
                List<String> columnList = row.getColumns();
                for (String columnName : columnList) {
                    // Name and description are stored as resource keys and translated here;
                    // severity 1 maps to Attention, 2 to Trouble and any other value to Critical.
                    if (!columnName.equalsIgnoreCase("ALERT_PROFILE_NAME")&&!columnName.equalsIgnoreCase("ALERT_PROFILE_DESCRIPTION")) {
                        if (columnName.equalsIgnoreCase("SEVERITY")) {
                            Integer severity = (Integer)row.get(columnName);
                            if (severity.intValue() == 1) {
                                map.put(columnName, RB.getString("adap.NotificationAPI.Attention"));
                            } else if (severity.intValue() == 2) {
                                map.put(columnName, RB.getString("adap.NotificationAPI.Trouble"));
                            } else {    
                                map.put(columnName, RB.getString("adap.NotificationAPI.Critical"));
                            }
                        } else {
                            map.put(columnName, row.get(columnName));
                        }
                    }else{
                        map.put(columnName, RB.getString((String)row.get(columnName)));
                    }
                }
                // Configured flags come from the cached profile, not from the query's joined
                // tables: threshold and throttle from booleans, business hours when the value is
                // greater than 0, filters when any filter detail exists.
                AlertProfile alertProfile = AlertProfileManager.getInstance().getAlertProfile((Long) row.get("ALERT_PROFILE_ID"));
                String no = RB.getString("adap.alerts.audit.view_alerts.text.no");
                String yes = RB.getString("adap.DomainConfiguration.Yes");
                map.put("THRESHOLD_CONFIGURED", alertProfile.getIsThresholdEnabled() ? yes : no);
                map.put("THROTTLE_CONFIGURED",alertProfile.getIsThrottleEnabled() ? yes : no);
                map.put("BUSINESS_HOUR_CONFIGURED", alertProfile.getIsBusinessHourEnabled() > 0 ? yes : no);
                map.put("FILTER_CONFIGURED", alertProfile.getFilterDetails().size() > 0 ?yes : no);
                // SCRIPT_CONFIGURED is a Boolean, unlike the translated yes/no strings above.
                map.put("SCRIPT_CONFIGURED", row.get("SCRIPT_LOCATION") != null);
                map.put("IS_CUSTOM_ALERT", row.get("IS_CUSTOM_ALERT"));

                String profileDomainName = "";
                Criteria mapCrit = new Criteria(Column.getColumn("AUDAlertMonitorMap", "ALERT_PROFILE_ID"), (Long) row.get("ALERT_PROFILE_ID"), 0);
                // Rows are looked up inside the fetched DataObject, not the database: each monitor
                // mapping of the profile leads to its AUDMonitor row and domain.
                Iterator<?> mapItr = dataObject.getRows("AUDAlertMonitorMap", mapCrit);
                while(mapItr.hasNext()){
                    Row mapRow = (Row) mapItr.next();
                    Criteria monitorCrit = new Criteria(Column.getColumn("AUDMonitor", "MONITOR_ID"), mapRow.get("MONITOR_ID"), 0);
                    Row monitorRow = dataObject.getRow("AUDMonitor", monitorCrit);
                    profileDomainName = (String) monitorRow.get("DOMAIN_NAME");
                    alertProfileList = (ArrayList<HashMap<String, Object>>) alertProfileMap.get(profileDomainName);
                    if(alertProfileList==null){
                        alertProfileList = new ArrayList<HashMap<String, Object>>();
                    }
                    // contains compares maps by content, so a profile reached twice for the same
                    // domain is filed once.
                    if(!alertProfileList.contains(map))
                        alertProfileList.add(map);
                    alertProfileMap.put(profileDomainName, alertProfileList);
                }

                Criteria crit1 = new Criteria(Column.getColumn("AUDAlertCriteria", "ALERT_PROFILE_ID"), (Long) row.get("ALERT_PROFILE_ID"), 0);
                Row critRow = dataObject.getRow("AUDAlertCriteria", crit1);
                if(critRow != null){
                    profileDomainName = (String) critRow.get("DOMAIN_NAME");
                    alertProfileList = (ArrayList<HashMap<String, Object>>) alertProfileMap.get(profileDomainName);
                    if(alertProfileList==null){
                        alertProfileList = new ArrayList<HashMap<String, Object>>();
                    }
                    if(!alertProfileList.contains(map))
                        alertProfileList.add(map);
                    alertProfileMap.put(profileDomainName, alertProfileList);
                }

                Criteria crit2 = new Criteria(Column.getColumn("AUDPrinterAlertCriteria", "ALERT_PROFILE_ID"), (Long) row.get("ALERT_PROFILE_ID"), 0);
                Row printCritRow = dataObject.getRow("AUDPrinterAlertCriteria", crit2);
                if(printCritRow != null){
                    profileDomainName = (String) printCritRow.get("DOMAIN_NAME");
                    alertProfileList = (ArrayList<HashMap<String, Object>>) alertProfileMap.get(profileDomainName);
                    if(alertProfileList==null){
                        alertProfileList = new ArrayList<HashMap<String, Object>>();
                    }
                    if(!alertProfileList.contains(map))
                        alertProfileList.add(map);
                    alertProfileMap.put(profileDomainName, alertProfileList);
                }

                Criteria crit3 = new Criteria(Column.getColumn("AUDAnalyticsAlertCriteria", "ALERT_PROFILE_ID"), (Long) row.get("ALERT_PROFILE_ID"), 0);
                Row analyticsCritRow = dataObject.getRow("AUDAnalyticsAlertCriteria", crit3);
                // Analytics profiles go to a separate map; domainNames records each domain the
                // first time an analytics list is created for it.
                if(analyticsCritRow != null){
                    profileDomainName = (String) analyticsCritRow.get("DOMAIN_NAME");
                    analyticsAlertProfileList = (ArrayList<HashMap<String, Object>>)analyticsAlertProfileMap.get(profileDomainName);
                    if(analyticsAlertProfileList==null){
                        analyticsAlertProfileList = new ArrayList<HashMap<String, Object>>();
                        domainNames.add(profileDomainName);
                    }
                    if(!analyticsAlertProfileList.contains(map))
                        analyticsAlertProfileList.add(map);
                    analyticsAlertProfileMap.put(profileDomainName, analyticsAlertProfileList);
                }
            }
            // Appends each domain's analytics profiles after its other profiles, creating the
            // domain's list when it had none.
            for(int i=0 ; i<domainNames.size() ;i++){
                ArrayList<HashMap<String, Object>> analyticsAlertProfiles = (ArrayList<HashMap<String, Object>>) analyticsAlertProfileMap.get(domainNames.get(i));
                alertProfileList =(ArrayList<HashMap<String, Object>>) alertProfileMap.get(domainNames.get(i));
                if(alertProfileList==null){
                    alertProfileList = new ArrayList();
                }
                if(analyticsAlertProfiles != null)
                    alertProfileList.addAll(analyticsAlertProfiles);
                alertProfileMap.put(domainNames.get(i),alertProfileList);
            }
            // Paging with a 1-based startValue. With count 25 and rangeValue 10, startValue 11
            // gives start index 10 and end 20, removing entries 20 to 24 and then 0 to 9, which
            // leaves the 11th to 20th profiles; startValue 21 gives end 25 and leaves entries 20
            // to 24. The list for domainName must hold at least count entries for the first
            // subList call.
            if(addnParams != null){
                alertProfileList = (ArrayList<HashMap<String, Object>>)alertProfileMap.get(domainName);
                int startValue = addnParams.getInt("startValue")-1;
                int range = addnParams.getInt("rangeValue");
                // count was put in the map by getSqlStringQuery during the call at the top of this
                // method.
                int count = (Integer)alertProfileMap.get("count");
                if(startValue+range>count){
                    range = count;
                }else{
                    range = startValue+range;
                }
                if(alertProfileList != null){
                    alertProfileList.subList(range, count).clear();
                    alertProfileList.subList(0, startValue).clear();
                }
                alertProfileMap.put(domainName,alertProfileList);
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
        return alertProfileMap;
    }
    /**
     * Deletes the AUDAlertCriteria rows whose DOMAIN_NAME equals the argument; errors are printed
     * inside the method rather than passed to the caller.
     */
    public void deleteGPOAlertProfile(String domainName) throws Exception{
        try{
            Criteria criteria = new Criteria(Column.getColumn("AUDAlertCriteria", "DOMAIN_NAME"), domainName, 0);
            CommonUtil.getPersistenceLite().delete(criteria);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the printer profile id list from AUDPrinterAlertCriteria using a criterion on
     * ALERT_PROFILE_ID against null. The list is reassigned before the query, so a failure leaves
     * it empty rather than keeping old ids.
     */
    public void getPrinterAlertProfile(){
        try {
            printerAlertProfileIdList = new ArrayList<Long>();
            Criteria crit = new Criteria(Column.getColumn("AUDPrinterAlertCriteria", "ALERT_PROFILE_ID"), null, 1);
            DataObject dataObject = CommonUtil.getPersistence().get("AUDPrinterAlertCriteria", crit);
            Iterator<?> iterator = dataObject.getRows("AUDPrinterAlertCriteria");
            while(iterator.hasNext()) {
                Row row = (Row)iterator.next();
                if(row!=null) {
                    printerAlertProfileIdList.add((Long)row.get("ALERT_PROFILE_ID"));
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the four analytics lists, one query per REPORT_TABLE value, each also using a
     * criterion on ALERT_PROFILE_ID against null. The lists are appended to, not replaced, so
     * calling this again adds the ids a second time; a failing query leaves the later lists
     * unfilled.
     */
    public void getAnalyticsAlertProfileIdList(){
        try {
            Criteria crit = new Criteria(Column.getColumn("AUDAnalyticsAlertCriteria", "ALERT_PROFILE_ID"), null, 1);
            crit = crit.and(new Criteria(Column.getColumn("AUDAnalyticsAlertCriteria", "REPORT_TABLE"), "AUDUnusualCountReport", 0));
            DataObject dataObject = CommonUtil.getPersistence().get("AUDAnalyticsAlertCriteria", crit);
            Iterator<?> iterator = dataObject.getRows("AUDAnalyticsAlertCriteria");
            while(iterator.hasNext()) {
                Row row = (Row)iterator.next();
                if(row!=null)
                    unusualCountAnalyticsAlertProfileIdList.add((Long)row.get("ALERT_PROFILE_ID"));
            }
            crit = new Criteria(Column.getColumn("AUDAnalyticsAlertCriteria", "ALERT_PROFILE_ID"), null, 1);
            crit = crit.and(new Criteria(Column.getColumn("AUDAnalyticsAlertCriteria", "REPORT_TABLE"), "AUDUnusualTimeReport", 0));
            dataObject = CommonUtil.getPersistence().get("AUDAnalyticsAlertCriteria", crit);
            Iterator<?> iterator1 = dataObject.getRows("AUDAnalyticsAlertCriteria");
            while(iterator1.hasNext()) {
                Row row = (Row)iterator1.next();
                if(row!=null)
                    unusualTimeAnalyticsAlertProfileIdList.add((Long)row.get("ALERT_PROFILE_ID"));
            }
            crit = new Criteria(Column.getColumn("AUDAnalyticsAlertCriteria", "ALERT_PROFILE_ID"), null, 1);
            crit = crit.and(new Criteria(Column.getColumn("AUDAnalyticsAlertCriteria", "REPORT_TABLE"), "AUDUnusualResourceReport", 0));
            dataObject = CommonUtil.getPersistence().get("AUDAnalyticsAlertCriteria", crit);
            Iterator<?> iterator2 = dataObject.getRows("AUDAnalyticsAlertCriteria");
            while(iterator2.hasNext()) {
                Row row = (Row)iterator2.next();
                if(row!=null)
                    unusualResourceAnalyticsAlertProfileIdList.add((Long)row.get("ALERT_PROFILE_ID"));
            }
            crit = new Criteria(Column.getColumn("AUDAnalyticsAlertCriteria", "ALERT_PROFILE_ID"), null, 1);
            crit = crit.and(new Criteria(Column.getColumn("AUDAnalyticsAlertCriteria", "REPORT_TABLE"), "AUDPrivilegeEscalationMgmt", 0));
            dataObject = CommonUtil.getPersistence().get("AUDAnalyticsAlertCriteria", crit);
            Iterator<?> iterator3 = dataObject.getRows("AUDAnalyticsAlertCriteria");
            while(iterator3.hasNext()) {
                Row row = (Row)iterator3.next();
                if(row!=null)
                    privilegeEscalationAlertProfileIdList.add((Long)row.get("ALERT_PROFILE_ID"));
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * When ticketSearch is Boolean true the placeholder becomes a filter on alerts that have a row
     * in AUDTicketDetails, ending in "and " so the following SEVERITY condition joins it;
     * otherwise the placeholder is removed. Returns an empty string on error, such as a null query
     * or a non-Boolean ticketSearch.
     */
    public String replaceTicketQuery(HashMap inputParamsMap,String query){
        String sqlQuery = "";
        try{
            Boolean ticketSearch =(Boolean)inputParamsMap.get("ticketSearch");
            if(ticketSearch!= null && ticketSearch)
                sqlQuery = query.replace("${TICKETSUBQUERY}"," ALERT_ID in (select ALERT_ID  from AUDTicketDetails) and ");
            else
                sqlQuery = query.replace("${TICKETSUBQUERY}", "");
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return sqlQuery;
    }

    /**
     * Drops the cached ticketing configuration first so the check reads current data, then reports
     * whether the returned DataObject contains ADSIncidentToolConfiguration; false on any error.
     */
    public Boolean isTicketingToolEnable(){
        Boolean b = false;
        try{
            IncidentManagementUtil.removeFromCache("TICKETING_TOOL_CONFIGURATION_DATA");
            IncidentManagementTicketDetailsAdapter ticketDetailsHandler = new TicketDetailsHandler();
            DataObject incidentDO = ticketDetailsHandler.getUserTicketConfigData(null);
            b = incidentDO.containsTable("ADSIncidentToolConfiguration");
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return b;
    }

    /**
     * Marks each alert id from the result rows that has a row in AUDTicketDetails; ids without a
     * ticket are absent from the map rather than mapped to false.
     */
    public HashMap<Long,Boolean> getTicketAlertsMap(ArrayList alertList){
        HashMap<Long,Boolean> map = new  HashMap<Long,Boolean>();
        try{
            ArrayList<Long> alertIdList = getAlertIdsList(alertList);
            String tableName = "AUDTicketDetails";
            String columnName = "ALERT_ID";
            DataObject dataObj = getTableColumnsearchDO(columnName,tableName,alertIdList.toArray());
            Iterator<?> iterator = dataObj.getRows(tableName);
            while(iterator.hasNext()){
                Row row = (Row)iterator.next();
                map.put((Long)row.get(columnName), true);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return map;
    }
    /**
     * Same scan as getThresholdCountMap: the first ALERT_ID cell of each row, rows without one
     * skipped, and the ids found so far returned if a cell has no alias.
     */
    public ArrayList<Long> getAlertIdsList(ArrayList alertList){
        ArrayList<Long> alertIdList = new ArrayList<Long>();
        try {
            for(int i=0 ; i<alertList.size() ; i++){
                ArrayList list2=(ArrayList)alertList.get(i);
                for (Object obj : list2) {
                    HashMap valueMap = (HashMap) obj;
                    String columnName = (String) valueMap.get("COLUMNALIAS");
                    Object columnValue = valueMap.get("COLUMN_VALUE");
                    if(columnName.equals("ALERT_ID")) {
                        Long alertId = (Long)columnValue;
                        alertIdList.add(alertId);
                        break;
                    }
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return alertIdList;
    }
    /**
     * Fetches all columns of the rows matched by a criterion on searchColumn and the value array;
     * returns null on error, which getTicketAlertsMap then meets as an exception and answers with
     * an empty map.
     */
    public DataObject getTableColumnsearchDO(String searchColumn,String tableName,Object[] searchValue){
        DataObject dataObject = null;
        try{
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(tableName));
            Criteria crit = new Criteria(Column.getColumn(tableName, searchColumn), searchValue, 8);
            selectQuery.setCriteria(crit);
            selectQuery.addSelectColumn(Column.getColumn(tableName,"*"));
            dataObject = CommonUtil.getPersistence().get(selectQuery);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return dataObject;
    }
}
