package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.calvodex.ads.fw.reports.favourites.MyFavRepHandler;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handlers for report actions sent by the web client. Each reads a JSON payload from the
 * "JSONString" request parameter and answers with a JSON object holding msgTxt and msgType.
 */
public class ReportHandler {

    /**
     * Adds a report graph to the home dashboard or removes one from it, depending on
     * chartInputParams.action. Any failure, including a malformed payload, is caught here and
     * reported as an error response with its own audit entry, so a response is always sent.
     */
    public void addToDashBoard(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        String message = null;
        Boolean type = true;
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try
        {

            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject chartInputParams = reportReqData.getJSONObject("chartInputParams");
            String action = chartInputParams.optString("action");
            JSONObject chartData = chartInputParams.getJSONObject("chartData");
            String layoutName = null;
            Long tabId = 1L ;
            String selTab = chartInputParams.optString("tabId");
            // optString gives "" rather than null for a missing tabId, so an absent or unknown tab
            // falls through to tab 1 and LAYOUT_NAME stays null.
            if(selTab != null && selTab.equalsIgnoreCase("3")){
                tabId =3L;
                layoutName = "admp.home.layout.name.file_audit_layout";
            }else if(selTab != null && selTab.equalsIgnoreCase("6")){
                tabId = 6L;
                layoutName = "adap.home.layout.name.azure_ad_layout";
            }else if(selTab != null && selTab.equalsIgnoreCase("8")){
                tabId = 8L;
                layoutName = "adap.home.layout.name.endpoint_layout";
            }
            // An action other than "add" or "remove" does nothing and returns a null msgTxt with
            // msgType true.
            if(action.equalsIgnoreCase("add"))
            {
                JSONObject reportInputParams = null;
                reportInputParams = chartInputParams.optJSONObject("reportInputParams");
                // timeInterval must hold at least two numbers joined by ";;;". For example,
                // "7;;;30" gives a first duration of 7 and a second of 30. Fewer parts or
                // non-numeric text throws and ends up in the error response.
                String[] interval = chartInputParams.optString("timeInterval").split(";;;");
                HashMap<String, Object> inputMap = new HashMap<>();
                inputMap.put("GRAPH_TITLE", chartInputParams.optString("graphTitle"));
                inputMap.put("GRAPH_OPT_ID", Long.parseLong(chartData.optString("graphOptId")));
                inputMap.put("FIRST_GRAPH_DURATION", Long.parseLong(interval[0]));
                inputMap.put("SECOND_GRAPH_DURATION", Long.parseLong(interval[1]));
                inputMap.put("LOGIN_ID", AuthUtil.getUserCredential().getLoginId());
                inputMap.put("VISIBLE", true);
                // org.json get throws when the key is absent, so a missing reportCategoryType
                // fails the whole add rather than skipping this block. Line 68 also requires the
                // value to arrive as a string.
                if ((reportInputParams != null) && (reportInputParams.get("reportCategoryType") != null))
                {
                    inputMap.put("GRAPH_TYPE", Integer.parseInt((String) reportInputParams.get("reportCategoryType")));
                    inputMap.put("PRIORITY_ID", AuditReportAPI.getInstance().getPriorityId(reportInputParams.getInt("reportCategoryType")));
                }
                // The graph needs input only when a non-empty objectClass was sent.
                if ((reportInputParams != null) && ((reportInputParams.optString("objectClass") != null) && !reportInputParams.optString("objectClass").isEmpty()))
                {
                    inputMap.put("IS_INPUT_NEEDED", true);
                }
                else
                {
                    inputMap.put("IS_INPUT_NEEDED", false);
                }

                inputMap.put("IS_THIS_REPORT_GRAPH", true);

                JSONObject adsContainerDetail = new JSONObject();
                Credential credential = AuthUtil.getUserCredential();
                // CONTAINER_ID is set only when the client supplied conId.
                if(chartData.has("conId")){
                    adsContainerDetail.put("CONTAINER_ID",chartData.optLong("conId"));
                }
                adsContainerDetail.put("CONTAINER_NAME",chartInputParams.optString("graphTitle"));
                adsContainerDetail.put("COMPONENT_ID",Long.parseLong(chartData.optString("graphOptId")));
                adsContainerDetail.put("USER_ID",credential.getUserId());
                adsContainerDetail.put("MODULE_ID",1L);
                adsContainerDetail.put("TAB_ID",tabId);
                adsContainerDetail.put("FIRST_GRAPH_DURATION",Long.parseLong(interval[0]));
                adsContainerDetail.put("SECOND_GRAPH_DURATION",Long.parseLong(interval[1]));
                adsContainerDetail.put("TOOL_TIP_TEXT","adap.home.layout.container.duration_last_x_days");
                adsContainerDetail.put("ONCLICK_FUNC","LayoutUtil.triggerFunction('ComponentDurationChange', this)");
                adsContainerDetail.put("LAYOUT_NAME", layoutName);

                // objectGuidList is never null past this point. It is empty when there are no
                // input params or no object_guid array.
                ArrayList<Object> objectGuidList = null;
                if (reportInputParams != null)
                {
                    JSONArray objectGuids = reportInputParams.optJSONArray("object_guid");
                    if (objectGuids != null)
                    {
                        objectGuidList = (ArrayList<Object>)JSONUtil.JSONArrayToList(reportInputParams.optJSONArray("object_guid"));
                    }
                    else
                    {
                        objectGuidList = new ArrayList<>();
                    }
                }
                else
                {
                    objectGuidList = new ArrayList<>();
                }
                HashMap<String, Object>inputParamsMap = new HashMap<>();
                if (reportInputParams != null)
                {
                    // This get also throws if objectClass is absent while reportInputParams is
                    // present.
                    inputParamsMap.put("objectClass", reportInputParams.get("objectClass"));
                }
                inputParamsMap.put("object_guid", objectGuidList);

                message = AuditReportAPI.getInstance().modifyDashBoard(request, inputMap, inputParamsMap,adsContainerDetail);
                // The audit entry is written only after modifyDashBoard returns without throwing.
                TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), 8, "Home", rb.handleGetObject("adap.AuditReportAction.audit_entry.graph_added_to_dashboard", new String[]{chartInputParams.optString("graphTitle")}), 8, 8, "adap.ADAPUserAuditSeverities.audit_name.Graph_added_to_dashboard", "-"}));
            }
            else if (action.equalsIgnoreCase("remove"))
            {
                // Whether conId is present decides which removeFromDashBoard overload runs: the
                // one tied to a container and request, or the one taking only the graph id.
                Long conId = chartData.has("conId") ? chartData.getLong("conId") : null;
                if(conId != null){
                    message = AuditReportAPI.getInstance().removeFromDashBoard(request,Long.valueOf(chartData.getLong("graphOptId")), conId);
                }else{
                    message = AuditReportAPI.getInstance().removeFromDashBoard(Long.valueOf(chartData.getLong("graphOptId")));
                }
                // graphTitle is looked up as a resource key here, whereas the add branch logs the
                // title text directly.
                TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), 4, "Home", rb.handleGetObject("adap.AuditReportAction.audit_entry.graph_removed_to_dashboard", new String[]{rb.getString(chartData.optString("graphTitle"))}), 8, 8, "adap.ADAPUserAuditSeverities.audit_name.Report_Graph_removed_from_dashboard", "-"}));
            }
        }
        catch (Exception ex)
        {
            type = false;
            ex.printStackTrace();
            message = rb.getString("adap_Reports.error_while_adding_graph_to_dashboard");
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), 4, "Home", rb.getString("adap.AuditReportAction.audit_entry.problem_addorremove_graph_to_dashboard"), 8, 16, ex.getMessage(), "adap.ADAPUserAuditSeverities.audit_name.problem_removed_graph_from_dashboard", "-"}));
        }
        JSONObject returnListMap = new JSONObject();
        returnListMap.put("msgTxt",message);
        returnListMap.put("msgType",type);
        JsonResponse.getInstance().sendResponse(response,returnListMap.toString());
    }

    /**
     * Updates a report's description and logs an audit entry.
     */
    public void saveAnnotation(HttpServletRequest request, HttpServletResponse response) throws Exception {
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        String message = rb.getString("adap_Reports.successfully_updated_annotation");
        Boolean type = true;
        try {
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject reportInputParams = null;
            reportInputParams = reportReqData.getJSONObject("inputParams");
            JSONObject reportDetailsMap = reportInputParams.getJSONObject("reportDetailsMap");
            // A missing reportId becomes "" and fails parsing, so the update is not attempted.
            Long reportId = Long.parseLong(reportReqData.optString("reportId"));
            String desc = reportInputParams.optString("description");
            // The description is stored before the audit entry is built. If the entry fails, for
            // example when AUDIT_REPORT_NAME has no resource, the update stays in place but the
            // client still gets the error message.
            AuditReportAPI.getInstance().updateDescription(reportId, desc);
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), 4, "Reports", rb.handleGetObject("adap.AuditReportAction.audit_entry.report_description_update", new String[]{rb.getString((String) reportDetailsMap.get("AUDIT_REPORT_NAME")), desc}), 8, 8, "adap.ADAPUserAuditSeverities.audit_name.descriptoin_updated", "-"}));

        } catch (Exception ex) {
            type = false;
            ex.printStackTrace();
            message = rb.getString("adap_Reports.error_while_updating_annotation");

        }

        JSONObject returnListMap = new JSONObject();
        returnListMap.put("msgTxt",message);
        returnListMap.put("msgType",type);
        JsonResponse.getInstance().sendResponse(response,returnListMap.toString());
    }

    /**
     * Marks a report as the default. The payload is parsed outside the try, so a malformed or
     * incomplete payload throws out of this method and no JSON response is written here.
     */
    public void makeAsDefaultReport(HttpServletRequest request, HttpServletResponse response) throws Exception {
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        String message = rb.getString("adap.AuditReportAction.Failure_to_make_this_report_as_default");
        boolean type = true;
        JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
        JSONObject reportInputParams=null;
        reportInputParams = reportReqData.getJSONObject("inputParams");
        JSONObject reportDetailsMap = reportInputParams.getJSONObject("reportDetailsMap");
        try {
            // When setDefaultReport returns false, msgTxt keeps the failure text but msgType stays
            // true, and the success audit entry below is still written.
            if (DBObjectUtil.setDefaultReport(reportReqData.optString("reportId"))) {
                message = rb.getString("adap.ProductConfigServlet.Successfully_Configured");
            }
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), 4, "Report", rb.handleGetObject("adap.AuditReportAction.audit_entry.report_set_as_default", new String[]{rb.getString((String) reportDetailsMap.get("AUDIT_REPORT_NAME"))}), 8, 8, "adap.ADAPUserAuditSeverities.audit_name.set_default_report", "-"}));

        } catch (Exception ex) {
            type = false;
            ex.printStackTrace();
            message = rb.getString("adap.AuditReportAction.Failure_to_make_this_report_as_default");
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), 4, "Report", rb.handleGetObject("adap.AuditReportAction.audit_entry.failed_to_set_default_report", new String[]{rb.getString((String) reportDetailsMap.get("AUDIT_REPORT_NAME"))}), 8, 16, "adap.ADAPUserAuditSeverities.audit_name.set_default_report", "-"}));

        }
        JSONObject returnListMap = new JSONObject();
        returnListMap.put("msgTxt",message);
        returnListMap.put("msgType",type);
        JsonResponse.getInstance().sendResponse(response,returnListMap.toString());
    }

    /**
     * Saves the current report, with its time range and selected objects, as a favourite under an
     * existing or new category. A duplicate name gets its own message; every other failure gets a
     * generic one.
     */
    public void  addORRemoveFavorites(HttpServletRequest request, HttpServletResponse response) throws Exception {
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);

        String msgTxt = rb.getString("adap_Reports.successfully_created_myreport");
        Boolean msgType = true;
        JSONArray myReportCategories = null;
        Boolean isDuplicate =false;
        try{
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject reportInputParams=null;
            JSONObject inputParams = reportReqData.getJSONObject("inputParams");
            reportInputParams = reportReqData.getJSONObject("reportInputParams");
            JSONObject reportDetailsMap = reportInputParams.getJSONObject("reportDetailsMap");

            String domainName = reportReqData.optString("domainName");
            String reportId = reportReqData.optString("reportId");
            String reportName = inputParams.optString("myReportName");
            String categoryName = inputParams.optString("myReportCategoryName");
            Boolean isNewCategory = inputParams.getBoolean("isNewCategory");
            Long loginId = AuthUtil.getUserCredential().getLoginId();
            String routeName = inputParams.optString("routeName");
            String selectedTab = null;
            // A route not listed here leaves selectedTab null, and the favourite is saved without
            // it.
            switch(routeName){
                case "reports.audit.report":
                case "reports.audit.favreport" : selectedTab = "reports";
                    break;
                case "fileaudit.audit.report":
                case "fileaudit.audit.favreport":
                    selectedTab = "fileAudit";
                    break;
                case "serveraudit.report":
                case "serveraudit.favreport":
                    selectedTab = "serverAudit";
                    break;
                case "analytics.reports.report":
                case "analytics.riskassessment.report":
                case "analytics.compliance.report":
                    selectedTab = "analytics";
                    break;
                case "azuread.audit.report":
                case "azuread.audit.favreport":
                    selectedTab = "azuread";
                    break;
                case "reports.threats.report":
                    selectedTab = "threats";
                    break;
            }

            // The duplicate check applies only to existing categories. It matches product 3, the
            // same category id and the display name ignoring case, and keeps the ProductId written
            // on line 340 in step.
            if(!isNewCategory){
                Long categoryId = MyFavRepHandler.getCategoryId(categoryName,loginId);
                JSONObject jsonObj = MyFavRepHandler.getDataSource();
                ArrayList<JSONObject> list =  (ArrayList<JSONObject>)jsonObj.get("repObj");
                for( int j =0 ; j < list.size() ; j++){
                    JSONObject reportObj = list.get(j);
                    int productId = reportObj.getInt("PRODUCT_ID");
                    Long categoryId2 = reportObj.getLong("CATEGORY_ID");
                    if( productId==3 && categoryId.equals(categoryId2) && reportObj.optString("DISPLAY_NAME").equalsIgnoreCase(reportName)){
                        isDuplicate = true;
                        break;
                    }
                }
                // The exception carries the localized text, and isDuplicate tells the catch block
                // to show that text instead of the generic failure.
                if(isDuplicate){
                    throw new Exception(rb.getString("ads_myfavreport_report_duplicate_name"));
                }
            }

            // The category list is reloaded only when a category was created. Otherwise
            // myReportCategories stays null, and org.json put with a null value leaves the key out
            // of the response.
            if(isNewCategory){
                JSONObject json = new JSONObject();
                json.put("CategoryName",categoryName);
                json.put("LoginId",loginId);
                MyFavRepHandler.addCategory(json);
                myReportCategories = ReportHandlerUtil.getInstance().getMyReportCategories();
            }

            // startDate and endDate are epoch seconds. For example, 90 becomes 90000 ms. Date,
            // hour and minute are taken in the server's default time zone.
            Long startTime = reportInputParams.getLong("startDate");
            Long endTime = reportInputParams.getLong("endDate");
            Date date = new Date(startTime*1000);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String startDate = sdf.format(date);
            Integer startHour = date.getHours();
            Integer startMinute = date.getMinutes();
            Date date1 = new Date(endTime*1000);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            String endDate = sdf1.format(date1);
            Integer endHour =  date1.getHours();
            Integer endMinute = date1.getMinutes();

            JSONArray objectGuids = reportInputParams.optJSONArray("object_guid");
            ArrayList<Object> objectGuidList =null;
            if (objectGuids != null) {
                objectGuidList = (ArrayList<Object>) JSONUtil.JSONArrayToList(reportInputParams.optJSONArray("object_guid"));
            } else {
                objectGuidList = new ArrayList<>();
            }

            JSONObject jsonRep = new JSONObject();
            JSONObject param = new JSONObject();
            JSONArray exclude = new JSONArray();

            param.put("reportId",reportId.toString());
            param.put("methodToCall","report");
            param.put("selectedTab",selectedTab);
            param.put("domainName",domainName);
            if(reportInputParams.has("categoryId")) param.put("categoryId",reportInputParams.getLong("categoryId"));
            param.put("inputDays",reportInputParams.optString("chosenServerValue"));
            param.put("startTime",startDate);
            param.put("endTime",endDate);
            param.put("startHour",startHour.toString());
            param.put("endHour",endHour.toString());
            param.put("startMinute",startMinute.toString());
            param.put("endMinute",endMinute.toString());
            // get throws if showAllByDefault is absent, which fails the whole save.
            param.put("showAllByDefault",reportInputParams.get("showAllByDefault").toString());
            if(reportInputParams.has("objectClass") && reportInputParams.optString("objectClass") != null && !reportInputParams.optString("objectClass").equalsIgnoreCase("")){
                param.put("objectClass",reportInputParams.optString("objectClass"));
            }
            if(reportInputParams.has("allObjectSelected")){
                param.put("allObjectSelected",reportInputParams.optString("allObjectSelected"));
            }

            // If both flags are sent, isSelectAllSelected overwrites the allObjectSelected value
            // set just above.
            if(reportInputParams.has("isSelectAllSelected")){
                param.put("allObjectSelected",reportInputParams.optString("isSelectAllSelected"));
            }

            param.put("loginId",loginId.toString());
            param.put("init","true");
            // Each GUID becomes its own parameter, object_guid_0, object_guid_1 and so on,
            // URL-encoded as UTF-8 because the values are stored as request parameters for
            // AuditReports.do.
            if((objectGuidList != null) && (objectGuidList.size() > 0)) {
                int i = 0;
                for(Object s:objectGuidList)
                {
                    param.put("object_guid_"+i, URLEncoder.encode(s.toString(),"utf-8"));
                    exclude.put("object_guid_"+i);
                    i++;
                }
            }
            jsonRep.put("Category",categoryName);
            jsonRep.put("ReportName",reportName);
            jsonRep.put("ReportType","AuditReports.do?");
            jsonRep.put("ProductId",3L);
            jsonRep.put("Param",param);

            // The audit entry is added only after the report is stored.
            MyFavRepHandler.addReport(jsonRep);
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), 4, "Reports", rb.handleGetObject("adap.AuditReportAction.audit_entry.report_added_to_favourites", new String[]{rb.getString(reportDetailsMap.optString("AUDIT_REPORT_NAME"))}), 8, 8, "adap.ADAPUserAuditSeverities.audit_name.Reports_Added_To_favourites", "-"}));

        }catch (Exception ex) {
            ex.printStackTrace();
            if(isDuplicate){
               msgTxt = ex.getMessage();
            }else{
                msgTxt = rb.getString("adap.AuditReportAction.Failure_to_add_to_Favourites");
            }
            msgType = false;
        }

        JSONObject returnListMap = new JSONObject();
        returnListMap.put("msgTxt",msgTxt);
        returnListMap.put("msgType",msgType);
        returnListMap.put("myReportCategories",myReportCategories);
        JsonResponse.getInstance().sendResponse(response,returnListMap.toString());
    }

    /**
     * Sends only a fixed English confirmation. It does not read the request.
     */
    public void setExportData(HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject returnListMap = new JSONObject();
        returnListMap.put("msgTxt","successfully set export data");
        JsonResponse.getInstance().sendResponse(response,returnListMap.toString());
    }
}
