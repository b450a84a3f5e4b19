package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.accountLockout.AccountLockoutHistory;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.serveraudit.ServerConfigHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.calvodex.dataengine.controller.DE;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubReportHandler {
	
	public void getLockoutHistoryData(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject reportInputParams = reportReqData.getJSONObject("inputParams");
			HashMap<String, Object> inputParams = new HashMap<>();
			HashMap<String, Object> inputParamsMap = null;
			String domainName = reportReqData.optString("domainName");
			String machineDomainName = reportReqData.optString("machineDomainName",domainName);
			String workstation = reportInputParams.getString("workstation");
			String timeGenerated = reportInputParams.getString("timeGenerated");
			String accountName = reportInputParams.getString("accountName");
			accountName = CommonUtil.sanitizeInputUsingCrit(accountName, false, false, true);
			String columnAlias = reportInputParams.optString("columnAlias", null);
			Long reportId = reportReqData.getLong("reportId");
			Long reportcvId = reportReqData.getLong("cvId");
			String machineType = reportInputParams.optString("machineTypeStr");
			String errorMessage = reportInputParams.optString("errorMessage", rb.getString("adap.HistoryDetails.not_part_of_any_configured_domain"));
			boolean isConfigured = reportInputParams.optBoolean("isConfigured");
			JSONArray domainList = new JSONArray();
			ServerConfigHandler.getInstance().getRangeList(reportInputParams);
			StringBuilder nameBuilder = new StringBuilder();
			nameBuilder.append("'");
			nameBuilder.append(accountName);
			nameBuilder.append("'");
			inputParams.put("domainName", domainName);
			ArrayList<HashMap<String, Object>> tabList = new ArrayList<>();
			reportInputParams.put("showNavigation", true);
			HashMap<String, Object> tabMap = new HashMap<>();
			String tabType = reportInputParams.getString("tabType");
			ArrayList reportsList = new ArrayList();
			ArrayList<HashMap<String, Object>> columnList = new ArrayList<>();
			if (tabType.equalsIgnoreCase("ws") || tabType.equalsIgnoreCase("nps") || tabType.equalsIgnoreCase("sync")) {
				if (errorMessage.equalsIgnoreCase(rb.getString("adap.HistoryDetails.not_part_of_any_configured_domain"))) {
					HttpSession session = request.getSession();
					ADAPAuthObject authObject = (ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ");
					ArrayList domains = authObject.getDomainsList();
					for (Object domain : domains) {
						JSONObject domainObject = new JSONObject();
						domainObject.put("name", domain);
						domainObject.put("value", domain);
						domainList.put(domainObject);
					}
					reportInputParams.put("showConfiguredDomainsList", true);
					reportInputParams.put("callerMachineName", workstation);
					reportInputParams.put("domainsList", domainList);
					reportInputParams.put("selectedDomain", machineDomainName);
				}
				if (!tabType.equalsIgnoreCase("sync") && !workstation.equals("-") && !workstation.equals("")) {
					setObjectGuid(workstation,machineDomainName,inputParams);
				}
			}
			if (tabType.equalsIgnoreCase("ws")) {
				Long startTime = Long.parseLong(timeGenerated) - 86400;
				workstation = getWorkstationName(workstation);
				if (!isConfigured) {
					if (errorMessage.equalsIgnoreCase(rb.getString("adap.HistoryDetails.not_part_of_any_configured_domain")) || errorMessage.equalsIgnoreCase(rb.getString("adap.LockoutDetails.Not_windows_os"))) {
						reportInputParams.put("emptyTableMessage", errorMessage);
					} else {
						startTime = Long.parseLong(timeGenerated) - 900;
						isConfigured = true;
					}
				}
				int count = 0;
				if (inputParams.containsKey("objectName")) {
					inputParams.put("isLockoutHistory", true);
					inputParamsMap = ReportHandlerUtil.getInstance().getInputParamsValues(inputParams, domainName, reportId);
					inputParamsMap.put("TO", Long.valueOf(Long.parseLong(timeGenerated) + 240).toString());
					inputParamsMap.put("FROM", startTime.toString());
					inputParamsMap.put("userName", nameBuilder.toString());
					columnList = ReportUtil.getInstance().getVisibleColumnList(reportcvId, Boolean.valueOf(true), true, false, null, null, rb);
					String searchCriteria = ReportHandler.getInstance().getSearchCriteria(reportInputParams, columnList, true);
					if (searchCriteria != null) {
						reportInputParams.put("isSearch", true);
					}
					count = AuditReportAPI.getInstance().getReportCount(reportcvId, searchCriteria, inputParamsMap);
					reportsList = AuditReportAPI.getInstance().getReportRows(reportcvId, searchCriteria, inputParamsMap, "TIME_GENERATED", "DESC", reportInputParams.getInt("startValue"),
							reportInputParams.getInt("rangeValue"), null, count, Boolean.valueOf(true));
				}
				if (AccountLockoutHistory.getInstance().workstationStatus.get(workstation) != null && ((Integer) AccountLockoutHistory.getInstance().workstationStatus.get(workstation)).intValue() == 1) {
					request.setAttribute("message", rb.handleGetObject("adap.EventDataHandler.Fetching_data_for_", new String[] { workstation }));
					reportInputParams.put("emptyTableMessage", rb.handleGetObject("adap.EventDataHandler.Fetching_data_for_", new String[] { workstation }));
				} else if (AccountLockoutHistory.getInstance().errorMessage.get(workstation) != null) {
					reportInputParams.put("emptyTableMessage", AccountLockoutHistory.getInstance().errorMessage.get(workstation));
					if (isConfigured) {
						reportInputParams.put("emptyTableAction", "emptyTableAction");
						reportInputParams.put("emptyTableMessage2", rb.getString("adap.Reports.ReportResultRows.Click_here_to_TroubleShoot"));
					}
					request.setAttribute("errorMessage", AccountLockoutHistory.getInstance().errorMessage.get(workstation));
				} else if (isConfigured) {
					reportInputParams.put("emptyTableMessage", rb.getString("adap.HistoryDetails.No_History_Found"));
					reportInputParams.put("emptyTableAction", "emptyTableAction");
					reportInputParams.put("emptyTableMessage2", rb.getString("adap_ServerConfig.click_here_to_refresh"));
				}
				reportInputParams.put("objectClass", "computer");
				reportInputParams.put("totalCount", count);
				reportInputParams.put("showSearch", true);
				reportInputParams.put("showSearchMethod", "searchAction");
				Date from = new Date(startTime.longValue() * 1000L);
				Date to = new Date(Long.parseLong(timeGenerated) * 1000L);
				fillHeadingString(workstation, accountName, rb, from, to, reportInputParams, false);
				reportInputParams.put("workstationStatus", AccountLockoutHistory.getInstance().workstationStatus.get(workstation));
			} else if (tabType.equalsIgnoreCase("dc")) {
				Long startTime = Long.parseLong(timeGenerated) - 86400;
				inputParamsMap = ReportHandlerUtil.getInstance().getInputParamsValues(inputParams, domainName, reportId);
				inputParamsMap.put("TO", Long.valueOf(Long.parseLong(timeGenerated) + 240).toString());
				inputParamsMap.put("FROM", startTime.toString());
				inputParamsMap.put("userName", nameBuilder.toString());
				columnList = ReportUtil.getInstance().getVisibleColumnList(reportcvId, Boolean.valueOf(true), true, false, null, null, rb);
				String searchCriteria = ReportHandler.getInstance().getSearchCriteria(reportInputParams, columnList, true);
				if (columnAlias != null && columnAlias.equalsIgnoreCase("FAILURE_THRESHOLD")) {
					String temp = "TIME_GENERATED = " + timeGenerated;
					searchCriteria = searchCriteria == null ? temp : searchCriteria + " AND " + temp;
				}
				if (searchCriteria != null) {
					reportInputParams.put("isSearch", true);
				}
				int count;
				if (DE.deLegacyViewHandler().isDEView(reportcvId)) {
					HashMap<String, Object> resultMap = SubDEReportHandler.getDEReportRows(reportcvId, reportInputParams, inputParamsMap, searchCriteria, columnList);
					reportsList = (ArrayList<HashMap<String, Object>>) resultMap.get("rowsList");
					count = (int) resultMap.get("totalHits");
				} else {
					count = AuditReportAPI.getInstance().getReportCount(reportcvId, searchCriteria, inputParamsMap);
					reportsList = AuditReportAPI.getInstance().getReportRows(reportcvId, searchCriteria, inputParamsMap, "TIME_GENERATED", "DESC", reportInputParams.getInt("startValue"),
							reportInputParams.getInt("rangeValue"), null, count, Boolean.valueOf(true));
				}
				reportInputParams.put("objectClass", "computer");
				reportInputParams.put("totalCount", count);
				reportInputParams.put("showSearch", true);
				reportInputParams.put("showSearchMethod", "searchAction");
				Date from = new Date(startTime.longValue() * 1000L);
				Date to = new Date(Long.parseLong(timeGenerated) * 1000L);
				fillHeadingString(workstation, accountName, rb, from, to, reportInputParams, true);
				if (count == 0) {
					reportInputParams.put("emptyTableMessage", rb.getString("adap.ChartUtil.No_Data_Available"));
					reportInputParams.put("emptyTableAction", "emptyTableAction");
					reportInputParams.put("emptyTableMessage2", rb.getString("adap.Reports.ReportResultRows.Click_here_to_TroubleShoot"));
				}
				tabMap.put("tabName", "Domain Controllers");
			} else if (tabType.equalsIgnoreCase("sync")) {
				boolean owa = false;
				owa = isCASExchangeServer(workstation, reportInputParams.optString("workstationDNSName"),machineDomainName);
				if (!owa) {
					errorMessage = rb.getString("adap.HistoryDetails.Caller_machine_must_be_Client_Access_Enabled_Exchange_Server");
				}
				long startTime = Long.parseLong(timeGenerated) - 900;
				StringBuilder serverBuilder = new StringBuilder();
				serverBuilder.append("'");
				serverBuilder.append(CommonUtil.sanitizeInputUsingCrit(workstation, false, false, true));
				serverBuilder.append("'");
				inputParamsMap = ReportHandlerUtil.getInstance().getInputParamsValues(inputParams, domainName, reportId);
				inputParamsMap.put("TO", Long.valueOf(Long.parseLong(timeGenerated) + 240).toString());
				inputParamsMap.put("FROM", Long.toString(startTime));
				inputParamsMap.put("userName", nameBuilder.toString());
				inputParamsMap.put("objectName", serverBuilder.toString());
				int count = 0;
				reportInputParams.put("activeSyncStatus", AccountLockoutHistory.getInstance().activeSyncStatus.get(workstation));
				reportInputParams.put("showRefresh", true);
				reportInputParams.put("showSearch", true);
				reportInputParams.put("showSearchMethod", "searchAction");
				Date from = new Date(startTime * 1000L);
				Date to = new Date(Long.parseLong(timeGenerated) * 1000L);
				fillHeadingString(workstation, accountName, rb, from, to, reportInputParams, false);
				if (owa) {
					columnList = ReportUtil.getInstance().getVisibleColumnList(reportcvId, Boolean.valueOf(true), true, false, null, null, rb);
					String searchCriteria = ReportHandler.getInstance().getSearchCriteria(reportInputParams, columnList, true);
					if (searchCriteria != null) {
						reportInputParams.put("isSearch", true);
					}
					count = AuditReportAPI.getInstance().getReportCount(reportcvId, searchCriteria, inputParamsMap);
					reportInputParams.put("totalCount", count);
					reportInputParams.remove("toBeConfigured");
					if (AccountLockoutHistory.getInstance().activeSyncStatus.get(workstation) != null && ((Integer) AccountLockoutHistory.getInstance().activeSyncStatus.get(workstation)).intValue() == 1) {
						request.setAttribute("message", rb.handleGetObject("adap.EventDataHandler.Fetching_data_for_", new String[] { workstation }));
						reportInputParams.put("emptyTableMessage", rb.handleGetObject("adap.EventDataHandler.Fetching_data_for_", new String[] { workstation }));
						reportInputParams.remove("emptyTableMessage2");
					} else if (AccountLockoutHistory.getInstance().activeSyncErrorMessage.get(workstation) != null) {
						if (((String) AccountLockoutHistory.getInstance().activeSyncErrorMessage.get(workstation)).contains("Error Code:")) {
							reportInputParams.put("errorConfigure", true);
						}
						reportInputParams.put("emptyTableMessage", AccountLockoutHistory.getInstance().activeSyncErrorMessage.get(workstation));
						reportInputParams.put("emptyTableAction", "emptyTableAction");
						request.setAttribute("errorMessage", AccountLockoutHistory.getInstance().activeSyncErrorMessage.get(workstation));
						if (AccountLockoutHistory.getInstance().iisConfigure.containsKey(workstation) && ((Boolean) AccountLockoutHistory.getInstance().iisConfigure.get(workstation)).booleanValue()) {
							reportInputParams.put("toBeConfigured", true);
						} else {
							reportInputParams.put("emptyTableMessage2", rb.getString("adap_ServerConfig.click_here_to_refresh"));
						}
						if (((String) AccountLockoutHistory.getInstance().activeSyncErrorMessage.get(workstation)).contains("80005000")) {
							reportInputParams.put("iisFeature", true);
						}
					} else {
						reportInputParams.put("emptyTableMessage", rb.getString("adap.HistoryDetails.No_History_Found"));
						reportInputParams.put("emptyTableAction", "emptyTableAction");
						reportInputParams.put("emptyTableMessage2", rb.getString("adap_ServerConfig.click_here_to_refresh"));
					}
					if (count > 0) {
						reportInputParams.remove("errorConfigure");
						reportInputParams.remove("toBeConfigured");
					}
					reportsList = AuditReportAPI.getInstance().getReportRows(reportcvId, searchCriteria, inputParamsMap, "TIME_GENERATED", "DESC", reportInputParams.getInt("startValue"),
							reportInputParams.getInt("rangeValue"), null, count, Boolean.valueOf(true));
				} else {
					reportInputParams.put("emptyTableMessage", errorMessage);
				}
				if (!isConfigured && machineType.length() > 0) {
					reportInputParams.put("npsMachineType", machineType);
				}
			} else if (tabType.equalsIgnoreCase("nps")) {
				Long startTime = Long.parseLong(timeGenerated) - 86400;
				int count = 0;
				inputParamsMap = ReportHandlerUtil.getInstance().getInputParamsValues(inputParams, domainName, reportId);
				inputParamsMap.put("TO", Long.valueOf(Long.parseLong(timeGenerated) + 240).toString());
				inputParamsMap.put("FROM", startTime.toString());
				inputParamsMap.put("userName", nameBuilder.toString());
				if (!isConfigured) {
					if (machineType.length() > 0) {
						reportInputParams.put("npsMachineType", machineType);
					}
					reportInputParams.put("emptyTableMessage", errorMessage);
					reportInputParams.put("emptyTableAction", "emptyTableAction");
					reportInputParams.put("emptyTableMessage2", "");
				} else {
					reportInputParams.put("emptyTableMessage", rb.getString("adap.ChartUtil.No_Data_Available"));
					reportInputParams.put("emptyTableAction", "emptyTableAction");
					reportInputParams.put("emptyTableMessage2", "");
				}
				if (isConfigured) {
					columnList = ReportUtil.getInstance().getVisibleColumnList(reportcvId, Boolean.valueOf(true), true, false, null, null, rb);
					String searchCriteria = ReportHandler.getInstance().getSearchCriteria(reportInputParams, columnList, true);
					if (searchCriteria != null) {
						reportInputParams.put("isSearch", true);
					}
					count = AuditReportAPI.getInstance().getReportCount(reportcvId, searchCriteria, inputParamsMap);
					reportsList = AuditReportAPI.getInstance().getReportRows(reportcvId, searchCriteria, inputParamsMap, "TIME_GENERATED", "DESC", reportInputParams.getInt("startValue"),
							reportInputParams.getInt("rangeValue"), null, count, Boolean.valueOf(true));
				}
				reportInputParams.put("totalCount", count);
				reportInputParams.put("showSearch", true);
				reportInputParams.put("showSearchMethod", "searchAction");
				Date from = new Date(startTime.longValue() * 1000L);
				Date to = new Date(Long.parseLong(timeGenerated) * 1000L);
				fillHeadingString(workstation, accountName, rb, from, to, reportInputParams, false);
				tabMap.put("tabName", "RADIUS(NPS)");
			}
			tabMap.put("tabInputParams", reportInputParams);
			HashMap<String, Object> tableData = new HashMap<>();
			tableData.put("tableDataList", reportsList);
			tableData.put("tableColumnList", columnList);
			tabMap.put("tabData", tableData);
			tabList.add(tabMap);
			HashMap<String, Object> returnListMap = new HashMap<>();
			returnListMap.put("tabData", tabMap.get("tabData"));
			returnListMap.put("tabInputParams", tabMap.get("tabInputParams"));
			JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<String, Object>(returnListMap)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public void setObjectGuid(String workstation,String machineDomainName,HashMap<String, Object> inputParams) {
		Row row = DirectoryObjectAPI.getInstance().getComputerObjectRow("computer",null,workstation,machineDomainName);
		String objectGuid = "";
		if (row != null) {
			objectGuid = row.get("OBJECT_GUID").toString();
			if (!objectGuid.equalsIgnoreCase("")) {
				ArrayList<String> objectList = new ArrayList<String>();
				objectList.add(objectGuid);
				inputParams.put("objectName", workstation);
				inputParams.put("objectClass","computer");
				inputParams.put("object_guid", objectList);
			}
		}
	}
}
