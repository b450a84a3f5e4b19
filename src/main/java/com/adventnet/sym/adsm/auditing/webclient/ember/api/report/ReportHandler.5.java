package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSAccountsAPI;
import com.adventnet.sym.adsm.auditing.server.delegation.AuditDelegationUtil;
import com.adventnet.sym.adsm.auditing.server.fileintegrity.FileIntegrityManager;
import com.adventnet.sym.adsm.auditing.server.gpo.PDCHandler;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrintHandler;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportParamsAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ReportSchedulerUtil;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.server.reports.customreport.MatrixReportHandler;
import com.adventnet.sym.adsm.auditing.server.serviceAuditing.ServiceCollector;
import com.adventnet.sym.adsm.auditing.server.transformers.MultiRowTransformer;
import com.adventnet.sym.adsm.auditing.server.userworkhours.UWHReportHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.admin.TechnicianHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryAPI;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryUtil;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.datarepository.DRQuery;
import com.calvodex.dataengine.controller.view.DEParams;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReportHandler {

    private static long hybridLogonActivityId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:41006");

    public JSONObject getReportData(final HttpServletRequest request, final HttpServletResponse response, boolean sendResponse, boolean isQueryExecutionNeeded) {
        try {
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            ADAPAuthObject authObject = (ADAPAuthObject) request.getSession().getAttribute("ADAP_AUTH_OBJ");
            JSONObject reportReqData = null;
            if (request.getParameter("data") != null) {
                reportReqData = new JSONObject(request.getParameter("data"));
            } else if (request.getParameter("JSONString") != null) {
                reportReqData = new JSONObject(request.getParameter("JSONString"));
            }
            if (reportReqData == null || request.getAttribute("drillDownReport") != null) {
                reportReqData = new JSONObject((String)request.getAttribute("data"));
            }

            if (reportReqData == null) {
                throw new Exception("Invalid Request");
            }
            JSONObject reportInputParams = null;
            if (reportReqData.has("reportInputParams")) {
                reportInputParams = reportReqData.getJSONObject("reportInputParams");
            } else if (reportReqData.has("inputParams")) {
                reportInputParams = reportReqData.getJSONObject("inputParams");
            }
            String domainName = reportReqData.optString("domainName", "");
            reportInputParams.put("domainName", domainName);
            JSONObject tabInputParams = reportReqData.getJSONObject("tabInputParams");
            Long reportId = 0l;
            if (reportReqData.has("reportId")) {
                reportId = reportReqData.getLong("reportId");
            } else {
                reportId = reportInputParams.getLong("reportId");
            }
            reportInputParams.put("reportId", reportId);
            Long cvId = 0L;
            if (reportReqData.has("cvId")) {
                cvId = reportReqData.getLong("cvId");
            } else {
                cvId = tabInputParams.getLong("cvId");
            }
            tabInputParams.put("cvId", cvId);
            cvId = tabInputParams.getLong("cvId");
            reportInputParams.put("selectBoxLabel", rb.getString("adap.AUDColumnConfiguration.displayname.Domain"));

            HashMap<String, Object> reportElementMap = new HashMap<>();
            if (reportInputParams.optString("reportType").equals("report")) {
                if (reportInputParams.has("domainChanged") && reportInputParams.getBoolean("domainChanged")) {
                    tabInputParams.remove("xColumnValue");
                    tabInputParams.remove("searchCriteria");
                    tabInputParams.remove("inputData");
                    tabInputParams.remove("filterText");
                    if (!UWHReportHandler.getReportIdList().contains(reportId)) {
                        reportInputParams.remove("message");
                        reportInputParams.remove("linkMessage");
                        reportInputParams.remove("actionName");
                        reportInputParams.remove("type");
                    }
                    JSONObject reportMap = reportInputParams.getJSONObject("reportDetailsMap");
                    Boolean saclStatus = true;
                    if (!reportInputParams.optString("domainName").equalsIgnoreCase("All")) {
                        if (reportMap.has("SACL_ALERT_OBJ_CLASS") && reportMap.get("SACL_ALERT_OBJ_CLASS") != null && !reportMap.get("SACL_ALERT_OBJ_CLASS").equals("")) {
                            saclStatus = AuditDelegationUtil.getDelegationStatus(reportInputParams.optString("domainName"), reportMap.optString("SACL_ALERT_OBJ_CLASS"));
                            reportInputParams.put("saclObjectClass", reportMap.get("SACL_ALERT_OBJ_CLASS"));
                        }
                        if (!saclStatus) {
                            Boolean saclAlert = ADSMPersUtil.getAlertParameter("OBJECT_LEVEL_AUDITING_ALERT").equalsIgnoreCase("true");
                            if (saclAlert && TechnicianHandler.getRoleId(AuthUtil.getUserCredential().getLoginId()) == 1) {
                                reportInputParams.put("message", rb.getString("adap.configuration.report_profiles.object_level_ad_auditing_needs_to_configure_for_getting_proper_reports"));
                                reportInputParams.put("linkMessage", "Configure");
                                reportInputParams.put("type", "info");
                                reportInputParams.put("actionName", "configureSACL");
                            }
                        }
                    }
                    Long reportCategoryId = reportMap.getLong("REPORT_CATEGORY_ID");
                    if (reportCategoryId != null && reportCategoryId.equals(15L)) {
                        reportInputParams.put("message", rb.getString("adap.common.text.2k12_Support_Alert"));
                        reportInputParams.put("type", "info");
                    }
                    if (reportId.equals(DBObjectUtil.getUVHValues("AUDReports", "AUDReports:audit_report_id:10405"))) {
                        reportInputParams.put("message", rb.getString("adap.common.text.2k16_Support_Alert"));
                        reportInputParams.put("type", "info");
                    }
                    if (!reportInputParams.optString("domainName").equalsIgnoreCase("All")) {
                        Boolean isFimEnabled = FileIntegrityManager.getInstance().isFIMEnabledInDomain(reportInputParams.optString("domainName"));
                        if (reportCategoryId.equals(20L) && !isFimEnabled) {
                            reportInputParams.put("message", rb.getString("adap.reports.FIM_not_configure_msg"));
                            reportInputParams.put("type", "info");
                            reportInputParams.put("linkMessage", rb.getString("adap.HomeAlertDiv.text.ConfigureAlert"));
                            reportInputParams.put("actionName", "transitToFIM");
                        } else if (reportCategoryId.equals(20L) && isFimEnabled) {
                            reportInputParams.put("message", rb.getString("adap.reports.FIM_audit_policy_alert_msg"));
                            reportInputParams.put("type", "info");
                            reportInputParams.put("linkMessage", rb.getString("adap.DomainConfiguration.Know_More"));
                            reportInputParams.put("actionName", "openHelp");
                            reportInputParams.put("helpType", "fim");
                        }
                        Integer reportType = reportMap.getInt("REPORT_TYPE");
                        if (reportType == 3 && PrintHandler.getConfiguredServerCount(reportInputParams.optString("domainName"), null) == 0) {
                            reportInputParams.put("message", rb.getString("adap.common.No_Printer_Server"));
                            reportInputParams.put("type", "info");
                            reportInputParams.put("linkMessage", rb.getString("adap.HomeAlertDiv.text.ConfigureAlert"));
                            reportInputParams.put("actionName", "transitToPrintServer");
                        }
                        String pdcName = null;
                        pdcName = PDCHandler.getInstance().getPDCName(reportInputParams.optString("domainName"), false);
                        if (reportType == 2 && pdcName == null) {
                            reportInputParams.put("message", rb.getString("adap.GPOHandler.Not_able_to_find_PDC"));
                            reportInputParams.put("type", "info");
                            reportInputParams.put("linkMessage", rb.getString("adap.HomeAlertDiv.text.ConfigureAlert"));
                            reportInputParams.put("actionName", "showPdc");
                        }
                    }
                    reportInputParams.put("domainChanged", false);
                }
                if (reportInputParams.has("isSaveCustomPeriod") && reportInputParams.getBoolean("isSaveCustomPeriod")) {
                    ReportHandlerUtil.getInstance().saveCustomPeriod(reportInputParams.optString("customPeriodName"), reportInputParams.getLong("startDate"), reportInputParams.getLong("endDate"), reportInputParams, rb);
                }

                if (reportInputParams.has("reportDetailsMap") && ((Integer)reportInputParams.getJSONObject("reportDetailsMap").get("REPORT_CATEGORY_TYPE")) == 9) {
                    JSONArray tenantList = CDSAccountsAPI.getInstance().getTenantList();
                    if (tenantList.length() > 0 && (! authObject.getIsCloudConfigured())) {
                        reportInputParams.put("message", rb.getString("adap.TechnicianDelegation.Technician_dont_have_privilege_to_cloud_directory"));
                        reportInputParams.put("type", "info");
                    }
                }

                Boolean isRealTimeReport = false;
                if (reportInputParams.has("isRealTimeReport")) {
                    isRealTimeReport = reportInputParams.getBoolean("isRealTimeReport");
                }

                String timeString = "";
                HashMap<String, Object> inputParams = new HashMap<String, Object>();
                if (!isRealTimeReport && !reportInputParams.has("isAnalytics")) {
                    if (!reportInputParams.optString("chosenServerValue").equalsIgnoreCase("customPeriod")) {
                        if (reportInputParams.optBoolean("getTime")) {
                            inputParams.put("inputDays", reportInputParams.optString("chosenServerValue"));
                            HashMap<String, Object> periodMap = ReportHandlerUtil.getInstance().setTimePeriod(inputParams);
                            reportInputParams.put("startDate", periodMap.get("FROM"));
                            reportInputParams.put("endDate", periodMap.get("TO"));
                        }
                    }
                    timeString = rb.handleGetObject("adap.Reports.AuditReports.From_Time_To_Time", new String[] { TimeUtil.formatDate(Long.parseLong(reportInputParams.optString("startDate")) * 1000), TimeUtil.formatDate(Long.parseLong(reportInputParams.optString("endDate")) * 1000) });
                } else {
                    timeString = rb.getString("adap.common.text.realTime");
                }

                if (reportId.longValue() == DBObjectUtil.getUVHValues("AUDReports", "AUDReports:audit_report_id:124").longValue()) {
                    timeString = rb.getString("adap.service_audit.text");
                }
                reportInputParams.put("timeString", timeString);

                JSONArray objectGuids = reportInputParams.optJSONArray("object_guid");
                ArrayList<Object> objectGuidList = null;
                if (objectGuids != null) {
                    objectGuidList = (ArrayList<Object>) JSONUtil.JSONArrayToList(reportInputParams.optJSONArray("object_guid"));
                } else {
                    objectGuidList = new ArrayList<>();
                }
                inputParams.put("objectClass", reportInputParams.optString("objectClass"));
                inputParams.put("object_guid", objectGuidList);
                inputParams.put("domainName", reportInputParams.optString("domainName"));
                inputParams.put("objectName", reportInputParams.optString("objectName"));
                inputParams.put("deEnabled", DE.deLegacyViewHandler().isDEView(cvId));
                if (cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15092"))) {
                    inputParams.put("escape", false);
                    inputParams.put("isUWH", true);
                }
                if (!isRealTimeReport) {
                    inputParams.put("FROM", CommonUtil.getLongStrFromStr(reportInputParams.optString("startDate")));
                    inputParams.put("TO", CommonUtil.getLongStrFromStr(reportInputParams.optString("endDate")));
                }

                if (reportInputParams.has("isSelectAllSelected")) {
                    if (reportInputParams.getBoolean("isSelectAllSelected")) {
                        inputParams.put("allObjectSelected", reportInputParams.optString("isSelectAllSelected"));
                    } else {
                        inputParams.remove("allObjectSelected");
                    }
                }

                ArrayList<HashMap<String, Object>> elementList = AuditReportParamsAPI.getReportFormElements(reportId, false, request);
                reportElementMap = ReportHandlerUtil.getInstance().getReportInputModalList(elementList, rb, reportInputParams.optString("domainName"));
                HashMap<String, Object> inputParamsMap = ReportHandlerUtil.getInstance().getInputParamsValues(inputParams, reportInputParams.optString("domainName"), reportId);
                if (!isRealTimeReport) {
                    inputParamsMap.put("FROM", CommonUtil.getLongStrFromStr(reportInputParams.optString("startDate")));
                    inputParamsMap.put("TO", CommonUtil.getLongStrFromStr(reportInputParams.optString("endDate")));
                } else {
                    if (reportInputParams.has("genId")) {
                        inputParamsMap.put("guidStr", "'" + CommonUtil.sanitizeInputUsingCrit(reportInputParams.optString("genId"), true, false, true) + "'");
                    }

                    if (reportInputParams.has("userGuidStr")) {
                        inputParamsMap.put("userGuidStr", JSONUtil.JSONArrayToString(new JSONArray(reportInputParams.optString("userGuidStr")), true, true));
                    }

                    if (reportInputParams.has("machineGuidStr")) {
                        inputParamsMap.put("machineGuidStr", JSONUtil.JSONArrayToString(new JSONArray(reportInputParams.optString("machineGuidStr")), true, false));
                    }

                    reportInputParams.put("isServiceScheduleRunning", "Running".equals(ServiceCollector.status));

                    reportInputhandlingForAnalytics(reportInputParams, inputParamsMap, rb);
                }
                inputParamsMap = ReportSchedulerUtil.formInputParamsMap(inputParams, inputParamsMap, reportId);
                if (reportInputParams.has("threatMachineName")) {
                    inputParamsMap.put("threatMachineName", reportInputParams.optString("threatMachineName"));
                }
                if (reportInputParams.has("objectSID")) {
                    inputParamsMap.put("objectSID", reportInputParams.optString("objectSID"));
                }
                if (reportInputParams.has("isSelectAllSelected") && !reportInputParams.getBoolean("isSelectAllSelected") && cvId.equals(hybridLogonActivityId)) {
                    if (((String)inputParamsMap.get("objectSIDStr")).contains("%")) {
                        inputParamsMap.put("objectSID", inputParamsMap.get("objectSID"));
                    } else {
                        inputParamsMap.put("objectSID", inputParamsMap.get("objectSIDStr"));
                    }
                }
                Long gpoCvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:7016");
                if (cvId.equals(gpoCvId)) {
                    String guidStr = (String)inputParamsMap.get("guidStr");
                    if (guidStr != null) {
                        guidStr = guidStr.replaceAll("\\%", "");
                        inputParamsMap.put("guidStr", guidStr);
                    }
                }
                String searchCriteria = null;
                HashMap<String, Object> tableViewConfig = JSONUtil.JSONObjectToMap((JSONObject) reportInputParams.get("tableViewConfig"));
                ArrayList<HashMap<String, Object>> columnList = AuditReportAPI.getInstance().getVisibleColumnList(cvId);

                boolean isSortColumnVisible = true;
                if (tabInputParams.has("sortColumn")) {
                    isSortColumnVisible = false;
                    for (HashMap<String, Object> visibleColumnMap : columnList) {
                        if (visibleColumnMap.get("COLUMNALIAS").toString().equalsIgnoreCase(tabInputParams.get("sortColumn").toString())) {
                            isSortColumnVisible = true;
                            break;
                        }
                    }
                }
                if (!tabInputParams.has("sortColumn")  || !isSortColumnVisible) {
                    String sortColumn = (String) tableViewConfig.get("SORTCOLUMN");
                    String sortOrder = (String) tableViewConfig.get("SORTORDER");
                    Integer rangeValue = (Integer) tableViewConfig.get("PAGELENGTH");
                    tabInputParams.put("sortColumn", sortColumn);
                    tabInputParams.put("sortOrder", sortOrder);
                    if (!isSortColumnVisible) {
                        tabInputParams.put("rangeValue", rangeValue);
                    }
                    if (tabInputParams.has("sortColId")) {
                        tabInputParams.remove("sortColId");
                    }
                }
                ArrayList<HashMap<String, Object>> tableAllColumnList = ReportUtil.getInstance().getVisibleColumnList(cvId, true, true, true, tabInputParams.optString("sortColumn"), tabInputParams.optString("sortOrder"), tabInputParams.optBoolean("restoreRequestEnabled"), rb);
                Boolean isSearch = false;
                String fileSummaryCriteria = ReportHandlerUtil.getInstance().getFileSummaryCriteria(tabInputParams);
                if (DE.deLegacyViewHandler().isDEView(cvId)) {
                    if (!fileSummaryCriteria.isEmpty()) {
                        fileSummaryCriteria = fileSummaryCriteria.replace("=", ":").replace("1:1", "*:*");
                        String searchKey = tabInputParams.optString("fileSummarySearchKey");
                        String searchValue = tabInputParams.optString("fileSummarySearchValue");
                        if (searchValue != null && (searchValue.equals("-") || searchValue.equals("") || searchValue.equals("[]"))) {
                            searchValue = "*";
                            searchCriteria = fileSummaryCriteria + " AND " + DRQuery.buildSingleQueryClauseStr(searchKey, searchValue, 2, false, false);
                        } else {
                            searchCriteria = fileSummaryCriteria + " AND " + DRQuery.buildSingleQueryClauseStr(searchKey, searchValue, 1, false,true);
                        }
                        String addnsearchCriteria = getDESearchCriteria(tabInputParams, tableAllColumnList);
                        if (addnsearchCriteria != null) {
                            isSearch = true;
                            searchCriteria = searchCriteria + " AND " +addnsearchCriteria;
                        }
                    } else {
                        searchCriteria = getDESearchCriteria(tabInputParams, tableAllColumnList);
                        if (searchCriteria != null) {
                            isSearch = true;
                        }
                    }
                } else {
                    if (!fileSummaryCriteria.isEmpty()) {
                        searchCriteria = fileSummaryCriteria + " AND "+ CommonUtil.sanitizeInputUsingCrit(tabInputParams.optString("fileSummarySearchKey"), true, false, true) +"="+ "'"  + CommonUtil.sanitizeInputUsingCrit(tabInputParams.optString("fileSummarySearchValue"), true, false, true) + "'";
                        String addnsearchCriteria = getSearchCriteria(tabInputParams, tableAllColumnList, true);
                        if (addnsearchCriteria != null) {
                            isSearch = true;
                            searchCriteria = searchCriteria + " AND " +addnsearchCriteria;
                        }
                    } else {
                        searchCriteria = getSearchCriteria(tabInputParams, tableAllColumnList, true);
                        if (searchCriteria != null) {
                            isSearch = true;
                        }
                    }
                }
                String businessHourString = getBusinessHourString(reportInputParams.optInt("businessHour"));
                if (!tabInputParams.has("defaultflag")) {
                    Boolean defaultflag = checkDefaultFlag(cvId);
                    tabInputParams.put("defaultflag", defaultflag);
                }
                if (!tabInputParams.has("showAllColFlag")) {
                    Boolean showAllColFlag = checkShowAllColFlag(cvId);
                    tabInputParams.put("showAllColFlag", showAllColFlag);
                }
                String businessCriteria = ADAPSQLQueryAPI.getInstance().getBusinessSearchCriteria(businessHourString, true);
                if (businessCriteria != null && cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15092"))) {
                    String oper = " and ";
                    if ( ! businessHourString.equalsIgnoreCase("business")) {
                        oper = " or ";
                    }
                    businessCriteria = "(" + businessCriteria + oper + businessCriteria.replaceAll("time_generated", "outtime") + ")";
                }
                if (businessCriteria != null && cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15050"))) {
                    inputParamsMap.put("searchCritBusiness", businessCriteria);
                }
                if (businessCriteria != null && ! DE.deLegacyViewHandler().isDEView(cvId)) {
                    if (searchCriteria != null) {
                        searchCriteria = searchCriteria + " AND " + businessCriteria;
                    } else {
                        searchCriteria = businessCriteria;
                    }
                }
                inputParamsMap = addOUDelegation(authObject, reportInputParams.optString("domainName"), inputParamsMap);

                String inputData = tabInputParams.optString("inputData");
                String countSqlString = null;
                String unionSqlString = null;
                int count = tabInputParams.optInt("totalCount", 0);
                if (inputData != null && ! inputData.equals("")) {
                    DataObject cvDO = AUDCustomViewAPI.getInstance().getGraphDO(cvId);
                    Row row = cvDO.getRow("AUDSQLQuery");
                    long queryId = (Long) row.get("QUERY_ID");
                    countSqlString = ADAPSQLQueryUtil.getUnionQueryStackedBarChart(inputData, "countString", queryId);
                    unionSqlString = ADAPSQLQueryUtil.getUnionQueryStackedBarChart(inputData, "sqlString", queryId);
                }
                String xColumnValue = tabInputParams.optString("xColumnValue", null);
                if (xColumnValue != null && ! xColumnValue.trim().isEmpty() && ! DE.deLegacyViewHandler().isDEView(cvId)) {
                    JSONObject tempRetObj = getInstance().reportGraphUnderlyingData(request, null, false, false);
                    xColumnValue = tempRetObj.getJSONObject("tabInputParams").optString("xColumnValue", null);
                }
                if (xColumnValue != null && ! xColumnValue.trim().isEmpty() && (unionSqlString == null)) {
                    if (searchCriteria != null) {
                        searchCriteria = searchCriteria + " AND " + xColumnValue;
                    } else {
                        searchCriteria = xColumnValue;
                    }
                }
                if (searchCriteria != null && cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:30101"))) {
                    searchCriteria = searchCriteria.replace("time_generated","LAST_ACCESS_TIME");
                }
                if (count == 0) {
                    tabInputParams.put("emptyTableMessage", rb.getString("adap.ChartUtil.No_Data_Available"));
                    tabInputParams.put("emptyTableMessage2", rb.getString("adap.Reports.ReportResultRows.Click_here_to_TroubleShoot"));
                    tabInputParams.put("emptyTableAction", "emptyTableAction");
                }
                ArrayList reportsList = new ArrayList();
                inputParamsMap.put("plainText", reportInputParams.optBoolean("plainText"));
                String objectName = (String) inputParamsMap.get("objectName");
                if (domainName.equalsIgnoreCase("All") || domainName.equalsIgnoreCase(rb.getString("adap.common.text.All_Domains")) || domainName.equals(rb.getString("adap_config_alert_all"))) {
                    inputParamsMap.put("showAllDomains", "true");
                    if (reportInputParams.getBoolean("objectInput")) {
                        inputParamsMap.put("allObjectSelected", "true");
                    }
                }

                if (isQueryExecutionNeeded) {
                    if (DE.deLegacyViewHandler().isDEView(cvId)) {
                        try {
                            DEParams deParams = getDEParams(inputParamsMap, tabInputParams, reportInputParams);
                            deParams.viw.query.search_text = ReportHandlerUtil.getInstance().getSearchCriteria(tabInputParams, searchCriteria, true, null);
                            if (deParams.viw.extra_params.containsKey("OU_GUID")) {
                                if (deParams.viw.query.search_text == null) {
                                    deParams.viw.query.search_text = "USER_OU_GUID:{{:OU_GUID:}}";
                                } else {
                                    deParams.viw.query.search_text = deParams.viw.query.search_text + " AND USER_OU_GUID:{{:OU_GUID:}}";
                                }
                            }
                            HashMap<String, Object> resultMap = DE.reportViewActions().getQueryResult(deParams, columnList);
                            reportsList = (ArrayList) resultMap.get("rowsList");
                            count = (Integer) resultMap.get("totalHits");
                            tabInputParams.put("totalCount", count);
                            tabInputParams.put("deEnabled", true);
                        } catch (java.net.ConnectException e) {
                            e.printStackTrace();
                            tabInputParams.put("emptyTableMessage", rb.getString("adap.dataengine.dataengine_not_running"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (e.getMessage() != null && e.getMessage().endsWith("too many boolean clauses")) {
                                tabInputParams.put("emptyTableMessage", rb.getString("adap.AUDReports.error_while_executing_query_too_many_objects_selected"));
                            } else {
                                tabInputParams.put("emptyTableMessage", rb.getString("adap.AUDReports.error_while_executing_query_contact_support"));
                            }
                        }
                    } else {
                        if (!reportInputParams.getBoolean("objectInput") || (objectName != null && objectName.length() > 0) || (inputParamsMap.containsKey("allObjectSelected") && ((String) inputParamsMap.get("allObjectSelected")).equalsIgnoreCase("true"))) {
                            inputParamsMap.put("catchException", "false");
                            try {
                                if (count == 0) {
                                    count = -1;
                                }
                                if ((tabInputParams.optString("searchCriteria").contains("getfromcsv")) || (tabInputParams.has("advSearchData") && tabInputParams.getJSONObject("advSearchData").optString("searchQuery").contains("getfromcsv"))) {
                                    Scanner sc = new Scanner(new File(System.getProperty("user.dir") + File.separator + "users.csv"));
                                    String query = "( USER_PRINCIPAL_NAME LIKE '%" + CommonUtil.sanitizeInputUsingCrit(sc.next(), true, true, true) + "%'";
                                    while (sc.hasNext()) {
                                        query = query.concat(" OR USER_PRINCIPAL_NAME LIKE '%" + CommonUtil.sanitizeInputUsingCrit(sc.next(), true, true, true) + "%'");
                                    }
                                    query = query.concat(" )");
                                    tabInputParams.put("searchCriteria", query);
                                    searchCriteria = query;
                                }
                                JSONObject reportMap = reportInputParams.getJSONObject("reportDetailsMap");
                                inputParamsMap.put("isRevertEnabled", reportMap.get("IS_REVERT_ENABLED"));
                                reportsList = AuditReportAPI.getInstance().getReportRows(cvId, searchCriteria, inputParamsMap, tabInputParams.optString("sortColumn"), tabInputParams.optString("sortOrder"), tabInputParams.getInt("startValue"), tabInputParams.getInt("rangeValue"), unionSqlString, count, true, tabInputParams.optBoolean("restoreRequestEnabled"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                tabInputParams.put("emptyTableMessage", rb.getString("adap.AUDReports.error_while_executing_query_contact_support"));
                            }
                        }
                    }
                    Long subReportId = MultiRowTransformer.getSubReportCvId(tableAllColumnList);
                    if (null != subReportId && subReportId != 0 && AuditReportAPI.subReportList.contains(subReportId)) {
                        boolean b = !subReportId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15051"));
                        ArrayList<HashMap<String, Object>> subcolumnList = ReportUtil.getInstance().getVisibleColumnList(subReportId, b, true, b, tabInputParams.optString("sortColumn"), tabInputParams.optString("sortOrder"), rb);
                        for (HashMap<String, Object> map : subcolumnList) {
                            HashMap<String, Object> cloneMap = (HashMap<String, Object>) map.clone();
                            if (!b) {
                                cloneMap.put("visible", true);
                            }
                            tableAllColumnList.add(cloneMap);
                        }
                        if (!b) {
                            reportsList = getLogonDurationSubReport(reportsList, subcolumnList, rb);
                        }
                    }
                }
                tabInputParams.put("isSearch", isSearch);
                if (reportInputParams.has("reportCategoryType") && ((reportInputParams.getInt("reportCategoryType") == 11) || ((reportInputParams.getInt("reportCategoryType") >= 81) && (reportInputParams.getInt("reportCategoryType") <= 86)))) {
                    tabInputParams.put("showSaveReport", false);
                }
                if (reportInputParams.has("showSaveReport") && (!reportInputParams.getBoolean("showSaveReport"))) {
                    tabInputParams.put("showSaveReport", false);
                }

                tabInputParams.put("searchCriteria", searchCriteria);
                tabInputParams.put("searchCriteria", searchCriteria);
                HashMap<String, Object> returnListMap = new HashMap<String, Object>();
                if (isQueryExecutionNeeded) {
                    returnListMap.put("reportData", reportsList);
                }
                returnListMap.put("reportColumnList", tableAllColumnList);
                returnListMap.put("tableSearchOptions", getAdvSearchOptions(tabInputParams, tableAllColumnList, rb));
                returnListMap.put("inputParams", reportInputParams);
                returnListMap.put("tabInputParams", tabInputParams);
                returnListMap.put("reportInputModalList", reportElementMap.get("inputModalList"));
                returnListMap.put("elementList", reportElementMap.get("elementList"));
                JSONObject returnJSON = APIUtil.getInstance().mapToJSONObject(new HashMap<>(returnListMap));
                if (sendResponse) {
                    JsonResponse.getInstance().sendResponse(response, returnJSON.toString());
                    return null;
                } else {
                    return returnJSON;
                }
            } else if (reportInputParams.optString("reportType").equalsIgnoreCase("matrix")) {
                String searchCriteria = null;

                HashMap<String, Object> addnSQLPropsMap = new HashMap<String, Object>();
                addnSQLPropsMap.put("sortOrder", "DESC");
                String timeString = timeStringCalculation(reportInputParams, rb);
                reportInputParams.put("timeString", timeString);
                HashMap<String, Object> inputParams = new HashMap<String, Object>();
                String businessHourString = getBusinessHourString(reportInputParams.optInt("businessHour"));
                String businessCriteria = ADAPSQLQueryAPI.getInstance().getBusinessSearchCriteria(businessHourString, true);

                if (businessCriteria != null && cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15092"))) {
                    String oper = " and ";
                    if ( ! businessHourString.equalsIgnoreCase("business")) {
                        oper = " or ";
                    }
                    businessCriteria = "(" + businessCriteria + oper + businessCriteria.replaceAll("time_generated", "outtime") + ")";
                }
                inputParams.put("domainName", reportInputParams.optString("domainName"));
                inputParams.put("FROM", CommonUtil.getLongStrFromStr(reportInputParams.optString("startDate")));
                inputParams.put("TO", CommonUtil.getLongStrFromStr(reportInputParams.optString("endDate")));

                HashMap<String, Object> inputParamsMap = ReportHandlerUtil.getInstance().getInputParamsValues(inputParams, reportInputParams.optString("domainName"), reportId);
                inputParamsMap.put("FROM", CommonUtil.getLongStrFromStr(reportInputParams.optString("startDate")));
                inputParamsMap.put("TO", CommonUtil.getLongStrFromStr(reportInputParams.optString("endDate")));

                if (businessCriteria != null) {
                    inputParamsMap.put("searchCritBusiness", businessCriteria);
                    searchCriteria = businessCriteria;
                }
                inputParamsMap = addOUDelegation(authObject, reportInputParams.optString("domainName"), inputParamsMap);
                reportInputParams.put("showAddOrRemove", false);
                tabInputParams.put("rangeList", new JSONArray());
                if (tabInputParams.opt("rangeValue") == null) {
                    tabInputParams.put("rangeValue", 25);
                }
                if (reportInputParams.has("isDataLoaded") && reportInputParams.getBoolean("isDataLoaded") && searchCriteria == null) {
                    getMatrixDetails(request, response, reportInputParams, tabInputParams, isQueryExecutionNeeded, DE.deLegacyViewHandler().isDEView(cvId));
                } else {

                    try {
                        if (isQueryExecutionNeeded) {
                            if (DE.deLegacyViewHandler().isDEView(cvId)) {
                                DEParams deParams = getDEParams(inputParamsMap, tabInputParams, reportInputParams);
                                deParams.viw.rtable.page_size = 10000000;
                                deParams.viw.rtable.row_from = 1;
                                deParams.viw.rtable.type = "matrix";
                                MatrixReportHandler.generateDEMatrixReport(request, reportId, cvId, deParams);
                            } else {
                                MatrixReportHandler.generateMatrixReport(request, reportId, inputParamsMap, searchCriteria, addnSQLPropsMap, cvId);
                            }
                            reportInputParams.put("isDataLoaded", true);
                        }
                    } catch (java.net.ConnectException e) {
                        e.printStackTrace();
                        tabInputParams.put("emptyTableMessage", rb.getString("adap.dataengine.dataengine_not_running"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        tabInputParams.put("emptyTableMessage", rb.getString("adap.AUDReports.error_while_executing_query_contact_support"));
                    }
                }
                tabInputParams.put("showAdvSearch", false);

                HashMap<String, Object> returnMap = formPivotData(request, response, reportInputParams, tabInputParams, isQueryExecutionNeeded);
                if (sendResponse) {
                    JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnMap)));
                    return null;
                } else {
                    return APIUtil.getInstance().mapToJSONObject(new HashMap<>(returnMap));
                }
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
                HashMap<String, Object> returnListMap = new HashMap<String, Object>();
                returnListMap.put("msgTxt", "Error while fetching report data! Msg : " + e.getMessage());
                returnListMap.put("msgType", false);
                JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
            } catch (Exception je) {
                je.printStackTrace();
            }
        }
        return null;
    }



}
