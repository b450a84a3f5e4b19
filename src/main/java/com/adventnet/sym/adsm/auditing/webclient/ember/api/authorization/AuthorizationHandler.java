/*
 * Decides whether a logged-in user may act on a request by checking the domain names and resource
 * ids in its JSON payload and parameters against the user's delegated domains and per-category
 * access levels. It returns 200 for allowed and 401 for denied. authorizeUrlParams is the entry
 * point: it finds the payload, runs domainNameCheck first, then picks one resource-specific check
 * by URL path or by which id keys are present, and finally checks the domainName and
 * DOMAIN_SSO_CONFIG parameters. Delegated domains come from getDomainsList, where null means all
 * domains, and a name that fails the direct match can still pass through the cloud-directory
 * fallback in checkIfDomainPresent.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.authorization;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfileManager;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSManager;
import com.adventnet.sym.adsm.auditing.server.monitor.AuditActionHandler;
import com.adventnet.sym.adsm.auditing.server.monitor.AuditCatgoryAPI;
import com.adventnet.sym.adsm.auditing.server.monitor.Category;
import com.adventnet.sym.adsm.auditing.server.monitor.Monitor;
import com.adventnet.sym.adsm.auditing.server.monitor.MonitorManager;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.admin.ScheduleReportsHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.config.AuditActionsHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.config.ReportProfilesHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.calvodex.ads.fw.reports.favourites.MyFavRepHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/* This class is to validate the url before accessing corresponding URL  

*/
public class AuthorizationHandler{

	/**
	 * Volatile so that double-checked locking in getInstance publishes a fully constructed
	 * instance to other threads.
	 */
	private static volatile AuthorizationHandler instance = null;

	public static AuthorizationHandler getInstance(){

		// The outer check skips locking once the instance exists; the inner check stops two
		// threads that both saw null from each creating one.
		if(instance == null){
			synchronized (AuthorizationHandler.class) {
				if(instance == null){
					instance = new AuthorizationHandler();
				}
			}
		}
		return instance;
	}

	/**
	 * Case-insensitive match against the delegated list; a null list (all domains) or an empty
	 * name is allowed. For example, "corp.local" with {"CORP.LOCAL","b"} gives 200, and with {"b"}
	 * gives 401.
	 */
	public int checkDomainAccess(String domainName,String delegatedDomains[]){
		if(delegatedDomains==null || domainName.isEmpty())
		{
			return 200;
		}
		else
		{
			for(int counter1=0;counter1<delegatedDomains.length;counter1++){
				if(delegatedDomains[counter1].equalsIgnoreCase(domainName))
					return 200;
			}
			return 401;
		}
	}

	/**
	 * Null means all domains, recognised as the resource key itself, its localized text, the
	 * literal "All Domains", or any value containing the key. Otherwise the value is split on
	 * commas without trimming, so "a.com, b.com" yields "a.com" and " b.com".
	 */
	public String[] getDomainsList(ADAPAuthObject authObject,AdventNetResourceBundle rb){
		String[] domains = null;
		HashMap<String,Object> loginUserDetails = authObject.getLoginUserDetails();
		String authDomainName = (String)loginUserDetails.get("DELEGATED_DOMAIN");
		if(authDomainName.equalsIgnoreCase("adap.common.text.All_Domains") || authDomainName.equalsIgnoreCase(rb.getString("adap.common.text.All_Domains")) || authDomainName.equalsIgnoreCase("All Domains") || authDomainName.contains("adap.common.text.All_Domains")) {
			domains = null;
		}
		else {
			domains = authDomainName.split(",");
		}
		return domains;
	}

	/**
	 * "categoryId" selects the category id and any other value selects the domain name; the
	 * in-memory monitor is tried before its stored row, and null is returned when neither exists.
	 */
	private static String getInfo(Long monitorId,String variable) throws Exception{

		Monitor monitor=MonitorManager.getInstance().getMonitor(monitorId);
		if(monitor!=null)
		{
			if(variable.equalsIgnoreCase("categoryId")){
				return monitor.getCategoryId().toString();
			}
			else
			{
				return monitor.getDomainName();
			}
		}
		else
		{
			Row monitorRow=MonitorManager.getMonitorRow(monitorId);
			if(monitorRow!=null)
			{
				if(variable.equalsIgnoreCase("categoryId")){
					return monitorRow.get("CATEGORY_ID").toString();
				}
				else
				{
					return monitorRow.get("DOMAIN_NAME").toString();
				}
			}
		}
		return null;
	}


