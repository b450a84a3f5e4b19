/*
 * Serves the cloud security alert screens over HTTP: listing alerts as a paged table, deleting
 * chosen or matching alerts, exporting alert or alert-profile reports, and saving which columns
 * are visible. Each action reads its input as JSON from the "data" request parameter. For listing,
 * formSearchCriteria turns the "quest" and "searchData" parts into typed criteria through
 * formSearchData, formSearchFromQuest, formSearchFromSearchData and setSearchCriteria, and
 * viewAlerts copies the result into the table input params. exportData later reads those params
 * back to build its query, annotation and account label. viewAlerts, deleteAlert and exportData
 * also write audit entries.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.alerts;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.asa.alerts.export.ASAExporter;
import com.adventnet.sym.adsm.asa.alerts.export.AlertExportAPI;
import com.adventnet.sym.adsm.asa.alerts.util.AlertUtil;
import com.adventnet.sym.adsm.asa.common.ASAAccounts;
import com.adventnet.sym.adsm.asa.filter.FilterUtil;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.inventory.InventoryHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.utils.ASAReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.report.ReportHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single shared handler; the public methods keep no per-request state in fields, so one instance
 * serves all requests.
 */
public class ASAAlertsHandler {

   /**
    * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
    * initialization makes that creation thread-safe without locking.
    */
   private static class SingletonHolder {
      public static final ASAAlertsHandler INSTANCE = new ASAAlertsHandler();
   }

   public static ASAAlertsHandler getInstance() {
      return SingletonHolder.INSTANCE;
   }
   public static ASAAlertsHandler  instance = null;
   /**
    * Merges quest params first and searchData entries second into one new criteria object, so a
    * key in both ends with the searchData value. It also adds ACCOUNT_ID to the searchData object
    * passed in. Example: params [{NAME:"POLICY_ID",VALUES:["7"]}], searchData {IS_ENABLED:"true"},
    * accountId 3 gives {POLICY_ID:7, IS_ENABLED:true, ACCOUNT_ID:3}.
    */
   protected static JSONObject formSearchData(
	JSONObject searchData, JSONArray requestData, Long accountId) {
      JSONObject searchCriteria = new JSONObject();

	if (requestData != null) {
	    for (int i = 0; i < requestData.length(); i++) {
		JSONObject data = requestData.getJSONObject(i);
		formSearchFromQuest(data, searchCriteria);
	    }
	}

	// Check if searchData is null and assign an empty JSONObject if null
	if (searchData == null) {
	    // A fresh object lets ACCOUNT_ID still be added when the caller sent no searchData.
	    searchData = new JSONObject();
	}

	// Check if accountId is not null and not equal to zero, then add it to searchData
	if (accountId != null && accountId != 0L) {
	    searchData.put("ACCOUNT_ID", accountId);
	}

	// Process searchData
	formSearchFromSearchData(searchData, searchCriteria);

	return searchCriteria;
    }
    
    /**
     * Expects each param to carry NAME and VALUES; getString and getJSONArray throw JSONException
     * if either is missing.
     */
    private static void formSearchFromQuest(
	JSONObject data, JSONObject searchCriteria) {
	String columnName = data.getString("NAME");
	JSONArray values = data.getJSONArray("VALUES");
	// A single value is unwrapped. With several values the whole array is passed on, so
	// integer-typed columns in setSearchCriteria accept only one value here: Integer.valueOf on
	// the array text throws NumberFormatException.
	Object value = (values.length() == 1) ? values.get(0) : values;
	setSearchCriteria(searchCriteria, columnName, value);
    }

    private static void formSearchFromSearchData(
	JSONObject data, JSONObject searchCriteria) {
	// Key order does not matter because each key is written once from this object; it only
	// overwrites entries the quest params set earlier.
	Iterator<String> iterator = data.keys();
	while (iterator.hasNext()) {
	    String columnName = iterator.next();
	    Object value = data.get(columnName);
	    setSearchCriteria(searchCriteria, columnName, value);
	}
    }

