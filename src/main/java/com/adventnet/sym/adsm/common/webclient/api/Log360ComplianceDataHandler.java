package com.adventnet.sym.adsm.common.webclient.api;

import com.adventnet.sym.adsm.auditing.webclient.compliance.ComplianceReportHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.report.AggregateReportHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The compliance data that the parent console shows and exports for this product (GetURIResponseAPI): the sums of the report
 * categories of a compliance over a period, as the aggregate reports compute them.
 */
public class Log360ComplianceDataHandler {

	/**
	 * Writes {domainName, startTime, endTime (epoch seconds), categories: each report category of the compliance with its reports'
	 * counts}. Request: categoryType (the compliance), domainName (else the login's first configured domain), timePeriod as the
	 * aggregate reports number them (default 2, last week).
	 */
	public static void getReportData(HttpServletRequest request, HttpServletResponse response, Long loginId) throws Exception {
		String domainName = request.getParameter("domainName");
		if (domainName == null || domainName.isEmpty()) {
			ArrayList domains = DomainHandler.getConfiguredList(loginId);
			domainName = domains.isEmpty() ? null : ((Properties) domains.get(0)).getProperty("DOMAIN_NAME");
		}
		Long categoryType = Long.valueOf(request.getParameter("categoryType"));
		String period = request.getParameter("timePeriod");
		int timePeriod = period == null ? 2 : Integer.parseInt(period);
		HashMap<String, Long> times = AggregateReportHandler.getInstance().getTimePeriod(timePeriod);
		HashMap<String, Object> paramsMap = ComplianceReportHandler.getParamsMap(domainName, times.get("startTime"), times.get("endTime"),
				timePeriod, categoryType, false, 0L, 0L);
		JSONObject data = new JSONObject();
		data.put("domainName", domainName);
		data.put("startTime", times.get("startTime"));
		data.put("endTime", times.get("endTime"));
		data.put("categories", new JSONArray(ComplianceReportHandler.getCategorySum(domainName, categoryType, paramsMap, false, request)));
		response.getWriter().write(data.toString());
	}

	/** Exports the compliance's full summary, as the aggregate reports' export does (the same request parameters). */
	public static void exportData(HttpServletRequest request, HttpServletResponse response) throws Exception {
		AggregateReportHandler.getInstance().exportFullSummaryReport(request, response);
	}
}