	public int authorizeUrlParams(HttpServletRequest request , ADAPAuthObject authObject,Long requiredAccessType,String urlPath) throws Exception{
		String data=request.getParameter("data");
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		// A drill-down report request is denied before any payload is read.
		if(request.getAttribute("drillDownReport") != null){
			return 401;
		}
		int errCode=200;
		// Payload lookup order is the data parameter, the JSONString parameter, the data
		// attribute, then the JSONString attribute; the first non-null one is used.
		if(data==null)
		{
			data=request.getParameter("JSONString");
		}
		if(data==null)
		{
			data = (String)request.getAttribute("data");
		}
		if(data==null)
		{
			data = (String)request.getAttribute("JSONString");
		}
		if(data!=null)
		{
			JSONObject data1=new JSONObject(data);
			String delegatedDomains[]=getDomainsList(authObject,rb);
			errCode=domainNameCheck(data1,delegatedDomains,rb);
			// Payload domain checks run before any resource check, so a denied domain ends the
			// request here.
			if(errCode==401)
			{
				return errCode;
			}
			// Only one branch runs, and URL paths win over payload keys, so a report-profile URL
			// carrying alertProfileId uses only reportProfileCheck.
			if(urlPath.toLowerCase().contains("/reportprofiles/"))
			{
				errCode = reportProfileCheck(data1,delegatedDomains,authObject,requiredAccessType,rb);
			}
			else if(urlPath.toLowerCase().contains("/auditactions/")){
				errCode = auditActionsCheck(data1,authObject,requiredAccessType);
			}
			else if(data1.has("alertProfileId") || data1.has("alertProfileIds")){
				errCode = alertProfileIdCheck(data1,delegatedDomains,rb);
			}
			else if(data1.has("scheduleId")){
				errCode = scheduleIdCheck(data1,delegatedDomains,rb);
			}
			else if(!urlPath.toLowerCase().contains("/object/") && !urlPath.toLowerCase().contains("/aggregatereport/") &&  (data1.has("reportId") || data1.has("cvId") || data1.has("favRepId"))){
				errCode = reportIdCvIdCheck(data1 , authObject, requiredAccessType,request);
			}
		}
		if(errCode!=401)
		{
			// The result of this check replaces any earlier non-401 code; the two authentication
			// names are exempt from it.
			String domainName=request.getParameter("domainName");
			if(domainName==null)
			{
				domainName=request.getParameter("DOMAIN_NAME");
			}
			if(domainName!=null && !domainName.equalsIgnoreCase("Log360 Authentication") && !domainName.equalsIgnoreCase("AD360 Authentication"))
			{
				String[] delegatedDomains = getDomainsList(authObject,rb);
				errCode=checkDomainAccess(domainName,delegatedDomains);
			}
			// The SSO list is rebuilt as DOMAIN_NAME/selected objects from DISPLAY_NAME/IS_ENABLED
			// for the NTLM domain check; nothing from that call is assigned to errCode.
			String domainSSOConfig=request.getParameter("DOMAIN_SSO_CONFIG");
			if(domainSSOConfig!=null)
			{
			
				JSONArray domainConfig=new JSONArray(domainSSOConfig);
				JSONArray domainList=new JSONArray();
				for(int i=0;i<domainConfig.length();i++)
				{
					JSONObject domainOb=domainConfig.getJSONObject(i);
					JSONObject domainObj=new JSONObject();
					domainObj.put("DOMAIN_NAME", domainOb.get("DISPLAY_NAME"));
					domainObj.put("selected", domainOb.get("IS_ENABLED"));
					domainList.put(domainObj);
					
				}
				AdminAuthorizationHandler.getInstance().checkDomainAuth(authObject, domainList, "NTLM", rb);
			}
		}
		return errCode;
	}


	/**
	 * optLong yields 0 for a missing monitorId, so 0 means no monitor. The category comes from the
	 * payload or else from the monitor, and its access level must reach requiredAccessType; the
	 * monitor's domain must then equal any payload domainName and be delegated.
	 */
	private int reportProfileCheck(JSONObject data, String[] delegatedDomains, ADAPAuthObject authObject,Long requiredAccessType,AdventNetResourceBundle rb) throws Exception{
		int errCode = 200;
		HashMap<Long, Integer> actionAccesses = authObject.getAccesses();
		Long monitorId = data.optLong("monitorId");
		String categoryId = data.optString("categoryId",null);
		if(monitorId.compareTo(0L) != 0 && categoryId == null){
			categoryId = getInfo(monitorId , "categoryId");
		}
		if(categoryId != null){
			int accessId = ReportProfilesHandler.isReportProfileAccessible(actionAccesses, categoryId); 
			// The int is compared with the unboxed Long, so access 2 against required 3 gives 401.
			if(accessId < requiredAccessType){
				errCode = 401;
			}
		}
		if(errCode != 401){
			if(monitorId.compareTo(0L) != 0){
				String domainName = getInfo(monitorId , "domainName");
				String domName = data.optString("domainName", null);
				if(domName != null){
					if(!domName.equalsIgnoreCase(domainName)){
						errCode = 401;	
					 }
				}
				if(errCode != 401){
					errCode=checkDomainAccess(domainName,delegatedDomains);
				}
			}
		}
		return errCode;
	}

