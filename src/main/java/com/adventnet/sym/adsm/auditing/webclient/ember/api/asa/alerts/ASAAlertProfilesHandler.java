/*
 * Serves the alert-profile screens of the cloud-account auditing web client. Each request handler
 * parses the JSON held in the "data" request parameter, calls the alert-profile manager,
 * persistence layer and utility classes, and normally writes one JSON reply through JsonResponse.
 * The handlers share no per-request state: only the static resource bundle, the logger and the
 * singleton instance are shared. Changes to stored profiles are applied both to database rows and
 * to the in-memory ASAAlertProfile objects held by ASAAlertProfileManager, so the two copies must
 * be kept in step. Most handlers also write an audit entry whose second code is 8 after success
 * and 16 after an exception.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.alerts;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.alerts.ASAAlertFilter;
import com.adventnet.sym.adsm.asa.alerts.ASAAlertProfile;
import com.adventnet.sym.adsm.asa.alerts.ASAAlertProfileManager;
import com.adventnet.sym.adsm.asa.alerts.AlertNotification;
import com.adventnet.sym.adsm.asa.alerts.util.AlertConfigUtil;
import com.adventnet.sym.adsm.asa.alerts.util.AlertUtil;
import com.adventnet.sym.adsm.asa.common.ASAAccounts;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;
import com.adventnet.sym.adsm.auditing.server.monitor.ActionConstants;
import com.adventnet.sym.adsm.auditing.server.util.ADAPFilterBox;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.utils.ASAReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.report.CustomReportConfigUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.report.ReportHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sms.SMSServerUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.adventnet.sym.adsm.common.server.util.MailServerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless request handler: each public method takes the servlet request and response, so one
 * shared instance can serve every call.
 */
public class ASAAlertProfilesHandler {
    /**
     * Values of the "operation" field accepted by enableDisableAlerts. The switch compares them
     * case-sensitively, so "disable" matches neither.
     */
    private static final String DISABLE_ALERT = "Disable";
    private static final String ENABLE_ALERT = "Enable";
    
	/**
	 * Default bundle loaded once at class load. Most handlers shadow it with a bundle for the
	 * request's locale, but getPolicyList uses this one.
	 */
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	private static volatile ASAAlertProfilesHandler instance = null;
	private static Logger logger = LoggerFactory.getLogger(ASAAlertProfilesHandler.class);

	/**
	 * Creates the handler on the first call and returns the same object on later calls.
	 */
	public static ASAAlertProfilesHandler getInstance() {
		if (instance == null) {
			synchronized (ASAAlertProfilesHandler.class) {
				instance = new ASAAlertProfilesHandler();
			}
		}
		return instance;
	}
    
	/**
	 * Turns a profile's filters into the row objects the filter editor shows, one per filter,
	 * numbered from 1 in list order. Each row carries its column heading, parsed values,
	 * operators, the element map, the relational operators allowed for the column's property type,
	 * and one entry per bracket around the filter in the profile's criteria pattern. A null filter
	 * list gives an empty array.
	 */
	public static JSONArray getFilterData(ASAAlertProfile alertProfile, JSONObject relOperator, HashMap<Long, Object> elementId ) throws Exception {
    	ArrayList<ASAAlertFilter> listOfFilters = alertProfile.getAlertFilters();
    	JSONArray filters = new JSONArray();
    	int filterCount = 1;
    	Integer priorityId = 1;
		if (listOfFilters != null) {
			for (ASAAlertFilter filter : listOfFilters) {
				JSONObject filterData = new JSONObject();
				String filterPattern = alertProfile.getFilterPattern();
				String value = filter.getFilterValue();
				JSONArray openBraces = new JSONArray();
				JSONArray closeBraces = new JSONArray();
				// A pattern of "-" or null means no grouping is stored, so both brace arrays stay
				// empty.
				if (filterPattern != null && !filterPattern.equalsIgnoreCase("-")) {
					// Everything before the first occurrence of the current number is scanned for
					// '(' and the pattern is cut just after that number. Example: "((1 AND 2) OR
					// 3)" gives crit "((", which is two open braces, and leaves " AND 2) OR 3)".
					String crit = filterPattern.substring(0, filterPattern.indexOf(priorityId.toString()));
					filterPattern = filterPattern.substring(filterPattern.indexOf(priorityId.toString()) + 1);
					for (int i = 0; i < crit.length(); i++) {
						if (crit.charAt(i) == '(') {
							JSONObject open = new JSONObject();
							open.put("open", "open");
							openBraces.put(open);
						}
					}
					// Close braces are counted only between this number and the next one. In the
					// example, " AND " before "2" holds no ')', so filter 1 gets none. If the next
					// number is absent, the rest of the pattern is scanned.
					int index = filterPattern.indexOf((Integer.valueOf(priorityId+1)).toString());
					if (index != -1) {
						crit = filterPattern.substring(0, index);
					} else {
						crit = filterPattern;
					}
					for (int i = 0; i < crit.length(); i++) {
						if (crit.charAt(i) == ')') {
							JSONObject close = new JSONObject();
							close.put("close", "close");
							closeBraces.put(close);
						}
					}
				}
				// The first row has no preceding filter to join with, so only rows 2 onward ask
				// the client to show the logical-operator selector.
				if (filterCount > 1) {
					filterData.put("showLogicOperator", true);
				}
				String heading = AlertUtil.getColumnName(filter.getColumnId());
				filterData.put("heading", heading);
				// Stored filter values are semicolon-separated. For example, "a;b" becomes the two
				// values "a" and "b" before the filter box builds its value objects.
				JSONObject objects = ADAPFilterBox.setFilterValue("alert", null, value.split(";"), heading, true, null, null, null);
				filterData.put("objects", objects);
				filterData.put("columnId", filter.getColumnId());
				filterData.put("logOperator", filter.getLogicalOperator());
				filterData.put("relOperator", filter.getRelationalOperator());
				filterData.put("filterNo", filterCount);
				filterData.put("elementMap", JSONUtil.mapToJSONObject(elementId));
				// The column's PROPERTY_TYPE picks the operator set. relOperator is keyed by the
				// string form of ActionConstants.getType, and getJSONArray throws if that key is
				// absent.
				String propertyType = ASAAlertProfileManager.getInstance().getColumnMap(filter.getColumnId()).get("PROPERTY_TYPE").toString();
				JSONArray relOperators = relOperator.getJSONArray(ActionConstants.getType(propertyType, true).toString());
				filterData.put("relationalOperators", relOperators);
				filterData.put("openBraces", openBraces);
				filterData.put("closeBraces", closeBraces);
				filterData.put("showFilterPopup", true);
				// The unsplit stored value is sent as well, next to the parsed "objects".
				filterData.put("value", filter.getFilterValue());
				filterData.put("customValues", new JSONArray());
				filterCount++;
				filters.put(filterData);
			}

		}
		return filters;
	}
	