    /**
     * Converts ID-like columns to Integer and IS_ENABLED to Boolean through their string form;
     * other columns pass through unchanged. Integer.valueOf throws for non-numeric text or numbers
     * beyond int range, for example an ACCOUNT_ID of 3000000000. Boolean.valueOf gives true only
     * for "true" in any case, and false for anything else.
     */
    private static void setSearchCriteria( JSONObject searchCriteria, String columnName, Object value) {
	switch (columnName) {
		case "POLICY_ID":
		case "ALERT_PROFILE_ID":
		case "ACCOUNT_ID":
		case "RESOURCE_ID":
		case "POLICY_SEVERITY":
		case "ALERT_ID":
		case "UNIQUE_ID":
		case "CLOUD_PROVIDER_ID":
		case "POLICY_TYPE":
		    searchCriteria.put(columnName, Integer.valueOf(value.toString()));
		    break;
		case "IS_ENABLED":
		    searchCriteria.put(columnName, Boolean.valueOf(value.toString()));
		    break;
		default:
		    searchCriteria.put(columnName, value); // Leave it as an object
		    break;
	}
    }
    
        /**
         * Chooses by quest owner whether the built criteria go to questSearchData or searchData,
         * then writes them back into the same requestData object and returns it. Callers therefore
         * see their own argument modified.
         */
        protected static JSONObject formSearchCriteria(JSONObject requestData) {

	    JSONObject questObject = requestData.optJSONObject("quest");
	    // optLong yields 0 when accountId is absent or not numeric, and 0 is treated as "no
	    // account" below.
	    Long accountId = requestData.optLong("accountId");
	    JSONObject searchData = null;
	    JSONObject questSearchData = null;

	    if (questObject != null && (!questObject.isEmpty())) {
		JSONObject questData = questObject.optJSONObject("data");
		// Missing quest data becomes an empty param array, so the owner branches can iterate it.
		JSONArray questDataParams = (questData == null) ? new JSONArray() : questData.optJSONArray("params");
		String owner = questObject.optString("owner");
		// optString returns an empty string when owner is absent, so the switch never sees null
		// and unknown owners fall to the default branch.
		switch (owner) {
		    case "POLICY":
		    case "POLICY_OVERVIEW":
		    case "ALERT_OVERVIEW":
		    case "INVENTORY":
			case "DASHBOARD":
			case "DASHBOARD_POLICY":	
			// These owners fold the incoming searchData into questSearchData and pass no account
			// id, so ACCOUNT_ID comes only from the params or the searchData.
			questSearchData = formSearchData(requestData.optJSONObject("searchData"), questDataParams, null);
			break;

		    case "INVENTORY_SERVICE_REPORT":

			// Stays 0 when no SERVICE_ID param exists, and 0 is then what gets looked up.
			long serviceId = 0;
			// Extract serviceId from questDataParams
			for (int i = 0; i < questDataParams.length(); i++) {
			    JSONObject data = questDataParams.getJSONObject(i);
			    if (data.getString("NAME").equalsIgnoreCase("SERVICE_ID")) {
				serviceId = Long.parseLong(data.getJSONArray("VALUES").get(0).toString());
				break;
			    }
			}

			// The resource type ids are appended as a RESOURCE_TYPE_ID param to the array inside
			// the request's quest data, so that request object gains the entry too. A one-element
			// list is later unwrapped to a single value by formSearchFromQuest.
			List<Long> resourceTypeId = AlertUtil.getResourceTypeIdFromServiceId(serviceId);
			questDataParams.put(new JSONObject()
				.put("NAME", "RESOURCE_TYPE_ID")
				.put("VALUES", resourceTypeId));

			// Incoming searchData is ignored for this owner; only the quest params, plus the added
			// resource types, form the criteria.
			questSearchData = formSearchData(null, questDataParams, null);
			break;
			case "INVENTORY_VIEW":
			// An ACCOUNT_ID quest param replaces the request-level accountId, both for the
			// criteria and for the accountId written back. Without that param the request value,
			// possibly 0, is kept.
			for (int i = 0; i < questDataParams.length(); i++) {
			    JSONObject data = questDataParams.getJSONObject(i);
			    if (data.getString("NAME").equalsIgnoreCase("ACCOUNT_ID")) {
				accountId = Long.parseLong(data.getJSONArray("VALUES").get(0).toString());
				break;
			    }
			}
			questSearchData = formSearchData(requestData.optJSONObject("searchData"), questDataParams, accountId);	
			break;	
		    default:
			// Unrecognised owners build plain search criteria, with account id 0 turned into null
			// so formSearchData adds no ACCOUNT_ID.
			searchData = formSearchData(requestData.optJSONObject("searchData"), null, (accountId != 0L) ? accountId : null);
			break;
		}
	    } else {
		searchData = formSearchData(requestData.optJSONObject("searchData"), null, (accountId != 0L) ? accountId : null);
	    }

	    // JSONObject.put with a null value removes the key, so after this step exactly one of
	    // questSearchData and searchData is present; searchData replaces the incoming one.
	    requestData.put("questSearchData", questSearchData);
	    requestData.put("searchData", searchData);
	    // Always stored, as 0 when absent, so viewAlerts can call getLong("accountId") safely.
	    requestData.put("accountId", accountId);
	    return requestData;
    }