	/**
	 * A denial is thrown as an exception rather than returned, so callers get either 200 or an
	 * exception; the cloud fallback applies through checkIfDomainPresent.
	 */
	public int scheduleIdCheck(JSONObject data,String[] delegatedDomains,AdventNetResourceBundle rb) throws Exception{
		int errCode = 200;
			Long scheduleId = data.optLong("scheduleId");
			String domainName = ScheduleReportsHandler.getInstance().getScheduleDomainName(scheduleId);
			errCode = getInstance().checkIfDomainPresent(domainName,delegatedDomains,rb);
			if(errCode == 401){
				throw new Exception("Access Denied");
			}
		return errCode;
	}
	
	/**
	 * With a null delegated list (all domains) no lookups happen and 200 is returned.
	 */
	public int alertProfileIdCheck(JSONObject data,String[] delegatedDomains,AdventNetResourceBundle rb) throws Exception{
		int errCode = 200;
		if(delegatedDomains!=null) 
		{
			Long alertProfileId=data.optLong("alertProfileId");
		JSONArray alertProfileIds=data.optJSONArray("alertProfileIds");
		if(alertProfileIds==null){
			alertProfileIds=new JSONArray();
		}
		// A single alertProfileId of 0, which is what a missing key yields, is not added to the
		// list.
		if(alertProfileId!=null && alertProfileId.compareTo(0L)!=0)
		{
			alertProfileIds.put(alertProfileId);
		}
		Long alertProfileIdsArr[]=new Long[alertProfileIds.length()];
		for(int j=0;j<alertProfileIds.length();j++)
		{
			alertProfileIdsArr[j]=alertProfileIds.getLong(j);
		}
		if(!alertProfileIds.isEmpty())
		{
			ArrayList<String> domainNames=AlertProfileManager.getAlertDomainName(alertProfileIdsArr);
			// The first domain that fails ends the loop with 401.
			for(int h=0;h<domainNames.size();h++)
			{

				String domainName=domainNames.get(h);
				errCode=checkIfDomainPresent(domainName,delegatedDomains,rb);
				if(errCode==401)
				{
					return errCode;
				}
			}
			}
		}
		return errCode;
	}

	/**
	 * reportId takes precedence over favRepId, and a favourite is resolved to its stored report
	 * id. A missing payload cvId falls back to the request attribute.
	 */
	private int reportIdCvIdCheck(JSONObject data , ADAPAuthObject authObject , Long requiredAccessType , HttpServletRequest request ) throws Exception{
		int errCode = 200;
		Long reportId = data.optLong("reportId");
		Long cvId = data.optLong("cvId",0L);
		if(cvId.compareTo(0L)==0 && request.getAttribute("cvId")!=null){
			cvId = (Long)request.getAttribute("cvId"); //Fall back to a cvId passed as a request attribute
		}	
		Long favRepId = data.optLong("favRepId");
		if(reportId.compareTo(0L)!=0){
			if(!AuditReportAPI.getInstance().isReportAccessible(reportId, null, authObject)){
				errCode = 401;
			}
		}
		else if(favRepId.compareTo(0L)!=0){
			JSONObject paramDetails = MyFavRepHandler.getParamDetails(favRepId);
			reportId = paramDetails.getLong("reportId");
			if(!AuditReportAPI.getInstance().isReportAccessible(reportId, null, authObject)){
				errCode = 401;
			}
		}
		// When the custom view maps to reports that exclude reportId, access is granted if any
		// mapped report is accessible. A null list or one containing reportId leaves the earlier
		// result unchanged.
		if(errCode!=401 && cvId.compareTo(0L)!=0)
		{
			ArrayList repIdList= AUDCustomViewAPI.getInstance().getReportIdFromCvIdMap(cvId);
			if(repIdList!=null && !repIdList.contains(reportId))
			{
				// Returns 200 at the first accessible report, so 401 remains only if every mapped
				// report is denied; an empty list leaves errCode as it was.
				for(Object reportID:repIdList)
				{
					if(!AuditReportAPI.getInstance().isReportAccessible((Long)reportID, null, authObject)){
						errCode = 401;	
					}
					else
					{
						errCode = 200;
						return errCode;
					}
				}
			}
		}
		return errCode;
	}

