/*
 * Handles the policy list page: table data with filters, bulk enable or disable, and overview
 * charts. Each public method reads the JSON in the data request parameter, calls ASAReportUtil for
 * the main work, writes an audit entry and sends a JSON reply through JsonResponse. getTableData
 * also works out which filter choices to offer and which cloud providers have account
 * configurations, and adds both to the table result.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.policy;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.policy.PolicyAPI;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.utils.ASAReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicyHandler
{

    private static final Logger LOGGER = LoggerFactory.getLogger(PolicyHandler.class);

    private PolicyHandler() {}

    public static PolicyHandler getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Reads view 700101 with the request's filters. Any exception on the way is logged and
     * answered with SUCCESS false.
     */
    public void getTableData(HttpServletRequest request, HttpServletResponse response)
    {
        JSONObject responseObject = new JSONObject();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        String cvIdStr = "700101";
        try {
            String dataStr = request.getParameter("data");
            JSONObject requestData = new JSONObject(dataStr);
            JSONObject tableFilter = requestData.optJSONObject("tableFilter");
            JSONObject defInfo = new JSONObject();
            defInfo.put("hideTopDivider", true);
            // Computed before tableFilter may be cleared below, so it reflects what the client
            // sent.
            boolean isFilterAction = requestData.optJSONObject("tableFilter") != null && !requestData.getJSONObject("tableFilter").isEmpty();
            boolean isEnabledFilterApplied = false;
            boolean isCloudFilterApplied = false;
            JSONArray requestFilter = requestData.optJSONArray("filters");
            // The loop only records whether a filter on IS_ENABLED or CLOUD_PROVIDER_ID is already
            // applied. Other columns are ignored, and a null filters array skips the loop.
            for (int i = 0; requestFilter != null && i < requestFilter.length(); ++i) {
                JSONObject Obj = requestFilter.getJSONObject(i);
                String columnName = Obj.getString("COLUMN_NAME");
                if (columnName.equals("IS_ENABLED")) {
                    isEnabledFilterApplied = true;
                }
                if (!columnName.equals("CLOUD_PROVIDER_ID")) continue;
                isCloudFilterApplied = true;
            }
            // If tableFilter names a column that is also an applied filter, the whole tableFilter
            // is replaced with an empty object, not just that key. For example, filters
            // [{COLUMN_NAME:"IS_ENABLED"}] with tableFilter {"IS_ENABLED":1} leaves tableFilter as
            // {}.
            if (tableFilter != null && (isEnabledFilterApplied && tableFilter.has("IS_ENABLED") || isCloudFilterApplied && tableFilter.has("CLOUD_PROVIDER_ID"))) {
                requestData.put("tableFilter", new JSONObject());
            }
            // Filter choices are offered only for columns not yet filtered: status, with enabled
            // as 1 and disabled as 0, and one choice per cloud provider row. With the IS_ENABLED
            // filter applied, only the cloud choices are built.
            JSONArray dynamicFilters = new JSONArray();
            if (!isEnabledFilterApplied) {
                ASAReportUtil.generateDynamicFilters(new String[] { "adap_common_enabled", "adap_common_disabled" }, new Object[] { 1, 0 },
                        "adap_common_status", "IS_ENABLED", dynamicFilters);
            }
            if (!isCloudFilterApplied) {
                Iterator<Row> cloudProviders = AsaDOUtil.getRowsFromCrit("AsaCloudProvider", "CLOUD_PROVIDER_NAME", "all", 1);
                ASAReportUtil.generateDynamicFilters(cloudProviders, "CLOUD_PROVIDER_NAME", "CLOUD_PROVIDER_ID", "adap_asa_cloud_types", "CLOUD_PROVIDER_ID",
                        dynamicFilters);
            }
            defInfo.put("dynamicFilters", new JSONObject().put("method", "dynamicFilterAction").put("filters", dynamicFilters));
            // Cloud providers matched against the providers referenced by account configurations
            JSONArray availableClouds = new JSONArray();
            SelectQuery query1 = new SelectQueryImpl(new Table("AsaCloudProvider"));
            Column id = Column.getColumn("AsaCloudProvider", "CLOUD_PROVIDER_ID");
            query1.addSelectColumn(id);
            SelectQuery query2 = new SelectQueryImpl(new Table("AsaAccountConfiguration"));
            query2.addSelectColumn(Column.getColumn("AsaAccountConfiguration", "CLOUD_PROVIDER_ID"));
            DerivedColumn column = new DerivedColumn("DerivedColAlias", query2);
            Criteria selectCrit = new Criteria(id, column, 8);
            query1.setCriteria(selectCrit);
            // An empty result leaves availableClouds as an empty array; each matching row adds its
            // provider id as a long.
            DataObject dataObject = CommonUtil.getAsaPersistence().get(query1);
            if (!dataObject.isEmpty()) {
                Iterator iterator = dataObject.getRows("AsaCloudProvider");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    availableClouds.put(row.getLong("CLOUD_PROVIDER_ID"));
                }
            }
            JSONObject result = ASAReportUtil.getTableData(cvIdStr, requestData, defInfo, rb, true, null);
            // The audit entry is written only after getTableData returns, so a failed read records
            // no view.
            ASAReportUtil.addAuditEntry(request, 4, 8, rb.getString("adap.AuditEntries.asa.PoliciesViewed"),
                    "adap.ADAPUserAuditSeverities.audit_name.cm.PoliciesViewed", "-");
            result.put("availableClouds", availableClouds);
            // isFilterAction is added to the tableInputParams object from the result.
            // getJSONObject throws if the result has none, which ends in the failure reply.
            JSONObject tabInputParam = result.getJSONObject("tableInputParams");
            tabInputParam.put("isFilterAction", isFilterAction);
            result.put("tableInputParams", tabInputParam);
            responseObject.put("SUCCESS", true);
            responseObject.put("RESULT", result);
        } catch (Exception e) {
            LOGGER.error("Failed getting policy data", e);
            responseObject.put("SUCCESS", false);
            responseObject.put("REASON", "Failed getting policy data");
        }
        JsonResponse.getInstance().sendResponse(response, responseObject.toString());
    }

    /**
     * Has no try block, so failures in the action, the name lookup or the parsing of operation
     * propagate to the caller instead of producing a JSON failure reply.
     */
    public void doEnableDisable(HttpServletRequest request, HttpServletResponse response)
    {
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        JSONObject returnObject = ASAReportUtil.enableDisableAction(request, "AsaPolicy", "POLICY_ID", "IS_ENABLED", rb);
        JSONArray idArray = returnObject.getJSONArray("idList");
        StringBuilder policyNameCsvBuilder = new StringBuilder();
        Iterator<Object> iterator = idArray.iterator();
        // Joins the names of all affected policies with commas, so ids [3, 7] give
        // "nameOf3,nameOf7"; the continue skips the comma after the last name.
        while (iterator.hasNext()) {
            Object uniqueId = iterator.next();
            String policyName = PolicyAPI.getPolicyName(Long.parseLong(uniqueId.toString()));
            policyNameCsvBuilder.append(policyName);
            if (!iterator.hasNext()) continue;
            policyNameCsvBuilder.append(",");
        }
        // The data parameter is parsed again here and must contain operation, or getString throws.
        String operation = new JSONObject(request.getParameter("data")).getString("operation");
        // idList is dropped from the reply after its ids have been used for the names and the
        // count. The audit entry's second numeric argument is 8 when success is true and 16
        // otherwise.
        returnObject.remove("idList");
        ASAReportUtil.addAuditEntry(request, 8, returnObject.getBoolean("success") ? 8 : 16,
                rb.handleGetObject("adap.AuditEntries.asa.PolicyEnableDisable", new String[] { operation, String.valueOf(idArray.length()) }),
                "adap.ADAPUserAuditSeverities.audit_name.cm.PolicyEnableDisable",
                rb.handleGetObject("adap.AuditEntries.asa.PolicyProfiles", new String[] { policyNameCsvBuilder.toString() }));
        JsonResponse.getInstance().sendResponse(response, returnObject.toString());
    }

    /**
     * Chart data comes from view 700102 through getMultiChartData. A failure is answered with
     * SUCCESS false but is not logged.
     */
    public void getChartData(HttpServletRequest request, HttpServletResponse response)
    {
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        JSONObject responseObject = new JSONObject();
        try {
            String dataStr = request.getParameter("data");
            JSONObject requestData = new JSONObject(dataStr);
            JSONArray chartList = ASAReportUtil.getMultiChartData(requestData, rb, "700102");
            responseObject.put("SUCCESS", true);
            responseObject.put("RESULT", chartList);
        } catch (Exception e) {
            responseObject.put("SUCCESS", false);
            responseObject.put("REASON", "Failed getting chart data");
        }

        // This call is outside the try, so the overview-viewed audit entry is written whether or
        // not the charts were built.
        ASAReportUtil.addAuditEntry(request, 4, 8, rb.getString("adap.AuditEntries.asa.PolicyOverviewViewed"),
                "adap.ADAPUserAuditSeverities.audit_name.cm.InventoryViewed", "-");

        JsonResponse.getInstance().sendResponse(response, responseObject.toString());
    }

    /**
     * Holder class that makes the JVM create the single instance lazily, once, on the first
     * getInstance call.
     */
    private static class SingletonHolder
    {

        private static final PolicyHandler INSTANCE = new PolicyHandler();
    }

}