    /**
     * Builds table data for the alert list view. Criteria, sorting, paging and display flags are
     * all placed on the request JSON before the table is fetched.
     */
    public void viewAlerts(HttpServletRequest request, HttpServletResponse response) {
        JSONObject returnObject = new JSONObject();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try {
            JSONObject requestData = new JSONObject(request.getParameter("data"));
            boolean isSearch = false;

            JSONObject searchData = requestData.optJSONObject("searchData");
	    // Checked before formSearchCriteria replaces searchData, so isSearch reflects what the
	    // client actually sent.
	    if(searchData != null && !searchData.isEmpty() )
		isSearch = true;

            
            // reportReqData is the same object as requestData, so everything put on it below also
            // reaches getTableData, which is passed requestData.
            JSONObject reportReqData = formSearchCriteria(requestData);
            if(requestData.has("sortColumn"))
             {
                reportReqData.put("sortColumn", requestData.get("sortColumn"));
                reportReqData.put("sortOrder", requestData.get("sortOrder"));
             }

            String perPage = requestData.optString("rangeValue");
            String startValue = requestData.optString("startValue");

            // Paging defaults to start 1 and 25 rows. A non-numeric value makes parseInt throw,
            // which ends in the failure audit entry.
            if(startValue!= null && ! startValue.equalsIgnoreCase(""))
            reportReqData.put("startValue", Integer.parseInt(startValue));
            else
            reportReqData.put("startValue", 1);

	    if(perPage!= null && ! perPage.equalsIgnoreCase(""))
            reportReqData.put("rangeValue", Integer.parseInt(perPage));
            else
            reportReqData.put("rangeValue", 25);

            JSONArray perPageItems = new JSONArray();
            for(int i=0;i<4;i++){
            JSONObject job=new JSONObject();
            job.put("value", (25*(i+1)));
            perPageItems.put(job);
            }

            // Both display flags are looked up from the stored view configuration only when the
            // client did not send them.
            Long cvid = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:700201");
            if(!reportReqData.has("defaultflag")) {
            Boolean defaultflag = ReportHandler.checkDefaultFlag(cvid);
            reportReqData.put("defaultflag",defaultflag);
            }

            if(!reportReqData.has("showAllColFlag")) {
            Boolean showAllColFlag = ReportHandler.checkShowAllColFlag(cvid);
            reportReqData.put("showAllColFlag",showAllColFlag);
            }

            JSONObject defInfo = new JSONObject();
            defInfo.put("hideTopDivider", true);
            // The prepared requestData carries the criteria, paging and flags into the table
            // build; defInfo only adds a layout option.
            returnObject = ASAReportUtil.getTableData("700201", requestData, defInfo,rb,true,null);

            JSONObject tabInputParam = returnObject.getJSONObject("tableInputParams");
            tabInputParam.put("isSearch", isSearch);
            tabInputParam.put("reportDetailsMap", new JSONObject().put("AUDIT_REPORT_NAME","AlertList"));

	     // Whichever criteria exist are kept in the table params so a later export can rebuild the
	     // same query from them.
	     if (requestData.optJSONObject("questSearchData") != null) {
		 tabInputParam.put("questSearchData", requestData.optJSONObject("questSearchData"));
	     }

	     if (requestData.optJSONObject("searchData") != null) {
		 tabInputParam.put("searchData", requestData.optJSONObject("searchData"));
	     }

            tabInputParam.put("isASA", true);
            returnObject.put("tableInputParams", tabInputParam);
            returnObject.put("selectedAccount", requestData.getLong("accountId"));

        // The success entry and the failure entry in the catch below differ only in their second
        // numeric argument.
        ASAReportUtil.addAuditEntry(request, 4, 8,
        rb.handleGetObject("adap.ViewAlertsAction.audit_entry.asa_alert_reports_viewed", new String[] {""}),"adap.ADAPUserAuditSeverities.audit_name.AlertReports_Viewed", "-");



        } catch (Exception e) {
        ASAReportUtil.addAuditEntry(request, 4, 16,
        rb.handleGetObject("adap.ViewAlertsAction.audit_entry.asa_alert_reports_viewed", new String[] {""}),"adap.ADAPUserAuditSeverities.audit_name.AlertReports_Viewed", "-");

            e.printStackTrace();
        }
        // Sent even after a failure; if the exception came before the table was built, the reply
        // is an empty object.
        JsonResponse.getInstance().sendResponse(response, returnObject.toString());
    }
    /**
     * Deletes alerts either by matching criteria ("deleteAll") or by an explicit list of UNIQUE_ID
     * values, then replies with success and a localized message.
     */
    public void deleteAlert(HttpServletRequest request, HttpServletResponse response) {
        JSONObject returnObject = new JSONObject();
        Boolean status = true;

        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        String message = rb.getString("adap.AUDColumnConfiguration.displayname.Success_count");
        // Stays 0 in deleteAll mode, so that audit entry reports a count of 0.
        int deleted_count = 0;
        try {
		JSONObject requestData = new JSONObject(request.getParameter("data"));
		if (requestData.optBoolean("deleteAll")) {
		    // A missing filters array becomes empty, so the isEmpty check below is safe.
		    JSONArray filters = (requestData.optJSONArray("filters") != null)? requestData.getJSONArray("filters"): new JSONArray();
		    JSONObject searchData = requestData.optJSONObject("searchData");
		    JSONArray quest = null;
		    
		    // Check if "quest" contains the necessary structure
		    if (requestData.has("quest")
			&& requestData.getJSONObject("quest").has("data")) {
			quest = requestData.getJSONObject("quest")
			    .getJSONObject("data")
			    .optJSONArray("params");
		    }

		    String tableAlias = "ASAAlerts";
		    DeleteQuery query = new DeleteQueryImpl(tableAlias);
		    // Criteria are built cumulatively: each FilterUtil call receives the criteria gathered
		    // so far, in the order quest, searchData, filters.
		    Criteria criteria = null;
		    if (quest != null) {
			criteria = FilterUtil.getQuestCriteria(quest, criteria, tableAlias);
		    }

		    if (searchData != null) {
			criteria = FilterUtil.getSearchDataCriteria(searchData, criteria, tableAlias);
		    }
		    if (!filters.isEmpty()) {
			criteria = FilterUtil.getFilterCriteria(filters, criteria, tableAlias);
		    }
		    // When none of the three sources applies, no criteria is set on the query.
		    if (criteria != null) {
			query.setCriteria(criteria);
		    }
		    CommonUtil.getAsaPersistence().delete(query);
		} else {
		    // alertIdList is required in this mode; if it is absent the resulting
		    // NullPointerException is handled as a failed delete.
		    JSONArray alertId = requestData.optJSONArray("alertIdList");
		    Long[] alertIdList = new Long[alertId.length()];
		    // The count is the number of ids requested, not the number of rows actually removed.
		    deleted_count = alertIdList.length;
		    for(int i=0;i<alertId.length();i++)
		    alertIdList[i] = alertId.getLong(i);
		      Criteria criteria = new Criteria(Column.getColumn("ASAAlerts", "UNIQUE_ID"),
		      alertIdList, 8);
		      // The delete runs only when at least one requested alert exists.
		      DataObject dataObject = CommonUtil.getAsaPersistence().get("ASAAlerts", criteria);
		      if (!dataObject.isEmpty()) {
		      CommonUtil.getAsaPersistence().delete(criteria);
			}
		}

        ASAReportUtil.addAuditEntry(request, 16, 8, rb.handleGetObject("adap.AuditEntries.asa.AuditReports_Deleted", new String[] {  String.valueOf(deleted_count) }),"adap.ADAPUserAuditSeverities.audit_name.AuditReports_Deleted", "-");

	} catch (Exception e) {
	    ASAReportUtil.addAuditEntry(request, 16, 8, rb.handleGetObject("adap.AuditEntries.asa.AuditReports_Deleted", new String[] { String.valueOf(deleted_count) }),"adap.ADAPUserAuditSeverities.audit_name.AuditReports_Deleted", "-");
	    // A failure returns success false with the failure message instead of the success-count
	    // message.
	    status = false;
	    message = rb.getString("adap.domain_settings.policy_status.statusmsg.failed_configured");
	    e.printStackTrace();
	}
	returnObject.put("success", status);
	returnObject.put("message", message);
	JsonResponse.getInstance().sendResponse(response, returnObject.toString());
    }
    /**
     * Exports either the alert profile view or the alert list view, chosen by comparing the
     * client's cvId with the stored profile view id, and replies with an empty JSON object.
     */
    public void exportData(HttpServletRequest request, HttpServletResponse response) {

        // A default bundle supplies the initial annotation before the request-specific bundle is
        // fetched inside the try.
        AdventNetResourceBundle rb = new AdventNetResourceBundle();
        String cvIdStr = "";
        String exportDomainName="All";
        String annotation = rb.getString("adap.ADAPUserRoleActions.action_name.risk.alert_report");
        try {
	    rb = ResourceBundleMgr.getInstance().getBundle(request);
	    JSONObject requestData = new JSONObject(request.getParameter("data"));
	    JSONObject tabInputParams = requestData.getJSONObject("tabInputParams");  
	    if(requestData.has("sortColumn"))
	     {
		requestData.put("sortColumn", requestData.get("sortColumn"));
		requestData.put("sortOrder", requestData.get("sortOrder"));
	     }

	    // If the profile view id lookup returns null, equals is false and the alert list branch
	    // runs.
	    Long cvId = tabInputParams.getLong("cvId");
	    Long alertProfileCvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:700200");
	    if(cvId.equals(alertProfileCvId))
	    {
		cvIdStr = "700200";
		 // Profile exports label the account from accountId alone; alert exports derive it from
		 // filters and quest criteria in addAccountName.
		 exportDomainName = ASAAccounts.getAccountName(requestData.optLong("accountId"));
		 annotation = rb.getString("adap.configuration.heading.alert_profiles");
	    }
	    else
	    {
		cvIdStr = "700201";
		exportDomainName = addAccountName(requestData);
		annotation = rb.getString("adap.ADAPUserRoleActions.action_name.risk.alert_report");
	    }
		
	    JSONArray pageFilters = (requestData.optJSONArray("filters") != null) ? requestData.getJSONArray("filters") : new JSONArray();
	    // cvIdStr is placed into tabInputParams before getAlertExportQuery receives them.
	    tabInputParams.put("cvIdStr",cvIdStr);
	    String query = AlertExportAPI.getAlertExportQuery(tabInputParams,pageFilters);
            // The annotation is refined only when the listing stored quest criteria.
            if(tabInputParams.has("questSearchData")) {
            annotation = addAnnotation(tabInputParams,rb); 
            }

            String filterValue = InventoryHandler.addFilterValues(requestData,rb);
            ASAExporter exporter = new ASAExporter(query, cvId, true, request);
            exporter.setExportObjectParam("reportName", "CloudMisconfiguration Report");
            exporter.setExportObjectParam("rb", rb);
            exporter.setExportObjectParam("Text_Domain_Name",rb.getString("adap.reports.export.accountId"));
            exporter.setExportObjectParam("domainName",exportDomainName);
            exporter.setExportObjectParam("filterValue", filterValue);
            exporter.setExportObjectParam("annotation", annotation );
            // getString throws if exportType is missing; the catch then skips both the export and
            // the audit entry.
            exporter.setExportObjectParam("exportType", requestData.getString("exportType"));
            if(cvIdStr.equals("700200")){
              exporter.setExportObjectParam("reportType","asaAlertProfile");
              exporter.setExportObjectParam("headerColumns",tabInputParams.get("headerColumns"));
            }
            exporter.exportReport();
            tabInputParams.remove("headerColumns");
            // Audited only on success, with message and audit name chosen by the view.
            ASAReportUtil.addAuditEntry(request, 4, 8, cvIdStr.equals("700200") ? rb.getString("adap.AuditEntries.asa.AlertProfiles_Exported") : rb.getString("adap.AuditEntries.asa.AlertReports_Exported"), cvIdStr.equals("700200") ? "adap.ADAPUserAuditSeverities.audit_name.cm.AlertProfiles_Exported" : "adap.ADAPUserAuditSeverities.audit_name.cm.AlertReports_Exported", "-");



        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response, new JSONObject().toString());
    }

