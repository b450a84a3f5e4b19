package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.delegation.AuditDelegationHandler;
import com.adventnet.sym.adsm.auditing.server.gpo.PDCHandler;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.server.reports.SearchReports;
import com.adventnet.sym.adsm.auditing.server.reports.customreport.CustomReportHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.TabConfigHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;
import com.adventnet.sym.adsm.common.server.wengine.FileUpdateScheduler;
import com.adventnet.taskengine.TaskContext;
import com.calvodex.ads.fw.reports.favourites.MyFavRepHandler;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReportHandler {

     public void searchReports(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        final JSONArray resultantList = new JSONArray();
        try {
            final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            final ArrayList<HashMap<String, Object>> reportsDetails = (ArrayList<HashMap<String, Object>>) AuditReportAPI.getInstance().getReportsDetails().clone();
            String searchString = request.getParameter("query");
            if (searchString != null) {
                searchString = searchString.toLowerCase();
                final ADAPAuthObject authObject = (ADAPAuthObject) request.getSession().getAttribute("ADAP_AUTH_OBJ");
		final ArrayList<Long> actionList = authObject.getUserActins();
                final HashMap<String, Object> loginUserDetails = authObject.getLoginUserDetails();
                final String authDomainName = (String) loginUserDetails.get("DELEGATED_DOMAIN");
                final Boolean isProf = LicenseUtil.isProfEdn();
                final String[] searchStringArr = searchString.split(" ");
                final int searchStringArrLength = searchStringArr.length;
		for (int i = reportsDetails.size() - 1; i >= 0; i--) {
                    final HashMap<String, Object> reportMap = reportsDetails.get(i);
                    Boolean canAdd = false;
                    if (!canAdd) {
                        canAdd = CommonUtil.strCompare(reportMap.get("AUDIT_REPORT_NAME").toString(), searchString, searchStringArr, searchStringArrLength);
                    }
                    if (!canAdd) {
                        canAdd = CommonUtil.strCompare(reportMap.get("TITLE").toString(), searchString, searchStringArr, searchStringArrLength);
                    }
                    if (!canAdd) {
                        canAdd = CommonUtil.strCompare(reportMap.get("DESCRIPTION").toString(), searchString, searchStringArr, searchStringArrLength);
                    }
                    if (!canAdd) {
                        canAdd = CommonUtil.strCompare(reportMap.get("LABELS").toString(), searchString, searchStringArr, searchStringArrLength);
                    }
                    if (canAdd) {
                        // Skip reports the logged-in technician is not delegated to see
                        final String domainName = (String) reportMap.get("DOMAIN_NAME");
                        if (domainName.equals("all")) {
                            final Long actionId = (Long) reportMap.get("ACTION_ID");
                            if (actionId == null || actionList.contains(actionId)) {}
                            else {
                                continue;
                            }
                        }
                        else if (!actionList.contains(TDConstants.PROFILE_BASED_REPORTS) && !actionList.contains(TDConstants.MY_REPORTS)) {
                            continue;
                        }
                        else if (!authDomainName.equalsIgnoreCase(rb.getString("adap.common.text.All_Domains")) && !authDomainName.equalsIgnoreCase("All Domains")) {
                            boolean dummy = false;
                            if (!authDomainName.toLowerCase().contains(domainName.toLowerCase())) {
                                continue;
                            }
                        }
                        if (!isProf) {
                            final int licenseType = (Integer) reportMap.get("LICENSE_TYPE");
                            if (licenseType == 2) {
                                continue;
                            }
                        }
                        final JSONObject map = new JSONObject();
                        map.put("routeName", AuditReportAPI.getInstance().getRouteName(((Integer) reportMap.get("REPORT_CATEGORY_TYPE")).intValue()));
                        map.put("modelId", reportMap.get("AUDIT_REPORT_ID"));
                        map.put("value", reportMap.get("DISPLAYNAME").toString() + " " + getRouteDesc(((Integer) reportMap.get("REPORT_CATEGORY_TYPE")).intValue(), rb));
                        resultantList.put(map);
                    }
                }
                // A search for a compliance standard also lists that standard's reports
                final String complianceNames = "sox hipaa pci dss pci-dss glba fisma";
                if (complianceNames.contains(searchString)) {
                    String complianceName = "";
                    if (searchString.contains("sox")) {
                        complianceName = "sox";
                    }
                    if (searchString.contains("hipaa")) {
                        complianceName = "hipaa";
                    }
                    if (searchString.contains("glba")) {
                        complianceName = "glba";
                    }
                    if (searchString.contains("fisma")) {
                        complianceName = "fisma";
                    }
                    if (searchString.contains("pci") || searchString.contains("dss") || searchString.contains("pci-dss")) {
                        complianceName = "pci-dss";
                    }
                    final JSONArray res = TabConfigHandler.getComplianceReports(1, actionList, rb, complianceName);
                    final JSONObject resObj = res.optJSONObject(0);
                    if (resObj != null) {
                        final JSONArray resArr = resObj.getJSONArray("CATEGORY_REPORTS");
                        for (int i = 0; i < resArr.length(); ++i) {
                            resultantList.put(resArr.get(i));
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        final JSONObject returnListMap = new JSONObject();
        returnListMap.put("resultList", resultantList);
        JsonResponse.getInstance().sendResponse(response, resultantList.toString());
    }
	
    private String getRouteDesc(final int reportCategoryType, final AdventNetResourceBundle rb) {
        String ret = "";
        if (reportCategoryType == 2) {
            ret = "(" + rb.getString("adap.ADAPTotalTabs.File_Audit") + ")";
        } else if (reportCategoryType == 3) {
            ret = "(" + rb.getString("adap.ADAPTotalTabs.Server_Audit") + ")";
        } else if (reportCategoryType == 9) {
            ret = "(" + rb.getString("adap.config.cloud_directory") + ")";
        }
        return ret;
    }
	
    public void setSystemACL(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        final JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
        String msgTxt = "";
        Boolean msgType = true;
        final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        final String domainName = reportReqData.optString("domainName");
        try {
            final AuditDelegationHandler delegationHandler = new AuditDelegationHandler(domainName);
            delegationHandler.setSystemACLForDS();
            msgTxt = rb.getString("adap.DomainPolicy.Successfully_configured_systemACL");
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"), 4, "Domain Settings", msgTxt + " , " + rb.handleGetObject("adap.audit_entry_addn.Domain", new String[] { domainName }), 8, 8, "adap.ADAPUserAuditSeverities.audit_name.set_SACL", "-" }));
        }
        catch (Exception e) {
            msgTxt = e.getMessage();
            if (msgTxt.toLowerCase().contains("error while setting object level ad auditing:access is denied - error code:0")) {
                msgTxt = rb.getString("adap.domainpolicy.Error_While_Setting_Object_Level_Ad_Access_Denied");
            }
            msgType = false;
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"), 4, "Domain Settings", msgTxt + " , " + rb.handleGetObject("adap.audit_entry_addn.Domain", new String[] { domainName }), 8, 16, "adap.ADAPUserAuditSeverities.audit_name.set_SACL", "-" }));
            e.printStackTrace();
        }
        final JSONObject returnListMap = new JSONObject();
        returnListMap.put("msgTxt", msgTxt);
        returnListMap.put("msgType", msgType);
        JsonResponse.getInstance().sendResponse(response, returnListMap.toString());
    }
	
    public void saveSearchReports(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        final HttpSession session = request.getSession();
        String msgTxt = "";
        Boolean msgType = true;
        final JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
        final JSONObject reportInputParams = reportReqData.getJSONObject("reportInputParams");
        final JSONObject reportDetailsMap = reportInputParams.getJSONObject("reportDetailsMap");
        final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try {
            reportReqData.getJSONObject("tabInputParams");
            final Long categoryId = Long.parseLong(reportInputParams.optString("searchReportCategoryId"));
            final JSONObject tempRetObj = getInstance().getReportData(request, null, false, false);
            String searchCriteria = null;
            if(tempRetObj.getJSONObject("tabInputParams").has("searchCriteria")){
                searchCriteria = tempRetObj.getJSONObject("tabInputParams").optString("searchCriteria");
            }
            SearchReports.getInstance().saveSearchReportsResult(categoryId, reportInputParams.optString("searchReportName"), reportInputParams.optString("searchReportDescription"), reportReqData.getLong("reportId"), searchCriteria, (Long) session.getAttribute("ADAP_SESSION_LOGIN_ID"), rb);
            msgTxt = rb.getString("adap_Reports.successfully_created_new_report");
            AuditReportAPI.getInstance().setReportsDetails();
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"), 4, "Report", rb.handleGetObject("adap.AuditReportAction.audit_entry.success_to_save_report_with_search", new String[] { rb.getString((String) reportDetailsMap.get("AUDIT_REPORT_NAME")), reportInputParams.optString("searchReportName") }), 8, 8, "adap.ADAPUserAuditSeverities.audit_name.Report_saved_with_searchstring", "-" }));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            msgTxt = rb.getString("adap_Reports.error_while_creating_new_report");
            msgType = false;
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"), 4, "Report", rb.handleGetObject("adap.AuditReportAction.audit_entry.failed_to_save_report_with_search", new String[] { rb.getString((String) reportDetailsMap.get("AUDIT_REPORT_NAME")), reportInputParams.optString("searchReportName") }), 8, 8, "adap.ADAPUserAuditSeverities.audit_name.Report_saved_with_searchstring" }));
        }
        final JSONObject returnListMap = new JSONObject();
        returnListMap.put("msgTxt", msgTxt);
        returnListMap.put("msgType", msgType);
        JsonResponse.getInstance().sendResponse(response, returnListMap.toString());
    }
	
    public void getReportCategories(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        try {
            final JSONObject jsonObject = new JSONObject(request.getParameter("JSONString"));
            final JSONArray resultList = SearchReports.getInstance().getAllCategoriesEmber(request, jsonObject.has("isCloudReport"));
            final JSONObject returnListMap = new JSONObject();
            returnListMap.put("reportCategories", resultList);
            JsonResponse.getInstance().sendResponse(response, returnListMap.toString());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
	
    public void deleteReport(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        String msgTxt = rb.getString("adap.DeleteCustomReport.Reports_Deleted_Successfully");
        boolean msgType = true;
        String message = null;
        try {
            final JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            Long reportId = null;
            if (reportReqData.has("favRepId")) {
                final Long favRepId = reportReqData.getLong("favRepId");
                final JSONObject paramDetails = MyFavRepHandler.getParamDetails(favRepId);
                reportId = paramDetails.getLong("reportId");
            }
            else {
                reportId = reportReqData.getLong("reportId");
            }
            final String domainName = reportReqData.optString("domainName");
            final Row row = ReportUtil.getFirstRow("AUDReports", "AUDIT_REPORT_ID", reportId, 0);
            if (!CustomReportHandler.deleteFromReportsTab(reportId, domainName)) {
                msgTxt = rb.getString("adap.DeleteCustomReport.Reports_Deleted_failed");
                msgType = false;
                TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"), 8, "Reports", rb.handleGetObject("adap.DeleteCustomReport.audit_entry.Failed_to_deleted_reprt", new String[] { (String) row.get("TITLE") }), 8, 16, "adap.ADAPUserAuditSeverities.audit_name.custom_Report_deleted", "-" }));
            }
            else {
                TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"), 8, "Reports", rb.handleGetObject("adap.DeleteCustomReport.audit_entry.Successfully_deleted_from_reports", new String[] { (String) row.get("TITLE") }), 8, 8, "adap.ADAPUserAuditSeverities.audit_name.custom_Report_deleted", "-" }));
            }
        }
        catch (Exception ex) {
            msgType = false;
            msgTxt = rb.getString("adap.DeleteCustomReport.Reports_Deleted_failed");
            ex.printStackTrace();
            message = ex.getMessage();
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"), 8, "Reports", message, 8, 16, "adap.ADAPUserAuditSeverities.audit_name.custom_Report_deleted" }));
        }
        final JSONObject returnListMap = new JSONObject();
        returnListMap.put("msgTxt", msgTxt);
        returnListMap.put("msgType", msgType);
        JsonResponse.getInstance().sendResponse(response, returnListMap.toString());
    }
	
    public void deleteCustomPeriod(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        String msgTxt = rb.getString("adap.Reports.custom_period_deleted_successfully");
        boolean msgType = true;
        try {
            final JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject customReportParams = null;
            customReportParams = reportReqData.getJSONObject("inputParams");
            final String uid = customReportParams.optString("serverValue");
            Criteria criteria = new Criteria(Column.getColumn("AUDCustomPeriod", "SERVER_NAME"), uid, 0);
            CommonUtil.getPersistenceLite().delete(criteria);
            // Clear the deleted period from report elements that still reference it
            criteria = new Criteria(Column.getColumn("AUDReportElementMap", "INPUT_VALUE"), uid, 0);
            final UpdateQuery updateQuery = new UpdateQueryImpl("AUDReportElementMap");
            updateQuery.setCriteria(criteria);
            updateQuery.setUpdateColumn("INPUT_VALUE", null);
            CommonUtil.getPersistence(new boolean[0]).update(updateQuery);
            AuditReportAPI.getInstance();
            AuditReportAPI.setCustomTimePeriodDO();
        }
        catch (Exception ex) {
            msgTxt = rb.getString("adap_Reports.error_while_deleting_custom_period");
            ex.printStackTrace();
            msgType = false;
        }
        final JSONObject returnListMap = new JSONObject();
        returnListMap.put("msgTxt", msgTxt);
        returnListMap.put("msgType", msgType);
        JsonResponse.getInstance().sendResponse(response, returnListMap.toString());
    }
	
    public void runFileUpdateScheduler(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"), 4, "File Audit", rb.getString("adap.AuditReportAction.audit_entry.file_creation_started_manually"), 8, 8, "adap.ADAPUserAuditSeverities.audit_name.Manual_file_creation_run", "-" }));
        class FileUpdateThread extends Thread
        {
            public FileUpdateThread() {
                super("ManualFileUpdateThread");
            }
            
            @Override
            public void run() {
                try {
                    final FileUpdateScheduler scheduler = new FileUpdateScheduler();
                    scheduler.executeTask(new TaskContext());
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        new FileUpdateThread().start();
        final String msgType = "info";
        final String msgTxt = (String)rb.handleGetObject("adap.fileaudit.generating_files_created_report");
        final JSONObject returnListMap = new JSONObject();
        returnListMap.put("msgTxt", msgTxt);
        returnListMap.put("msgType", msgType);
        JsonResponse.getInstance().sendResponse(response, returnListMap.toString());
    }
    
    public void startGPOWatcher(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        final JSONObject reqData = new JSONObject(request.getParameter("JSONString"));
        final String domainName = reqData.optString("domainName");
        String msgTxt = null;
        String msgType = "success";
        try {
            PDCHandler.getInstance();
            PDCHandler.startGPOFileWatcher(domainName);
            msgTxt = rb.getString("adap.Schedule.schedule_name.GPO_FileWatcher_start_refresh_after_sometime");
            msgType = "info";
        }
        catch (Exception e) {
            e.printStackTrace();
            msgType = "failure";
            msgTxt = rb.getString("adap.Schedule.schedule_name.GPO_FileWatcher_start_failed");
        }
        final JSONObject returnListMap = new JSONObject();
        returnListMap.put("msgTxt", msgTxt);
        returnListMap.put("msgType", msgType);
        JsonResponse.getInstance().sendResponse(response, returnListMap.toString());
    }

}
