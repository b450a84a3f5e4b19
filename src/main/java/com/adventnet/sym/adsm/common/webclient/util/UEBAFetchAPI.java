/*
 * Answers JSON requests for audit report data: event rows or counts for a time window, the report
 * catalogue grouped by category, per-report column metadata, report IDs looked up by UVH table and
 * pattern, and basic product settings. Each request handler decodes URL-encoded request parameters
 * and calls static helpers that query the persistence layer or the report APIs. It prints the JSON
 * to the response writer and returns null; an exception is printed and whatever was not yet
 * written is skipped. Locale bundles named by the caller are cached in a shared static map.
 * fetchReports and fetchAllColumns fill that map before the catalogue and column helpers read it,
 * and an empty map leaves every label out.
 */
package com.adventnet.sym.adsm.common.webclient.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.report.ReportHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.report.ReportHandlerUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.view.DEParams;

import java.io.PrintWriter;
import java.net.URLDecoder;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lazily created singleton; the handlers keep no per-instance state, and all shared data lives in
 * static fields.
 */
public class UEBAFetchAPI { 
    
	
	/**
	 * volatile is what lets the unsynchronized first check in getInstance see either null or a
	 * fully constructed instance, never a partly built one.
	 */
	private static volatile UEBAFetchAPI instance = null;

    // private constructor
    private UEBAFetchAPI() {
    	
    }
    public static  UEBAFetchAPI getInstance() {
    	// The outer check skips locking once the instance exists. The inner check, made while
    	// holding the class lock, stops two threads that both saw null from each creating an
    	// instance.
    	if (instance == null ) {
    		synchronized (UEBAFetchAPI.class) {
    			if (instance == null ) {
    				
    				instance = new UEBAFetchAPI();
    				
				}
			}
    	}
    	return instance;
	}

	private static Logger out  = Logger.getLogger(UEBAFetchAPI.class.getName());
    /**
     * Cache from a caller-supplied locale string such as "en_US" to its bundle. Entries are only
     * added, never removed. Every entry adds one DISPLAY_NAME_<key> or COLUMN_DISPLAY_NAME_<key>
     * field to each labelled object built below.
     */
    private static HashMap<String,AdventNetResourceBundle> allResourcesBundleMap = new HashMap<String,AdventNetResourceBundle>();
    /**
     * Maps a column alias to the key under which that cell's value is read on the isDEView path.
     * Aliases not listed fall back to "columnValue".
     */
    private static HashMap<Object,Object> columnTransformMap = new HashMap<Object,Object>();

    {
        
		// These puts sit in an instance initializer, so they run when getInstance constructs the
		// singleton. Until then, the static ReportFetch sees an empty map and reads every cell
		// from "columnValue".
		columnTransformMap.put("SCRIPT_DATA_JSON" , "Value");
		columnTransformMap.put("SCRIPT_DATA" , "Value");

    }