    /**
     * Builds the paged alert-profile table. Paging defaults are filled in, the search criteria are
     * normalised and scoped to an account, the view's saved flags are added, the table is fetched,
     * and mail-server status and the selected account are attached. The audit entry records
     * success or failure. A reply is sent only on the success path.
     */
    public void viewAlertProfiles(HttpServletRequest request, HttpServletResponse response) {
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        JSONObject reportReqData= new JSONObject(request.getParameter("data"));
        JSONObject retObject = new JSONObject();
        try
        {
            // With no accountId in the request, the default account is used, so the list is always
            // scoped to one account.
            Long accountId = reportReqData.optLong("accountId", ASAAccounts.getDefaultAccountId());
            String range = reportReqData.optString("rangeValue");
                String startValue = reportReqData.optString("startValue");
                
                // Paging values arrive as strings. Empty or missing values default to start 1 and
                // 25 rows. A non-numeric value throws NumberFormatException, which is handled by
                // the catch below.
                if(startValue != null && !startValue.equals("")) {
                	reportReqData.put("startValue", Integer.parseInt(startValue));
                } else {
                	reportReqData.put("startValue", 1);
                }
                if(range != null && !range.equals("")) {
                	reportReqData.put("rangeValue", Integer.parseInt(range));
                } else {
                	reportReqData.put("rangeValue", 25);
                }
           
            // Fixed view id of the alert-profile table. Its stored key is looked up once and
            // drives the default-flag and show-all-columns checks below.
            String cvId = "700200";
            Long cvid = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:"+cvId);
            JSONObject searchData = null;
            boolean isSearch=false;
            // When the client sends search data, formSearchCriteria rewrites it. An ACCOUNT_ID the
            // client supplied is put back as a Long so it compares as a number.
            if(reportReqData.optJSONObject("searchData") != null)
            {
            	searchData = reportReqData.getJSONObject("searchData");
            	reportReqData = ASAAlertsHandler.formSearchCriteria(reportReqData);
            	if(searchData.has("ACCOUNT_ID")) {
            		JSONObject search= reportReqData.optJSONObject("searchData");
            		search.put("ACCOUNT_ID",Long.parseLong(searchData.get("ACCOUNT_ID").toString()));
            		reportReqData.put("searchData", search);
            	} else {
            		reportReqData.put("searchData",reportReqData.getJSONObject("searchData"));
            	}	
            	JSONObject finalSearchData = reportReqData.getJSONObject("searchData");
                // A search counts as user-driven only if the criteria hold something besides
                // ACCOUNT_ID. {ACCOUNT_ID:5} leaves isSearch false, while {ACCOUNT_ID:5,
                // ALERT_NAME:"x"} sets it to true.
                if(!finalSearchData.isEmpty() && !(finalSearchData.length() == 1 && finalSearchData.has("ACCOUNT_ID"))){
            		isSearch=true;
                }
            }
            else {
            	// Without search data the criteria still get ACCOUNT_ID, so the plain listing
            	// shows only the selected account's profiles.
            	reportReqData = ASAAlertsHandler.formSearchCriteria(reportReqData);
            	JSONObject search=reportReqData.has("searchData")?reportReqData.getJSONObject("searchData"):new JSONObject();
                search.put("ACCOUNT_ID",accountId);
                reportReqData.put("searchData", search);
            }
            // The saved view settings fill these flags only when the client did not send them, so
            // values from the client take precedence.
            if(!reportReqData.has("defaultflag")) {
                Boolean defaultflag = ReportHandler.checkDefaultFlag(cvid);
                reportReqData.put("defaultflag", defaultflag);
            }
            if(!reportReqData.has("showAllColFlag")) { 
            	Boolean showAllColFlag = ReportHandler.checkShowAllColFlag(cvid);
            	reportReqData.put("showAllColFlag", showAllColFlag);
            }
      
            // Columns fetched for each row. They include CRITERIA_PATTERN and IS_ENABLED, which
            // the client needs for the row actions.
            List<String> requestColumns = Arrays.asList("ALERT_PROFILE_ID","ALERT_PROFILE_ID", "ALERT_NAME", "CRITERIA_PATTERN", "ACCOUNT_ID", "IS_ENABLED", "CREATION_TIME","MODIFICATION_TIME", "ALERT_MESSAGE", "POLICY_SEVERITY", "ALERT_COUNT");
            JSONObject defInfo =  new JSONObject();
            defInfo.put("hideTopDivider", true);
            // getTableData returns the rows plus a "tableInputParams" object. That object is
            // extended with search and report details and then stored back.
            retObject= ASAReportUtil.getTableData(cvId,reportReqData,defInfo,rb,true,requestColumns);
            JSONObject tabInputParam = retObject.getJSONObject("tableInputParams");
            tabInputParam.put("isSearch",isSearch);
            tabInputParam.put("reportDetailsMap", new JSONObject().put("AUDIT_REPORT_NAME", "AlertProfiles"));
            tabInputParam.put("isASA", true);
	        retObject.put("tableInputParams", tabInputParam);
	        
	        // Tells the client whether a mail server is set up, so email-related actions can be
	        // handled accordingly.
	        Boolean mailConficCheck = MailServerUtil.mailServerConfig();
            retObject.put("mailServerConfigured",mailConficCheck);
            retObject.put("selectedAccount", accountId);
            
            ASAReportUtil.addAuditEntry(request, 4, 8, rb.getString("adap.AuditEntries.asa.AlertProfile_viewed"),"adap.ADAPUserAuditSeverities.audit_name.cm.AlertProfilesView", "-" );
            JsonResponse.getInstance().sendResponse(response, retObject.toString());
        }catch(Exception e) {
        	ASAReportUtil.addAuditEntry(request, 4, 16, rb.getString("adap.AuditEntries.asa.AlertProfile_viewed"),"adap.ADAPUserAuditSeverities.audit_name.cm.AlertProfilesView", "-" );
            e.printStackTrace();
        }
    }
    
