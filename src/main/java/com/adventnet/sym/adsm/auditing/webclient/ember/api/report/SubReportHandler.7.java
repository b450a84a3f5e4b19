package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.accountLockout.AccountLockoutHistory;
import com.adventnet.sym.adsm.auditing.server.accountLockout.IISHandler;
import com.adventnet.sym.adsm.auditing.server.gpo.GPODetailsAPI;
import com.adventnet.sym.adsm.auditing.server.gpo.GPOUtil;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.serveraudit.ServerConfigHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONObject;

public class SubReportHandler {

    public void getExtranetLockoutHistoryData(HttpServletRequest request, HttpServletResponse response)throws Exception {
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
        JSONObject reportInputParams = null;
        reportInputParams = reportReqData.getJSONObject("inputParams");
        HashMap<String,Object> inputParams = new HashMap<>();
        HashMap<String, Object> inputParamsMap = null;
        String domainName = reportReqData.optString("domainName");
        String timeGenerated = reportInputParams.optString("timeGenerated");
        String accountName = CommonUtil.sanitizeInputUsingCrit(reportInputParams.optString("userName"), false,false,true);
        Long reportId = reportReqData.getLong("reportId");
        Long reportcvId = reportReqData.getLong("cvId");
        String tabId = reportInputParams.optString("tabId");
        ServerConfigHandler.getInstance().getRangeList(reportInputParams);

        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append("'");
        nameBuilder.append(accountName);
        nameBuilder.append("'");
        inputParams.put("domainName",domainName);
        ArrayList<HashMap<String, Object>> tabList = new ArrayList<>();
        reportInputParams.put("showNavigation",true);
        HashMap<String,Object> tabMap = new HashMap<>();
        Long startTime = (Long.parseLong(timeGenerated)-24*3600);
        inputParamsMap = ReportHandlerUtil.getInstance().getInputParamsValues(inputParams,domainName, reportId);
        inputParamsMap.put("TO",(Long.parseLong(timeGenerated) + 240)+"");
        inputParamsMap.put("FROM",(startTime+""));
        inputParamsMap.put("userName",nameBuilder.toString());
        String correlationid = reportInputParams.optString("correlationId");
        String searchCriteria =  "CORRELATION_ID='"+CommonUtil.sanitizeInputUsingCrit(correlationid, true, false, true)+"'";
        int count = AuditReportAPI.getInstance().getReportCount(reportcvId, searchCriteria, inputParamsMap);
        ArrayList reportsList = AuditReportAPI.getInstance().getReportRows(reportcvId, searchCriteria, inputParamsMap, "TIME_GENERATED", "DESC", reportInputParams.getInt("startValue"), reportInputParams.getInt("rangeValue"), null, count,true);
        ArrayList<HashMap<String, Object>> columnList = ReportUtil.getInstance().getVisibleColumnList(reportcvId, true, true, false,null,null, rb);

        reportInputParams.put("objectClass", "computer");
        reportInputParams.put("cvId", reportcvId);
        reportInputParams.put("tabId", tabId);
        reportInputParams.put("tabIdh", "#"+"tabId_dc_"+reportcvId);
        reportInputParams.put("tabName", "tabName"+reportcvId);
        reportInputParams.put("tabDisplayName",rb.getString("adap.reports.view_computers.tab_heading.Account_Logon"));
        reportInputParams.put("totalCount",count);
        Date FROM = new Date(startTime * 1000L);
        Date TO = new Date(((Long.parseLong(timeGenerated))) *1000L);
        String headingString = rb.handleGetObject("adap.Reports.AuditReports.From_Time_To_Time",new String[]{TimeUtil.getSimpleDateFormat(FROM),TimeUtil.getSimpleDateFormat(TO)});
        reportInputParams.put("filterText",headingString);
        reportInputParams.put("hideFilterTextClose", true);
        if(count == 0){
            reportInputParams.put("emptyTableMessage",rb.getString("adap.ChartUtil.No_Data_Available"));
            reportInputParams.put("emptyTableAction","emptyTableAction");
            reportInputParams.put("emptyTableMessage2",rb.getString("adap.Reports.ReportResultRows.Click_here_to_TroubleShoot"));
        }
        tabMap.put("tabInputParams",reportInputParams);
        HashMap<String, Object> tableData = new HashMap<>();
        tableData.put("tableDataList", reportsList);
        tableData.put("tableColumnList", columnList);

        tabMap.put("tabName","Domain Controllers");
        tabMap.put("tabData",tableData);
        tabList.add(tabMap);

        HashMap<String, Object> returnListMap = new HashMap<>();
        returnListMap.put("tabData", tabMap.get("tabData"));
        returnListMap.put("tabInputParams", tabMap.get("tabInputParams"));

        JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
    }
    public String getWorkstationName(String workstation) throws Exception{
        if(null != workstation && (workstation.contains("\\") || workstation.contains("\\\\")))
        {
            workstation = workstation.replace("\\\\", "");
            workstation = workstation.replace("\\", "");
        }
        return workstation;
    }
    public void syncIIS(HttpServletRequest request, HttpServletResponse response) throws Exception{
        try {
            ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            String domainName = reportReqData.optString("machineDomainName");
            String workstation = reportReqData.optString("workstation");
            HashMap map = new HashMap();
            map.put("workstation",workstation);
            map.put("domainName", domainName);
            map.put("sync", "true");
            IISHandler.checkAndGetIISDetails(map);
            AccountLockoutHistory.getInstance().activeSyncErrorMessage.put(workstation, (String) map.get("err"));
            if(map.containsKey("errorConfigure") && ((String) AccountLockoutHistory.getInstance().activeSyncErrorMessage.get(workstation)).contains("80005000")) {
                map.put("iisFeature", true);
            }
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(map)));
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
    public void configureIIS(HttpServletRequest request, HttpServletResponse response) throws Exception{
        try {
            ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            String domainName = reportReqData.optString("machineDomainName");
            String workstation = reportReqData.optString("workstation");
            HashMap returnListMap = new HashMap();
            IISHandler.configureIIS(workstation, domainName, returnListMap);
            AccountLockoutHistory.getInstance().activeSyncErrorMessage.put(workstation, (String) returnListMap.get("errorMessage"));
            if(returnListMap.containsKey("errorConfigure") && ((String)AccountLockoutHistory.getInstance().activeSyncErrorMessage.get(workstation)).contains("80005000")) {
                returnListMap.put("iisFeature", true);
            }
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
    public void refreshHistoryDetails(HttpServletRequest request, HttpServletResponse response) throws Exception{
        try {
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject reportInputParams = null;
            reportInputParams = reportReqData.getJSONObject("inputParams");
            String domainName = reportReqData.optString("domainName");
            String machineDomainName = reportReqData.optString("machineDomainName",domainName);
            String workstation = reportInputParams.optString("workstation");
            String timeGenerated = reportInputParams.optString("timeGenerated");
            String accountName = reportInputParams.optString("accountName");
            HashMap<String, String> map = new HashMap();
            Boolean manualFetch = reportInputParams.optBoolean("manualFetch", false);
            boolean flag = true;
            reportInputParams.remove("showConfiguredDomainsList");
            if(manualFetch){
                flag = false;
                Criteria criteria = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "NAME"),workstation,0);
                criteria = criteria.or(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DNS_NAME"),workstation,0));
                criteria = criteria.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"),machineDomainName,0));
                DataObject dataObject = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails",criteria);
                if(!dataObject.isEmpty())
                {
                    Row generalDetailsRow = dataObject.getFirstRow("ADSMComputerGeneralDetails");
                    reportInputParams.put("workstationDNSName", (String) generalDetailsRow.get("DNS_NAME"));
                    workstation = (String) generalDetailsRow.get("NAME");
                    reportInputParams.put("workstation", workstation);
                    flag = AccountLockoutHistory.checkIfMachineConfigured(machineDomainName,workstation,new HashMap<>());
                    if(flag == false)
                    {
                        flag = AccountLockoutHistory.checkIfMachineConfigured(machineDomainName,reportInputParams.optString("workstationDNSName"),new HashMap<>());
                    }
                }
                if(!flag)
                {
                    request.setAttribute("message", rb.handleGetObject("adap.AccountLockoutAction.Started_fetching_Event_Data_from",new String[]{workstation}));
                    reportInputParams.put("emptyTableMessage", rb.handleGetObject("adap.AccountLockoutAction.Started_fetching_Event_Data_from",new String[]{workstation}));
                    reportInputParams.remove("emptyTableMessage2");
                    reportInputParams.remove("npsMachineType");
                }
            }
            map.put("workstation",workstation);
            map.put("accountName",accountName);
            map.put("domainName", machineDomainName);
            map.put("timeGenerated",timeGenerated);
            if(flag) {
                if (reportInputParams.optString("tabId").contains("tabId_ws_")) {
                    if (AccountLockoutHistory.getInstance().workstationStatus.get(workstation) != null && (((int) AccountLockoutHistory.getInstance().workstationStatus.get(workstation)) != 0)) {
                        request.setAttribute("message", rb.handleGetObject("adap.EventDataHandler.Fetching_data_for_", new String[]{workstation}));
                        reportInputParams.put("emptyTableMessage", rb.handleGetObject("adap.EventDataHandler.Fetching_data_for_", new String[]{workstation}));
                    } else {
                            AccountLockoutHistory.getInstance().fetchEventData(map);
                            request.setAttribute("message", rb.handleGetObject("adap.AccountLockoutAction.Started_fetching_Event_Data_from", new String[]{workstation}));
                            reportInputParams.put("emptyTableMessage", rb.handleGetObject("adap.AccountLockoutAction.Started_fetching_Event_Data_from", new String[]{workstation}));
                            reportInputParams.remove("emptyTableMessage2");
                            reportInputParams.remove("npsMachineType");
                    }
                    reportInputParams.put("workstationStatus", AccountLockoutHistory.getInstance().workstationStatus.get(workstation));
                } else if (reportInputParams.optString("tabId").contains("tabId_sync_")) {
                    reportInputParams.remove("toBeConfigured");
                    if (AccountLockoutHistory.getInstance().activeSyncStatus.get(workstation) != null && (((int) AccountLockoutHistory.getInstance().activeSyncStatus.get(workstation)) != 0)) {
                        request.setAttribute("message", rb.handleGetObject("adap.EventDataHandler.Fetching_data_for_", new String[]{workstation}));
                        reportInputParams.put("emptyTableMessage", rb.handleGetObject("adap.EventDataHandler.Fetching_data_for_", new String[]{workstation}));
                        reportInputParams.remove("emptyTableMessage2");
                    } else {
                            AccountLockoutHistory.getInstance().activeSyncErrorMessage.remove(workstation);
                            AccountLockoutHistory.getInstance().fetchOwaActiveSyncHistory(map);
                            request.setAttribute("message", rb.handleGetObject("adap.AccountLockoutAction.Started_fetching_Event_Data_from", new String[]{workstation}));
                            reportInputParams.put("emptyTableMessage", rb.handleGetObject("adap.AccountLockoutAction.Started_fetching_Event_Data_from", new String[]{workstation}));
                            reportInputParams.remove("emptyTableMessage2");
                    }
                    reportInputParams.put("activeSyncStatus", AccountLockoutHistory.getInstance().activeSyncStatus.get(workstation));
                }
            }
            HashMap<String, Object> tableData = new HashMap<>();
            tableData.put("tableDataList", null);
            tableData.put("tableColumnList", null);
            HashMap<String,Object> tabMap = new HashMap<>();
            tabMap.put("tabData",tableData);

            HashMap<String, Object> returnListMap = new HashMap<>();
            returnListMap.put("tabData", tabMap.get("tabData"));
            returnListMap.put("tabInputParams",reportInputParams);
            String responseJson = APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap));

            JsonResponse.getInstance().sendResponse(response,responseJson);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
    public void GPOFilePathInfo(HttpServletRequest request, HttpServletResponse response){
        try {
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject gpoInputParams = null;
            gpoInputParams = reportReqData.getJSONObject("gpoInputParams");
            String domName = reportReqData.optString("domainName");
            String objectGUID = gpoInputParams.optString("gpoObjectGUID");
            HashMap mp = GPODetailsAPI.getInstance().getGPODetails(objectGUID);
            String domainName = (String) mp.get("DOMAIN_NAME");
            if (!domName.equalsIgnoreCase(domainName) && !domName.equalsIgnoreCase("All")) {
                response.sendError(401);
                throw new Exception("ACCESS DENIED");
            }
            String gpoName = (String) mp.get("GPO_NAME");
            String versionFilePath = GPOUtil.getFileInfo(objectGUID, null, "html", true, domainName, null);
            gpoInputParams.put("versionFilePath",versionFilePath.substring(versionFilePath.indexOf("GPODetails")));
            gpoInputParams.put("domainName", domainName);
            gpoInputParams.put("gpoName", gpoName.toLowerCase());


            HashMap<String, Object> returnListMap = new HashMap<>();
            returnListMap.put("gpoInputParams", gpoInputParams);
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

}
