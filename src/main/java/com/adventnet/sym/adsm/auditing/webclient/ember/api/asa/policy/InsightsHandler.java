/*
 * Serves a policy's detail views: the violations table, the alerts table and the metadata. Each
 * public method passes a processor to responseHandler, which parses the data parameter and loads
 * the policy to get its name. It then runs the processor to fill the response, writes a
 * policy-viewed audit entry and sends the JSON. The processors share the parsed request and the
 * response object. Any exception they throw is turned into a SUCCESS false reply by
 * responseHandler, so the processors only wrap and rethrow.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.policy;

import com.adventnet.sym.adsm.asa.policy.PolicyAPI;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.utils.ASAReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InsightsHandler
{

    private static final Logger LOGGER = LoggerFactory.getLogger(InsightsHandler.class);

    private InsightsHandler() {}

    /**
     * The instance is created when SingletonHolder is first loaded, which the JVM does once on the
     * first call, so no locking is needed.
     */
    public static InsightsHandler getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The order matters. The policy lookup runs first, so an unknown policyId, or details without
     * a data array, fails before the processor runs. The audit entry is written only after the
     * processor returns normally. The response is sent in every case, success or failure.
     */
    private static void responseHandler(HttpServletRequest request, HttpServletResponse response, TriConsumer<JSONObject, JSONObject, AdventNetResourceBundle> processor)
    {
        JSONObject responseObject = new JSONObject();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try {
            String dataStr = request.getParameter("data");
            JSONObject requestData = new JSONObject(dataStr);
            long policyId = requestData.getLong("policyId");
            JSONObject policyDetails = PolicyAPI.getPolicyDetails(policyId, rb);
            // The policy name is the value field of the first entry in the details data array; it
            // fills the audit message.
            String policyName = policyDetails.getJSONArray("data").getJSONObject(0).getString("value");
            processor.accept(requestData, responseObject, rb);
            ASAReportUtil.addAuditEntry(request, 4, 8, rb.handleGetObject("adap.asa.AuditEntries.PolicyViewed", new String[] { policyName }),
                    "adap.ADAPUserAuditSeverities.audit_name.asa.PoliciesViewed", "-");
        } catch (Exception e) {
            LOGGER.error("Failed getting policy data", e);
            responseObject.put("SUCCESS", false);
            responseObject.put("REASON", "Failed to get policy info");
        }
        JsonResponse.getInstance().sendResponse(response, responseObject.toString());
    }

    public void getTableData(HttpServletRequest request, HttpServletResponse response)
    {
        responseHandler(request, response, this::processTableData);
    }

    /**
     * Puts the policy id under directSearchData.POLICY_ID in the request handed to getTableData
     * for view 700108, which changes the shared requestData.
     */
    private void processTableData(JSONObject requestData, JSONObject responseObject, AdventNetResourceBundle rb)
    {
        try {
            String cvIdStr = "700108";
            JSONObject defInfo = new JSONObject();
            defInfo.put("hideTopDivider", true);
            JSONObject directSearchData = new JSONObject();
            directSearchData.put("POLICY_ID", requestData.getLong("policyId"));
            requestData.put("directSearchData", directSearchData);
            JSONObject result = ASAReportUtil.getTableData(cvIdStr, requestData, defInfo, rb, true, null);
            responseObject.put("SUCCESS", true);
            responseObject.put("RESULT", result);
        } catch (Exception e) {
            // TriConsumer.accept declares no checked exceptions, so failures are wrapped in
            // RuntimeException for responseHandler to catch.
            throw new RuntimeException("Failed to get violations for policy", e);
        }
    }

    public void getAlertsForPolicy(HttpServletRequest request, HttpServletResponse response)
    {
        responseHandler(request, response, this::processAlertsForPolicy);
    }

    /**
     * Same steps as processTableData, with view 700110 and a different failure message.
     */
    private void processAlertsForPolicy(JSONObject requestData, JSONObject responseObject, AdventNetResourceBundle rb)
    {
        try {
            String cvIdStr = "700110";
            JSONObject defInfo = new JSONObject();
            defInfo.put("hideTopDivider", true);
            JSONObject directSearchData = new JSONObject();
            directSearchData.put("POLICY_ID", requestData.getLong("policyId"));
            requestData.put("directSearchData", directSearchData);
            JSONObject result = ASAReportUtil.getTableData(cvIdStr, requestData, defInfo, rb, true, null);
            responseObject.put("SUCCESS", true);
            responseObject.put("RESULT", result);

        } catch (Exception e) {
            throw new RuntimeException("Failed to get alerts for policy", e);
        }
    }

    public void getMetaData(HttpServletRequest request, HttpServletResponse response)
    {
        responseHandler(request, response, this::processMetaData);
    }

    /**
     * Has no try block of its own, so a JSONException from a missing policyId or remedy object
     * propagates to responseHandler. The policy details are loaded again here, separately from the
     * lookup in responseHandler.
     */
    private void processMetaData(JSONObject requestData, JSONObject responseObject, AdventNetResourceBundle rb)
    {
        long policyId = requestData.getLong("policyId");
        JSONObject result = new JSONObject();
        JSONObject policyDetails = PolicyAPI.getPolicyDetails(policyId, rb);
        result.put("policyData", policyDetails.getJSONArray("data"));
        result.put("alertsData", PolicyAPI.getAlertsSummaryForPolicy(Long.valueOf(policyId)));
        result.put("remedy", policyDetails.getJSONObject("remedy"));
        responseObject.put("SUCCESS", true);
        responseObject.put("RESULT", result);
    }

    private static class SingletonHolder
    {

        private static final InsightsHandler INSTANCE = new InsightsHandler();
    }

    /**
     * Three-argument counterpart of BiConsumer. It lets processors be passed as method references
     * that take the request data, the response object and the resource bundle.
     */
    public interface TriConsumer<K, V, S>
    {

        public void accept(K first, V second, S third);
    }

}