    /**
     * Switches the IS_ENABLED flag for the profiles listed in "uniqueIdList". "Disable" and
     * "Enable" are the only operations handled; any other value returns at once, with no audit
     * entry and no reply. The audit entry names the operation and the affected profiles.
     */
    public void enableDisableAlerts(HttpServletRequest request, HttpServletResponse response) {    	
    	 JSONObject returnObject = new JSONObject();
    	 Boolean configStatus = true;
         AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
         String message = "";
         String profileNames= null;
         String operation= null;
         try {      
        	 JSONObject requestData = new JSONObject(request.getParameter("data"));  
        	 operation = requestData.getString("operation");
        	 JSONArray idArr = requestData.getJSONArray("uniqueIdList"); 
        	 // Ids are copied into a Long array for the data-object lookup. A non-numeric entry
        	 // makes getLong throw, which ends in the failure reply.
        	 Long[] alertProfileId = new Long[idArr.length()];
             for(int index = 0; index < idArr.length(); index++) {
            	 alertProfileId[index] = idArr.getLong(index);
             }
            
             switch(operation) {
             case DISABLE_ALERT:
            	 profileNames = enableOrDisableAlert(alertProfileId,false);
            	 message = rb.getString("adap.NetlogonLogAction.Successfully_disabled");
            	 break;
             case ENABLE_ALERT:
            	 profileNames = enableOrDisableAlert(alertProfileId,true);
            	 message = rb.getString("adap.NetlogonLogAction.Successfully_enabled");
            	 break;
             default:
            	 return ;
             }
             // profileNames is the string built by enableOrDisableAlert, for example "A , B , ",
             // and it is inserted into the localized audit text.
             ASAReportUtil.addAuditEntry(request, 8, 8, rb.handleGetObject("adap.AuditEntries.asa.AlertEnableDisable", new String[]{operation,profileNames}),"adap.ADAPUserAuditSeverities.audit_name.cm.AlertEnableDisable", "-");
         }catch(Exception e) {
        	 ASAReportUtil.addAuditEntry(request, 8, 16, rb.handleGetObject("adap.AuditEntries.asa.AlertEnableDisable", new String[]{operation,profileNames}), "adap.ADAPUserAuditSeverities.audit_name.cm.AlertEnableDisable", "-");
        	 configStatus = false;
        	message = rb.getString("adap.domain_settings.policy_status.statusmsg.failed_configured");
            e.printStackTrace();
         }
         returnObject.put("success",configStatus);
         returnObject.put("message",message);
        JsonResponse.getInstance().sendResponse(response, returnObject.toString());
    }
    