    /**
     * Adds the name of the first matching entity in the fixed order ALERT_PROFILE_ID, POLICY_ID,
     * UNIQUE_ID, RESOURCE_ID. Example: {POLICY_ID:5, RESOURCE_ID:9} yields the base text plus "
     * For Policy Profile : " and the policy's name. DataAccessException is rethrown unchecked and
     * caught by exportData.
     */
    private String addAnnotation(JSONObject tabInputParams , AdventNetResourceBundle rb) {
       
        DataObject alertIDDO;
        String annotation = rb.getString("adap.ADAPUserRoleActions.action_name.risk.alert_report");
        try {
            if(tabInputParams.has("questSearchData")) {
		 JSONObject questSearchData = tabInputParams.getJSONObject("questSearchData");
		    if (questSearchData.has("ALERT_PROFILE_ID")) {
			 alertIDDO = AsaDOUtil.getDataObjectFromCriteria("ASAAlertProfiles",
				new Criteria(Column.getColumn("ASAAlertProfiles", "ALERT_PROFILE_ID"),
				    questSearchData.get("ALERT_PROFILE_ID").toString(), 0));
		    annotation = annotation + " For Alert Profile : " + alertIDDO.getFirstRow("ASAAlertProfiles").getString("ALERT_NAME");    

		    }
		    else if (questSearchData.has("POLICY_ID")) {
			    alertIDDO = AsaDOUtil.getDataObjectFromCriteria("AsaPolicy",
				new Criteria(Column.getColumn("AsaPolicy", "POLICY_ID"),
				    questSearchData.get("POLICY_ID").toString(), 0));
		    annotation = annotation + " For Policy Profile : " + alertIDDO.getFirstRow("AsaPolicy").getString("POLICY_NAME");       
		    }
		    else if (questSearchData.has("UNIQUE_ID")) {
			alertIDDO = AsaDOUtil.getDataObjectFromCriteria("ASAAlerts",
				new Criteria(Column.getColumn("ASAAlerts", "UNIQUE_ID"),
				    questSearchData.get("UNIQUE_ID").toString(), 0));
		    annotation = annotation + " For : " + alertIDDO.getFirstRow("ASAAlerts").getString("ALERT_NAME");
		    }
		    else if (questSearchData.has("RESOURCE_ID")) {
			alertIDDO = AsaDOUtil.getDataObjectFromCriteria("ASAAlerts",
			    new Criteria(Column.getColumn("ASAAlerts", "RESOURCE_ID"),
				questSearchData.get("RESOURCE_ID").toString(), 0));
		    annotation = annotation + " For Resource : " + alertIDDO.getFirstRow("ASAAlerts").getString("RESOURCE_NAME");
		    }
            }
            
        } catch (DataAccessException e) {
            throw new RuntimeException(e);
        }
        return annotation;
    }

