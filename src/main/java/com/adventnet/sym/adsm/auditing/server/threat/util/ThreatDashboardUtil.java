package com.adventnet.sym.adsm.auditing.server.threat.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.datarepository.DRQuery;
import com.calvodex.dataengine.controller.view.DEParams;

import java.net.ConnectException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class ThreatDashboardUtil.
 */
public class ThreatDashboardUtil {
    
    /** The resource bundle. */
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

    /** The logger. */
    private static Logger logger = Logger.getLogger(ThreatDashboardUtil.class.getSimpleName());

    /** The time filter map from UVH. */
    private static HashMap<String, ArrayList<String>> timeFilterMap = null;
        
    /**
     * Load the time filter values when class is first loaded. 
     * Since this is static block, it will be loaded once.
     */
    static {        
        // Runs once per class load. A failure inside is only logged, so timeFilterMap can remain
        // null after loading.
        getDashboardTimeFilterValues();
    }

    /**
     * Gets the columns list.
     *
     * @param columns the columns
     * @param dispNames the disp names
     * @param rb the resource bundle
     * @return the columns list <list of HashMap>
     */
    public static ArrayList<HashMap<String, Object>> getColumnsList(String[] columns, String[] dispNames, AdventNetResourceBundle rb) {
        ArrayList<HashMap<String, Object>> columnsList = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < columns.length; i++) {
            String columnAlias = columns[i];
            String displayName = rb.getString(dispNames[i]);
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("COLUMNALIAS", columnAlias);
            hashMap.put("DISPLAYNAME", displayName);
            columnsList.add(hashMap);
        }        
        return columnsList;
    }

    /**
     * Sets the stacked graph data.
     *
     * @param graphType the graph type
     * @param columnList the column list
     * @param query the query
     * @param xList the x list
     * @param yList the y list
     * @param colorsList the colors list
     * @param levelsList the levels list
     * @param rb the resource bundle
     * @throws Exception the exception
     */
    private static void setStackedGraph(String graphType, ArrayList columnList, String query, ArrayList xList, ArrayList yList, String[] colorsList, 
        String[] levelsList, AdventNetResourceBundle rb) throws Exception {
        // The query runs outside the try, so a failure here reaches the caller. Anything thrown
        // after it is only logged and leaves xList and yList partly filled. Only the "stacked"
        // graph type produces output.
        ArrayList<ArrayList<HashMap<String, Object>>> returnList = QueryUtil.getRows(query, columnList, new HashMap<String, Object>(), Boolean.FALSE);        
        try {
            if (graphType.equals("stacked")) {
                ArrayList<String> categories = new ArrayList<String>();
                LinkedHashMap<String, LinkedHashMap<String, Long>> categoryMap = new LinkedHashMap<String, LinkedHashMap<String, Long>>();
                ArrayList<String> stackList = new ArrayList<String>();
                LinkedHashMap<String, Long> stackMap;
                String category, stack;
                Long stackValue;
                boolean isEmpty = true;
                for (ArrayList<HashMap<String, Object>> list : returnList) {
                    // Each row is read as category at index 0, count at index 1 and stack key at
                    // index 2. Rows whose category or stack key is null are dropped.
                    if ((list.size() >= 2) && (list.get(0).get("COLUMN_VALUE") != null) && (list.get(2).get("COLUMN_VALUE") != null)) {
                        category = list.get(0).get("COLUMN_VALUE").toString();
                        // The stack key goes through the resource bundle, so stacks are grouped
                        // and named by their localized text.
                        stack = rb.getString(list.get(2).get("COLUMN_VALUE").toString());
                        stackValue = (Long) list.get(1).get("COLUMN_VALUE");
                        // Each category enters xList once, in first-seen order, which matches the
                        // key order of the LinkedHashMap categoryMap.
                        if (!categories.contains(category)) {
                            categories.add(category);
                            xList.add(category);
                        }
                        stackMap = categoryMap.get(category);
                        if (stackMap == null) {
                            stackMap = new LinkedHashMap<String, Long>();
                            categoryMap.put(category, stackMap);
                        }
                        if (!stackList.contains(stack)) {
                            stackList.add(stack);
                        }
                        // A repeated (category, stack) pair overwrites the earlier count instead
                        // of adding to it.
                        stackMap.put(stack, stackValue);
                    }
                }
                // Builds a full grid in which every category gets a value for every stack, with 0
                // where the pair never occurred. Each stack's array then has one entry per
                // category in xList order. Example: categories A and B, with stack s1 seen only on
                // A as 3, gives s1 = [3, 0].
                Iterator<Map.Entry<String, LinkedHashMap<String, Long>>> it = categoryMap.entrySet().iterator();
                JSONArray l2;
                ArrayList<String> catList = new ArrayList<String>();
                JSONObject map2 = new JSONObject();
                while (it.hasNext()) {
                    Map.Entry<String, LinkedHashMap<String, Long>> pair = (Map.Entry<String, LinkedHashMap<String, Long>>) it.next();
                    catList.add(pair.getKey());
                    LinkedHashMap<String, Long> obj = (LinkedHashMap<String, Long>) pair.getValue();
                    for (int i = 0; i < stackList.size(); i++) {
                        stack = stackList.get(i);
                        stackValue = null;
                        if (obj.get(stack) == null) {
                            stackValue = 0L;
                        } else {
                            stackValue = obj.get(stack);
                            if (stackValue != 0L) {
                                isEmpty = false;
                            }
                        }
                        l2 = map2.optJSONArray(stack);
                        if (l2 == null) {
                            l2 = new JSONArray();
                            map2.put(stack, l2);
                        }
                        l2.put(stackValue);
                    }
                }
                JSONArray datalist = new JSONArray();
                int index = 0;
                // Series come out in map2's key order. index counts only the series emitted so far
                // and picks from colorsList and levelsList, so each of those arrays needs at least
                // one entry per distinct stack.
                for (Iterator it2 = map2.keys(); it2.hasNext();) {
                    String key = (String) it2.next();
                    if (map2.get(key) instanceof JSONArray) {
                        JSONObject map3 = new JSONObject();
                        if (levelsList != null) {
                            // With levelsList, every stack key must parse as an integer, or
                            // NumberFormatException ends the whole chart through the outer catch.
                            // The level name replaces the key only when the key's number equals
                            // the series position: key "1" emitted second (index 1) becomes
                            // levelsList[1], and otherwise the raw key is kept.
                            Integer n = Integer.parseInt(key);
                            map3.put("name", (n == index ? levelsList[index] : key));
                        } else {
                            map3.put("name", key);
                        }

                        map3.put("data", (JSONArray) map2.getJSONArray(key));
                        if (colorsList != null) {
                            map3.put("color", colorsList[index]);
                        }
                        yList.add(map3);
                        index++;
                    }
                }
            }
        } catch (Exception e) {
            ExceptionUtility.traceCaller(e, logger);
        }
    }

    /**
     * Sets the table data.
     *
     * @param returnList the return list
     * @param columnList the column list
     * @param tableDataList the table data list
     * @param isUniqueIcon the is unique icon
     * @throws Exception the exception
     */
    private static void setTableData(ArrayList<HashMap<String, Object>> returnList, ArrayList columnList, JSONArray tableDataList, boolean isUniqueIcon) throws Exception {
        for (HashMap<String, Object> dataMap : returnList) {
            // The try is per row, so one bad row is logged and the rest are still added.
            try {
                // Each row keeps its cells under "columnValues", and each cell keeps its value
                // under "columnValue". Rows whose first cell is null or "-" (case ignored), or
                // whose second cell is null, are skipped.
                ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) dataMap.get("columnValues");
                if ((data.size() >= 2) && (data.get(0).get("columnValue") != null)
                        && (!data.get(0).get("columnValue").toString().equalsIgnoreCase("-")) && (data.get(1).get("columnValue") != null)) {
                    String colValue1 = data.get(0).get("columnValue").toString();
                    String colValue2 = data.get(1).get("columnValue").toString();                    
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put("name", colValue1);
                    hashMap.put("data", threatSearchTransformer(data, ""));                    
                    // With isUniqueIcon, the third cell is read as severity. "high" and "medium",
                    // case ignored, get their own icons, and any other text gets the attention
                    // icon.
                    if (isUniqueIcon && (data.get(2).get("columnValue") != null)) {
                        String objectClass = data.get(2).get("columnValue").toString();
                        if(objectClass.equalsIgnoreCase("high")) {
                            hashMap.put("membericon", "icn-table-critical");
                        } else if(objectClass.equalsIgnoreCase("medium")) {
                            hashMap.put("membericon", "icn-table-trouble");
                        } else {
                            hashMap.put("membericon", "icn-table-attention");
                        }
                    }
                    tableDataList.put(hashMap);
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception while adding owner list for dashboard data ", e);
            }
        }
    }

    /**
     * Sets the graph data.
     *
     * @param query the query
     * @param columnList the column list
     * @param xList the x list
     * @param yList the y list
     * @param rb the resource bundle
     * @throws Exception the exception
     */
    private static void setGraphData(String query, ArrayList columnList, ArrayList xList, ArrayList yList, AdventNetResourceBundle rb) throws Exception {
        ArrayList<ArrayList<HashMap<String, Object>>> returnList = QueryUtil.getRows(query, columnList, new HashMap<String, Object>(), Boolean.FALSE);
        // The try is per row. The x label is localized and the y value must come back as Long, or
        // that row is logged and skipped.
        for (ArrayList<HashMap<String, Object>> list : returnList) {
            try {
                if ((list.size() >= 2) && (list.get(0).get("COLUMN_VALUE") != null) && (list.get(1).get("COLUMN_VALUE") != null)) {
                    String xValue = rb.getString(list.get(0).get("COLUMN_VALUE").toString());
                    xList.add(xValue);
                    Long yValue = (Long) list.get(1).get("COLUMN_VALUE");
                    yList.add(yValue);
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception while adding owner list for dashboard data ", e);
            }
        }
    }

    /**
     * Sets the table heading.
     *
     * @param headings the headings
     * @param tableHeadingList the table heading list
     */
    private static void setTableHeading(String[] headings, JSONArray tableHeadingList) {
        for (String heading : headings) {
            HashMap<String, Object> headingData = new HashMap<String, Object>();
            headingData.put("title", heading);
            tableHeadingList.put(headingData);
        }
    }

    /**
     * Gets the data for stat widgets.
     *
     * @param headingsList array of heading names
     * @param uvhString <String> uvh identifier for cvid
     * @param colList String array for column alias names
     * @param dispNameList <String> array of column display names
     * @param isUniqueIcon <boolean> to check if a icon is required for table values
     * @param inputParams the input params
     * @param rb the resource bundle
     * @return the table data
     */
    private static JSONObject getTableData(String[] headingsList, String uvhString, String[] colList, String[] dispNameList, boolean isUniqueIcon,
        HashMap<String, Object> inputParams, AdventNetResourceBundle rb) {
        JSONObject tableData = new JSONObject();
        JSONArray tableHeadingList = new JSONArray();
        JSONArray tableDataList = new JSONArray();
        HashMap<String, Object> res = new HashMap<String, Object>();
        // DE server down check
        Boolean isDEDown = inputParams.get("isDEDown") != null ? (Boolean) inputParams.get("isDEDown") : false;
        if (!isDEDown) {
            try {
                setTableHeading(headingsList, tableHeadingList);
                Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
                ArrayList<HashMap<String, Object>> columnList = getColumnsList(colList, dispNameList, rb);
                try {
                    // This must run before getDETableData because it puts deQuery1, deRepo and
                    // deQuery2 for this cvId into inputParams. inputParams is the caller's map and
                    // is changed in place, so when no query row matches, values left by an earlier
                    // cvId stay.
                    setInputParamValues(inputParams, cvId);
                    res = getDETableData(cvId, inputParams, columnList);
                    setTableData((ArrayList<HashMap<String, Object>>) res.get("rowsList"), columnList, tableDataList, isUniqueIcon);
                } catch (ConnectException e) {
                    inputParams.put("isError", true);
                    ExceptionUtility.traceCaller(e, logger);
                } catch (Exception e) {
                    ExceptionUtility.traceCaller(e, logger);
                }
            } catch (Exception e) {
                ExceptionUtility.traceCaller(e, logger);
            }
        }
        // Headings are sent only when at least one row survived filtering. Otherwise the single
        // key isEmpty holds the string "true", not a boolean.
        if (!tableDataList.isEmpty()) {
            tableData.put("tableHeadingList", tableHeadingList);
            tableData.put("tableDataList", tableDataList);
        } else {
            tableData.put("isEmpty", "true");
        }
        return tableData;
    }

    /**
     * Gets the chart data.
     *
     * @param uvhString the <String> uvh identifier for cvid
     * @param isStacked the is stacked
     * @param inputParams the input params
     * @param rb the resource bundle
     * @return the chart data
     */
    public static JSONObject getChartData(String uvhString, boolean isStacked, HashMap<String, Object> inputParams, AdventNetResourceBundle rb) {
        JSONObject chartData = new JSONObject();
        JSONArray xList = new JSONArray();
        JSONArray yList = new JSONArray();
        // DE server down check
        Boolean isDEDown = inputParams.get("isDEDown") != null ? (Boolean) inputParams.get("isDEDown") : false;
        if (!isDEDown) {
            try {
                Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);                
                JSONObject chartValueObj = getDEChartData(cvId, inputParams, isStacked, true);
                xList = (JSONArray) chartValueObj.get("xList");
                yList = (JSONArray) chartValueObj.get("yList");
            } catch (ConnectException ce) {
                inputParams.put("isError", true);
                ExceptionUtility.traceCaller(ce, logger);
            } catch (Exception e) {
                ExceptionUtility.traceCaller(e, logger);
            }
        }
        // Both lists must be non-empty, otherwise only isEmpty "true" is returned.
        if (!xList.isEmpty() && !yList.isEmpty()) {
            // chartName must be present whenever data exists. For processChart the full paths stay
            // in processNameList and xList carries the trimmed names.
            if (((String) inputParams.get("chartName")).equals("processChart")) {
                chartData.put("processNameList", xList);
                xList = trimProcessName(xList);
            }
            chartData.put("xList", xList);
            chartData.put("yList", yList);
        } else {
            chartData.put("isEmpty", "true");
        }
        return chartData;
    }

    /**
     * Gets the count data.
     *
     * @param uvhString the <String> uvh identifier for cvid
     * @param inputParams the input params
     * @param rb the resource bundle
     * @return the count data
     * @throws ConnectException when DE server is down
     */
    public static Integer getCountData(String uvhString, HashMap<String, Object> inputParams, AdventNetResourceBundle rb) throws ConnectException {
        // count stays 0 on any error other than ConnectException. That one is logged and rethrown
        // so the caller can tell the data engine is down. The UVH lookup sits outside the try.
        Integer count = new Integer(0);
        Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
        try {
            setInputParamValues(inputParams, cvId);
            // The number returned is the query's totalHits. The single COUNT column only satisfies
            // the column list.
            count = (Integer) getDETableData(
                cvId,
                inputParams,
                getColumnsList(new String[] { "COUNT" }, new String[] { "adap.AUDGraphOptions.ylabel.count" }, rb)).get(
                "totalHits");
        } catch (ConnectException ce) {
            ExceptionUtility.traceCaller(ce, logger);
            throw ce;
        } catch(Exception e) {
            ExceptionUtility.traceCaller(e, logger);
        }
        return count;
    }
    
    /**
     * This method gives the count of the given column in AdapThreatDetails matching the criteria.
     *
     * @param colName <String> column name for count 
     * @param crit <Criteria> the query criteria
     * @return the count
     */
    public static int getCountFromCrit(String colName, Criteria crit) {
        // With no grouping, COUNT returns one row and the loop keeps the last value read. A null
        // crit counts the whole table. Any error returns 0, the same as no match.
        int count_mickey = 0;
        Table table = Table.getTable("AdapThreatDetails");
        SelectQuery sq = new SelectQueryImpl(table);
        DataSet dataset = null;
        Connection conn = null;
        try {
            Column function = Column.createFunction("COUNT", new Object[] { colName });
            function.setDataType("INTEGER");
            function.setColumnAlias("count_alias");            
            sq.addSelectColumn(function);
            if(crit != null){
                sq.setCriteria(crit);
            }
            conn = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(sq, conn);
            while (dataset.next()) {
                count_mickey = ((Number) dataset.getValue("count_alias")).intValue();
            }
        } catch (Exception ex) {
            ExceptionUtility.traceCaller(ex, logger);
        } finally {
            // The dataset is closed before its connection. Each close has its own try, so a
            // failing dataset close still releases the connection.
            try {
                if(dataset != null) {
                    dataset.close();
                }
            } catch (Exception e) {
                ExceptionUtility.traceCaller(e, logger);
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException se) {
                ExceptionUtility.traceCaller(se, logger);
            }
        }
        return count_mickey;
    }

    
    /**
     * Gets the notable users data.
     *
     * @param inputParams the input params
     * @param rb the resource bundle
     * @return the notable users data
     * @throws Exception the exception
     */
    public static JSONObject getNotableUsers(HashMap<String, Object> inputParams, AdventNetResourceBundle rb) throws Exception {
        JSONObject threatDashboardData = new JSONObject();        
        // The UVH string selects the view. Column order matters because the first column names the
        // row and THREAT_COUNT becomes the link in threatSearchTransformer.
        threatDashboardData.put("notableUsers", getTableData(new String[] { rb.getString("adap.AUDGPPolicyPathMapping.policy_path.Accounts"),
            rb.getString("adap_Insights_Dashboard_Threat") }, "AUDCVConfig:cv_id:200400", new String[] { "ACCOUNT_NAME", "THREAT_COUNT" },
            new String[] { "adap.AUDColumnConfiguration.displayname.Account_Name", "adap.AUDGraphOptions.ylabel.count" }, false, inputParams, rb));
        return threatDashboardData;
    }

    /**
     * Gets the notable computers data.
     *
     * @param inputParams the input params
     * @param rb the resource bundle
     * @return the notable computers data
     * @throws Exception the exception
     */
    public static JSONObject getNotableComputers(HashMap<String, Object> inputParams, AdventNetResourceBundle rb) throws Exception {
        JSONObject threatDashboardData = new JSONObject();
        threatDashboardData.put("notableComputers", getTableData(new String[] { rb.getString("adap.common.text.computer"),
            rb.getString("adap_Insights_Dashboard_Threat") }, "AUDCVConfig:cv_id:200401", new String[] { "EVENT_SOURCE", "THREAT_COUNT" }, new String[] {
            "adap.AUDColumnConfiguration.displayname.Source", "adap.AUDGraphOptions.ylabel.count" }, false, inputParams, rb));
        return threatDashboardData;
    }

    /**
     * Gets the watch list users data.
     *
     * @param inputParams the input params
     * @param rb the resource bundle
     * @return the watch list users data
     * @throws Exception the exception
     */
    public static JSONObject getWatchListUsers(HashMap<String, Object> inputParams, AdventNetResourceBundle rb) throws Exception {
        JSONObject threatDashboardData = new JSONObject();
        // The third column, THREAT_SEVERITY, drives the row icon, which is why isUniqueIcon is
        // true here alone.
        threatDashboardData.put("watchListUsers", getTableData(new String[] { rb.getString("adap.AUDGPPolicyPathMapping.policy_path.Accounts"),
            rb.getString("adap_Insights_Dashboard_Threat") }, "AUDCVConfig:cv_id:200402", new String[] { "ACCOUNT_NAME", "THREAT_COUNT", "THREAT_SEVERITY" },
            new String[] { "adap.AUDColumnConfiguration.displayname.Account_Name", "adap.AUDGraphOptions.ylabel.count", "adap.common.text.severity" },
            true, inputParams, rb));
        return threatDashboardData;
    }
    
    /**
     * get chart data from  DE.
     *
     * @param cvId the cv id
     * @param inputParams the input params
     * @param isStacked the is stacked
     * @param isChart the is chart
     * @return the DE chart data
     * @throws Exception the exception
     */
    public static JSONObject getDEChartData(Long cvId,HashMap<String, Object> inputParams, Boolean isStacked, Boolean isChart) throws Exception {
        DEParams deParams = new DEParams();
        deParams.viw.element_id = cvId;
        // The domain filter applies only when domainName is present and showAllDomains is absent.
        // domainDNSName and domainFlatName must then also be present. Otherwise "*" selects all
        // domains.
        if (inputParams.get("domainName") != null && !inputParams.containsKey("showAllDomains")) {
            deParams.viw.domain_name = inputParams.get("domainName").toString();
            deParams.viw.domain_dns_name = inputParams.get("domainDNSName").toString();
            deParams.viw.domain_flat_name = inputParams.get("domainFlatName").toString();
        } else {
            deParams.viw.domain_name = "*";
            deParams.viw.domain_dns_name = "*";
            deParams.viw.domain_flat_name = "*";
        }
        // Every view except the 200403 one is capped at 5 chart entries.
        if (!DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:200403").equals(cvId)) {
            deParams.viw.chart.limit = 5;
        }
        if(inputParams.containsKey("chartColor")){
            deParams.viw.extra_params.put("chartColor",inputParams.get("chartColor"));
        }
        if(inputParams.containsKey("isThreatSearchChart")){
            deParams.viw.extra_params.put("isThreatSearchChart",true);
        }
        deParams.viw.chart.type = inputParams.get("chartType").toString();
        // Stacked charts outside threat search ignore the caller's range and cover a fixed window
        // ending now: 60*60*24*4 = 345600 seconds. All times are epoch seconds.
        if (isStacked && !inputParams.containsKey("isThreatSearchChart")) {
            deParams.viw.to_time = System.currentTimeMillis() / 1000;
            deParams.viw.from_time = (System.currentTimeMillis() / 1000) - (60 * 60 * 24 * 4); // 4 days
        } else {
            // toTime and fromTime must be String values when present. The defaults run from 0 (all
            // history) to one second before now.
            deParams.viw.to_time = inputParams.containsKey("toTime") ? Long.valueOf((String)inputParams.get("toTime")) : System.currentTimeMillis() / 1000 - 1;
            deParams.viw.from_time = inputParams.containsKey("fromTime") ? Long.valueOf((String)inputParams.get("fromTime")) : Long.valueOf(0);
        }
        // deQuery1, deRepo and chartType must be set, or toString throws. deQuery2 is optional.
        DRQuery drQuery = DRQuery.build(inputParams.get("deQuery1").toString(), (inputParams.get("deQuery2") != null ? inputParams.get("deQuery2").toString() : null),
                                                        inputParams.get("deRepo").toString());
        deParams.viw.query.obj = drQuery;
        Object advSearchCrit = inputParams.get("advSearchCriteria");
        // The search text is also joined to the query with AND, so it narrows the result and never
        // widens it.
        if(advSearchCrit != null && !advSearchCrit.toString().isEmpty()){
            deParams.viw.query.search_text = advSearchCrit.toString();
            deParams.viw.query.obj.addSearchStr(deParams.viw.query.search_text, "AND");
        }
        HashMap<String,Object> resultMap = DE.reportViewActions().getChartData(deParams, null);
        JSONObject chartValueObj = (JSONObject) resultMap.get("chartData");
        
        return chartValueObj;
    }
    
    
    /**
     * get stat widgets data from DE.
     *
     * @param cvId the cv id
     * @param inputParams the input params
     * @param columnsList the columns list
     * @return the DE table data
     * @throws Exception the exception
     */
    public static HashMap<String, Object> getDETableData(Long cvId, HashMap<String, Object> inputParams, ArrayList<HashMap<String, Object>> columnsList) throws Exception {
        DEParams deParams = new DEParams();
        deParams.viw.element_id = cvId;
        
        // Unlike the chart path, the domain keys are required here unless showAllDomains is set.
        // toTime and fromTime must be numeric Strings.
        if (inputParams.containsKey("showAllDomains")) {
            deParams.viw.domain_name = "*";
            deParams.viw.domain_dns_name = "*";
            deParams.viw.domain_flat_name = "*";
        } else {
            deParams.viw.domain_name = inputParams.get("domainName").toString();
            deParams.viw.domain_dns_name = inputParams.get("domainDNSName").toString();
            deParams.viw.domain_flat_name = inputParams.get("domainFlatName").toString();
        }
        
        deParams.viw.to_time = Long.parseLong((String)inputParams.get("toTime"));
        deParams.viw.from_time = Long.parseLong((String)inputParams.get("fromTime"));
        
        DRQuery drQuery = DRQuery.build(inputParams.get("deQuery1").toString(), (inputParams.get("deQuery2") != null ? inputParams.get("deQuery2").toString() : null),
                                                        inputParams.get("deRepo").toString());
        deParams.viw.query.obj = drQuery;        
        return DE.reportViewActions().getQueryResult(deParams, columnsList);
    }
    
    
    /**
     * Sets the input params deQuery1, deRepo and deQuery2 values .
     *
     * @param inputParams the input params Map
     * @param cvId the cv id
     */
    public static void setInputParamValues(HashMap<String, Object> inputParams,Long cvId){
        try{
            // Only the AUDSQLQuery row for this cvId is read. Any failure is logged and
            // inputParams is left unchanged.
            Criteria criteria = new Criteria(Column.getColumn("AUDSQLQuery", "CV_ID"), cvId, 0);
            DataObject dataObj = CommonUtil.getPersistence().get("AUDSQLQuery", criteria);
            if (dataObj != null && !dataObj.isEmpty()) {
                Row row = dataObj.getRow("AUDSQLQuery");
                inputParams.put("deQuery1", row.get("DE_QUERY_1")); // No I18N
                inputParams.put("deRepo", row.get("DE_REF_DATA_REPOSITORIES")); // No I18N
                inputParams.put("deQuery2", row.get("DE_QUERY_2")); // No I18N
            }
        }catch (Exception e) {
            ExceptionUtility.traceCaller(e, logger);
        }
    }
    
    
    /**
     * Gets the period selection details .
     *
     * @param rb the resource bundle
     * @return the dash board input details to load the period and table data
     */
    public static JSONObject getDashBoardInputParams(AdventNetResourceBundle rb) {
        JSONObject dashboardInputData = new JSONObject();
        HashMap<String, Object> periodData = new HashMap<String, Object>();
        // The default period is the last 24 hours. Times are stored as Strings because
        // getDETableData parses them with Long.parseLong.
        periodData.put("chosenServerValue", "twfourhours");
        HashMap periodMap = TimeUtil.getTimePeriod("twfourhours");
        periodData.put("fromTime",  periodMap.get("FROM").toString());
        periodData.put("toTime", periodMap.get("TO").toString());
        periodData.put("periodValues", getTimeFilterMap());
        periodData.put("showLastNInput", false);
        dashboardInputData.put("periodData", periodData);
        return dashboardInputData;
    }

    /**
     * Loads the time filter details uvh to HashMap.
     */
    public static void getDashboardTimeFilterValues() {
        try {
            String uvhString = "AudElement:element_id:10002";
            Long elementId = DBObjectUtil.getUVHValues("AudElement", uvhString);
            String tableName = "AudSelectElementAttr";
            Table table = Table.getTable(tableName);
            Criteria criteria = new Criteria(Column.getColumn(tableName, "ELEMENT_ID"), elementId, 0);
            SelectQuery query = new SelectQueryImpl(table);
            query.addSelectColumn(Column.getColumn(tableName, "*"));
            // Sorting on PRIORITY_ID fixes the order in which the periods are listed.
            SortColumn sortColumn = new SortColumn(Column.getColumn(tableName, "PRIORITY_ID"), true);
            query.setCriteria(criteria);
            query.addSortColumn(sortColumn);
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            ArrayList<String> serverValues = new ArrayList<String>();
            ArrayList<String> clientValues = new ArrayList<String>();
            Row row;
            Iterator<?> iterator = dataObject.getRows(tableName);
            while (iterator.hasNext()) {
                row = (Row) iterator.next();
                serverValues.add((String) row.get("SERVER_VALUE"));
                // CLIENT_VALUE holds a resource key, and the localized label is stored.
                clientValues.add(RB.getString((String) row.get("CLIENT_VALUE")));
            }
            // The map is replaced only after every row has been read, so a failure part-way keeps
            // the previous map, or null.
            timeFilterMap = new HashMap<String, ArrayList<String>>();
            timeFilterMap.put("serverValues", serverValues);
            timeFilterMap.put("clientValues", clientValues);
        } catch (Exception e) {
            ExceptionUtility.traceCaller(e, logger);
        }
    }
    
    
    /**
     * Gets the time filter map as required to render client side.
     *
     * @return the time filter map
     */
    public static JSONArray getTimeFilterMap() {
        JSONArray periodValues = new JSONArray();
        ArrayList<String> clientValues = timeFilterMap.get("clientValues");
        ArrayList<String> serverValues = timeFilterMap.get("serverValues");
        try {
            // Starts at index 1, so the first row by PRIORITY_ID order is never offered as a
            // period choice. The two lists were filled together, so the same index pairs a label
            // with its server value.
            for (int i = 1; i < clientValues.size(); i++) {
                JSONObject jo = new JSONObject();
                jo.put("name", clientValues.get(i));
                jo.put("serverValue", serverValues.get(i));
                HashMap<String, Long> periodMap = TimeUtil.getTimePeriod(serverValues.get(i));
                jo.put("start", periodMap.get("FROM").toString());
                jo.put("end", periodMap.get("TO").toString());
                periodValues.put(jo);
            }
        } catch (Exception e) {
            ExceptionUtility.traceCaller(e, logger);
        }
        return periodValues;
    }
    
     /**
      *This method trims the processName to show just the executable name.
      *
      * @param processList the process list <JSONArray>
      * @return the JSONArray
      */
     public static JSONArray trimProcessName (JSONArray processList) {
         JSONArray xList = new JSONArray();
         for (int i=0;i<processList.length();i++) {
             String processName = processList.getString(i);
             // Keeps the text after the last backslash: "C:\Windows\cmd.exe" becomes "cmd.exe".
             // Names without a backslash, including ones using forward slashes, pass through
             // unchanged.
             if(processName.contains("\\")) {
                 processName = processName.substring(processName.lastIndexOf("\\")+1);
             }
             xList.put(processName);
         }
         return xList;
     }
    
     /**
      * transform each row to a result with one object to search for.
      *
      * @param row the filtered row
      * @param domainConstraint the domain constraint
      * @return the JSON object
      * @throws Exception the exception
      */
      public static JSONObject  threatSearchTransformer(ArrayList<HashMap<String, Object>>row, String domainConstraint) throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Object val;
        String linkText = null;
        JSONArray clickInput = new JSONArray();
        for(HashMap<String, Object>col:row){
            // The THREAT_COUNT cell becomes the link text, and every other cell adds a condition,
            // with "AND" between conditions. Example: ACCOUNT_NAME "v" with THREAT_COUNT 7 gives
            // linkInput [display name, "AdapThreat.ACCOUNT_NAME", " Is ", "v"] and linkText "7".
            // Values of non-THREAT_COUNT cells must be Strings, or the cast throws. Without a
            // THREAT_COUNT cell, linkText is null.
            if(col.get("columnalias").equals("THREAT_COUNT")){
                linkText = col.get("columnValue").toString();
                continue;
            }
            if(clickInput.length()>0){
                clickInput.put("AND");
            }
            val=col.get("columnValue");
            clickInput.put(col.get("DISPLAYNAME"));
            clickInput.put("AdapThreat."+(String)col.get("columnalias"));
            clickInput.put(" Is ");
            clickInput.put((String) val);
        }
        map.put("isLink", true);
        map.put("visible", true);
        map.put("escapehtml", true);
        map.put("linkInput", clickInput);
        map.put("isData", false);
        map.put("columnValue","");
        map.put("bgcolumn",false);
        map.put("columnalias","THREAT_COUNT");
        map.put("linkText",linkText);
        JSONObject out = new JSONObject(map);
        return out;      
    }
      
      /**
       * Sets the count values to 0.
       *
       * @param dashboardBarData the dashboard bar data
       * @param rb the resource bundle
       */
      public static void setDashBoardErrorData(JSONObject dashboardBarData, AdventNetResourceBundle rb) {
          // Zeros keep all five count keys present, so the dashboard still renders when no counts
          // could be fetched.
          dashboardBarData.put("count1", 0);
          dashboardBarData.put("count2", 0);
          dashboardBarData.put("count3", 0);
          dashboardBarData.put("count4", 0);
          dashboardBarData.put("count5", 0);
      }
}