    /**
     * Loads the ASAAlertProfiles rows for the given ids and sets IS_ENABLED on each row and on the
     * matching cached profile. All changed rows are then written with a single update call. Ids
     * without a row are simply not visited. The return value joins the profile names, each
     * followed by " , ".
     */
    public String enableOrDisableAlert(Long[] alertProfileId,Boolean status) throws DataAccessException {
    	 DataObject dataObject = AsaDOUtil.getDataObject("ASAAlertProfiles", "ALERT_PROFILE_ID", alertProfileId, 8);
    	 StringBuffer sb = new StringBuffer();   	
    	 if(!dataObject.isEmpty()) {
    		 for(Iterator iterator = dataObject.getRows("ASAAlertProfiles");iterator.hasNext();) {
    			 Row row = (Row)iterator.next();
    			 Long id = row.getLong("ALERT_PROFILE_ID");
    			 row.set("IS_ENABLED", status);
    			 sb.append(row.getString("ALERT_NAME")).append(" , ");
    			 // The row is marked as changed inside the data object, so the one update after
    			 // the loop persists every row together.
    			 dataObject.updateRow(row);
    			 // The cached profile is changed as well, so code that reads the manager's map
    			 // sees the new enabled state without reloading.
    			 ASAAlertProfile alertProfile = ASAAlertProfileManager.getInstance().getAlertProfile(id);
    			 alertProfile.setIsEnabledFlag(status);
    		 }
    		 CommonUtil.getAsaPersistence().update(dataObject);
    	 } 
    	 logger.info("AlertProfileId : "+Arrays.toString(alertProfileId)+" Enable/Disable Successfully :: Status  :: "+status);
    	 return sb.toString();
    }
    
