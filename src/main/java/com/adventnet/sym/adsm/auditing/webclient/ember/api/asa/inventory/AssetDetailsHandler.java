/*
 * Backs the asset detail page. getAssetDetails returns an asset's config table, alert summary,
 * status and a merged breadcrumb trail. getAssetAlerts, getAssetPolicies and getAuditTrailData
 * return paged tables for that asset. Each table method parses the JSON "data" parameter, adds a
 * fixed view id and runs InventoryUtils.preProcessTableQuery to get additionalParams. It then
 * fetches rows from AssetAPI or AuditTrailHelper, adds totalCount, page size options and
 * hideTopDivider, and renders through EmberTableConfig. Work done before each try block propagates
 * exceptions rather than producing a failure response.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.inventory;

import static com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.inventory.InventoryConstants.REASON;
import static com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.inventory.InventoryConstants.RESULT;
import static com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.inventory.InventoryConstants.SUCCESS;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.inventory.AssetAPI;
import com.adventnet.sym.adsm.asa.inventory.AuditTrailHelper;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.utils.ASAReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.report.ReportHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.report.ReportHandlerUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssetDetailsHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(AssetDetailsHandler.class);
    /**
     * Holder class idiom: the single instance is created on the first getInstance call, once, by
     * JVM class initialization.
     */
    private static class SingletonHolder {
        private static final AssetDetailsHandler INSTANCE = new AssetDetailsHandler();
    }

    public static AssetDetailsHandler getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * Only errors raised before the try block escape as exceptions, such as malformed data, a
     * missing assetId or a failure in the crumb merge; later errors become a failure response.
     */
    public void getAssetDetails(HttpServletRequest request, HttpServletResponse response) throws DataAccessException {
        String dataStr = request.getParameter("data");
        JSONObject requestData = new JSONObject(dataStr);
        JSONArray allCrumbs = requestData.optJSONArray("allCrumbs");
        // getString throws if assetId is absent, before any response is built.
        String assetId = requestData.getString("assetId");

        if(allCrumbs!=null) {
            JSONArray crumbs = new JSONArray();
            // Fresh crumbs for this asset are built from its id and merged into the client's trail
            // below.
            crumbs = InventoryHandler.setCrumb5(Long.parseLong(assetId), crumbs, true);

            // Two-pointer merge: i walks the fresh crumbs and j the client's crumbs. j advances
            // only when the first args of the two crumbs match, so unmatched fresh crumbs are
            // skipped, and the loop stops once every client crumb has been matched.
            int j = 0;
            for( int i=0;i<crumbs.length() && j<allCrumbs.length();i++){
                String arg1 = allCrumbs.getJSONObject(j).getJSONArray("args").getString(0);
                String arg2 = crumbs.getJSONObject(i).getJSONArray("args").getString(0);
                // Each client crumb reached needs a second, numeric arg; a missing one throws
                // here.
                Long selectedId = allCrumbs.getJSONObject(j).getJSONArray("args").getLong(1);

                if(arg1.equals(arg2)){
                    // A match whose first arg is 700003 and whose second arg is -1 is kept but
                    // marked inactive. Every other match is replaced in place by the fresh crumb,
                    // so client [A,B] against fresh [A,B,C] becomes fresh A and fresh B, followed
                    // by C from the append below.
                    if(arg1.equals("700003") && selectedId==-1){
                        allCrumbs.getJSONObject(j).put("isActive",false);
                        j++;
                    }else {
                        allCrumbs.put(j, crumbs.getJSONObject(i));
                        j++;
                    }
                }
            }

            // The last fresh crumb is appended at the end of the trail; an empty fresh list throws
            // here at index -1.
            allCrumbs.put(allCrumbs.length(),crumbs.getJSONObject(crumbs.length()-1));
        }




        JSONObject responseData =  new JSONObject();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        // Stays empty until the config table is read, so a failure audit entry can carry an empty
        // resource name.
        String resourceName = "";

        try {
            if (assetId == null) {
                throw new RuntimeException("Asset id not available");
            }


            JSONObject config = getAssetConfig(assetId, rb);
            JSONObject alertSummary = getAlertSummary(assetId);


            responseData.put(SUCCESS, true);
            // The resource name comes from the value in the second row of the config table and is
            // used only in the audit message; a table with fewer than two rows takes the failure
            // path.
            resourceName = config.getJSONArray("tableData").getJSONObject(1).getString("value");
            JSONObject result = new JSONObject()
                    .put("CONFIG",config)
                    .put("ALERT_SUMMARY",alertSummary)
                    .put("ASSET_STATUS",AssetAPI.getAssetStatus(assetId))
                    .put("CRUMBS",allCrumbs);

            responseData.put(RESULT, result);

            // The success audit entry passes 8 as its second number, and the failure entry below
            // passes 16 with the same message keys.
            ASAReportUtil.addAuditEntry(request, 4, 
                    8, 
                    rb.handleGetObject("adap.AuditEntries.asa.InventoryViewed_ResourceDetails", new String[] {resourceName}), 
                    "adap.ADAPUserAuditSeverities.audit_name.cm.InventoryViewed_ResourceDetails", 
                    "-");

            JsonResponse.getInstance().sendResponse(response, responseData.toString());

        } catch (Exception e) {
            LOGGER.error("Failed to get asset details", e);
            JSONObject badResponse = new JSONObject();
            badResponse.put(SUCCESS, false);
            badResponse.put(REASON, "Failed to get asset details");

            ASAReportUtil.addAuditEntry(request, 4, 
                    16, 
                    rb.handleGetObject("adap.AuditEntries.asa.InventoryViewed_ResourceDetails", new String[] {resourceName}), 
                    "adap.ADAPUserAuditSeverities.audit_name.cm.InventoryViewed_ResourceDetails", 
                    "-");
            JsonResponse.getInstance().sendResponse(response, badResponse.toString());
        }
    }

    /**
     * Wraps AssetAPI's config rows in a section object with heading Config and isTable true.
     */
    private JSONObject getAssetConfig(String assetId, AdventNetResourceBundle rb) {
        JSONObject config = new JSONObject();
        config.put("heading","Config").put("isTable",true);

        JSONArray tableData = AssetAPI.getAssetConfig(assetId, rb);
        config.put("tableData", tableData);
        return config;

    }

    /**
     * Same section shape as getAssetConfig, with heading Alerts and rows from
     * AssetAPI.getAssetAlertSummary.
     */
    private JSONObject getAlertSummary(String assetId) {
        JSONObject alertData = new JSONObject();
        alertData.put("heading","Alerts").put("isTable",true);

        JSONArray tableData = AssetAPI.getAssetAlertSummary(assetId);
        alertData.put("tableData", tableData);
        return alertData;

    }

    /**
     * Returns the asset's alerts as a paged table for the fixed view id 700006.
     */
    public void getAssetAlerts(HttpServletRequest request, HttpServletResponse response){

        String cvId = "700006";
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        String dataStr = request.getParameter("data");
        JSONObject requestData = new JSONObject(dataStr);
        // cvId is added to the request data before it is passed to preProcessTableQuery.
        requestData.put("cvId", cvId);
        JSONObject responseData = new JSONObject();

        JSONObject preProcessedData = InventoryUtils.preProcessTableQuery(requestData, rb);
        // Parsing the asset id and preprocessing run outside the try, so a missing or non-numeric
        // assetId propagates as an exception.
        Long assetId = Long.parseLong(requestData.get("assetId").toString());
        JSONObject additionalParams = preProcessedData.getJSONObject("additionalParams");
        // Set after preprocessing, so it replaces any searchColumnName that preprocessing put
        // there.
        additionalParams.put("searchColumnName", "ASAAlerts.RESOURCE_ID");


        try {
            Map<String, Object> alertObject = AssetAPI.getAssetSubDetails(assetId, additionalParams, cvId);
            ArrayList<?> rowData = (ArrayList<?>) alertObject.get("data");
            // The count must be boxed as an Integer; any other type throws ClassCastException,
            // null throws NullPointerException, and both take the failure path.
            int count = (int) alertObject.get("count");
            additionalParams.put("totalCount", count);

            JSONArray rangeOptions = new JSONArray();
            // Offers four page sizes as multiples of pageLength, so pageLength 25 gives 25, 50, 75
            // and 100; a missing pageLength throws and takes the failure path.
            for (int i = 0; i < 4; i++) {
                JSONObject job = new JSONObject();
                job.put("value", additionalParams.getInt("pageLength") * (i + 1));
                rangeOptions.put(job);
            }
            additionalParams.put("rangeList", rangeOptions);
            additionalParams.put("hideTopDivider", true);
            JSONObject result = EmberTableConfig.getInstance().getEmberTableData(cvId, rowData, additionalParams, rb);
            // The rendered result must contain tableInputParams, because getJSONObject throws
            // otherwise and the request fails.
            result.getJSONObject("tableInputParams").put("assetId", assetId);

            responseData.put(SUCCESS, true);
            responseData.put(RESULT, result);
            JsonResponse.getInstance().sendResponse(response, responseData.toString());
        } catch (Exception e) {
            LOGGER.error("Failed getting alerts for asset ", e);
            responseData.put(SUCCESS, false);
            responseData.put(REASON, "Failed to get alerts for asset");
            JsonResponse.getInstance().sendResponse(response, responseData.toString());
        }

    }

    /**
     * Same flow as getAssetAlerts, with view id 700011 and PolicyResourceMapping.RESOURCE_ID as
     * the search column.
     */
    public void getAssetPolicies(HttpServletRequest request, HttpServletResponse response) {

        String cvId = "700011";
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        String dataStr = request.getParameter("data");
        JSONObject requestData = new JSONObject(dataStr);
        requestData.put("cvId", cvId);
        JSONObject responseData = new JSONObject();

        JSONObject preProcessedData = InventoryUtils.preProcessTableQuery(requestData, rb);
        Long assetId = Long.parseLong(requestData.get("assetId").toString());
        JSONObject additionalParams = preProcessedData.getJSONObject("additionalParams");
        additionalParams.put("searchColumnName", "PolicyResourceMapping.RESOURCE_ID");


        try {
            Map<String, Object> policyObject = AssetAPI.getAssetSubDetails(assetId, additionalParams, cvId);
            ArrayList<?> rowData = (ArrayList<?>) policyObject.get("data");
            int count = (int) policyObject.get("count");
            additionalParams.put("totalCount", count);

            JSONArray rangeOptions = new JSONArray();
            for (int i = 0; i < 4; i++) {
                JSONObject job = new JSONObject();
                job.put("value", additionalParams.getInt("pageLength") * (i + 1));
                rangeOptions.put(job);
            }
            additionalParams.put("rangeList", rangeOptions);
            additionalParams.put("hideTopDivider", true);
            JSONObject result = EmberTableConfig.getInstance().getEmberTableData(cvId, rowData, additionalParams, rb);
            result.getJSONObject("tableInputParams").put("assetId", assetId);

            responseData.put(SUCCESS, true);
            responseData.put(RESULT, result);
            JsonResponse.getInstance().sendResponse(response, responseData.toString());
        } catch (Exception e) {
            LOGGER.error("Failed getting policies for asset ", e);
            responseData.put(SUCCESS, false);
            responseData.put(REASON, "Failed getting policies for asset");
            JsonResponse.getInstance().sendResponse(response, responseData.toString());
        }
    }

    /**
     * Returns the asset's audit trail as a paged table for view id 700014. The table is limited to
     * a time window and the view's configured columns, and it comes with the time period choices
     * the client can switch between.
     */
    public void getAuditTrailData(HttpServletRequest request, HttpServletResponse response){
        JSONObject responseData = new JSONObject();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        String dataStr = request.getParameter("data");
        JSONObject requestData = new JSONObject(dataStr);

        JSONObject searchData = requestData.optJSONObject("searchData");
        boolean isSearch = false;
        // isSearch is true only when searchData is present and has at least one key.
        if(searchData != null) {
            isSearch = !searchData.isEmpty();
        }


        // getInt runs outside the try, so a missing or non-numeric assetId propagates instead of
        // producing a failure response.
        String assetId = Integer.toString(requestData.getInt("assetId"));

        String chosenServerValue = requestData.optString("chosenServerValue");
        // optString returns an empty string when the key is absent, so a missing choice falls back
        // to twfourhours.
        if(chosenServerValue.equalsIgnoreCase("")){
            chosenServerValue = "twfourhours";
        }
        // For any preset period, TimeUtil recomputes the window and overrides the client's times.
        // Only customPeriod keeps the client's fromTime and toTime, which getLong later requires,
        // so a custom request without them fails.
        if(!chosenServerValue.equalsIgnoreCase("customPeriod")) {
            HashMap<String, Long> timeRange = TimeUtil.getTimePeriod(chosenServerValue);
            requestData.put("fromTime", timeRange.get("FROM"));
            requestData.put("toTime", timeRange.get("TO"));
        }

        try {
            JSONObject params = AssetAPI.getAuditTrailParams(assetId);
            String cvId = "700014";
            requestData.put("cvId", cvId);

            String uvhString = "AUDCVConfig:cv_id:" + cvId;
            // Resolves the view id through DBObjectUtil.getUVHValues; the result is used only for
            // the two flag lookups below.
            Long cvid = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);

            // Flags sent by the client win; stored defaults are looked up only for flags the
            // request lacks.
            if(!requestData.has("defaultFlag")){
                Boolean defaultFlag = ReportHandler.checkDefaultFlag(cvid);
                requestData.put("defaultFlag",defaultFlag);
            }

            if(!requestData.has("showAllColFlag")){
                Boolean showAllColFlag = ReportHandler.checkShowAllColFlag(cvid);
                requestData.put("showAllColFlag",showAllColFlag);
            }


            JSONObject preProcessedData = InventoryUtils.preProcessTableQuery(requestData, rb);
            JSONObject additionalParams = preProcessedData.getJSONObject("additionalParams");

            /**
             * Getting the column aliases of the view to select
             */
            ArrayList<HashMap<String,String>> columnsList = EmberTableConfig.getInstance().getColumnsList(cvId,rb,false);
            JSONArray selectColumns = new JSONArray();
            for(HashMap<String,String> columnMap : columnsList){
                // Column maps are keyed in lower case, so the alias is read under columnalias.
                String columnAlias = columnMap.get("COLUMNALIAS".toLowerCase());
                selectColumns.put(columnAlias);
            }
            // The view's aliases travel to AuditTrailHelper inside params, next to the values
            // AssetAPI.getAuditTrailParams supplied.
            params.put("selectColumns",selectColumns);


            HashMap<String, Object> auditTrailObject = AuditTrailHelper.getAuditTrail(params, additionalParams);
            // Unlike AssetAPI.getAssetSubDetails, AuditTrailHelper returns rows and count under
            // upper-case DATA and COUNT keys; the count is stored as returned, with no int cast.
            ArrayList<?> rowData = (ArrayList<?>) auditTrailObject.get("DATA");

            additionalParams.put("totalCount", auditTrailObject.get("COUNT"));


            JSONArray rangeOptions = new JSONArray();
            for (int i = 0; i < 4; i++) {
                JSONObject job = new JSONObject();
                job.put("value", additionalParams.getInt("pageLength") * (i + 1));
                rangeOptions.put(job);
            }
            additionalParams.put("rangeList", rangeOptions);
            additionalParams.put("hideTopDivider", true);


            JSONObject result = EmberTableConfig.getInstance().getEmberTableData(cvId, rowData, additionalParams, rb);
            result.getJSONObject("tableInputParams").put("assetId", assetId);
            // These extra input params label the table as the AuditTrail report, mark it as ASA
            // and carry isSearch back to the client.
            result.getJSONObject("tableInputParams").put("reportDetailsMap",new JSONObject().put("AUDIT_REPORT_NAME","AuditTrail"));
            result.getJSONObject("tableInputParams").put("isASA",true);
            result.getJSONObject("tableInputParams").put("isSearch",isSearch);

            // serverValues and clientValues are parallel lists: the k-th display label belongs to
            // the k-th server value.
            HashMap<String,ArrayList<String>> timePeriodList = getTimeFilterValues(rb);

            JSONArray timeList = ReportHandlerUtil.getInstance().getTimePeriods(timePeriodList.get("serverValues"), timePeriodList.get("clientValues"));
            result.put("timeList",timeList);
            result.put("periodList",timePeriodList.get("clientValues"));
            // Echoes the window actually used, whether computed from the preset or taken from the
            // client.
            result.put("fromTime",requestData.getLong("fromTime"));
            result.put("toTime",requestData.getLong("toTime"));
            result.put("chosenServerValue",chosenServerValue);


            responseData.put(SUCCESS, true);
            responseData.put(RESULT, result);
            JsonResponse.getInstance().sendResponse(response, responseData.toString());
        } catch (Exception e) {
            LOGGER.error("Failed getting auditTrail for asset ", e);
            responseData.put(SUCCESS, false);
            responseData.put(REASON, "Failed getting auditTrail for asset");
            JsonResponse.getInstance().sendResponse(response, responseData.toString());
        }
    }

    /**
     * Reads the time period choices stored for element 115 in AudSelectElementAttr, sorted on
     * PRIORITY_ID. It returns them as two parallel lists under serverValues and clientValues,
     * where each client value is the bundle text for the stored CLIENT_VALUE key.
     */
    public HashMap<String,ArrayList<String>> getTimeFilterValues(AdventNetResourceBundle rb){

        try {
            String uvhString = "AudElement:element_id:" + 115;
            Long elementId = DBObjectUtil.getUVHValues("AudElement", uvhString);
            String tableName = "AudSelectElementAttr";
            Table table = Table.getTable(tableName);
            Criteria criteria = new Criteria(Column.getColumn(tableName, "ELEMENT_ID"), elementId, 0);

            SelectQuery query = new SelectQueryImpl(table);
            query.addSelectColumn(Column.getColumn(tableName, "*"));
            SortColumn sortColumn = new SortColumn(Column.getColumn(tableName, "PRIORITY_ID"), true);
            query.setCriteria(criteria);
            query.addSortColumn(sortColumn);

            // requireNonNull turns a missing persistence handle into a NullPointerException, which
            // the catch below handles.
            DataObject dataObject = Objects.requireNonNull(CommonUtil.getAsaPersistence()).get(query);
            ArrayList<String> serverValues = new ArrayList<String>();
            ArrayList<String> clientValues = new ArrayList<String>();
            Iterator<?> iterator = dataObject.getRows("AudSelectElementAttr");

            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                // Each row adds to both lists, keeping their indexes aligned.
                serverValues.add((String) row.get("SERVER_VALUE"));
                clientValues.add(rb.getString(row.get("CLIENT_VALUE").toString()));

            }
            HashMap<String, ArrayList<String>> timeFilterMap = new HashMap<String, ArrayList<String>>();
            timeFilterMap.put("serverValues", serverValues);
            timeFilterMap.put("clientValues", clientValues);
            return timeFilterMap;
        }
        catch (Exception e)
        {
            // On any failure the stack trace is printed and an empty map with neither key is
            // returned.
            e.printStackTrace();
        }

        return new HashMap<String,ArrayList<String>>();
    }
}