	/**
	 * The category type is taken from the action id when no categoryType is given, else from
	 * CATEGORY_ID, else by parsing categoryType. The access level derived from it must reach
	 * requiredAccessType.
	 */
	private int auditActionsCheck(JSONObject data,ADAPAuthObject authObject,Long requiredAccessType) throws Exception{
		int errCode = 200;
		HashMap<Long, Integer> actionAccesses = authObject.getAccesses();
		Long actionId = data.optLong("actionId");
		Integer cateType=0;
		String categoryType = data.optString("categoryType",null);
		if(categoryType==null && actionId.compareTo(0L)!=0){
			cateType = AuditActionHandler.getCategoryAccessType(actionId);
		}
		else if(categoryType==null)
		{
			// CATEGORY_ID must be present and numeric here, since optString returns "" for a
			// missing key and parseLong then throws.
			Long categoryId=Long.parseLong(data.optString("CATEGORY_ID"));
			Category category=AuditCatgoryAPI.getInstance().getCategoryObject(categoryId);
			cateType=category.getCategoryType();
		}
		else
		{
			cateType=Integer.parseInt(categoryType);
		}
		int accessId = AuditActionsHandler.getAuditActionCategoryAccessType(actionAccesses, cateType); 
		if(accessId < requiredAccessType){
			errCode = 401;
		}
		return errCode;
	}

	/**
	 * Missing keys default to "", which checkDomainAccess accepts, so only domain fields actually
	 * sent are restricted. copyDomains, when present, replaces the newDomainName check, and each
	 * copy domain must pass.
	 */
	private int domainNameCheck(JSONObject data, String[] delegatedDomains,AdventNetResourceBundle rb) throws Exception{
		int errCode = 200;
		String domainName = data.optString("domainName","");
		if(delegatedDomains!=null) {
			errCode=checkIfDomainPresent(domainName,delegatedDomains,rb);
			if(errCode!=401) {
				JSONArray copyDomains=data.optJSONArray("copyDomains");
				if(copyDomains!=null) {
					for(int i=0;i<copyDomains.length();i++) {
						domainName=copyDomains.getString(i);
						  errCode=checkIfDomainPresent(domainName,delegatedDomains,rb);
						 if(errCode==401)
						 {
							 break;
						 }
					}
				}
				else
				{
					String newDomainName = data.optString("newDomainName","");
					errCode=checkIfDomainPresent(newDomainName,delegatedDomains,rb);
				}
			}
			if(errCode!=401) {
				String oldDomainName = data.optString("oldDomainName","");
				errCode = checkIfDomainPresent(oldDomainName,delegatedDomains,rb);
			}
			// machineDomainName is checked without the cloud-directory fallback.
			if(errCode!=401) {
				String machineDomainName = data.optString("machineDomainName","");
				errCode = checkDomainAccess(machineDomainName,delegatedDomains);
			}
		}
		return errCode;
	}
	/**
	 * Every stored computer row for the given GUIDs must belong to domainName, or an exception is
	 * thrown; finding no rows passes.
	 */
	public void checkDomainName(String hostGuid[],String domainName) throws Exception{
		DataObject d  = DataObjectUtill.getDataObject("ADSMComputerGeneralDetails","OBJECT_GUID", hostGuid, 8);
		if(!d.isEmpty()){
			Iterator<Row> it = d.getRows("ADSMComputerGeneralDetails");
			while(it.hasNext()){
				Row r = it.next();
				String domName = r.getString("DOMAIN_NAME");
				if(!domName.equalsIgnoreCase(domainName)){
					throw new Exception("ACCESS DENIED");
				}
			}
		}
	}

	/**
	 * Allowed only when the delegated list admits "Cloud Directory", literally or localized, and
	 * CDSManager reports the domain as cloud. With a null list the first part always passes, so
	 * only isCloud decides.
	 */
	public int checkCloudDomainAccess(String domainName,String delegatedDomains[],AdventNetResourceBundle rb) throws Exception
	{
		int errCode=401;
		if((checkDomainAccess("Cloud Directory", delegatedDomains)==200 || checkDomainAccess(rb.getString("adap.ADAPUserRoleActions.action_name.cloud_directory"), delegatedDomains)==200) && CDSManager.getInstance().isCloud(domainName) ){	
			errCode=200;
		}
		return errCode;
	}

	/**
	 * The direct match is tried first, and the cloud check runs only when that match gives 401.
	 */
	private int checkIfDomainPresent(String domainName, String[] delegatedDomains,AdventNetResourceBundle rb) throws Exception {
		int returnCode=getInstance().checkDomainAccess(domainName,delegatedDomains);
		if(returnCode==401)
		{
			returnCode=getInstance().checkCloudDomainAccess(domainName,delegatedDomains,rb);
		}
		return returnCode;
	}

	/**
	 * Resolves the user's delegated domains and reports true only for a 200 result.
	 */
	public Boolean checkIfDomainPresent(ADAPAuthObject authObject, String domainName,AdventNetResourceBundle rb) throws Exception{
		Boolean isPresent=false;
		String delegatedDomains[]=getDomainsList(authObject,rb);
		int returnCode=checkIfDomainPresent(domainName, delegatedDomains, rb);
		isPresent=(returnCode==200);
		return isPresent;
	}
}