	/**
	 * Builds the model for the alert-configuration form. Defaults are set first; a "policyId"
	 * prefills name, description and provider from that policy; an existing "alertProfileId"
	 * (anything other than "new") overwrites the fields with the stored profile, its policies,
	 * notifications, variables and filters. Failures still reply with whatever had been built
	 * before the exception.
	 */
	public void getAlertConfiguration(HttpServletRequest request, HttpServletResponse response) {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject retObject = new JSONObject();
		try {
			JSONObject requestData = new JSONObject(request.getParameter("data"));
			//add default category
			JSONArray rpCategoryList = new JSONArray();
			JSONObject allCategory = new JSONObject();
			allCategory.put("name", "All");
			allCategory.put("value", "All");
			rpCategoryList.put(allCategory);
			retObject.put("rpCategoryList", rpCategoryList);
			retObject.put("addRPChosenCategory", "All");
			// optLong returns 0 when accountId is absent, and that 0 is what the new-profile
			// branch reports as selectedAccount.
			Long accountId = requestData.optLong("accountId");
			if (requestData.has("policyId")) {
				// Creating from a policy: the policy name fills both the profile name and the
				// description, and the policy becomes the single chosen entry.
				Long policyId = requestData.getLong("policyId");
				DataObject dataObject = AsaDOUtil.getDataObject("AsaPolicy", "POLICY_ID", policyId,
						0);
				if (!dataObject.isEmpty()) {	
					Row row = dataObject.getFirstRow("AsaPolicy");
					JSONArray policyList = new JSONArray();
					JSONArray policyIdList = new JSONArray();
					String policyName = row.getString("POLICY_NAME");
					policyList.put(policyName);
					policyIdList.put(policyId);
					retObject.put("chosenNameList", policyList);
					retObject.put("chosenIDList", policyIdList);
					retObject.put("ALERT_PROFILE_NAME", policyName);
					retObject.put("ALERT_PROFILE_DESCRIPTION", policyName);
					retObject.put("SEVERITY", row.getLong("POLICY_SEVERITY"));
					retObject.put("CLOUDPROVIDERID", row.getLong("CLOUD_PROVIDER_ID"));
				}
			} else {
				retObject.put("chosenIDList", new JSONArray());
				retObject.put("chosenNameList", new JSONArray());
				retObject.put("SEVERITY", "1");
				retObject.put("selectedAccount",accountId);
			}
			// The client expects "not configured" flags, hence the negation of both checks.
			Boolean mailConficCheck = MailServerUtil.mailServerConfig();
			retObject.put("mailServerNotConfigured", !mailConficCheck);
			Boolean smsConfigCheck = SMSServerUtil.smsServerConfig();
			retObject.put("smsSettingsNotConfigured", !smsConfigCheck);
			// Keys written from here on are shared defaults. Keys set earlier with the same name,
			// such as SEVERITY, are replaced by these values.
			retObject.put("SEVERITY", "1");
			retObject.put("ALERT_MESSAGE", "%FORMAT_MESSAGE%");
			retObject.put("groupingColumns", new JSONArray());
			retObject.put("isSave", true);
			retObject.put("contentType", "html");
			retObject.put("alertMsgNeeded", true);
			retObject.put("alertProfileNameNeeded", true);
			retObject.put("eventDetails", true);
			retObject.put("filterList", new JSONArray());
			retObject.put("alertFilter", false);
			retObject.put("IS_MAIL_NOTIFY", false);
			retObject.put("IS_SMS_NOTIFY", false);
			
			// Criteria elements are loaded for every mode. The full map goes to the client, and
			// one entry is reused below for the filter rows.
			HashMap<Long, Object> elementsMap = CustomReportConfigUtil.getCriteriaDetails(rb);
			retObject.put("elementsMap", JSONUtil.mapToJSONObject(elementsMap));
			HashMap<Integer, ArrayList<Hashtable<String, Object>>> relationalOperatorsList = ActionConstants.getRelationalOperaionsEmber(true);
			ArrayList<Hashtable<String, Object>> logicalOperationsList = ActionConstants.getLogicalOperaions();
			retObject.put("relationalOperators", JSONUtil.mapToJSONObject(relationalOperatorsList));
			retObject.put("logicalOperators", JSONUtil.listToJSONArray(logicalOperationsList));
			
			String alertProfileId = requestData.optString("alertProfileId", null);
			// optString with a null default, checked together with has(), keeps equalsIgnoreCase
			// from running on null. Only an id other than "new" loads a stored profile.
			if (requestData.has("alertProfileId") && !alertProfileId.equalsIgnoreCase("new")) {
				Long alertId = requestData.optLong("alertProfileId");
				// isSave false makes the later save call take the update path instead of the
				// create path.
				retObject.put("isSave", false);
				ASAAlertProfile alertProfile = ASAAlertProfileManager.getInstance().getAlertProfile(alertId);
				retObject.put("ALERT_PROFILE_ID", alertProfile.getAlertProfileId());
				retObject.put("ALERT_PROFILE_NAME", alertProfile.getAlertName());
				retObject.put("selectedCloudType", ASAAccounts.getCloudProviderFromAccount(alertProfile.getAccountId()));;
				retObject.put("ALERT_PROFILE_DESCRIPTION", alertProfile.getAlertDescription());
				retObject.put("ALERT_MESSAGE", alertProfile.getAlertMessage());
				retObject.put("CRITERIA_PATTERN", alertProfile.getFilterPattern());
				retObject.put("SEVERITY", alertProfile.getSeverity());
				
				// The profile's policy ids are resolved into names and ids for the chosen lists.
				DataObject dataObject = AlertUtil.getPolicyListDO(null, alertProfile.getAccountId(),
						alertProfile.getPolicyId());
				JSONArray policyNameList = new JSONArray();
				JSONArray policyIdList = new JSONArray();
				for (Iterator iterator = dataObject.getRows("AsaPolicy"); iterator.hasNext();) {
					Row row = (Row) iterator.next();
					policyNameList.put(row.getString("POLICY_NAME"));
					policyIdList.put(row.getLong("POLICY_ID"));
				}
				retObject.put("chosenNameList", policyNameList);
				retObject.put("chosenIDList", policyIdList);
				
				// Each EMAIL notification fills the mail fields and each SMS notification fills
				// the phone number, which is stored in the same to-address field. If a type
				// appears twice, the later entry wins.
				ArrayList<AlertNotification> notifications = alertProfile.getAlertNotification();
				if (notifications != null) {
					for (AlertNotification notification : notifications) {
						if (notification.getNotificationType().equalsIgnoreCase("EMAIL")) {
							retObject.put("TO_ADDRESS1", notification.getToMailAddress());
							retObject.put("MAIL_SUBJECT", notification.getMailSubject());
							retObject.put("contentType", notification.getContentType());
							retObject.put("IS_MAIL_NOTIFY", true);
						} else if (notification.getNotificationType().equalsIgnoreCase("SMS")) {
							retObject.put("IS_SMS_NOTIFY", true);
							retObject.put("PHONE_NUMBER", notification.getToMailAddress());
						}
					}
				}
				//get all variables for selected policy and set default variable
				JSONObject filterColumn = AlertUtil.getFiilterColumns(alertProfile.getPolicyId().toArray(), rb);
				retObject.put("variablesArray", filterColumn.getJSONArray("variableList"));
				retObject.put("defaultVariable", filterColumn.getJSONArray("values"));
				
				// The element entry for this fixed element id is taken from the criteria map and
				// passed into each filter row as its element map.
				Long cvId = DBObjectUtil.getUVHValues("AudElement", "AudElement:element_id:511");
				HashMap<Long, Object> element = (HashMap<Long, Object>) elementsMap.get(cvId);
				JSONArray filterData = getFilterData(alertProfile, JSONUtil.mapToJSONObject(relationalOperatorsList), element);
				retObject.put("filterList", filterData);
				// alertFilter turns true only when the profile has at least one filter.
				if (filterData.length() > 0) {
					retObject.put("alertFilter", true);
				}
			}
			// The audit text names the profile; when no name was set, the localized "new alert
			// profile" text is used instead.
			ASAReportUtil.addAuditEntry(request, 8, 8, rb.handleGetObject("adap.AuditEntries.asa.AlertProfile_modify",
					new String[] { retObject.optString("ALERT_PROFILE_NAME", (String)rb.handleGetObject("adap.alerts.audit.view_alerts.configure_profile.new_alert_profile_text")) }),
					"adap.AuditEntries.asa.AlertProfile_modify", "-");
			
		} catch (Exception e) {
			ASAReportUtil.addAuditEntry(request, 8, 16, rb.handleGetObject("adap.AuditEntries.asa.AlertProfile_modify",
					new String[] { retObject.optString("ALERT_PROFILE_NAME", (String)rb.handleGetObject("adap.alerts.audit.view_alerts.configure_profile.new_alert_profile_text")) }),
					"adap.AuditEntries.asa.AlertProfile_modify", "-");
			e.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response, retObject.toString());
	}
	
