package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;
import com.adventnet.sym.adsm.auditing.server.reports.ReportSchedulerUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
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
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;
import com.adventnet.sym.adsm.common.server.util.SchedulerUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.calvodex.ads.fw.reports.favourites.MyFavRepHandler;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.calvodex.dataengine.controller.datarepository.DRQuery;
import java.util.logging.Level;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSAccountsAPI;
import com.adventnet.sym.adsm.auditing.server.reports.customreport.MatrixReportHandler;
import com.adventnet.sym.adsm.auditing.server.transformers.MultiRowTransformer;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryAPI;
import com.adventnet.sym.adsm.common.server.sql.ADAPSQLQueryUtil;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.view.DEParams;
import java.io.File;
import java.net.ConnectException;
import java.util.Scanner;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.adsm.auditing.server.reports.customreport.MatrixReportParams;
import java.util.LinkedHashMap;
import org.json.JSONException;
import com.adventnet.sym.adsm.common.webclient.graphs.util.ReportChartUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.util.Arrays;
import com.adventnet.sym.adsm.auditing.server.reports.AuditDEReportAPI;
import org.apache.commons.lang3.StringUtils;
import com.adventnet.authentication.Credential;
import java.net.URLEncoder;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.sym.adsm.auditing.server.delegation.AuditDelegationHandler;
import com.adventnet.sym.adsm.auditing.server.reports.SearchReports;
import com.adventnet.sym.adsm.auditing.server.reports.customreport.CustomReportHandler;
import com.adventnet.sym.adsm.common.server.wengine.FileUpdateScheduler;
import com.adventnet.taskengine.TaskContext;
import javax.servlet.http.HttpSession;
import com.adventnet.sym.adsm.auditing.server.userworkhours.UWHCrunchHandler;
import com.adventnet.sym.adsm.auditing.server.util.MetaTableHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.objects.ObjectUpdateHandler;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Singleton handler for reports: resolves the domain used as report input
 * and builds the input parameter map for a report.
 */
public class ReportHandler {

    /**
     * Held volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object, never one whose construction is still in progress.
     */
    private static volatile ReportHandler instance=null;

    /**
     * Private so that callers go through getInstance; the class has only static fields, so one
     * instance serves every request and threads share nothing through it.
     */
    private ReportHandler() {
    }

    /**
     * Receives the translated report name each time getReportInputParams opens a report page.
     */
    private static Logger queryLogger = Logger.getLogger( "QueryLogger" );
    /**
     * Logs the combined advanced search criteria that getDESearchCriteria and getSearchCriteria
     * build, so the final expression for a search can be seen in the log.
     */
    private static Logger reportLogger = Logger.getLogger("ReportLogger");
 
   
    /**
     * A cv_id value resolved once at class load from its AUDCVConfig UVH key; getReportData
     * compares the tab's cvId with it to decide whether objectSID is taken from objectSIDStr when
     * select-all is off.
     */
    private static long hybridLogonActivityId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:41006");
    /**
     * Graph option ids resolved at class load; getReportChartData searches this array with
     * Arrays.binarySearch, which only gives a defined answer on an ascending array, and a hit
     * marks the graph as already added to the dashboard.
     */
    public static final Long[] GRAPH_OPT_ID  =  DBObjectUtil.getUVHValues("AUDGraphOptions", new String[] {"AUDGraphOptions:graph_opt_id:290061","AUDGraphOptions:graph_opt_id:36059"}) ;
   
    /**
     * Double-checked locking: the unsynchronized first test keeps the common path free of locking,
     * and the second test inside the lock stops two threads that both saw null from building two
     * instances.
     */
    public static ReportHandler getInstance() {
        if(instance==null) {
            synchronized (ReportHandler.class) {
                if(instance==null) {
                    instance=new ReportHandler();
                }
            }
        }
        return instance;
    }
    
    /**
     * Picks the domain a report should open with. selectedDomain is kept when the list it appears
     * in (domainsList, list_workgroup, list_cloud or accountList, matched by each entry's value
     * field) is a kind that domainSelectionType allows; otherwise a replacement comes from the
     * first allowed kind, tested in the order showDomains, showWorkgroup, showCloud,
     * showCmAccount. Example: "WG1" found only in list_workgroup with type "showDomains" sets
     * needToChange and returns defaultDomain. Any exception prints its trace and returns
     * selectedDomain unchanged.
     */
    public String getDomainNameForReportInputParams(JSONObject domainData, String domainSelectionType, String selectedDomain) {
    	try{
			// A report with no display type accepts whatever domain the caller chose, so the name
			// passes through without any list lookups.
			if (domainSelectionType == null) {
				return selectedDomain;
			}
			// The value single is handled exactly as showDomains for every test below;
			// getReportInputParams applies the same mapping when it reports the type to the page.
			if (domainSelectionType.equals("single")) {
				domainSelectionType = "showDomains";
			}
			// getJSONArray throws when any of these three keys is missing, which lands in the
			// catch and returns selectedDomain untouched.
			JSONArray domainsList = domainData.getJSONArray("domainsList");
			JSONArray list_cloud = domainData.getJSONArray("list_cloud");
			JSONArray list_workgroup = domainData.getJSONArray("list_workgroup");
			// optJSONArray gives null when accountList is absent or not an array; an empty array
			// stands in so the account loop simply finds nothing.
			JSONArray accountList = domainData.optJSONArray("accountList") != null ? domainData.getJSONArray("accountList") : new JSONArray();

			Boolean isDomain = false;
			Boolean isCloud = false;
			Boolean isWorkgroup = false;
			Boolean needToChange = false;
			Boolean isCmCloudProvider = false;

			int index = 0;
			// Each loop can only raise its flag: the ternary turns a false flag true and leaves a
			// true one true. A name present in several lists raises several flags. Domain, cloud
			// and workgroup names compare case-sensitively, account names ignoring case. A null
			// selectedDomain throws here and the catch returns null.
			for (index = 0; index < domainsList.length(); index++) {

				String name = domainsList.getJSONObject(index).optString("value");
				if (selectedDomain.equals(name)) {
					isDomain = !isDomain ? !isDomain : isDomain;
				}
			}
			for (index = 0; index < list_cloud.length(); index++) {
				String name = list_cloud.getJSONObject(index).optString("value");
				if (selectedDomain.equals(name)) {
					isCloud = !isCloud ? !isCloud : isCloud;
				}
			}
			for (index = 0; index < list_workgroup.length(); index++) {
				String name = list_workgroup.getJSONObject(index).optString("value");
				if (selectedDomain.equals(name)) {
					isWorkgroup = !isWorkgroup ? !isWorkgroup : isWorkgroup;
				}
			}
			for (index = 0; index < accountList.length(); index++) {
				String name = accountList.getJSONObject(index).optString("value");
				if (selectedDomain.equalsIgnoreCase(name)) {
					isCmCloudProvider = !isCmCloudProvider ? !isCmCloudProvider : isCmCloudProvider;
				}
			}
			
			// A name found among the domains must change when the type lacks showDomains. With
			// showDomains, the name All is accepted as a domain although no list holds it, so the
			// none-matched test below does not force it to change.
			if (isDomain && domainSelectionType.indexOf("showDomains") == -1) {
				needToChange = !needToChange ? !needToChange : needToChange;
			} else if (domainSelectionType.indexOf("showDomains") != -1 && selectedDomain.equalsIgnoreCase("All")) {
				isDomain = !isDomain ? !isDomain : isDomain;
			}
			if (isWorkgroup && domainSelectionType.indexOf("showWorkgroup") == -1) {
				needToChange = !needToChange ? !needToChange : needToChange;
			} 
			if (isCloud && domainSelectionType.indexOf("showCloud") == -1) {
				needToChange = !needToChange ? !needToChange : needToChange;
			}
			// A name that matched none of the domain, workgroup or cloud lists is marked for
			// change; only these three flags take part in this test.
			if (!isDomain && !isWorkgroup && !isCloud) {
				needToChange = !needToChange ? !needToChange : needToChange;
			}
			if (isCmCloudProvider && domainSelectionType.indexOf("showCmAccount") == -1) {
				needToChange = !needToChange ? !needToChange : needToChange;
			}
			// Replacement order: showDomains first, then showWorkgroup, showCloud and
			// showCmAccount, each tested by substring, so a type containing both showDomains and
			// showCloud goes to defaultDomain. An empty workgroup, cloud or account list gives an
			// empty string instead of the original name.
			if (!needToChange) {
				return selectedDomain;
			}
			else if (domainSelectionType.indexOf("showDomains") > -1) {
				// defaultDomain is read with optString, so a missing key yields an empty string
				// rather than an exception.
				return domainData.optString("defaultDomain");
				}
			else if (domainSelectionType.indexOf("showWorkgroup") > -1) {
				if(list_workgroup.length() > 0){
				// The first entry of the allowed list replaces the name, using its value field,
				// the same field the loops above matched against.
				return list_workgroup.getJSONObject(0).optString("value");
				}
				return "";
			}
			else if (domainSelectionType.indexOf("showCloud") > -1) {
				if(list_cloud.length() > 0){
				return list_cloud.getJSONObject(0).optString("value");
				}
				return "";
			}else if(domainSelectionType.indexOf("showCmAccount") > -1) {
				if(accountList.length() > 0) {
				return accountList.getJSONObject(0).optString("value");
				} 
				return "";
			}
			// Reached only when a change is needed but the type names none of the four kinds, so
			// the original name is kept.
			return selectedDomain;
    	}
    	catch(Exception e){
    		e.printStackTrace();
    		return selectedDomain;
    	}
    }
    

    /**
     * Turns the client's reportInputParams into the parameter map the query layer reads. A working
     * map is filled from the JSON, ReportHandlerUtil.getInputParamsValues resolves domain and
     * object details for the report, the resolved keys are copied into a second map, and
     * ReportSchedulerUtil.formInputParamsMap combines both. getReportCount, getReportChartData and
     * reportGraphUnderlyingData call it before adding their own time, search and delegation keys.
     * reportId and deEnabled are required and throw when missing; objectInput is read only when
     * domainName is All.
     */
    public HashMap getInputParamsMap(JSONObject reportInputParams) throws Exception {

    	Long reportId = reportInputParams.getLong("reportId");
        JSONArray objectGuids = reportInputParams.optJSONArray("object_guid");
        ArrayList<Object> objectGuidList = null;
        // object_guid is optional; without it an empty list is stored so later code always finds a
        // list, never null.
        if(objectGuids != null) {
        	objectGuidList = (ArrayList) JSONUtil.JSONArrayToList(reportInputParams.optJSONArray("object_guid"));
        }
        else {
        	objectGuidList = new ArrayList<>();
        }
        HashMap<String, Object> inputParams = new HashMap<>();
        // Only the presence of isUWH counts, not its value; it also turns escaping off for the
        // query.
        if (reportInputParams.has("isUWH")) {
			inputParams.put("escape",false);
			inputParams.put("isUWH", true);
		} 
        // A true isSelectAllSelected is stored as its string form "true" under allObjectSelected,
        // which the row query path later compares as a string with equalsIgnoreCase.
        if(reportInputParams.has("isSelectAllSelected")) {
        	 if(reportInputParams.getBoolean("isSelectAllSelected")) {
                 inputParams.put("allObjectSelected",reportInputParams.optString("isSelectAllSelected"));
        	 }else {
        		 inputParams.remove("allObjectSelected");
        	 }
        }

        // These keys seed the working map that getInputParamsValues reads; optString turns missing
        // values into empty strings, while deEnabled is read with getBoolean and must be present.
        inputParams.put("objectClass", reportInputParams.optString("objectClass"));
        inputParams.put("object_guid", objectGuidList);
        inputParams.put("domainName", reportInputParams.optString("domainName"));
        inputParams.put("objectName", reportInputParams.optString("objectName"));
        // startDate and endDate pass through CommonUtil.getLongStrFromStr; the same values are set
        // again on the result map after the resolver has run.
        inputParams.put("FROM", CommonUtil.getLongStrFromStr(reportInputParams.optString("startDate")));
        inputParams.put("TO", CommonUtil.getLongStrFromStr(reportInputParams.optString("endDate")));
        inputParams.put("deEnabled", reportInputParams.getBoolean("deEnabled"));
     
       
       
       // The map returned by getInputParamsValues is used from here on; object_guid is written
       // again afterwards so the list taken from the request is what the result carries.
       inputParams = ReportHandlerUtil.getInstance().getInputParamsValues(inputParams, reportInputParams.optString("domainName"), reportId);
	   inputParams.put("object_guid", objectGuidList);
		// The result is built as a separate map and filled key by key from the resolved working
		// map below.
		HashMap<String, Object> inputParamsMap = new HashMap<>();
		if(inputParamsMap.get("objectSIDStr") == null) {
			inputParamsMap.put("objectSIDStr",inputParams.get("objectSIDStr"));
			inputParamsMap.put("objectSID",inputParams.get("objectSID"));
		}
		// allObjectSelected is copied only when it was set from isSelectAllSelected above or added
		// by the resolver.
		if(inputParams.containsKey("allObjectSelected")) { 
			inputParamsMap.put("allObjectSelected", inputParams.get("allObjectSelected"));
		}
		// For All, showAllDomains is set, and for reports that take an object input every object
		// counts as selected. getBoolean throws when objectInput is absent, so a request for All
		// must carry it.
		if(reportInputParams.optString("domainName").equalsIgnoreCase("All")) {
			inputParamsMap.put("showAllDomains", "true");
			if(reportInputParams.getBoolean("objectInput")) {
				inputParamsMap.put("allObjectSelected", "true");
			}
		}
		// Keys the resolver did not fill are copied as null values, not left out, which matters to
		// getDEParams because its containsKey tests treat such keys as present.
		inputParamsMap.put("objectDNSName",inputParams.get("objectDNSName"));
		inputParamsMap.put("client_mc_name",inputParams.get("client_mc_name"));
		inputParamsMap.put("guidStr", inputParams.get("guidStr"));
		inputParamsMap.put("objectClass", inputParams.get("objectClass"));
		inputParamsMap.put("objectName", inputParams.get("objectName"));
		inputParamsMap.put("objectNameNE", inputParams.get("objectNameNE"));
		// The time range is taken from the request again rather than from the resolved map, so the
		// resolver cannot change it.
		inputParamsMap.put("FROM", CommonUtil.getLongStrFromStr(reportInputParams.optString("startDate")));
	    inputParamsMap.put("TO", CommonUtil.getLongStrFromStr(reportInputParams.optString("endDate")));
		inputParamsMap.put("RDNC", inputParams.get("RDNC"));
		inputParamsMap.put("domainDNSName", inputParams.get("domainDNSName"));
		inputParamsMap.put("domainFlatName", inputParams.get("domainFlatName"));
		inputParamsMap.put("domainName", inputParams.get("domainName"));
		// ReportSchedulerUtil.formInputParamsMap receives both maps and its return value replaces
		// the result.
		inputParamsMap=ReportSchedulerUtil.formInputParamsMap(inputParams, inputParamsMap, reportId);

		// The request's objectSID is only a fallback, used when resolution left the result without
		// one.
		if(inputParamsMap.get("objectSID") == null && reportInputParams.has("objectSID")) {
			inputParamsMap.put("objectSID", reportInputParams.optString("objectSID"));
		}
       
		return inputParamsMap;
    }


