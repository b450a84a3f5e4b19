package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.accountLockout.AccountLockoutUtil;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.server.util.FileAuditIpResolverUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the lockout-analyzer sub-report tabs and writes them as JSON. The request JSON is read
 * from the JSONString parameter.
 */
public class SubReportHandler {

    public void getLockoutDetailsTabList(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            // A missing inputParams, reportId or userName throws here or below. The catch only
            // prints the trace, and no response is sent.
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject reportInputParams = null;
            reportInputParams = reportReqData.getJSONObject("inputParams");
            Long reportId = reportReqData.getLong("reportId");
            String userName = reportInputParams.getString("userName");
            String columnAlias = (reportInputParams.has("columnAlias")) ? reportInputParams.getString("columnAlias") : null;
            HashMap<String, Object> returnListMap = new HashMap<String, Object>();
            returnListMap.put("tableDataList", new ArrayList<HashMap<String, Object>>());
            returnListMap.put("tableColumnList", new ArrayList<HashMap<String, Object>>());
            reportInputParams.put("cvId", 1);
            reportInputParams.put("tabId", "tabId_1");
            reportInputParams.put("tabIdh", "#tabId_1");
            reportInputParams.put("tabName", "tabName_1");
            if (reportId.equals(DBObjectUtil.getUVHValues("AUDReports", "AUDReports:audit_report_id:57"))) {
                reportInputParams.put("tabDisplayName", rb.getString("adap.reports.view_computers.tab_heading.Logon_Failure_Analyzer_for_user") + userName);
            } else if (reportId.equals(DBObjectUtil.getUVHValues("AUDReports", "AUDReports:audit_report_id:70004")) || reportId.equals(DBObjectUtil.getUVHValues("AUDReports", "AUDReports:audit_report_id:71004"))) {
                reportInputParams.put("tabDisplayName", rb.getString("adap.reports.view_computers.tab_heading.Extranet_Lockout_for") + userName);
            } else {
                reportInputParams.put("tabDisplayName", rb.getString("adap.reports.view_computers.tab_heading.Lockout_Analyzer_for_user") + userName);
            }
            reportInputParams.put("showRefresh", true);
            reportInputParams.put("analyzer", true);
            reportInputParams.put("showHelp", true);
            ArrayList<HashMap<String, Object>> tabList = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> tabMap = new HashMap<String, Object>();
            ArrayList<HashMap<String, Object>> tabList1 = new ArrayList<HashMap<String, Object>>();
            // Extranet lockout reports get only the extranet logon tab. A FAILURE_THRESHOLD column
            // gets only the history tabs. Every other case puts an empty lockout tab first and
            // appends the history tabs after it.
            if (reportId.equals(DBObjectUtil.getUVHValues("AUDReports", "AUDReports:audit_report_id:70004")) || reportId.equals(DBObjectUtil.getUVHValues("AUDReports", "AUDReports:audit_report_id:71004"))) {
                tabList1 = getExtranetHistoryTabList(request, response, "b", false);
            } else if (columnAlias != null && columnAlias.equalsIgnoreCase("FAILURE_THRESHOLD")) {
                tabList1 = getHistoryTabList(request, response, "b", false);
            } else {
                // This tab carries empty data and column lists. getLockoutDetails later returns
                // the filled tab under the same "tabId_1" identifiers.
                tabMap.put("tabData", returnListMap);
                tabMap.put("tabInputParams", reportInputParams);
                tabList.add(tabMap);
                tabList1 = getHistoryTabList(request, response, "b", false);
            }
            for (int i = 0; i < tabList1.size(); i++) {
                tabList.add(tabList1.get(i));
            }
            HashMap<Object, Object> subReportListMap = new HashMap<Object, Object>();
            subReportListMap.put("subReportList", tabList);
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap(subReportListMap)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a single extranet account-logon tab with empty rows, a zero count and a loading
     * message. If any step throws, the list is returned without that tab.
     */
    private ArrayList<HashMap<String, Object>> getExtranetHistoryTabList(HttpServletRequest request, HttpServletResponse response, String fl, boolean data) {
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        HashMap<String, Object> inputParamsMap = null;
        ArrayList<HashMap<String, Object>> tabList = new ArrayList<HashMap<String, Object>>();
        try {
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject reportInputParams = reportReqData.getJSONObject("inputParams");
            Long reportcvId = reportReqData.optLong("cvId");
            String domainName = reportReqData.optString("domainName");
            String timeGenerated = reportInputParams.optString("timeGenerated");
            HashMap<String, Object> inputParams = new HashMap<String, Object>();
            inputParams.put("domainName", domainName);
            Long reportId = reportReqData.getLong("reportId");
            String accountName = reportInputParams.optString("userName");
            // The account name is wrapped in single quotes, so jdoe becomes 'jdoe'.
            StringBuilder nameBuilder = new StringBuilder();
            nameBuilder.append("'");
            nameBuilder.append(accountName);
            nameBuilder.append("'");
            JSONObject reportInputParams2 = null;
            // The request JSON is parsed again, so the changes below do not touch the inputParams
            // object read earlier.
            JSONObject reportReqData2 = new JSONObject(request.getParameter("JSONString"));
            reportInputParams2 = reportReqData2.getJSONObject("inputParams");
            String name = "Extranet";
            HashMap<String, Object> tabMap = new HashMap<String, Object>();
            ArrayList<HashMap<String, Object>> columnList = new ArrayList<HashMap<String, Object>>();
            ArrayList<String> reportsList = new ArrayList<String>();
            // Range: one day before the event up to four minutes after it
            Long startTime = Long.parseLong(timeGenerated) - 24 * 60 * 60L;
            inputParamsMap = ReportHandlerUtil.getInstance().getInputParamsValues(inputParams, domainName, reportId);
            inputParamsMap.put("TO", Long.valueOf(Long.parseLong(timeGenerated) + 4 * 60L).toString());
            inputParamsMap.put("FROM", startTime.toString());
            inputParamsMap.put("userName", nameBuilder.toString());
            reportcvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15057");
            int count = 0;
            reportInputParams2.put("emptyTableMessage", "Loading Data");
            reportInputParams2.put("cvId", reportcvId);
            // Only tabId carries the fl suffix; tabIdh and tabName do not.
            reportInputParams2.put("tabId", "tabId_" + name + "_" + reportcvId + fl);
            reportInputParams2.put("tabIdh", "#tabId_" + name + "_" + reportcvId);
            reportInputParams2.put("tabName", "tabName" + reportcvId);
            reportInputParams2.put("tabDisplayName", rb.getString("adap.reports.view_computers.tab_heading.Account_Logon"));
            reportInputParams2.put("totalCount", count);
            reportInputParams2.put("domainName", domainName);
            // Seconds are converted to milliseconds for Date. The heading's end time is
            // timeGenerated itself, not the TO value with four minutes added.
            Date FROM = new Date(startTime * 1000L);
            Date TO = new Date(Long.parseLong(timeGenerated) * 1000L);
            String headingString = rb.handleGetObject("adap.Reports.AuditReports.From_Time_To_Time", new String[]{TimeUtil.getSimpleDateFormat(FROM), TimeUtil.getSimpleDateFormat(TO)});
            reportInputParams2.put("filterText", headingString);
            reportInputParams2.put("hideFilterTextClose", true);
            tabMap.put("tabInputParams", reportInputParams2);
            HashMap<String, Object> tableData = new HashMap<String, Object>();
            tableData.put("tableDataList", reportsList);
            tableData.put("tableColumnList", columnList);
            tabMap.put("tabData", tableData);
            tabList.add(tabMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tabList;
    }

    /**
     * Writes one lockout-analyzer tab for a caller machine. It first resolves the machine against
     * the stored computer records, then falls back to a domain picker when the machine cannot be
     * found or is not Windows.
     */
    public void getLockoutDetails(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject reportInputParams = null;
            reportInputParams = reportReqData.getJSONObject("inputParams");
            String uniqueId = reportInputParams.optString("uniqueId");
            String reportId = reportReqData.optString("reportId");
            String computerName = reportInputParams.optString("computerName");

            String domainName = reportReqData.optString("domainName");
            String machineDomainName = reportReqData.optString("machineDomainName", domainName);
            JSONArray domainList = new JSONArray();
            String userName = reportInputParams.optString("userName");
            Boolean retry = reportInputParams.getBoolean("retry");
            Boolean showConfiguredDomainsList = reportInputParams.getBoolean("showConfiguredDomainsList");
            Boolean manualFetch = reportInputParams.optBoolean("manualFetch", false);
            boolean flag = false;
            // If callerMachineName is empty.
            if (computerName.equalsIgnoreCase("-")) {
                showConfiguredDomainsList = true;
                reportInputParams.put("emptyTableMessage", rb.getString("adap.HistoryDetails.not_part_of_any_configured_domain") + "(" + rb.getString("adap.AUDColumnConfiguration.displayname.Caller_Machine_Name") + ": " + computerName + ")");
            }
            if (!showConfiguredDomainsList) {
                // Values made only of digits and dots are treated as an IP and resolved to a host
                // name first. An empty computerName also matches this pattern.
                if (computerName.matches("[0-9.]*")) {
                    Row r = new Row("AUDLogonInfo");
                    r.set("SOURCE", "-");
                    computerName = FileAuditIpResolverUtil.getHostNameforIP(computerName, r, false);
                }
                Criteria criteria1 = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "NAME"), computerName, 0);
                criteria1 = criteria1.or(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DNS_NAME"), computerName, 0));
                Criteria criteria = criteria1.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"), machineDomainName, 0));
                DataObject d = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", criteria);
                // With manualFetch the domain was chosen explicitly, so only the exact
                // name-plus-domain match is accepted and none of the fallbacks below apply.
                if (d.isEmpty() && !manualFetch) {
                    d = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", criteria1);
                    if (d.isEmpty()) {
                        // Fallback for fully qualified names: "host.corp.local" is retried as
                        // "host" by NAME alone. Names made only of digits, dots and backslashes
                        // are skipped, so an unresolved IP is never cut at its first dot.
                        if (!computerName.matches("[\\\\0-9.]*") && computerName.indexOf(".") != -1) {
                            computerName = computerName.substring(0, computerName.indexOf("."));
                            criteria1 = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "NAME"), computerName, 0);
                            d = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", criteria1);
                        }
                        if (d.isEmpty()) {
                            showConfiguredDomainsList = true;
                            reportInputParams.put("emptyTableMessage", rb.getString("adap.HistoryDetails.not_part_of_any_configured_domain") + "(" + rb.getString("adap.AUDColumnConfiguration.displayname.Caller_Machine_Name") + ": " + computerName + ")");
                        }
                    }
                }
                // From here on, computerName and machineDomainName are the stored values, not the
                // ones from the request.
                if (!d.isEmpty()) {
                    // If a record is found, take the computer name, DNS name and domain name from the DB
                    Row row = d.getFirstRow("ADSMComputerGeneralDetails");
                    reportInputParams.put("machineDomainName", (String) row.get("DOMAIN_NAME"));
                    reportInputParams.put("computerDNSName", (String) row.get("DNS_NAME"));

                    computerName = (String) row.get("NAME");
                    machineDomainName = (String) row.get("DOMAIN_NAME");
                    reportInputParams.put("computerName", computerName);
                    String os = (String) row.get("OPERATING_SYSTEM");

                    // A missing OS or a non-Windows OS cannot be examined. Setting retry and flag
                    // skips both the stored-result lookup and row building, so the table stays
                    // empty and shows this message.
                    if (os == null || !os.toLowerCase().contains("windows")) {
                        reportInputParams.put("emptyTableMessage", rb.getString("adap.LockoutDetails.Not_windows_os") + "(" + rb.getString("adap.AUDColumnConfiguration.displayname.Caller_Machine_Name") + ": " + computerName + ")");
                        retry = true;
                        flag = true;
                        showConfiguredDomainsList = true;
                    }
                } else {
                    showConfiguredDomainsList = true;
                    reportInputParams.put("emptyTableMessage", rb.getString("adap.HistoryDetails.not_part_of_any_configured_domain") + "(" + rb.getString("adap.AUDColumnConfiguration.displayname.Caller_Machine_Name") + ": " + computerName + ")");
                }
            }
            // Whenever the domain picker is shown, retry and flag are forced. No stored results
            // are read and no rows are built, and the picker lists the session user's domains with
            // the same name and value.
            if (showConfiguredDomainsList) {
                retry = true;
                flag = true;
                HttpSession session = request.getSession();
                ADAPAuthObject authObject = (ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ");
                ArrayList domains = authObject.getDomainsList();
                for (int i = 0; i < domains.size(); i++) {
                    JSONObject domainObject = new JSONObject();
                    domainObject.put("name", domains.get(i));
                    domainObject.put("value", domains.get(i));
                    domainList.put(domainObject);
                }
            }
            HashMap<String, String> map = null;
            // retry means the stored per-component results are not read. The map stays empty, and
            // the table gets placeholder rows unless flag is set.
            if (!retry) {
                map = AccountLockoutUtil.getInstance().getFromDBEmber(uniqueId, reportId);
            } else {
                map = new HashMap<String, String>();
            }
            String uvhString = "AUDCVConfig:cv_id:15037";
            Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
            Criteria crit = new Criteria(Column.getColumn("AUDTableViewConfig", "CV_ID"), cvId, 0);
            DataObject dob = CommonUtil.getPersistence().get("AUDTableViewConfig", crit);
            HashMap<String, String> tableDetails = new HashMap<String, String>();
            if (!dob.isEmpty()) {
                Row r = dob.getFirstRow("AUDTableViewConfig");
                List<String> al = r.getColumns();

                for (int i = 0; i < al.size(); i++) {
                    String key = String.valueOf(al.get(i));
                    String value = String.valueOf(r.get(al.get(i)));
                    tableDetails.put(key, value);
                }
            }

            ArrayList<HashMap<String, Object>> tableAllColumnList = ReportUtil.getInstance().getVisibleColumnList(cvId, true, true, true, null, null, rb);
            ArrayList<HashMap<String, Object>> reportList = new ArrayList<HashMap<String, Object>>();
            if (!flag) {
                reportList = getLockoutTableData(map, tableAllColumnList, computerName, rb);
            }
            HashMap<String, Object> returnListMap = new HashMap<String, Object>();
            returnListMap.put("tableDataList", reportList);
            returnListMap.put("tableColumnList", tableAllColumnList);
            // These are the same tab identifiers as the placeholder first tab built in
            // getLockoutDetailsTabList.
            reportInputParams.put("cvId", 1);
            reportInputParams.put("tabId", "tabId_1");
            reportInputParams.put("tabIdh", "#tabId_1");
            reportInputParams.put("tabName", "tabName_1");
            // reportId comes from optString, so a missing value is "" and parseLong throws. The
            // catch below only prints the trace, and no response is written.
            if (Long.valueOf(Long.parseLong(reportId)).equals(DBObjectUtil.getUVHValues("AUDReports", "AUDReports:audit_report_id:57"))) {
                reportInputParams.put("tabDisplayName", rb.getString("adap.reports.view_computers.tab_heading.Logon_Failure_Analyzer_for_user") + userName);
            } else {
                reportInputParams.put("tabDisplayName", rb.getString("adap.reports.view_computers.tab_heading.Lockout_Analyzer_for_user") + userName);
            }
            reportInputParams.put("showRefresh", true);
            reportInputParams.put("showConfiguredDomainsList", showConfiguredDomainsList);
            reportInputParams.put("callerMachineName", computerName);
            reportInputParams.put("domainsList", domainList);
            reportInputParams.put("selectedDomain", machineDomainName);
            reportInputParams.put("analyzer", true);
            reportInputParams.put("showHelp", true);
            ArrayList<HashMap<String, Object>> tabList = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> tabMap = new HashMap<String, Object>();
            tabMap.put("tabData", returnListMap);
            tabMap.put("tabInputParams", reportInputParams);
            // dataIsEmpty is true exactly when placeholder "Fetching data" rows were returned.
            // When flag is set the table has no rows at all and this stays false.
            if (map.isEmpty() && !flag) {
                tabMap.put("dataIsEmpty", true);
            } else {
                tabMap.put("dataIsEmpty", false);
            }
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap(tabMap)));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds one row per lockout component. Each row has one cell per entry in tableAllColumnList,
     * in the same order. On an exception, the rows built so far are returned.
     */
    public ArrayList<HashMap<String, Object>> getLockoutTableData(HashMap<String, String> map, ArrayList<HashMap<String, Object>> tableAllColumnList, String computerName, AdventNetResourceBundle rb) throws Exception {
        ArrayList<HashMap<String, Object>> rowList = new ArrayList<HashMap<String, Object>>();
        try {
            if (!map.isEmpty()) {
                int i = 0;
                Iterator itr = map.keySet().iterator();
                while (itr.hasNext()) {
                    ArrayList<HashMap<String, Object>> colList = new ArrayList<HashMap<String, Object>>();
                    HashMap<String, Object> rowMap = new HashMap<String, Object>();
                    String key = (String) itr.next();
                    // Row i takes its component and analyze names from COMPONENT_NAME[i] and
                    // ANALYZE_NAME[i], not from the map key. So the map must hold no more entries
                    // than those arrays, and the key order does not matter. The result text is
                    // looked up by component name, so the map should be keyed by those same names.
                    String componentName = AccountLockoutUtil.COMPONENT_NAME[i];
                    String dataList = map.get(componentName);
                    for (int j = 0; j < tableAllColumnList.size(); j++) {
                        HashMap<String, Object> columnMap = new HashMap<String, Object>();
                        HashMap<String, Object> colConfigMap = tableAllColumnList.get(j);
                        //setting row details based on their column alias names.
                        if (colConfigMap.get("columnalias").equals("COMPONENT_NAME")) {
                            String rowValue = rb.getString(AccountLockoutUtil.COMPONENT_NAME[i]);
                            columnMap.put("isData", true);
                            columnMap.put("visible", true);
                            columnMap.put("columnValue", rowValue);
                            columnMap.put("escapehtml", true);
                            columnMap.put("analyzeName", AccountLockoutUtil.ANALYZE_NAME[i]);
                            columnMap.put("columnalias", colConfigMap.get("columnalias"));
                            columnMap.put(colConfigMap.get("columnalias").toString(), rowValue);
                        } else if (colConfigMap.get("columnalias").equals("COMPUTER_NAME")) {
                            columnMap.put("isData", true);
                            columnMap.put("visible", true);
                            columnMap.put("columnValue", computerName);
                            columnMap.put("escapehtml", true);
                            columnMap.put("columnalias", colConfigMap.get("columnalias"));
                            columnMap.put(colConfigMap.get("columnalias").toString(), computerName);
                        } else if (colConfigMap.get("columnalias").equals("RESULTS")) {
                            // The applications component always gets a link. The owa component
                            // gets one only when its result text contains neither the localized
                            // "nothing found" text nor "error" (in any case). Every other
                            // component shows its text as data.
                            if (componentName.equalsIgnoreCase("adap.audLockoutExaminer.applications") || (componentName.equalsIgnoreCase("adap.audLockoutExaminer.owa") && !(dataList.contains(rb.getString("adap.AccountLockoutUtil.Nothing_found")) || dataList.toLowerCase().contains("error")))) {
                                columnMap.put("isLink", true);
                                columnMap.put("linkText", rb.getString("adap.common.text.policy_update_link.click_here"));
                                columnMap.put("actionName", "switchTab");
                                Long reportcvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:30003");
                                columnMap.put("columnValue", "");
                                // The trailing "b" matches the fl suffix passed when the history
                                // tabs are built in getLockoutDetailsTabList, whose tab ids are
                                // "tabId_" + name + "_" + cvId + fl. switchTab looks up the target
                                // tab by this id.
                                String link = "tabId_sync_" + reportcvId.toString() + "b";

                                if (componentName.equalsIgnoreCase("adap.audLockoutExaminer.applications")) {
                                    reportcvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:30000");
                                    link = "tabId_ws_" + reportcvId.toString() + "b";
                                }
                                columnMap.put("link", link);
                            } else {
                                columnMap.put("isData", true);
                                columnMap.put("columnValue", dataList);
                                // Results that found nothing or reported an error are marked for
                                // refresh, so that single row can be fetched again.
                                if (dataList.contains(rb.getString("adap.AccountLockoutUtil.Nothing_found")) || dataList.toLowerCase().contains("error")) {
                                    columnMap.put("isRefresh", true);
                                }
                            }
                            columnMap.put("visible", true);
                            columnMap.put("columnalias", colConfigMap.get("columnalias"));
                            columnMap.put(colConfigMap.get("columnalias").toString(), dataList);
                        }
                        // A column whose alias matches none of the three still adds an empty map.
                        // This keeps each row's cells aligned by position with tableAllColumnList.
                        colList.add(columnMap);
                    }
                    i++;
                    rowMap.put("columnValues", colList);
                    rowList.add(rowMap);
                }
            } else {
                // With no lockout results, every component gets a placeholder row showing
                // "Fetching data". The number of rows is always COMPONENT_NAME.length.
                for (int i = 0; i < AccountLockoutUtil.COMPONENT_NAME.length; i++) {
                    ArrayList<HashMap<String, Object>> colList = new ArrayList<HashMap<String, Object>>();
                    HashMap<String, Object> rowMap = new HashMap<String, Object>();
                    for (int j = 0; j < tableAllColumnList.size(); j++) {
                        HashMap<String, Object> columnMap = new HashMap<String, Object>();
                        HashMap<String, Object> colConfigMap = tableAllColumnList.get(j);
                        //setting row details based on their respective column alias names.
                        if (colConfigMap.get("columnalias").equals("COMPONENT_NAME")) {
                            String rowValue = rb.getString(AccountLockoutUtil.COMPONENT_NAME[i]);
                            columnMap.put("isData", true);
                            columnMap.put("visible", true);
                            columnMap.put("columnValue", rowValue);
                            columnMap.put("escapehtml", true);
                            columnMap.put("analyzeName", AccountLockoutUtil.ANALYZE_NAME[i]);
                            columnMap.put("columnalias", colConfigMap.get("columnalias"));
                            columnMap.put(colConfigMap.get("columnalias").toString(), rowValue);
                        } else if (colConfigMap.get("columnalias").equals("COMPUTER_NAME")) {
                            columnMap.put("isData", true);
                            columnMap.put("visible", true);
                            columnMap.put("columnValue", computerName);
                            columnMap.put("escapehtml", true);
                            columnMap.put("columnalias", colConfigMap.get("columnalias"));
                            columnMap.put(colConfigMap.get("columnalias").toString(), computerName);
                        } else if (colConfigMap.get("columnalias").equals("RESULTS")) {
                            columnMap.put("isData", true);
                            columnMap.put("visible", true);
                            columnMap.put("columnValue", "Fetching data");
                            columnMap.put("columnalias", colConfigMap.get("columnalias"));
                            columnMap.put(colConfigMap.get("columnalias").toString(), "Fetching Data");
                        }
                        colList.add(columnMap);
                    }
                    rowMap.put("columnValues", colList);
                    rowList.add(rowMap);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rowList;
    }

}