	/**
	 * Creates or updates a profile from the posted form. isModifyAlertProfile holds the client's
	 * isSave flag: true, the default, sends the request to addAlertProfile, and false sends it to
	 * updateAlertProfile. The boolean result picks the reply message, and the audit text and audit
	 * name follow the same flag.
	 */
	public void save(HttpServletRequest request, HttpServletResponse response) {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject returnObject = new JSONObject();
		boolean status = true;
		String message = "";
		JSONObject requestData = new JSONObject(request.getParameter("data"));
		boolean isModifyAlertProfile = requestData.optBoolean("isSave", true);
		String alertProfileName = requestData.getString("alertName");
		try {
			if (!isModifyAlertProfile) {
				status = AlertConfigUtil.updateAlertProfile(requestData);
			} else {
				// When a profile is created from a policy, the cloud type is derived from that
				// policy id before the profile is added.
				if(requestData.has("policyProfileId")) {
					requestData.put("cloudType", ASAAccounts.getCloudTypeFromPolicyId(Long.valueOf(requestData.optLong("policyProfileId"))));
				}
				status = AlertConfigUtil.addAlertProfile(requestData, null);
			}
			// A false result from the config utility gives the failure message without raising an
			// exception.
			if (status) {
				message = rb.getString("adap.AUDColumnConfiguration.displayname.Success_count");
			} else {
				message = rb.getString("adap.domain_settings.policy_status.statusmsg.failed_configured");
			}
			ASAReportUtil.addAuditEntry(request, 8, 8,
					isModifyAlertProfile
							? rb.getString(
									"adap.SaveAlertProfileAction.Successfully_Saved_the_Alert_Profile") + " , "
									+ rb.handleGetObject("adap.audit_entry_addn.Alert_Profile_name",
											new String[] { alertProfileName })
							: rb.getString("adap.updateAlertProfile.Successfully_Updated_the_Alert_Profile"),
					isModifyAlertProfile ? "adap.ADAPUserAuditSeverities.audit_name.cm.CreateAlertProfile"
							: "adap.ADAPUserAuditSeverities.audit_name.cm.ModifyAlertProfile",
					"-");
		} catch (Exception e) {
			ASAReportUtil.addAuditEntry(request, 8, 16,
					isModifyAlertProfile
							? rb.getString(
									"adap.SaveAlertProfileAction.Successfully_Saved_the_Alert_Profile") + " , "
									+ rb.handleGetObject("adap.audit_entry_addn.Alert_Profile_name",
											new String[] { alertProfileName })
							: rb.getString("adap.updateAlertProfile.Successfully_Updated_the_Alert_Profile"),
					isModifyAlertProfile ? "adap.ADAPUserAuditSeverities.audit_name.cm.CreateAlertProfile"
							: "adap.ADAPUserAuditSeverities.audit_name.cm.ModifyAlertProfile",
					"-");
			status = false;
			e.printStackTrace();
		}
		returnObject.put("success", status);
		returnObject.put("message", message);
		JsonResponse.getInstance().sendResponse(response, returnObject.toString());
	}
	