    /**
     * Every parameter read below must be present, because URLDecoder.decode throws on a null
     * string. A non-numeric time or paging value fails parsing. Either case is caught and nothing
     * is written. startTime and endTime are divided by 1000 inside ReportFetch, fromValue is
     * zero-based, and a size of 0 asks for a count instead of rows.
     */
    public String fetchEventsForUEBA(HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            out.info("UEBAFetchAction.fetchEventsForUEBA for report " );

            
            // params must hold REPORT_ID and DOMAIN_NAME. When REPORT_ID is -1 it must also hold
            // ReportUVHTableName, and ReportUVHPattern supplies the pattern.
            JSONObject params = new JSONObject(URLDecoder.decode(request.getParameter("params"), "UTF-8"));
            String criteria = URLDecoder.decode(request.getParameter("addCriteria"), "UTF-8");
            boolean isOrderAsc = Boolean.parseBoolean(URLDecoder.decode(request.getParameter("isAsc"), "UTF-8"));
            long startTime = Long.parseLong(URLDecoder.decode(request.getParameter("startTime"), "UTF-8"));
            long endTime = Long.parseLong(URLDecoder.decode(request.getParameter("endTime"), "UTF-8"));
            int fromValue =  Integer.parseInt(URLDecoder.decode(request.getParameter("fromValue"), "UTF-8"));
            int size =  Integer.parseInt(URLDecoder.decode(request.getParameter("size"), "UTF-8"));

            // ReportFetch returns null on any failure. The toString call below then throws, and
            // the catch leaves the response body empty.
            JSONObject returnObject = ReportFetch(params, isOrderAsc, startTime, endTime, fromValue, size, criteria); 
            
            // The charset is set before getWriter, because the servlet writer takes its encoding
            // from the content type at the moment it is obtained.
            response.setContentType("application/json;charset=utf-8");
            PrintWriter respOut = response.getWriter();
            respOut.println(returnObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expects localeList as a URL-encoded JSON array of language_country strings. The bundles are
     * loaded first because getReportsList labels entries only in locales already cached.
     */
    public String fetchReports(HttpServletRequest request, HttpServletResponse response){
        try
        {
            out.info("UEBAFetchAction.fetchReportsForUEBA for report " );

            JSONArray localeList = new JSONArray(URLDecoder.decode(request.getParameter("localeList"), "UTF-8"));
            getAllResourcesBundle(localeList);
            JSONArray reportsArray = getReportsList();
            response.setContentType("application/json;charset=utf-8");
            PrintWriter respOut = response.getWriter();
            respOut.println(reportsArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes a JSON array of mappings, each with a PARAMS object. Wherever REPORT_ID is -1, the ID
     * is looked up in UVHValues by table name and pattern, and every mapping is echoed back in
     * input order. A -1 with no matching row is returned unchanged as -1.
     */
    public String fetchReportIdFromUHV(HttpServletRequest request, HttpServletResponse response){
        JSONArray resultQueryMapping = new JSONArray();
        try
        {
            out.info("UEBAFetchAction.fetchReportIdFromUHV" + URLDecoder.decode(request.getParameter("queryMappings"), "UTF-8"));
            JSONArray queryMappings = new JSONArray(URLDecoder.decode(request.getParameter("queryMappings"), "UTF-8"));
            for(int query = 0; query<queryMappings.length(); query++){
                JSONObject queryObject = queryMappings.getJSONObject(query);
                JSONObject params = queryObject.getJSONObject("PARAMS");
                long reportId = params.getLong("REPORT_ID");
                // Only the sentinel -1 triggers a lookup; any other ID is passed through as given.
                if(reportId == -1){
                    Criteria criteria = new Criteria(Column.getColumn("UVHValues", "TABLE_NAME"), params.getString("ReportUVHTableName"), QueryConstants.EQUAL);
                    criteria = criteria.and(new Criteria(Column.getColumn("UVHValues", "PATTERN"), params.getString("ReportUVHPattern"), QueryConstants.EQUAL));
                    DataObject dataObject = CommonUtil.getPersistence().get("UVHValues", criteria);
                    if(!dataObject.isEmpty()){
                        // If several UVHValues rows match, only the first one's GENVALUES is used
                        // as the report ID.
                        Row row = dataObject.getFirstRow("UVHValues");
                        params.put("REPORT_ID", (Object)row.get("GENVALUES"));
                    }
                }
                queryObject.put("PARAMS", params);
                resultQueryMapping.put(queryObject);
            }
            response.setContentType("application/json;charset=utf-8");
            PrintWriter respOut = response.getWriter();
            respOut.println(resultQueryMapping.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Produces an object keyed by report ID, where each array lists that report's columns. Only
     * reports allowed for the action IDs mapped to role 1, or in category 7, appear.
     */
    public String fetchAllColumns(HttpServletRequest request, HttpServletResponse response){
        try
        {
            out.info("fetchAllColumns");

            JSONArray localeList = new JSONArray(URLDecoder.decode(request.getParameter("localeList"), "UTF-8"));
            getAllResourcesBundle(localeList);

            // The same role-1 action list that drives the catalogue, so the column listing covers
            // the same reports.
            ArrayList<Long> actionList = getActionIds();
            JSONObject columnsListObject = getReportIdWithColumnValues(actionList);

            response.setContentType("application/json;charset=utf-8");
            PrintWriter respOut = response.getWriter();
            respOut.println(columnsListObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * With fetchBasicDetail true, only the date format and time zone are returned; false also adds
     * the configured cloud domain list. A missing parameter makes decode throw, and nothing is
     * written.
     */
    public String fetchProductDetails(HttpServletRequest request, HttpServletResponse response){
        try
        {
            out.info("fetchProductDetails");
            boolean fetchBasicDetail = Boolean.parseBoolean(URLDecoder.decode(request.getParameter("fetchBasicDetail"), "UTF-8"));

            JSONObject productDetailsObject = new JSONObject();
            // This is the same pattern getTimeInLong uses to parse event times.
            productDetailsObject.put("dateTimeFormat", TimeUtil.getDateFormat());
            productDetailsObject.put("timeZone", TimeUtil.getTimeZoneId());
            if(!fetchBasicDetail){
                productDetailsObject.put("ADCloudDomains", getCloudDomainsList());
            }
            response.setContentType("application/json;charset=utf-8");
            PrintWriter respOut = response.getWriter();
            respOut.println(productDetailsObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Synchronized on the class, so only one fetch runs at a time across all callers. The
     * REPORT_ID, resolved from the UVH table and pattern when it is -1, selects a custom view.
     * Views for which isDEView is true go through getDEReportValues; the rest go through
     * AuditReportAPI with a SQL LIKE filter. A size of 0 returns {"count": n}; otherwise the
     * result is {"eventsArray": [...]} with one flat object per row. Returns null on any
     * exception.
     */
    public synchronized static JSONObject ReportFetch(JSONObject params, Boolean isAsc , long startTime, long endTime, int from, int size, String criteria) {
        out.finer("UEBAFetchAction.ReportFetch " + params + " " + startTime + " " + endTime + " " + size);
        
        JSONObject sendUEBA = null;
        try {
            long reportID = params.getLong("REPORT_ID");
            // optString yields "" when the key is absent. The pattern is only used when REPORT_ID
            // is -1.
            String reportName = params.optString("ReportUVHPattern");
            String domainName = params.getString("DOMAIN_NAME");

            if(reportID == -1){
                // The ID returned here replaces the -1 sentinel before the custom view is looked
                // up.
                reportID = DBObjectUtil.getUVHValues(params.getString("ReportUVHTableName"), reportName);
            }
            long cvId = AUDCustomViewAPI.getInstance().getReportCVId(reportID);
            HashMap<String, Object> inputParams = new HashMap<>();
            inputParams.put("object_guid",new ArrayList<String>());
            inputParams.put("objectClass", "user");
            // An empty DOMAIN_NAME means all domains. getString throws when the key is missing
            // altogether, so only an empty value reaches this default.
            if(domainName == null || domainName.isEmpty()){
                domainName = "All";
            }
            inputParams.put("domainName", domainName);
            // "All" sets showAllDomains; a specific domain instead gets an empty objectName.
            if(domainName.equals("All")){
                inputParams.put("showAllDomains", "true");
            }else{
                inputParams.put("objectName","");
            }
            inputParams.put("allObjectSelected", "true");
            // Epoch milliseconds go through integer division, so 1500999 becomes "1500". The
            // window travels as strings of seconds.
            inputParams.put("FROM", String.valueOf(startTime/1000));
            inputParams.put("TO", String.valueOf(endTime/1000));

            // After this call, the domain flag, window and getAllColumns are set again on the
            // returned map, so they hold whatever the call returned.
            HashMap<String, Object> inputParamsMap = ReportHandlerUtil.getInstance().getInputParamsValues(inputParams, domainName, reportID);
            out.info(inputParamsMap.toString());
            if(domainName.equals("All")){
                inputParamsMap.put("showAllDomains", "true");
            }
            inputParamsMap.put("catchException", "false");
            inputParamsMap.put("FROM", String.valueOf(startTime/1000));
            inputParamsMap.put("TO", String.valueOf(endTime/1000));
            inputParamsMap.put("getAllColumns", "true");

            // The resolved domain names are copied back into inputParams, because that map, not
            // inputParamsMap, is the one handed to getDEReportValues.
            inputParams.put("domainFlatName", inputParamsMap.get("domainFlatName"));
            inputParams.put("domainDNSName", inputParamsMap.get("domainDNSName"));

            // reportInputParams and tabInputParams are only passed to getDEReportValues, so they
            // matter only on the isDEView path.
            JSONObject reportInputParams = new JSONObject();
            reportInputParams.put("startDate", String.valueOf(startTime/1000));
            reportInputParams.put("endDate", String.valueOf(endTime/1000));
            reportInputParams.put("domainName", domainName);

            JSONObject tabInputParams = new JSONObject();
            tabInputParams.put("cvId", cvId);
            tabInputParams.put("rangeValue", size);
            // startValue is one-based: a from of 0 becomes 1, so from 20 with size 10 asks for
            // rows 21 to 30.
            tabInputParams.put("startValue", from+1);

            sendUEBA = new JSONObject();
            // Count mode: no rows are returned, only the total for the window and filter.
            if(size == 0){
                int reportCount = 0;
                if(DE.deLegacyViewHandler().isDEView(cvId)){
                    // Only one row is requested, since only totalHits is read from the result.
                    tabInputParams.put("rangeValue",1 );
                    HashMap deReportValues = getDEReportValues(inputParams, tabInputParams, reportInputParams, criteria);
                    // If getDEReportValues failed, it returns an empty map. Unboxing the missing
                    // totalHits then throws, and ReportFetch returns null.
                    reportCount = (int) deReportValues.get("totalHits");
                } else{
                    // The JSON filter becomes a LIKE clause or "", and "" is passed on as null,
                    // meaning no filter.
                    criteria = getSearchCriteria(criteria);
                    reportCount = AuditReportAPI.getInstance().getReportCount(cvId, criteria.equals("") ? null : criteria, inputParamsMap);
                }
                out.finer("UEBAFetchAction.ReportFetch reportCount" + reportCount);
                sendUEBA.put("count", reportCount);
            }else{
                JSONArray eventsArray = new JSONArray();

                if(DE.deLegacyViewHandler().isDEView(cvId)){
                    HashMap deReportValues = getDEReportValues(inputParams, tabInputParams, reportInputParams, criteria);
                    ArrayList reportsList = (ArrayList) deReportValues.get("rowsList");

                    for(int i=0; i<reportsList.size(); i++){
                        // Each row is a map whose "columnValues" list holds one cell map per
                        // column, keyed by the lowercase "columnalias".
                        ArrayList<HashMap> columnValuesList = (ArrayList<HashMap>)((HashMap)reportsList.get(i)).get("columnValues");
                        JSONObject returnObject = new JSONObject();
                        for(HashMap columnValuesMap : columnValuesList){
                            // The value key comes from columnTransformMap: a cell aliased
                            // SCRIPT_DATA is read from "Value", any other alias from
                            // "columnValue". Every value is stringified, so a missing one becomes
                            // the text "null".
                            returnObject.put(String.valueOf(columnValuesMap.get("columnalias")) , String.valueOf(columnValuesMap.get(columnTransformMap.getOrDefault(columnValuesMap.get("columnalias"), "columnValue"))));
                        }
                        // TIME_GENERATED arrives as formatted text. It is replaced by epoch
                        // milliseconds and mirrored under TIME, and text that does not parse
                        // becomes -1.
                        String time = returnObject.optString("TIME_GENERATED");
                        if(!time.isEmpty()){
                            returnObject.put("TIME_GENERATED", getTimeInLong(time));
                            returnObject.put("TIME", returnObject.get("TIME_GENERATED"));
                        }
                        eventsArray.put(returnObject);
                    }
                } else{
                    criteria = getSearchCriteria(criteria);
                    // Rows are sorted on TIME_GENERATED in the requested direction, starting at
                    // the one-based from+1 and taking up to size rows.
                    ArrayList reportsList = AuditReportAPI.getInstance().getReportRows(cvId, criteria.equals("") ? null : criteria, inputParamsMap, "TIME_GENERATED", isAsc  ? "ASC" : "DESC", from+1, size, null, -1, false);
                    Iterator i = reportsList.iterator();
                    Object rowCells;
                    while (i.hasNext()) {
                        rowCells = i.next();
                        JSONObject rowValue = new JSONObject();
                        // Each row here is a list of cell maps keyed by uppercase COLUMNALIAS and
                        // COLUMN_VALUE.
                        Iterator cell =  ((ArrayList<HashMap>)rowCells).iterator();
                        while(cell.hasNext()){
                            HashMap<String, Object> cellMap = (HashMap<String, Object>)cell.next();
                            // removeHtmlContent returns null for a null cell, and org.json's put
                            // with a null value removes the key, so empty cells are left out of
                            // the row object.
                            rowValue.put(String.valueOf(cellMap.get("COLUMNALIAS")), removeHtmlContent(cellMap.get("COLUMN_VALUE")));
                        }
                        String time = rowValue.optString("TIME_GENERATED");
                        if(!time.isEmpty()){
                            rowValue.put("TIME_GENERATED", getTimeInLong(time));
                            rowValue.put("TIME", rowValue.get("TIME_GENERATED"));

                        }
                        eventsArray.put(rowValue);
                    }
                }
                sendUEBA.put("eventsArray" , eventsArray);
            }
            // length() counts top-level keys, which is 1 here in either mode, not the number of
            // events.
            out.finer("UEBAFetchAction.ReportFetch sendUEBA size " + sendUEBA.length());

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return sendUEBA;
    }

    /**
     * Parses with the product's date pattern in the JVM default locale and time zone, and returns
     * epoch milliseconds. A new formatter is built per call because SimpleDateFormat keeps mutable
     * parse state. Any failure returns -1, which callers store as the time.
     */
    public static long getTimeInLong(String datefromDB) {
        try {
            String pattern = TimeUtil.getDateFormat();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            Date date = simpleDateFormat.parse(datefromDB);
            return date.getTime();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }
    
    /**
     * Regroups the categories from getReportCategories into one module object per category type.
     * Types 1, 9, 2 and 3 each get per-locale names from a fixed bundle key, a CATEGORY_ID equal
     * to the type, and their category list under "list". Type 8 is dropped, and any other type is
     * appended as an empty object. Module order is that of HashMap iteration over the type keys.
     */
    private static JSONArray getReportsList(){
        JSONArray reportsArray = new JSONArray();
        try {
            ArrayList<Long> actionList = getActionIds();
            HashMap<Integer, JSONArray> moduleCategoryMap = getReportCategories(actionList);
            for (Map.Entry<Integer, JSONArray> reportMap : moduleCategoryMap.entrySet()) {
                int reportCategoryType = reportMap.getKey().intValue();
                JSONObject modules = new JSONObject();
                if (reportCategoryType == 1) {
                    for (Map.Entry<String, ?> resourceBundle : allResourcesBundleMap.entrySet()) {
                        modules.put("DISPLAY_NAME_" + resourceBundle.getKey(),
                                ((AdventNetResourceBundle) resourceBundle.getValue()).getString("Active Directory"));
                    }
                    modules.put("CATEGORY_ID", 1);
                    modules.put("list", reportMap.getValue());
                } 
                else if (reportCategoryType == 9) {
                    for (Map.Entry<String, ?> resourceBundle : allResourcesBundleMap.entrySet()) {
                        modules.put("DISPLAY_NAME_" + resourceBundle.getKey(),
                                ((AdventNetResourceBundle) resourceBundle.getValue()).getString("Azure AD"));
                    }
                    modules.put("CATEGORY_ID", 9);
                    modules.put("list", reportMap.getValue());
                } 
                else if (reportCategoryType == 2) {
                    for (Map.Entry<String, ?> resourceBundle : allResourcesBundleMap.entrySet()) {
                        modules.put("DISPLAY_NAME_" + resourceBundle.getKey(),
                                ((AdventNetResourceBundle) resourceBundle.getValue())
                                        .getString("adap.AUDReportCategories.name.File_Audit_Reports"));
                    }
                    modules.put("CATEGORY_ID", 2);
                    modules.put("list", reportMap.getValue());
                } 
                else if (reportCategoryType == 3) {
                    for (Map.Entry<String, ?> resourceBundle : allResourcesBundleMap.entrySet()) {
                        modules.put("DISPLAY_NAME_" + resourceBundle.getKey(),
                                ((AdventNetResourceBundle) resourceBundle.getValue())
                                        .getString("adap.AUDReportCategories.name.Server_Audit_Reports"));
                    }
                    modules.put("CATEGORY_ID", 3);
                    modules.put("list", reportMap.getValue());
                }

                if (reportCategoryType != 8) {
                    reportsArray.put(modules);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reportsArray;
    }

    /**
     * Collects the ACTION_ID values mapped to ROLE_ID 1. The list is empty when there are none or
     * when the query fails, and it then filters which categories and reports are offered.
     */
    private static ArrayList<Long> getActionIds(){
        ArrayList<Long> actionIds = new ArrayList<Long>();
        try {
            Criteria criteria = new Criteria(Column.getColumn("ADAPRoleActionMapping","ROLE_ID"), 1, QueryConstants.EQUAL);
            DataObject dataObject = CommonUtil.getPersistence().get("ADAPRoleActionMapping", criteria);
            if(!dataObject.isEmpty()){
                Iterator iterator = dataObject.getRows("ADAPRoleActionMapping");
                while(iterator.hasNext()){
                    Row row = (Row)iterator.next();
                    actionIds.add((Long) row.get("ACTION_ID"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return actionIds;

    }

    /**
     * Walks the categories in ascending PRIORITY whose ACTION_ID is in the list or null. Category
     * IDs 26 and 1 are skipped, as is any category with no reports. Each kept category becomes an
     * object with CATEGORY_ID, per-locale names and its report list, appended under the
     * REPORT_CATEGORY_TYPE that getCategoryReports returns for it.
     */
    private static HashMap<Integer, JSONArray> getReportCategories(ArrayList<Long> actionList){
        HashMap<Integer, JSONArray> moduleCategoryMap = new HashMap<Integer, JSONArray>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDReportCategories"));
            selectQuery.addSelectColumn(Column.getColumn("AUDReportCategories", "*"));
            selectQuery.addSortColumn(new SortColumn(Column.getColumn("AUDReportCategories", "PRIORITY"), true));			
            Criteria criteria = new Criteria(Column.getColumn("AUDReportCategories", "ACTION_ID"), actionList.toArray(), QueryConstants.IN);
            criteria = criteria.or(new Criteria(Column.getColumn("AUDReportCategories", "ACTION_ID"), null, QueryConstants.EQUAL));							
            selectQuery.setCriteria(criteria);

            DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
            Row row;
            Long reportCategoryId;

            for (Iterator<?> iterator = dataObject.getRows("AUDReportCategories"); iterator.hasNext();) {
                row = (Row) iterator.next();
                reportCategoryId = (Long) row.get("REPORT_CATEGORY_ID");
                // The Long unboxes for these comparisons. A null ID would throw into the outer
                // catch, ending the loop and keeping only the categories gathered so far.
                if (reportCategoryId != 26L && reportCategoryId != 1L) {
                    JSONObject reportCategoriesObject = new JSONObject();
                    reportCategoriesObject.put("CATEGORY_ID", reportCategoryId);
                    for (Map.Entry<String, ?> resourceBundle : allResourcesBundleMap.entrySet()) {
                        reportCategoriesObject.put("DISPLAY_NAME_" + resourceBundle.getKey(),
                                ((AdventNetResourceBundle) resourceBundle.getValue()).getString(row.get("NAME").toString()));
                    }						
                    JSONObject categoryReports = getCategoryReports(reportCategoryId, actionList);
                    if (categoryReports.getJSONArray("list").length() > 0) {
                        reportCategoriesObject.put("list", categoryReports.getJSONArray("list"));
                    } else {
                        // A category whose filtered report list is empty is left out entirely.
                        continue;
                    }						
                    Integer getReportCategoryType = categoryReports.getInt("reportCategoryType");
                    JSONArray reportCategories = new JSONArray();
                    // Categories sharing a type accumulate in one array, in the priority order
                    // they were read.
                    if (moduleCategoryMap.containsKey(getReportCategoryType)) {
                        reportCategories = (JSONArray) moduleCategoryMap.get(getReportCategoryType);
                    }
                    reportCategories.put(reportCategoriesObject);
                    moduleCategoryMap.put(getReportCategoryType, reportCategories);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return moduleCategoryMap;
    }

    /**
     * Lists the reports of one category in ascending PRIORITY, excluding REPORT_CATEGORY_TYPE 7.
     * The action filter applies only when the list is non-empty and the category is not 7. Returns
     * {"list": [...], "reportCategoryType": t}, where t is the type of the last report read, or 0
     * if none. If the query fails, the object is empty, and the caller's getJSONArray("list")
     * throws into its own catch.
     */
    private static JSONObject getCategoryReports(Long reportCategoryId, ArrayList<Long> actionList){
        JSONArray reportList = new JSONArray();
        JSONObject categoryReports = new JSONObject();
        Integer reportCategoryType = 0;
        try {
            SelectQuery selectQueryInner = new SelectQueryImpl(Table.getTable("AUDReports"));
            Criteria criteria = new Criteria(Column.getColumn("AUDReports", "REPORT_CATEGORY_ID"),reportCategoryId,QueryConstants.EQUAL);
            if(!actionList.isEmpty() && reportCategoryId != 7L)
            {
                Criteria actionCriteria = new Criteria(Column.getColumn("AUDReports", "ACTION_ID"),actionList.toArray(),QueryConstants.IN);
                criteria = criteria.and(actionCriteria);
            }
            criteria = criteria.and(new Criteria(Column.getColumn("AUDReports", "REPORT_CATEGORY_TYPE"),7,QueryConstants.NOT_EQUAL));
            selectQueryInner.setCriteria(criteria);

            selectQueryInner.addSelectColumn(Column.getColumn("AUDReports", "*"));
            selectQueryInner.addSortColumn(new SortColumn(Column.getColumn("AUDReports", "PRIORITY"), true));

            DataObject dObject = CommonUtil.getPersistence().get(selectQueryInner);
            Iterator iterator = dObject.getRows("AUDReports", criteria);
            while(iterator.hasNext())
            {
                Row reportRow = (Row)iterator.next();
                JSONObject reportDetailsMap = new JSONObject();
                for (Map.Entry<String, ?> resourceBundle : allResourcesBundleMap.entrySet()) {
                    reportDetailsMap.put("DISPLAY_NAME_" + resourceBundle.getKey(),
                            ((AdventNetResourceBundle) resourceBundle.getValue()).getString(reportRow.get("AUDIT_REPORT_NAME").toString()));
                }

                // The report's AUDIT_REPORT_ID is emitted as CATEGORY_ID, and IS_REPORT true marks
                // it apart from the category entries in the same tree.
                reportDetailsMap.put("CATEGORY_ID", reportRow.get("AUDIT_REPORT_ID"));
                reportDetailsMap.put("IS_REPORT",true);
                // Reports of type 9 get an extra PARAMS object carrying a reportCategory value.
                reportCategoryType = (Integer) reportRow.get("REPORT_CATEGORY_TYPE");
                if(reportCategoryType == 9){
                	JSONObject resultParams = new JSONObject();
            		resultParams.put("reportCategory","Azure AD");
                    reportDetailsMap.put("PARAMS",resultParams);
                }
                reportList.put(reportDetailsMap);
            }
            categoryReports.put("list", reportList);
            categoryReports.put("reportCategoryType", reportCategoryType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categoryReports;
    }

    /**
     * Each entry must look like language_country, so "en_US" gives new Locale("en", "US"). An
     * entry without an underscore makes indexOf return -1 and substring throw, and the catch then
     * skips that entry and every one after it. Locales already cached are not reloaded.
     */
    private static void getAllResourcesBundle(JSONArray localeList) {
        try {
            for (int locale = 0; locale < localeList.length(); locale++) {
                String localeValue = localeList.get(locale).toString();
                if (!allResourcesBundleMap.containsKey(localeValue)) {
                    String language = localeValue.substring(0, localeValue.indexOf("_"));
                    String country = localeValue.substring(localeValue.indexOf("_") + 1);
                    Locale localeObject = new Locale(language, country);
                    allResourcesBundleMap.put(localeList.get(locale).toString(),
                            ResourceBundleMgr.getInstance().getBundle(localeObject));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins categories to reports, their custom-view mapping and column configuration. It excludes
     * categories 26 and 1 and report types 7 and 8, and category 7 reports bypass the report
     * action filter. Each resulting row is grouped into an array keyed by the AUDIT_REPORT_ID
     * string, in category, report and column-index order. Each column object carries COLUMN_NAME,
     * per-locale COLUMN_DISPLAY_NAME_<locale>, and COLUMN_DATA_TYPE when the table metadata is
     * found.
     */
    private static JSONObject getReportIdWithColumnValues(ArrayList<Long> actionList) {
        JSONObject allReportsObject = new JSONObject();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDReportCategories"));
            selectQuery.addSelectColumn(Column.getColumn("AUDReports", "AUDIT_REPORT_ID"));
            selectQuery.addSelectColumn(Column.getColumn("AUDColumnConfiguration", "COLUMNALIAS"));
            selectQuery.addSelectColumn(Column.getColumn("AUDColumnConfiguration", "DISPLAYNAME"));
            selectQuery.addSelectColumn(Column.getColumn("AUDColumnConfiguration", "TABLEALIAS"));
            selectQuery.addSortColumn(new SortColumn(Column.getColumn("AUDReportCategories", "PRIORITY"), true));
            Criteria criteria = new Criteria(Column.getColumn("AUDReportCategories", "ACTION_ID"), actionList.toArray(), QueryConstants.IN);
            criteria = criteria.or(new Criteria(Column.getColumn("AUDReportCategories", "ACTION_ID"), null, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("AUDReportCategories", "REPORT_CATEGORY_ID"), 26, QueryConstants.NOT_EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("AUDReportCategories", "REPORT_CATEGORY_ID"), 1, QueryConstants.NOT_EQUAL));

            criteria = criteria.and(new Criteria(Column.getColumn("AUDReports", "REPORT_CATEGORY_TYPE"), 7, QueryConstants.NOT_EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("AUDReports", "REPORT_CATEGORY_TYPE"), 8, QueryConstants.NOT_EQUAL));

            Criteria actionCriteria = new Criteria(Column.getColumn("AUDReports", "ACTION_ID"),actionList.toArray(),QueryConstants.IN);
            actionCriteria = actionCriteria.or(new Criteria(Column.getColumn("AUDReports", "REPORT_CATEGORY_ID"), 7, QueryConstants.EQUAL));
                        
            criteria = criteria.and(actionCriteria);
            selectQuery.setCriteria(criteria);

            selectQuery.addJoin(new Join("AUDReportCategories", "AUDReports", new String[] { "REPORT_CATEGORY_ID" },
                    new String[] { "REPORT_CATEGORY_ID" }, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("AUDReports", "AUDReportCVMapping", new String[] { "AUDIT_REPORT_ID" },
                    new String[] { "AUDIT_REPORT_ID" }, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("AUDReportCVMapping", "AUDColumnConfiguration", new String[] { "CV_ID" },
                    new String[] { "CV_ID" }, Join.INNER_JOIN));

            selectQuery.addSortColumn(new SortColumn(Column.getColumn("AUDReportCategories", "PRIORITY"), true));
            selectQuery.addSortColumn(new SortColumn(Column.getColumn("AUDReports", "PRIORITY"), true));
            selectQuery.addSortColumn(new SortColumn(Column.getColumn("AUDColumnConfiguration", "COLUMNINDEX"), true));

            // The query runs on a raw connection from RelationalAPI, which is why the finally
            // below closes it. The DataSet is read by position in select-column order: 1 report
            // ID, 2 column alias, 3 display-name key, 4 table alias.
            Connection connection = RelationalAPI.getInstance().getConnection();
            DataSet dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            try {
                // Table definitions are cached by TABLEALIAS for this call, so a found table's
                // metadata is looked up only once however many columns it has.
                Map<String, TableDefinition> tableNameMap = new HashMap<String, TableDefinition>();
                while (dataset != null && dataset.next()) {
                    String reportId = dataset.getValue(1).toString();
                    JSONArray columnArray = new JSONArray();
                    if (allReportsObject.has(reportId)) {
                        columnArray = allReportsObject.getJSONArray(reportId);
                    }
                    JSONObject columnObject = new JSONObject();
                    columnObject.put("COLUMN_NAME", dataset.getValue(2));

                    for (Map.Entry<String, ?> resourceBundleMap : allResourcesBundleMap.entrySet()) {
                        columnObject.put("COLUMN_DISPLAY_NAME_" + resourceBundleMap.getKey(),
                                ((AdventNetResourceBundle) resourceBundleMap.getValue()).getString(dataset.getValue(3).toString()));
                    }

                    // TABLEALIAS is used as a table name for the metadata lookup. A column whose
                    // table or column definition cannot be found simply gets no COLUMN_DATA_TYPE.
                    Object tableName = dataset.getValue(4);
                    if (tableName != null) {
                        TableDefinition tableDefinition = tableNameMap.get(tableName.toString());
                        if (tableDefinition == null) {
                            tableDefinition = MetaDataUtil.getTableDefinitionByName(tableName.toString());
                            tableNameMap.put(tableName.toString(), tableDefinition);
                        }

                        if (tableDefinition != null) {
                            ColumnDefinition columnDefinition = tableDefinition
                                    .getColumnDefinitionByName(dataset.getValue(2).toString());
                            String dataType = columnDefinition != null ? columnDefinition.getDataType() : null;
                            if (dataType != null) {
                                // Any type whose name contains "char", such as VARCHAR or NCHAR,
                                // is reported as STRING; every other type, including BIGINT or
                                // dates, is reported as NUMBER.
                                if (!dataType.toLowerCase().contains("char")) {
                                    columnObject.put("COLUMN_DATA_TYPE", "NUMBER");
                                } else {
                                    columnObject.put("COLUMN_DATA_TYPE", "STRING");
                                }
                            }
                        }

                    }

                    columnArray.put(columnObject);
                    // Putting the array back under the report ID creates the entry on that
                    // report's first row and replaces it with the same array afterwards.
                    allReportsObject.put(String.valueOf(reportId), columnArray);

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allReportsObject;
    }


	/**
	 * Builds DEParams from the three parameter sets through ReportHandler, sets its search text
	 * from the criteria JSON, and returns getQueryResult for the view's column list. ReportFetch
	 * reads "totalHits" and "rowsList" from the result. For
	 * {"columnName":"NAME","columnValue":"x1"} the search text is "( NAME:x1 )"; "" or {} clears
	 * it. Any failure yields an empty map.
	 */
	private static HashMap getDEReportValues(HashMap<String, Object> inputParamsMap, JSONObject tabInputParams , JSONObject reportInputParams , String criteria) {
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        try {
            DEParams deParams = ReportHandler.getInstance().getDEParams(inputParamsMap, tabInputParams, reportInputParams);
            if(!criteria.equals("")){
                JSONObject criteriaValues = new JSONObject(criteria);
                if (!criteriaValues.isEmpty()) {
                    deParams.viw.query.search_text = "( "+criteriaValues.getString("columnName")+":"+criteriaValues.getString("columnValue")+" )";
                } else {
                    deParams.viw.query.search_text = "";
                }
            }else{
                deParams.viw.query.search_text = "";
            }
            out.info("get DataEngine search Criteria->"+deParams.viw.query.search_text);
            // The column list comes from the cvId that ReportFetch put into tabInputParams.
            ArrayList<HashMap<String, Object>> columnList = AUDCustomViewAPI.getInstance().getColumnList(tabInputParams.getLong("cvId"));


            resultMap = DE.reportViewActions().getQueryResult(deParams,columnList);
        } 
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultMap;
    }

    /**
     * Reads every AUDCDSConfiguration row, with no criteria, and returns each row's name, type ID
     * and DOMAIN_NAMES value as stored. If an error occurs, the entries collected so far are
     * returned.
     */
    private static JSONArray getCloudDomainsList() {
        JSONArray tenantList = new JSONArray();
        try {
            DataObject listObj = CommonUtil.getPersistence().get("AUDCDSConfiguration",(Criteria)null);
            Iterator iterator = listObj.getRows("AUDCDSConfiguration");
            while (iterator.hasNext()) {
                JSONObject domainValues = new JSONObject();
                Row row = (Row) iterator.next();
                domainValues.put("cloudDomainName",(Object) row.get("CDS_NAME"));
                domainValues.put("cloudDomainTypeID",(Object) row.get("CDSTYPE_ID"));
                domainValues.put("domainNames",(Object) row.get("DOMAIN_NAMES"));
                tenantList.put(domainValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tenantList;
    }
    /**
     * Turns {"columnName":"NAME","columnValue":"a%"} into "( NAME LIKE 'a%' )". Single quotes in
     * the value are doubled, so it's becomes 'it''s', while % and _ keep their LIKE meaning. ""
     * stays "", and {} yields "", which ReportFetch passes on as no filter.
     */
    private static String getSearchCriteria(String criteria) {
        try {
            if (!criteria.equals("")) {
                JSONObject criteriaValues = new JSONObject(criteria);
                String columnName = criteriaValues.optString("columnName");
                // column name goes into the SQL as an identifier, so only plain word characters are accepted
                if (!criteriaValues.isEmpty() && columnName.matches("\\w+")) {
                    criteria = "( " + criteriaValues.getString("columnName") + " LIKE '"
                            + criteriaValues.getString("columnValue").replace("'", "''") + "' )";
                } else {
                    criteria = "";
                }
            }
            out.info("get Search Criteria->" + criteria);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return criteria;
    }

    /**
     * Removes everything from a < to the next >, then every & to the next ;, both non-greedily, so
     * "<b>A&amp;B</b>" becomes "AB". Entities are dropped, not decoded. null stays null, and any
     * other value is stringified first.
     */
    private static Object removeHtmlContent(Object value){
        try{
            if(value == null){
                return null;
            }
            return value.toString().replaceAll("\\<.*?\\>", "").replaceAll("&.*?;", "");

        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
