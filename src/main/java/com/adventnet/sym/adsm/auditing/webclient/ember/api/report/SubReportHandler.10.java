package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.accountLockout.AccountLockoutUtil;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.server.useractivity.UserActivityUtil;
import com.adventnet.sym.adsm.auditing.server.userworkhours.UWHCrunchUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONObject;

public class SubReportHandler {

    /**
     * Any failure, including missing JSONString or inputParams, is printed and swallowed, so the
     * client then gets no response body.
     */
    public void getLockoutDetailsFromNative(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {

            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportInputParams = null;
            reportInputParams = reportReqData.getJSONObject("inputParams");
            final String uniqueId = reportInputParams.optString("uniqueId");
            final String computerName = reportInputParams.optString("computerName");
            final String userName = reportInputParams.optString("userName");
            final String domainName = reportReqData.optString("machineDomainName");
            final String analyzeName = reportInputParams.optString("analyzeName");
            final String reportId = reportReqData.optString("reportId");
            // If no DNS name is sent, the plain computer name is used for the CAS check.
            final String computerDNSName = reportInputParams.optString("computerDNSName", computerName);
            boolean isCAS = false;
            // The CAS check runs only for owa and activesync; every other analysis passes false.
            if (analyzeName.equalsIgnoreCase("owa") || analyzeName.equalsIgnoreCase("activesync")) {
                isCAS = this.isCASExchangeServer(computerName, computerDNSName, domainName);
            }
            final HashMap resultMap = ADHandler.getComponentList(domainName, userName, computerName, analyzeName, isCAS);
            final HashMap map = AccountLockoutUtil.getInstance().getUIStringEmber(userName, domainName, resultMap, analyzeName);
            // The UI string is built even on failure; the DB row is added only when the component
            // lookup reported no errorMessage.
            if (!resultMap.containsKey("errorMessage")) {
                AccountLockoutUtil.getInstance().addInDBEmber(resultMap, userName, domainName, uniqueId, reportId);
            }
            final HashMap<Object, Object> subReportListMap = new HashMap<Object, Object>();
            subReportListMap.put("analyzeName", analyzeName);
            subReportListMap.put("analyzeValue", map.get("resultString"));
            // "applications" always gets a tab link instead of text. "owa" gets one only when
            // resultString contains neither the localized "nothing found" text nor "error" in any
            // case. resultString must be a non-null String for "owa".
            if (analyzeName.equalsIgnoreCase("applications") || (analyzeName.equalsIgnoreCase("owa") && !((String) map.get("resultString")).contains(rb.getString("adap.AccountLockoutUtil.Nothing_found")) && !((String) map.get("resultString")).toLowerCase().contains("error"))) {
                subReportListMap.put("analyzeValue", "");
                subReportListMap.put("linkText", rb.getString("adap.common.text.policy_update_link.click_here"));
                subReportListMap.put("actionName", "switchTab");
                Long reportcvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:30003");
                // The link is the prefix, the cv id, then "b"; an id of 7 gives "tabId_sync_7b".
                String link = "tabId_sync_" + reportcvId.toString() + "b";
                if (analyzeName.equalsIgnoreCase("applications")) {
                    reportcvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:30000");
                    link = "tabId_ws_" + reportcvId.toString() + "b";
                }
                subReportListMap.put("link", link);
            }
            // get throws if "index" is missing, unlike the optString reads above, so no response
            // is sent.
            subReportListMap.put("index", reportInputParams.get("index"));
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(subReportListMap)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void getLogonDuration(HttpServletRequest request, HttpServletResponse response) {
        try {
            ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject jsnObject = reportReqData.getJSONObject("inputParams");
            String userName = "";
            String sourceName = "";
            // Keys match case-insensitively. A missing key leaves the value as "".
            for (Iterator it = jsnObject.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                if (key.equalsIgnoreCase("userName")) {
                    userName = jsnObject.get(key).toString();
                    continue;
                }
                if (key.equalsIgnoreCase("sourceName")) {
                    sourceName = jsnObject.get(key).toString();
                }
            }
            UserActivityUtil.getInstance().getSubReportList(userName, sourceName);
            final HashMap<String, Object> returnListMap = new HashMap<String, Object>();
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void getLogonSubReports(HttpServletRequest request, HttpServletResponse response) {
        try {
            String userName = "";
            String sourceName = "";
            final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject jsnObject = reportReqData.getJSONObject("inputParams");
            for (Iterator it = jsnObject.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                if (key.equalsIgnoreCase("userName")) {
                    userName = jsnObject.get(key).toString();
                    continue;
                }
                if (key.equalsIgnoreCase("sourceName")) {
                    sourceName = jsnObject.get(key).toString();
                }
            }
            final ArrayList<HashMap> list = UserActivityUtil.getInstance().getSubReportList(userName, sourceName);
            final ArrayList<HashMap> rowList = new ArrayList<HashMap>();
            // Each output row carries exactly these four cells in this order; any other keys in
            // the row map are dropped.
            final String[] columnKey = {"LOCKTIME", "UNLOCKTIME", "DURATION", "STATUS"};
            for (HashMap rowMap : list) {
                HashMap cloneRowMap = (HashMap) rowMap.clone();
                final HashMap columnValsMap = new HashMap();
                final ArrayList rowValList = new ArrayList();
                for (final String keyName : columnKey) {
                    final HashMap rowValMap = new HashMap();
                    final Object columnValue = cloneRowMap.get(keyName);
                    rowValMap.put("columnValue", columnValue);
                    rowValMap.put("escapehtml", true);
                    rowValMap.put("isData", true);
                    rowValMap.put("visible", true);
                    rowValMap.put("columnalias", keyName);
                    rowValList.add(rowValMap);
                }
                columnValsMap.put("columnValues", rowValList);
                rowList.add(columnValsMap);
            }
            final Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15052");
            final ArrayList<HashMap<String, Object>> columnList = ReportUtil.getInstance().getVisibleColumnList(cvId, Boolean.valueOf(true), true, true, null, null, rb);
            // The request's own inputParams are extended with the tab ids and echoed back as
            // tabInputParams, so the client keeps its original parameters.
            jsnObject.put("cvId", cvId);
            jsnObject.put("tabId", "tabId_" + cvId);
            jsnObject.put("tabIdh", "#tabId_" + cvId);
            jsnObject.put("tabName", "tabName_" + cvId);
            jsnObject.put("tabDisplayName", rb.getString("adap.AUDReports.title.User_Active_Idle_Time"));

            ArrayList<HashMap<String, Object>> tabList = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> tabMap = new HashMap<String, Object>();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("tableDataList", rowList);
            map.put("tableColumnList", columnList);
            tabMap.put("tabData", map);
            tabMap.put("tabInputParams", jsnObject);
            tabList.add(tabMap);

            HashMap<String, Object> subReportListMap = new HashMap<String, Object>();
            subReportListMap.put("subReportList", tabList);

            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(subReportListMap)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void getActiveHoursSubReports(HttpServletRequest request, HttpServletResponse response) {
        try {
            String dayString = "";
            String userName = "";
            String sourceName = "";
            String domainName = "";
            String totalHours = "0";
            String firstcolVal = "";
            final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject jsnObject = reportReqData.getJSONObject("inputParams");
            // Keys match case-insensitively. If two keys differ only in case, whichever the
            // JSONObject iterates last wins, and that order is not defined.
            for (Iterator it = jsnObject.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                if (key.equalsIgnoreCase("dayString")) {
                    dayString = jsnObject.get(key).toString();
                    continue;
                }
                if (key.equalsIgnoreCase("userName")) {
                    userName = jsnObject.get(key).toString();
                    userName = CommonUtil.sanitizeInput(userName);
                    continue;
                }
                if (key.equalsIgnoreCase("sourceName")) {
                    sourceName = jsnObject.get(key).toString();
                    sourceName = CommonUtil.sanitizeInput(sourceName);
                }
            }
            domainName = reportReqData.optString("domainName");
            final Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15101");
            final DataObject domainDO = DomainHandler.getDomainDetailsDO(domainName);
            String domainFlatName = domainName;
            // With no configuration row for the domain, the DNS name is also used as the flat
            // name.
            if (!domainDO.isEmpty()) {
                final Row row = domainDO.getFirstRow("ADSMDomainConfiguration");
                domainFlatName = row.get("DOMAIN_FLAT_NAME").toString();
            }
            final HashMap paramsMap = new HashMap();
            paramsMap.put("domainDNSName", domainName);
            paramsMap.put("domainFlatName", domainFlatName);
            paramsMap.put("objectClass", "user");
            paramsMap.put("FROMDATEVALUE", dayString);
            paramsMap.put("userName", userName);
            paramsMap.put("machinName", sourceName);
            // i tracks the index of the current subList in list, and is used both for the next-row
            // lookup and for the last-row test.
            Integer i = 0;
            Integer fromIdle = 0;
            Integer toIdle = 0;
            final ArrayList<ArrayList<HashMap>> list = UWHCrunchUtil.getInstance().getRowList(cvId, paramsMap);
            final ArrayList<HashMap> rowList = new ArrayList<HashMap>();
            @SuppressWarnings("unchecked")
            ArrayList<ArrayList<HashMap>> cloneList = (ArrayList) list.clone();
            // The shallow clone minus its first element is the list shifted by one, so
            // cloneList.get(i) is the row after subList i; the original list is left intact. An
            // empty list throws here, the catch below swallows it, and no response is written.
            final ArrayList<HashMap> removeList = cloneList.remove(0);
            for (final ArrayList<HashMap> subList : list) {
                HashMap columnValsMap = new HashMap<Object, Object>();
                final ArrayList rowValList = new ArrayList();
                final HashMap bgMapVal = new HashMap();
                // The first pass collects the background-column remarks by alias, so INTIME and
                // OUTTIME can append them in the second pass whatever the column order. Every
                // column map must carry a non-null BGCOLUMN, or the unboxing throws.
                for (final HashMap bgColMap : subList) {
                    final HashMap bgCloneRMap = (HashMap) bgColMap.clone();
                    if ((Boolean) bgCloneRMap.get("BGCOLUMN")) {
                        bgMapVal.put(bgCloneRMap.get("COLUMNALIAS"), UserActivityUtil.getInstance().getRemark((bgCloneRMap.get("COLUMN_VALUE") != null) ? bgCloneRMap.get("COLUMN_VALUE").toString() : ""));
                    }
                }
                Object idleVal = "0";
                Object idleValStr = "";
                // The last row has no following row, so idleVal stays "0" and idleValStr stays "".
                // With 3 rows cloneList holds 2: rows 0 and 1 read rows 1 and 2, and row 2 skips
                // this block.
                if (cloneList.size() != i) {
                    final ArrayList<HashMap> cloneSubList = cloneList.get(i);
                    for (final HashMap cloneColMap : cloneSubList) {
                        if (cloneColMap.get("COLUMNALIAS").toString().equalsIgnoreCase("INTIME1")) {
                            idleVal = cloneColMap.get("COLUMN_VALUE");
                        } else if (cloneColMap.get("COLUMNALIAS").toString().equalsIgnoreCase("INTIME")) {
                            idleValStr = cloneColMap.get("COLUMN_VALUE");
                        } else {
                            if (!cloneColMap.get("COLUMNALIAS").toString().equalsIgnoreCase("EXTRA_COLUMN1")) {
                                continue;
                            }
                            // This builds on the INTIME value only if INTIME comes before
                            // EXTRA_COLUMN1 in the sub list; a later INTIME overwrites the
                            // appended remark.
                            idleValStr = idleValStr + " " + UserActivityUtil.getInstance().getRemark(cloneColMap.get("COLUMN_VALUE").toString());
                        }
                    }
                }
                // These are reset per row so one row's idle values never carry into the next row's
                // TOTALHOURS1.
                fromIdle = 0;
                toIdle = 0;
                Object idleInTime = "";
                Object idleOutTime = "";
                for (final HashMap colMap : subList) {
                    final HashMap cloneRowMap = (HashMap) colMap.clone();
                    if (!(Boolean) cloneRowMap.get("BGCOLUMN")) {
                        HashMap rowValMap = new HashMap();
                        Object columnValue = cloneRowMap.get("COLUMN_VALUE");
                        if (cloneRowMap.get("COLUMNALIAS").toString().equalsIgnoreCase("INTIME")) {
                            columnValue = columnValue + " " + bgMapVal.get("EXTRA_COLUMN1");
                        } else if (cloneRowMap.get("COLUMNALIAS").toString().equalsIgnoreCase("OUTTIME")) {
                            columnValue = columnValue + " " + bgMapVal.get("EXTRA_COLUMN2");
                            idleInTime = columnValue;
                        } else if (cloneRowMap.get("COLUMNALIAS").toString().equalsIgnoreCase("INTIME1")) {
                            // A zero from the next row blanks the idle cells of this row. A
                            // non-numeric value throws NumberFormatException, which drops the
                            // whole response.
                            fromIdle = new Integer(idleVal.toString());
                            columnValue = ((fromIdle == 0) ? "" : idleValStr);
                        } else if (cloneRowMap.get("COLUMNALIAS").toString().equalsIgnoreCase("OUTTIME1")) {
                            toIdle = new Integer(columnValue.toString());
                            // The last row has no following session, so its OUTTIME1 cell is
                            // blank. Otherwise it shows this row's OUTTIME text, which is captured
                            // only if OUTTIME comes earlier in the sub list.
                            columnValue = ((i == list.size() - 1) ? "" : idleInTime);
                        } else if (cloneRowMap.get("COLUMNALIAS").toString().equalsIgnoreCase("TOTALHOURS1")) {
                            // Idle time is the next row's INTIME1 minus this row's OUTTIME1, e.g.
                            // 5400 - 3600 = 1800. This relies on INTIME1 and OUTTIME1 coming
                            // before TOTALHOURS1 in the sub list, since fromIdle and toIdle are
                            // reset to 0 for every row.
                            columnValue = ((fromIdle == 0) ? "" : TimeUtil.getIdleDuration(new Long(fromIdle - toIdle)));
                            rowValMap.put("colClass", "text-danger");
                        } else if (cloneRowMap.get("COLUMNALIAS").toString().equalsIgnoreCase("TOTALHOURS")) {
                            rowValMap.put("colClass", "text-primary");
                        }
                        rowValMap.put("columnValue", columnValue);
                        rowValMap.put("escapehtml", true);
                        rowValMap.put("isData", true);
                        rowValMap.put("visible", true);
                        rowValMap.put("columnalias", "COLUMNALIAS");
                        rowValList.add(rowValMap);
                    }
                }
                ++i;
                columnValsMap.put("columnValues", rowValList);
                rowList.add(columnValsMap);
            }
            final ArrayList<HashMap<String, Object>> columnList = ReportUtil.getInstance().getVisibleColumnList(cvId, Boolean.valueOf(true), true, true, null, null, rb);
            jsnObject.put("cvId", cvId);
            jsnObject.put("tabId", "tabId_" + cvId);
            jsnObject.put("tabIdh", "#tabId_" + cvId);
            jsnObject.put("tabName", "tabName_" + cvId);
            // The tab title is derived from the requested day, not from a resource bundle key.
            jsnObject.put("tabDisplayName", TimeUtil.getDayValue(dayString));

            ArrayList<HashMap<String, Object>> tabList = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> tabMap = new HashMap<String, Object>();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("tableDataList", rowList);
            map.put("tableColumnList", columnList);
            tabMap.put("tabData", map);
            tabMap.put("tabInputParams", jsnObject);
            tabList.add(tabMap);

            HashMap<String, Object> subReportListMap = new HashMap<String, Object>();
            subReportListMap.put("subReportList", tabList);

            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(subReportListMap)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void getCertificateSubReports(HttpServletRequest request, HttpServletResponse response) {
        try {
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject reportInputParams = reportReqData.getJSONObject("inputParams");
            final String action = reportInputParams.optString("action");
            String subReportValue = null;
            String uvhString;
            // "managerPermission" is matched case-sensitively, while the other actions ignore
            // case. An unmatched or empty action falls through to the last view.
            if (action.equals("managerPermission")) {
                uvhString = "AUDCVConfig:cv_id:55158";
            } else if (action.equalsIgnoreCase("CT-Changes")) {
                uvhString = "AUDCVConfig:cv_id:55159";
            } else if (action.equalsIgnoreCase("Certificate-Template") || action.equalsIgnoreCase("Request-Attribute")) {
                uvhString = "AUDCVConfig:cv_id:55160";
            } else {
                uvhString = "AUDCVConfig:cv_id:55161";
            }
            Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
            if (reportInputParams.has("value")) {
                subReportValue = reportInputParams.optString("value");
            }
            // The column list is fetched first because each loader below takes it to shape its
            // rows.
            ArrayList<HashMap<String, Object>> tableAllColumnList = ReportUtil.getInstance().getVisibleColumnList(cvId, Boolean.valueOf(true), true, true, null, null, rb);
            // A missing "value" is passed to the loaders as "".
            subReportValue = ((subReportValue == null) ? "" : subReportValue);
            ArrayList<HashMap<String, Object>> reportList;
            if (action.equals("managerPermission")) {
                reportList = ReportUtil.getInstance().getManagerPermission(subReportValue, tableAllColumnList);
            } else if (action.equalsIgnoreCase("CT-Changes")) {
                reportList = ReportUtil.getInstance().getCertificateChangesList(subReportValue, tableAllColumnList);
            } else if (action.equalsIgnoreCase("Certificate-Template") || action.equalsIgnoreCase("Request-Attribute")) {
                reportList = ReportUtil.getInstance().getPropertyNameValueList(subReportValue, tableAllColumnList);
            } else {
                reportList = ReportUtil.getInstance().getPermissionChangesListNew(subReportValue, tableAllColumnList);
            }
            // An empty result still returns the table, with a message in the input params for the
            // client to show.
            if (reportList.size() == 0) {
                reportInputParams.put("emptyTableMessage", rb.getString("adap_common.no_ad_objects_available"));
            }
            HashMap<String, Object> returnListMap = new HashMap<String, Object>();
            returnListMap.put("tableDataList", reportList);
            returnListMap.put("tableColumnList", tableAllColumnList);
            reportInputParams.put("cvId", cvId);
            reportInputParams.put("tabId", "tabId_" + cvId);
            reportInputParams.put("tabIdh", "#tabId_" + cvId);
            reportInputParams.put("tabName", "tabName_" + cvId);
            if (action.equalsIgnoreCase("CT-Changes")) {
                reportInputParams.put("tabDisplayName", rb.getString("adap.CertificateServiceTransformer.text.template_changes"));
            } else if (action.equalsIgnoreCase("Certificate-Template")) {
                reportInputParams.put("tabDisplayName", rb.getString("adap.CertificateServiceTransformer.text.certificate_template_attributes"));
            } else if (action.equalsIgnoreCase("Request-Attribute")) {
                reportInputParams.put("tabDisplayName", rb.getString("adap.CertificateServiceTransformer.text.request_attributes"));
            } else {
                reportInputParams.put("tabDisplayName", rb.getString("adap.ADAPUserRoleActions.action_name.Permission_Changes"));
            }
            ArrayList<HashMap<String, Object>> tabList = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> tabMap = new HashMap<String, Object>();
            tabMap.put("tabData", returnListMap);
            tabMap.put("tabInputParams", reportInputParams);
            tabList.add(tabMap);
            HashMap<String, Object> subReportListMap = new HashMap<String, Object>();
            subReportListMap.put("subReportList", tabList);
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(subReportListMap)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