    /**
     * Starts from "All". An ACCOUNT_ID filter turns the label into a comma-joined list of account
     * names, prefixed with "Except " when its operator is "2"; for example values ["3","4"] give
     * "Except A,B". A quest ACCOUNT_ID, then a UNIQUE_ID lookup, then a RESOURCE_ID lookup can
     * each override the label, and the last one that applies wins.
     */
    private String addAccountName(JSONObject requestData) {
       String exportAccountName = "All";
    if(requestData.has("filters")){
       JSONArray filter = requestData.getJSONArray("filters");
       for(int i =0 ; i<filter.length(); i++) {
	    if(filter.getJSONObject(i).getString("COLUMN_NAME").equals("ACCOUNT_ID")) {
		exportAccountName = "";
		JSONArray selectedlist = filter.getJSONObject(i).getJSONArray("SELECTED_VALUE");
		// Compared through toString, so a numeric 2 and the string "2" both match.
		if(filter.getJSONObject(i).get("SELECTED_OPERATOR").toString().equals("2"))
		    exportAccountName = exportAccountName + "Except ";
		for(int j = 0 ; j<selectedlist.length(); j++){
		    if(j == 0)
			exportAccountName = exportAccountName + ASAAccounts.getAccountName(Long.valueOf(selectedlist.getString(j)));
		    else
			exportAccountName =  exportAccountName + "," + ASAAccounts.getAccountName(Long.valueOf(selectedlist.getString(j)));

		}
	    }
       }
       
       }
       // tabInputParams must be present; exportData already required it before calling here.
       if(requestData.getJSONObject("tabInputParams").has("questSearchData")) {
        JSONObject questSearchData = requestData.getJSONObject("tabInputParams").getJSONObject("questSearchData");
        if(questSearchData.has("ACCOUNT_ID")){
	    exportAccountName = ASAAccounts.getAccountName(Long.valueOf(questSearchData.get("ACCOUNT_ID").toString()));
        }

        DataObject alertIDDO;
        try {
            if (questSearchData.has("UNIQUE_ID")) {
                alertIDDO = AsaDOUtil.getDataObjectFromCriteria("ASAAlerts",
                        new Criteria(Column.getColumn("ASAAlerts", "UNIQUE_ID"), questSearchData.get("UNIQUE_ID").toString(), 0));
                exportAccountName = alertIDDO.getFirstRow("ASAAlerts").getString("ACCOUNT_NAME");
            }
            // Runs after the UNIQUE_ID lookup, so when both keys exist the resource row's account
            // name is the one returned.
            if (questSearchData.has("RESOURCE_ID")) {
                alertIDDO = AsaDOUtil.getDataObjectFromCriteria("ASAAlerts", new Criteria(Column.getColumn("ASAAlerts", "RESOURCE_ID"), questSearchData.get("RESOURCE_ID").toString(), 0));
                exportAccountName = alertIDDO.getFirstRow("ASAAlerts").getString("ACCOUNT_NAME");
            }
        } catch (DataAccessException e) {
            throw new RuntimeException(e);
        }
    }
        return exportAccountName;
    }
    /**
     * Saves the visible column id list for a custom view and replies with success and message. The
     * data parameter is parsed outside the try, so a parse failure propagates to the caller and no
     * reply is sent.
     */
    public void addOrRemoveColumn(HttpServletRequest request, HttpServletResponse response) {
        JSONObject requestData = new JSONObject(request.getParameter("data"));
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        JSONObject returnObject = new JSONObject();
        String message = rb.getString("adap.admin.general.connection_settgs.status_message");
        boolean status = true;
	try {
	    // Each entry goes through toString, so numbers and numeric strings are both accepted. A
	    // non-numeric entry, or a list that is not an ArrayList, throws and is reported as a
	    // failure.
	    ArrayList<Object> colIdList = (ArrayList<Object>) JSONUtil.JSONArrayToList(requestData.getJSONArray("visibleColumns"));
	    Long visibleColumns[] = new Long[colIdList.size()];
	    for (int i = 0; i < colIdList.size(); i++) {
		visibleColumns[i] = Long.valueOf(colIdList.get(i).toString());
	    }
	    // Ids are passed in the order the client sent them.
	    AUDCustomViewAPI.getInstance().updateColumnList(requestData.getLong("cvId"), visibleColumns);
	} catch (Exception e) {
	    message = rb.getString("adap.domain_settings.policy_status.statusmsg.failed_configured");
	    status = false;
	    e.printStackTrace();
	}
	returnObject.put("message", message);
	returnObject.put("success", status);
	JsonResponse.getInstance().sendResponse(response, returnObject.toString());
    }
    
}
