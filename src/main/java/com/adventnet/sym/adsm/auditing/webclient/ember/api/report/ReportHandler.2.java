package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.sym.adsm.asa.common.ASAAccounts;
import com.adventnet.sym.adsm.auditing.server.AuditEventAPI;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSUtil;
import com.adventnet.sym.adsm.auditing.server.delegation.AuditDelegationUtil;
import com.adventnet.sym.adsm.auditing.server.fileintegrity.FileIntegrityManager;
import com.adventnet.sym.adsm.auditing.server.gpo.PDCHandler;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrintHandler;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportCategoryHandler;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportParamsAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.server.serviceAuditing.ServiceCollector;
import com.adventnet.sym.adsm.auditing.server.serviceAuditing.ServiceHandler;
import com.adventnet.sym.adsm.auditing.server.userworkhours.UWHReportHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.authorization.AuthorizationHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.TabConfigHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.admin.BusinessServerSettings;
import com.adventnet.sym.adsm.common.server.admin.TechnicianHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;
import com.adventnet.sym.adsm.common.server.util.SchedulerUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.calvodex.ads.fw.reports.favourites.MyFavRepHandler;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves the data for one audit report's input panel to the web client.
 */
public class ReportHandler {

    private static Logger queryLogger = Logger.getLogger("QueryLogger");

