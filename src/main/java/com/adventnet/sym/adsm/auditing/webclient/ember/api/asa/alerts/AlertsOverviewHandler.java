/*
 * Serves the alerts overview chart request. It reads a JSON "data" parameter and asks
 * ASAReportUtil for a list of charts under a fixed id. It wraps the outcome in a SUCCESS/RESULT or
 * SUCCESS/REASON envelope, records an audit entry and writes the JSON out. Callers reach the
 * shared instance through getInstance.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.alerts;

import com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.utils.ASAReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlertsOverviewHandler {

    private static volatile AlertsOverviewHandler instance = null;

    /**
     * Creates the instance lazily under the class lock on a call that finds the field null; the
     * volatile field makes the assigned instance visible to other threads.
     */
    public static AlertsOverviewHandler getInstance() {
        if (instance == null) {
            synchronized (AlertsOverviewHandler.class) {
                instance = new AlertsOverviewHandler();
            }
        }
        return instance;
    }


    public void getChartData(HttpServletRequest request, HttpServletResponse response) {

        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        JSONObject responseObject = new JSONObject();
        try {
            String dataStr = request.getParameter("data");
            JSONObject requestData = new JSONObject(dataStr);


            JSONArray chartList = ASAReportUtil.getMultiChartData(requestData, rb, "700300");
            responseObject.put("SUCCESS", true);
            responseObject.put("RESULT", chartList);
        } catch (Exception e){
            responseObject.put("SUCCESS", false);
            responseObject.put("REASON", e.toString());
        }


        // The audit entry is written on both the success and failure paths, before the response is
        // sent.
        ASAReportUtil.addAuditEntry(request, 4, 8, rb.getString("adap.AuditEntries.asa.AlertsOverviewViewed"), "adap.ADAPUserAuditSeverities.audit_name.cm.AlertsOverviewViewed", "-");
        JsonResponse.getInstance().sendResponse(response,responseObject.toString());
    }




}
