/*
 * Builds the dashboard response as JSON. It parses the "data" request parameter and takes the
 * chart list from ASAReportUtil for "708000". It then adds count tiles computed by one SQL query,
 * which is loaded by identifier from CMClientUtil and narrowed by the request's filters through
 * FilterUtil and QueryBuilderUtil. getWidgets reads the counts from the first result row and
 * builds three widgets. Each widget holds one clickable tile whose PARAMS list names the columns
 * and ids behind its count. Each view is audited before the JSON is sent.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.asa;

import com.adventnet.sym.adsm.asa.filter.FilterUtil;
import com.adventnet.sym.adsm.asa.policyengine.models.PolicyClass;
import com.adventnet.sym.adsm.asa.policyengine.models.PolicySeverity;
import com.adventnet.sym.adsm.asa.policyengine.models.PolicyType;
import com.adventnet.sym.adsm.asa.utils.CMClientUtil;
import com.adventnet.sym.adsm.asa.utils.QueryBuilderUtil;
import com.adventnet.sym.adsm.asa.utils.QueryExecutorUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.utils.ASAReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardHandler {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final DashboardHandler INSTANCE = new DashboardHandler();

    private static final String FILTERS = "filters";
    private static final String WIDGETS = "widgets";
    private static final String CHART_LIST = "chartList";
    private static final String REQUEST_DATA = "data";
    private static final String STATUS_SUCCESS = "success";
    /**
     * These count names are the result columns requested from executeQuery and the keys that
     * getWidgets reads back.
     */
    private static final String TOTAL_COUNT = "TOTAL_COUNT";
    private static final String MISCONF_COUNT = "MISCONF_COUNT";
    private static final String INCIDENT_COUNT = "INCIDENT_COUNT";
    private static final String EXPOSURE_COUNT = "EXPOSURE_COUNT";

    public static DashboardHandler getInstance() {
        return INSTANCE;
    }

    private static HashMap<String, Object> getWidgetData(JSONArray filters){
        String cvIdPattern   = "AUDCVConfig:cv_id:708016";
        String query         = CMClientUtil.getSqlQuery(cvIdPattern, false);
        QueryBuilderUtil queryBuilder    = new QueryBuilderUtil(query);
        // The filters add conditions to the builder. The values that go with them are collected
        // and later passed to executeQuery through getValuesList().
        FilterUtil.handleForInventory(filters, queryBuilder);
        queryBuilder.setColumnsValidated();
        query    = queryBuilder.buildQuery();

        ArrayList<HashMap<String, Object>> queryResult   = QueryExecutorUtil.executeQuery(
            query,
            Arrays.asList(TOTAL_COUNT, INCIDENT_COUNT, MISCONF_COUNT, EXPOSURE_COUNT),
            queryBuilder.getValuesList()
        );

        // An empty result gives an empty map, so getWidgets falls back to 0 for every count.
        if(queryResult.isEmpty()){
            return new HashMap<>();
        }
        // Only the first row is read.
        return queryResult.get(0);
    }

    public void getDashboard(HttpServletRequest request, HttpServletResponse response){
        JSONObject responseData = new JSONObject();
        // The "data" parameter must hold a JSON object. Nothing in this method catches a parse
        // failure.
        JSONObject data         = new JSONObject(request.getParameter(REQUEST_DATA));
        AdventNetResourceBundle rb    = ResourceBundleMgr.getInstance().getBundle(request);
        // optJSONArray yields null when "filters" is absent or is not an array. The widgets then
        // get an empty array, while getMultiChartData receives the data object unchanged.
        JSONArray filters       = data.optJSONArray(FILTERS);
        
        JSONArray chartList   = ASAReportUtil.getMultiChartData(data, rb, "708000");

        responseData.put(WIDGETS, getWidgets(rb, filters==null?new JSONArray():filters));
        responseData.put(CHART_LIST, chartList);
        responseData.put(STATUS_SUCCESS, true);

        // The audit entry is added after the response has been built and before it is sent.
        ASAReportUtil.addAuditEntry(request, 8, 8,
        rb.getString("adap.AuditEntries.asa.DashboardViewed"), "adap.ADAPUserAuditSeverities.audit_name.cm.DashboardViewed", "-");
        JsonResponse.getInstance().sendResponse(response, responseData.toString());
    }

    private JSONArray getWidgets(AdventNetResourceBundle rb, JSONArray filters){
        HashMap<String, Object> data   = getWidgetData(filters);
        // Counts are parsed from toString(), so an Integer 12 becomes "12" and then 12L, and a
        // missing key gives 0. A value that is not numeric throws NumberFormatException.
        long totalAlerts                    = Long.parseLong(data.getOrDefault(TOTAL_COUNT, 0).toString());
        long exposureAlerts                 = Long.parseLong(data.getOrDefault(EXPOSURE_COUNT, 0).toString());
        long misconfigurationAlerts         = Long.parseLong(data.getOrDefault(MISCONF_COUNT, 0).toString());

        JSONArray widgetList    = new JSONArray();

        // Every widget uses span "4". The urgent tile's count comes from TOTAL_COUNT, and its
        // PARAMS list the CRITICAL and HIGH severity ids.
        widgetList.put(createWidget(
            "4",
            "db-tile-1",
            createTile(rb.getString("adap.asa.dashboard.total_urgent_alerts"), Long.toString(totalAlerts), 
            new String[]{"POLICY_SEVERITY"},
            new Object[][]{{PolicySeverity.CRITICAL.id(), PolicySeverity.HIGH.id()}}))
        );

        // The parameter names and value rows are parallel. POLICY_TYPE pairs with the CONFIG id,
        // and POLICY_SEVERITY pairs with the CRITICAL and HIGH ids.
        widgetList.put(createWidget(
            "4",
            "db-tile-3",
            createTile(rb.getString("adap.asa.dashboard.misconfigurations"), Long.toString(misconfigurationAlerts), 
            new String[]{"POLICY_TYPE", "POLICY_SEVERITY"},
            new Object[][]{{PolicyType.CONFIG.id()}, {PolicySeverity.CRITICAL.id(), PolicySeverity.HIGH.id()}}))
        );
 
        widgetList.put(createWidget(
            "4",
            "db-tile-4",
            createTile(rb.getString("adap.asa.dashboard.exposure"), Long.toString(exposureAlerts), 
            new String[]{"POLICY_CLASS", "POLICY_SEVERITY"},
            new Object[][]{{PolicyClass.EXPOSURE.id()}, {PolicySeverity.CRITICAL.id(), PolicySeverity.HIGH.id()}}))
        );

        return widgetList;
    }

    private JSONObject createWidget(String span, String tileIcon, JSONObject... tiles){
        JSONObject widget = new JSONObject();
        widget.put("COL", span);
        widget.put("TILE_ICON", tileIcon);
        // The varargs tiles go under VALUES as an array. Each call here passes exactly one tile.
        widget.put("VALUES", tiles);
        return widget;
    }

    /**
     * params and param_values are matched by index, so param_values needs at least as many rows as
     * params has names. For example, {"POLICY_CLASS","POLICY_SEVERITY"} with
     * {{EXPOSURE},{CRITICAL,HIGH}} gives two PARAMS entries, the second with two values.
     */
    private JSONObject createTile(String displayName, String count, String[] params, Object[][] param_values){
        JSONObject widget   = new JSONObject();
        widget.put("COUNT", count);
        widget.put("DISPLAY_NAME", displayName);
        widget.put("CLICKABLE", true);
        JSONArray paramsArray = new JSONArray();
        for(int i = 0; i< params.length; i++){
            JSONObject param = new JSONObject();
            param.put("NAME", params[i]);
            param.put("VALUES", new JSONArray(param_values[i]));
            paramsArray.put(param);
        }
        widget.put("PARAMS", paramsArray);
        // isLast is always true, because each widget built here holds a single tile.
        widget.put("isLast", true);
        return widget;
    }
}
