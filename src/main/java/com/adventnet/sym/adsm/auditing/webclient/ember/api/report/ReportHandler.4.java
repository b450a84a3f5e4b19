package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;

import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReportHandler {

	/**
	 * Builds the tab and report input parameters for a file summary drill-down,
	 * then fetches the report count and data.
	 */
	public void getFileSummaryDrillDown(HttpServletRequest request, HttpServletResponse response) {
		try {
			ADAPAuthObject authObject = (ADAPAuthObject) request.getSession().getAttribute("ADAP_AUTH_OBJ");
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			JSONObject reportReqData = new JSONObject(request.getParameter("data"));
			JSONObject tabInputParams = reportReqData.getJSONObject("tabInputParams");
			// A missing isChangeAction counts as false. Tab parameters are rebuilt only then; on a
			// change action the client's tabInputParams are passed on unchanged.
			if (!tabInputParams.has("isChangeAction") || !tabInputParams.getBoolean("isChangeAction")) {
				String cvidString = reportReqData.optString("cvId");
				JSONObject ret = EmberTableConfig.getInstance().getEmberTableData(cvidString, new ArrayList<>(), new JSONObject(), rb);
				String uvhString = "AUDCVConfig:cv_id:" + cvidString;
				Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
				tabInputParams.put("cvId", cvId);
				tabInputParams.put("startValue", 1);
				tabInputParams.put("showSearch", true);
				tabInputParams.put("showSearchMethod", "searchAction");
				JSONArray rangeList = new JSONArray();
				// Page-size choices come out as 25, 50, 75 and 100.
				for (int i = 0; i < 4; i++) {
					JSONObject rangeItem = new JSONObject();
					rangeItem.put("value", (i + 1) * 25);
					rangeList.put(rangeItem);
				}
				tabInputParams.put("rangeList", rangeList);
				tabInputParams.put("reportName", "drill down report" + cvId);
				tabInputParams.put("tabName", "tabName_drilldown" + cvId);
				tabInputParams.put("tabIdh", "tabIdh_drilldown" + cvId);
				tabInputParams.put("tabId", "tabId_drilldown" + cvId);
				// These keys are copied last, so any key that tableInputParams shares with one set
				// above replaces it.
				Iterator<?> keyIterator = (ret.getJSONObject("tableInputParams")).keys();
				while (keyIterator.hasNext()) {
					String keyToInsert = (String) keyIterator.next();
					tabInputParams.put(keyToInsert, ret.getJSONObject("tableInputParams").get(keyToInsert));
				}
			}

			JSONObject reportInputParams = reportReqData.getJSONObject("reportInputParams");
			String domainName = reportReqData.optString("domainName", "");
			reportInputParams.put("domainName", domainName);
			// Unlike domainName, which defaults to empty, a missing reportId throws.
			Long reportId = reportReqData.getLong("reportId");
			reportInputParams.put("reportId", reportId);

			JSONObject reportDetailsMap = reportInputParams.getJSONObject("reportDetailsMap");
			// The && stops reportDetailsMap being read when isAnalytics is absent. Otherwise a
			// missing REPORT_CATEGORY_ID throws.
			if (reportInputParams.has("isAnalytics") && reportDetailsMap.getInt("REPORT_CATEGORY_ID") != 86) {
				reportInputParams.put("startDate", reportInputParams.getLong("analyzerStartTime"));
				reportInputParams.put("endDate", reportInputParams.getLong("analyzerEndTime"));
			}
			int totalCount = getReportCount(reportInputParams, tabInputParams, rb, authObject, request);
			tabInputParams.put("totalCount", totalCount);
			JSONObject repReqData = new JSONObject();
			repReqData.put("reportInputParams", reportInputParams);
			repReqData.put("tabInputParams", tabInputParams);
			repReqData.put("reportId", reportId);
			repReqData.put("domainName", domainName);
			// On a change action cvId must already be in the client's tabInputParams, or getLong
			// throws here.
			repReqData.put("cvId", tabInputParams.getLong("cvId"));
			request.setAttribute("data", repReqData.toString());
			request.setAttribute("drillDownReport", repReqData);
			getReportData(request, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches Report Data
	 */
	public JSONObject getReportData(HttpServletRequest request, HttpServletResponse response) {
		return getReportData(request, response, true, true);
	}
}