    /**
     * Reads the JSON in the "data" request parameter and writes the panel data back as JSON.
     * Either favRepId or reportId must be present. The access, domain-delegation and licence
     * checks answer 401 and abort the method.
     */
    public void getReportInputParams(HttpServletRequest request,HttpServletResponse response) {
        try{
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportReqData = new JSONObject(request.getParameter("data"));
            HashMap<String, Object> returnListMap = new HashMap<String, Object>();
            HashMap<String, Object> inputParams = new HashMap<String, Object>();
            Long reportId = null;
            JSONObject queryParams = null;
            // Query params are copied first so that any later put with the same key (reportId,
            // domainName, startDate, favRepId and so on) replaces the client's value.
            if(reportReqData.has("queryParams")){
                queryParams = reportReqData.getJSONObject("queryParams");
            }
            if(queryParams != null){
                Iterator it = queryParams.keys();
                while(it.hasNext()){
                    String key = (String) it.next();
                    inputParams.put(key, queryParams.get(key));
                }
            }
            Long favRepId = null;
            // favRepId takes precedence, and the report id then comes from the saved favourite.
            // Any reportId in the request is ignored.
            if(reportReqData.has("favRepId")){
                favRepId = reportReqData.getLong("favRepId");
                JSONObject paramDetails = MyFavRepHandler.getParamDetails(favRepId);
                reportId = paramDetails.getLong("reportId");

            }else{
                reportId = reportReqData.getLong("reportId");
            }
            // optString yields "" when domainName is absent.
            String domainName = reportReqData.optString("domainName");
            String cmAccountName = "";
            // cmAccountName stays "" when no asaAccount is given.
            if (reportReqData.has("asaAccount")) {
                Long cmAccountId = reportReqData.getLong("asaAccount");
                cmAccountName = ASAAccounts.getAccountName(cmAccountId);
            }

            Integer reportCategoryType = AuditReportCategoryHandler.getCategoryType(reportId);
            HashMap<String, Object> reportMap = AuditReportAPI.getInstance().getReportDetailsEmber(reportId,rb);
            HashMap tableViewConfig = AuditReportAPI.getInstance().getTableViewConfig(reportId);
            Long reportCategoryId = (Long)reportMap.get("REPORT_CATEGORY_ID");
            Boolean isCustomizable = (Boolean)reportMap.get("IS_CUSTOMIZABLE");
            ADAPAuthObject authObject = (ADAPAuthObject)request.getSession().getAttribute("ADAP_AUTH_OBJ");
            // sendError commits the 401, and the throw skips the rest of the method. The catch
            // below only prints the trace, so no JSON body follows.
            if(!AuditReportAPI.getInstance().isReportAccessible(reportId,reportMap,authObject)){
                response.sendError(401);
                throw new Exception("ACCESS DENIED");
            }
            if( (isCustomizable != null) && isCustomizable){
                String reportName = reportMap.get("TITLE").toString();
                // Category type 9 reports use a fixed domain label. An empty domain name skips
                // both the delegation check and the title suffix.
                String reportDomainName = reportCategoryType.intValue() == 9 ? "Cloud Directory" : AuditReportAPI.getInstance().getDomainName(reportId);
                if(!reportDomainName.isEmpty()){
                    String [] delegatedDomains = AuthorizationHandler.getInstance().getDomainsList(authObject,rb);
                    if(AuthorizationHandler.getInstance().checkDomainAccess(reportDomainName, delegatedDomains) == 401){
                        response.sendError(401);
                        throw new Exception("ACCESS DENIED");
                    }
                    reportName = reportName +" "+rb.getString("adap.common.text.in")+ " " + reportDomainName;
                }
                reportMap.put("TITLE", reportName);
            }
            JSONObject domainData = TabConfigHandler.getInstance().getConfDomainDetails(request);
            String domainDisplayType = (String)reportMap.get("DOMAIN_DISPLAY_TYPE");
            Boolean hideAllDomain = false;
            HashMap<String, Object> loginUserDetails = authObject.getLoginUserDetails();
            Long userId = (Long)loginUserDetails.get("USER_ID");
            String authDomainName = (String) loginUserDetails.get("DELEGATED_DOMAIN");
            // Delegation counts as all domains if the stored value matches the raw resource key,
            // its localized text or the English text. Any other value hides the All option.
            if(!authDomainName.equalsIgnoreCase("adap.common.text.All_Domains") && !authDomainName.equalsIgnoreCase(rb.getString("adap.common.text.All_Domains")) && !authDomainName.equalsIgnoreCase("All Domains")){
                hideAllDomain= true;
            }
            HashMap ouDelegDetails = authObject.getOUDelegationDetails();
            // Any OU-level delegation hides the All option, even for a user delegated all domains.
            if(!ouDelegDetails.isEmpty()){
                hideAllDomain = true;
            }
            // Report ids are looked up from these keys at run time rather than compared as
            // literals.
            String[] uvhValues = new String[]{"AUDReports:audit_report_id:30103", "AUDReports:audit_report_id:52", "AUDReports:audit_report_id:54", "AUDReports:audit_report_id:56", "AUDReports:audit_report_id:8029", "AUDReports:audit_report_id:10725", "AUDReports:audit_report_id:124", "AUDReports:audit_report_id:30102", "AUDReports:audit_report_id:30001", "AUDReports:audit_report_id:30002", "AUDReports:audit_report_id:30003", "AUDReports:audit_report_id:30004", "AUDReports:audit_report_id:30005", "AUDReports:audit_report_id:30006", "AUDReports:audit_report_id:30007", "AUDReports:audit_report_id:84003"};
            Long[] reportIds = DBObjectUtil.getUVHValues("AUDReports", uvhValues);
            // Each non-matching id writes showAllDomain true, but a match or hideAllDomain writes
            // false and breaks, so false wins wherever it occurs. If the lookup returns no ids,
            // showAllDomain is never set.
            for (int i = 0; i < reportIds.length; i++) {
                if(reportId.compareTo(reportIds[i]) == 0 || hideAllDomain == true){
                    inputParams.put("showAllDomain", false);
                    // "All" is cleared to an empty name before getDomainNameForReportInputParams
                    // resolves the domain.
                    if (domainName.equalsIgnoreCase("All")) domainName="";
                    break;
                }else{
                    inputParams.put("showAllDomain", true);
                }
            }
            domainName = getDomainNameForReportInputParams(domainData,domainDisplayType,domainName);
            returnListMap.put("domainsList", domainData.get("domainsList"));
            ArrayList<HashMap<String,Object>> cvIdList = null;
            cvIdList = AUDCustomViewAPI.getInstance().getReportCVIdArray(reportId);
            inputParams.put("selectBoxLabel",rb.getString("adap.AUDColumnConfiguration.displayname.Domain"));
            JSONArray reportTabList = ReportHandlerUtil.getInstance().getReportTabDetails(cvIdList, reportMap, rb);
            ArrayList<HashMap<String, Object>> elementList = AuditReportParamsAPI.getReportFormElements(reportId,false,request);
            HashMap<String, Object> inputParamsReport = null;
            // A favourite's saved domain replaces the resolved one, and domainChanged tells the
            // client the selection moved.
            if (favRepId != null) {
                inputParamsReport = ReportHandlerUtil.getInstance().getFavReportInputParams(favRepId);
                String favReportdomainName = inputParamsReport.get("domainName").toString();
                if(!domainName.equals(favReportdomainName)){
                    inputParamsReport.put("domainChanged", Boolean.TRUE);
                    domainName = favReportdomainName;
                }
                inputParams.put("favRepId", favRepId);
            } else {
                inputParamsReport = ReportHandlerUtil.getInstance().getInputParams(reportId, request);
                // The single selectedObjects string is wrapped in a one-element list. Printer
                // reports also receive it as printer_name.
                if (queryParams != null && queryParams.has("selectedObjects")) {
                    ArrayList<String> selectedObjects = new ArrayList<String>();
                    selectedObjects.add(queryParams.optString("selectedObjects"));
                    if (inputParamsReport.containsKey("objectClass") && inputParamsReport.get("objectClass") != null && inputParamsReport.get("objectClass").toString().equalsIgnoreCase("printer")) {
                        inputParamsReport.put("printer_name", selectedObjects);
                    }
                    inputParamsReport.put("object_guid", selectedObjects);
                }
            }
            Boolean isRealTimeReport = false;
            // Real-time mode is decided from the stored input before the query override below. A
            // client-sent inputDays therefore never switches a report into or out of real-time.
            if (inputParamsReport.get("inputDays").equals("realtime")) isRealTimeReport = true;
            if (queryParams != null && queryParams.has("inputDays")) {
                String inputDays = queryParams.optString("inputDays");
                inputParamsReport.put("inputDays", inputDays);
                if (inputDays.equalsIgnoreCase("customPeriod")) {
                    // startDate and endDate arrive in epoch seconds and are multiplied by 1000L to
                    // get milliseconds, e.g. 3600 becomes 3600000. Date, hour and minute are read
                    // in the server's default time zone.
                    Long startTime = queryParams.getLong("startDate");
                    Long endTime = queryParams.getLong("endDate");
                    Date date = new Date(startTime * 1000L);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String startDate = sdf.format(date);
                    Integer startHour = date.getHours();
                    Integer startMinute = date.getMinutes();
                    Date date1 = new Date(endTime * 1000L);
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                    String endDate = sdf1.format(date1);
                    Integer endHour = date1.getHours();
                    Integer endMinute = date1.getMinutes();
                    inputParamsReport.put("startTime", startDate);
                    inputParamsReport.put("endTime", endDate);
                    // Hours and minutes are stored unpadded, so 9:05 becomes "9" and "5".
                    inputParamsReport.put("startHour", startHour.toString());
                    inputParamsReport.put("endHour", endHour.toString());
                    inputParamsReport.put("startMinute", startMinute.toString());
                    inputParamsReport.put("endMinute", endMinute.toString());
                }
            }
            ArrayList<HashMap<String, Object>> selectedObjList = null;
            String topSelectedObj = rb.getString("adap.SecurityComparator.RevokeCheck.None");
            // Once printer_name is set, object_guid is never left null; at worst it is an empty
            // list.
            if(inputParamsReport.get("printer_name") != null){
                if(inputParamsReport.get("object_guid") == null){
                    ArrayList<String> oblist = new ArrayList();
                    inputParamsReport.put("object_guid", oblist);
                }
            }
            // showAllByDefault makes the top label read All. A selected object found below
            // replaces it.
            if (inputParamsReport.containsKey("showAllByDefault") && (Boolean)inputParamsReport.get("showAllByDefault")) {
                topSelectedObj = rb.getString("adap.common.text.filter_link.all");
            }
            if (inputParamsReport.get("objectClass") != null && (inputParamsReport.get("object_guid") != null || inputParamsReport.get("printer_name") != null)) {
                inputParamsReport.put("domainName", domainName);
                ReportHandlerUtil.getInstance().getInputParamsValues(inputParamsReport, domainName, reportId);
                if (inputParamsReport.get("selectedObj") == null) {
                    selectedObjList = new ArrayList<HashMap<String, Object>>();
                } else {
                    selectedObjList = (ArrayList<HashMap<String, Object>>) inputParamsReport.get("selectedObj");
                    // Only the first selected object's name becomes the top label. An empty list
                    // keeps the default.
                    if (selectedObjList.size() > 0) {
                        HashMap<String, Object> obj = selectedObjList.get(0);
                        topSelectedObj = (String) obj.get("name");
                    }

                }
            }
            HashMap<String, Object> reportElementMap = new HashMap<String, Object>();
            reportElementMap = ReportHandlerUtil.getInstance().getReportInputModalList(elementList, rb, domainName);
            // Real-time reports get no period or time lists.
            if( !isRealTimeReport ){
                HashMap<String, ArrayList<String>> timeMap = (HashMap<String, ArrayList<String>>) reportElementMap.get("periodList");
                inputParams.put("periodList", timeMap.get("clientValues"));
                JSONArray timeList = ReportHandlerUtil.getInstance().getTimePeriods(timeMap.get("serverValues"), timeMap.get("clientValues"));
                inputParams.put("timeList", timeList);
            }
            inputParams.put("reportId", reportId);
            inputParams.put("domainName", domainName);
            inputParams.put("reportDetailsMap", reportMap);
            inputParams.put("tableViewConfig", tableViewConfig);
            inputParams.put("cvIdList", cvIdList);
            HashMap<String, Object> periodMap = ReportHandlerUtil.getInstance().setTimePeriod(inputParamsReport);
            inputParams.put("startDate", periodMap.get("FROM"));
            inputParams.put("endDate", periodMap.get("TO"));
            inputParams.put("chosenServerValue", periodMap.get("serverValue"));
            if (inputParamsReport.get("objectName") == null) inputParamsReport.put("objectName", "");
            JSONArray myReportCategories=ReportHandlerUtil.getInstance().getMyReportCategories();
            inputParams.put("myReportCategories", myReportCategories);
            if (myReportCategories.length() > 0) {
                inputParams.put("selectedCategoryName", myReportCategories.getJSONObject(0).get("name"));
            }else{
                inputParams.put("selectedCategoryName", "");
            }
            // Stays true when the domain is All or the report has no SACL object class, so no SACL
            // alert is raised in those cases.
            Boolean saclStatus = true;
            if (!domainName.equalsIgnoreCase("All")) {
                if (reportMap.get("SACL_ALERT_OBJ_CLASS") != null && !reportMap.get("SACL_ALERT_OBJ_CLASS").equals("")) {
                    saclStatus = AuditDelegationUtil.getDelegationStatus(domainName, (String)reportMap.get("SACL_ALERT_OBJ_CLASS"));
                    inputParams.put("saclObjectClass", reportMap.get("SACL_ALERT_OBJ_CLASS"));
                }
                // The alert blocks from here on share the message, type, linkMessage and
                // actionName keys. A later block replaces message and type, while keys it does not
                // set remain from an earlier block.
                if (!saclStatus) {
                    Boolean saclAlert = ADSMPersUtil.getAlertParameter("OBJECT_LEVEL_AUDITING_ALERT").equalsIgnoreCase("true") ? true : false;
                    // The SACL alert appears only when the alert setting is "true" and the login
                    // has role id 1.
                    if (saclAlert && TechnicianHandler.getRoleId(AuthUtil.getUserCredential().getLoginId()) == 1L) {
                        inputParams.put("message", rb.getString("adap.configuration.report_profiles.object_level_ad_auditing_needs_to_configure_for_getting_proper_reports"));
                        inputParams.put("linkMessage", rb.getString("adap.HomeAlertDiv.text.ConfigureAlert"));
                        inputParams.put("type", "info");
                        inputParams.put("actionName", "configureSACL");
                        inputParams.put("help", "configureSACL");
                        inputParams.put("helpLink", "https://www.vendor.example/products/active-directory-audit/active-directory-auditing-configuration-guide-configure-object-level-auditing-manually.html?InsideProduct=true");
                    }
                }
            }
            if(reportCategoryId != null && reportCategoryId.equals(15L)){
                inputParams.put("message", rb.getString("adap.common.text.2k12_Support_Alert"));
                inputParams.put("type", "info");
            }
            if (reportId.equals(DBObjectUtil.getUVHValues("AUDReports", "AUDReports:audit_report_id:10405"))){
                inputParams.put("message", rb.getString("adap.common.text.2k16_Support_Alert"));
                inputParams.put("type", "info");
            }else if (!AuditEventAPI.getInstance().getIsPowershellEnabled() && (reportId.equals(DBObjectUtil.getUVHValues("AUDReports", "AUDReports:audit_report_id:30201")) || reportId.equals(DBObjectUtil.getUVHValues("AUDReports", "AUDReports:audit_report_id:30202")))) {
                inputParams.put("message", rb.getString("adap.common.text.powershell_disabled_msg"));
                inputParams.put("type", "info");
                inputParams.put("linkMessage", rb.getString("adap.common.text.powershell_config_settings"));
                inputParams.put("actionName", "transitToRunquery");
            }

            if (!domainName.equalsIgnoreCase("All")) {
                Boolean isFimEnabled = FileIntegrityManager.getInstance().isFIMEnabledInDomain(domainName);
                if (reportCategoryId.equals(20L) && !isFimEnabled) {
                    inputParams.put("message", rb.getString("adap.reports.FIM_not_configure_msg"));
                    inputParams.put("type", "info");
                    inputParams.put("linkMessage", rb.getString("adap.HomeAlertDiv.text.ConfigureAlert"));
                    inputParams.put("actionName", "transitToFIM");
                }else if(reportCategoryId.equals(20L) && isFimEnabled){
                    inputParams.put("message", rb.getString("adap.reports.FIM_audit_policy_alert_msg"));
                    inputParams.put("type", "info");
                    inputParams.put("linkMessage", rb.getString("adap.DomainConfiguration.Know_More"));
                    inputParams.put("actionName", "openHelp");
                    inputParams.put("helpType", "fim");
                }
            }
            // This runs after the FIM block, so category 20 gets helpType fim whether or not FIM
            // is enabled.
            if (reportCategoryId.equals(20L)) {
                inputParams.put("helpType", "fim");
            } else if (reportCategoryId.equals(15L)) {
                inputParams.put("helpType", "removable");
            } else if (reportCategoryId.equals(9L) || reportCategoryId.equals(16L)) {
                inputParams.put("helpType", "gpo");
            }
            /*CDS Specific*/
            if(reportCategoryType.equals(9)){
                CDSUtil.getInstance();
                boolean isEmpty = CDSUtil.isTenantEmpty();
                if(isEmpty){
                    inputParams.put("message", rb.getString("adap.reports.Tenant_not_configure_msg"));
                    inputParams.put("type", "info");
                    inputParams.put("linkMessage", rb.getString("adap.HomeAlertDiv.text.ConfigureAlert"));
                    inputParams.put("actionName", "transitToCloud");
                }
            }
            
            inputParams.put("showAddToFavReport",true);
            inputParams.put("showAddTo",true);
            // Category types 81 to 86, 11 and 37 hide search and add-to-favourites. Type 12 hides
            // search and add-to instead.
            if((reportCategoryType >= 81 && reportCategoryType <= 86) || (reportCategoryType.equals(11) || (reportCategoryType.equals(37)))) {
               inputParams.put("isSearch",false);
               inputParams.put("showAddToFavReport",false);
            }
            if(reportCategoryType == 12) {
                inputParams.put("isSearch",false);
                inputParams.put("showAddTo",false);
            }
            if (!domainName.equalsIgnoreCase("All")) {
                // Type 3 reports check for configured print servers, and type 2 for GPMC and then
                // the PDC. The PDC message replaces the GPMC one when both apply.
                Integer reportType = (Integer) reportMap.get("REPORT_TYPE");
                if (reportType == 3) {
                    if (PrintHandler.getConfiguredServerCount(domainName, null) == 0) {
                        inputParams.put("message", rb.getString("adap.common.No_Printer_Server"));
                        inputParams.put("type", "info");
                        inputParams.put("linkMessage", rb.getString("adap.HomeAlertDiv.text.ConfigureAlert"));
                        inputParams.put("actionName", "transitToPrintServer");
                    }
                }
                if (reportType == 2) {
                    if(!PDCHandler.isGPMCInstalled()){
                        inputParams.put("message", rb.getString("adap_reports_no_gpmc_installed")+"."+rb.getString("adap_reports_after_you_install_gpmc"));
                        inputParams.put("type", "info");
                        inputParams.put("linkMessage", rb.getString("adap.common.text.policy_update_link.click_here"));
                        inputParams.put("actionName", "updateGPMC");
                    }
                }
                String pdcName = null; 
                pdcName = PDCHandler.getInstance().getPDCName(domainName,false);
                if(reportType == 2){
                    if(pdcName==null){
                        inputParams.put("message", rb.getString("adap.GPOHandler.Not_able_to_find_PDC"));
                        inputParams.put("type", "info");
                        inputParams.put("linkMessage", rb.getString("adap.HomeAlertDiv.text.ConfigureAlert"));
                        inputParams.put("actionName", "showPdc");
                    }
                }
                
            }
            boolean isEvalPeriod = LicenseUtil.isProfEvalPeriod();
            String licenseString = LicenseUtil.getLicenseType();
            String licenseTypeStr = LicenseUtil.getLicenseTypeString();
            JSONObject profLicenseAlertParams = new JSONObject();
            Integer licenseType = (Integer) reportMap.get("LICENSE_TYPE");
            // Reports with LICENSE_TYPE 2 are refused outright outside the Professional edition.
            // The alert below is only reached when access was allowed.
            if (!LicenseUtil.isProfEdn() && licenseType == 2) {
                response.sendError(401);
                throw new Exception("ACCESS DENIED");
            }else {
                // && binds tighter than ||. The alert applies to a trial ("T") Professional
                // licence, or to any non-Professional licence during the evaluation period.
                if (licenseString.equals("T") && licenseTypeStr.equals("Professional") || !licenseTypeStr.equals("Professional") && isEvalPeriod) {
                    if (licenseType == 2) {
                        profLicenseAlertParams.put("message", rb.getString("adap.AuditReports.Professional_Editon_Reports"));
                        profLicenseAlertParams.put("type", "info");
                        profLicenseAlertParams.put("linkMessage", rb.getString("adap.configuratoin.view_servers.view_cloud_directory.learn_more.button_text"));
                        profLicenseAlertParams.put("actionName", "openProReportHelp");
                    }
                }
            }
            inputParams.put("profLicenseAlertParams",profLicenseAlertParams);
            ArrayList<Long> fileCreationReports = AuditReportAPI.getInstance().getFileCreationReports();
            if(fileCreationReports.contains(reportId)){
                Object lastfileUpdatedTime = SchedulerUtil.getLastFileUpdateTime();
                if(lastfileUpdatedTime!=null){
                    String timeString = (String)lastfileUpdatedTime;
                    if(timeString.equalsIgnoreCase("-")){
                        timeString = rb.getString("adap.Reports.Audit_Reports.File_Creation_Audit_Scheduler_run_on")+" : -";
                    }else{
                        timeString = rb.getString("adap.Reports.Audit_Reports.File_Creation_Audit_Scheduler_run_on")+" : "+timeString;
                    }
                    String IsFileUpdateSchedulerRunning = ADSMPersUtil.getSyMParameter("IsFileUpdateSchedulerRunning");
                    inputParams.put("linkMessage", "["+rb.getString("adap.AUDColumnConfiguration.displayname.Schedule_Now")+"]");
                    inputParams.put("actionName","fileCreationRunNow");
                    // While the scheduler runs, the run-now link and action are removed and
                    // "[Running]" is appended, so the client offers no run-now action.
                    if(IsFileUpdateSchedulerRunning!=null && IsFileUpdateSchedulerRunning.equals("true")){
                        timeString = timeString+" [Running]";
                        inputParams.remove("linkMessage");
                        inputParams.remove("actionName");
                    }
                    inputParams.put("message", timeString);
                    inputParams.put("type", "info");
                }
            }
            if(UWHReportHandler.getReportIdList().contains(reportId)){
                UWHReportHandler.setInputParams(inputParams, rb);
            }
            // Checking Business Hour Settings
            HashMap<String, String> settingsMap = BusinessServerSettings.getBusinessHourSettings();
            // An empty settings map counts as business hours not configured.
            String fromTime = settingsMap.isEmpty() ? "" : settingsMap.get("FromTime");
            if (fromTime.equals("")) inputParams.put("isBusinessHourConfigured", false);
            else{
                inputParams.put("isBusinessHourConfigured", true);
                inputParams.put("bhName", settingsMap.get("BH_DISPLAY_NAME"));
            }
            String timeString = "";
            if (!isRealTimeReport) {
                // The period bounds from setTimePeriod are treated as seconds and scaled to
                // milliseconds for formatDate, e.g. 86400 becomes 86400000.
                timeString = rb.handleGetObject("adap.Reports.AuditReports.From_Time_To_Time", new String[]{TimeUtil.formatDate(Long.parseLong(inputParams.get("startDate").toString()) * 1000),TimeUtil.formatDate(Long.parseLong(inputParams.get("endDate").toString()) * 1000)});
            } else {
                timeString = rb.getString("adap.common.text.realTime");
                inputParams.put("isRealTimeReport", isRealTimeReport);
            }

            // The service-audit report replaces the period text with its own label and adds
            // schedule status fields.
            if (reportId.longValue() == DBObjectUtil.getUVHValues("AUDReports", "AUDReports:audit_report_id:124").longValue()) {
                inputParams.put("serviceScheduleStatus", ServiceHandler.checkScheduleStatus().longValue() != 0);
                inputParams.put("isUserservicesReport", true);
                inputParams.put("lastRunTime", ServiceHandler.getLastRunTime());
                inputParams.put("isServiceScheduleRunning", "Running".equals(ServiceCollector.status));
                inputParams.put("onGoingMachines", ServiceHandler.runningMachines());
                timeString = rb.getString("adap.service_audit.text");
            }
            inputParams.put("timeString", timeString);
            if(reportMap.get("DOMAIN_DISPLAY_TYPE")==null){
                inputParams.put("showDomain", false);
                inputParams.put("domainSelectionType", "showDomains");
            }else{
                inputParams.put("showDomain", true);
                String domainSelectionType = (String)reportMap.get("DOMAIN_DISPLAY_TYPE");    // No i18n
                // "single" is sent as "showDomains", and other display types pass through
                // unchanged. A null type hides the domain picker.
                inputParams.put("domainSelectionType", "single".equalsIgnoreCase(domainSelectionType) ? "showDomains" : domainSelectionType);
            }
            if (reportCategoryType != 1) inputParams.put("showMakeAsDefaultReport", false);
            else inputParams.put("showMakeAsDefaultReport", true);
            if(reportCategoryType == 11) inputParams.put("showAddToMyReport",false);
            else{
                inputParams.put("showAddToMyReport",true);
            }
            inputParams.put("saclStatus", saclStatus);
            // These empty defaults make objectInput false when the report has no object class.
            if(inputParamsReport.get("objectClass") == null) inputParamsReport.put("objectClass", "");
            if(inputParamsReport.get("object_guid") == null) inputParamsReport.put("object_guid", "");
            inputParams.put("objectInput",true);
            if(inputParamsReport.get("objectClass") == null || inputParamsReport.get("objectClass").equals("")) inputParams.put("objectInput",false);
            ReportHandlerUtil.getInstance().getChartInputList(inputParams, rb);
            inputParams.put("reportType",(String)reportMap.get("TILE_NAME"));
            inputParams.put("objectName",inputParamsReport.get("objectName"));
            inputParams.put("objectClass",inputParamsReport.get("objectClass"));
            inputParams.put("object_guid",inputParamsReport.get("object_guid"));
            inputParams.put("selectedObjList",selectedObjList);
            inputParams.put("isSelectAllSelected",inputParamsReport.get("allObjectSelected"));
            inputParams.put("topSelectedObj", topSelectedObj);
            // selectedHour and businessHour both carry the client's businessHour, or 0 when it is
            // absent.
            inputParams.put("selectedHour", queryParams != null ? queryParams.optInt("businessHour",0) : 0);
            inputParams.put("FROM", periodMap.get("FROM"));
            inputParams.put("TO", periodMap.get("TO"));
            inputParams.put("reportCategoryType", reportCategoryType);
            inputParams.put("businessHour", queryParams != null ? queryParams.optInt("businessHour",0) : 0);
            inputParams.put("showAllByDefault", inputParamsReport.get("showAllByDefault"));
            Boolean showExport = TechnicianHandler.checkTechExportPerm(authObject);
            inputParams.put("showExport", showExport);
            AuditReportAPI.getInstance().updateFrequentViewReports(reportId,  (Long)request.getSession().getAttribute("ADAP_SESSION_LOGIN_ID"));
            // ASA account views are logged under AZURE_ACTION_ID with the account name. Other
            // views are logged under action 1 with the domain name.
            if(reportReqData.has("asaAccount")){
                TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), TDConstants.AZURE_ACTION_ID, "Attack Surface Analyzer", rb.handleGetObject("adap.AuditReportAction.audit_entry.report_viewed_asa", new String[]{rb.getString(reportMap.get("AUDIT_REPORT_NAME").toString()),cmAccountName}), 4, 8, "adap.ADAPUserAuditSeverities.audit_name.Report_generated", "-"}));
            }else{
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), 1, "Reports", rb.handleGetObject("adap.AuditReportAction.audit_entry.report_viewed", new String[]{rb.getString(reportMap.get("AUDIT_REPORT_NAME").toString()),domainName}), 4, 8, "adap.ADAPUserAuditSeverities.audit_name.Report_generated", "-"}));    // No i18n
            }
            queryLogger.info("Report Name "+ rb.getString(reportMap.get("AUDIT_REPORT_NAME").toString())); // No I18N
            Boolean showNewReportProfileLink = Boolean.parseBoolean(ADSMPersUtil.getSyMParameter("SHOW_NEW_REPORT_PROFILE_LINK")); // No I18N
            inputParams.put("showNewReportProfileLink",showNewReportProfileLink);
            returnListMap.put("inputParams",inputParams);
            returnListMap.put("reportInputModalList",reportElementMap.get("inputModalList"));
            returnListMap.put("elementList",reportElementMap.get("elementList"));
            returnListMap.put("tabList",reportTabList);
            // The map is copied into a plain HashMap before serialization.
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap(returnListMap)));
        }catch(Exception e){
            // Every failure ends here, including the access-denied throws. The error is only
            // printed, so unless sendError ran first, the client gets no response body.
            e.printStackTrace();
        }
    }

}
