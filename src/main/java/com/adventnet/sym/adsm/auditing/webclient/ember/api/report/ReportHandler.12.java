package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.gpo.PDCHandler;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.server.serviceAuditing.ServiceCollector;
import com.adventnet.sym.adsm.auditing.server.serviceAuditing.ServiceHandler;
import com.adventnet.sym.adsm.auditing.server.userworkhours.UWHCrunchHandler;
import com.adventnet.sym.adsm.auditing.server.util.MetaTableHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.objects.ObjectUpdateHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.calvodex.dataengine.controller.DE;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReportHandler {

	/**
	 * Ember side call to save pdc name.
	 */
	public void savePdc(HttpServletRequest request, HttpServletResponse response) throws Exception {
                boolean msgType = true;
                String msgTxt = "";

                // Parsing happens outside the try, so bad input throws out of the method and no
                // JSON response is sent.
                JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
		JSONObject customReportParams = null;
		customReportParams = reportReqData.getJSONObject("inputParams");
                String pdcName = customReportParams.optString("pdcName");

                String domainName = reportReqData.optString("domainName");

		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
                try {
                    // Get DC id; add the DC to the domain first if it is not known yet
                    Long dcId = PDCHandler.getInstance().getDCIdFromDB(domainName, pdcName);
                    // An id of 0 means the DC is not yet known. It is then added to the domain's
                    // controller list and its id is read again. A null id would throw on unboxing.
                    if(dcId==0){
                        ArrayList<String> dcList = new ArrayList<String>();
                        dcList.add(pdcName);

                        Properties domainProperties = DomainHandler.getConfiguredValuesForModify(domainName);
                        domainProperties.put("DOMAIN_CONTROLLER_LIST", dcList);
                        DomainHandler.getDomainDetails(domainProperties, true, true, rb);
                        DomainHandler.addDomainControllers(domainProperties);

                        dcId = PDCHandler.getInstance().getDCIdFromDB(domainName, pdcName);
                    }

                    PDCHandler.getInstance().updatePDC(domainName, dcId);
                    msgTxt = rb.getString("adap.AuditReportAction.Successfully_saved_PDC");
                    TDHandler.addAuditEntries( ReportUtil.formMap( TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"), new Integer(4), "General", msgTxt + rb.handleGetObject("adap.AuditReportAction.audit_entry.pdc_name", new String[]{pdcName, domainName}), new Integer(8), new Integer(8), "adap.ADAPUserAuditSeverities.audit_name.Get_PDC_Name", "-"}));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    msgType = false;
                    msgTxt = ex.getMessage();
                    // The failure entry differs from the success entry only in the sixth value (16
                    // instead of 8). The exception text goes in front of the audit message.
                    TDHandler.addAuditEntries( ReportUtil.formMap( TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"), new Integer(4), "General", msgTxt + rb.handleGetObject("adap.AuditReportAction.audit_entry.pdc_name", new String[]{pdcName, domainName}), new Integer(8), new Integer(16), "adap.ADAPUserAuditSeverities.audit_name.Get_PDC_Name", "-"}));
                }
		JSONObject returnListMap = new JSONObject();
                returnListMap.put("msgTxt", msgTxt);
                returnListMap.put("msgType", msgType);

                JsonResponse.getInstance().sendResponse(response, returnListMap.toString());
	}

	/**
	 * Ember Data for check archive events table
	 */
	public void checkArchiveEvents(HttpServletRequest request, HttpServletResponse response) throws Exception {

                ArrayList<HashMap<String, Object>> list = new ArrayList<>();
                JSONObject ret = new JSONObject();
                AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
                // At most this many rows are returned from either source.
                int maxDisplayCount = 100;

		try {
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			Long reportId = reportReqData.getLong("reportId");
			if(reportReqData.has("FROM")) {
				String fromVal = reportReqData.optString("FROM");
				String toVal = reportReqData.optString("TO");

                JSONArray refDataRepos = AuditReportAPI.getDERefDataRepositories(reportId);
                if(refDataRepos != null && refDataRepos.length() > 0) {
                    // Only blocks whose STATE contains FROZEN are fetched, newest RANGE_FROM
                    // first, so the cap keeps the latest ones.
                    JSONObject nodesRespObj = DE.DR().nodeActions().fetchDRBlocksMetaInfo(refDataRepos, Long.parseLong(fromVal), Long.parseLong(toVal), 0, 0, "RANGE_FROM", "DESC", "STATE like '%FROZEN%'", false);
                    JSONArray rowList = nodesRespObj.getJSONArray("dr_blocks_meta");
                    int listLen = rowList.length() < maxDisplayCount ? rowList.length() : maxDisplayCount;
                    for(int i = 0; i < listLen; i++) {
                        JSONObject rowObj = rowList.getJSONObject(i);
                        String action = rowObj.optString("state");
                        if (action.equalsIgnoreCase("defrost")) {
                            action = rb.getString("adap.RestoreArchivedEventTable.Loaded");
                        } else {
                            action = rb.getString("adap.RestoreArchivedEventTable.Unloaded");
                        }
                        String status = rowObj.optString("status");
                        // "-" takes the state-derived text. Statuses not listed here are shown as
                        // received.
                        if (status.equalsIgnoreCase("-")) {
                            status = action;
                        } else if (status.equalsIgnoreCase("frozen")) {
                            status = rb.getString("adap.RestoreArchivedEventTable.Unloaded");
                        } else if (status.equalsIgnoreCase("defrost")) {
                            status = rb.getString("adap.RestoreArchivedEventTable.Loaded");
                        } else if (status.equalsIgnoreCase("frozen__to_defrost")) {
                            status = rb.getString("adap.RestoreArchivedEventTable.Loading");
                        }

                        // Version 1 blocks are named .zip; every other version is named .gz.
                        String fileName = rowObj.optString("block_name") + (rowObj.getInt("version") == 1 ? ".zip" : ".gz");
                        HashMap<String, Object> detailsMap = ReportUtil.formMap(
                            new String[]{"FILE_NAME", "LOOKUP_TABLENAME", "START_TIME", "END_TIME", "STATUS", "ACTION"},
                            new Object[]{fileName, rowObj.optString("block_name"), TimeUtil.formatDate(rowObj.getLong("range_from") * 1000), TimeUtil.formatDate(rowObj.getLong("range_to") * 1000), status, action});
                        list.add(detailsMap);
                    }
                } else {
								// This source is used only when the report has no data
								// repositories.
								AuditReportAPI auditAPI = AuditReportAPI.getInstance();
								 ArrayList<String> tableNames = auditAPI.getTableNames(reportId);
								 DataObject dObj = MetaTableHandler.getArchivedTableDetails( fromVal, toVal, tableNames );
								 if (dObj.size("AUDBackUpMetaTable")>0){
									 Iterator<?> iter = dObj.getRows("AUDBackUpMetaTable");
									 int index = 0;
									 // The post-increment stops the loop after exactly
									 // maxDisplayCount rows.
									 while(iter.hasNext() && (index++ < maxDisplayCount)) {
										 Row row = (Row)iter.next();
										 String action = rb.getString("adap.RestoreArchivedEventTable.Unloaded");
										 // Boolean.valueOf is true only for the text "true", in
										 // any case. Any other value shows the row as unloaded.
										 boolean b=Boolean.valueOf(row.get("IS_REGENERATE_DATA").toString());
										 if(b) {
											 action = rb.getString("adap.RestoreArchivedEventTable.Loaded");
										 }
										 HashMap<String, Object> detailsMap = ReportUtil.formMap( new String[] {"FILE_NAME","LOOKUP_TABLENAME","START_TIME","END_TIME","STATUS","ACTION" }, new Object[] {(String)row.get("FILE_NAME"),(String)row.get("LOOKUP_TABLENAME"), TimeUtil.formatDate(((Long)row.get("START_TIME"))*1000),TimeUtil.formatDate(((Long)row.get("END_TIME"))*1000),(String)row.get("STATUS"),action});
										 list.add(detailsMap);
									 }
								 }
							   }
			}
			// Without FROM the list stays empty, but the table config is still built.
			ret = EmberTableConfig.getInstance().getEmberTableData("15039",list,new JSONObject(),rb);
			ret.put("selectedObjectIdList", new JSONArray());
					 JSONObject tableInputParams = ret.getJSONObject("tableInputParams");
			tableInputParams.put("hideBorder", true);
			tableInputParams.put("hideTopDivider", true);
		} catch(Exception ex) {
			// On failure the response is whatever ret held so far, possibly an empty object.
			ex.printStackTrace();
		}
                JsonResponse.getInstance().sendResponse(response, ret.toString());
	}

	/**
	 * Real Time Report Run (Run Now Scripts)
	 */
	@SuppressWarnings("unchecked")
	public void realTimeReportRun(HttpServletRequest request,HttpServletResponse response) throws Exception {
		
                JSONObject ret = new JSONObject();
                AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);

		try {
	
			JSONObject reportReqData = new JSONObject(request.getParameter("data"));
			JSONObject inputParams = reportReqData.getJSONObject("inputParams");
			JSONArray usersList = reportReqData.has("selectedList1") ? reportReqData.getJSONArray("selectedList1") : null;
			JSONArray machinesList = reportReqData.has("selectedList2") ? reportReqData.getJSONArray("selectedList2") : null;
			ArrayList<String> usersGUIDList = null;
			ArrayList<String> machinesGUIDList = null;
			JSONArray errMessages = new JSONArray();
			// Any nonzero schedule status counts as enabled.
			boolean isScheduleEnabled = ServiceHandler.checkScheduleStatus() != 0l ? true : false;
			// Only the presence of isRunnow counts; its value is ignored.
			boolean isRunnow = reportReqData.has("isRunnow") ? true : false;
			
			if (usersList != null && usersList.length() > 0) {
				usersGUIDList = new ArrayList<>();
				for (int i=0; i<usersList.length(); i++) {
					usersGUIDList.add(((JSONObject)usersList.get(i)).optString("NAME"));
				}
				inputParams.put("userGuidStr", usersGUIDList);
			}
			else {
				// Removing the keys keeps an earlier selection from staying in inputParams, which
				// is sent back to the client.
				inputParams.remove("userGuidStr");
			}
			
			if (machinesList != null && machinesList.length() > 0) {
				machinesGUIDList = new ArrayList<>();
				for (int i=0; i<machinesList.length(); i++) {
					machinesGUIDList.add(((JSONObject)machinesList.get(i)).optString("OBJECT_GUID"));
				}
				inputParams.put("machineGuidStr", machinesGUIDList);
			}
			else {
				inputParams.remove("machineGuidStr");
			}

			// An empty result means no error. Anything else is passed back as an error message.
			String result = syncNow(machinesGUIDList, isRunnow, isScheduleEnabled, rb);
			if (result.length() > 0) {
				errMessages.put(result);
			}
			
			ret.put("isSchedule", isScheduleEnabled);
			ret.put("errMessage", errMessages);
			ret.put("inputParams", inputParams);
			ret.put("statusMessage", rb.getString("adap.Reports.AuditReports.fetching_success"));
		}
		catch (Exception e) {
			e.printStackTrace();
			ret.put("statusMessage", rb.getString("adap.Reports.AuditReports.fetching_failed")+" : "+e.getMessage());
		}
		JsonResponse.getInstance().sendResponse(response,ret.toString());
	}
	
	private String syncNow(ArrayList<String> machines, boolean isSyncNow, boolean isScheduleEnabled, AdventNetResourceBundle rb) throws Exception {
		
		String result = "";
		
		// The caller passes null rather than an empty list when nothing is selected. Branches:
		// with no machines and the schedule on, the whole schedule runs. With machines and the
		// schedule on, only those machines are collected. With the schedule off, the machines are
		// first added to the schedule and then collected. Any other case returns "".
		if (isSyncNow && isScheduleEnabled && machines == null) {
			result = ServiceHandler.runServiceSchedule();
		}
		else if (isSyncNow && isScheduleEnabled) {
			ServiceCollector serviceCollector = new ServiceCollector();
			result = serviceCollector.getData(machines, ServiceHandler.getServiceScheduleId());
		}
		else if (!isScheduleEnabled && machines != null) {
			Iterator iter = DirectoryObjectAPI.getInstance().getObjectRows(null, machines, "computer");
			ServiceHandler.addComputers(iter);
			
			ServiceCollector serviceCollector = new ServiceCollector();
			result = serviceCollector.getData(machines, ServiceHandler.getServiceScheduleId());
		}
		return result;
	}

    /**
     * Util function for caseinsensitive arrayList search
     */
    public Boolean caseInsensitiveContains(ArrayList<String> arr, String str) {
        // A null element is compared as the text "null". A null str throws.
        for(int i = 0; i < arr.size(); i++) {
            if(str.equalsIgnoreCase(String.valueOf(arr.get(i)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Update GPMC function.
     */
    public void updateGPMC(HttpServletRequest request,HttpServletResponse response) throws Exception {
        HttpSession session  = request.getSession();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        String msgTxt=null;
        String msgType="success";
        try {
            // The success audit entry is written before b is checked, so it is logged even when
            // GPMC is not installed.
            Boolean b = PDCHandler.getInstance().updateIsGPMCInstalled();
            TDHandler.addAuditEntries( ReportUtil.formMap( TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"), new Integer(4), "General", "GPMC Updated", new Integer(8), new Integer(8), "adap.ADAPUserAuditSeverities.audit_name.update_GPMC", "-"}));

            if(b){
                String domainName = (String)session.getAttribute("MONITOR_DOMAIN_NAME");
                ArrayList<Hashtable<String, Object>> reportIds = new ArrayList<Hashtable<String,Object>>();
                Hashtable<String,Object> reportTable = new Hashtable<String,Object>();
                reportTable.put("report_id", 503);
                reportIds.add(reportTable);
                // The report is run for the domain held in the session.
                ObjectUpdateHandler.runDailyReport(domainName,new Long(1),reportIds);
                msgTxt = rb.getString("adap.AuditReportAction.gpmc_installation_successful");
            }
            else {
                msgTxt = rb.getString("adap.AuditReportAction.please_install_gpmc");
                msgType = "info";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            msgType = "failure";
            msgTxt = ex.getMessage();
            TDHandler.addAuditEntries( ReportUtil.formMap( TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"), new Integer(4), "General", "GPMC Updated", new Integer(8), new Integer(16), "adap.ADAPUserAuditSeverities.audit_name.update_GPMC", "-"}));
        }
        JSONObject returnListMap = new JSONObject();
        returnListMap.put("msgTxt", msgTxt);
        returnListMap.put("msgType", msgType);

        JsonResponse.getInstance().sendResponse(response, returnListMap.toString());
    }

    public static void setDefaultTimePeriod(HttpServletRequest request, HttpServletResponse response) {
        JSONObject ret = new JSONObject();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try {
            String data = request.getParameter("data");
            JSONObject jo = new JSONObject(data);
            String reportId = jo.optString("reportId");
            String inputValue = jo.optString("defaultTimePeriod");
            boolean isFav = jo.optBoolean("isFav", false);
            // A missing reportId gives "", and Long.valueOf throws. It is caught, and an empty
            // object is sent.
            String message = isFav ? AuditReportAPI.getInstance().setDefaultTimePeriodForFav(Long.valueOf(reportId), inputValue) :
                             AuditReportAPI.getInstance().setDefaultTimePeriod(Long.valueOf(reportId), inputValue);
            if ( message.equals("success")){
                message = rb.getString("adap.datepicker.setDefaultValue");
                // "success" is only ever set to true. On failure the key is absent and the raw
                // message is returned.
                ret.put("success", true);
                TDHandler.addAuditEntries( ReportUtil.formMap( TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"), new Integer(4), "Reports", rb.handleGetObject(isFav ? "adap.datepicker.setDefaultValue.successMessage.fav" : "adap.datepicker.setDefaultValue.successMessage", new String[]{reportId, inputValue}), new Integer(8), new Integer(8), "", "-"}));
            }
            else {
                TDHandler.addAuditEntries( ReportUtil.formMap( TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"), new Integer(4), "Reports", rb.handleGetObject(isFav ? "adap.datepicker.setDefaultValue.failMessage.fav" : "adap.datepicker.setDefaultValue.failMessage", new String[]{reportId, inputValue}), new Integer(8), new Integer(16), "", "-"}));
            }
            ret.put("message", message);
        } catch(Exception e){
            e.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response, ret.toString());
    }

    public ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>> getLogonDurationSubReport(ArrayList<HashMap<String, ArrayList<HashMap>>> reportsList, ArrayList<HashMap<String, Object>> columnList, AdventNetResourceBundle rb) {
        ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>> list = new ArrayList<>();
        try{
            // Processing stops at the first exception, so the list returned holds only the rows
            // finished before it, without the row being built.
            for (HashMap<String, ArrayList<HashMap>> map : reportsList) {
                ArrayList<HashMap<String, Object>> subRowList = new ArrayList<>();
                HashMap<String, ArrayList<HashMap<String, Object>>> rowMap = new HashMap<>();

                ArrayList<HashMap> rowList = map.get("columnValues");
                String userName = "";
                String source = "";
                // USERNAME and SOURCE must come before the list-valued column in rowList.
                // Otherwise the DETAILS link is built with "" for them.
                for (HashMap columnMap : rowList){
                    Object mapVal = columnMap.get("columnValue");
                    if (mapVal instanceof ArrayList) {
                      // Only the first entry of the list is used, and an empty list throws. Each
                      // template in columnList is filled from that entry.
                      HashMap subRowMap = (HashMap)(((ArrayList)mapVal).get(0));
                      for (HashMap<String, Object> subColumnMap : columnList) {
                        // Templates are cloned so the shared columnList is not changed between
                        // rows. The clone is shallow, so nested values are still shared.
                        HashMap<String, Object> cloneMap = (HashMap<String, Object> )subColumnMap.clone();
                        String key = cloneMap.get("columnalias").toString();
                        if (key.equalsIgnoreCase("DETAILS")){
                          ArrayList clickInput = new ArrayList<>();
                          clickInput.add(userName);
                          clickInput.add(source);
                          cloneMap.put("isLink", true);
                          cloneMap.put("actionName", "showDetails");
                          cloneMap.put("linkInput", clickInput);
                          cloneMap.put("isData", false);
                          cloneMap.put("linkText", rb.getString("adap.AUDColumnConfiguration.displayname.Details"));
						  cloneMap.put("visible", true);
						  subRowList.add(cloneMap);
					  }
					  else {
                          Object columnVal = subRowMap.get(key);
                          cloneMap.put("columnValue", columnVal);
                          cloneMap.put("visible", true);
                          cloneMap.put("isData", true);
                          subRowList.add(cloneMap);
                        }
					  }
					}
					else {
					  if (columnMap.get("columnalias").toString().equalsIgnoreCase("USERNAME")) {
						userName = columnMap.get("columnValue").toString();
					  }
					  else if (columnMap.get("columnalias").toString().equalsIgnoreCase("SOURCE")) {
						source = columnMap.get("columnValue").toString();
					  }
					  subRowList.add(columnMap);
					}
                }
                rowMap.put("columnValues", subRowList);
                list.add(rowMap);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }
    
    /**
     * Null or any value other than 0, 1 or 2 gives "".
     */
    private String getBusinessHourString(Integer businessHour) throws Exception{
        String businessHourString = "";
                
        if(businessHour != null){
            if(businessHour == 0)
                businessHourString = "false";
            else if(businessHour == 1)
                businessHourString = "business";
            else if(businessHour == 2)
                businessHourString = "nonbusiness";
        }

        return businessHourString;
    }
    
    /**
     * Runs the LogonCrunchScheduler now and sends its message as the response.
     * @throws Exception
     */
    public void runLogonCrunchScheduler(HttpServletRequest request, HttpServletResponse response) throws Exception {

                AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		UWHCrunchHandler uwhCrunchHandler = new UWHCrunchHandler();
		
		String msgTxt = uwhCrunchHandler.startRunNow(rb);
		
		JSONObject returnListMap = new JSONObject();
		returnListMap.put("msgTxt", msgTxt);
		// msgType is always "info", whatever startRunNow reports.
		returnListMap.put("msgType", "info");
				
		JsonResponse.getInstance().sendResponse(response, returnListMap.toString());
    }

	/**
	 * Fills inputParamsMap in place and returns that same map. Without delegation details for the
	 * domain it is returned unchanged.
	 */
	public static HashMap addOUDelegation(ADAPAuthObject authObject, String domainName, HashMap inputParamsMap) throws Exception{
		HashMap ouDelegDetails = authObject.getOUDelegationDetails();
		HashMap delegDetails = (HashMap)ouDelegDetails.get(domainName);

		if(delegDetails != null){
			ArrayList ouGUIDList = (ArrayList)delegDetails.get("OU_GUID");
			if(ouGUIDList.size() > 0){
				inputParamsMap.put("ouGUID",ReportUtil.listToString(ouGUIDList, ",", true));
			}

			ArrayList ouDNList = (ArrayList)delegDetails.get("OU_DN");
			if(ouDNList.size() > 0){
				// DNs contain commas, so joining them with "," could not be split back; ";;;"
				// keeps them apart.
				inputParamsMap.put("OU_DN",ReportUtil.listToString(ouDNList, ";;;", false));
			}
			// This also fires when the caller already set OU_DN. The flag must be a Boolean, or
			// the cast or the unboxing throws.
			if(inputParamsMap.get("OU_DN") != null){
				  inputParamsMap.put("IS_CHILD_OU_OBJ_INCLUEDED", Boolean.toString((Boolean)delegDetails.get("IS_CHILD_OU_OBJ_INCLUEDED")));
		  }
		}

		return inputParamsMap;
	}

	/**
	 * Joins the parts of data into a chain of LIKE terms on searchColumn. splitBy is a regular
	 * expression (String.split), and trailing empty parts are dropped. The first part gets no
	 * leading "LIKE '%" and the last gets no closing "%'", so the result only forms complete terms
	 * when placed inside an outer '%...%' pattern. Example: searchColumn "NAME", data "a,b",
	 * splitBy "," gives "a%'  OR NAME LIKE '%b" for parts that sanitizing leaves as they are.
	 * Empty data gives "".
	 */
	public static String Split(String searchColumn, String data, String splitBy) {
		String[] arr = data.split(splitBy);
		String retStr = "";
		for (int i = 0; i < arr.length; i++) {
			arr[i] = CommonUtil.sanitizeInputUsingCrit(arr[i],true,true,true);
			if (i == 0) {
				// The closing "%'" is added only when another part follows; the last part stays
				// open for the caller's closing.
				retStr = arr[i] + (i == arr.length-1 ? "" : "%' ");
			}
			else {
				retStr = retStr + " OR " + searchColumn + " LIKE '%" + arr[i] + (i == arr.length-1 ? "" : "%' ");
			}
		}
		return retStr;
	}

}
