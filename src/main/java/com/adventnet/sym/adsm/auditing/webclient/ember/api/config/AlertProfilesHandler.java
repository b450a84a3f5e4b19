/*
 * Serves the alert-profile screens. Nine static request handlers each parse the JSON string in the
 * "data" request parameter and answer with a JSON object through JsonResponse. The handlers list,
 * enable or disable, delete, copy and save alert profiles, update their mail options, load the
 * edit form, and list the monitors and variables an alert can use. The profile work itself is
 * passed to AlertProfileHandler, AlertAPI and the GPO, printer and analytics profile APIs. After
 * changing profiles, several handlers call the GPO, printer and analytics listeners to reload
 * their profile maps, then write an entry through TDHandler.addAuditEntries. getAlertConfig
 * rebuilds a saved profile's filter rows through getCriteriaList, which finds column metadata with
 * getColumnJSON.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.config;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.AlertParamsHandler;
import com.adventnet.sym.adsm.auditing.server.alert.GPOAlertProfileAPI;
import com.adventnet.sym.adsm.auditing.server.alert.GPOAlertProfileListener;
import com.adventnet.sym.adsm.auditing.server.alert.PrintAlertProfileAPI;
import com.adventnet.sym.adsm.auditing.server.alert.PrintAlertProfileListener;
import com.adventnet.sym.adsm.auditing.server.alert.actions.AlertScriptHandler;
import com.adventnet.sym.adsm.auditing.server.alert.analytics.AnalyticsAlertListener;
import com.adventnet.sym.adsm.auditing.server.alert.analytics.AnalyticsAlertProfileApi;
import com.adventnet.sym.adsm.auditing.server.alert.client.AlertAPI;
import com.adventnet.sym.adsm.auditing.server.alert.client.AlertProfileHandler;
import com.adventnet.sym.adsm.auditing.server.alert.notification.Notification;
import com.adventnet.sym.adsm.auditing.server.alert.notification.NotificationAPI;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfile;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfileManager;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSManager;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSUtil;
import com.adventnet.sym.adsm.auditing.server.monitor.ActionConstants;
import com.adventnet.sym.adsm.auditing.server.monitor.AuditCatgoryAPI;
import com.adventnet.sym.adsm.auditing.server.monitor.AuditMonitorAPI;
import com.adventnet.sym.adsm.auditing.server.monitor.Category;
import com.adventnet.sym.adsm.auditing.server.monitor.MonitorManager;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.server.reports.customreport.CustomReportHandler;
import com.adventnet.sym.adsm.auditing.server.util.ADAPFilterBox;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.report.CustomReportConfigUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.report.ReportHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.serveraudit.ServerConfigHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.admin.BusinessServerSettings;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.sms.SMSServerUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;
import com.adventnet.sym.adsm.common.server.util.MailServerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A lazily created singleton that declares no fields apart from the instance itself. Every handler
 * in the class is static and reads no instance state.
 */