    /**
     * Answers the first request for a report page: it resolves the report (directly or through a
     * favourite), checks access and licence, settles the domain, gathers tabs, form elements,
     * periods and object selections, and sets banner keys (message, type, linkMessage, actionName)
     * where a later check overwrites keys set by an earlier one. The reply holds inputParams,
     * domainsList, reportInputModalList, elementList and tabList. Failures are only printed, so
     * the client then gets no body unless sendError was already called.
     */
    public void getReportInputParams(HttpServletRequest request,HttpServletResponse response) {
        try{
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportReqData = new JSONObject(request.getParameter("data"));
            HashMap<String, Object> returnListMap = new HashMap<String, Object>();
            // inputParams collects everything the page needs and goes back under the inputParams
            // key; returnListMap is the outer reply.
            HashMap<String, Object> inputParams = new HashMap<String, Object>();
            Long reportId = null;
            JSONObject queryParams = null;
            if(reportReqData.has("queryParams")){
                queryParams = reportReqData.getJSONObject("queryParams");
            }
            // Every queryParams entry is copied into inputParams first, so the fixed keys written
            // later override any query value with the same name.
            if(queryParams != null){
                Iterator it = queryParams.keys();
                while(it.hasNext()){
                    String key = (String) it.next();
                    inputParams.put(key, queryParams.get(key));
                }
            }
            Long favRepId = null;
            // A favourite carries its own report id, read from its saved parameters; otherwise
            // reportId is required at the top level of the request.
            if(reportReqData.has("favRepId")){
                favRepId = reportReqData.getLong("favRepId");
                JSONObject paramDetails = MyFavRepHandler.getParamDetails(favRepId);
                reportId = paramDetails.getLong("reportId");

            }else{
                reportId = reportReqData.getLong("reportId");
            }
            String domainName = reportReqData.optString("domainName");
            String cmAccountName = "";
            // asaAccount, when present, is resolved to an account name that only the audit entry
            // at the end uses.
            if (reportReqData.has("asaAccount")) {
                Long cmAccountId = reportReqData.getLong("asaAccount");
                cmAccountName = ASAAccounts.getAccountName(cmAccountId);
            }

            // Report metadata is loaded before the access check because isReportAccessible
            // receives the report map along with the report id.
            Integer reportCategoryType = AuditReportCategoryHandler.getCategoryType(reportId);
            HashMap<String, Object> reportMap = AuditReportAPI.getInstance().getReportDetailsEmber(reportId,rb);
            HashMap tableViewConfig = AuditReportAPI.getInstance().getTableViewConfig(reportId);
            Long reportCategoryId = (Long)reportMap.get("REPORT_CATEGORY_ID");
            Boolean isCustomizable = (Boolean)reportMap.get("IS_CUSTOMIZABLE");
            // The session's ADAP_AUTH_OBJ supplies the login details, delegated domains and OU
            // delegation used by every check below.
            ADAPAuthObject authObject = (ADAPAuthObject)request.getSession().getAttribute("ADAP_AUTH_OBJ");
            // Access is refused with 401 and the exception stops all further work; the catch below
            // only prints it, so no JSON follows the error status.
            if(!AuditReportAPI.getInstance().isReportAccessible(reportId,reportMap,authObject)){
                response.sendError(401);
                throw new Exception("ACCESS DENIED");
            }
            // Customizable reports get their domain appended to the title, and a domain the
            // technician is not delegated to also ends in 401. Category type 9 uses the fixed name
            // Cloud Directory instead of a lookup.
            if( (isCustomizable != null) && isCustomizable){
                String reportName = reportMap.get("TITLE").toString();
                String reportDomainName = reportCategoryType.intValue() == 9 ? "Cloud Directory" : AuditReportAPI.getInstance().getDomainName(reportId);
                // An empty domain name skips both the delegation check and the title suffix.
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
            // The selector's domain lists come from the tab configuration for this request;
            // domainsList goes back to the page as is.
            JSONObject domainData = TabConfigHandler.getInstance().getConfDomainDetails(request);
            String domainDisplayType = (String)reportMap.get("DOMAIN_DISPLAY_TYPE");
            Boolean hideAllDomain = false;
            HashMap<String, Object> loginUserDetails = authObject.getLoginUserDetails();
            Long userId = (Long)loginUserDetails.get("USER_ID");
            String authDomainName = (String) loginUserDetails.get("DELEGATED_DOMAIN");
            // Any delegated domain other than the All Domains key, its translation or the literal
            // text hides the All option, and so does any OU delegation below.
            if(!authDomainName.equalsIgnoreCase("adap.common.text.All_Domains") && !authDomainName.equalsIgnoreCase(rb.getString("adap.common.text.All_Domains")) && !authDomainName.equalsIgnoreCase("All Domains")){
                hideAllDomain= true;
            }
            HashMap ouDelegDetails = authObject.getOUDelegationDetails();
            if(!ouDelegDetails.isEmpty()){
                hideAllDomain = true;
            }
            // Reports named by these UVH keys never offer All; the keys are resolved to report ids
            // and compared with the requested report.
            String[] uvhValues = new String[]{"AUDReports:audit_report_id:30103", "AUDReports:audit_report_id:52", "AUDReports:audit_report_id:54", "AUDReports:audit_report_id:56", "AUDReports:audit_report_id:8029", "AUDReports:audit_report_id:10725", "AUDReports:audit_report_id:124", "AUDReports:audit_report_id:30102", "AUDReports:audit_report_id:30001", "AUDReports:audit_report_id:30002", "AUDReports:audit_report_id:30003", "AUDReports:audit_report_id:30004", "AUDReports:audit_report_id:30005", "AUDReports:audit_report_id:30006", "AUDReports:audit_report_id:30007", "AUDReports:audit_report_id:84003"};
            Long[] reportIds = DBObjectUtil.getUVHValues("AUDReports", uvhValues);
            // Each id that does not match sets showAllDomain true; the first match, or at once
            // when hideAllDomain is true, sets it false, clears an All selection so the domain is
            // chosen afresh, and stops the loop.
            for (int i = 0; i < reportIds.length; i++) {
                if(reportId.compareTo(reportIds[i]) == 0 || hideAllDomain == true){
                    inputParams.put("showAllDomain", false);
                    if (domainName.equalsIgnoreCase("All")) domainName="";
                    break;
                }else{
                    inputParams.put("showAllDomain", true);
                }
            }
            // Runs after All may have been cleared, so an emptied name is replaced by whatever
            // getDomainNameForReportInputParams picks for the report's display type.
            domainName = getDomainNameForReportInputParams(domainData,domainDisplayType,domainName);
            returnListMap.put("domainsList", domainData.get("domainsList"));
            ArrayList<HashMap<String,Object>> cvIdList = null;
            // Each custom view of the report becomes a tab through getReportTabDetails; cvIdList
            // is also returned inside inputParams.
            cvIdList = AUDCustomViewAPI.getInstance().getReportCVIdArray(reportId);
            inputParams.put("selectBoxLabel",rb.getString("adap.AUDColumnConfiguration.displayname.Domain"));
            JSONArray reportTabList = ReportHandlerUtil.getInstance().getReportTabDetails(cvIdList, reportMap, rb);
            // Form elements are fetched for the report here and turned into the input modal list
            // for the chosen domain further down.
            ArrayList<HashMap<String, Object>> elementList = AuditReportParamsAPI.getReportFormElements(reportId,false,request);
            HashMap<String, Object> inputParamsReport = null;
            // For a favourite its saved parameters win; a saved domain different from the one just
            // picked replaces it and sets domainChanged, which getReportData later uses to reset
            // chart and search state and rebuild banners.
            if (favRepId != null) {
                inputParamsReport = ReportHandlerUtil.getInstance().getFavReportInputParams(favRepId);
                String favReportdomainName = inputParamsReport.get("domainName").toString();
                if(!domainName.equals(favReportdomainName)){
                    inputParamsReport.put("domainChanged", Boolean.TRUE);
                    domainName = favReportdomainName;
                }
                inputParams.put("favRepId", favRepId);
            } else {
                // A plain report starts from its default parameters; a selectedObjects query value
                // becomes the single object_guid entry, and also printer_name for printer reports.
                inputParamsReport = ReportHandlerUtil.getInstance().getInputParams(reportId, request);
                if (queryParams != null && queryParams.has("selectedObjects")) {
                    // selectedObjects is one string, wrapped in a one-element list.
                    ArrayList<String> selectedObjects = new ArrayList<String>();
                    selectedObjects.add(queryParams.optString("selectedObjects"));
                    if (inputParamsReport.containsKey("objectClass") && inputParamsReport.get("objectClass") != null && inputParamsReport.get("objectClass").toString().equalsIgnoreCase("printer")) {
                        inputParamsReport.put("printer_name", selectedObjects);
                    }
                    inputParamsReport.put("object_guid", selectedObjects);
                }
            }
            Boolean isRealTimeReport = false;
            // inputDays must be present in the report's parameters because equals is called on it;
            // the value realtime turns off the period list and the date range text later.
            if (inputParamsReport.get("inputDays").equals("realtime")) isRealTimeReport = true;
            // A query value for inputDays overrides the saved one. customPeriod also splits
            // startDate and endDate, epoch seconds multiplied by 1000, into day, hour and minute
            // strings in the server's default time zone. Example: startDate 90000 in UTC gives
            // startTime 1970-01-02, startHour 1, startMinute 0.
            if (queryParams != null && queryParams.has("inputDays")) {
                String inputDays = queryParams.optString("inputDays");
                inputParamsReport.put("inputDays", inputDays);
                if (inputDays.equalsIgnoreCase("customPeriod")) {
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
                    inputParamsReport.put("startHour", startHour.toString());
                    inputParamsReport.put("endHour", endHour.toString());
                    inputParamsReport.put("startMinute", startMinute.toString());
                    inputParamsReport.put("endMinute", endMinute.toString());
                }
            }
            ArrayList<HashMap<String, Object>> selectedObjList = null;
            // Shown as the selected object until one is actually resolved below; showAllByDefault
            // switches the label to the localized All text.
            String topSelectedObj = rb.getString("adap.SecurityComparator.RevokeCheck.None");
            // A printer selection without object_guid gets an empty list so the object resolution
            // test below still runs for it.
            if(inputParamsReport.get("printer_name") != null){
                if(inputParamsReport.get("object_guid") == null){
                    ArrayList<String> oblist = new ArrayList();
                    inputParamsReport.put("object_guid", oblist);
                }
            }
            if (inputParamsReport.containsKey("showAllByDefault") && (Boolean)inputParamsReport.get("showAllByDefault")) {
                topSelectedObj = rb.getString("adap.common.text.filter_link.all");
            }
            // Objects are resolved only when the report has an object class and some selection;
            // the first resolved object's name becomes the label shown at the top.
            if (inputParamsReport.get("objectClass") != null && (inputParamsReport.get("object_guid") != null || inputParamsReport.get("printer_name") != null)) {
                inputParamsReport.put("domainName", domainName);
                // The return value is not kept; selectedObj is read from inputParamsReport itself
                // right afterwards.
                ReportHandlerUtil.getInstance().getInputParamsValues(inputParamsReport, domainName, reportId);
                if (inputParamsReport.get("selectedObj") == null) {
                    selectedObjList = new ArrayList<HashMap<String, Object>>();
                } else {
                    selectedObjList = (ArrayList<HashMap<String, Object>>) inputParamsReport.get("selectedObj");
                    if (selectedObjList.size() > 0) {
                        HashMap<String, Object> obj = selectedObjList.get(0);
                        topSelectedObj = (String) obj.get("name");
                    }

                }
            }
            // The empty map is replaced at once by the modal list result, which must contain
            // periodList for reports that are not real time.
            HashMap<String, Object> reportElementMap = new HashMap<String, Object>();
            reportElementMap = ReportHandlerUtil.getInstance().getReportInputModalList(elementList, rb, domainName);
            // The period list and the time choices exist only for reports that are not real time;
            // getTimePeriods receives the server and client value lists together.
            if( !isRealTimeReport ){
                HashMap<String, ArrayList<String>> timeMap = (HashMap<String, ArrayList<String>>) reportElementMap.get("periodList");
                inputParams.put("periodList", timeMap.get("clientValues"));
                JSONArray timeList = ReportHandlerUtil.getInstance().getTimePeriods(timeMap.get("serverValues"), timeMap.get("clientValues"));
                inputParams.put("timeList", timeList);
            }
            // getReportData and getReportCount later read reportDetailsMap and tableViewConfig
            // from the reportInputParams the page sends back, so both travel with the reply.
            inputParams.put("reportId", reportId);
            inputParams.put("domainName", domainName);
            inputParams.put("reportDetailsMap", reportMap);
            inputParams.put("tableViewConfig", tableViewConfig);
            inputParams.put("cvIdList", cvIdList);
            // setTimePeriod turns the chosen period into FROM and TO, which become startDate and
            // endDate and are formatted into the time text further down.
            HashMap<String, Object> periodMap = ReportHandlerUtil.getInstance().setTimePeriod(inputParamsReport);
            inputParams.put("startDate", periodMap.get("FROM"));
            inputParams.put("endDate", periodMap.get("TO"));
            inputParams.put("chosenServerValue", periodMap.get("serverValue"));
            if (inputParamsReport.get("objectName") == null) inputParamsReport.put("objectName", "");
            JSONArray myReportCategories=ReportHandlerUtil.getInstance().getMyReportCategories();
            inputParams.put("myReportCategories", myReportCategories);
            // The first of the user's report categories is preselected; with no categories an
            // empty name is sent.
            if (myReportCategories.length() > 0) {
                inputParams.put("selectedCategoryName", myReportCategories.getJSONObject(0).get("name"));
            }else{
                inputParams.put("selectedCategoryName", "");
            }
            // saclStatus stays true for All and for reports without an alert object class, so its
            // banner can only appear for a single domain.
            Boolean saclStatus = true;
            if (!domainName.equalsIgnoreCase("All")) {
                if (reportMap.get("SACL_ALERT_OBJ_CLASS") != null && !reportMap.get("SACL_ALERT_OBJ_CLASS").equals("")) {
                    // getDelegationStatus checks the alert object class for the chosen domain; the
                    // class is also sent to the page as saclObjectClass.
                    saclStatus = AuditDelegationUtil.getDelegationStatus(domainName, (String)reportMap.get("SACL_ALERT_OBJ_CLASS"));
                    inputParams.put("saclObjectClass", reportMap.get("SACL_ALERT_OBJ_CLASS"));
                }
                if (!saclStatus) {
                    // The banner is shown only when the alert parameter is the text true and the
                    // logged-in technician has role id 1; actionName and help both name
                    // configureSACL.
                    Boolean saclAlert = ADSMPersUtil.getAlertParameter("OBJECT_LEVEL_AUDITING_ALERT").equalsIgnoreCase("true") ? true : false;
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
            // Later checks overwrite message and type, so the last matching condition decides the
            // banner text, while keys such as linkMessage set by an earlier check can remain.
            if(reportCategoryId != null && reportCategoryId.equals(15L)){
                inputParams.put("message", rb.getString("adap.common.text.2k12_Support_Alert"));
                inputParams.put("type", "info");
            }
            // The fixed report's text and the PowerShell text exclude each other because of the
            // else, but either overwrites any earlier message.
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
                // Category 20 always gets a banner for a single domain: a configure prompt when
                // isFIMEnabledInDomain is false, a help link when it is true. reportCategoryId is
                // compared with equals here without a null test, so a report map lacking
                // REPORT_CATEGORY_ID throws.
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
            // helpType is chosen by category for every domain, including All.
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
            // Category types 81 to 86, 11 and 37 hide search and the favourites button; type 12
            // hides search and the add-to menu.
            if((reportCategoryType >= 81 && reportCategoryType <= 86) || (reportCategoryType.equals(11) || (reportCategoryType.equals(37)))) {
               inputParams.put("isSearch",false);
               inputParams.put("showAddToFavReport",false);
            }
            if(reportCategoryType == 12) {
                inputParams.put("isSearch",false);
                inputParams.put("showAddTo",false);
            }
            // Printer, GPMC and PDC checks need a single domain. REPORT_TYPE 3 checks printer
            // servers; 2 checks GPMC and then the PDC, so a missing PDC message replaces the GPMC
            // one. REPORT_TYPE is unboxed and must be set.
            if (!domainName.equalsIgnoreCase("All")) {
                Integer reportType = (Integer) reportMap.get("REPORT_TYPE");
                if (reportType == 3) {
                    // getConfiguredServerCount is called with a null second argument, and a count
                    // of zero triggers the printer server banner.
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
                // getPDCName runs for every report type, although only type 2 uses its result.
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
            // The evaluation flag, the license type code and its display string decide both the
            // refusal below and the trial banner.
            boolean isEvalPeriod = LicenseUtil.isProfEvalPeriod();
            String licenseString = LicenseUtil.getLicenseType();
            String licenseTypeStr = LicenseUtil.getLicenseTypeString();
            JSONObject profLicenseAlertParams = new JSONObject();
            Integer licenseType = (Integer) reportMap.get("LICENSE_TYPE");
            // Reports with LICENSE_TYPE 2 are refused with 401 when isProfEdn is false. Otherwise,
            // when the license string is T under Professional, or during isProfEvalPeriod under
            // another type, such reports get a banner in profLicenseAlertParams, kept apart from
            // the main message.
            if (!LicenseUtil.isProfEdn() && licenseType == 2) {
                response.sendError(401);
                throw new Exception("ACCESS DENIED");
            }else {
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
            // File creation reports show the last scheduler run with a Schedule Now link; while
            // IsFileUpdateSchedulerRunning is "true" the link and action are removed and the text
            // ends in [Running]. These keys overwrite any earlier banner.
            ArrayList<Long> fileCreationReports = AuditReportAPI.getInstance().getFileCreationReports();
            if(fileCreationReports.contains(reportId)){
                // A null last update time shows no banner at all; a value of "-" is shown as "-".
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
                    if(IsFileUpdateSchedulerRunning!=null && IsFileUpdateSchedulerRunning.equals("true")){
                        timeString = timeString+" [Running]";
                        inputParams.remove("linkMessage");
                        inputParams.remove("actionName");
                    }
                    inputParams.put("message", timeString);
                    inputParams.put("type", "info");
                }
            }
            // Reports in the UWH report list let UWHReportHandler add its own keys to inputParams.
            if(UWHReportHandler.getReportIdList().contains(reportId)){
                UWHReportHandler.setInputParams(inputParams, rb);
            }
            // Checking Business Hour Settings
            HashMap<String, String> settingsMap = BusinessServerSettings.getBusinessHourSettings();
            // An empty settings map, or an empty FromTime, means business hours are not
            // configured; otherwise the display name goes with the flag.
            String fromTime = settingsMap.isEmpty() ? "" : settingsMap.get("FromTime");
            if (fromTime.equals("")) inputParams.put("isBusinessHourConfigured", false);
            else{
                inputParams.put("isBusinessHourConfigured", true);
                inputParams.put("bhName", settingsMap.get("BH_DISPLAY_NAME"));
            }
            String timeString = "";
            if (!isRealTimeReport) {
                // startDate and endDate are epoch seconds and are multiplied by 1000 for
                // formatDate; example: 1700000000 is formatted from 1700000000000 ms.
                timeString = rb.handleGetObject("adap.Reports.AuditReports.From_Time_To_Time", new String[]{TimeUtil.formatDate(Long.parseLong(inputParams.get("startDate").toString()) * 1000),TimeUtil.formatDate(Long.parseLong(inputParams.get("endDate").toString()) * 1000)});
            } else {
                timeString = rb.getString("adap.common.text.realTime");
                inputParams.put("isRealTimeReport", isRealTimeReport);
            }

            // The fixed service report gets schedule status, last run, running machines and its
            // own time text in place of the date range.
            if (reportId.longValue() == DBObjectUtil.getUVHValues("AUDReports", "AUDReports:audit_report_id:124").longValue()) {
                // serviceScheduleStatus is true whenever checkScheduleStatus returns anything
                // other than 0, and isServiceScheduleRunning only while ServiceCollector.status
                // equals Running.
                inputParams.put("serviceScheduleStatus", ServiceHandler.checkScheduleStatus().longValue() != 0);
                inputParams.put("isUserservicesReport", true);
                inputParams.put("lastRunTime", ServiceHandler.getLastRunTime());
                inputParams.put("isServiceScheduleRunning", "Running".equals(ServiceCollector.status));
                inputParams.put("onGoingMachines", ServiceHandler.runningMachines());
                timeString = rb.getString("adap.service_audit.text");
            }
            inputParams.put("timeString", timeString);
            // Without DOMAIN_DISPLAY_TYPE the domain selector is hidden but the type still
            // defaults to showDomains; single is reported to the page as showDomains.
            if(reportMap.get("DOMAIN_DISPLAY_TYPE")==null){
                inputParams.put("showDomain", false);
                inputParams.put("domainSelectionType", "showDomains");
            }else{
                inputParams.put("showDomain", true);
                String domainSelectionType = (String)reportMap.get("DOMAIN_DISPLAY_TYPE");    // No i18n
                inputParams.put("domainSelectionType", "single".equalsIgnoreCase(domainSelectionType) ? "showDomains" : domainSelectionType);
            }
            // Only category type 1 can be made the default report, and type 11 hides
            // add-to-my-reports.
            if (reportCategoryType != 1) inputParams.put("showMakeAsDefaultReport", false);
            else inputParams.put("showMakeAsDefaultReport", true);
            if(reportCategoryType == 11) inputParams.put("showAddToMyReport",false);
            else{
                inputParams.put("showAddToMyReport",true);
            }
            inputParams.put("saclStatus", saclStatus);
            // Null objectClass and object_guid become empty strings so the page always gets a
            // value; an empty class means the report takes no object input.
            if(inputParamsReport.get("objectClass") == null) inputParamsReport.put("objectClass", "");
            if(inputParamsReport.get("object_guid") == null) inputParamsReport.put("object_guid", "");
            inputParams.put("objectInput",true);
            if(inputParamsReport.get("objectClass") == null || inputParamsReport.get("objectClass").equals("")) inputParams.put("objectInput",false);
            ReportHandlerUtil.getInstance().getChartInputList(inputParams, rb);
            // reportType carries the report's TILE_NAME, which getReportData tests for report or
            // matrix to pick its branch.
            inputParams.put("reportType",(String)reportMap.get("TILE_NAME"));
            // The object selection settled above goes back so the page can show and resend it;
            // isSelectAllSelected takes the saved allObjectSelected value.
            inputParams.put("objectName",inputParamsReport.get("objectName"));
            inputParams.put("objectClass",inputParamsReport.get("objectClass"));
            inputParams.put("object_guid",inputParamsReport.get("object_guid"));
            inputParams.put("selectedObjList",selectedObjList);
            inputParams.put("isSelectAllSelected",inputParamsReport.get("allObjectSelected"));
            inputParams.put("topSelectedObj", topSelectedObj);
            // The query's businessHour, default 0, is sent twice, as selectedHour and as
            // businessHour.
            inputParams.put("selectedHour", queryParams != null ? queryParams.optInt("businessHour",0) : 0);
            // FROM and TO duplicate startDate and endDate under the names the query parameters
            // use.
            inputParams.put("FROM", periodMap.get("FROM"));
            inputParams.put("TO", periodMap.get("TO"));
            inputParams.put("reportCategoryType", reportCategoryType);
            inputParams.put("businessHour", queryParams != null ? queryParams.optInt("businessHour",0) : 0);
            inputParams.put("showAllByDefault", inputParamsReport.get("showAllByDefault"));
            Boolean showExport = TechnicianHandler.checkTechExportPerm(authObject);
            inputParams.put("showExport", showExport);
            // Records the view in the frequently viewed list, keyed by the session's login id.
            AuditReportAPI.getInstance().updateFrequentViewReports(reportId,  (Long)request.getSession().getAttribute("ADAP_SESSION_LOGIN_ID"));
            // Views of an ASA account are audited under their own category and action id with the
            // account name; other views record the translated report name and the domain.
            if(reportReqData.has("asaAccount")){
                TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), TDConstants.AZURE_ACTION_ID, "Attack Surface Analyzer", rb.handleGetObject("adap.AuditReportAction.audit_entry.report_viewed_asa", new String[]{rb.getString(reportMap.get("AUDIT_REPORT_NAME").toString()),cmAccountName}), 4, 8, "adap.ADAPUserAuditSeverities.audit_name.Report_generated", "-"}));
            }else{
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), 1, "Reports", rb.handleGetObject("adap.AuditReportAction.audit_entry.report_viewed", new String[]{rb.getString(reportMap.get("AUDIT_REPORT_NAME").toString()),domainName}), 4, 8, "adap.ADAPUserAuditSeverities.audit_name.Report_generated", "-"}));    // No i18n
            }
            // Each page open logs the translated report name to QueryLogger.
            queryLogger.info("Report Name "+ rb.getString(reportMap.get("AUDIT_REPORT_NAME").toString())); // No I18N
            // Boolean.parseBoolean gives false for a missing parameter and for any text other than
            // true, ignoring case.
            Boolean showNewReportProfileLink = Boolean.parseBoolean(ADSMPersUtil.getSyMParameter("SHOW_NEW_REPORT_PROFILE_LINK")); // No I18N
            inputParams.put("showNewReportProfileLink",showNewReportProfileLink);
            returnListMap.put("inputParams",inputParams);
            returnListMap.put("reportInputModalList",reportElementMap.get("inputModalList"));
            returnListMap.put("elementList",reportElementMap.get("elementList"));
            returnListMap.put("tabList",reportTabList);
            // The HashMap copy is what mapToJSONString serialises into the response body.
            JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap(returnListMap)));
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
    * get the search criteria for DataEngine data source
    */
    public String getDESearchCriteria(JSONObject reportReqData, ArrayList<HashMap<String, Object>> tableAllColumnList) throws Exception {
        // Builds one criteria string in the syntax of DRQuery.buildSingleQueryClauseStr. Column
        // searches from searchData, keyed by column alias, are joined with AND; advanced search
        // from advSearchData, when it yields anything, replaces that result entirely. Null is
        // returned when neither applies. The integer argument picks the match kind, mapped by name
        // in the advanced branch below, for example 7 for startswith and 13 for contains.
        String searchCriteria = null;
        JSONObject searchData = null;

        if(reportReqData.has("searchData")){
            searchData = reportReqData.getJSONObject("searchData");
            // Each configured column is checked against searchData by its column alias; the table
            // alias, when set, is used only to look up the column's data type.
            for(HashMap<String, Object> tableconfig : tableAllColumnList) {
                String columnName = tableconfig.get("columnalias").toString();
                String tableName = null;
                if(tableconfig.get("tablealias") != null) {
                    tableName = tableconfig.get("tablealias").toString();
                }
                if(searchData.has(columnName)) {
                    // Blank values are skipped; the value is trimmed only for this test and
                    // otherwise kept as typed.
                    String columnSearchValue = searchData.get(columnName).toString();
                    if(columnSearchValue != null && !columnSearchValue.trim().equalsIgnoreCase("")){
                        String queryStr = null;
                        // Example: "alice OR bob" becomes "(c1 OR c2)", where c1 and c2 are the
                        // contains clauses for alice and bob.
                        if(columnSearchValue.contains(" OR ")){
                            String[] tempSearchValArr = columnSearchValue.split(" OR ");
                            for(int i=0;i<tempSearchValArr.length;i++){
                                // Every OR part uses kind 13 with no wildcard handling.
                                String tempQueryStr = DRQuery.buildSingleQueryClauseStr(columnName, tempSearchValArr[i], 13, false, true);
                                queryStr = queryStr == null ? tempQueryStr : queryStr + " OR " + tempQueryStr;
                            }
                            queryStr = "("+queryStr+")";
                        }else{
                            // tableconfig.put writes into the caller's column list, so the
                            // returned column configuration carries the typed value; values with
                            // OR are not written back.
                            tableconfig.put("searchValue",searchData.get(columnName).toString());
                            String dataType = null;
                            // dataType comes from the table definition when a table alias exists;
                            // an unknown table or column leaves it null, and null counts as text
                            // below.
                            if(tableName != null) {
                                TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(tableName);
                                if(tableDefinition != null) {
                                    ColumnDefinition columnDefinition = tableDefinition.getColumnDefinitionByName(columnName);
                                    dataType = (columnDefinition != null)?columnDefinition.getDataType():null;
                                }
                            }
                            int len = columnSearchValue.length();
                            // 1- "Str*", %"Str..."; 2- "*Str", %"...Str"; 3- "*Str*", %"...Str..."; 4-"Str"
                            if ((columnSearchValue.charAt(0) == '*') && (columnSearchValue.charAt(len - 1) == '*')) { //NO I18N
                                if(len > 1){
                                    // The stars are cut from both ends: *abc* searches abc with
                                    // kind 13.
                                    columnSearchValue = columnSearchValue.substring(1, len - 1);
                                    queryStr = DRQuery.buildSingleQueryClauseStr(columnName, columnSearchValue, 13, false, true);
                                }
                            } else if ((columnSearchValue.charAt(len - 1) == '*') || (columnSearchValue.charAt(len - 1) == '%')) { //NO I18N
                                // abc* or abc% searches abc with kind 7.
                                columnSearchValue = columnSearchValue.substring(0, len - 1);
                                queryStr = DRQuery.buildSingleQueryClauseStr(columnName, columnSearchValue, 7, false, true);
                            } else if ((columnSearchValue.charAt(0) == '*') || (columnSearchValue.charAt(0) == '%')) { //NO I18N
                                // *abc or %abc searches abc with kind 8.
                                columnSearchValue = columnSearchValue.substring(1, len);
                                queryStr = DRQuery.buildSingleQueryClauseStr(columnName, columnSearchValue, 8, false, true);
                            } else {
                                if(dataType != null && !dataType.toLowerCase().contains("char"))
                                    queryStr = DRQuery.buildSingleQueryClauseStr(columnName, columnSearchValue, 1, false, true);
                                else
                                    queryStr = DRQuery.buildSingleQueryClauseStr(columnName, columnSearchValue, 13, false, true);
                            }
                        }
                        // Clauses from separate columns are joined with AND in the order of
                        // tableAllColumnList.
                        if (searchCriteria == null) { //NO I18N
                            searchCriteria = queryStr;
                        } else {
                            searchCriteria = searchCriteria + " AND "+queryStr; //NO I18N
                        }
                    }
                }
            }
        }

        if(reportReqData.has("advSearchData")){
            String mySearchCriteria = null;
            searchData = reportReqData.getJSONObject("advSearchData");
            JSONArray searchGroups = searchData.getJSONArray("searchGroups");

            // The first group's operator slot is empty and each group's searchOperator is written
            // before the next group, so the last group's operator is never written. Example:
            // groups A (op OR) and B (op AND) give " A OR B".
            String nextOperator = "";
            for(int i=0;i<searchGroups.length();i++){
                JSONObject searchGroup = searchGroups.getJSONObject(i);
                for(HashMap<String, Object> tableconfig : tableAllColumnList) {
                    String columnName = tableconfig.get("columnalias").toString();
                    String searchColumn = searchGroup.optString("searchColumn");
                    // indexOf gives -1 when there is no dot, so substring(0) keeps the whole name;
                    // otherwise the part after the first dot is compared with the aliases.
                    searchColumn = searchColumn.substring(searchColumn.indexOf(".")+1);

                    if(!columnName.equalsIgnoreCase(searchColumn)){
                        continue;
                    }

                    String searchValue = searchGroup.optString("searchValue");
                    // A blank value on the matching column ends the scan for this group, so the
                    // group adds nothing.
                    if(searchValue == null || searchValue.trim().equals("")){
                        break;
                    }

                    if(mySearchCriteria == null){
                        mySearchCriteria = "";
                    }
                    mySearchCriteria += " "+nextOperator+" ";
                    // getSearchOperator lets only AND or OR through, so any other text adds no
                    // operator between groups.
                    nextOperator = getSearchOperator(searchGroup.optString("searchOperator"));

                    // The lengths of openBraces and closeBraces give how many parentheses open
                    // before and close after the clause; both arrays are required.
                    for(int o=0;o<searchGroup.getJSONArray("openBraces").length();o++){
                        mySearchCriteria += " ( ";
                    }

                    String searchType = searchGroup.optString("searchType");
                    // optString returns an empty string for a missing key, so an unknown or absent
                    // searchType falls to the last else, an exact match with kind 1.
                    if(searchType != null) {
                        if(searchType.equals("startswith")) {
                            // The kinds follow the names: 7 startswith, 8 endswith, 9 and 10 their
                            // negations, 1 is, 2 notis, 13 contains, 14 notcontains, and 5, 3, 6,
                            // 4 the four comparisons.
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 7, false, true);
                        } else if(searchType.equals("endswith")) {
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 8, false, true);
                        } else if(searchType.equals("notstartswith")) {
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 9, false, true);
                        } else if(searchType.equals("notendswith")) {
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 10, false, true);
                        } else if(searchType.equals("is")) {
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 1, false, true);
                        } else if(searchType.equals("notis")) {
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 2, false, true);
                        } else if(searchType.equals("contains")) {
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 13, false, true);
                        } else if(searchType.equals("notcontains")) {
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 14, false, true);
                        } else if(searchType.equals("equals")) {
                            // equals and notequals pass true as the fourth argument, unlike is and
                            // notis with the same kinds.
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 1, true, true);
                        } else if(searchType.equals("notequals")) {
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 2, true, true);
                        } else if(searchType.equals("greaterthan")) {
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 5, false, true);
                        } else if(searchType.equals("lesserthan")) {
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 3, false, true);
                        } else if(searchType.equals("greaterthanorequals")) {
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 6, false, true);
                        } else if(searchType.equals("lesserthanorequals")) {
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 4, false, true);
                        } else {
                            mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 1, false, true);
                        }
                    }else{
                        mySearchCriteria += DRQuery.buildSingleQueryClauseStr(searchColumn, searchValue, 13, false, true);
                    }
                    // closeBraces is read with getJSONArray, so a group without it throws and ends
                    // the whole method.
                    for(int o=0;o<searchGroup.getJSONArray("closeBraces").length();o++){
                        mySearchCriteria += " ) ";
                    }
                    break;
                }
            }

            // The whole advanced expression is wrapped in parentheses and replaces any column
            // search criteria built above.
            if(mySearchCriteria != null){
                searchCriteria = " ( "+mySearchCriteria+" ) ";
                reportLogger.log(Level.INFO,"Advanced Search Criteria : " + searchCriteria); //NO I18N
            }
        }
        return searchCriteria;
    }

    /**
     * Trims and upper-cases, then admits only AND or OR; null or anything else gives an empty
     * string. Example: " or " gives "OR".
     */
    private static String getSearchOperator(String operator) {
        String upperOperator = operator == null ? "" : operator.trim().toUpperCase();
        if ("AND".equals(upperOperator) || "OR".equals(upperOperator)) { //NO I18N
            return upperOperator;
        }
        return "";
    }

    /**
     * get the search criteria for DB tables
     */
    public String getSearchCriteria(JSONObject reportReqData, ArrayList<HashMap<String, Object>> tableAllColumnList, Boolean needSearchCriteria) throws Exception {
        // Builds a SQL criteria fragment for database views. With needSearchCriteria true each
        // searched column adds a clause from ReportHandlerUtil.getSearchString, joined with AND;
        // with false the result is only the processed value of the last searched column, with no
        // column name. Advanced search builds LIKE or comparison clauses directly and, when any
        // group yields one, replaces the column result. Null is returned when nothing applies.
        String searchCriteria = null;
        JSONObject searchData = null;

        if(reportReqData.has("searchData")){
            searchData = reportReqData.getJSONObject("searchData");
            // The tableconfig maps belong to the caller's column list, so the searchValue written
            // here travels back to the page with the columns.
            for(HashMap<String, Object> tableconfig : tableAllColumnList) {
                String columnName = tableconfig.get("columnalias").toString();
                String tableName = null;
                if(tableconfig.get("tablealias") != null) {
                    tableName = tableconfig.get("tablealias").toString();
                }

                if(searchData.has(columnName)) {
                    String columnSearchValue = searchData.get(columnName).toString();
                    // The raw value is written back before the empty test, so even an empty search
                    // value is recorded on the column.
                    tableconfig.put("searchValue",searchData.get(columnName).toString());
                    String dataType = null;
                    if(tableName != null) {
                     	TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(tableName);
                     	if(tableDefinition != null) {
                     		ColumnDefinition columnDefinition = tableDefinition.getColumnDefinitionByName(columnName);
                     		dataType = (columnDefinition != null)?columnDefinition.getDataType():null;
                     	}
                     }

                    if(columnSearchValue != null && !columnSearchValue.equalsIgnoreCase("")) {
                        if(needSearchCriteria){
                            // The value first passes through CommonUtil.getSearchString, then
                            // getSearchString turns it into a clause for the column and its data
                            // type.
                            columnSearchValue = CommonUtil.getSearchString(columnSearchValue, true, true);

                            if (searchCriteria == null) { //NO I18N
                                searchCriteria = new String();
                            } else {
                                searchCriteria = searchCriteria + " AND "; //NO I18N
                            }
                            searchCriteria = searchCriteria +  ReportHandlerUtil.getInstance().getSearchString(columnName, columnSearchValue, dataType);
                        }else{
                            // Without column names each searched column overwrites the result, so
                            // the last one in tableAllColumnList order wins.
                            searchCriteria = CommonUtil.getSearchString(columnSearchValue, true, true);
                        }
                    }
                }
            }
        }

        if(reportReqData.has("advSearchData")){
            String mySearchCriteria = null;
            searchData = reportReqData.getJSONObject("advSearchData");
            // searchGroups is required once advSearchData is present; getJSONArray throws without
            // it.
            JSONArray searchGroups = searchData.getJSONArray("searchGroups");
            String nextOperator = "";
            for (int i = 0; i < searchGroups.length(); i++) {
                JSONObject searchGroup = searchGroups.getJSONObject(i);
                for (HashMap<String, Object> tableconfig : tableAllColumnList) {
                    String columnName = tableconfig.get("columnalias").toString();
                    String searchColumn = searchGroup.optString("searchColumn");
                    searchColumn = searchColumn.substring(searchColumn.indexOf(".") + 1);

                    if (!columnName.equalsIgnoreCase(searchColumn)) {
                        continue;
                    }

                    String searchValue = searchGroup.optString("searchValue");
                    if (searchValue == null || searchValue.trim().equals("")) {
                        break;
                    }

                    if (mySearchCriteria == null) {
                        mySearchCriteria = "";
                    }

                    // The previous group's raw searchOperator is written before this clause after
                    // passing through sanitizeInputUsingCrit; the first group writes an empty
                    // operator.
                    mySearchCriteria += " " + CommonUtil.sanitizeInputUsingCrit(nextOperator, Boolean.valueOf(true), Boolean.valueOf(false), Boolean.valueOf(true)) + " ";
                    nextOperator = searchGroup.optString("searchOperator");

                    for (int o = 0; o < searchGroup.getJSONArray("openBraces").length(); o++) {
                        mySearchCriteria += " ( ";
                    }

                    // The column written into the clause is the part of searchColumn after its
                    // first dot.
                    mySearchCriteria += CommonUtil.sanitizeInputUsingCrit(searchColumn, Boolean.valueOf(true), Boolean.valueOf(false), Boolean.valueOf(true));

                    String searchType = searchGroup.optString("searchType");
                    if (searchType != null) {
                        //For Multiple value search, avoid sanitizing searchValue
                        if(!searchType.equals("contains") && !searchType.equals("notcontains")) {
                            searchValue = CommonUtil.sanitizeInputUsingCrit(searchValue, true, true, true);
                        }
                        // Text matches build LIKE patterns: startswith abc gives LIKE 'abc%',
                        // endswith gives LIKE '%abc', is gives LIKE 'abc' with no wildcard.
                        if (searchType.equals("startswith")) {
                            mySearchCriteria += " LIKE '" + searchValue + "%'";
                        } else if (searchType.equals("endswith")) {
                            mySearchCriteria += " LIKE '%" + searchValue+"'";
                        } else if (searchType.equals("notstartswith")) {
                            mySearchCriteria += " NOT LIKE '" + searchValue+"%'";
                        } else if (searchType.equals("notendswith")) {
                            mySearchCriteria += " NOT LIKE '%" + searchValue+"'";
                        } else if (searchType.equals("is")) {
                            mySearchCriteria += " LIKE '" + searchValue+"'";
                        } else if (searchType.equals("notis")) {
                            mySearchCriteria += " NOT LIKE '" + searchValue+"'";
                        } else if (searchType.equals("contains")) {
                            // Split turns a comma list into a chain. Example: column C with "a,b"
                            // gives C LIKE '%a%'  OR C LIKE '%b%', because the first part gets the
                            // closing quote and each later part repeats the column.
                            searchValue = Split(searchColumn, searchValue, ",");
                            mySearchCriteria += " LIKE '%" + searchValue + "%'";
                        } else if (searchType.equals("notcontains")) {
                            searchValue = Split(searchColumn, searchValue, ",");
                            mySearchCriteria += " NOT LIKE '%" + searchValue + "%'";
                        } else if (searchType.equals("equals")) {
                            // The comparisons pass the value through CommonUtil.getLongStrFromStr
                            // and add no quotes.
                            mySearchCriteria += " = " + CommonUtil.getLongStrFromStr(searchValue);
                        } else if (searchType.equals("notequals")) {
                            mySearchCriteria += " != " + CommonUtil.getLongStrFromStr(searchValue);
                        } else if (searchType.equals("greaterthan")) {
                            mySearchCriteria += " > " + CommonUtil.getLongStrFromStr(searchValue);
                        } else if (searchType.equals("lesserthan")) {
                            mySearchCriteria += " < " + CommonUtil.getLongStrFromStr(searchValue);
                        } else if (searchType.equals("greaterthanorequals")) {
                            mySearchCriteria += " >= " + CommonUtil.getLongStrFromStr(searchValue);
                        } else if (searchType.equals("lesserthanorequals")) {
                            mySearchCriteria += " <= " + CommonUtil.getLongStrFromStr(searchValue);
                        } else {
                            // An unknown or empty searchType gives a contains match.
                            mySearchCriteria += " LIKE '%" + searchValue+"%'";
                        }
                    } else {
                        mySearchCriteria += " LIKE '%" + CommonUtil.sanitizeInputUsingCrit(searchValue, Boolean.valueOf(true), Boolean.valueOf(true), Boolean.valueOf(true)) + "%'";
                    }

                    for (int c = 0; c < searchGroup.getJSONArray("closeBraces").length(); c++) {
                        mySearchCriteria += " ) ";
                    }
                    break;
                }
            }
            if(mySearchCriteria != null) {
                searchCriteria = " ( " + mySearchCriteria + " ) ";
                reportLogger.log(Level.INFO,"Advanced Search Criteria : " + searchCriteria); //NO I18N
            }
        }
        return searchCriteria;
    }

    /**
     * get the advanced search options for tabs
     */
    public JSONObject getAdvSearchOptions(JSONObject tabInputParams, ArrayList<HashMap<String, Object>> tableAllColumnList, AdventNetResourceBundle rb) throws Exception {
        // Returns the advanced search setup for a tab. When the tab already holds advSearchData it
        // is returned as is; otherwise the options are built from the columns: every visible,
        // searchable, non-background column, the columns whose data type lacks "char", the
        // localized text and numeric search types, the AND and OR operators, and an empty group to
        // start from. tabInputParams must hold cvId on the build path.
        JSONObject tableSearchOptions = new JSONObject();
        boolean isButton = false;
        if(tabInputParams.has("advSearchData")) {
            tableSearchOptions = tabInputParams.getJSONObject("advSearchData");
        }else{
            // columnsList feeds the column picker; nonCharColumns lists the table.column names
            // whose data type holds no "char".
            JSONArray columnsList = new JSONArray();
            JSONArray nonCharColumns = new JSONArray();
            for(int i=0;i<tableAllColumnList.size();i++) {
                HashMap<String, Object> column = tableAllColumnList.get(i);
                // bgcolumn, visible and searchenabled are cast to Boolean and unboxed, so each
                // column map must carry all three.
                if((Boolean)column.get("bgcolumn") || !(Boolean)column.get("visible") || !(Boolean)column.get("searchenabled")){
                    continue;
                }
                JSONObject searchRowColumn = new JSONObject();
                String tableName = (String)column.get("tablealias");
                String columnName = (String)column.get("columnalias");
                if(tableName == null) {
                    // The value is table.column when a table alias exists, matching how the search
                    // methods drop everything up to the first dot.
                    searchRowColumn.put("value",columnName);
                }else{
                    searchRowColumn.put("value",tableName+"."+columnName);
                }
                searchRowColumn.put("name",column.get("displayname"));
                // isButton is set only when the column at position 0 of tableAllColumnList is
                // listed and is named User Name; it is reported for one fixed view only.
                if ( column.get("displayname").equals("User Name") && i==0){
                    isButton=true;
                }
                columnsList.put(searchRowColumn);

                String dataType = null;
                if(tableName != null) {
                    TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(tableName);
                    if(tableDefinition != null) {
                        ColumnDefinition columnDefinition = tableDefinition.getColumnDefinitionByName(columnName);
                        dataType = (columnDefinition != null)?columnDefinition.getDataType():null;
                    }
                }
                // Columns without a table alias never get a data type, so they are never marked as
                // non-char.
                if(dataType != null && dataType.toLowerCase().indexOf("char") == -1) {
                    nonCharColumns.put(tableName+"."+columnName);
                }
            }

            // Text search types apply to every column; the integer types form a separate list for
            // the non-char columns.
            String[] searchTypesArr = new String[]{"contains","notcontains","startswith","notstartswith","endswith","notendswith","is","notis"};
            String searchTypesStr = "";
            for(int i=0;i<searchTypesArr.length;i++){
                // The lists are built as text with single-quoted names, which org.json parses; the
                // trailing comma is cut before parsing.
                searchTypesStr += "{name:'"+rb.getString("adap.advsearch.searchtypes."+searchTypesArr[i])+"',value:'"+searchTypesArr[i]+"'},";
            }
            JSONArray searchTypes = new JSONArray("["+searchTypesStr.substring(0, (searchTypesStr.length() - 1))+"]");

            String[] integerSearchTypesArr = new String[]{"equals","notequals","greaterthan","lesserthan","greaterthanorequals","lesserthanorequals"};
            String integerSearchTypesStr = "";
            for(int i=0;i<integerSearchTypesArr.length;i++){
                integerSearchTypesStr += "{name:'"+rb.getString("adap.advsearch.searchtypes."+integerSearchTypesArr[i])+"',value:'"+integerSearchTypesArr[i]+"'},";
            }
            JSONArray integerSearchTypes = new JSONArray("["+integerSearchTypesStr.substring(0, (integerSearchTypesStr.length() - 1))+"]");

            // AND and OR are the operator values getSearchOperator admits.
            JSONArray searchOperators = new JSONArray("[{name:'"+rb.getString("adap.advsearch.operator.and")+"',value:'AND'},{name:'"+rb.getString("adap.advsearch.operator.or")+"',value:'OR'}]");

            JSONObject emptySearchGroup = new JSONObject();
            emptySearchGroup.put("openBraces",new JSONArray());
            // With no searchable column the empty group has no searchColumn.
            if(columnsList.length() > 0){
                JSONObject column = (JSONObject)columnsList.get(0);
                emptySearchGroup.put("searchColumn",column.get("value"));
            }
            // getLong throws without cvId; the comparison is with one view resolved from its UVH
            // key.
            if (tabInputParams.getLong("cvId") == DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:"+124).longValue()){
                JSONObject jobj = new JSONObject();
                jobj.put("isButton",isButton);
                tableSearchOptions.put("textType",jobj);
            }
            // A fresh group has an empty value, no braces and AND as its operator.
            emptySearchGroup.put("searchValue","");
            emptySearchGroup.put("closeBraces",new JSONArray());
            emptySearchGroup.put("searchOperator","AND");

            tableSearchOptions.put("columnsList",columnsList);
            tableSearchOptions.put("nonCharColumns",nonCharColumns);
            tableSearchOptions.put("searchTypes",searchTypes);
            tableSearchOptions.put("integerSearchTypes",integerSearchTypes);
            tableSearchOptions.put("searchOperators",searchOperators);

            tableSearchOptions.put("emptySearchGroup",emptySearchGroup);

            tableSearchOptions.put("searchGroups",new JSONArray());
        }
        return tableSearchOptions;
    }


	/**
	 * Builds the tab and report input parameters for a file summary drill-down,
	 * then fetches the report count and data.
	 */
	public void getFileSummaryDrillDown(HttpServletRequest request, HttpServletResponse response) {
		// Prepares a drill-down from a file summary into another view and then serves it through
		// getReportData. On a first call it sets tab defaults: cvId resolved from the request's
		// cvId UVH key, paging from 1, four page sizes, names and ids suffixed with cvId, and
		// every tableInputParams key from the view's table config. It then sets domain and report
		// id, swaps in the analyzer range for analytics outside category 86, counts rows with
		// getReportCount, and hands the assembled request data to getReportData through request
		// attributes.
		try {
			ADAPAuthObject authObject = (ADAPAuthObject) request.getSession().getAttribute("ADAP_AUTH_OBJ");
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			JSONObject reportReqData = new JSONObject(request.getParameter("data"));
			JSONObject tabInputParams = reportReqData.getJSONObject("tabInputParams");
			// A change action reuses the tab settings the client sent back instead of rebuilding
			// them.
			if (!tabInputParams.has("isChangeAction") || !tabInputParams.getBoolean("isChangeAction")) {
				String cvidString = reportReqData.optString("cvId");
				// getEmberTableData is called with the raw cvId text and no rows only to read its
				// tableInputParams.
				JSONObject ret = EmberTableConfig.getInstance().getEmberTableData(cvidString, new ArrayList<>(), new JSONObject(), rb);
				String uvhString = "AUDCVConfig:cv_id:" + cvidString;
				Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
				tabInputParams.put("cvId", cvId);
				tabInputParams.put("startValue", 1);
				tabInputParams.put("showSearch", true);
				tabInputParams.put("showSearchMethod", "searchAction");
				JSONArray rangeList = new JSONArray();
				// Page sizes 25, 50, 75 and 100: (i + 1) * 25 for i from 0 to 3.
				for (int i = 0; i < 4; i++) {
					JSONObject rangeItem = new JSONObject();
					rangeItem.put("value", (i + 1) * 25);
					rangeList.put(rangeItem);
				}
				tabInputParams.put("rangeList", rangeList);
				// Names and ids carry the resolved cvId, so each drill-down view gets its own tab
				// identity.
				tabInputParams.put("reportName", "drill down report" + cvId);
				tabInputParams.put("tabName", "tabName_drilldown" + cvId);
				tabInputParams.put("tabIdh", "tabIdh_drilldown" + cvId);
				tabInputParams.put("tabId", "tabId_drilldown" + cvId);
				// Keys from the view's table config overwrite the defaults set above when names
				// clash.
				Iterator<?> keyIterator = (ret.getJSONObject("tableInputParams")).keys();
				while (keyIterator.hasNext()) {
					String keyToInsert = (String) keyIterator.next();
					tabInputParams.put(keyToInsert, ret.getJSONObject("tableInputParams").get(keyToInsert));
				}
			}

			// Domain and report id from the top level are written into reportInputParams, where
			// getReportCount and getReportData read them.
			JSONObject reportInputParams = reportReqData.getJSONObject("reportInputParams");
			String domainName = reportReqData.optString("domainName", "");
			reportInputParams.put("domainName", domainName);
			Long reportId = reportReqData.getLong("reportId");
			reportInputParams.put("reportId", reportId);

			JSONObject reportDetailsMap = reportInputParams.getJSONObject("reportDetailsMap");
			// Analytics reports other than category 86 use the analyzer window instead of the
			// report range; REPORT_CATEGORY_ID is read only for analytics requests and must then
			// be present.
			if (reportInputParams.has("isAnalytics") && reportDetailsMap.getInt("REPORT_CATEGORY_ID") != 86) {
				reportInputParams.put("startDate", reportInputParams.getLong("analyzerStartTime"));
				reportInputParams.put("endDate", reportInputParams.getLong("analyzerEndTime"));
			}
			// The count is computed first, so getReportData starts from a real totalCount and does
			// not mark a table with rows as empty.
			int totalCount = getReportCount(reportInputParams, tabInputParams, rb, authObject, request);
			tabInputParams.put("totalCount", totalCount);
			JSONObject repReqData = new JSONObject();
			repReqData.put("reportInputParams", reportInputParams);
			repReqData.put("tabInputParams", tabInputParams);
			repReqData.put("reportId", reportId);
			repReqData.put("domainName", domainName);
			repReqData.put("cvId", tabInputParams.getLong("cvId"));
			// getReportData reads the data attribute when drillDownReport is set, in preference to
			// the request parameter.
			request.setAttribute("data", repReqData.toString());
			request.setAttribute("drillDownReport", repReqData);
			getReportData(request, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches Report Data
	 */
	public JSONObject getReportData(HttpServletRequest request, HttpServletResponse response) {
		// Sends the JSON and runs the queries; the four-argument form returns the JSON instead
		// when sendResponse is false.
		return getReportData(request, response, true, true);
	}


    /**
     * Produces the rows for one report tab. For reportType report it refreshes banners after a
     * domain change, recomputes the time range, rebuilds the parameter map, merges file summary,
     * column, advanced, business hour and chart selections into one criteria string, fetches a
     * page of rows and adds sub-report columns. For matrix it builds or refilters the session's
     * matrix data and pivots it with formPivotData. With isQueryExecutionNeeded false no rows are
     * fetched, which saveSearchReports uses to obtain the final searchCriteria. Any other
     * reportType returns null with no reply.
     */
    public JSONObject getReportData(final HttpServletRequest request, final HttpServletResponse response, boolean sendResponse, boolean isQueryExecutionNeeded) {
        try {
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            ADAPAuthObject authObject = (ADAPAuthObject) request.getSession().getAttribute("ADAP_AUTH_OBJ");
            JSONObject reportReqData = null;
            // data is preferred over JSONString; a drill-down from getFileSummaryDrillDown
            // overrides both with its request attribute.
            if (request.getParameter("data") != null) {
                reportReqData = new JSONObject(request.getParameter("data"));
            } else if (request.getParameter("JSONString") != null) {
                reportReqData = new JSONObject(request.getParameter("JSONString"));
            }
            if (reportReqData == null || request.getAttribute("drillDownReport") != null) {
                reportReqData = new JSONObject((String)request.getAttribute("data"));
            }

            if (reportReqData == null) {
                throw new Exception("Invalid Request");
            }
            JSONObject reportInputParams = null;
            // Either reportInputParams or inputParams holds the report input; with neither, the
            // put below throws and the generic error reply is sent.
            if (reportReqData.has("reportInputParams")) {
                reportInputParams = reportReqData.getJSONObject("reportInputParams");
            } else if (reportReqData.has("inputParams")) {
                reportInputParams = reportReqData.getJSONObject("inputParams");
            }
            // optString with an empty default treats a missing domain as an empty name, not as
            // All.
            String domainName = reportReqData.optString("domainName", "");
            reportInputParams.put("domainName", domainName);
            JSONObject tabInputParams = reportReqData.getJSONObject("tabInputParams");
            Long reportId = 0l;
            // The top-level reportId and cvId win over the nested ones, and both are written back
            // so later steps and the reply agree.
            if (reportReqData.has("reportId")) {
                reportId = reportReqData.getLong("reportId");
            } else {
                reportId = reportInputParams.getLong("reportId");
            }
            reportInputParams.put("reportId", reportId);
            Long cvId = 0L;
            if (reportReqData.has("cvId")) {
                cvId = reportReqData.getLong("cvId");
            } else {
                cvId = tabInputParams.getLong("cvId");
            }
            tabInputParams.put("cvId", cvId);
            cvId = tabInputParams.getLong("cvId");
            // selectBoxLabel is refreshed with the localized Domain label on every call.
            reportInputParams.put("selectBoxLabel", rb.getString("adap.AUDColumnConfiguration.displayname.Domain"));

            HashMap<String, Object> reportElementMap = new HashMap<>();
            // reportType is the TILE_NAME that getReportInputParams sent to the page.
            if (reportInputParams.optString("reportType").equals("report")) {
                // After a domain change the chart filter, search, stacked-chart input and filter
                // text belong to the old domain and are dropped, banners are rebuilt for the new
                // one (UWH reports keep theirs), and domainChanged is reset so this runs once.
                if (reportInputParams.has("domainChanged") && reportInputParams.getBoolean("domainChanged")) {
                    tabInputParams.remove("xColumnValue");
                    tabInputParams.remove("searchCriteria");
                    tabInputParams.remove("inputData");
                    tabInputParams.remove("filterText");
                    if (!UWHReportHandler.getReportIdList().contains(reportId)) {
                        reportInputParams.remove("message");
                        reportInputParams.remove("linkMessage");
                        reportInputParams.remove("actionName");
                        reportInputParams.remove("type");
                    }
                    // reportDetailsMap is the report map getReportInputParams sent to the page.
                    JSONObject reportMap = reportInputParams.getJSONObject("reportDetailsMap");
                    Boolean saclStatus = true;
                    if (!reportInputParams.optString("domainName").equalsIgnoreCase("All")) {
                        if (reportMap.has("SACL_ALERT_OBJ_CLASS") && reportMap.get("SACL_ALERT_OBJ_CLASS") != null && !reportMap.get("SACL_ALERT_OBJ_CLASS").equals("")) {
                            saclStatus = AuditDelegationUtil.getDelegationStatus(reportInputParams.optString("domainName"), reportMap.optString("SACL_ALERT_OBJ_CLASS"));
                            reportInputParams.put("saclObjectClass", reportMap.get("SACL_ALERT_OBJ_CLASS"));
                        }
                        if (!saclStatus) {
                            Boolean saclAlert = ADSMPersUtil.getAlertParameter("OBJECT_LEVEL_AUDITING_ALERT").equalsIgnoreCase("true");
                            if (saclAlert && TechnicianHandler.getRoleId(AuthUtil.getUserCredential().getLoginId()) == 1) {
                                reportInputParams.put("message", rb.getString("adap.configuration.report_profiles.object_level_ad_auditing_needs_to_configure_for_getting_proper_reports"));
                                // The link text here is the literal Configure, not the localized
                                // text getReportInputParams uses.
                                reportInputParams.put("linkMessage", "Configure");
                                reportInputParams.put("type", "info");
                                reportInputParams.put("actionName", "configureSACL");
                            }
                        }
                    }
                    Long reportCategoryId = reportMap.getLong("REPORT_CATEGORY_ID");
                    if (reportCategoryId != null && reportCategoryId.equals(15L)) {
                        reportInputParams.put("message", rb.getString("adap.common.text.2k12_Support_Alert"));
                        reportInputParams.put("type", "info");
                    }
                    if (reportId.equals(DBObjectUtil.getUVHValues("AUDReports", "AUDReports:audit_report_id:10405"))) {
                        reportInputParams.put("message", rb.getString("adap.common.text.2k16_Support_Alert"));
                        reportInputParams.put("type", "info");
                    }
                    if (!reportInputParams.optString("domainName").equalsIgnoreCase("All")) {
                        Boolean isFimEnabled = FileIntegrityManager.getInstance().isFIMEnabledInDomain(reportInputParams.optString("domainName"));
                        if (reportCategoryId.equals(20L) && !isFimEnabled) {
                            reportInputParams.put("message", rb.getString("adap.reports.FIM_not_configure_msg"));
                            reportInputParams.put("type", "info");
                            reportInputParams.put("linkMessage", rb.getString("adap.HomeAlertDiv.text.ConfigureAlert"));
                            reportInputParams.put("actionName", "transitToFIM");
                        } else if (reportCategoryId.equals(20L) && isFimEnabled) {
                            reportInputParams.put("message", rb.getString("adap.reports.FIM_audit_policy_alert_msg"));
                            reportInputParams.put("type", "info");
                            reportInputParams.put("linkMessage", rb.getString("adap.DomainConfiguration.Know_More"));
                            reportInputParams.put("actionName", "openHelp");
                            reportInputParams.put("helpType", "fim");
                        }
                        // REPORT_TYPE 3 checks printer servers and 2 the PDC, as in
                        // getReportInputParams, without the GPMC check.
                        Integer reportType = reportMap.getInt("REPORT_TYPE");
                        if (reportType == 3 && PrintHandler.getConfiguredServerCount(reportInputParams.optString("domainName"), null) == 0) {
                            reportInputParams.put("message", rb.getString("adap.common.No_Printer_Server"));
                            reportInputParams.put("type", "info");
                            reportInputParams.put("linkMessage", rb.getString("adap.HomeAlertDiv.text.ConfigureAlert"));
                            reportInputParams.put("actionName", "transitToPrintServer");
                        }
                        String pdcName = null;
                        pdcName = PDCHandler.getInstance().getPDCName(reportInputParams.optString("domainName"), false);
                        if (reportType == 2 && pdcName == null) {
                            reportInputParams.put("message", rb.getString("adap.GPOHandler.Not_able_to_find_PDC"));
                            reportInputParams.put("type", "info");
                            reportInputParams.put("linkMessage", rb.getString("adap.HomeAlertDiv.text.ConfigureAlert"));
                            reportInputParams.put("actionName", "showPdc");
                        }
                    }
                    reportInputParams.put("domainChanged", false);
                }
                // The custom period is saved with the startDate and endDate the client sent,
                // before the range is recomputed.
                if (reportInputParams.has("isSaveCustomPeriod") && reportInputParams.getBoolean("isSaveCustomPeriod")) {
                    ReportHandlerUtil.getInstance().saveCustomPeriod(reportInputParams.optString("customPeriodName"), reportInputParams.getLong("startDate"), reportInputParams.getLong("endDate"), reportInputParams, rb);
                }

                // For category type 9, a non-empty tenant list with a technician lacking cloud
                // access gets an info banner; REPORT_CATEGORY_TYPE is cast to Integer, so it must
                // be stored as a whole number.
                if (reportInputParams.has("reportDetailsMap") && ((Integer)reportInputParams.getJSONObject("reportDetailsMap").get("REPORT_CATEGORY_TYPE")) == 9) {
                    JSONArray tenantList = CDSAccountsAPI.getInstance().getTenantList();
                    if (tenantList.length() > 0 && (! authObject.getIsCloudConfigured())) {
                        reportInputParams.put("message", rb.getString("adap.TechnicianDelegation.Technician_dont_have_privilege_to_cloud_directory"));
                        reportInputParams.put("type", "info");
                    }
                }

                Boolean isRealTimeReport = false;
                if (reportInputParams.has("isRealTimeReport")) {
                    isRealTimeReport = reportInputParams.getBoolean("isRealTimeReport");
                }

                String timeString = "";
                HashMap<String, Object> inputParams = new HashMap<String, Object>();
                // Real-time and analytics reports keep their own range. Others recompute FROM and
                // TO from the chosen period when getTime is set, except customPeriod, which keeps
                // the sent dates; both dates must then parse as longs.
                if (!isRealTimeReport && !reportInputParams.has("isAnalytics")) {
                    if (!reportInputParams.optString("chosenServerValue").equalsIgnoreCase("customPeriod")) {
                        if (reportInputParams.optBoolean("getTime")) {
                            inputParams.put("inputDays", reportInputParams.optString("chosenServerValue"));
                            // setTimePeriod reads inputDays from the fresh map and returns FROM
                            // and TO, stored back as startDate and endDate.
                            HashMap<String, Object> periodMap = ReportHandlerUtil.getInstance().setTimePeriod(inputParams);
                            reportInputParams.put("startDate", periodMap.get("FROM"));
                            reportInputParams.put("endDate", periodMap.get("TO"));
                        }
                    }
                    // Both dates are epoch seconds; multiplying by 1000 gives the milliseconds
                    // formatDate takes.
                    timeString = rb.handleGetObject("adap.Reports.AuditReports.From_Time_To_Time", new String[] { TimeUtil.formatDate(Long.parseLong(reportInputParams.optString("startDate")) * 1000), TimeUtil.formatDate(Long.parseLong(reportInputParams.optString("endDate")) * 1000) });
                } else {
                    timeString = rb.getString("adap.common.text.realTime");
                }

                // The fixed service report always shows its own time text, whatever the range.
                if (reportId.longValue() == DBObjectUtil.getUVHValues("AUDReports", "AUDReports:audit_report_id:124").longValue()) {
                    timeString = rb.getString("adap.service_audit.text");
                }
                reportInputParams.put("timeString", timeString);

                // object_guid becomes a Java list, empty when absent, as in getInputParamsMap.
                JSONArray objectGuids = reportInputParams.optJSONArray("object_guid");
                ArrayList<Object> objectGuidList = null;
                if (objectGuids != null) {
                    objectGuidList = (ArrayList<Object>) JSONUtil.JSONArrayToList(reportInputParams.optJSONArray("object_guid"));
                } else {
                    objectGuidList = new ArrayList<>();
                }
                inputParams.put("objectClass", reportInputParams.optString("objectClass"));
                inputParams.put("object_guid", objectGuidList);
                inputParams.put("domainName", reportInputParams.optString("domainName"));
                inputParams.put("objectName", reportInputParams.optString("objectName"));
                // isDEView for the view is stored as deEnabled in the map passed to
                // getInputParamsValues.
                inputParams.put("deEnabled", DE.deLegacyViewHandler().isDEView(cvId));
                // For this fixed view the UWH flags come from cvId, whereas getInputParamsMap
                // takes them from an isUWH key.
                if (cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15092"))) {
                    inputParams.put("escape", false);
                    inputParams.put("isUWH", true);
                }
                // Real-time reports carry no FROM or TO; their filters come from the ids added
                // below.
                if (!isRealTimeReport) {
                    inputParams.put("FROM", CommonUtil.getLongStrFromStr(reportInputParams.optString("startDate")));
                    inputParams.put("TO", CommonUtil.getLongStrFromStr(reportInputParams.optString("endDate")));
                }

                // A true isSelectAllSelected is stored as the string "true", which the row query
                // gate compares as a string.
                if (reportInputParams.has("isSelectAllSelected")) {
                    if (reportInputParams.getBoolean("isSelectAllSelected")) {
                        inputParams.put("allObjectSelected", reportInputParams.optString("isSelectAllSelected"));
                    } else {
                        inputParams.remove("allObjectSelected");
                    }
                }

                // Form elements are rebuilt so the reply's modal list matches the current domain.
                ArrayList<HashMap<String, Object>> elementList = AuditReportParamsAPI.getReportFormElements(reportId, false, request);
                reportElementMap = ReportHandlerUtil.getInstance().getReportInputModalList(elementList, rb, reportInputParams.optString("domainName"));
                // getInputParamsValues gives the map passed to the query; FROM and TO are set on
                // it again from the request.
                HashMap<String, Object> inputParamsMap = ReportHandlerUtil.getInstance().getInputParamsValues(inputParams, reportInputParams.optString("domainName"), reportId);
                if (!isRealTimeReport) {
                    inputParamsMap.put("FROM", CommonUtil.getLongStrFromStr(reportInputParams.optString("startDate")));
                    inputParamsMap.put("TO", CommonUtil.getLongStrFromStr(reportInputParams.optString("endDate")));
                } else {
                    // genId becomes a single-quoted guidStr; userGuidStr and machineGuidStr arrive
                    // as JSON array text and are turned into strings by
                    // JSONUtil.JSONArrayToString.
                    if (reportInputParams.has("genId")) {
                        inputParamsMap.put("guidStr", "'" + CommonUtil.sanitizeInputUsingCrit(reportInputParams.optString("genId"), true, false, true) + "'");
                    }

                    if (reportInputParams.has("userGuidStr")) {
                        inputParamsMap.put("userGuidStr", JSONUtil.JSONArrayToString(new JSONArray(reportInputParams.optString("userGuidStr")), true, true));
                    }

                    if (reportInputParams.has("machineGuidStr")) {
                        inputParamsMap.put("machineGuidStr", JSONUtil.JSONArrayToString(new JSONArray(reportInputParams.optString("machineGuidStr")), true, false));
                    }

                    // isServiceScheduleRunning is true only while ServiceCollector.status equals
                    // Running.
                    reportInputParams.put("isServiceScheduleRunning", "Running".equals(ServiceCollector.status));

                    // Analytics selections of users, computers or activities set objectSID or
                    // activityIds.
                    reportInputhandlingForAnalytics(reportInputParams, inputParamsMap, rb);
                }
                // formInputParamsMap combines the working map with the resolved one and its return
                // value is used from here on.
                inputParamsMap = ReportSchedulerUtil.formInputParamsMap(inputParams, inputParamsMap, reportId);
                // threatMachineName and objectSID from the request override the resolved values
                // when sent.
                if (reportInputParams.has("threatMachineName")) {
                    inputParamsMap.put("threatMachineName", reportInputParams.optString("threatMachineName"));
                }
                if (reportInputParams.has("objectSID")) {
                    inputParamsMap.put("objectSID", reportInputParams.optString("objectSID"));
                }
                // For the fixed hybrid logon view with select-all off, objectSIDStr becomes
                // objectSID unless it holds a % wildcard, in which case objectSID keeps its value;
                // objectSIDStr must then be present.
                if (reportInputParams.has("isSelectAllSelected") && !reportInputParams.getBoolean("isSelectAllSelected") && cvId.equals(hybridLogonActivityId)) {
                    if (((String)inputParamsMap.get("objectSIDStr")).contains("%")) {
                        inputParamsMap.put("objectSID", inputParamsMap.get("objectSID"));
                    } else {
                        inputParamsMap.put("objectSID", inputParamsMap.get("objectSIDStr"));
                    }
                }
                Long gpoCvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:7016");
                // For this fixed view every % is removed from guidStr, so its query matches the
                // GUIDs without wildcards.
                if (cvId.equals(gpoCvId)) {
                    String guidStr = (String)inputParamsMap.get("guidStr");
                    if (guidStr != null) {
                        guidStr = guidStr.replaceAll("\\%", "");
                        inputParamsMap.put("guidStr", guidStr);
                    }
                }
                String searchCriteria = null;
                // tableViewConfig must be an object in reportInputParams; it supplies the view's
                // default sort and page length.
                HashMap<String, Object> tableViewConfig = JSONUtil.JSONObjectToMap((JSONObject) reportInputParams.get("tableViewConfig"));
                // columnList holds the visible columns; it checks the sort column below and, for
                // isDEView views, shapes the query result.
                ArrayList<HashMap<String, Object>> columnList = AuditReportAPI.getInstance().getVisibleColumnList(cvId);

                // A requested sort column that is no longer visible falls back to the view's
                // configured sort and page length; with no sort requested only sort column and
                // order are set. sortColId is dropped in both cases.
                boolean isSortColumnVisible = true;
                if (tabInputParams.has("sortColumn")) {
                    isSortColumnVisible = false;
                    for (HashMap<String, Object> visibleColumnMap : columnList) {
                        if (visibleColumnMap.get("COLUMNALIAS").toString().equalsIgnoreCase(tabInputParams.get("sortColumn").toString())) {
                            isSortColumnVisible = true;
                            break;
                        }
                    }
                }
                if (!tabInputParams.has("sortColumn")  || !isSortColumnVisible) {
                    String sortColumn = (String) tableViewConfig.get("SORTCOLUMN");
                    String sortOrder = (String) tableViewConfig.get("SORTORDER");
                    Integer rangeValue = (Integer) tableViewConfig.get("PAGELENGTH");
                    tabInputParams.put("sortColumn", sortColumn);
                    tabInputParams.put("sortOrder", sortOrder);
                    if (!isSortColumnVisible) {
                        tabInputParams.put("rangeValue", rangeValue);
                    }
                    if (tabInputParams.has("sortColId")) {
                        tabInputParams.remove("sortColId");
                    }
                }
                // The column list receives the settled sort column and order and the tab's
                // restoreRequestEnabled flag.
                ArrayList<HashMap<String, Object>> tableAllColumnList = ReportUtil.getInstance().getVisibleColumnList(cvId, true, true, true, tabInputParams.optString("sortColumn"), tabInputParams.optString("sortOrder"), tabInputParams.optBoolean("restoreRequestEnabled"), rb);
                Boolean isSearch = false;
                // A file summary drill-down supplies a base criteria plus one key and value pair;
                // other searches on the tab are appended with AND.
                String fileSummaryCriteria = ReportHandlerUtil.getInstance().getFileSummaryCriteria(tabInputParams);
                if (DE.deLegacyViewHandler().isDEView(cvId)) {
                    if (!fileSummaryCriteria.isEmpty()) {
                        // For isDEView views the SQL-style file summary criteria is rewritten: =
                        // becomes : and 1:1 becomes *:*, so "1=1" turns into "*:*".
                        fileSummaryCriteria = fileSummaryCriteria.replace("=", ":").replace("1:1", "*:*");
                        String searchKey = tabInputParams.optString("fileSummarySearchKey");
                        String searchValue = tabInputParams.optString("fileSummarySearchValue");
                        // A value of -, empty or [] stands for no value and is searched as kind 2
                        // with *, the kind advanced search uses for notis.
                        if (searchValue != null && (searchValue.equals("-") || searchValue.equals("") || searchValue.equals("[]"))) {
                            searchValue = "*";
                            searchCriteria = fileSummaryCriteria + " AND " + DRQuery.buildSingleQueryClauseStr(searchKey, searchValue, 2, false, false);
                        } else {
                            searchCriteria = fileSummaryCriteria + " AND " + DRQuery.buildSingleQueryClauseStr(searchKey, searchValue, 1, false,true);
                        }
                        // Extra column or advanced searches join the file summary criteria with
                        // AND and mark the tab as searched; the file summary alone leaves isSearch
                        // false.
                        String addnsearchCriteria = getDESearchCriteria(tabInputParams, tableAllColumnList);
                        if (addnsearchCriteria != null) {
                            isSearch = true;
                            searchCriteria = searchCriteria + " AND " +addnsearchCriteria;
                        }
                    } else {
                        searchCriteria = getDESearchCriteria(tabInputParams, tableAllColumnList);
                        if (searchCriteria != null) {
                            isSearch = true;
                        }
                    }
                } else {
                    if (!fileSummaryCriteria.isEmpty()) {
                        // SQL views write the pair as key='value', both parts passed through
                        // sanitizeInputUsingCrit.
                        searchCriteria = fileSummaryCriteria + " AND "+ CommonUtil.sanitizeInputUsingCrit(tabInputParams.optString("fileSummarySearchKey"), true, false, true) +"="+ "'"  + CommonUtil.sanitizeInputUsingCrit(tabInputParams.optString("fileSummarySearchValue"), true, false, true) + "'";
                        String addnsearchCriteria = getSearchCriteria(tabInputParams, tableAllColumnList, true);
                        if (addnsearchCriteria != null) {
                            isSearch = true;
                            searchCriteria = searchCriteria + " AND " +addnsearchCriteria;
                        }
                    } else {
                        searchCriteria = getSearchCriteria(tabInputParams, tableAllColumnList, true);
                        if (searchCriteria != null) {
                            isSearch = true;
                        }
                    }
                }
                // getBusinessHourString maps 0, 1 and 2 to false, business and nonbusiness; a null
                // criteria from getBusinessSearchCriteria adds nothing below.
                String businessHourString = getBusinessHourString(reportInputParams.optInt("businessHour"));
                // defaultflag and showAllColFlag are computed only when the tab does not already
                // carry them.
                if (!tabInputParams.has("defaultflag")) {
                    Boolean defaultflag = checkDefaultFlag(cvId);
                    tabInputParams.put("defaultflag", defaultflag);
                }
                if (!tabInputParams.has("showAllColFlag")) {
                    Boolean showAllColFlag = checkShowAllColFlag(cvId);
                    tabInputParams.put("showAllColFlag", showAllColFlag);
                }
                String businessCriteria = ADAPSQLQueryAPI.getInstance().getBusinessSearchCriteria(businessHourString, true);
                // For this fixed view the hour test is applied to both time_generated and outtime,
                // joined by and for business hours and by or otherwise. Example: criteria X
                // becomes (X and X2), where X2 is X with outtime in place of time_generated.
                if (businessCriteria != null && cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15092"))) {
                    String oper = " and ";
                    if ( ! businessHourString.equalsIgnoreCase("business")) {
                        oper = " or ";
                    }
                    businessCriteria = "(" + businessCriteria + oper + businessCriteria.replaceAll("time_generated", "outtime") + ")";
                }
                // Another fixed view also receives the business criteria as its searchCritBusiness
                // parameter.
                if (businessCriteria != null && cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15050"))) {
                    inputParamsMap.put("searchCritBusiness", businessCriteria);
                }
                // isDEView views get business hours through DEParams, so the criteria string takes
                // them only for SQL views.
                if (businessCriteria != null && ! DE.deLegacyViewHandler().isDEView(cvId)) {
                    if (searchCriteria != null) {
                        searchCriteria = searchCriteria + " AND " + businessCriteria;
                    } else {
                        searchCriteria = businessCriteria;
                    }
                }
                // addOUDelegation limits the parameters to the technician's delegated OUs for this
                // domain.
                inputParamsMap = addOUDelegation(authObject, reportInputParams.optString("domainName"), inputParamsMap);

                // inputData is the stacked-chart selection, and count starts from the tab's
                // totalCount, supplied by getReportCount or getFileSummaryDrillDown.
                String inputData = tabInputParams.optString("inputData");
                String countSqlString = null;
                String unionSqlString = null;
                int count = tabInputParams.optInt("totalCount", 0);
                if (inputData != null && ! inputData.equals("")) {
                    DataObject cvDO = AUDCustomViewAPI.getInstance().getGraphDO(cvId);
                    // The view's graph data object must hold an AUDSQLQuery row; its QUERY_ID
                    // picks the union query built for the selection.
                    Row row = cvDO.getRow("AUDSQLQuery");
                    long queryId = (Long) row.get("QUERY_ID");
                    countSqlString = ADAPSQLQueryUtil.getUnionQueryStackedBarChart(inputData, "countString", queryId);
                    unionSqlString = ADAPSQLQueryUtil.getUnionQueryStackedBarChart(inputData, "sqlString", queryId);
                }
                String xColumnValue = tabInputParams.optString("xColumnValue", null);
                // For SQL views the x filter is recomputed by running reportGraphUnderlyingData on
                // the same request without sending or querying; its tab output supplies the SQL
                // form of the chart selection.
                if (xColumnValue != null && ! xColumnValue.trim().isEmpty() && ! DE.deLegacyViewHandler().isDEView(cvId)) {
                    JSONObject tempRetObj = getInstance().reportGraphUnderlyingData(request, null, false, false);
                    xColumnValue = tempRetObj.getJSONObject("tabInputParams").optString("xColumnValue", null);
                }
                // The chart filter joins the criteria only when no union query is used, because
                // the union SQL already carries the selection.
                if (xColumnValue != null && ! xColumnValue.trim().isEmpty() && (unionSqlString == null)) {
                    if (searchCriteria != null) {
                        searchCriteria = searchCriteria + " AND " + xColumnValue;
                    } else {
                        searchCriteria = xColumnValue;
                    }
                }
                // This fixed view filters on LAST_ACCESS_TIME, so every time_generated in the
                // criteria is renamed.
                if (searchCriteria != null && cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:30101"))) {
                    searchCriteria = searchCriteria.replace("time_generated","LAST_ACCESS_TIME");
                }
                // The empty-table texts depend only on the totalCount sent in, before any query,
                // and nothing below removes them.
                if (count == 0) {
                    tabInputParams.put("emptyTableMessage", rb.getString("adap.ChartUtil.No_Data_Available"));
                    tabInputParams.put("emptyTableMessage2", rb.getString("adap.Reports.ReportResultRows.Click_here_to_TroubleShoot"));
                    tabInputParams.put("emptyTableAction", "emptyTableAction");
                }
                ArrayList reportsList = new ArrayList();
                // plainText is passed to the query layer as sent, false when absent.
                inputParamsMap.put("plainText", reportInputParams.optBoolean("plainText"));
                String objectName = (String) inputParamsMap.get("objectName");
                // All is recognised as the literal, the localized All Domains text or another
                // localized all key; objectInput must then be present.
                if (domainName.equalsIgnoreCase("All") || domainName.equalsIgnoreCase(rb.getString("adap.common.text.All_Domains")) || domainName.equals(rb.getString("adap_config_alert_all"))) {
                    inputParamsMap.put("showAllDomains", "true");
                    if (reportInputParams.getBoolean("objectInput")) {
                        inputParamsMap.put("allObjectSelected", "true");
                    }
                }

                if (isQueryExecutionNeeded) {
                    if (DE.deLegacyViewHandler().isDEView(cvId)) {
                        try {
                            // For isDEView views the criteria goes through
                            // ReportHandlerUtil.getSearchCriteria before it becomes the search
                            // text.
                            DEParams deParams = getDEParams(inputParamsMap, tabInputParams, reportInputParams);
                            deParams.viw.query.search_text = ReportHandlerUtil.getInstance().getSearchCriteria(tabInputParams, searchCriteria, true, null);
                            // OU_GUID in extra_params means addOUDelegation found delegated OUs;
                            // the added USER_OU_GUID clause uses the {{:OU_GUID:}} placeholder
                            // matching that parameter name.
                            if (deParams.viw.extra_params.containsKey("OU_GUID")) {
                                if (deParams.viw.query.search_text == null) {
                                    deParams.viw.query.search_text = "USER_OU_GUID:{{:OU_GUID:}}";
                                } else {
                                    deParams.viw.query.search_text = deParams.viw.query.search_text + " AND USER_OU_GUID:{{:OU_GUID:}}";
                                }
                            }
                            // The query result's totalHits replaces the tab's count, and deEnabled
                            // true is reported back.
                            HashMap<String, Object> resultMap = DE.reportViewActions().getQueryResult(deParams, columnList);
                            reportsList = (ArrayList) resultMap.get("rowsList");
                            count = (Integer) resultMap.get("totalHits");
                            tabInputParams.put("totalCount", count);
                            tabInputParams.put("deEnabled", true);
                        } catch (java.net.ConnectException e) {
                            e.printStackTrace();
                            tabInputParams.put("emptyTableMessage", rb.getString("adap.dataengine.dataengine_not_running"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (e.getMessage() != null && e.getMessage().endsWith("too many boolean clauses")) {
                                tabInputParams.put("emptyTableMessage", rb.getString("adap.AUDReports.error_while_executing_query_too_many_objects_selected"));
                            } else {
                                tabInputParams.put("emptyTableMessage", rb.getString("adap.AUDReports.error_while_executing_query_contact_support"));
                            }
                        }
                    } else {
                        // Object-input reports query only once an object name or select-all is
                        // present; otherwise no rows are fetched and reportsList stays empty.
                        if (!reportInputParams.getBoolean("objectInput") || (objectName != null && objectName.length() > 0) || (inputParamsMap.containsKey("allObjectSelected") && ((String) inputParamsMap.get("allObjectSelected")).equalsIgnoreCase("true"))) {
                            inputParamsMap.put("catchException", "false");
                            try {
                                // A count of 0 is passed on to getReportRows as -1.
                                if (count == 0) {
                                    count = -1;
                                }
                                // A getfromcsv search reads users.csv from the working directory
                                // and builds an OR of USER_PRINCIPAL_NAME LIKE clauses, one per
                                // whitespace-separated token; an empty file makes Scanner.next
                                // throw, which the catch turns into the generic message.
                                if ((tabInputParams.optString("searchCriteria").contains("getfromcsv")) || (tabInputParams.has("advSearchData") && tabInputParams.getJSONObject("advSearchData").optString("searchQuery").contains("getfromcsv"))) {
                                    Scanner sc = new Scanner(new File(System.getProperty("user.dir") + File.separator + "users.csv"));
                                    String query = "( USER_PRINCIPAL_NAME LIKE '%" + CommonUtil.sanitizeInputUsingCrit(sc.next(), true, true, true) + "%'";
                                    while (sc.hasNext()) {
                                        query = query.concat(" OR USER_PRINCIPAL_NAME LIKE '%" + CommonUtil.sanitizeInputUsingCrit(sc.next(), true, true, true) + "%'");
                                    }
                                    query = query.concat(" )");
                                    tabInputParams.put("searchCriteria", query);
                                    searchCriteria = query;
                                }
                                // IS_REVERT_ENABLED from the report map goes with the parameters;
                                // paging uses the tab's startValue and rangeValue, which getInt
                                // requires to be present.
                                JSONObject reportMap = reportInputParams.getJSONObject("reportDetailsMap");
                                inputParamsMap.put("isRevertEnabled", reportMap.get("IS_REVERT_ENABLED"));
                                reportsList = AuditReportAPI.getInstance().getReportRows(cvId, searchCriteria, inputParamsMap, tabInputParams.optString("sortColumn"), tabInputParams.optString("sortOrder"), tabInputParams.getInt("startValue"), tabInputParams.getInt("rangeValue"), unionSqlString, count, true, tabInputParams.optBoolean("restoreRequestEnabled"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                tabInputParams.put("emptyTableMessage", rb.getString("adap.AUDReports.error_while_executing_query_contact_support"));
                            }
                        }
                    }
                    // Views whose sub-report id is in AuditReportAPI.subReportList get that
                    // sub-report's columns appended to the column list.
                    Long subReportId = MultiRowTransformer.getSubReportCvId(tableAllColumnList);
                    if (null != subReportId && subReportId != 0 && AuditReportAPI.subReportList.contains(subReportId)) {
                        // b is false only for one fixed sub-report; it sets two flags of
                        // getVisibleColumnList and decides whether cells are forced visible and
                        // rows flattened.
                        boolean b = !subReportId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15051"));
                        ArrayList<HashMap<String, Object>> subcolumnList = ReportUtil.getInstance().getVisibleColumnList(subReportId, b, true, b, tabInputParams.optString("sortColumn"), tabInputParams.optString("sortOrder"), rb);
                        for (HashMap<String, Object> map : subcolumnList) {
                            // Each sub-report column is cloned before it is appended, so the maps
                            // returned by getVisibleColumnList are not modified.
                            HashMap<String, Object> cloneMap = (HashMap<String, Object>) map.clone();
                            if (!b) {
                                cloneMap.put("visible", true);
                            }
                            tableAllColumnList.add(cloneMap);
                        }
                        if (!b) {
                            reportsList = getLogonDurationSubReport(reportsList, subcolumnList, rb);
                        }
                    }
                }
                tabInputParams.put("isSearch", isSearch);
                // Category types 11 and 81 to 86, or an explicit showSaveReport false, hide saving
                // the search as a report.
                if (reportInputParams.has("reportCategoryType") && ((reportInputParams.getInt("reportCategoryType") == 11) || ((reportInputParams.getInt("reportCategoryType") >= 81) && (reportInputParams.getInt("reportCategoryType") <= 86)))) {
                    tabInputParams.put("showSaveReport", false);
                }
                if (reportInputParams.has("showSaveReport") && (!reportInputParams.getBoolean("showSaveReport"))) {
                    tabInputParams.put("showSaveReport", false);
                }

                tabInputParams.put("searchCriteria", searchCriteria);
                tabInputParams.put("searchCriteria", searchCriteria);
                HashMap<String, Object> returnListMap = new HashMap<String, Object>();
                if (isQueryExecutionNeeded) {
                    returnListMap.put("reportData", reportsList);
                }
                returnListMap.put("reportColumnList", tableAllColumnList);
                // getAdvSearchOptions returns the tab's own advSearchData when present, so a
                // returning client keeps its groups.
                returnListMap.put("tableSearchOptions", getAdvSearchOptions(tabInputParams, tableAllColumnList, rb));
                returnListMap.put("inputParams", reportInputParams);
                returnListMap.put("tabInputParams", tabInputParams);
                returnListMap.put("reportInputModalList", reportElementMap.get("inputModalList"));
                returnListMap.put("elementList", reportElementMap.get("elementList"));
                // The HashMap copy is converted to JSON once and then either sent or returned.
                JSONObject returnJSON = APIUtil.getInstance().mapToJSONObject(new HashMap<>(returnListMap));
                // With sendResponse the JSON is written and null returned; callers that need the
                // object pass false.
                if (sendResponse) {
                    JsonResponse.getInstance().sendResponse(response, returnJSON.toString());
                    return null;
                } else {
                    return returnJSON;
                }
            } else if (reportInputParams.optString("reportType").equalsIgnoreCase("matrix")) {
                // Matrix reports: a first call, or one with business hours, runs the matrix query;
                // later calls with isDataLoaded and no business criteria only refilter the
                // first-column values of the matrixParams kept in the session. The page size
                // choice and advanced search are turned off.
                String searchCriteria = null;

                HashMap<String, Object> addnSQLPropsMap = new HashMap<String, Object>();
                // Matrix queries are asked for DESC order through addnSQLPropsMap.
                addnSQLPropsMap.put("sortOrder", "DESC");
                String timeString = timeStringCalculation(reportInputParams, rb);
                reportInputParams.put("timeString", timeString);
                HashMap<String, Object> inputParams = new HashMap<String, Object>();
                // Business hours are mapped and widened exactly as for row reports.
                String businessHourString = getBusinessHourString(reportInputParams.optInt("businessHour"));
                String businessCriteria = ADAPSQLQueryAPI.getInstance().getBusinessSearchCriteria(businessHourString, true);

                if (businessCriteria != null && cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15092"))) {
                    String oper = " and ";
                    if ( ! businessHourString.equalsIgnoreCase("business")) {
                        oper = " or ";
                    }
                    businessCriteria = "(" + businessCriteria + oper + businessCriteria.replaceAll("time_generated", "outtime") + ")";
                }
                inputParams.put("domainName", reportInputParams.optString("domainName"));
                inputParams.put("FROM", CommonUtil.getLongStrFromStr(reportInputParams.optString("startDate")));
                inputParams.put("TO", CommonUtil.getLongStrFromStr(reportInputParams.optString("endDate")));

                HashMap<String, Object> inputParamsMap = ReportHandlerUtil.getInstance().getInputParamsValues(inputParams, reportInputParams.optString("domainName"), reportId);
                inputParamsMap.put("FROM", CommonUtil.getLongStrFromStr(reportInputParams.optString("startDate")));
                inputParamsMap.put("TO", CommonUtil.getLongStrFromStr(reportInputParams.optString("endDate")));

                // Business hours become both a parameter and the only criteria, and their presence
                // forces a fresh query even when data is loaded.
                if (businessCriteria != null) {
                    inputParamsMap.put("searchCritBusiness", businessCriteria);
                    searchCriteria = businessCriteria;
                }
                // OU delegation is added before the matrix is generated.
                inputParamsMap = addOUDelegation(authObject, reportInputParams.optString("domainName"), inputParamsMap);
                reportInputParams.put("showAddOrRemove", false);
                // An empty rangeList removes the page size choice, and 25 is used when no page
                // size is set.
                tabInputParams.put("rangeList", new JSONArray());
                if (tabInputParams.opt("rangeValue") == null) {
                    tabInputParams.put("rangeValue", 25);
                }
                if (reportInputParams.has("isDataLoaded") && reportInputParams.getBoolean("isDataLoaded") && searchCriteria == null) {
                    // getMatrixDetails refilters the session's matrix data instead of querying.
                    getMatrixDetails(request, response, reportInputParams, tabInputParams, isQueryExecutionNeeded, DE.deLegacyViewHandler().isDEView(cvId));
                } else {

                    try {
                        if (isQueryExecutionNeeded) {
                            if (DE.deLegacyViewHandler().isDEView(cvId)) {
                                DEParams deParams = getDEParams(inputParamsMap, tabInputParams, reportInputParams);
                                // isDEView matrix queries ask for a single page of 10000000 rows
                                // from row 1 with table type matrix.
                                deParams.viw.rtable.page_size = 10000000;
                                deParams.viw.rtable.row_from = 1;
                                deParams.viw.rtable.type = "matrix";
                                MatrixReportHandler.generateDEMatrixReport(request, reportId, cvId, deParams);
                            } else {
                                MatrixReportHandler.generateMatrixReport(request, reportId, inputParamsMap, searchCriteria, addnSQLPropsMap, cvId);
                            }
                            // isDataLoaded is set only after a successful generation, so a failed
                            // one is queried again on the next call.
                            reportInputParams.put("isDataLoaded", true);
                        }
                    } catch (java.net.ConnectException e) {
                        e.printStackTrace();
                        tabInputParams.put("emptyTableMessage", rb.getString("adap.dataengine.dataengine_not_running"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        tabInputParams.put("emptyTableMessage", rb.getString("adap.AUDReports.error_while_executing_query_contact_support"));
                    }
                }
                tabInputParams.put("showAdvSearch", false);

                // formPivotData runs in every case and builds the table from the session data.
                HashMap<String, Object> returnMap = formPivotData(request, response, reportInputParams, tabInputParams, isQueryExecutionNeeded);
                if (sendResponse) {
                    JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnMap)));
                    return null;
                } else {
                    return APIUtil.getInstance().mapToJSONObject(new HashMap<>(returnMap));
                }
            }
        } catch (Exception e) {
            // Any failure sends msgTxt with the exception text and msgType false; a failure while
            // sending is only printed.
            try {
                e.printStackTrace();
                HashMap<String, Object> returnListMap = new HashMap<String, Object>();
                returnListMap.put("msgTxt", "Error while fetching report data! Msg : " + e.getMessage());
                returnListMap.put("msgType", false);
                JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<>(returnListMap)));
            } catch (Exception je) {
                je.printStackTrace();
            }
        }
        return null;
    }


	/**
	 * Copies paging, sort, time range, domains, business hours and object filters into a new
	 * DEParams; comma-separated names become OR expressions through parseCommaToLogicalOperator.
	 * Order matters: showAllDomains adds allObjectSelected to the caller's inputParamsMap, which
	 * sets the object filters to *, and the SID branch after it can set OBJECT_SID again.
	 */
	public DEParams getDEParams(HashMap<String, Object> inputParamsMap, JSONObject tabInputParams, JSONObject reportInputParams) throws JSONException {
		DEParams deParams = new DEParams();
		// The tab's cvId selects the element the query runs against.
		deParams.viw.element_id = tabInputParams.getLong("cvId");

		// rangeValue and startValue are read as text and must be numeric; a missing key gives an
		// empty string and parseInt throws.
		deParams.viw.rtable.page_size = Integer.parseInt(tabInputParams.optString("rangeValue"));
		deParams.viw.rtable.row_from = Integer.parseInt(tabInputParams.optString("startValue"));

		if(tabInputParams.has("sortColumn")) {
		    String sortCol = tabInputParams.optString("sortColumn");
		    if (sortCol != null && !sortCol.isEmpty()) {
		        deParams.viw.query.sort_col_list.add(sortCol);
	            // Order defaults to desc when a sort column comes without one.
	            deParams.viw.query.sort_col_order.add(tabInputParams.optString("sortOrder", "desc"));
		    }
        }

		if(tabInputParams.has("monitorId"))	{
			deParams.viw.extra_params.put("MONITOR_ID", tabInputParams.getInt("monitorId"));
		}

		// The times are the epoch seconds the client sent and must parse as longs.
		deParams.viw.from_time = Long.parseLong(reportInputParams.optString("startDate"));
		deParams.viw.to_time = Long.parseLong(reportInputParams.optString("endDate"));

		// Domain, DNS and flat names may be comma lists; each becomes an OR expression.
		deParams.viw.domain_name = com.calvodex.dataengine.controller.DE.drGeneralQueryParser().parseCommaToLogicalOperator(reportInputParams.optString("domainName"), "OR", true, true);
		deParams.viw.domain_dns_name = com.calvodex.dataengine.controller.DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("domainDNSName"), "OR", true, true);
		deParams.viw.domain_flat_name = com.calvodex.dataengine.controller.DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("domainFlatName"), "OR", true, true);
		deParams.viw.business_hour = reportInputParams.optInt("businessHour",0);
		// Business hour modes 1 and 2 need FromTime and ToTime in the settings as integer text;
		// mode 0 leaves the hour fields unset.
		if( deParams.viw.business_hour == 1 || deParams.viw.business_hour == 2)	{
			HashMap<String, String> businessAlertValues = BusinessServerSettings.getBusinessHourSettings();

			deParams.viw.business_hour_from = Integer.parseInt((businessAlertValues.get("FromTime")));
			deParams.viw.business_hour_to = Integer.parseInt((businessAlertValues.get("ToTime")));
			deParams.viw.business_days = BusinessServerSettings.getDEQueryDays();

		}

		// objectNameNE takes priority over objectName for OBJECT_NAMES.
		if(inputParamsMap.containsKey("objectNameNE"))	{
			deParams.viw.extra_params.put("OBJECT_NAMES", com.calvodex.dataengine.controller.DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("objectNameNE"), "OR", true, true));
		}
		else if(inputParamsMap.containsKey("objectName"))	{
			deParams.viw.extra_params.put("OBJECT_NAMES", com.calvodex.dataengine.controller.DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("objectName"), "OR", true, true));
		}
		if(inputParamsMap.containsKey("objectDNSName"))	{
			deParams.viw.extra_params.put("OBJECT_DNS_NAMES", com.calvodex.dataengine.controller.DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("objectDNSName"), "OR", true, true));
		}
		if(inputParamsMap.containsKey("showAllDomains"))	{
			// For All, both domain name forms become the wildcard *.
			deParams.viw.domain_dns_name = "*";
			deParams.viw.domain_flat_name = "*";

			inputParamsMap.put("allObjectSelected", true);
		}
		if(inputParamsMap.containsKey("allObjectSelected"))	{
			deParams.viw.extra_params.put("OBJECT_NAMES", "*");
			deParams.viw.extra_params.put("OBJECT_DNS_NAMES", "*");
			deParams.viw.extra_params.put("OBJECT_SID", "*");
		}

		// objectClass is cast to String; getInputParamsMap stores it from optString.
		if(inputParamsMap.containsKey("objectClass"))	{
			deParams.viw.extra_params.put("OBJECT_CLASS", (String)inputParamsMap.get("objectClass"));
		}

		if(inputParamsMap.containsKey("client_mc_name"))	{
			deParams.viw.extra_params.put("CLIENT_MC_NAMES", com.calvodex.dataengine.controller.DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("client_mc_name"), "OR", true, true));
		}

		// ouGUID from addOUDelegation becomes OU_GUID, the name the callers' {{:OU_GUID:}}
		// placeholder uses.
		if(inputParamsMap.containsKey("ouGUID"))	{
			deParams.viw.extra_params.put("OU_GUID", com.calvodex.dataengine.controller.DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("ouGUID"), "OR", true, true));
		}

		// objectSIDStr takes priority over objectSID, and either overrides the * set for all
		// objects.
		if(inputParamsMap.containsKey("objectSIDStr") && inputParamsMap.get("objectSIDStr") != null)	{
			deParams.viw.extra_params.put("OBJECT_SID", com.calvodex.dataengine.controller.DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("objectSIDStr"), "OR", true, true));
		}
		else if(inputParamsMap.containsKey("objectSID") && inputParamsMap.get("objectSID") != null)	{
			deParams.viw.extra_params.put("OBJECT_SID", com.calvodex.dataengine.controller.DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("objectSID"), "OR", true, true));
		}
		// cmCloudType switches on an ACCOUNT_ID filter taken from accountId.
		if(tabInputParams.has("cmCloudType")){
			deParams.viw.extra_params.put("ACCOUNT_ID", tabInputParams.get("accountId"));
		}

		return deParams;
	}

	/**
	 * Turns the real-time selections into query parameters: users and computers become a comma
	 * list of quoted values in objectSID, activities a plain comma list in activityIds. For two
	 * named computer reports the computer's DNS name, when known, and its name are listed instead
	 * of its SID, with single quotes doubled. Failures are printed and leave the map as far as it
	 * got.
	 */
	public void reportInputhandlingForAnalytics(JSONObject reportInputParams, HashMap inputParamsMap, AdventNetResourceBundle rb){
	    try{
            if(reportInputParams.has("realTimeSelectedUserList")){
                String sidListForQuery = "";
                JSONArray realTimeSelectedUserList = reportInputParams.getJSONArray("realTimeSelectedUserList");
                // Example: two users with SIDs a and b give 'a','b'.
                for(int i = 0; i< realTimeSelectedUserList.length(); i++){
                    JSONObject userObj = realTimeSelectedUserList.getJSONObject(i);
                    String userGuid = userObj.optString("OBJECT_GUID");
                    String userSid = getSIDforUser(userGuid);
                    if(reportInputParams.getJSONObject("reportDetailsMap").get("TITLE").toString().equalsIgnoreCase(rb.getString("adap.AUDReports.audit_report_name.usual_host_accessed_by_user"))){
                        if(i == realTimeSelectedUserList.length()-1){
                            sidListForQuery = sidListForQuery + "'"+userSid+"'";
                        }
                        else{
                            sidListForQuery = sidListForQuery + "'"+userSid+"',";
                        }
                    }
                    else {
                        if (i == realTimeSelectedUserList.length() - 1) {
                            sidListForQuery = sidListForQuery + "'" + userSid + "'";
                        } else {
                            sidListForQuery = sidListForQuery + "'" + userSid + "',";
                        }
                    }
                    // The map is rewritten on every pass, so after the last pass it holds the
                    // whole list.
                    inputParamsMap.put("objectSID", sidListForQuery);
                }
            }
            if(reportInputParams.has("realTimeSelectedComputerList")){
                String sidListForQuery = "";
                String compDnsName = "";
                String compName = "";
                JSONArray realTimeSelectedComputerList = reportInputParams.getJSONArray("realTimeSelectedComputerList");
                for(int i = 0; i< realTimeSelectedComputerList.length(); i++){
                    JSONObject compObj = realTimeSelectedComputerList.getJSONObject(i);
                    String compGuid = compObj.optString("OBJECT_GUID");
                    String compSid = getSIDforComputer(compGuid);
                    compDnsName = getDnsNameforComputer(compGuid);
                    compName = compObj.optString("NAME");
                    String reportDetailsMapTitle = reportInputParams.getJSONObject("reportDetailsMap").get("TITLE").toString();
                    // The report title is matched against two localized report names to choose
                    // names instead of SIDs.
                    if(reportDetailsMapTitle.equalsIgnoreCase(rb.getString("adap.AUDReports.audit_report_name.usual_remote_access_on_host")) || reportDetailsMapTitle.equalsIgnoreCase(rb.getString("adap.AUDReports.audit_report_name.usual_process_running_in_host"))){
                        // A DNS name of - counts as unknown. Example: one computer pc1 with DNS
                        // name dns1 gives 'dns1','pc1'.
                        if(compDnsName!=null && !compDnsName.equals("-")){
                            sidListForQuery = sidListForQuery + "'"+escapeQuotes(compDnsName)+"',";
                        }
                        // Every computer's name is followed by a comma except the last one's,
                        // while a DNS name is always followed by one.
                        if(i < realTimeSelectedComputerList.length()-1){
                            sidListForQuery = sidListForQuery + "'"+escapeQuotes(compName)+"',";
                        }
                        else{
                            sidListForQuery = sidListForQuery + "'"+escapeQuotes(compName)+"'";
                        }
                    }
                    else{
                        if(i == realTimeSelectedComputerList.length()-1){
                            sidListForQuery = sidListForQuery + "'"+compSid+"'";
                        }
                        else{
                            sidListForQuery = sidListForQuery + "'"+compSid+"',";
                        }
                    }
                    inputParamsMap.put("objectSID", sidListForQuery);
                }
            }
            // Activity ids come from each entry's OBJECT_GUID field and are joined without quotes,
            // for example 3,7.
            if(reportInputParams.has("realTimeSelectedActivityList")) {
                String activityIdString = "";
                JSONArray realTimeSelectedActivityList = reportInputParams.optJSONArray("realTimeSelectedActivityList");
                for(int i = 0; i< realTimeSelectedActivityList.length(); i++){
                    JSONObject activityObj = realTimeSelectedActivityList.getJSONObject(i);
                    String activityId = activityObj.optString("OBJECT_GUID");
                    if(i == realTimeSelectedActivityList.length()-1){
                        activityIdString = activityIdString+activityId;
                    }
                    else{
                        activityIdString = activityIdString+activityId+",";
                    }
                    inputParamsMap.put("activityIds", activityIdString);
                }
            }
	    }catch(Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * Doubles single quotes, the SQL form of a quote inside a quoted literal: it's becomes it''s.
	 * Null is returned as null.
	 */
	private static String escapeQuotes(String value) {
	    return value == null ? value : value.replace("'", "''");
	}

	/**
	 * Looks up SID_STRING of the first ADSMUserGeneralDetails row for the GUID; an unknown GUID or
	 * a failure gives an empty string, which then appears in the SID list as ''.
	 */
	public String getSIDforUser(String userGuid){
	    String sidString = "";
	    try {
            // OBJECT_GUID is matched exactly, and when several rows match only the first returned
            // is used.
            Criteria crit = new Criteria(Column.getColumn("ADSMUserGeneralDetails", "OBJECT_GUID"), userGuid, QueryConstants.EQUAL);
            DataObject dObj = CommonUtil.getPersistence(new boolean[0]).get("ADSMUserGeneralDetails", crit);
            if (!dObj.isEmpty()) {
                Iterator it = dObj.getRows("ADSMUserGeneralDetails", (Criteria) null);
                Row s = (Row) it.next();
                sidString = (String) s.get("SID_STRING");
            }
        }catch(Exception e){
	        e.printStackTrace();
        }
	    return sidString;
    }

    /**
     * The same lookup for a computer's GUID in ADSMComputerGeneralDetails, returning an empty
     * string when nothing is found or the lookup fails.
     */
    public String getSIDforComputer(String userGuid){
	    String sidString = "";
            try {
                Criteria crit = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OBJECT_GUID"), userGuid, QueryConstants.EQUAL);
                DataObject dObj = CommonUtil.getPersistence(new boolean[0]).get("ADSMComputerGeneralDetails", crit);
                if (!dObj.isEmpty()) {
                    Iterator it = dObj.getRows("ADSMComputerGeneralDetails", (Criteria) null);
                    Row s = (Row) it.next();
                    sidString = (String) s.get("SID_STRING");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return sidString;
    }

    /**
     * Returns DNS_NAME of the first matching computer row, or an empty string; a null DNS_NAME is
     * returned as null, which the caller skips.
     */
    public String getDnsNameforComputer(String userGuid){
        String compDnsName = "";
        try {
            Criteria crit = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "OBJECT_GUID"), userGuid, QueryConstants.EQUAL);
            DataObject dObj = CommonUtil.getPersistence(new boolean[0]).get("ADSMComputerGeneralDetails", crit);
            if (!dObj.isEmpty()) {
                Iterator it = dObj.getRows("ADSMComputerGeneralDetails", (Criteria) null);
                Row s = (Row) it.next();
                compDnsName = (String) s.get("DNS_NAME");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return compDnsName;
    }

    /**
     * Refilters the matrix data kept in the session under matrixParams without querying again: a
     * value typed in the first column's search box becomes the filter given to setFirstColValList,
     * and no value clears it. With isQueryExecutionNeeded false only isSearch is recorded. Without
     * matrixParams in the session the call throws inside the try and is only printed.
     */
    public void getMatrixDetails(HttpServletRequest request, HttpServletResponse response, JSONObject reportInputParams, JSONObject tabInputParams, Boolean isQueryExecutionNeeded, boolean isDEView) throws Exception {
        try {
            MatrixReportParams matrixParams = (MatrixReportParams)request.getSession().getAttribute("matrixParams");
            Boolean isSearch = false;
            String searchCriteria = null;
            JSONObject searchData = null;
            if(tabInputParams.has("searchData")) {
                searchData = tabInputParams.getJSONObject("searchData");
                // The search box is keyed by the combined first-column title that formPivotData
                // stored as firstColumn.
                String column_value = tabInputParams.optString("firstColumn");
                if(searchData.has(column_value)){
                    // The second and third flags are false, and the last is true only for SQL
                    // views.
                    searchCriteria = CommonUtil.sanitizeInputUsingCrit(searchData.get(column_value).toString(), false, false, !isDEView);
                }
            }
            if(searchCriteria != null) {
                isSearch = true;
            }
            tabInputParams.put("isSearch", isSearch);
            if(isQueryExecutionNeeded) {
                if(isSearch){
                    matrixParams.setFirstColValList(matrixParams.getFirstColMap(), searchCriteria);
                } else {
                    matrixParams.setFirstColValList(matrixParams.getFirstColMap(), null);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the pivot table columns and rows from the matrix report params held in the session
     * and keeps them in a Map.
     */
    public HashMap<String, Object> formPivotData(HttpServletRequest request, HttpServletResponse response, JSONObject reportInputParams, JSONObject tabInputParams, Boolean isQueryExecutionNeeded) throws Exception {
        // Builds one page of the pivot table from the session's matrixParams: a first column of
        // row values, one column per name in the column list, then Grand Total, followed by a row
        // of column totals. Rows come from firstColValList starting at startValue, counted from 1,
        // at most 100 per call, and the totals cover only the rows on that page. Without a query
        // only tabInputParams is returned.
        HashMap<String, Object> returnListMap = new HashMap<String,Object>();
        try {
            if(isQueryExecutionNeeded) {
                MatrixReportParams matrixParams = (MatrixReportParams)request.getSession().getAttribute("matrixParams");
                LinkedHashMap<Object, Object> pivotalMap = matrixParams.getPivotDetails();
                ArrayList<String> firstColValList = matrixParams.getFirstColValList();
                // The page size of 100 is fixed and ignores the tab's rangeValue.
                Integer range = 100;
                Integer fromIndex, toIndex;
                ArrayList<String> columnNameList = matrixParams.getColumnNamesList();
                HashMap<String, Object> columnDetails = matrixParams.getColumnDetails();
                int columnSize = columnNameList.size();
                AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);


                // startValue counts from 1; the loop below starts at index fromIndex - 1.
                fromIndex = tabInputParams.getInt("startValue");

                // totalCount is the number of row values in the matrix.
                tabInputParams.put("totalCount", firstColValList.size());
                ArrayList<HashMap<String, Object>> tableColumnList = null;
                tableColumnList = new ArrayList<HashMap<String, Object>>();

                //rowMap containing columnValues
                ArrayList<HashMap<String, Object>> rowList = new ArrayList<HashMap<String, Object>>();

                if(firstColValList.size() >0) {
                    //            col1: left top coner cell text value
                    HashMap<String,Object> col1 = new HashMap<String,Object>();
                    // The header joins the translated left and top column display names with /, so
                    // names L and T give L/T.
                    String firstColumn = rb.getString((String) ((HashMap) columnDetails.get("LEFT_COL_DETAILS")).get("COLUMN_DISPLAY_NAME")) + "/" + rb.getString((String) ((HashMap) columnDetails.get("TOP_COL_DETAILS")).get("COLUMN_DISPLAY_NAME"));


                    tabInputParams.put("firstColumn", firstColumn);

                    // displayname and columnalias are both the combined header, so the search key
                    // matches what getMatrixDetails looks up.
                    col1.put("displayname", firstColumn);                                                   // To display as the text value
                    col1.put("columnalias", firstColumn);                                                   // To fetch value for columnvalue
                    col1.put("sortenabled", false);

                    Integer columnDataType = (Integer)((HashMap)columnDetails.get("LEFT_COL_DETAILS")).get("COLUMN_DATA_TYPE");

                    // Only columns of data type 1001 or 1005 are searchable
                    if(columnDataType.intValue() == 1001 || columnDataType.intValue() == 1005) {
                        col1.put("searchenabled", true);
                    } else {
                        col1.put("searchenabled", false);
                    }
                    // A search in progress is echoed into the header column's searchValue.
                    if(tabInputParams.has("isSearch") && tabInputParams.getBoolean("isSearch")){
                        col1.put("searchValue", tabInputParams.getJSONObject("searchData").optString(firstColumn));
                    }

                    col1.put("visible", true);

                    col1.put("mandatory", true);

                    tableColumnList.add(col1);

                    //            col2: columnList
                    for(int column=0; column < columnSize; column++)   {
                        // Every pivot column is fixed: not sortable, not searchable, always
                        // visible and mandatory.
                        HashMap<String,Object> col2 = new HashMap<String,Object>();


                        col2.put("displayname", columnNameList.get(column));
                        col2.put("columnalias", columnNameList.get(column));
                        col2.put("sortenabled", false);
                        col2.put("searchenabled", false);
                        col2.put("visible", true);

                        col2.put("mandatory", true);
                        tableColumnList.add(col2);
                    }

                    //            col3: Grand Total column
                    HashMap<String,Object> col3 = new HashMap<String,Object>();


                    col3.put("displayname", "Grand Total");
                    col3.put("columnalias", "Grand Total");
                    col3.put("sortenabled", false);
                    col3.put("searchenabled", false);
                    col3.put("visible", true);

                    col3.put("mandatory", true);
                    tableColumnList.add(col3);

                    int i = 0;
                    String rowStyle = "rowtable1";
                    // Column totals and the grand total are collected while the page's rows are
                    // built and feed the final row.
                    HashMap<String,Long> columnWiseTotal = new HashMap<String,Long>() ;
                    Long grandTotal = 0L;

                    // toIndex is exclusive: with 250 values and startValue 201 it is min(250, 300)
                    // = 250, so indexes 200 to 249 are shown; with startValue 1 it is 100.
                    toIndex = firstColValList.size() < (fromIndex + range - 1) ? firstColValList.size() : fromIndex + range - 1;
                    for(int size = fromIndex-1; size < toIndex; size++) {
                        HashMap<String, Object> rowMap = new HashMap<String, Object>();


                        if (i % 2 == 0) {
                            rowStyle = "rowtable1";
                        } else {
                            rowStyle = "rowtable2";
                        }



                        //row value
                        String keyVal = firstColValList.get(size);

                         //details holds hashmap value of columns in particular row
                        HashMap details = (HashMap) pivotalMap.get(keyVal);

                        Long count = 0L;


                        //columnList holds the columnMap for each row and column details
                        ArrayList<HashMap<String,Object>> columnList = new ArrayList<HashMap<String,Object>>();
                        // Each row's first cell stores its value under the header name and as
                        // columnValue.
                        HashMap<String,Object> columnMap1 = new HashMap<String,Object>();

                        //add firstColumn details
                        columnMap1.put(firstColumn, keyVal);
                        columnMap1.put("isData", true);
                        columnMap1.put("visible", true);
                        columnMap1.put("columnValue", keyVal);
                        columnMap1.put("COLUMNALIAS", firstColumn);
                        columnList.add(columnMap1);

                        for (int column = 0; column < columnNameList.size(); column++) {
                            HashMap<String,Object> columnMap = new HashMap<String,Object>();


                            //eg:key val may be: medium
                            String columnName = columnNameList.get(column);


                            // A cell with no count counts 0, and stored counts must be Long; each
                            // value adds to the row total, its column total and the grand total.
                            Long value = details.get(columnName) == null ? 0 : (Long) details.get(columnName);
                            columnWiseTotal.put(columnNameList.get(column), (columnWiseTotal.get(columnNameList.get(column)) == null ? value : columnWiseTotal.get(columnNameList.get(column)) + value));
                            count += value;
                            grandTotal += value;
                            //each column
                            columnMap.put("isData", true);




                            columnMap.put("visible", true);

                            columnMap.put("columnValue", value);
                            columnMap.put("COLUMNALIAS", columnName);

                            columnList.add(columnMap);
                        }
                        //add columnTotal details
                        HashMap<String,Object> columnMap3 = new HashMap<String,Object>();

                        // The last cell of each row holds that row's total.
                        columnMap3.put("Grand Total", count);                  //grand total
                        columnMap3.put("isData", true);
                        columnMap3.put("visible", true);
                        columnMap3.put("columnValue", count);
                        columnMap3.put("COLUMNALIAS", "Grand Total");
                        columnList.add(columnMap3);
                        rowMap.put("columnValues", columnList);
                        rowList.add(rowMap);
                        i++;
                    }
                    //add rowTotal
                    //holds each columnMap details and convert to array list
                    HashMap<String,Object> rowMap = new HashMap<String,Object>();


                    // The final row is labelled Grand Total and holds the column totals and the
                    // overall total.
                    ArrayList<HashMap<String,Object>> columnList = new ArrayList<HashMap<String,Object>>();
                    HashMap<String,Object> columnMap1 = new HashMap<String,Object>();

                    columnMap1.put(firstColumn, "Grand Total");
                    columnMap1.put("isData", true);
                    columnMap1.put("visible", true);
                    columnMap1.put("columnValue", "Grand Total");
                    columnMap1.put("COLUMNALIAS", firstColumn);
                    columnList.add(columnMap1);

                    for(int column=0; column < columnSize; column++) {
                        HashMap<String,Object> columnMap = new HashMap<String,Object>();


                        columnMap.put("isData", true);
                        columnMap.put("visible", true);
                        columnMap.put("columnValue", columnWiseTotal.get(columnNameList.get(column)));
                        // Cells of the total row use the alias unknown rather than the column
                        // names.
                        columnMap.put("COLUMNALIAS", "unknown");
                        columnList.add(columnMap);
                    }
                    HashMap<String,Object> columnMap3 = new HashMap<String,Object>();


                    columnMap3.put("Grand Total", grandTotal);                      //grand total
                    columnMap3.put("isData", true);
                    columnMap3.put("visible", true);
                    columnMap3.put("columnValue", grandTotal);
                    columnMap3.put("COLUMNALIAS", "Grand Total");
                    columnList.add(columnMap3);
                    rowMap.put("columnValues", columnList);
                    rowList.add(rowMap);
                }


                // An empty row list also covers an empty firstColValList, where no header columns
                // are built.
                if(rowList.size() == 0) {
                    tabInputParams.put("emptyTableMessage", rb.getString("adap.ChartUtil.No_Data_Available"));
                    tabInputParams.put("emptyTableMessage2",rb.getString("adap.Reports.ReportResultRows.Click_here_to_TroubleShoot"));
                    tabInputParams.put("emptyTableAction","emptyTableAction");
                }
                tabInputParams.put("isGetReportData", true);


                returnListMap.put("reportData", rowList);
                returnListMap.put("reportColumnList", tableColumnList);

                returnListMap.put("inputParams", reportInputParams);
            }
            // tabInputParams is returned even when no query ran or an error stopped the build.
            returnListMap.put("tabInputParams", tabInputParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return returnListMap;
    }

    /**
     * Stores value as the chart default for col in view cvId and answers 1; a failure is printed
     * and nothing is sent.
     */
    public void submitChartDefault(HttpServletRequest request, HttpServletResponse response) {
        try {
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            String value = reportReqData.optString("value");
            String col = reportReqData.optString("col");
            Long cvId = reportReqData.getLong("cvId");
            AuditReportAPI.getInstance().changeChartDefault(col, value, cvId);
            JsonResponse.getInstance().sendResponse(response,"1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	/**
	 * Counts the rows a tab would show, using the same parameter, time, business hour, file
	 * summary, search and OU delegation steps as getReportData. Only SQL views are counted here:
	 * for isDEView views the count stays 0, and getReportData takes their total from the query
	 * result. A stacked-chart inputData switches to the union count query. The code treats -1 from
	 * the count API as a failure, and any exception returns 0.
	 */
	public int getReportCount(JSONObject reportInputParams,
			JSONObject tabInputParams, AdventNetResourceBundle rb,
			ADAPAuthObject authObject, HttpServletRequest request)

	{
		int count = 0;
		try {
			Long cvId = tabInputParams.getLong("cvId");
			reportInputParams.getLong("reportId");
			String countSqlString = null;

			// deEnabled must be set before getInputParamsMap, which reads it with getBoolean.
			reportInputParams.put("deEnabled",
					DE.deLegacyViewHandler().isDEView(cvId));

			// getInputParamsMap also needs reportId, and objectInput when the domain is All.
			HashMap<String, Object> inputParamsMap = getInputParamsMap(reportInputParams);

			Boolean isRealTimeReport = false;
			if (reportInputParams.has("isRealTimeReport")) {
				isRealTimeReport = reportInputParams.getBoolean("isRealTimeReport");
			}
			String timeString = "";
			if (reportInputParams.has("domainChanged")
					&& reportInputParams.getBoolean("domainChanged")) {
				// The domain changed, so the chart selection (x value and
				// input data) is dropped.
				tabInputParams.remove("xColumnValue");
				tabInputParams.remove("inputData");
			}
			// inputData is read after the domain-change reset, so a changed domain is counted
			// without the chart selection.
			String inputData = tabInputParams.optString("inputData");
			if (!isRealTimeReport) {
				inputParamsMap.put("FROM", CommonUtil.getLongStrFromStr(reportInputParams
						.optString("startDate")));
				inputParamsMap.put("TO", CommonUtil.getLongStrFromStr(reportInputParams
						.optString("endDate")));
			} else {
				// The real-time parameters mirror getReportData; here genId is quoted as sent.
				if (reportInputParams.has("genId")) {
					inputParamsMap.put("guidStr",
							"'" + reportInputParams.optString("genId") + "'");
				}
				if (reportInputParams.has("userGuidStr")) {
					inputParamsMap.put("userGuidStr", JSONUtil.JSONArrayToString(
							new JSONArray(reportInputParams.optString("userGuidStr")),
							true,true));
				}
				if (reportInputParams.has("machineGuidStr")) {
					inputParamsMap.put("machineGuidStr", JSONUtil
							.JSONArrayToString(new JSONArray(reportInputParams
									.optString("machineGuidStr")) ,true,false));
				}
				reportInputhandlingForAnalytics(reportInputParams, inputParamsMap, rb);
			}
			if(reportInputParams.has("threatMachineName")) {
				inputParamsMap.put("threatMachineName",reportInputParams.optString("threatMachineName"));
			}

			// tableViewConfig must be an object in reportInputParams.
			HashMap<String, Object> tableViewConfig = JSONUtil.JSONObjectToMap((JSONObject) reportInputParams
					.get("tableViewConfig"));
			// With no sort column the view's configured sort, order and page length are all
			// applied.
			if (!tabInputParams.has("sortColumn")
					|| tabInputParams.get("sortColumn") == null) {
				String sortColumn = (String) tableViewConfig.get("SORTCOLUMN");
				String sortOrder = (String) tableViewConfig.get("SORTORDER");
				Integer rangeValue = (Integer) tableViewConfig.get("PAGELENGTH");
				tabInputParams.put("sortColumn", sortColumn);
				tabInputParams.put("sortOrder", sortOrder);
				tabInputParams.put("rangeValue", rangeValue);
			}

			// A stacked-chart selection turns the count into a union count built from the view's
			// graph query id.
			if (inputData != null && !inputData.equals("")) {
				DataObject cvDO = AUDCustomViewAPI.getInstance().getGraphDO(cvId);
				Row row = cvDO.getRow("AUDSQLQuery");
				long queryId = (Long) row.get("QUERY_ID");
				countSqlString = ADAPSQLQueryUtil.getUnionQueryStackedBarChart(inputData, "countString", queryId);
			}
			String searchCriteria = null;

			Integer businessHour = reportInputParams.optInt("businessHour");

			// Same mapping as getBusinessHourString; any other number leaves an empty string.
			String businessHourString = "";
			if (businessHour != null) {
				if (businessHour == 0) {
					businessHourString = "false";
				} else if (businessHour == 1) {
					businessHourString = "business";
				} else if (businessHour == 2) {
					businessHourString = "nonbusiness";
				}
			}
			String businessCriteria = ADAPSQLQueryAPI.getInstance().getBusinessSearchCriteria(businessHourString,true);
			if ( businessCriteria != null
					&& cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15092"))) {
				String oper = " and ";
				if( ! businessHourString.equalsIgnoreCase("business") ) {
					oper = " or ";
				}
				businessCriteria = "("+businessCriteria+ oper +businessCriteria.replaceAll("time_generated", "outtime")+")";
			}

			// The visible column list is needed by getSearchCriteria, which matches searches by
			// column alias.
			ArrayList<HashMap<String, Object>> tableAllColumnList = ReportUtil
					.getInstance().getVisibleColumnList(cvId, true, true,
							true,
							tabInputParams.optString("sortColumn")
									.toString(),
							tabInputParams.optString("sortOrder"), rb);

			String fileSummaryCriteria = ReportHandlerUtil.getInstance()
					.getFileSummaryCriteria(tabInputParams);

			if (!fileSummaryCriteria.isEmpty()) {

				// isDEView views build the pair as sent; SQL views pass both key and value through
				// sanitizeInputUsingCrit.
				if (DE.deLegacyViewHandler().isDEView(cvId)) {
					searchCriteria = fileSummaryCriteria
							+ " AND "
							+tabInputParams
									.optString("fileSummarySearchKey")
							+ "='"
							+ tabInputParams
									.optString("fileSummarySearchValue") + "'";
				} else {
					searchCriteria = fileSummaryCriteria
							+ " AND "
							+ CommonUtil.sanitizeInputUsingCrit(tabInputParams
									.optString("fileSummarySearchKey"), false, false,true)
							+ "='"
							+ CommonUtil.sanitizeInputUsingCrit(tabInputParams
									.optString("fileSummarySearchValue"), true, false,true) + "'";

				}

				String addnsearchCriteria = getSearchCriteria(
						tabInputParams, tableAllColumnList, true);

				if (addnsearchCriteria != null) {
					searchCriteria = searchCriteria + " AND "
							+ addnsearchCriteria;
				}
			} else {

				searchCriteria = getSearchCriteria(tabInputParams,
						tableAllColumnList, true);

			}
			// Business hours join the criteria here for every view, while getReportData adds them
			// to the criteria only for SQL views.
			if(businessCriteria != null) {
				if( searchCriteria != null ) {
					searchCriteria = searchCriteria + " AND "+businessCriteria;
				}else {
					searchCriteria = businessCriteria;
				}
			}
			// catchException false is passed to the count query, as getReportData passes it to the
			// row query.
			inputParamsMap.put("catchException", "false");
			inputParamsMap = ReportHandler.addOUDelegation(authObject,reportInputParams.optString("domainName"),inputParamsMap);
			Long gpoCvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:7016");
			if(cvId.equals(gpoCvId)){
				String guidStr = (String)inputParamsMap.get("guidStr");
				if(guidStr != null){
					guidStr = guidStr.replaceAll("\\%", "");
					inputParamsMap.put("guidStr", guidStr);
				}
			}
			if(searchCriteria != null && cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:30101"))){
				searchCriteria = searchCriteria.replace("time_generated", "LAST_ACCESS_TIME");
			}

			// Build the criteria from the user names listed in users.csv in the working directory.
			if(tabInputParams.optString("searchCriteria").contains("getfromcsv") || 
					(tabInputParams.has("advSearchData") && tabInputParams.getJSONObject("advSearchData").optString("searchQuery").contains("getfromcsv"))){
				// The same users.csv expansion as getReportData, here with the scanner closed
				// afterwards.
				Scanner sc= new Scanner(new File(System.getProperty("user.dir")+File.separator+"users.csv"));
				String query = "( USER_PRINCIPAL_NAME LIKE '%"+ CommonUtil.sanitizeInputUsingCrit(sc.next(),true,true,true) +"%'";
				while(sc.hasNext()){
					query=query.concat(" OR USER_PRINCIPAL_NAME LIKE '%"+CommonUtil.sanitizeInputUsingCrit(sc.next(),true,true,true) +"%'");
				}
				sc.close();
				query=query.concat(" )");
				tabInputParams.put("searchCriteria", query);
				searchCriteria = query;
			}
			if (!DE.deLegacyViewHandler().isDEView(cvId)) {
				if (countSqlString != null) {
					count = AuditReportAPI.getInstance().getReportCount(cvId,
							searchCriteria, inputParamsMap, countSqlString);
				} else {
					// Without a union count the criteria is finished by
					// ReportHandlerUtil.getSearchCriteria, which also receives the request here.
					searchCriteria = ReportHandlerUtil.getInstance().getSearchCriteria(tabInputParams,
							searchCriteria, DE.deLegacyViewHandler().isDEView(cvId),request);
					count = AuditReportAPI.getInstance().getReportCount(cvId,
							searchCriteria, inputParamsMap);
				}

			}
			// A failed count is shown as the contact-support message and reported as 0.
			if (count == -1) {
				tabInputParams.put("emptyTableMessage", rb.getString("adap.AUDReports.error_while_executing_query_contact_support"));
				count = 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * Answers a count-only request: writes domain, reportId and cvId into the report and tab
	 * params, calls getReportCount, and returns the tab with totalCount. reportId and cvId must be
	 * top-level keys, and a failure is only printed.
	 */
	public void getReportDataCount(HttpServletRequest request,
			HttpServletResponse response) {
		try {

			ADAPAuthObject authObject = (ADAPAuthObject) request.getSession().getAttribute(
					"ADAP_AUTH_OBJ");
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance()
					.getBundle(request);
			JSONObject reportReqData = null;
			if(request.getParameter("data") != null) {
				reportReqData = new  JSONObject(request.getParameter("data"));
			}else if(request.getParameter("JSONString") != null) {
				reportReqData = new  JSONObject(request.getParameter("JSONString"));
			}
			JSONObject tabInputParams = reportReqData
					.getJSONObject("tabInputParams");
			JSONObject reportInputParams = null;
			reportInputParams = reportReqData
					.getJSONObject("reportInputParams");
			String domainName = reportReqData.optString("domainName","");
			reportInputParams.put("domainName", domainName);
			Long reportId = reportReqData.getLong("reportId");
			reportInputParams.put("reportId", reportId);
			Long cvId = reportReqData.getLong("cvId");
			tabInputParams.put("cvId", cvId);

			int count = getReportCount(reportInputParams,
					tabInputParams, rb, authObject, request);
			tabInputParams.put("totalCount", count);
			HashMap<String, Object> returnListMap = new HashMap<String, Object>();
			returnListMap.put("tabInputParams", tabInputParams);
			String responseString = APIUtil.getInstance().mapToJSONString(
					new HashMap<String, Object>(returnListMap));
			JsonResponse.getInstance().sendResponse(response, responseString);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public JSONObject getReportChartData(HttpServletRequest request,HttpServletResponse response){
	    // Sends the chart JSON in the response and returns null.
	    return getReportChartData(request,response,true);

	}


    /**
     * Builds the chart of a report tab. ReportChartUtil.getReportGraphSQLString supplies the graph
     * definition; an object-input report without a selection fetches no data. isDEView views query
     * through DEParams with the graph's DRQuery, others run the graph SQL. It then formats time
     * axes as dates, lists alternative chart types, decides whether the graph can still be added
     * to the dashboard and, for bubble maps, colours each point by quartile. A view without a
     * graph gets empty lists; errors return null without a reply.
     */
    public JSONObject getReportChartData(HttpServletRequest request, HttpServletResponse response,
                                         boolean sendResponse) {
        try {
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            ADAPAuthObject authObject = (ADAPAuthObject) request.getSession().getAttribute("ADAP_AUTH_OBJ");

            JSONObject reportReqData = null;
            if (request.getParameter("data") != null) {
                reportReqData = new JSONObject(request.getParameter("data"));
            }

            // Only data is read here, not JSONString; a drill-down attribute overrides it.
            if (reportReqData == null || request.getAttribute("drillDownReport") != null) {
                reportReqData = new JSONObject((String) request.getAttribute("data"));
            }

            if (reportReqData == null) {
                throw new Exception("Invalid Request");
            }
            JSONObject reportInputParams = reportReqData.getJSONObject("reportInputParams");
            JSONObject tabInputParams = reportReqData.getJSONObject("tabInputParams");
            String domainName = reportReqData.optString("domainName", "");
            reportInputParams.put("domainName", domainName);
            Long cvId = reportReqData.getLong("cvId");
            tabInputParams.put("cvId", cvId);
            // For this fixed view the UWH flags are set before getInputParamsMap reads isUWH.
            if (cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15092"))) {
                reportInputParams.put("escape", false);
                reportInputParams.put("isUWH", true);
            }
            Long reportId = reportReqData.getLong("reportId");

            reportInputParams.put("reportId", reportId);
            reportInputParams.put("deEnabled", DE.deLegacyViewHandler().isDEView(cvId));

            HashMap<String, Object> inputParamsMap = getInputParamsMap(reportInputParams);

            Integer businessHour = reportInputParams.optInt("businessHour");
            String businessHourString = "";
            if (businessHour != null) {
                if (businessHour == 0) {
                    businessHourString = "false";
                } else if (businessHour == 1) {
                    businessHourString = "business";
                } else if (businessHour == 2) {
                    businessHourString = "nonbusiness";
                }
            }

            String businessCriteria = ADAPSQLQueryAPI.getInstance().getBusinessSearchCriteria(businessHourString, true);

            if (businessCriteria != null && cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig",
                    "AUDCVConfig:cv_id:15092"))) {
                String oper = " and ";
                if (!businessHourString.equalsIgnoreCase("business")) {
                    oper = " or ";
                }
                businessCriteria = "(" + businessCriteria + oper
                        + businessCriteria.replaceAll("time_generated", "outtime") + ")";
            }
            // For this fixed view the business criteria is renamed to LAST_ACCESS_TIME, as
            // getReportData does with its criteria.
            if (businessCriteria != null && cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:30101"))) {
                businessCriteria = businessCriteria.replace("time_generated", "LAST_ACCESS_TIME");
            }

            inputParamsMap = addOUDelegation(authObject, reportInputParams.optString("domainName"), inputParamsMap);
            // The graph definition comes back with business hours applied; an empty map means the
            // view has no graph.
            HashMap<String, Object> graphMap = ReportChartUtil.getInstance().getReportGraphSQLString(cvId, inputParamsMap,
                    businessCriteria, rb);

            JSONObject jsonobj = null;
            HashMap<String, Object> graphData = new HashMap<String, Object>();
            graphData.put("domainName", reportInputParams.optString("domainName"));
            if (!graphMap.isEmpty()) {

                // graphOptID, viewname, charttype and limitValue come from the graph definition;
                // limitValue is text.
                Long graphOptId = (Long) graphMap.get("graphOptID");
                String graphName = (String) graphMap.get("viewname");
                String chartType = (String) graphMap.get("charttype");
                String objectName = (String) inputParamsMap.get("objectName");
                String limitValue = (String) graphMap.get("limitValue");
                JSONObject tabChartData = reportReqData.optJSONObject("tabChartData");

                // A chart type chosen on the tab overrides the graph's own.
                if (tabChartData != null && tabChartData.has("chartType")) {
                    chartType = tabChartData.optString("chartType");
                }

                // The same gate as getReportData: object-input reports fetch chart data only with
                // an object name or select-all.
                if (!(reportInputParams.getBoolean("objectInput")) || (objectName != null && objectName.length() > 0)
                        || (inputParamsMap.containsKey("allObjectSelected") && ((String) inputParamsMap
                        .get("allObjectSelected")).equalsIgnoreCase("true"))) {
                    if (DE.deLegacyViewHandler().isDEView(cvId)) {
                        DEParams deParams = getDEParams(inputParamsMap, tabInputParams, reportInputParams);
                        // limitValue defaults to 25 points.
                        deParams.viw.chart.limit = limitValue == null ? 25 : Integer.parseInt(limitValue);
                        deParams.viw.chart.type = chartType;
                        deParams.viw.query.obj = (DRQuery) graphMap.get("deQuery");
                        String sortOrder = (String) graphMap.get("sortOrder");
                        // The tab's table sort is cleared; the chart sorts by ADAPCOUNT when the
                        // graph has a sort order.
                        deParams.viw.query.sort_col_list.clear();
                        deParams.viw.query.sort_col_order.clear();
                        if (sortOrder != null && !sortOrder.isEmpty()) {
                            deParams.viw.query.sort_col_list.add("ADAPCOUNT");
                            deParams.viw.query.sort_col_order.add(sortOrder);
                        }
                        // The OU clause is set as search text and also added with AND to the
                        // graph's query object.
                        if (deParams.viw.extra_params.containsKey("OU_GUID")) {
                            deParams.viw.query.search_text = "USER_OU_GUID:{{:OU_GUID:}}";
                            deParams.viw.query.obj.addSearchStr(deParams.viw.query.search_text, "AND");
                        }
                        // The chart data is the chartData entry of the query result.
                        HashMap<String, Object> resultMap = DE.reportViewActions().getChartData(deParams, null);
                        jsonobj = (JSONObject) resultMap.get("chartData");
                    } else {
                        // SQL views run the graph SQL through getReportGraphValues with the chosen
                        // chart type and name.
                        jsonobj = ReportHandlerUtil.getInstance().getReportGraphValues((String) graphMap.get("sqlString"),
                                false, chartType, graphName, graphMap);
                    }
                }

                JSONArray chartInputs = new JSONArray();

                String[] chartInputNames = null;
                String[] chartInputValues = null;
                String[] chartInputClasses = null;
				String headingName = (String) graphMap.get("graphTitle");

                // Bar and pie charts can switch among three types, stacked charts between two; the
                // entry for the current type is named active.
                if (chartType.equalsIgnoreCase("verticalbar3d") || chartType.equalsIgnoreCase("horizontalbar3d")
                        || chartType.equalsIgnoreCase("pie3d")) {
                    chartInputNames = new String[]{"", "", ""};
                    chartInputValues = new String[]{"verticalbar3d", "horizontalbar3d", "pie3d"};
                    chartInputClasses = new String[]{"chart1", "chart2", "chart3"};
                } else if (chartType.equalsIgnoreCase("stackedverticalbar3d")
                        || chartType.equalsIgnoreCase("stackedhorizontalbar3d")) {
                    chartInputNames = new String[]{"", ""};
                    chartInputValues = new String[]{"stackedverticalbar3d", "stackedhorizontalbar3d"};
                    chartInputClasses = new String[]{"chart1", "chart2"};
                }

                if (chartInputNames != null) {
                    for (int i = 0; i < chartInputNames.length; i++) {
                        if (chartType.equalsIgnoreCase(chartInputValues[i])) {
                            chartInputNames[i] = "active";
                        }
                        JSONObject obj = new JSONObject();
                        obj.put("name", chartInputNames[i]);
                        obj.put("value", chartInputValues[i]);
                        obj.put("class", chartInputClasses[i]);
                        chartInputs.put(obj);
                    }
                }

                String xlabel = (String) graphMap.get("xlabel");
                String ylabel = (String) graphMap.get("ylabel");
                String xcolumn = (String) graphMap.get("xcolumn");
                String mcolumn = (String) graphMap.get("mColumn");

                // The first column with a DATE_FORMAT sets the date pattern, else MMM dd,yyyy
                // hh:mm:ss a is used, in the zone from TimeUtil.getTimeZoneId.
                if (jsonobj != null && !jsonobj.isEmpty()) {
                    String timeZoneId = TimeUtil.getTimeZoneId();
                    String dateFormat = "MMM dd,yyyy hh:mm:ss a";
                    ArrayList columnsList = AUDCustomViewAPI.getInstance().getAllColumns(cvId);
                    for (Object columnObject : columnsList) {
                        HashMap hashMap = (HashMap) columnObject;
                        String date = (String) hashMap.get("DATE_FORMAT");
                        if (date != null) {
                            dateFormat = date;
                            break;
                        }
                    }
                    String charType = (String) graphMap.get("charttype");
                    // An x column starting with time_generated has epoch-second labels, each
                    // formatted as a date, and 0 or less becomes -. For timeseries, line and
                    // stacked vertical bars with time in the series, the series names are
                    // formatted the same way; that test reads charttype from the graph, not a tab
                    // override.
                    if (xcolumn.startsWith("time_generated")) {
                        JSONArray xList = jsonobj.getJSONArray("xList");
                        ArrayList<String> list = new ArrayList<String>();
                        for (int i = 0; i < xList.length(); i++) {
                            // Each label must parse as a long.
                            Long time = Long.parseLong(xList.optString(i));
                            String value = time > 0 ? TimeUtil.formatDate(time * 1000, dateFormat, timeZoneId) : "-";
                            list.add(value);
                        }
                        xList = new JSONArray(list);
                        jsonobj.remove("xList");
                        jsonobj.put("xList", xList);
                    } else if (((mcolumn != null && mcolumn.equals("time_generated")) || xcolumn
                            .endsWith("time_generated"))
                            && (charType.equals("timeseries") || charType.equals("line") || charType
                            .equals("stackedverticalbar3d"))) {
                        JSONArray yList = jsonobj.getJSONArray("yList");
                        for (int i = 0; i < yList.length(); i++) {
                            JSONObject obj = yList.getJSONObject(i);
                            Long time = Long.parseLong(obj.optString("name"));
                            String value = time > 0 ? TimeUtil.formatDate(time * 1000, dateFormat, timeZoneId) : "-";
                            obj.remove("name");
                            obj.put("name", value);
                        }
                    }

                }

                // chartType and defaultChartType both carry the type in use, which may be the
                // tab's override.
                graphData.put("graphData", jsonobj);
                graphData.put("xlabel", xlabel);
                graphData.put("ylabel", ylabel);
                graphData.put("graphTitle", headingName);
                graphData.put("chartInputList", chartInputs);
                graphData.put("graphOptId", graphOptId);
                graphData.put("cvID", cvId);
                graphData.put("chartType", chartType);
                graphData.put("defaultChartType", chartType);
                graphData.put("limitValue", limitValue);
                graphData.put("isHomeGraph", false);
                // graphId and graphName are derived from graphOptId, for example graphId_42.
                graphData.put("graphId", "graphId_" + graphOptId);
                graphData.put("graphName", "graphName_" + graphOptId);
                // The chart size is fixed at 550 by 300.
                graphData.put("width", 550);
                graphData.put("height", 300);
                graphData.put("isChartNotEmpty", true);

                JSONArray xList = null;
                String xValue = null;
                if(chartType.equalsIgnoreCase("bubblemap")){
                    graphData.put("isChartNotEmpty", true);
                }
                else{
                    if (jsonobj != null) {
                        xList = jsonobj.getJSONArray("xList");
                        xValue = xList.optString(0);
                    }

                    // An empty, null or "null" first x label marks the chart empty; bubble maps
                    // always count as filled.
                    if (xValue == null || xValue.equals("") || xValue.equals("null")) {
                        graphData.put("isChartNotEmpty", false);
                    }
                }

                // The graph counts as added when AuditReportAPI.isThisGraphAdded says so or its id
                // is in GRAPH_OPT_ID; technicians without the home tab action, and category type
                // 80, never get the add option.
                int index = Arrays.binarySearch(GRAPH_OPT_ID, graphOptId);
                if (AuditReportAPI.isThisGraphAdded(graphOptId) || index >= 0) {
                    graphData.put("isGraphNotAdded", false);
                } else {
                    graphData.put("isGraphNotAdded", true);
                }

                ArrayList<Long> userActions = authObject.getUserActins();

                if (!userActions.contains(TDConstants.HOME_TAB_ID)) {
                    graphData.put("isGraphNotAdded", false);
                }

                if (reportInputParams.has("reportCategoryType") &&
                        reportInputParams.getInt("reportCategoryType") == 80) {
                    graphData.put("isGraphNotAdded", false);
                }
                // reportDetailsMap must hold REPORT_CATEGORY_ID, and reportId must be numeric.
                graphData.put("report_category_id", reportInputParams.getJSONObject("reportDetailsMap")
                        .get("REPORT_CATEGORY_ID"));
                graphData.put("reportId", reportInputParams.getInt("reportId"));
                String timeString = timeStringCalculation(reportInputParams, rb);

                graphData.put("timeString", timeString);

                if (chartType.equals("bubblemap")) {
                    JSONArray mapData = new JSONArray();
                    // The bubble map reads xList and yList from the chart data built above.
                    JSONArray xData = (JSONArray) ((JSONObject) graphData.get("graphData")).get("xList");
                    JSONArray yData = (JSONArray) ((JSONObject) graphData.get("graphData")).get("yList");

                    ObjectMapper objectMapper = new ObjectMapper();
                    int[] numbers = new int[0];
                    try {
                        // yList is read as an int array through Jackson; a parse failure leaves it
                        // empty.
                        numbers = objectMapper.readValue(yData.toString(), int[].class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Points below the first quartile, above the third and in between each get one
                    // of three fixed colours.
                    double low = getQuartile(numbers, 0.25);
                    getQuartile(numbers, 0.5);
                    double high = getQuartile(numbers, 0.75);

                    for (int i = 0; i < xData.length(); i++) {
                        JSONObject jsonObject = new JSONObject();
                        // A missing x value uses the code AQ.
                        String loc = "AQ";
                        if (xData.get(i) != null) {
                            loc = xData.get(i).toString();
                        }
                        // z is the point's count and code its x value.
                        jsonObject.put("z", yData.get(i));
                        jsonObject.put("code", loc);
                        if (yData.getInt(i) < low) {
                            jsonObject.put("color", "#32CD32");
                        } else if (yData.getInt(i) > high) {
                            jsonObject.put("color", "#FF4500");
                        } else {
                            jsonObject.put("color", "#FFD700");
                        }
                        mapData.put(jsonObject);
                    }

                    graphData.put("chartType", "bubblemap");
                    // joinBy pairs the map key iso-a2 with each point's code field.
                    graphData.put("joinBy", new String[]{"iso-a2", "code"});
                    graphData.put("mapData", mapData);
                    graphData.put("showCountryNames", true);
                    // The tooltip text uses the {point.name} and {point.z} placeholders of the
                    // chart library.
                    graphData.put("pointFormat", "Count value for <b>{point.name}</b> is {point.z}");
                }

                HashMap<String, Object> returnListMap = new HashMap<String, Object>();
                returnListMap.put("chartData", graphData);
                returnListMap.put("inputParams", reportInputParams);
                if (sendResponse) {
                    String jsonString = APIUtil.getInstance().mapToJSONString(new HashMap<Object, Object>
                            (returnListMap));
                    JsonResponse.getInstance().sendResponse(response, jsonString);
                    return null;
                } else {
                    return APIUtil.getInstance().mapToJSONObject(new HashMap<Object, Object>(returnListMap));
                }

            } else {
                // Without a graph the reply has empty lists, no title or id, and isChartNotEmpty
                // false.
                String chartType = (String) graphMap.get("charttype");
                String xlabel = "";
                String ylabel = "";
                JSONObject reportObj = new JSONObject();
                ArrayList<String> xlist = new ArrayList<String>();
                ArrayList<Long> ylist = new ArrayList<Long>();
                reportObj.put("xList", new JSONArray(xlist));
                reportObj.put("yList", new JSONArray(ylist));

                graphData.put("graphData", reportObj);
                graphData.put("xlabel", xlabel);
                graphData.put("ylabel", ylabel);
                graphData.put("graphTitle", "");
                graphData.put("graphOptId", "");
                graphData.put("cvID", cvId);
                graphData.put("chartType", chartType);
                graphData.put("isHomeGraph", false);
                graphData.put("isChartNotEmpty", false);
                graphData.put("reportId", reportInputParams.getInt("reportId"));
                String timeString = timeStringCalculation(reportInputParams, rb);

                graphData.put("timeString", timeString);

                HashMap<String, Object> returnListMap = new HashMap<String, Object>();
                returnListMap.put("chartData", graphData);
                returnListMap.put("inputParams", reportInputParams);
                if (sendResponse) {
                    String jsonString = APIUtil.getInstance().mapToJSONString(new HashMap<Object, Object>
                            (returnListMap));
                    JsonResponse.getInstance().sendResponse(response, jsonString);
                    return null;
                } else {
                    return APIUtil.getInstance().mapToJSONObject(new HashMap<Object, Object>(returnListMap));
                }
            }
        } catch (Exception e) {
            // Errors are printed and null returned; with sendResponse nothing is written.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Position (n + 1) * q, counted from 1; a whole position returns that element, otherwise the
     * mean of its two neighbours. Example: n = 7, q = 0.25 gives position 2 and returns
     * numbers[1]; n = 4, q = 0.25 gives 1.25 and returns the mean of numbers[0] and numbers[1].
     */
    private static double getQuartile(int[] numbers, double quartile) {
        double position = (numbers.length + 1) * quartile;
        int lowerIndex = (int) Math.floor(position) - 1;
        int upperIndex = (int) Math.ceil(position) - 1;
        if (lowerIndex == upperIndex) {
            return numbers[lowerIndex];
        }
        return (numbers[lowerIndex] + numbers[upperIndex]) / 2.0;
    }

    /**
     * Returns the range text for a report: the realTime text for real-time or analytics reports,
     * otherwise From/To text from startDate and endDate after recomputing them from the chosen
     * period when getTime is set. The recomputed dates are written back into reportInputParams. On
     * failure the timeString already in the params, or an empty string, is returned.
     */
    public String timeStringCalculation(JSONObject reportInputParams, AdventNetResourceBundle rb) throws Exception {
        String timeString = "";
        if (reportInputParams.has("timeString")) {
            timeString = reportInputParams.getString("timeString");
        }
        Boolean isRealTimeReport = false;
        try {
            if (reportInputParams.has("isRealTimeReport")) {
                isRealTimeReport = reportInputParams.getBoolean("isRealTimeReport");
            }
            HashMap<String, Object> inputParams = new HashMap<String, Object>();
            if (isRealTimeReport || reportInputParams.has("isAnalytics")) {
                timeString = rb.getString("adap.common.text.realTime");
            } else {
                // customPeriod keeps the sent dates; other periods are recomputed only when
                // getTime is set.
                if (!(reportInputParams.optString("chosenServerValue").equalsIgnoreCase("customPeriod")) && (reportInputParams.optBoolean("getTime"))) {
                    inputParams.put("inputDays", reportInputParams.optString("chosenServerValue"));
                    HashMap<String, Object> periodMap = ReportHandlerUtil.getInstance().setTimePeriod(inputParams);
                    reportInputParams.put("startDate", periodMap.get("FROM"));
                    reportInputParams.put("endDate", periodMap.get("TO"));
                }
                // Both dates are epoch seconds, multiplied by 1000 for formatDate.
                timeString = rb.handleGetObject("adap.Reports.AuditReports.From_Time_To_Time", new String[]{
                        TimeUtil.formatDate(Long.valueOf(Long.parseLong(reportInputParams.optString("startDate")) *
                                1000)),
                        TimeUtil.formatDate(Long.valueOf(Long.parseLong(reportInputParams.optString("endDate")) * 1000))
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return timeString;
    }

    public void reportGraphUnderlyingData(HttpServletRequest request, HttpServletResponse response) {
        // Sends the reply and runs the queries.
        reportGraphUnderlyingData(request, response, true, true);
    }


    /**
     * Builds the report rows behind a selected graph point, together with the column list and
     * search options, and records an audit entry.
     *
     * Input is read from the "data" or "JSONString" request parameter:
     *   { domainName, cvId, reportId, tabChartData,
     *     reportInputParams / inputParams { reportId, reportDetailsMap, startDate, endDate, tableViewConfig, businessHour },
     *     tabInputParams { cvId, graphOptId, inputData, startValue, rangeValue, restoreRequestEnabled, sortColumn, sortOrder, tabChartData } }
     *
     * Output: { reportData, reportColumnList, tableSearchOptions, inputParams, tabInputParams }
     *
     * @param request
     * @param response
     * @param sendResponse when true the result is written to the response and null is returned
     * @param isQueryExecutionNeeded when false no report rows are fetched
     * @return the result, or null when it was sent or an error occurred
     */
    public JSONObject reportGraphUnderlyingData(HttpServletRequest request, HttpServletResponse response, boolean sendResponse, boolean isQueryExecutionNeeded) {
        try {
            ADAPAuthObject authObject = (ADAPAuthObject) request.getSession().getAttribute("ADAP_AUTH_OBJ");
            AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            JSONObject reportReqData = null;
            if (request.getParameter("data")!=null){
                reportReqData = new JSONObject(request.getParameter("data"));
            }else if(request.getParameter("JSONString") != null) {
                reportReqData = new JSONObject(request.getParameter("JSONString"));
            }
            JSONObject reportInputParams = null;
            if(reportReqData.has("reportInputParams")) {
                reportInputParams = reportReqData.getJSONObject("reportInputParams");
            }else if(reportReqData.has("inputParams")) {
                reportInputParams = reportReqData.getJSONObject("inputParams");
            }
            String domainName  = reportReqData.optString("domainName", "");
            // With neither reportInputParams nor inputParams in the request this put throws and
            // the method returns null.
            reportInputParams.put("domainName",domainName);
            JSONObject tabInputParams = null ;
            tabInputParams = reportReqData.getJSONObject("tabInputParams");
            JSONObject tabChartData = null;
            if(reportReqData.has("tabChartData")){
                 tabChartData = reportReqData.getJSONObject("tabChartData");
            }else if(tabInputParams.has("tabChartData")){
                 // One of the two must be present, because xlabel is read from tabChartData
                 // further down.
                 tabChartData = new JSONObject(tabInputParams.getJSONObject("tabChartData"));
            }
            // The top-level reportId and cvId win over the nested ones.
            Long reportId = 0l;
            if(reportReqData.has("reportId")) {
                reportId = reportReqData.getLong("reportId");
            }else {
                reportId = reportInputParams.getLong("reportId");
            }
            reportInputParams.put("reportId", reportId);
            JSONObject reportDetailsMap = reportInputParams.getJSONObject("reportDetailsMap");
            Long cvId = 0l;
            if(reportReqData.has("cvId")) {
                cvId = reportReqData.getLong("cvId");
            }else {
                cvId = tabInputParams.getLong("cvId");
            }
            tabInputParams.put("cvId", cvId);
            // deEnabled must be set before getInputParamsMap reads it.
            reportInputParams.put("deEnabled", DE.deLegacyViewHandler().isDEView(cvId));
            HashMap<String, Object> inputParamsMap = getInputParamsMap(reportInputParams);

            HashMap<String, Object> tableViewConfig = JSONUtil.JSONObjectToMap((JSONObject) reportInputParams.get("tableViewConfig"));

            // Any earlier search is dropped, so the underlying data is filtered by the chart point
            // alone.
            tabInputParams.remove("searchCriteria");
            
            // Fall back to the view's configured sort when none was requested
            if (!tabInputParams.has("sortColumn") || tabInputParams.get("sortColumn") == null) {
            	String sortColumn= (String) tableViewConfig.get("SORTCOLUMN");
            	String sortOrder= (String) tableViewConfig.get("SORTORDER");
            	
            	tabInputParams.put("sortColumn", sortColumn);
            	tabInputParams.put("sortOrder", sortOrder);

            }
            

            // The column list receives the settled sort and the tab's restoreRequestEnabled flag.
            ArrayList<HashMap<String, Object>> tableAllColumnList = ReportUtil.getInstance().getVisibleColumnList(cvId, Boolean.valueOf(true), true, true, tabInputParams.optString("sortColumn").toString(), tabInputParams.optString("sortOrder"), tabInputParams.optBoolean("restoreRequestEnabled"), rb);            				
            Boolean isSearch = false;
            reportInputParams.put("isSearch", isSearch);
            // graphOptId must be numeric text.
            Long graphOptId = Long.parseLong(tabInputParams.optString("graphOptId"));
            String inputData = tabInputParams.optString("inputData");
            // SQL views pass inputData through sanitizeInputUsingCrit before it reaches the query.
            if(!DE.deLegacyViewHandler().isDEView(cvId)) {
                inputData = CommonUtil.sanitizeInputUsingCrit(inputData,false,false,true);
            }
            JSONObject timeSeriesMap = new JSONObject();
            timeSeriesMap.put("startDate", CommonUtil.getLongStrFromStr(reportInputParams.getString("startDate")));
            timeSeriesMap.put("endDate", CommonUtil.getLongStrFromStr(reportInputParams.getString("endDate")));
            // The point filter xColumnValue is built from the graph id, inputData and the report's
            // start and end values.
            String xColumnValue = AuditDEReportAPI.getInstance().getXColumnValue(cvId, graphOptId, inputData, timeSeriesMap);

            Integer businessHour = reportInputParams.optInt("businessHour");
            String businessHourString="";
            
            
            if(businessHour!=null) {
            	if(businessHour.intValue()==0) {
            		businessHourString="false";
            	}
            	else if(businessHour.intValue()==1) {
            		businessHourString="business";
            	}
            	else if(businessHour.intValue()==2) {
            		businessHourString="nonbusiness";
            	}
            }

            String businessCriteria = ADAPSQLQueryAPI.getInstance().getBusinessSearchCriteria(businessHourString,true);
            
            // For this view the business/non-business criteria is checked on both the in time and the out time
            if(businessCriteria != null && cvId.equals(DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15092"))){
            	String oper=" and ";
            	if(!businessHourString.equalsIgnoreCase("business")) {
            		oper=" or ";
            	}
            	businessCriteria= "(" + businessCriteria + oper + businessCriteria.replaceAll("time_generated", "outtime") + ")";

            }
            
            // SQL views add the business criteria to the point filter; isDEView views get hours
            // through DEParams.
            if (businessCriteria != null && xColumnValue != null && !DE.deLegacyViewHandler().isDEView(cvId)) {
                xColumnValue = xColumnValue + " AND " + businessCriteria;
            }
            
            inputParamsMap = addOUDelegation(authObject, reportInputParams.optString("domainName"), inputParamsMap);
            int count =0;
            ArrayList reportsList = new ArrayList();
            if (isQueryExecutionNeeded) {
                if(DE.deLegacyViewHandler().isDEView(cvId)) {
                    DEParams deParams = getDEParams(inputParamsMap,tabInputParams,reportInputParams);
                    // The filter is split on AND into key:value tokens; a value that is a quoted
                    // escaped dash becomes a kind-2 clause with *, as in getReportData's file
                    // summary. A filter that is null or starts with null returns no rows.
                    if(xColumnValue!=null&&!xColumnValue.startsWith("null")) {                                         //No I18N
                        String[] andTokens = xColumnValue.split(" AND ");
                        xColumnValue = "";                                                      //No I18N
                        int tokenIndex = 0;
                        for(String andToken : andTokens) {
                            andToken = andToken.trim();
                            String[] searchTokens = andToken.split(":");
                            String searchVal = searchTokens[1];
                            if(searchVal.equals("\"\\-\"")){                                         //No I18N
                                searchVal="*";                                                  //No I18N
                                andToken = DRQuery.buildSingleQueryClauseStr(searchTokens[0],searchVal,2,false,false);        //No I18N
                            }
                            // Tokens are rejoined with AND after the dash rewrite.
                            if(tokenIndex == 0) {
                                xColumnValue = andToken;
                            }else {
                                xColumnValue = xColumnValue + " AND "+andToken;                 //NO I18N
                            }
                            tokenIndex++;
                        }
                        deParams.viw.query.search_text = xColumnValue;
                        if(deParams.viw.extra_params.containsKey("OU_GUID")) {          //No I18N
                            if(deParams.viw.query.search_text == null) {
                                deParams.viw.query.search_text = "USER_OU_GUID:{{:OU_GUID:}}";      //No I18N
                            }else {
                                deParams.viw.query.search_text = deParams.viw.query.search_text+" AND USER_OU_GUID:{{:OU_GUID:}}";        //No I18N
                            }
                        }
                        // The visible columns are fetched again to shape the query result.
                        HashMap<String, Object> resultMap = DE.reportViewActions().getQueryResult(deParams, AuditReportAPI.getInstance().getVisibleColumnList(cvId));
                        reportsList = (ArrayList) resultMap.get("rowsList");
                        count = (Integer) resultMap.get("totalHits");

                        
                    }else {
                        // Without a usable filter the table is empty with a count of 0.
                        reportsList = new ArrayList();
                        count = 0;
                    }
                }else {
                    JSONObject reportMap = reportInputParams.getJSONObject("reportDetailsMap");
                inputParamsMap.put("isRevertEnabled",reportMap.get("IS_REVERT_ENABLED"));
                // SQL views count first and pass that count to getReportRows with the same filter.
                count = AuditReportAPI.getInstance().getRowsCount(cvId, graphOptId, inputData, inputParamsMap, xColumnValue);
                reportsList = AuditReportAPI.getInstance().getReportRows(cvId, graphOptId, inputData, inputParamsMap, xColumnValue, tabInputParams.optString("sortColumn"), tabInputParams.optString("sortOrder"), Integer.parseInt(tabInputParams.optString("startValue")), Integer.parseInt(tabInputParams.optString("rangeValue")), count, Boolean.valueOf(true), tabInputParams.optBoolean("restoreRequestEnabled"));
                }
            }
            
            
            // Filter text shown above the underlying data
            if (tabChartData.optString("xlabel").equals("HOUR")) {
                String [] hrs = inputData.split(";;;");
                if (StringUtils.isNumeric(hrs[0])) {
                    inputData = "( HOURS "+hrs[0]+" To "+(Integer.parseInt(hrs[0])+1)+" )";
                }
                else {
                    inputData="";
                }
            }
            
            // Remaining ;; separators show as colons, and the report name is put in front:
            // Name:value.
            if(inputData.contains(";;")) {
                inputData = inputData.replace(";;", ":");
            }
            // The prefix uses AUDIT_REPORT_NAME as stored, untranslated.
            inputData = reportDetailsMap.optString("AUDIT_REPORT_NAME") + ":" + inputData;
            tabInputParams.put("totalCount", count);
            tabInputParams.put("showFilterText", true);
            tabInputParams.put("filterText", inputData);
            // xColumnValue is stored on the tab; getReportData later appends it to its criteria
            // for SQL views.
            tabInputParams.put("xColumnValue", xColumnValue);
            // Each underlying-data view is audited with the translated report name.
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), 1, "Reports", rb.handleGetObject("adap.AuditReportAction.audit_entry.Report_Graph_underlying_data_generated", new String[] { rb.getString(reportDetailsMap.optString("AUDIT_REPORT_NAME").toString()) }), 4, 8, "adap.ADAPUserAuditSeverities.audit_name.Generate_Report_graph_underlying_data", "-" }));
            HashMap<String, Object> returnListMap = new HashMap();
            if(isQueryExecutionNeeded){
                returnListMap.put("reportData",reportsList);
            }
            returnListMap.put("reportColumnList",tableAllColumnList);
            JSONObject tableSearchOptions = getAdvSearchOptions(tabInputParams,tableAllColumnList,rb);
            // The tab is returned with search state cleared: no groups, an empty query, isSearch
            // false and empty searchData, while tabChartData is kept for the next call.
            tableSearchOptions.put("searchGroups",new JSONArray());
            tableSearchOptions.put("searchQuery","");
            tabInputParams.put("isSearch",false);
            tabInputParams.put("tabChartData",tabChartData);
            tabInputParams.put("searchData",new JSONObject());
            returnListMap.put("tableSearchOptions" , tableSearchOptions);
            returnListMap.put("inputParams",reportInputParams);
            returnListMap.put("tabInputParams", tabInputParams);
            if(sendResponse){
                JsonResponse.getInstance().sendResponse(response,APIUtil.getInstance().mapToJSONString(new HashMap(returnListMap)));
                return null;
            }else{
                return APIUtil.getInstance().mapToJSONObject(new HashMap(returnListMap));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

/**
	 * This method will save the selected columns in reports/graphs, or reset them to the default or all columns
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void saveAddOrRemoveColumns(HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Applies a column change for a view and reports which reset options still apply.
		// defaultCol resets to the default columns, allCol shows all columns (updateColumnList
		// with null), and otherwise columnIds lists the visible columns. Only the flag relevant to
		// the chosen action is recomputed: after a default reset only showAllColFlag, after
		// show-all only defaultflag, and the other stays false.
		String message ="Successfully updated report columns";
		Boolean type=true;
		JSONObject reportReqData = null;
		Boolean defaultflag = false;
		Boolean showAllColFlag = false;
		try {
			AdventNetResourceBundle rb=ResourceBundleMgr.getInstance().getBundle(request);
			reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject reportInputParams = null;
			reportInputParams = reportReqData.getJSONObject("inputParams");
			JSONObject tabInputParams = null;
			tabInputParams = reportReqData.getJSONObject("tabInputParams");
			Boolean flag=reportInputParams.optBoolean("isAlertView");
			// optLong gives 0 when cvId is missing.
			Long cvId = (Long) reportReqData.optLong("cvId");
			tabInputParams.put("cvId", cvId);
			// The alert view saves to one fixed view instead of the given cvId and writes no audit
			// entry.
			if(flag!=null&&flag) {
				String uvhString = "AUDCVConfig:cv_id:15006";
				cvId= (Long) DBObjectUtil.getUVHValues("AUDCVConfig", uvhString);
			}

			String defaultCol = reportInputParams.optString("defaultCol",null);
			String allCol = reportInputParams.optString("allCol",null);

			// The text null counts as absent, the same as a missing value.
			if((defaultCol != null) && (!defaultCol.equalsIgnoreCase("null"))) {
				AUDCustomViewAPI.getInstance().setToDefaultColumn(cvId);
				showAllColFlag = checkShowAllColFlag(cvId);
			}else if((allCol != null) && (!allCol.equalsIgnoreCase("null"))){
				AUDCustomViewAPI.getInstance().updateColumnList(cvId,null);
				defaultflag = checkDefaultFlag(cvId);
			}
			else{
				// columnIds must be present and each id must parse as a long.
				ArrayList<Object> colIdList = (ArrayList<Object>) JSONUtil.JSONArrayToList(reportInputParams.getJSONArray("columnIds"));
				Long [] visibleColumns = new Long[colIdList.size()];
				for(int i=0;i<colIdList.size();i++) {
					visibleColumns[i] = Long.valueOf(colIdList.get(i).toString());
				}
				AUDCustomViewAPI.getInstance().updateColumnList(cvId,visibleColumns);
				defaultflag = checkDefaultFlag(cvId);
				showAllColFlag = checkShowAllColFlag(cvId);
			}

			if(flag==null||!flag) {
			//Audit report column changes
			String category = "Reports";
			String msg = "adap.AuditReportAction.audit_entry.report_column_changed";
			JSONObject reportDetailsMap = reportInputParams.getJSONObject("reportDetailsMap");
			// ASA reports use their own audit category and message key.
			boolean isASA = reportInputParams.optBoolean("isASA", false);
			if (isASA) {
				category = "Attack Surface Analyzer";
				msg = "adap.AuditAsaAction.audit_entry.asa_column_changed";
			}
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), 4, category, rb.handleGetObject(msg, new String[] { rb.getString((String) reportDetailsMap.get("AUDIT_REPORT_NAME")) }), 8, 8, "adap.ADAPUserAuditSeverities.audit_name.Column_changed", "-" }));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		JSONObject returnListMap = new JSONObject();
		returnListMap.put("msgTxt", message);
		returnListMap.put("msgType", type);
		returnListMap.put("defaultflag", defaultflag);
		returnListMap.put("showAllColFlag", showAllColFlag);
		JsonResponse.getInstance().sendResponse(response,returnListMap.toString());
	}

	
	// True when a column with a default index has a visibility other than its default one
	public static Boolean checkDefaultFlag(final Long cvId) throws Exception
	{
		// Rows whose DEFAULTCOLUMNINDEX is -1 are ignored, and the first row that qualifies ends
		// the scan.
		Boolean defaultflag = false;
		final Criteria c = new Criteria(Column.getColumn("AUDColumnConfiguration", "CV_ID"), cvId, 0);
		DataObject dObj = CommonUtil.getPersistence(new boolean[0]).get("AUDColumnConfiguration", c);
		if (!dObj.isEmpty()) {
			final Iterator<?> it = dObj.getRows("AUDColumnConfiguration", (Criteria) null);
			while (it.hasNext()) {
				final Row s = (Row) it.next();
				final int defaultColumnIndexInDB = Integer.parseInt(s.get("DEFAULTCOLUMNINDEX").toString());
				if (s.get("VISIBLE") != s.get("DEFAULTVISIBLE") && defaultColumnIndexInDB != -1) {

					defaultflag =  true;
					break;
				}
			}
		}
		return defaultflag;
	}

	// True when a column with a default index is hidden
	public static Boolean checkShowAllColFlag(final Long cvId) throws Exception
	{
		// The first row with VISIBLE false and DEFAULTCOLUMNINDEX other than -1 ends the scan;
		// VISIBLE is cast to Boolean and unboxed, so it must not be null.
		Boolean showAllColFlag = false;
		final Criteria c = new Criteria(Column.getColumn("AUDColumnConfiguration", "CV_ID"), cvId, 0);
		DataObject dObj = CommonUtil.getPersistence(new boolean[0]).get("AUDColumnConfiguration", c);
		if (!dObj.isEmpty()) {
			final Iterator<?> it = dObj.getRows("AUDColumnConfiguration", (Criteria) null);
			while (it.hasNext()) {
				final Row s = (Row) it.next();
				final int defaultColumnIndexInDB = Integer.parseInt(s.get("DEFAULTCOLUMNINDEX").toString());
				if (!((Boolean) s.get("VISIBLE")) && defaultColumnIndexInDB != -1) {

					showAllColFlag =  true;
					break;
				}
			}
		}
		return showAllColFlag;
	}


    public void addToDashBoard(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // Adds a report graph to a home layout or removes it. tabId 3, 6 or 8 select their
        // layouts, and any other value keeps tab 1 with no layout name. Adding needs timeInterval
        // as two numbers joined by ;;; and graphOptId as numeric text, and stores a graph row and
        // a container row for the current user; removing uses conId when the chart has one.
        // Failures reply with msgType false and a failure audit entry.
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
            if(action.equalsIgnoreCase("add"))
            {
                JSONObject reportInputParams = null;
                reportInputParams = chartInputParams.optJSONObject("reportInputParams");
                // Example: timeInterval 7;;;30 gives durations 7 and 30; a value without ;;; makes
                // interval[1] throw.
                String[] interval = chartInputParams.optString("timeInterval").split(";;;");
                HashMap<String, Object> inputMap = new HashMap<>();
                inputMap.put("GRAPH_TITLE", chartInputParams.optString("graphTitle"));
                inputMap.put("GRAPH_OPT_ID", Long.parseLong(chartData.optString("graphOptId")));
                inputMap.put("FIRST_GRAPH_DURATION", Long.parseLong(interval[0]));
                inputMap.put("SECOND_GRAPH_DURATION", Long.parseLong(interval[1]));
                inputMap.put("LOGIN_ID", AuthUtil.getUserCredential().getLoginId());
                // The graph is stored as visible for the current login and marked as a report
                // graph.
                inputMap.put("VISIBLE", true);
                if ((reportInputParams != null) && (reportInputParams.get("reportCategoryType") != null))
                {
                    // reportCategoryType is cast to String for GRAPH_TYPE but read with getInt for
                    // the priority, so it must be sent as numeric text.
                    inputMap.put("GRAPH_TYPE", Integer.parseInt((String) reportInputParams.get("reportCategoryType")));
                    inputMap.put("PRIORITY_ID", AuditReportAPI.getInstance().getPriorityId(reportInputParams.getInt("reportCategoryType")));
                }
                // IS_INPUT_NEEDED records whether the report takes an object, judged by a
                // non-empty objectClass.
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
                // conId, when sent, is stored as CONTAINER_ID; the container is placed on the
                // chosen tab for the current user.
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
                    inputParamsMap.put("objectClass", reportInputParams.get("objectClass"));
                }
                inputParamsMap.put("object_guid", objectGuidList);

                // modifyDashBoard receives both rows and the object selection and returns the
                // reply text.
                message = AuditReportAPI.getInstance().modifyDashBoard(request, inputMap, inputParamsMap,adsContainerDetail);
                TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), 8, "Home", rb.handleGetObject("adap.AuditReportAction.audit_entry.graph_added_to_dashboard", new String[]{chartInputParams.optString("graphTitle")}), 8, 8, "adap.ADAPUserAuditSeverities.audit_name.Graph_added_to_dashboard", "-"}));
            }
            else if (action.equalsIgnoreCase("remove"))
            {
                Long conId = chartData.has("conId") ? chartData.getLong("conId") : null;
                if(conId != null){
                    message = AuditReportAPI.getInstance().removeFromDashBoard(request,Long.valueOf(chartData.getLong("graphOptId")), conId);
                }else{
                    message = AuditReportAPI.getInstance().removeFromDashBoard(Long.valueOf(chartData.getLong("graphOptId")));
                }
                // The removal audit translates the graph title through the bundle, whereas the add
                // audit uses it as sent.
                TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), 4, "Home", rb.handleGetObject("adap.AuditReportAction.audit_entry.graph_removed_to_dashboard", new String[]{rb.getString(chartData.optString("graphTitle"))}), 8, 8, "adap.ADAPUserAuditSeverities.audit_name.Report_Graph_removed_from_dashboard", "-"}));
            }
        }
        catch (Exception ex)
        {
            type = false;
            ex.printStackTrace();
            // Any failure replies with msgType false and a localized error, and the failure audit
            // entry carries the exception text.
            message = rb.getString("adap_Reports.error_while_adding_graph_to_dashboard");
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), 4, "Home", rb.getString("adap.AuditReportAction.audit_entry.problem_addorremove_graph_to_dashboard"), 8, 16, ex.getMessage(), "adap.ADAPUserAuditSeverities.audit_name.problem_removed_graph_from_dashboard", "-"}));
        }
        JSONObject returnListMap = new JSONObject();
        returnListMap.put("msgTxt",message);
        returnListMap.put("msgType",type);
        JsonResponse.getInstance().sendResponse(response,returnListMap.toString());
    }

    /**
     * Stores the report description from inputParams and audits the new text; reportId is read as
     * text and parsed, so it must be numeric.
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
            Long reportId = Long.parseLong(reportReqData.optString("reportId"));
            String desc = reportInputParams.optString("description");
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
     * Sets the report as the default. setDefaultReport's result picks the message, and msgType
     * turns false only on an exception.
     */
    public void makeAsDefaultReport(HttpServletRequest request, HttpServletResponse response) throws Exception {
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        String message = rb.getString("adap.AuditReportAction.Failure_to_make_this_report_as_default");
        boolean type = true;
        // These reads run before the try, so a request without inputParams or reportDetailsMap
        // throws out of the method with no reply.
        JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
        JSONObject reportInputParams=null;
        reportInputParams = reportReqData.getJSONObject("inputParams");
        JSONObject reportDetailsMap = reportInputParams.getJSONObject("reportDetailsMap");
        try {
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
     * Saves the current report, range and object selection as a favourite under a category,
     * creating the category first when isNewCategory is set. In an existing category a product 3
     * favourite with the same name, ignoring case, is refused with the duplicate message. The
     * saved parameters hold the route's tab, the dates split into day, hour and minute, and each
     * object GUID URL-encoded under object_guid_0, object_guid_1 and so on.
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
            // isNewCategory is required, as getBoolean throws when it is missing.
            Boolean isNewCategory = inputParams.getBoolean("isNewCategory");
            Long loginId = AuthUtil.getUserCredential().getLoginId();
            String routeName = inputParams.optString("routeName");
            String selectedTab = null;
            // An unknown route leaves selectedTab null.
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

            if(!isNewCategory){
                Long categoryId = MyFavRepHandler.getCategoryId(categoryName,loginId);
                JSONObject jsonObj = MyFavRepHandler.getDataSource();
                // repObj holds the saved favourites; each entry needs PRODUCT_ID and CATEGORY_ID.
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
                // isDuplicate makes the catch reply with this exception's text instead of the
                // generic failure.
                if(isDuplicate){
                    throw new Exception(rb.getString("ads_myfavreport_report_duplicate_name"));
                }
            }

            if(isNewCategory){
                JSONObject json = new JSONObject();
                json.put("CategoryName",categoryName);
                json.put("LoginId",loginId);
                MyFavRepHandler.addCategory(json);
                // After a category is created the refreshed category list is returned in
                // myReportCategories.
                myReportCategories = ReportHandlerUtil.getInstance().getMyReportCategories();
            }

            // startDate and endDate are epoch seconds; the date parts use the server's default
            // time zone, as in getReportInputParams.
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

            // The parameters hold the report id, methodToCall report, the tab, domain, period and
            // the split times.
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
            // showAllByDefault must be present, because get throws without it.
            param.put("showAllByDefault",reportInputParams.get("showAllByDefault").toString());
            if(reportInputParams.has("objectClass") && reportInputParams.optString("objectClass") != null && !reportInputParams.optString("objectClass").equalsIgnoreCase("")){
                param.put("objectClass",reportInputParams.optString("objectClass"));
            }
            if(reportInputParams.has("allObjectSelected")){
                param.put("allObjectSelected",reportInputParams.optString("allObjectSelected"));
            }

            // isSelectAllSelected overrides allObjectSelected when both are sent.
            if(reportInputParams.has("isSelectAllSelected")){
                param.put("allObjectSelected",reportInputParams.optString("isSelectAllSelected"));
            }

            param.put("loginId",loginId.toString());
            param.put("init","true");
            if((objectGuidList != null) && (objectGuidList.size() > 0)) {
                int i = 0;
                for(Object s:objectGuidList)
                {
                    // Each GUID is URL-encoded as UTF-8 and its key listed in exclude.
                    param.put("object_guid_"+i, URLEncoder.encode(s.toString(),"utf-8"));
                    exclude.put("object_guid_"+i);
                    i++;
                }
            }
            jsonRep.put("Category",categoryName);
            jsonRep.put("ReportName",reportName);
            // ReportType and ProductId 3 are the same for every favourite saved here.
            jsonRep.put("ReportType","AuditReports.do?");
            jsonRep.put("ProductId",3L);
            jsonRep.put("Param",param);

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
     * Only acknowledges the call; nothing is stored.
     */
    public void setExportData(HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject returnListMap = new JSONObject();
        returnListMap.put("msgTxt","successfully set export data");
        JsonResponse.getInstance().sendResponse(response,returnListMap.toString());
    }


     /**
      * Matches the search text against each report's name, title, description and labels, keeps
      * the reports the technician may see and the licence allows, and replies with route, id and
      * display value for each. A search text that occurs in the compliance name list also appends
      * that standard's reports. The reply body is the bare result array.
      */
     public void searchReports(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        final JSONArray resultantList = new JSONArray();
        try {
            final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
            // A clone of the cached list is walked, not the shared list itself.
            final ArrayList<HashMap<String, Object>> reportsDetails = (ArrayList<HashMap<String, Object>>) AuditReportAPI.getInstance().getReportsDetails().clone();
            String searchString = request.getParameter("query");
            // Without query the reply is an empty array.
            if (searchString != null) {
                searchString = searchString.toLowerCase();
                final ADAPAuthObject authObject = (ADAPAuthObject) request.getSession().getAttribute("ADAP_AUTH_OBJ");
		final ArrayList<Long> actionList = authObject.getUserActins();
                final HashMap<String, Object> loginUserDetails = authObject.getLoginUserDetails();
                final String authDomainName = (String) loginUserDetails.get("DELEGATED_DOMAIN");
                final Boolean isProf = LicenseUtil.isProfEdn();
                // The lower-cased text is also split on spaces for CommonUtil.strCompare.
                final String[] searchStringArr = searchString.split(" ");
                final int searchStringArrLength = searchStringArr.length;
		// The list is walked from last to first, so results appear in reverse list order.
		for (int i = reportsDetails.size() - 1; i >= 0; i--) {
                    final HashMap<String, Object> reportMap = reportsDetails.get(i);
                    Boolean canAdd = false;
                    // Name, title, description and labels are tried in turn, and the first match
                    // stops the checks.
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
                        // Reports for all domains need their ACTION_ID among the technician's
                        // actions, or no ACTION_ID; domain reports need profile-based or
                        // my-reports permission and, unless the technician has all domains, a
                        // delegated domain text containing the report's domain.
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
                        // When isProfEdn is false, LICENSE_TYPE 2 reports are left out.
                        if (!isProf) {
                            final int licenseType = (Integer) reportMap.get("LICENSE_TYPE");
                            if (licenseType == 2) {
                                continue;
                            }
                        }
                        final JSONObject map = new JSONObject();
                        // Each result carries the route for its category type, the report id as
                        // modelId, and the display name plus the tab suffix from getRouteDesc.
                        map.put("routeName", AuditReportAPI.getInstance().getRouteName(((Integer) reportMap.get("REPORT_CATEGORY_TYPE")).intValue()));
                        map.put("modelId", reportMap.get("AUDIT_REPORT_ID"));
                        map.put("value", reportMap.get("DISPLAYNAME").toString() + " " + getRouteDesc(((Integer) reportMap.get("REPORT_CATEGORY_TYPE")).intValue(), rb));
                        resultantList.put(map);
                    }
                }
                // A search for a compliance standard also lists that standard's reports
                final String complianceNames = "sox hipaa pci dss pci-dss glba fisma";
                // Containment in the fixed text decides; within it sox, hipaa, glba and fisma map
                // to themselves, and pci, dss or pci-dss map to pci-dss, the last matching test
                // winning.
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
                    // The first entry's CATEGORY_REPORTS are appended after the matched reports.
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

	
    /**
     * Suffix naming the tab of category types 2, 3 and 9 for search results; other types get none.
     */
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

	
    /**
     * Configures the domain's system ACL through AuditDelegationHandler.setSystemACLForDS and
     * audits the outcome with the domain name.
     */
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
            // The lower-cased comparison gives that access denied error text the localized
            // message; other errors are shown as they come.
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

	
    /**
     * Saves the report with its current search as a new report in a category. The search is
     * recomputed by getReportData on the same request without sending or querying, so the stored
     * criteria is the one the table would use. AuditReportAPI.setReportsDetails is then called,
     * the API whose getReportsDetails list searchReports reads.
     */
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
            // searchReportCategoryId must be numeric text.
            final Long categoryId = Long.parseLong(reportInputParams.optString("searchReportCategoryId"));
            final JSONObject tempRetObj = getInstance().getReportData(request, null, false, false);
            String searchCriteria = null;
            if(tempRetObj.getJSONObject("tabInputParams").has("searchCriteria")){
                searchCriteria = tempRetObj.getJSONObject("tabInputParams").optString("searchCriteria");
            }
            // The report is saved with name, description, report id, the recomputed criteria and
            // the session's login id.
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

	
    /**
     * Replies with all categories; only the presence of isCloudReport is passed on, not its value.
     */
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

	
    /**
     * Deletes a custom report from the reports tab, resolving a favourite to its report first; the
     * title is read before deleting, and both outcomes are audited with it.
     */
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
            // A false result from deleteFromReportsTab gives the failure message and audit without
            // any exception.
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
            // An exception is audited with its own message as the text.
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"), 8, "Reports", message, 8, 16, "adap.ADAPUserAuditSeverities.audit_name.custom_Report_deleted" }));
        }
        final JSONObject returnListMap = new JSONObject();
        returnListMap.put("msgTxt", msgTxt);
        returnListMap.put("msgType", msgType);
        JsonResponse.getInstance().sendResponse(response, returnListMap.toString());
    }

	
    public void deleteCustomPeriod(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        // Removes a custom period: rows with its SERVER_NAME are deleted, and the cached custom
        // period data is rebuilt with setCustomTimePeriodDO afterwards.
        final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        String msgTxt = rb.getString("adap.Reports.custom_period_deleted_successfully");
        boolean msgType = true;
        try {
            final JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            JSONObject customReportParams = null;
            customReportParams = reportReqData.getJSONObject("inputParams");
            // serverValue is the period's SERVER_NAME, used both for the deletion and for finding
            // the report elements that refer to it.
            final String uid = customReportParams.optString("serverValue");
            Criteria criteria = new Criteria(Column.getColumn("AUDCustomPeriod", "SERVER_NAME"), uid, 0);
            CommonUtil.getPersistenceLite().delete(criteria);
            // Clear the deleted period from report elements that still reference it
            criteria = new Criteria(Column.getColumn("AUDReportElementMap", "INPUT_VALUE"), uid, 0);
            final UpdateQuery updateQuery = new UpdateQueryImpl("AUDReportElementMap");
            updateQuery.setCriteria(criteria);
            // INPUT_VALUE is set to null rather than the element row being deleted, so the element
            // stays with no period chosen.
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
        // Starts the file update task on a background thread named ManualFileUpdateThread and
        // replies at once with an info message; the audit entry is written before the start, and a
        // task failure is only printed.
        TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"), 4, "File Audit", rb.getString("adap.AuditReportAction.audit_entry.file_creation_started_manually"), 8, 8, "adap.ADAPUserAuditSeverities.audit_name.Manual_file_creation_run", "-" }));
        // Each request starts a new thread, even when an earlier run is still going.
        class FileUpdateThread extends Thread
        {
            public FileUpdateThread() {
                super("ManualFileUpdateThread");
            }
            
            @Override
            public void run() {
                try {
                    final FileUpdateScheduler scheduler = new FileUpdateScheduler();
                    // executeTask receives a fresh TaskContext.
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
        // Starts the GPO file watcher for the domain; success replies info, failure replies
        // failure with a localized text.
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


	/**
	 * Ember side call to save pdc name.
	 */
	public void savePdc(HttpServletRequest request, HttpServletResponse response) throws Exception {
                // On failure the reply carries msgType false and the exception text; both outcomes
                // are audited with the PDC and domain names.
                boolean msgType = true;
                String msgTxt = "";

                JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
		JSONObject customReportParams = null;
		customReportParams = reportReqData.getJSONObject("inputParams");
                String pdcName = customReportParams.optString("pdcName");

                String domainName = reportReqData.optString("domainName");

		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
                try {
                    // Get DC id; add the DC to the domain first if it is not known yet
                    Long dcId = PDCHandler.getInstance().getDCIdFromDB(domainName, pdcName);
                    if(dcId==0){
                        ArrayList<String> dcList = new ArrayList<String>();
                        dcList.add(pdcName);

                        Properties domainProperties = DomainHandler.getConfiguredValuesForModify(domainName);
                        domainProperties.put("DOMAIN_CONTROLLER_LIST", dcList);
                        // getDomainDetails runs on the updated properties before
                        // addDomainControllers, and the id is read again afterwards so updatePDC
                        // receives the new controller.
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

                // Lists archived data blocks for a report between FROM and TO, epoch seconds, at
                // most 100, in the table layout of one fixed view. Reports with reference
                // repositories fetch block metadata for the range; others read AUDBackUpMetaTable
                // rows for the report's tables. Without FROM the table is sent empty.
                ArrayList<HashMap<String, Object>> list = new ArrayList<>();
                JSONObject ret = new JSONObject();
                AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
                int maxDisplayCount = 100;

		try {
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			Long reportId = reportReqData.getLong("reportId");
			if(reportReqData.has("FROM")) {
				String fromVal = reportReqData.optString("FROM");
				String toVal = reportReqData.optString("TO");

                JSONArray refDataRepos = AuditReportAPI.getDERefDataRepositories(reportId);
                if(refDataRepos != null && refDataRepos.length() > 0) {
                    // Blocks are sorted by RANGE_FROM descending and filtered to a STATE
                    // containing FROZEN.
                    JSONObject nodesRespObj = DE.DR().nodeActions().fetchDRBlocksMetaInfo(refDataRepos, Long.parseLong(fromVal), Long.parseLong(toVal), 0, 0, "RANGE_FROM", "DESC", "STATE like '%FROZEN%'", false);
                    JSONArray rowList = nodesRespObj.getJSONArray("dr_blocks_meta");
                    int listLen = rowList.length() < maxDisplayCount ? rowList.length() : maxDisplayCount;
                    for(int i = 0; i < listLen; i++) {
                        JSONObject rowObj = rowList.getJSONObject(i);
                        String action = rowObj.optString("state");
                        // A block state of defrost shows Loaded and anything else Unloaded; status
                        // - shows the action, and the other known statuses map to Unloaded, Loaded
                        // or Loading.
                        if (action.equalsIgnoreCase("defrost")) {
                            action = rb.getString("adap.RestoreArchivedEventTable.Loaded");
                        } else {
                            action = rb.getString("adap.RestoreArchivedEventTable.Unloaded");
                        }
                        String status = rowObj.optString("status");
                        if (status.equalsIgnoreCase("-")) {
                            status = action;
                        } else if (status.equalsIgnoreCase("frozen")) {
                            status = rb.getString("adap.RestoreArchivedEventTable.Unloaded");
                        } else if (status.equalsIgnoreCase("defrost")) {
                            status = rb.getString("adap.RestoreArchivedEventTable.Loaded");
                        } else if (status.equalsIgnoreCase("frozen__to_defrost")) {
                            status = rb.getString("adap.RestoreArchivedEventTable.Loading");
                        }

                        // Version 1 blocks are named .zip, all others .gz.
                        String fileName = rowObj.optString("block_name") + (rowObj.getInt("version") == 1 ? ".zip" : ".gz");
                        HashMap<String, Object> detailsMap = ReportUtil.formMap(
                            new String[]{"FILE_NAME", "LOOKUP_TABLENAME", "START_TIME", "END_TIME", "STATUS", "ACTION"},
                            new Object[]{fileName, rowObj.optString("block_name"), TimeUtil.formatDate(rowObj.getLong("range_from") * 1000), TimeUtil.formatDate(rowObj.getLong("range_to") * 1000), status, action});
                        list.add(detailsMap);
                    }
                } else {
								AuditReportAPI auditAPI = AuditReportAPI.getInstance();
								 // Without repositories the report's tables are looked up in the
								 // archive metadata for the same range.
								 ArrayList<String> tableNames = auditAPI.getTableNames(reportId);
								 DataObject dObj = MetaTableHandler.getArchivedTableDetails( fromVal, toVal, tableNames );
								 if (dObj.size("AUDBackUpMetaTable")>0){
									 Iterator<?> iter = dObj.getRows("AUDBackUpMetaTable");
									 int index = 0;
									 // index++ < maxDisplayCount stops after 100 rows.
									 while(iter.hasNext() && (index++ < maxDisplayCount)) {
										 Row row = (Row)iter.next();
										 String action = rb.getString("adap.RestoreArchivedEventTable.Unloaded");
										 // IS_REGENERATE_DATA true shows the row as Loaded.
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
			// The rows are shaped by one fixed view's table layout and shown without border or top
			// divider.
			ret = EmberTableConfig.getInstance().getEmberTableData("15039",list,new JSONObject(),rb);
			ret.put("selectedObjectIdList", new JSONArray());
					 JSONObject tableInputParams = ret.getJSONObject("tableInputParams");
			tableInputParams.put("hideBorder", true);
			tableInputParams.put("hideTopDivider", true);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
                JsonResponse.getInstance().sendResponse(response, ret.toString());
	}

	/**
	 * Real Time Report Run (Run Now Scripts)
	 */
	@SuppressWarnings("unchecked")
	public void realTimeReportRun(HttpServletRequest request,HttpServletResponse response) throws Exception {
		
                // Puts the selected users' NAME values into userGuidStr and the machines'
                // OBJECT_GUID values into machineGuidStr, runs syncNow, and returns the updated
                // inputParams with any sync message in errMessage. A missing or empty selection
                // removes its key.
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
			// The schedule counts as enabled when checkScheduleStatus is not 0; isRunnow is true
			// whenever the key is present.
			boolean isScheduleEnabled = ServiceHandler.checkScheduleStatus() != 0l ? true : false;
			boolean isRunnow = reportReqData.has("isRunnow") ? true : false;
			
			if (usersList != null && usersList.length() > 0) {
				usersGUIDList = new ArrayList<>();
				for (int i=0; i<usersList.length(); i++) {
					usersGUIDList.add(((JSONObject)usersList.get(i)).optString("NAME"));
				}
				inputParams.put("userGuidStr", usersGUIDList);
			}
			else {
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

			// syncNow receives only the machine list; a non-empty result is reported as an error
			// message.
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

	
	/**
	 * With run now and the schedule on, no machines runs the whole schedule and a machine list
	 * collects only those. With the schedule off and machines given, they are first added to the
	 * schedule's computers and then collected. Any other case does nothing and returns an empty
	 * string.
	 */
	private String syncNow(ArrayList<String> machines, boolean isSyncNow, boolean isScheduleEnabled, AdventNetResourceBundle rb) throws Exception {
		
		String result = "";
		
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
        // A linear scan; String.valueOf turns a null element into "null", and a null str throws.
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
        // Rechecks whether GPMC is installed; when it is, a daily report run with report_id 503
        // starts for the session's MONITOR_DOMAIN_NAME, otherwise the user is asked to install it.
        HttpSession session  = request.getSession();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        String msgTxt=null;
        String msgType="success";
        try {
            // The audit entry is written before the outcome is known.
            Boolean b = PDCHandler.getInstance().updateIsGPMCInstalled();
            TDHandler.addAuditEntries( ReportUtil.formMap( TDConstants.AUDIT_COLUMNS, new Object[] { request.getSession().getAttribute("CREDENTIAL"), new Integer(4), "General", "GPMC Updated", new Integer(8), new Integer(8), "adap.ADAPUserAuditSeverities.audit_name.update_GPMC", "-"}));

            if(b){
                String domainName = (String)session.getAttribute("MONITOR_DOMAIN_NAME");
                ArrayList<Hashtable<String, Object>> reportIds = new ArrayList<Hashtable<String,Object>>();
                Hashtable<String,Object> reportTable = new Hashtable<String,Object>();
                reportTable.put("report_id", 503);
                reportIds.add(reportTable);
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

    /**
     * Sets the report's default period, for the favourite copy when isFav is set. Only the exact
     * reply success counts; any other text is sent as the message and audited as a failure.
     */
    public static void setDefaultTimePeriod(HttpServletRequest request, HttpServletResponse response) {
        JSONObject ret = new JSONObject();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try {
            String data = request.getParameter("data");
            JSONObject jo = new JSONObject(data);
            String reportId = jo.optString("reportId");
            String inputValue = jo.optString("defaultTimePeriod");
            boolean isFav = jo.optBoolean("isFav", false);
            String message = isFav ? AuditReportAPI.getInstance().setDefaultTimePeriodForFav(Long.valueOf(reportId), inputValue) :
                             AuditReportAPI.getInstance().setDefaultTimePeriod(Long.valueOf(reportId), inputValue);
            if ( message.equals("success")){
                message = rb.getString("adap.datepicker.setDefaultValue");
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

    /**
     * Flattens each row's nested sub-report into ordinary cells: a cell whose value is a list is
     * replaced by one cell per sub-report column, filled from the list's first entry, and a
     * DETAILS column becomes a showDetails link carrying the user name and source. Other cells
     * stay in place. Cells are read in order, so USERNAME and SOURCE must come before the nested
     * cell for the link to carry them.
     */
    public ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>> getLogonDurationSubReport(ArrayList<HashMap<String, ArrayList<HashMap>>> reportsList, ArrayList<HashMap<String, Object>> columnList, AdventNetResourceBundle rb) {
        ArrayList<HashMap<String, ArrayList<HashMap<String, Object>>>> list = new ArrayList<>();
        try{
            for (HashMap<String, ArrayList<HashMap>> map : reportsList) {
                ArrayList<HashMap<String, Object>> subRowList = new ArrayList<>();
                HashMap<String, ArrayList<HashMap<String, Object>>> rowMap = new HashMap<>();

                ArrayList<HashMap> rowList = map.get("columnValues");
                String userName = "";
                String source = "";
                for (HashMap columnMap : rowList){
                    Object mapVal = columnMap.get("columnValue");
                    if (mapVal instanceof ArrayList) {
                      // Only the first entry of the nested list supplies values; further entries
                      // are dropped.
                      HashMap subRowMap = (HashMap)(((ArrayList)mapVal).get(0));
                      for (HashMap<String, Object> subColumnMap : columnList) {
                        HashMap<String, Object> cloneMap = (HashMap<String, Object> )subColumnMap.clone();
                        String key = cloneMap.get("columnalias").toString();
                        // The DETAILS cell is a link, not data, whose input is the user name and
                        // source seen so far in the row.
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
					  // USERNAME and SOURCE values are remembered for the DETAILS link and the
					  // cell itself is kept.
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
     * Maps business hour mode 0, 1 and 2 to false, business and nonbusiness; null or any other
     * value gives an empty string.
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
		
		// The message is sent with type info whatever startRunNow returns.
		String msgTxt = uwhCrunchHandler.startRunNow(rb);
		
		JSONObject returnListMap = new JSONObject();
		returnListMap.put("msgTxt", msgTxt);
		returnListMap.put("msgType", "info");
				
		JsonResponse.getInstance().sendResponse(response, returnListMap.toString());
    }

	/**
	 * Adds the technician's OU delegation for domainName: ouGUID as a comma list, OU_DN joined by
	 * ;;;, and IS_CHILD_OU_OBJ_INCLUEDED as "true" or "false". The given map is modified and
	 * returned.
	 */
	public static HashMap addOUDelegation(ADAPAuthObject authObject, String domainName, HashMap inputParamsMap) throws Exception{
		HashMap ouDelegDetails = authObject.getOUDelegationDetails();
		// Delegation is looked up by the exact domain name, so All or an unmatched name returns
		// the map unchanged.
		HashMap delegDetails = (HashMap)ouDelegDetails.get(domainName);

		if(delegDetails != null){
			ArrayList ouGUIDList = (ArrayList)delegDetails.get("OU_GUID");
			// The OU_GUID and OU_DN lists must be present; only non-empty lists add keys.
			if(ouGUIDList.size() > 0){
				inputParamsMap.put("ouGUID",ReportUtil.listToString(ouGUIDList, ",", true));
			}

			ArrayList ouDNList = (ArrayList)delegDetails.get("OU_DN");
			if(ouDNList.size() > 0){
				inputParamsMap.put("OU_DN",ReportUtil.listToString(ouDNList, ";;;", false));
			}
			// IS_CHILD_OU_OBJ_INCLUEDED is added whenever OU_DN is set, whether just now or
			// earlier by the caller, and must be a Boolean in the delegation details.
			if(inputParamsMap.get("OU_DN") != null){
				  inputParamsMap.put("IS_CHILD_OU_OBJ_INCLUEDED", Boolean.toString((Boolean)delegDetails.get("IS_CHILD_OU_OBJ_INCLUEDED")));
		  }
		}

		return inputParamsMap;
	}

	/**
	 * Builds the inside of a LIKE chain for contains searches: each part passes through
	 * sanitizeInputUsingCrit, the first keeps only its closing %' and later parts add OR column
	 * LIKE '%part; the caller wraps the result in LIKE '% and %'. One part is returned alone, and
	 * splitBy is a regular expression, as in String.split. Example: column C with "a,b,c" gives
	 * a%'  OR C LIKE '%b%'  OR C LIKE '%c.
	 */
	public static String Split(String searchColumn, String data, String splitBy) {
		String[] arr = data.split(splitBy);
		String retStr = "";
		for (int i = 0; i < arr.length; i++) {
			arr[i] = CommonUtil.sanitizeInputUsingCrit(arr[i],true,true,true);
			if (i == 0) {
				retStr = arr[i] + (i == arr.length-1 ? "" : "%' ");
			}
			else {
				retStr = retStr + " OR " + searchColumn + " LIKE '%" + arr[i] + (i == arr.length-1 ? "" : "%' ");
			}
		}
		return retStr;
	}
}