	/**
	 * Returns the policy table for the selection dialog. The provider is either given directly or
	 * derived from the account. A "cloudProvider" in the request takes over: accountId becomes 0,
	 * in the request too, so the ternary uses the given provider. For example, {accountId:5} looks
	 * up account 5's provider, while {accountId:5, cloudProvider:2} uses provider 2.
	 */
	public void getPolicyList(HttpServletRequest request, HttpServletResponse response) {
		JSONObject returnObject = new JSONObject();
		try {
			String cvId = "700202";
			
			JSONObject requestData = new JSONObject(request.getParameter("data"));
			Long accountId = requestData.optLong("accountId");
			Long cloudProvider = null;
			if(requestData.has("cloudProvider")) {
				accountId = 0l;
				requestData.put("accountId", 0L);
				cloudProvider = requestData.optLong("cloudProvider");
			}
			
			boolean searchEnabled = false;
			// Any searchData object, even an empty one, marks the table as a search result and is
			// echoed back in the navigation parameters.
			JSONObject searchData = requestData.optJSONObject("searchData");

			if (searchData != null) {
				searchEnabled = true;
			}
			ArrayList<HashMap<String, Object>> policyData = AlertUtil.getPoliciyList(searchData,(accountId.longValue() != 0L) ?ASAAccounts.getCloudProviderFromAccount(accountId) : cloudProvider);
			// The static bundle is used here, not a per-request bundle.
			JSONObject emberTableData = EmberTableConfig.getInstance().getEmberTableData(cvId, policyData, requestData,
					rb);
			JSONObject navigationObject = emberTableData.optJSONObject("tableInputParams");
			navigationObject.put("selObjNameIndex", "1");
			JSONObject tableData = emberTableData.optJSONObject("tableData");
			navigationObject.put("isSearch", searchEnabled);
			navigationObject.put("searchData", searchData);
			navigationObject.put("hideTopDivider", true);
			returnObject.put("tableData", tableData);
			returnObject.put("tableInputParams", navigationObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response, returnObject.toString());
	}
	
	/**
	 * Returns the filter variables, and the default variable, for the policies in "policyList". On
	 * any error the reply is an empty JSON object.
	 */
	public void getFilterColumn(HttpServletRequest request, HttpServletResponse response) {
		JSONObject returnObject = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject reqestData;
		try {
			reqestData = new JSONObject(request.getParameter("data"));
			JSONArray policyList = reqestData.getJSONArray("policyList");
			Long policyId[] = new Long[policyList.length()];
			for(int index = 0; index < policyId.length;index++) {
				policyId[index] = policyList.getLong(index);
			}
			JSONObject filterColumn = AlertUtil.getFiilterColumns(policyId, rb);
			returnObject.put("variablesArray", filterColumn.getJSONArray("variableList"));
			returnObject.put("defaultVariable", filterColumn.getJSONArray("values"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response,returnObject.toString());
	}
	
	/**
	 * Deletes the listed profiles, or every row of ASAAlerts when deleteAll is true. In the per-id
	 * mode every profile must be custom: the first non-custom one clears flag, stops the loop, and
	 * nothing is deleted. Deletion removes the database rows first, then updates the manager's
	 * map.
	 */
	public void deleteAlertProfile(HttpServletRequest request, HttpServletResponse response) {
		JSONObject returnObject = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		boolean status = true;
		boolean flag = true;
		StringBuffer sb = new StringBuffer();
		JSONArray alertIdList = null;
		try {
			JSONObject requestData = new JSONObject(request.getParameter("data"));
			boolean deleteAll = requestData.optBoolean("deleteAll", false);
			alertIdList = requestData.getJSONArray("uniqueIdList");
			if (!deleteAll) {
				Long alertIds[] = new Long[alertIdList.length()];
				for (int index = 0; index < alertIdList.length(); index++) {
					Long alertId = alertIdList.getLong(index);
					ASAAlertProfile profile = ASAAlertProfileManager.getInstance().getAlertProfile(alertId);
					// A non-custom profile blocks the whole request, not just itself. For ids [7,
					// 3], where 3 is not custom, neither profile is deleted.
					if (!profile.getIsCustomAlert()) {
						flag = false;
						break;
					}
					sb.append(profile.getAlertName()).append(",");
					alertIds[index] = alertId;
				}
				if (flag) {
					Criteria criteria = new Criteria(Column.getColumn("ASAAlertProfiles", "ALERT_PROFILE_ID"),
							alertIds, 8);
					// The rows are removed by id criteria, and only then are the same ids removed
					// from the in-memory map, so the cache never loses a profile that is still
					// stored.
					CommonUtil.getAsaPersistence().delete(criteria);
					ASAAlertProfileManager.getInstance().deleteAlertProfileFromMap(alertIds);
				} else {
					status = false;
				}
			} else {
				DeleteQuery deleteQuery = new DeleteQueryImpl("ASAAlerts");
				sb.append("deleted All AlertProfiles");
				CommonUtil.getAsaPersistence().delete(deleteQuery);
				// After the bulk delete, the map is reloaded from the database instead of being
				// edited entry by entry.
				ASAAlertProfileManager.getInstance().refreshAlertProfilesMap();
			}
			// A refused request (flag false) writes no audit entry. The count in the success entry
			// is the length of uniqueIdList, in both modes.
			if (flag) {
				ASAReportUtil.addAuditEntry(request, 16, 8,
						rb.handleGetObject("adap.DeleteAlertProfileAction.audit_entry.Successfully_deleted",
								new String[] { String.valueOf(alertIdList.length()) }),
						"adap.ADAPUserAuditSeverities.audit_name.deleted_alert_profiles", sb.toString());
			}
		} catch (Exception e) {
			ASAReportUtil.addAuditEntry(request, 16, 16,
					rb.handleGetObject("adap.DeleteAlertProfileAction.audit_entry.Successfully_deleted",
							new String[] { String.valueOf(alertIdList != null ? alertIdList.length() : 0) }),
					"adap.ADAPUserAuditSeverities.audit_name.deleted_alert_profiles", sb.toString());
			status = false;
			e.printStackTrace();
		}
		// The message follows the outcome: success; an exception (status false, flag true) gives
		// the generic failure text; a refusal (flag false) gives the text saying default profiles
		// cannot be deleted.
		String message = status ? rb.getString("adap.AUDColumnConfiguration.displayname.Success_count")
				: flag ? rb.getString(
						"adap.domain_settings.policy_status.statusmsg.failed_configured")
						: rb.getString("adap.DeleteAlertProfileAction.defaultprofilecantbedeleted");
		returnObject.put("success", status);
		returnObject.put("message", message);
		JsonResponse.getInstance().sendResponse(response, returnObject.toString());
	}
	
	/**
	 * Sets, changes or removes the EMAIL notification of every listed profile. With notify on and
	 * no existing EMAIL rows, new rows are added for all of them. With notify on and an address,
	 * existing rows are updated and those ids removed from alertIdArray, and the remaining ids get
	 * new rows later. With notify off, or no address, existing EMAIL rows are deleted. Each case
	 * also updates the cached notification lists.
	 */
	public void updateEmail(HttpServletRequest request, HttpServletResponse response) {
		JSONObject returnObject = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		boolean status = true;
		// The success message is set up front; only the catch block replaces it.
		String message = rb.getString("adap.UpdateAlertProfileAction.Successfully_Updated_the_Alert_Profile");
		StringBuffer sb = new StringBuffer();
		try {
			JSONObject requestData = new JSONObject(request.getParameter("data"));
			String email = requestData.optString("values", null);
			boolean isMailNotify = requestData.optBoolean("isMailNotify");
			
			JSONArray alertIdList = requestData.getJSONArray("uniqueIdList");
			ArrayList<Long> alertIdArray = new ArrayList<>();
			for(int index=0;index<alertIdList.length();index++) {
				Long alertProfileId = alertIdList.getLong(index);
				// Profile names are collected for the audit entry as "A,B,", and the ids go into a
				// mutable list that later steps shrink.
				sb.append(ASAAlertProfileManager.getInstance().getAlertProfile(alertProfileId).getAlertName()).append(",");
				alertIdArray.add(alertProfileId);
			}
			
			// Only EMAIL rows of the selected profiles are fetched, so SMS notifications are never
			// touched.
			Criteria criteria = new Criteria(Column.getColumn("ASAAlertNotification", "ALERT_PROFILE_ID"),alertIdArray.toArray(),8);
			criteria = criteria.and(new Criteria(Column.getColumn("ASAAlertNotification", "NOTIFICATION_TYPE"),"EMAIL", 0));
			DataObject dataObject = CommonUtil.getAsaPersistence().get("ASAAlertNotification", criteria);
			ASAAlertProfileManager alertProfileManager = ASAAlertProfileManager.getInstance();
			if (dataObject.isEmpty() && isMailNotify) {
				addEmail(alertIdArray, email, dataObject,alertProfileManager);
			} else if (email != null && isMailNotify) {
				Row row;
				for (Iterator iterator = dataObject.getRows("ASAAlertNotification"); iterator.hasNext();) {
					row = (Row) iterator.next();
					ArrayList<AlertNotification> alertNotifications = alertProfileManager.getAlertProfile(row.getLong("ALERT_PROFILE_ID")).getAlertNotification();
					row.set("TO_ADDRESS", email);
					row.set("NOTIFICATION_TYPE", "EMAIL");
					//Delete old entry from array.
					for(Iterator<AlertNotification> notification = alertNotifications.iterator(); notification.hasNext();) {
						if(notification.next().getNotificationType().equalsIgnoreCase("EMAIL")) {
							notification.remove();
						}
					}
					//add current profile entry to array and add to map
					alertProfileManager.addAlertNotification(row,alertNotifications);
					alertProfileManager.getAlertProfile(row.getLong("ALERT_PROFILE_ID")).setAlertNotification(alertNotifications);
					dataObject.updateRow(row);
					// row.getLong returns a Long, so this calls remove(Object) and drops the id
					// value, not an index. Ids [1,2,3] with rows for 1 and 3 leave [2].
					alertIdArray.remove(row.getLong("ALERT_PROFILE_ID"));
				}
				CommonUtil.getAsaPersistence().update(dataObject);
			}else if(!dataObject.isEmpty()) {
				// Deletes every EMAIL row for the selected ids, then strips EMAIL entries from
				// each cached list. alertIdArray is not shrunk in this branch.
				CommonUtil.getAsaPersistence().delete(criteria);
				for(int index=0;index < alertIdArray.size();index++) {
					Long alertId = (Long) alertIdArray.get(index);
					ArrayList<AlertNotification> alertNotifications = alertProfileManager.getAlertProfile(alertId).getAlertNotification();
					for(Iterator<AlertNotification> notification = alertNotifications.iterator(); notification.hasNext();) {
						if(notification.next().getNotificationType().equalsIgnoreCase("EMAIL")) {
							notification.remove();
						}
					}
					//store the updated list on the profile
					alertProfileManager.getAlertProfile(alertId).setAlertNotification(alertNotifications);
				}
			}
			//profiles that had no email row yet get a new one
			if(alertIdArray.size() != alertIdList.length()) {
				Criteria crit = new Criteria(Column.getColumn("ASAAlertNotification", "ALERT_PROFILE_ID"),alertIdArray.toArray(),8);
				crit = crit.and(new Criteria(Column.getColumn("ASAAlertNotification", "NOTIFICATION_TYPE"),"EMAIL", 0));
				// The fetch uses the same criteria for the ids that are left; the data object it
				// returns receives their new rows in addEmail.
				DataObject dataObject1 = CommonUtil.getAsaPersistence().get("ASAAlertNotification", crit);
				addEmail(alertIdArray, email, dataObject1,alertProfileManager);
			}
			ASAReportUtil.addAuditEntry(request, 16, 8, message+" , "+
					rb.handleGetObject("adap.audit_entry_addn.Alert_Profile_name",
									new String[] { sb.toString() }),
							"adap.ADAPUserAuditSeverities.audit_name.deleted_alert_profiles",
							sb.toString());
		}catch (Exception e) {
			ASAReportUtil.addAuditEntry(request, 16, 16,message+" , "+
							rb.handleGetObject("adap.audit_entry_addn.Alert_Profile_name",
									new String[] { sb.toString() }), "adap.ADAPUserAuditSeverities.audit_name.deleted_alert_profiles",
					sb.toString());
			status = false;
			message =  rb.getString("adap.common.failureoccured");
			e.printStackTrace();
		}
		returnObject.put("success", status);
		returnObject.put("message", message);
		JsonResponse.getInstance().sendResponse(response, returnObject.toString());
	}
	
	/**
	 * Builds one EMAIL row per id, with an empty subject and html body type, and registers each
	 * row in that profile's cached notification list. All rows go into the given data object,
	 * which is persisted with a single add call after the loop.
	 */
	private void addEmail(ArrayList<Long> alertId, String email, DataObject dataObject, ASAAlertProfileManager alertProfileManager)
			throws DataAccessException {
		for (Long alertProfileId : alertId) {
			ArrayList<AlertNotification> alertNotifications = alertProfileManager.getAlertProfile(alertProfileId).getAlertNotification();
			Row row = new Row("ASAAlertNotification");
			row.set("ALERT_PROFILE_ID", alertProfileId);
			row.set("NOTIFICATION_TYPE", "EMAIL");
			row.set("TO_ADDRESS", email);
			row.set("MAIL_SUBJECT", "");
			row.set("BODY_CONTENT_TYPE", "html");
			alertProfileManager.addAlertNotification(row,alertNotifications);
			alertProfileManager.getAlertProfile(alertProfileId).setAlertNotification(alertNotifications);
			dataObject.addRow(row);
		}
		CommonUtil.getAsaPersistence().add(dataObject);
	}
}