public class AlertProfilesHandler {
	/**
	 * Declared volatile so that a thread which sees a non-null reference outside the lock also
	 * sees a fully constructed object. The double-checked locking in getInstance depends on this.
	 */
	private static volatile AlertProfilesHandler instance = null;
	public static AlertProfilesHandler getInstance() {
		if(instance == null){
			synchronized(AlertProfilesHandler.class){
				// The second null check runs inside the class lock. Without it, two threads could
				// both pass the first check, and each would build and publish its own object.
				if(instance == null){
					instance = new AlertProfilesHandler();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Returns one page of alert profiles for the domain in "domainName", shaped for the table
	 * widget. Paging, sorting and search settings are collected into addnParams. Those settings,
	 * together with the search criteria string, go to AlertAPI.getALertProfileList.
	 * EmberTableConfig then formats the rows, and the paging, search and mail-server state are
	 * added to its tableInputParams.
	 */
	public static  void viewAlertProfiles(HttpServletRequest request,
			HttpServletResponse response) {
		JSONObject ret = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try {
			// The fixed id string forms the unique-value key "AUDCVConfig:cv_id:15006".
			// DBObjectUtil resolves that key to cvIdVal. The Long form is used for the column and
			// flag lookups, and the string form is passed to EmberTableConfig.
			String cvid = "15006";
			String uvhString = "AUDCVConfig:cv_id:" + cvid;
			Long cvIdVal = DBObjectUtil.getUVHValues("AUDCVConfig",uvhString);
			JSONObject reportReqData = new JSONObject(request.getParameter("data"));
			String selectedDomain  = reportReqData.optString("domainName");
			JSONObject addnParams = new JSONObject();
			addnParams.put("readOnly",request.getAttribute("readOnly"));
			// addnParams was created a few lines above, so neither key is present yet. Both
			// defaultflag and showAllColFlag are therefore always fetched for cvIdVal.
			if(!addnParams.has("defaultflag")){
				Boolean defaultflag = ReportHandler.checkDefaultFlag(cvIdVal);
				addnParams.put("defaultflag",defaultflag);
			}

			if (!addnParams.has("showAllColFlag")) {
				Boolean showAllColFlag = ReportHandler.checkShowAllColFlag(cvIdVal);
				addnParams.put("showAllColFlag", showAllColFlag);
			}
			// sortOrder is read with get, which throws when the key is missing. A request that has
			// sortColumn must also carry sortOrder, or the handler drops into the catch block and
			// sends an empty object.
			if(reportReqData.has("sortColumn")){
				addnParams.put("sortColumn",reportReqData.get("sortColumn"));
				addnParams.put("sortOrder",reportReqData.get("sortOrder"));
			}
			String perPage = reportReqData.optString("rangeValue");
			String startValue = reportReqData.optString("startValue");
			// An absent or empty startValue becomes 1, and an absent or empty rangeValue becomes
			// 25. Any other text must parse as an int; otherwise NumberFormatException ends the
			// request with an empty reply.
			if(startValue!=null && !startValue.equalsIgnoreCase("")){
				addnParams.put("startValue",Integer.parseInt(startValue));
			}else{
				addnParams.put("startValue",1);
			}
			if(perPage!=null && !perPage.equalsIgnoreCase("")){
				addnParams.put("rangeValue",Integer.parseInt(perPage));
			}else{
				addnParams.put("rangeValue",25);
			}
			
			ArrayList<HashMap<String, Object>> tableAllColumnList = ServerConfigHandler.getInstance()
					.getVisibleColumnList(cvIdVal, true, true, true, null, null, rb);
			Boolean isSearch = false;
			String searchCriteria = ServerConfigHandler.getInstance().getSearchCriteria(reportReqData, tableAllColumnList, false, false, false,
					true);
			// A non-null criteria string means the user searched. The replace calls turn every '%'
			// into '*' and every '#' into a space before the string goes to AlertAPI, so "ab%#c"
			// becomes "ab* c". The raw searchData object is copied into addnParams too.
			if (searchCriteria != null) {
				searchCriteria = searchCriteria.replace('%', '*');
				searchCriteria = searchCriteria.replace('#', ' ');
				isSearch = true;
				addnParams.put("searchData", reportReqData.optJSONObject("searchData"));
			}
			
			HashMap<String,Object> map = AlertAPI.getALertProfileList(selectedDomain,addnParams,searchCriteria);
			// The returned map holds the profile rows under the domain name and the total under
			// "count". A domain with no entry gets an empty list, so the table still renders.
			ArrayList<HashMap<String,Object>> profileList = (ArrayList<HashMap<String,Object>>)map.get(selectedDomain);
			if(profileList == null){
				profileList = new ArrayList<HashMap<String,Object>>();
			}
			ret = EmberTableConfig.getInstance().getEmberTableData(cvid,profileList,addnParams,rb);
			JSONArray perPageItems = new JSONArray();
	       		// Builds the page-size choices 25, 50, 75 and 100: i runs from 0 to 3, and 25 * (i
	       		// + 1) gives each value.
	       		for(int i =0;i < 4 ;i++){
	       			JSONObject job = new JSONObject();
	       			job.put("value", 25 * (i + 1));
	       			perPageItems.put(job);
	       		}
			// getJSONObject throws if EmberTableConfig returned no "tableInputParams". The merged
			// object is put back under the same key.
			JSONObject emberInputParams = ret.getJSONObject("tableInputParams");
			emberInputParams.put("startValue", addnParams.get("startValue"));
			emberInputParams.put("totalCount", map.get("count"));
			emberInputParams.put("rangeList", perPageItems);
			emberInputParams.put("isSearch", isSearch);
			emberInputParams.put("searchData", reportReqData.optJSONObject("searchData"));
			emberInputParams.put("cvId", cvIdVal);
			emberInputParams.put("domainName", selectedDomain);
			ret.put("tableInputParams", emberInputParams);
			Boolean mailConficCheck = MailServerUtil.mailServerConfig();
			ret.put("mailServerConfigured", mailConficCheck);
			// Only cloud domains get "copyTenants". The domain name is mapped to a CDS type, and
			// that type selects which configured tenants are listed.
			if(CDSManager.getInstance().isCloud(selectedDomain)){
				long cdsType = CDSUtil.getCdsTypeFromCdsName(selectedDomain);
				ret.put("copyTenants", CDSManager.getInstance().getConfiguredTenants(cdsType));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response,ret.toString());
	}

	
	
	/**
	 * Enables or disables the profiles listed in "alertProfileIds", depending on "action". A
	 * missing id array throws at the length call before any message is set, so the reply is then
	 * an empty object.
	 */
	public static  void enableDisableAlertProfiles(HttpServletRequest request,HttpServletResponse response){
		JSONObject ret = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try{
			String dataStr = request.getParameter("data");
			JSONObject reqData = new JSONObject(dataStr);
			JSONArray idArray = reqData.optJSONArray("alertProfileIds");
			Long[] alertProfileId = new Long[idArray.length()];
			for(int i =0;i<idArray.length();i++){
				alertProfileId[i] = idArray.getLong(i);
			}
			// Reads the profile rows with an IN criteria on the ids before the change is made. The
			// localised names gathered from them feed the audit detail text.
			DataObject dObj = CommonUtil.getPersistence().get("AUDAlertProfile",new Criteria(Column.getColumn("AUDAlertProfile", "ALERT_PROFILE_ID"),alertProfileId,QueryConstants.IN));
			Iterator iterator = dObj.getRows("AUDAlertProfile");
			StringBuilder sb = new StringBuilder();
			while(iterator.hasNext()){
				Row row = (Row) iterator.next();
				// Each localised name is followed by " , ", so two profiles give "A , B , " in the
				// audit entry.
				sb.append(rb.getString((String) row.get("ALERT_PROFILE_NAME"))).append(" , ");
			}
			String action = reqData.optString("action");
			// The failure text is set first and replaced only when AlertProfileHandler reports
			// success. An unsuccessful update therefore still returns a message.
			ret.put("message",rb.getString("adap.common.failureoccured"));
			boolean enabled = AlertProfileHandler.enableDisableAlertProfile(alertProfileId,action);
			// The three listeners reload their profile maps whether or not the update succeeded.
			PrintAlertProfileListener.getInstance().refreshAlertProfileMaps();
			GPOAlertProfileListener.getInstance().refreshGPOAlertMaps();
			AnalyticsAlertListener.getInstance().refreshAnalyticsAlertProfileMaps();
			if(enabled){
				ret.put("success",true);
				String message ="";
				// The comparison is exact and case-sensitive. Only the string "Enable" picks the
				// enabled message; any other action, including "enable", reports a disable.
				if (action.equals("Enable")){
					message = rb.getString("adap.EnableDisableAlertProfile.Successfully_enabled_alert_profile");
				}else{
					message = rb.getString("adap.EnableDisableAlertProfile.Successfully_disabled_alert_profile");
				}
				ret.put("message",message);
				// The audit entry is written only on success. Its text is the chosen success
				// message, and its detail is the collected name list.
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
						new Object[] { request.getSession().getAttribute("CREDENTIAL"),
								4, "Configuration", 
								message,
								8, 8,
								"adap.ADAPUserAuditSeverities.audit_name.changed_alert_profiles",
								rb.handleGetObject("adap.EnableDisableAlertProfile.audit_entry.Alert_Profiles",new String[]{sb.toString()})  }));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response,ret.toString());
	}

	/**
	 * Deletes the profiles listed in "alertProfileIds". If any of them is a built-in profile, the
	 * whole request is refused. Notifications and their mappings are removed before the profile
	 * rows, and both steps must report success for the reply to say so.
	 */
	public static  void deleteAlertProfiles(HttpServletRequest request,HttpServletResponse response) {
		JSONObject ret = new JSONObject();
		// Starts as an empty array and sb starts empty so that the catch block can always build
		// its audit text. If parsing failed, that entry reports a count of 0 and no names.
		Long[] alertProfileId = new Long[0];
		StringBuilder sb = new StringBuilder();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try{
			String dataStr = request.getParameter("data");
			JSONObject reqData = new JSONObject(dataStr);
			JSONArray idArray = reqData.optJSONArray("alertProfileIds");
			alertProfileId = new Long[idArray.length()];
			for(int i =0;i<idArray.length();i++){
				alertProfileId[i] = idArray.getLong(i);
			}
			
			
			Iterator iterator;
			Boolean flag = true;
			iterator = ReportUtil.getRows("AUDAlertProfile","ALERT_PROFILE_ID",alertProfileId);
			while(iterator.hasNext()){
				Row row = (Row) iterator.next();
				sb.append(rb.getString((String) row.get("ALERT_PROFILE_NAME"))).append(" , ");
				// A single row with IS_CUSTOM_ALERT false clears flag. Nothing is then deleted,
				// even if every other selected profile is custom.
				if((boolean)row.get("IS_CUSTOM_ALERT") == false){ 
					flag = false;
				}
			}
			if(flag){
				ret.put("message",rb.getString("adap.DeleteAlertProfileAction.Error_in_deleting_the_alert"));
				boolean notificationStatus = AlertProfileHandler.deleteNotificationAndMap(alertProfileId);
				boolean profileStatus = AlertProfileHandler.deleteAlertProfile(alertProfileId);
				// The GPO and printer listeners reload only when both deletes succeeded. If either
				// step failed, the reply keeps the error message set before the calls and no audit
				// entry is written.
				if (profileStatus && notificationStatus) {
					GPOAlertProfileListener.getInstance().refreshGPOAlertMaps();
					PrintAlertProfileListener.getInstance().refreshAlertProfileMaps();
					ret.put("success",true);
					ret.put("message",rb.getString("adap.DeleteAlertProfileAction.Successfully_deleted_the_alert_profile"));
					// The success audit entry reports how many ids were requested, not how many
					// rows were found, followed by the collected profile names.
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
							new Object[] { request.getSession().getAttribute("CREDENTIAL"),
									8,"Configuration",
									rb.handleGetObject("adap.DeleteAlertProfileAction.audit_entry.Successfully_deleted",new String[]{String.valueOf(alertProfileId.length)}),
									8, 8,
									"adap.ADAPUserAuditSeverities.audit_name.deleted_alert_profiles",
									rb.handleGetObject("adap.audit_entry_addn.Details",new String[]{sb.toString()}) }));
				}
			} else {
				ret.put("message",rb.getString("adap.DeleteAlertProfileAction.defaultprofilecantbedeleted"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On an exception, the reply carries the error text plus the exception message. A
			// failure audit entry is written with the same id count and names. Apart from the
			// text, it differs from the success entry only in the sixth value, 16 instead of 8.
			try {
				ret.put("message", rb.getString("adap.DeleteAlertProfileAction.Error_in_deleting_the_alert") + "  " + e.getMessage());
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"),
						8,"Configuration", rb.handleGetObject("adap.DeleteAlertProfileAction.audit_entry.Error_while_deleting",new String[]{String.valueOf(alertProfileId.length)}),
						8, 16, "adap.ADAPUserAuditSeverities.audit_name.deleted_alert_profiles",
						rb.handleGetObject("adap.audit_entry_addn.Details",new String[]{sb.toString()}) }));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		JsonResponse.getInstance().sendResponse(response,ret.toString());
	}
	
	
	/**
	 * Applies the "values" string from the request as the "mailCheck" option of each listed
	 * profile through AlertProfileHandler.updateAlertProfileByOptions.
	 */
	public static void updateEMail(HttpServletRequest request,HttpServletResponse response){
		JSONObject ret = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		String statusMessage = rb.getString("adap.common.failureoccured");
		try {
			String dataStr = request.getParameter("data");
			JSONObject reqData = new JSONObject(dataStr);
			JSONArray idArray = reqData.optJSONArray("alertProfileIds");
			Long[] alertProfileId = new Long[idArray.length()];
			for(int i =0;i<idArray.length();i++){
				alertProfileId[i] = idArray.getLong(i);
			}
			// The failure text is the default reply and is replaced only when the update returns
			// true. statusMessage is reused as the audit text.
			ret.put("message",statusMessage);
			String values = reqData.optString("values");
			Boolean status = AlertProfileHandler.updateAlertProfileByOptions(alertProfileId, "mailCheck",values);
			if (status) {
				ret.put("success",true);
				ret.put("message",rb.getString("adap.UpdateAlertProfileAction.Successfully_Updated_the_Alert_Profile"));
				statusMessage = rb.getString("adap.UpdateAlertProfileAction.Successfully_Updated_the_Alert_Profile");
				// The profile names are read after the update and joined by
				// ReportUtil.getColumnFromRows. They appear in the audit message, and the detail
				// column is "-".
				String profileNames = ReportUtil.getColumnFromRows(ReportUtil.getRows("AUDAlertProfile", "ALERT_PROFILE_ID", alertProfileId), "ALERT_PROFILE_NAME", rb);
				TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"),
						4,"Configuration", statusMessage
						+ " , " + rb.handleGetObject("adap.audit_entry_addn.Alert_Profile_name", new String[]{profileNames}), 8,
						8, "adap.ADAPUserAuditSeverities.audit_name.modified_alert_profiles",
						"-" }));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ret.put("message", rb.getString("adap.common.failureoccured") + "  " + e.getMessage());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		JsonResponse.getInstance().sendResponse(response,ret.toString());
	}
	/**
	 * Builds the add or edit form for an alert profile. It first fills in the category list,
	 * server settings, operator lists and default values for a new profile. When "alertProfileId"
	 * names an existing profile, it overwrites those defaults with the stored profile, its
	 * monitors, notifications, threshold, throttle, business-hour, category-specific and filter
	 * settings.
	 */
	public static void getAlertConfig(HttpServletRequest request,HttpServletResponse response){
		JSONObject ret = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try{
			JSONArray rpCategoryList = new JSONArray();
			JSONObject item2 = new JSONObject();
			item2.put("name", "All");
			item2.put("value", "All");
			rpCategoryList.put(item2);
			// Categories are read for the type values 1, 2 and 3 in turn. They are appended after
			// the fixed "All" entry in the order AuditCatgoryAPI returns them, with names
			// localised through rb.
			for (int i = 1; i <= 3; i++) {
			LinkedHashMap<Long, Category> categories;
			categories = AuditCatgoryAPI.getInstance().getCategories(Integer.valueOf(i));
			Set keySet = categories.keySet();
			Iterator iterator = keySet.iterator();
			while (iterator.hasNext()) {
				Long categoryId = (Long) iterator.next();
				Category category = categories.get(categoryId);
				// The category whose name key matches the ADLDS auditing key is skipped and never
				// offered in the list.
				if(category.getName().equalsIgnoreCase("adap.AUDCategories.category_name.ADLDS_Auditing")){
					continue;
				}
				JSONObject item = new JSONObject();
				item.put("name", rb.getString(category.getName()));
				item.put("value", categoryId);
				rpCategoryList.put(item);	
			}
		}
			ret.put("rpCategoryList", rpCategoryList);
			ret.put("addRPChosenCategory", "All");
			Boolean mailConficCheck = MailServerUtil.mailServerConfig();
			ret.put("mailServerNotConfigured", !mailConficCheck);
			Boolean smsConfigCheck = SMSServerUtil.smsServerConfig();
			ret.put("smsSettingsNotConfigured", !smsConfigCheck);
			
			HashMap<String, String> settingsMap= BusinessServerSettings.getBusinessHourSettings();
	    	// An empty settings map, or an empty FromTime, marks business hours as not configured.
	    	String fromTime = settingsMap.isEmpty() ? "" : settingsMap.get("FromTime");
	    	if(fromTime.equals("")){
	    		ret.put("bussinessHourConfigured", false);
	    	}else{
	    		ret.put("bussinessHourConfigured", true);
	    	}
	    	
	    	String licenseTypeStr = LicenseUtil.getLicenseTypeString();
	  	    boolean isEvalPeriod = LicenseUtil.isProfEvalPeriod();
	  		// Advanced alerts are hidden only when the license type string is exactly "Standard"
	  		// and the professional evaluation period is not active.
	  		if (licenseTypeStr.equals("Standard") && !isEvalPeriod) {
	  			ret.put("hideAdvancedAlerts", true);
	  		}
	  		
	  		// Defaults for a new profile. The edit branch below overwrites the keys a stored
	  		// profile defines; keys it never touches, such as thresholdPeriod when thresholds are
	  		// off, keep these values.
	  		ret.put("chosenIDList",new JSONArray());
	  		ret.put("chosenNameList",new JSONArray());
	  		ret.put("selectedCategory","All");
	  		ret.put("SEVERITY","1");
	  		ret.put("ALERT_MESSAGE","%FORMAT_MESSAGE%");
	  		ret.put("thresholdBasedAlert", false);
	  		ret.put("throttleBasedAlert", false);
	  		ret.put("hourBasedAlert",false);
	  		ret.put("thresholdInterval", "5");
	  		ret.put("thresholdCount", "10");
	  	    ret.put("throttleInterval", "60");
	  	    ret.put("thresholdPeriod", "=");
	  	    ret.put("groupingColumns",new JSONArray());
	  		ret.put("isSave",true);
	  		ret.put("contentType","html");
	  		ret.put("alertMsgNeeded",true);
	  		ret.put("alertProfileNameNeeded",true);
	  		ret.put("throttleTicketInterval", "60");
	  		ret.put("throttleBasedAlertTicket",false);
	  		ret.put("eventDetails",true);
	  		ret.put("filterList",new JSONArray());
	  		ret.put("alertFilter",false);
	  		ret.put("IS_MAIL_NOTIFY",false);
	  		ret.put("IS_SMS_NOTIFY",false);
	  		ret.put("isScript",false);
	  		// The operator lists and the criteria element map are sent in both modes. The same
	  		// relational operators and elementsMap are passed to getCriteriaList later in the
	  		// method.
	  		HashMap<Integer,ArrayList<Hashtable<String,Object>>> relationalOperatorsList = ActionConstants.getRelationalOperaionsEmber(true);
			ArrayList<Hashtable<String,Object>> logicalOperationsList = ActionConstants.getLogicalOperaions();
			ret.put("relationalOperators",JSONUtil.mapToJSONObject(relationalOperatorsList));
			ret.put("logicalOperators",JSONUtil.listToJSONArray(logicalOperationsList));
			HashMap<Long, Object> elementsMap = CustomReportConfigUtil.getCriteriaDetails(rb);
			ret.put("elementsMap",JSONUtil.mapToJSONObject(elementsMap));
			Boolean showNewReportProfileLink = Boolean.parseBoolean(ADSMPersUtil.getSyMParameter("SHOW_NEW_REPORT_PROFILE_LINK"));
			ret.put("showNewReportProfileLink",showNewReportProfileLink);
			
			JSONObject reportReqData = new JSONObject(request.getParameter("data"));
			// optString with a null default leaves alertProfileIdString null when the key is
			// absent. That case, like the value "new", keeps the form in add mode.
			String alertProfileIdString = reportReqData.optString("alertProfileId",null);
			Boolean ticketbn = AlertAPI.getInstance().isTicketingToolEnable();
			// toolConfigLink is true when no ticketing tool is enabled. For example, with the tool
			// enabled and IS_TICKET_TOOL_CONFIGURE equal to "false", both ticketParam and
			// ticketSubView end up true. With the tool disabled, ticketParam stays false and
			// ticketSubView is true.
			Boolean toolConfigLink = !ticketbn;
			ret.put("isTicketLinkConfig", toolConfigLink);
			String ticketPValue = AlertParamsHandler.getAlertParameter("IS_TICKET_TOOL_CONFIGURE");
			ret.put("ticketParam", false);
			ret.put("ticketSubView", toolConfigLink);
			if (ticketPValue.equalsIgnoreCase("false") && !toolConfigLink) {
				ret.put("ticketParam", true);
				ret.put("ticketSubView", true);
			}
			
			// Edit mode. isSave becomes false, which the client sends back so that
			// saveAlertProfile updates the profile instead of creating it. The profile is read
			// from AlertProfileManager by its parsed id.
			if(alertProfileIdString!= null && !alertProfileIdString.equals("new")){
				ret.put("isSave", false);
				Long alertProfileId = Long.parseLong(alertProfileIdString);
				AlertProfile alertProfile = AlertProfileManager.getInstance().getAlertProfile(alertProfileId);
				if(alertProfile.getScriptLocation() != null){
					ret.put("isScript", true);
					ret.put("scriptLocation",alertProfile.getScriptLocation());
				}
				ret.put("ALERT_PROFILE_ID", alertProfile.getId());
				ret.put("ALERT_PROFILE_NAME", alertProfile.getName());
				ret.put("ALERT_PROFILE_DESCRIPTION", alertProfile.getDescription());
				ret.put("ALERT_MESSAGE", alertProfile.getAlertMessage());
				ret.put("CRITERIA_PATTERN", alertProfile.getFilterPattern());
				ret.put("SEVERITY", alertProfile.getSeverity());
				
				ArrayList<Long> monitorList =  new ArrayList<Long>();
		    	// Monitor ids come from the AUDAlertMonitorMap rows of the profile's DataObject.
		    	// Their localised names and ids fill two parallel arrays in the same order.
		    	DataObject alertProfileDO = AlertProfileHandler.getAlertProfileDO(alertProfileId);
		    	Iterator iterator = alertProfileDO.getRows("AUDAlertMonitorMap");
		    	while(iterator.hasNext()){
		    		Row alertMonitorRow = (Row) iterator.next();
		            monitorList.add((Long)alertMonitorRow.get("MONITOR_ID"));
		        }
		    	
				JSONArray jmonitorNameList = new JSONArray();
		   	    JSONArray jmonitorIdList = new JSONArray();
		   	 if(monitorList == null){
		 		 	monitorList = new ArrayList<Long>();
		 		 	ret.put("monitorList",monitorList);
		 		}
		   	    
		   	   for(Object monitorObject : monitorList){
		     		Long monitorId = (Long)monitorObject;
		     		jmonitorNameList.put(rb.getString((String) AuditMonitorAPI.getInstance().getMonitorProperty(monitorId, "MONITOR_NAME")));
		     		jmonitorIdList.put(monitorId);
		
		       }
		   	// The domain shown is that of the first mapped monitor. The GPO, printer and analytics
		   	// blocks further down can replace it with the domain from their own criteria row.
		   	if(!monitorList.isEmpty()){
		   		ret.put("domainName",(String) AuditMonitorAPI.getInstance().getMonitorProperty(monitorList.get(0), "DOMAIN_NAME"));
		   	}
		   	    ret.put("chosenNameList", jmonitorNameList);
		   	    ret.put("chosenIDList", jmonitorIdList);
		   	    
		   	    
		   	    ArrayList<Long> notificationIdList = alertProfile.getEmailNotificationIdList();
				if (notificationIdList.size() > 0) {
					// Each e-mail notification writes the same keys, so with several notifications
					// the last one in the list decides the values sent.
					for (int i=0;i<notificationIdList.size();i++) {
						Notification mailNotify = NotificationAPI.getInstance().getNotification(notificationIdList.get(i));
						ret.put( "TO_ADDRESS1", mailNotify.getToAddress());
						ret.put("MAIL_SUBJECT", mailNotify.getMailSubject());
						ret.put("contentType", mailNotify.getBodyContentType());
						ret.put("alertMsgNeeded", mailNotify.getAlertMsgNeeded());
						ret.put("alertProfileNameNeeded", mailNotify.getAlertProfileNameNeeded());
						ret.put("eventDetails", mailNotify.getEvtDetailsNeeded());
						ret.put("emailMoreRecipients", mailNotify.getAddnMailAddress());
						ret.put("IS_MAIL_NOTIFY", true);
					}
			}
				else {
					ret.put("IS_MAIL_NOTIFY", false);
				}
		   	    
				notificationIdList = alertProfile.getSMSNotificationIdList();
				if (notificationIdList.size() > 0) {
					for(int i=0;i<notificationIdList.size();i++){
						Notification smsNotify = NotificationAPI.getInstance().getNotification(notificationIdList.get(i));
						ret.put("PHONE_NUMBER", smsNotify.getToAddress());
						ret.put ("smsMoreRecipients",smsNotify.getAddnMailAddress());
						ret.put("IS_SMS_NOTIFY", true);
					}
				}
				else {
					ret.put("IS_SMS_NOTIFY", false);
				}
				
				ret.put("thresholdBasedAlert", alertProfile.getIsThresholdEnabled());
				// Threshold and throttle both write "groupingColumns". When both are enabled, the
				// throttle columns written later replace the threshold ones. A stored column
				// string "3,7" becomes the array ["3","7"], and a null or empty string gives an
				// empty array.
				if(alertProfile.getIsThresholdEnabled()){
					ret.put("thresholdInterval",alertProfile.getThresholdInterval());
					ret.put("thresholdCount",alertProfile.getThresholdCount());
					String thresholdCols = alertProfile.getThresholdColIds();
					ArrayList thresholdGroupingColumns = new ArrayList();
					if (thresholdCols!=null && thresholdCols.length()>0)
						thresholdGroupingColumns = new ArrayList(Arrays.asList(thresholdCols.split(",")));
					ret.put("groupingColumns",JSONUtil.listToJSONArray(thresholdGroupingColumns));
					ret.put("thresholdPeriod",alertProfile.getThresholdPeriod());
				}
				
				ret.put("throttleBasedAlert",alertProfile.getIsThrottleEnabled());
				if( alertProfile.getIsThrottleEnabled()) {
					ret.put("throttleInterval",alertProfile.getThrottleInterval());
					String throttleCols = alertProfile.getThrottleColIds();
					ArrayList throttleGroupingColumns = new ArrayList();
					if (throttleCols!=null && throttleCols.length()>0)
						throttleGroupingColumns = new ArrayList(Arrays.asList(throttleCols.split(",")));
					ret.put("groupingColumns",JSONUtil.listToJSONArray(throttleGroupingColumns));
				}
				ret.put("hourBasedAlert",alertProfile.getIsBusinessHourEnabled()>0);
				// The stored business-hour setting is an integer. 0 turns hourBasedAlert off and
				// sets no type, 1 gives "excluded", and any value above 1 gives "included".
				if (alertProfile.getIsBusinessHourEnabled()>0){
					if (alertProfile.getIsBusinessHourEnabled()>1) {
						ret.put("businessHourType","included");
					}
					else if (alertProfile.getIsBusinessHourEnabled()==1) {
						ret.put("businessHourType","excluded");
					}
				}
				
				// GPO, printer and analytics profiles take their domain and selected objects from
				// their own criteria tables and replace the monitor-based values. If more than one
				// of these checks matched, the later block's keys would win.
				Boolean isGpo = GPOAlertProfileAPI.isGPOAlertProfile(alertProfileId);
				if (isGpo) {
					Long[] alertProfileIds = { alertProfileId };
					DataObject dataObj = GPOAlertProfileAPI.getAlertCriteriaDO(alertProfileIds);
					Row row = dataObj.getRow("AUDAlertCriteria");
					ret.put("domainName", row.get("DOMAIN_NAME"));
					HashMap<String, JSONArray> map = GPOAlertProfileAPI.getGPONameGuidMap2(alertProfileId);
					ret.put("chosenNameList", map.get("chosenNameList"));
					ret.put("chosenIDList", map.get("chosenIDList"));
					ret.put("selectedCategory", "GPO");
				}
				
				if (PrintAlertProfileAPI.isPrinterAlertProfile(alertProfileId)) {
					DataObject dataObj = PrintAlertProfileAPI.getAllPrintAlertDO(alertProfileId);
					Row row = dataObj.getRow("AUDPrinterAlertCriteria");
					ret.put("domainName", row.get("DOMAIN_NAME"));
					HashMap<String, JSONArray> map = PrintAlertProfileAPI.getPrinterNameMap2(alertProfileId);
					ret.put("chosenNameList", map.get("chosenNameList"));
					ret.put("chosenIDList", map.get("chosenIDList"));
					ret.put("selectedCategory", "Printer");
				}
				if (AnalyticsAlertProfileApi.isAnalyticsAlertProfile(alertProfileId)) {
					Long[] alertProfileIds = { alertProfileId };
					DataObject dataObj = AnalyticsAlertProfileApi.getAlertCriteriaDO(alertProfileIds);
					Row row = dataObj.getRow("AUDAnalyticsAlertCriteria");
					ret.put("domainName", row.get("DOMAIN_NAME"));
					ret.put("REPORT_TABLE", row.get("REPORT_TABLE"));
					ret.put("REPORT_ID", row.get("REPORT_ID"));
					ret.put("selectedCategory", "Analytics");
				}
				
				ret.put("selectedObjectsMap",AlertProfileHandler.getAlertDetails(alertProfileId));
				
				ret.put("alertFilter", false);
				
				// Builds two lookup objects keyed by the column id as a string: one to the column
				// data type, one to the element id. getCriteriaList uses them to choose each
				// filter row's operators and element map.
				JSONObject varObject = AlertProfileHandler.getAlertVariables2(monitorList,null);
				JSONArray  variablesArray = varObject.getJSONArray("variableList");
				JSONObject colOpeMap = new JSONObject();
				JSONObject colElementMap = new JSONObject();
				for (int i = 0; i < variablesArray.length(); i++) {
					JSONObject variable = (JSONObject) variablesArray.get(i);
					colOpeMap.put(String.valueOf(variable.get("COLUMN_ID")), variable.get("COLUMN_DATA_TYPE"));
					colElementMap.put(String.valueOf(variable.get("COLUMN_ID")), variable.get("ELEMENT_ID"));
				}
				ret.put("variablesArray",variablesArray);
				ret.put("extraVariables",AlertProfileHandler.getExtraVariables());
				
				// When neither threshold nor throttle alerting is on, the default variables come
				// from the variable lookup. Otherwise the grouping columns chosen above are
				// reused.
				if((!ret.getBoolean("thresholdBasedAlert")) && (!ret.getBoolean("throttleBasedAlert"))){
					ret.put("defaultVariable", varObject.optJSONArray("value"));
				}else{
					ret.put("defaultVariable", ret.get("groupingColumns"));
				}
									
				// alertFilter is switched on only when at least one filter row was rebuilt. Rows
				// whose column is not among the current variables are left out by getCriteriaList.
				JSONArray filterList = getCriteriaList(alertProfileId, JSONUtil.mapToJSONObject(relationalOperatorsList), elementsMap, colElementMap, colOpeMap,variablesArray);
				ret.put("filterList", filterList);
				if(filterList.length() > 0){
					ret.put("alertFilter", true);
				}
				ret.put("isTicketConfig", alertProfile.getIsTicketEnabled());
				// The ticket throttle columns are split the same way as the alert throttle columns
				// and are sent under their own key, groupingTicketColumns.
				if (alertProfile.getIsTicketThrottleEnabled()) {
					ret.put("throttleBasedAlertTicket", true);
					ret.put("throttleTicketInterval", alertProfile.getTicketThrottleInterval());
					String throttleCols = alertProfile.getTicketThrottleColIds();
					ArrayList throttleGroupingColumns = new ArrayList();
					if (throttleCols != null && throttleCols.length() > 0) {
						throttleGroupingColumns = new ArrayList(Arrays.asList(throttleCols.split(",")));
					}
					ret.put("groupingTicketColumns", JSONUtil.listToJSONArray(throttleGroupingColumns));
				}
				ret.put("ticketshortdesc", alertProfile.getTicketShortDesc());
				ret.put("ticketdesc", alertProfile.getTicketDesc());
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response,ret.toString());
	}
	
	
	/**
	 * Copies one or more profiles into each domain listed in "copyDomains". A profile that has an
	 * analytics criteria row is refused. The result message and audit entry are chosen by whether
	 * every per-domain copy reported success.
	 */
	public static void copyAlertProfile(HttpServletRequest request,HttpServletResponse response){
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try{
			JSONObject ret = new JSONObject();
			JSONObject reportReqData = new JSONObject(request.getParameter("data"));
			// optLong returns 0 when "alertProfileId" is absent. That id is used both as the
			// single-profile fallback and for the analytics check below.
			Long oldAlertProfileId = reportReqData.optLong("alertProfileId");
			
			JSONArray alertProfileIds = reportReqData.optJSONArray("alertProfileIds");
			// A missing or empty "alertProfileIds" array falls back to a one-element array holding
			// the single id.
			if(alertProfileIds == null || alertProfileIds.length() == 0){
				alertProfileIds = new JSONArray();
				alertProfileIds.put(oldAlertProfileId);
			}
			
			String alertProfileName = reportReqData.optString("newName",null);
			String alertProfileDescription = reportReqData.optString("description", null);
			JSONArray domainsList = reportReqData.optJSONArray("copyDomains");
			String oldDomainName = reportReqData.optString("domainName");
			Boolean isDomainChanged = false;
			Criteria crit = new Criteria(Column.getColumn("AUDAnalyticsAlertCriteria", "ALERT_PROFILE_ID"),
					oldAlertProfileId, QueryConstants.EQUAL);
			DataObject dObj = CommonUtil.getPersistence().get("AUDAnalyticsAlertCriteria", crit);
			// Only the single alertProfileId is checked against AUDAlertAnalyticsCriteria. An
			// empty result means it is not an analytics profile, so the copy goes ahead.
			if (dObj.isEmpty()) {
				String addnlMessage = null;
				Boolean status = true;
				String message = rb.handleGetObject("adap.CopyAlertProfileAction.audit_entry.Successfully_copied_alert_profile",new String[]{reportReqData.optString("newName")});
				for(int i=0;i<domainsList.length();i++){
					String domainName = domainsList.getString(i);
					String description = alertProfileDescription;
					// The domain-changed flag is worked out per target domain and reset after each
					// call. With old domain "a" and targets ["a","b"], the first copy gets false
					// and the second gets true.
					if(!oldDomainName.equalsIgnoreCase(domainName)){
						isDomainChanged = true;
					}
					JSONObject statusObj = AlertProfileHandler.copyAlertProfile(alertProfileIds, alertProfileName, description,domainName,isDomainChanged,oldDomainName);
					isDomainChanged = false;
					// Only the last non-null additional message is kept, and it is shown as an
					// info alert. One failed copy turns status false for the whole request.
					if(statusObj.optString("addnlMessage",null) != null){
						addnlMessage = statusObj.optString("addnlMessage",null);
					}
					if(statusObj.optBoolean("status") == false){
						status = false;
					}
				}
				
				if(addnlMessage != null){
					JSONObject alertInputParams = new JSONObject();
					alertInputParams.put("message",addnlMessage);
					alertInputParams.put("type","info");
					ret.put("alertInputParams",alertInputParams);
				}
				if(status == true){
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"), 4,"Configuration",rb.handleGetObject("adap.CopyAlertProfileAction.audit_entry.Successfully_copied_alert_profile")+" , Alert Profile Name is "+reportReqData.optString("newName"), 8, 8, "adap.ADAPUserAuditSeverities.audit_name.copied_alert_profiles","-" }));
					ret.put("success",true);
				}else{
					message = rb.getString("adap.CopyAlertProfileAction.Error_in_copying_the_alert");
					ret.put("failure", true);
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"), 4,"Configuration",message, 8, 16, "adap.ADAPUserAuditSeverities.audit_name.copied_alert_profiles","-" }));
				}
				ret.put("message",message);
			} else {
				ret.put("message", rb.getString("adap.CopyAlertProfileAction.cannot_copy_analytics_alert_profile"));
			}
			
			// The response is written inside the try. When an exception is thrown, including a
			// missing "copyDomains" array, the catch only prints it and sends no reply from this
			// method.
			JsonResponse.getInstance().sendResponse(response,ret.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a map from section names to column-value maps and passes it to AlertProfileHandler,
	 * which creates the profile when "isSave" is true and updates "alertProfileId" otherwise. The
	 * sections cover the profile details, notifications, threshold, throttle, business hours,
	 * category criteria, filters and ticketing. Afterwards, the listener for the selected category
	 * reloads its maps.
	 */
	public static void saveAlertProfile(HttpServletRequest request,HttpServletResponse response){
		JSONObject ret = new JSONObject();
		Boolean isSave = false;
		JSONObject data = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try{
			// The failure message is preset and is replaced only when the save or update returns
			// true.
			ret.put("message",rb.getString("adap.common.failureoccured"));
			String strData = request.getParameter("data");
            data = new JSONObject(strData);
            String domainName = data.optString("domainName");
            
			isSave = data.getBoolean("isSave");
			JSONArray monitorIdList = (JSONArray) data.get("monitorList");
			ArrayList<Long> listdata = new ArrayList<Long>();
			String selectedCategory = (String) data.get("selectedCategory");
			// For the "All" category, each monitor id must be a JSON string that parses as a Long.
			// A monitor whose stored domain differs from the requested domain causes a 401
			// response and ends the request in the catch block. Ids with no monitor row are still
			// accepted. listdata is filled only on this path.
			if (selectedCategory.equalsIgnoreCase("All")) {
				
				for (int i = 0; i < monitorIdList.length(); i++) {
					Long monitorId = Long.parseLong((String)monitorIdList.get(i));
					Row monitorRow = MonitorManager.getMonitorRow(monitorId);
					if(monitorRow != null){
						String domName = monitorRow.getString("DOMAIN_NAME");
						if(!domName.equalsIgnoreCase(domainName)){
							response.sendError(401);
							throw new Exception("ACCESS DENIED");
						}
					}
					listdata.add(monitorId);
				}
			} 

			HashMap<String,HashMap<String,Object>> map = new HashMap<String,HashMap<String,Object>>();
			HashMap<String,Object> propsMap = new HashMap<String,Object>();
			propsMap.put("ALERT_PROFILE_NAME", data.get("alertName"));
			propsMap.put("ALERT_PROFILE_DESCRIPTION", data.get("alertDescription"));
			propsMap.put("ALERT_MESSAGE", data.get("alertMsg"));
			// The severity may arrive as a number or a string. String.valueOf followed by parseInt
			// accepts both, for example 2 and "2".
			propsMap.put("SEVERITY", Integer.parseInt(String.valueOf(data.get("alertSeverity"))));
			// The owner login and creation time are set only for a new profile. The modification
			// time is set on every save, and the profile is always stored as enabled.
			if(isSave){
				propsMap.put("LOGIN_ID", AuthUtil.getUserCredential().getLoginId());
				propsMap.put("CREATION_TIME", System.currentTimeMillis());
			}
			propsMap.put("MODIFICATION_TIME", System.currentTimeMillis());
			propsMap.put("IS_ENABLED", true);
			propsMap.put("CRITERIA_PATTERN", data.get("criteriaValue"));
			if(data.has("scriptLocation")){
				String path = data.get("scriptLocation").toString();
				// GPO and printer scripts are validated without monitor ids. Every other category
				// validates against the parsed monitor list. A "failure" status throws its
				// message, so the request stops before anything is stored.
				if(selectedCategory.equals("GPO") || selectedCategory.equals("Printer")){
					JSONObject result = AlertScriptHandler.validateScriptCommand(path, null,false);
					if(result.get("status").equals("failure")){
						throw new Exception(result.getString("message").toString());
					}
				}else{
					ArrayList<Long> idList = new ArrayList<Long>();
					for(int i=0;i<monitorIdList.length();i++){
						idList.add(Long.parseLong((String)monitorIdList.get(i)));
					}
					JSONObject result = AlertScriptHandler.validateScriptCommand(path, idList,true);
					if(result.get("status").equals("failure")){
						throw new Exception(result.getString("message").toString());
					}
				}
								
				propsMap.put("SCRIPT_LOCATION", path);
			}else{
				propsMap.put("SCRIPT_LOCATION", null);
			}
			
			map.put("AlertProfileDetails",propsMap);
			
			// Mail and SMS settings share one map under NotificationProfileDetails. Both store the
			// same monitorIdList array object, which is captured before the GPO, printer and
			// analytics branches reassign the variable.
			propsMap= new HashMap<String,Object>();
			if(data.has("alertIsMailNotify")){
				propsMap.put("IS_MAIL_NOTIFICATION", data.get("alertIsMailNotify"));
				if((boolean) data.get("alertIsMailNotify") == true) {
					propsMap.put("TO_ADDRESS", data.get("alertMailAddress"));
					propsMap.put("MAIL_SUBJECT", data.get("alertMailSubject"));
					propsMap.put("BODY_CONTENT_TYPE",data.get("contentType"));
					propsMap.put("ALERT_MSG_NEEDED",data.get("alertMsgNeeded"));					
					propsMap.put("ALERT_PROFILE_NAME_NEEDED",data.get("alertProfileNameNeeded"));
					propsMap.put("EVT_DETAILS_NEEDED", data.get("eventDetails"));
					propsMap.put("ADDNL_MAIL_ADDRESSES",data.get("emailMoreRecipients"));
					propsMap.put("monitorIdList", monitorIdList);
				}
			}else {
				propsMap.put("IS_MAIL_NOTIFICATION", false);
			}
			
			if(data.has("alertIsSMSNotify")){
				propsMap.put("IS_SMS_NOTIFICATION", data.get("alertIsSMSNotify"));
				if((boolean) data.get("alertIsSMSNotify") == true) {
					propsMap.put("PHONE_NUMBER", data.get("alertPhoneNumber"));
					propsMap.put("ADDNL_PHONE_NUMBERS",data.get("smsMoreRecipients"));
					propsMap.put("monitorIdList", monitorIdList);
				}
			}else{
				propsMap.put("IS_SMS_NOTIFICATION", false);
			}
			map.put("NotificationProfileDetails", propsMap);
			
			propsMap= new HashMap<String,Object>();
			// The threshold keys are read with get and getJSONArray. A request without any of
			// thresholdBasedAlert, thresholdCount, thresholdInterval, thresholdPeriod or
			// thresholdGroupingColumns throws and reaches the catch block.
			propsMap.put("IS_THRESHOLD_NOTIFICATION", (Boolean)data.get("thresholdBasedAlert"));
			propsMap.put("THRES_COUNT",data.get("thresholdCount"));
			propsMap.put("TIME_INTERVAL", data.get("thresholdInterval"));
			propsMap.put("THRES_PERIOD", data.get("thresholdPeriod"));
			JSONArray thresholdCols = data.getJSONArray("thresholdGroupingColumns");
			// Turns the JSON array text into a plain comma list. ["3","7"] prints as ["3","7"];
			// cutting the brackets gives "3","7", and removing the quotes gives 3,7. An empty
			// array gives an empty string.
			propsMap.put("THRESHOLD_GROUPING_COLUMNS",  thresholdCols.toString().substring(1,thresholdCols.toString().length()-1).replaceAll("\"", ""));
			map.put("ThresholdProfileDetails", propsMap);
			
			propsMap= new HashMap<String,Object>();
			// Without throttleBasedAlert in the request, only IS_THROTTLE_NOTIFICATION=false is
			// stored.
			if(data.has("throttleBasedAlert")) {
				propsMap.put("IS_THROTTLE_NOTIFICATION",(Boolean)data.get("throttleBasedAlert"));
				propsMap.put("TIME_INTERVAL", data.get("throttleInterval"));
				JSONArray throttleCols = data.getJSONArray("throttleGroupingColumns");
				propsMap.put("THROTTLE_GROUPING_COLUMNS", throttleCols.toString().substring(1,throttleCols.toString().length()-1).replaceAll("\"", ""));
			}else{
				propsMap.put("IS_THROTTLE_NOTIFICATION", false);
			}
			map.put("ThrottleProfileDetails", propsMap);
		
			// The same map is stored under both BusinessHourMap and BusinessHourAlert. It holds
			// included="true" only for the "included" type; any other type leaves it empty.
			if((Boolean)data.get("hourBasedAlert")) {
				propsMap = new HashMap<String,Object>();
				if (((String)data.get("businessHourType")).equalsIgnoreCase("included")) {
					propsMap.put("included", "true");
				}
				map.put("BusinessHourMap", propsMap);
				map.put("BusinessHourAlert", propsMap);
			}
			
			// For GPO, printer and analytics profiles, the chosen items go into a category
			// criteria section instead of the monitor mapping. Each branch then empties
			// monitorIdList, and a new profile is saved with an empty monitor list.
			boolean isReportProfileAlert = false;
			if(selectedCategory.equals("GPO")){
				isReportProfileAlert = true;
				propsMap = new HashMap<String,Object>();
				 String gpoGuids = "";
				 // Joins the GPO ids with commas and trims the trailing comma, so ["g1","g2"]
				 // becomes "g1,g2". With no ids the string is empty and substring(0, -1) throws,
				 // which ends the request in the catch block.
				 for (int i=0;i<monitorIdList.length();i++) {
					 gpoGuids = gpoGuids + (String)monitorIdList.get(i).toString() + ",";
				 }
				 gpoGuids = gpoGuids.substring(0,gpoGuids.length() - 1);
				 monitorIdList = new JSONArray();
				 HashMap<String, Object> gpoGuIdMap = GPOAlertProfileAPI.alertGPOSettingsmap(gpoGuids,
							domainName);
				ArrayList<String> guidList = (ArrayList<String>) gpoGuIdMap.get("guidList");
				String objectClass = (String) gpoGuIdMap.get("objectClass");
				propsMap.put("GPO_GUIDS",guidList);
				propsMap.put("OBJECT_CLASS",objectClass);
				propsMap.put("DOMAIN_NAME",domainName);
				map.put("AlertCriteriaDetails", propsMap);
			}
			
			if(selectedCategory.equals("Printer")){
				isReportProfileAlert = true;
				propsMap = new HashMap<String,Object>();
				// The printer names are the entries of the submitted list. Every printer server is
				// covered through the fixed "ALL" value.
				ArrayList<Object> printerNamesList = (ArrayList<Object>) (ArrayList<?>)JSONUtil.JSONArrayToList(monitorIdList);
				monitorIdList = new JSONArray();
				propsMap.put("PRINTER_NAMES", printerNamesList);
				propsMap.put("DOMAIN_NAME", (String)data.get("domainName"));
				propsMap.put("PRINT_SERVER", "ALL");
				map.put("PrinterCriteriaDetails", propsMap);
			}
			if(selectedCategory.equals("Analytics")){
				isReportProfileAlert = true;
				propsMap = new HashMap<String,Object>();
				// The report table and report id are taken from the existing analytics criteria of
				// the profile in "alertProfileId", which must parse as an int.
				JSONObject analyticsCriteriaMap = AnalyticsAlertProfileApi.getAnalyticsCriteriaMap(Integer.parseInt(data.getString("alertProfileId")));
				monitorIdList = new JSONArray();
				propsMap.put("REPORT_TABLE", analyticsCriteriaMap.optString("REPORT_TABLE"));
				propsMap.put("DOMAIN_NAME", (String)data.get("domainName"));
				propsMap.put("REPORT_ID", analyticsCriteriaMap.getInt("REPORT_ID"));
				map.put("AnalyticsCriteriaDetails", propsMap);
				
			}
			
			Boolean alertFilter = data.getBoolean("alertFilter");
			HashMap filterMap = new LinkedHashMap();
			if (alertFilter) {
				// A new profile has no id, so -1 is passed when forming the filter criteria map.
				Long alertProfileId = data.optLong("alertProfileId",-1);
				filterMap = CustomReportHandler.formCriteriaMap("AUDAlertProfileFilterMapping", "ALERT_PROFILE_ID",alertProfileId, data);
			}
			map.put("filterDetails",filterMap);
			Boolean status = false;
			// Ticket details are added only when isTicketConfig is present and true. The ticket
			// throttle columns are flattened the same way as the threshold columns above.
			if (data.has("isTicketConfig") && (Boolean) data.get("isTicketConfig")) {
				propsMap = new HashMap<String, Object>();
				propsMap.put("IS_ALERT_TICKET", (Boolean) data.get("isTicketConfig"));
				if ((data.get("throttleBasedAlertTicket") != null && (Boolean) data.get("throttleBasedAlertTicket"))) {
					propsMap.put("IS_THROTTLE_ALERT_TICKET", (Boolean) data.get("throttleBasedAlertTicket"));
					propsMap.put("TIME_INTERVAL", data.get("throttleTicketInterval"));
					JSONArray throttleCols = data.getJSONArray("throttleTicketGroupingColumns");
					propsMap.put("THROTTLE_GROUPING_COLUMNS",
							throttleCols.toString().substring(1, throttleCols.toString().length() - 1).replaceAll("\"",
									""));
				}
				String ticketShortDesc = (String) data.get("ticketshortdesc");
				String ticketDesc = (String) data.get("ticketdesc");
				propsMap.put("TICKET_SHORT_DESCRIPTION", ticketShortDesc);
				propsMap.put("TICKET_DESCRIPTION", ticketDesc);
				map.put("AlertProfileTicketDetails", propsMap);
			}
			if(isSave){
				// A new GPO, printer or analytics profile is saved with an empty monitor list. Any
				// other new profile is saved with the monitors checked against the domain.
				status = AlertProfileHandler.saveAlertProfile(map, isReportProfileAlert?new ArrayList<Long>():listdata);
				if(status){
					ret.put("success", true);
					ret.put("message",rb.handleGetObject("adap.SaveAlertProfileAction.Successfully_Saved_the_Alert_Profile"));
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"), 2,"Configuration", rb.handleGetObject("adap.SaveAlertProfileAction.Successfully_Saved_the_Alert_Profile")+" , "+rb.handleGetObject("adap.audit_entry_addn.Alert_Profile_name",new String[]{(String) data.get("alertName")}), 8, 8, "adap.ADAPUserAuditSeverities.audit_name.saved_alert_profiles","-" }));
				}
			}else{
				// An update passes listdata for every category, and listdata is filled only for
				// "All". It needs a numeric "alertProfileId".
				Long alertProfileId = data.getLong("alertProfileId");
				status = AlertProfileHandler.updateAlertProfile(alertProfileId,map,listdata);
				if(status){
					ret.put("success", true);
					ret.put("message",rb.getString("adap.updateAlertProfile.Successfully_Updated_the_Alert_Profile"));
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"), 4,"Configuration",rb.getString("adap.updateAlertProfile.Successfully_Updated_the_Alert_Profile")+" , "+rb.handleGetObject("adap.audit_entry_addn.Alert_Profile_name",new String[]{(String) data.get("alertName")}), 8, 8, "adap.ADAPUserAuditSeverities.audit_name.modified_alert_profiles","-" }));
				}
			}
			// The listeners reload after the save or update has run, and also when it returned
			// false. The printer branch additionally calls AlertAPI.getPrinterAlertProfile.
			if(selectedCategory.equals("Printer")){
				PrintAlertProfileListener.getInstance().refreshAlertProfileMaps();
				AlertAPI.getInstance().getPrinterAlertProfile();
			}
			if(selectedCategory.equals("GPO")){
				GPOAlertProfileListener.getInstance().refreshGPOAlertMaps();
			}
			if(selectedCategory.equals("Analytics")){
				AnalyticsAlertListener.getInstance().refreshAnalyticsAlertProfileMaps();
			}
		}catch(Exception e){
			// The reply carries the failure text plus the exception message. The failure audit
			// entry uses the save or the update wording depending on isSave, which is still false
			// if parsing failed before it was read.
			e.printStackTrace();
			try{
				ret.put("message",rb.getString("adap.common.failureoccured")+"  "+e.getMessage());
				if (isSave) {
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"), 2,"Configuration",
									rb.handleGetObject("adap.SaveAlertProfileAction.audit_entry.problem_saving_alert_profile",new String[]{(String) data.get("alertName")}),8, 16, "adap.ADAPUserAuditSeverities.audit_name.saved_alert_profiles", "-" }));
				} else {
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"), 4,"Configuration",rb.handleGetObject("adap.UpdateAlertProfileAction.Problem_while_updating_alert_prfile",new String[]{(String) data.get("alertName")}),
							8, 16, "adap.ADAPUserAuditSeverities.audit_name.modified_alert_profiles", "-" }));
				}
			}catch(Exception e1){
				e1.printStackTrace();
			}
		}
		JsonResponse.getInstance().sendResponse(response,ret.toString());
	
	}
	
	/**
	 * Lists the enabled monitors of a domain and category for the monitor picker, formatted by
	 * EmberTableConfig.
	 */
	public static  void getRPList(HttpServletRequest request,HttpServletResponse response) {
		JSONObject ret = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try {
			String cvid = "15009";
			Boolean isSearch = false;
			String strData = request.getParameter("data");
            JSONObject data = new JSONObject(strData);
            String categoryIdStr = data.optString("reportCategoryId");
            String domainName = data.optString("domainName");
            HashMap addnParams = null;
            JSONObject searchData = data.optJSONObject("searchData");
            // Only a MONITOR_NAME value in searchData is passed on as a search term. Without one,
            // addnParams stays null and the list is unfiltered.
            if(searchData != null && searchData.has("MONITOR_NAME")){
            	  addnParams = new HashMap();
            	  addnParams.put("searchData", searchData.get("MONITOR_NAME"));
            	  isSearch = true;
            }
            // The "All" category is passed to AuditMonitorAPI as "FullList".
            if(categoryIdStr != null && categoryIdStr.equalsIgnoreCase("All")){
            	categoryIdStr = "FullList";
            }
            ArrayList<HashMap<String, Object>> monitorsList =  AuditMonitorAPI.getInstance().getMonitorsList(null, domainName, categoryIdStr, addnParams,null, "enableMonitor");
            JSONObject  emberTableData = EmberTableConfig.getInstance().getEmberTableData(cvid, monitorsList, data,rb);
            JSONObject navigationObject = emberTableData.optJSONObject("tableInputParams");
            // selObjNameIndex is fixed at "1". optJSONObject returns null when EmberTableConfig
            // gives no tableInputParams, in which case the put throws and an empty object is sent.
            navigationObject.put("selObjNameIndex", "1");
            JSONObject tableData = emberTableData.optJSONObject("tableData");
            navigationObject.put("isSearch", isSearch);
            navigationObject.put("searchData", searchData);
            ret.put("tableData", tableData);
            ret.put("tableInputParams", navigationObject);
		}catch (Exception e) {
			e.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response,ret.toString());
	}
	
	
	/**
	 * Returns the alert variables, extra variables and default variables for the submitted monitor
	 * ids, using the same AlertProfileHandler calls as the edit branch of getAlertConfig.
	 */
	public static void getAlertVariables(HttpServletRequest request,HttpServletResponse response){
		JSONObject ret = new JSONObject();
		try{
			String strData = request.getParameter("data");
            JSONObject data = new JSONObject(strData);
			JSONArray monitorIdList = (JSONArray) data.get("monitorList");
			String objectClass = data.optString("objectClass");
			ArrayList<Long> idList = new ArrayList<Long>();
			for(int i=0;i<monitorIdList.length();i++){
				// Each monitor id must be a JSON string that parses as a Long; a numeric entry
				// fails the String cast.
				idList.add(Long.parseLong((String)monitorIdList.get(i)));
			}
			
			// An absent or empty objectClass is passed as null.
			JSONObject varObject = AlertProfileHandler.getAlertVariables2(idList,"".equals(objectClass) ? null : objectClass);
			JSONArray extraVariables = AlertProfileHandler.getExtraVariables();
			ret.put("variablesArray",varObject.getJSONArray("variableList"));
			ret.put("extraVariables",extraVariables);
			ret.put("defaultVariable", varObject.optJSONArray("value"));
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response,ret.toString());
	}
	
	/**
	 * Rebuilds the filter rows of a saved profile for the edit form, reading
	 * AUDAlertProfileFilterMapping in ascending PRIORITY_ID order. Each row gets its column,
	 * operators, element map, value display and the parentheses around it, taken from the
	 * profile's criteria pattern. Rows whose COLUMN_ID is not in variablesArray are skipped, and
	 * filterNo counts only the rows kept.
	 */
	public static JSONArray getCriteriaList(Long alertProfileId,JSONObject relationaloperators,HashMap<Long, Object> elementsMap,JSONObject colElementMap,JSONObject colOpeMap,JSONArray variablesArray) throws Exception {
		AlertProfile alertProfile = AlertProfileManager.getInstance().getAlertProfile(alertProfileId);
		SelectQuery query = new SelectQueryImpl(Table.getTable("AUDAlertProfileFilterMapping"));
		query.addSelectColumn(Column.getColumn("AUDAlertProfileFilterMapping", "*"));
		query.setCriteria(new Criteria(Column.getColumn("AUDAlertProfileFilterMapping", "ALERT_PROFILE_ID"), alertProfileId, QueryConstants.EQUAL));
		query.addSortColumn(new SortColumn(Column.getColumn("AUDAlertProfileFilterMapping", "PRIORITY_ID"), true));
		DataObject dataObj = CommonUtil.getPersistence().get(query);
		JSONArray filterList =  new JSONArray();
		String criterPattern = alertProfile.getFilterPattern();
		// criteriaPattern is cut forward as rows are read, while criterPattern keeps the full text
		// for the null, empty and "-" checks.
		String criteriaPattern = criterPattern;
		if (dataObj.size("AUDAlertProfileFilterMapping") > 0) {
			int j = 1;
			Iterator iterator = dataObj.getRows("AUDAlertProfileFilterMapping");
			while (iterator.hasNext()) {
				Row row = (Row) iterator.next();
				JSONObject filter = new JSONObject();
				String val = (String) row.get("VALUE");
				JSONArray openBraces = new JSONArray();
				JSONArray closeBraces = new JSONArray();
				// With pattern "(1 AND 2) OR 3": row 1 sees "(" before "1", giving one open brace,
				// and looks ahead to "2" to find no close brace. Row 2 sees " AND " and, looking
				// ahead to "3", finds ") OR ", giving one close brace. Row 3 has no "4" after it,
				// so the rest of the text is searched for ")".
				if (criterPattern != null && !criterPattern.equalsIgnoreCase("") && !criterPattern.equalsIgnoreCase("-")) {
					Integer priorityId = (Integer) row.get("PRIORITY_ID");
					String crit = criteriaPattern.substring(0, criteriaPattern.indexOf(priorityId.toString()));
					// Moves one character past the first occurrence of the priority id, so the
					// next row searches only the remaining pattern.
					criteriaPattern = criteriaPattern.substring(criteriaPattern.indexOf(priorityId.toString()) + 1);
					for (int i = 0; i < crit.length(); i++) {
						if (crit.charAt(i) == '(') {
							JSONObject open = new JSONObject();
							open.put("open", "open");
							openBraces.put(open);
						}
					}
					int index = criteriaPattern.indexOf(Integer.valueOf(priorityId.intValue() + 1).toString());
					if (index != -1) {
						crit = criteriaPattern.substring(0, index);
					} else {
						crit = criteriaPattern;
					}
					for (int i = 0; i < crit.length(); i++) {
						if (crit.charAt(i) == ')') {
							JSONObject close = new JSONObject();
							close.put("close", "close");
							closeBraces.put(close);
						}
					}
				}
				String objectClass = (String) row.get("OBJECT_CLASS");
				String customValue = (String) row.get("CUSTOM_VALUE");
				String customQueryCondtion = (String) row.get("CUSTOM_QUERY_CONDITION");
				JSONObject columnJSON = getColumnJSON(variablesArray,(Long) row.get("COLUMN_ID"));
				// getColumnJSON returns an empty object when the column is unknown, so
				// has("value") filters those rows out.
				if(columnJSON.has("value")){
					filter.put("columnId", columnJSON.getLong("value"));
					// The element map and relational operators are chosen through the column's
					// element id and data type from the lookups built by the caller. The data type
					// string is the key into relationaloperators.
					Long elementId = colElementMap.getLong(row.get("COLUMN_ID").toString());
					JSONObject elementMap = JSONUtil.mapToJSONObject((HashMap)elementsMap.get(elementId));
					String operatorId = colOpeMap.optString(row.get("COLUMN_ID").toString());
					JSONArray relOperators = relationaloperators.getJSONArray(operatorId);
					filter.put("logOperator", row.get("LOGICAL_OPERATOR"));
					filter.put("relOperator",row.get("RELATIONAL_OPERATOR"));
					filter.put("filterNo", j);
					filter.put("elementMap", elementMap);
					filter.put("relationalOperators",relOperators);
					filter.put("openBraces",openBraces);
					filter.put("closeBraces",closeBraces);
					String expObjClass = columnJSON.has("EXPECTED_OBJECT_CLASS") ? (String)columnJSON.get("EXPECTED_OBJECT_CLASS") : null;
					String hint = columnJSON.has("HINT") ? (String)columnJSON.get("HINT") : null;
					filter.put("hint", hint);
					String heading = objectClass;
					String type = "alert";
					// A stored OBJECT_CLASS of "share" gives the filter box type "sharealert";
					// every other row uses "alert".
					if (heading != null && heading.equalsIgnoreCase("share")) {
						type = "share" + type;
					}
					// Columns with an expected object class show a picker button and keep the
					// object class as heading. The others use the variable's display name.
					if (expObjClass != null) {
						filter.put("isButtonNeeded", true);
					} else {
						heading = columnJSON.optString("name");
					}
					filter.put("heading", heading);
					if (j > 1) {
						filter.put("showLogicOperator", true);
					}
					j++;
					filter.put("objectClass", "-");
					filter.put("customValues", new JSONArray());
					// Rows with an object class or a custom query condition are shown as
					// directory-object filters. Rows with neither are shown as plain text values.
					if ((objectClass != null && !objectClass.equalsIgnoreCase("")) || (customQueryCondtion != null && !customQueryCondtion.isEmpty())) {
						// Without a custom query condition, the stored value is split on ";" into
						// the objectGuid list; an empty value gives an empty list.
						if (customQueryCondtion == null || customQueryCondtion.isEmpty()) {
							JSONArray objectGuidArray = new JSONArray();
							if (val != null && !val.equalsIgnoreCase("")) {
								String[] val2 = val.split(";");
								for (int k = 0; k < val2.length; k++) {
									objectGuidArray.put(val2[k]);
								}
							}
							filter.put("objectGuid", objectGuidArray);
						}
						filter.put("objectClass", objectClass);
						// Share filters show the raw value. The filter box is filled from it
						// whenever it is non-empty, or when there are no custom values.
						if ("share".equalsIgnoreCase(objectClass)) {
							filter.put("value", val);
							if (val != null && (!val.isEmpty() || customValue == null || customValue.isEmpty())) {
								JSONObject objects = ADAPFilterBox.setFilterValue(type, filter.optJSONObject("objects"),
										val.split(";"), heading, false, null, null, null);
								filter.put("objects", objects);
								filter.put("showFilterPopup", true);
							}
						} else if (customQueryCondtion != null && customQueryCondtion.contains(";")) {
							filter.put("value", customQueryCondtion.substring(0, customQueryCondtion.indexOf(";")));
							filter.put("customQueryCondition", customQueryCondtion);
						} else if (val != null && !val.isEmpty()) {
							ArrayList<String> list = new ArrayList<String>();
							list.addAll(Arrays.asList(val.split(";")));
							Iterator<?> iter = DirectoryObjectAPI.getInstance().getObjectRows(null, list, objectClass);
							String names = "";
							String guid = "";
							ArrayList nameList = new ArrayList();
							if (iter != null) {
								JSONArray guidArray = new JSONArray();
								while (iter.hasNext()) {
									Row objectRow = (Row) iter.next();
									names = names != "" ? names + ";" + (String) objectRow.get("NAME")
											: (String) objectRow.get("NAME");
									guid = guid != "" ? guid + ";" + (String) objectRow.get("OBJECT_GUID")
											: (String) objectRow.get("OBJECT_GUID");
									nameList.add((String) objectRow.get("NAME"));
								}
							} else {
								names = val;
							}
							filter.put("value", names);
							String[] nameArray = (String[]) nameList.toArray(new String[nameList.size()]);
							JSONObject objects = ADAPFilterBox.setFilterValue(type, filter.optJSONObject("objects"),
									nameArray, heading, false, guid.split(";"), null, null);
							filter.put("objects", objects);
							filter.put("showFilterPopup", true);
						} else {
							filter.put("value", "");
						}
						// Custom values are added to the filter box and appended to the shown
						// value after a ";", so value "Alice" with custom "x;y" becomes
						// "Alice;x;y".
						if (customValue != null && !customValue.equalsIgnoreCase("")) {
							JSONObject objects = ADAPFilterBox.setFilterValue(type, filter.optJSONObject("objects"),
									customValue.split(";"), heading, true, null, null, null);
							filter.put("objects", objects);
							filter.put("showFilterPopup", true);
							String nameVal = (String) filter.get("value");
							if (!nameVal.isEmpty()) {
								nameVal = nameVal + ";";
							}
							nameVal = nameVal + customValue;
							filter.put("value", nameVal);
							String[] val1 = customValue.split(";");
							JSONArray customNames = new JSONArray();
							for (int k = 0; k < val1.length; k++) {
								customNames.put(val1[k]);
							}
							filter.put("customValues", customNames);
						}
					} else if (customQueryCondtion != null && !customQueryCondtion.isEmpty()) {
						filter.put("disabledText", true);
					} else {
						filter.put("value", val);
						JSONObject objects = ADAPFilterBox.setFilterValue(type, filter.optJSONObject("objects"),
								val.split(";"), heading, true, null, null, null);
						filter.put("objects", objects);
						filter.put("showFilterPopup", true);
					}
					filterList.put(filter);
				}
			}
		}
		return filterList;
	}
	
	/**
	 * Scans every variable and returns the last one whose COLUMN_ID equals columnId, or an empty
	 * object when none matches. COLUMN_ID must be stored as a Long, or the cast throws.
	 */
	private static JSONObject getColumnJSON(JSONArray variablesArray, Long columnId) throws Exception{
		JSONObject json = new JSONObject();
		for (int i = 0; i < variablesArray.length(); i++) {
			JSONObject variable = (JSONObject) variablesArray.get(i);
			Long id = (Long) variable.get("COLUMN_ID");
			if (id.longValue() == columnId.longValue()) {
				json = variable;
			}
		}
		return json;
	}
	
	/**
	 * Returns the "value" string of the last variable with a matching COLUMN_ID, or an empty
	 * string when none matches.
	 */
	private static String getColumnNameFromId(JSONArray variablesArray, Long columnId)throws Exception {
		String columnName = "";
		for (int i = 0; i < variablesArray.length(); i++) {
			JSONObject variable = (JSONObject) variablesArray.get(i);
			Long id = (Long) variable.get("COLUMN_ID");
			if (id.longValue() == columnId.longValue()) {
				columnName = (String) variable.get("value");
			}
		}
		return columnName;
	}
	
}
