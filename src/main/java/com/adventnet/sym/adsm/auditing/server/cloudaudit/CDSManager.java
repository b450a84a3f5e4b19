/*
 * Gathers the database lookups and Graph-style REST helpers behind cloud audit collection. At
 * class load a static block fills two in-memory maps, the request URLs per API type and plan and
 * the well-known application names, and later URL builders read from these maps.
 * getAzureObjectDetails picks one of three lookups by CDS type. The Azure and Microsoft API
 * lookups query the service through getObjectDetailsFromApi, map the returned on-premises SID to
 * local user or group rows through setObjectDetailsFromSID, and keep the result in a shared
 * 500-entry cache. Other methods read or update configuration tables for tenants, categories, plan
 * types, domains and system parameters.
 */
package com.adventnet.sym.adsm.auditing.server.cloudaudit;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CDSManager {
	
	/**
	 * Shared logger for fetch progress, duplicate checks and failed object-detail responses.
	 */
	private static Logger eventLogger = Logger.getLogger("EventLogger");
	
	/**
	 * Upper bound for azureObjectDetailsMap; removeEldestEntry drops an entry once the size passes
	 * this.
	 */
	private static final int MAX_ENTRIES = 500;
	
	/**
	 * Access-ordered LinkedHashMap (the third constructor argument is true), so it acts as an LRU
	 * cache. A put that makes the size 501 evicts the entry least recently read or written, and
	 * get refreshes an entry's place. Keys are object names alone and are shared by both SID
	 * lookup methods. The map is a plain static field with no locking.
	 */
	public static LinkedHashMap<String, HashMap<String, Object>> azureObjectDetailsMap = new LinkedHashMap<String, HashMap<String, Object>>(501, 0.75F, true){

		@Override
		protected boolean removeEldestEntry(Map.Entry eldest) {
			return size() > MAX_ENTRIES;
		}
		
	};
	
	/**
	 * Filled by loadApplicationsMap; a repeated APP_ID keeps the name from the last row read.
	 */
	public static HashMap<String, String> applicationsMap = new HashMap<>();// APP_ID -> APP_NAME

	/**
	 * API type id mapped to an inner map from "URL_NAME_PLAN_ID" to URL. loadCdsUrls fills it and
	 * getCdsUrl reads it.
	 */
	public static HashMap<Long, HashMap<String, String>> cdsUrl = new HashMap<Long, HashMap<String, String>>();
	
	private static CDSManager instance = null;
	
	/**
	 * These three arrays keep the same order as the addValues array in getAzureObjectDetails: SID,
	 * GUID, SAM account name, DN. setValues receives keys and values as parallel arrays, so
	 * reordering one array without the other would store values under the wrong keys.
	 */
	private static String[] actorKeys = new String[] { "actorOnPremSid", "actorOnPremGuid", "actorOnPremSam", "actorOnPremDn"};
	private static String[] targetKeys = new String[] { "targetOnPremSid", "targetOnPremGuid", "targetOnPremSam","targetOnPremDn"};
	private static String[] signInUserKeys = new String[]{ "LogonOnPremSid", "LogonOnPremGuid", "LogonOnPremSam", "LogonOnPremDn"};
	
	static {
		// Runs once, when the class is first used. An exception is only printed, so either map can
		// stay empty or half filled, and getCdsUrl then throws for URLs that were never loaded.
		try {
			loadCdsUrls();
			loadApplicationsMap();
		} catch (Exception e) {
			e.printStackTrace(); 
		}
	}
	
	/**
	 * The lock covers both the check and the creation, so concurrent first calls still build only
	 * one instance.
	 */
	public static CDSManager getInstance() {
		synchronized (CDSManager.class) {
			if (instance == null) {
				instance = new CDSManager();							
			}
		}
		return instance;
	}
	
	/**
	 * Groups every AUDCdsUrlDetails row by its API type, resolved through getUVHValues. The inner
	 * key is the name and plan id joined by an underscore. For example, URL_NAME "users" with
	 * PLAN_ID 1 becomes "users_1", the same key getCdsUrl builds. The map is not cleared first, so
	 * calling this again adds new rows and overwrites matching keys.
	 */
	public static void loadCdsUrls() throws DataAccessException {
		DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDCdsUrlDetails", null);
		
		HashMap<String, String> urlMap;
		Iterator iterator = dataObject.getRows("AUDCdsUrlDetails");
		while (iterator.hasNext()) {
			Row row = (Row) iterator.next();
			long apiType = DBObjectUtil.getUVHValues("AUDCDSTypes", (String)row.get("URL_API_TYPE"));
			if (!cdsUrl.containsKey(apiType)) {
				urlMap = new HashMap<String, String>();
				cdsUrl.put(apiType, urlMap);
			} else {
				urlMap = cdsUrl.get(apiType);
			}
			urlMap.put(row.get("URL_NAME")+"_"+row.get("PLAN_ID"), (String)row.get("URL"));
		}
	}
	
	/**
	 * Reads every AUDCdsWellKnownApp row into applicationsMap without clearing the map first.
	 */
	public static void loadApplicationsMap() throws DataAccessException {

		DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDCdsWellKnownApp", null);
		
		Iterator iterator = dataObject.getRows("AUDCdsWellKnownApp");

		while (iterator.hasNext()) {

			Row row = (Row) iterator.next();

			String appId = (String) row.get("APP_ID");
			String appName = (String) row.get("APP_NAME");
			applicationsMap.put(appId, appName);
		}
	}
	
	/**
	 * Rebuilds the key loadCdsUrls used, name + "_" + plan. It throws "Invalid Url Request" when
	 * the API type is unknown or has no URL for that name and plan.
	 */
	public String getCdsUrl(long api_type, long plan_type, String name) throws Exception {		
		if (cdsUrl.get(api_type) == null || cdsUrl.get(api_type).get(name+"_"+plan_type) == null) {
			throw new Exception("Invalid Url Request");
		}
		return cdsUrl.get(api_type).get(name+"_"+plan_type);
	}
	
	/**
	 * Returns true only when a CloudSystemParams row with that name exists and has been written
	 * through persistence. An unknown name changes nothing and returns false. Only the row
	 * returned by getRow is updated.
	 */
	public static boolean setCloudSystemParams(String paramName, String paramValue) throws Exception {
		boolean status = false;
		DataObject dataObject = DataObjectUtill.getDataObject("CloudSystemParams", "PARAM_NAME", paramName, 0);
		
		if(!dataObject.isEmpty())
		{
			Row row = dataObject.getRow("CloudSystemParams");
			row.set("PARAM_VALUE", paramValue);
			dataObject.updateRow(row);
			CommonUtil.getPersistence().update(dataObject);
			status = true;
		}
		return status;
	
	}

	/**
	 * Removes the monitors of the categories chosen by the CDS type from the DO,
	 * along with the reports no longer mapped to any monitor
	 * @param dataObject
	 * @param cdsType
	 */
	public static void deleteMonitorFromDO(DataObject dataObject, Long cdsType) {
		// Every exception is printed and swallowed, so the caller cannot tell whether the
		// DataObject was fully pruned.
		try {
			ArrayList<Long> catIdList = new ArrayList<Long>();
			// Types other than the two O365 ids drop categories 23 to 25. The O365 types drop 21
			// and 22 instead.
			if (!cdsType.equals(CDSConstants.o365CDSTypeId) && !cdsType.equals(CDSConstants.o365APICDSTypeId)) {
				catIdList.add(DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:23"));
				catIdList.add(DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:24"));
				catIdList.add(DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:25"));
			} else {
				catIdList.add(DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:21"));
				catIdList.add(DBObjectUtil.getUVHValues("AUDCategories", "AUDCategories:category_id:22"));
			}

			Criteria criteria = DataObjectUtill.generateCriteria("AUDMonitor", "CATEGORY_ID", catIdList.toArray(), 8);
			// Monitor rows are deleted only inside the given DataObject; nothing is written to the
			// database here.
			dataObject.deleteRows("AUDMonitor", criteria);

			/*
			 * AUDMonitorReportMap holds the reports, generated for atleast one
			 * category Filter the AUDReports and Retain only those entries,
			 * which is present in AUDMonitorReportMap -- based on
			 * AUDIT_REPORT_ID
			 */

			ArrayList reportList = new ArrayList();
			// Collects every report id still referenced by the mapping table, duplicates included.
			Iterator iterator = dataObject.getRows("AUDMonitorReportMap");

			while (iterator.hasNext()) {

				Row row = (Row) iterator.next();
				reportList.add(row.get("AUDIT_REPORT_ID"));
			}

			iterator = dataObject.getRows("AUDReports");

			while (iterator.hasNext()) {

				Row row = (Row) iterator.next();

				boolean isPresent = false;
				for (Object reportId : reportList) {

					// Linear scan per report, so the cost grows with reports times mappings.
					// equals compares the stored objects, so ids must have the same boxed type on
					// both sides.
					if (reportId.equals(row.get("AUDIT_REPORT_ID"))) {
						isPresent = true;
						break;
					}
				}

				if (!isPresent) {
					// Removes the unreferenced report through the iterator returned by getRows.
					iterator.remove();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

/**
	     * this method is used for checking duplicate event data from the DB for a given Category
	     * @param jobj object
	     * @param catId category_id
	     * @return boolean value
	     * @throws Exception
	     */
	    public boolean checkDuplicate(HashMap<String, Object> jobj, Long catId, int azureType) throws Exception{
	    	// Resolves the category's TABLE_NAME first, then queries that table by RECORD_ID. A
	    	// missing category row fails on rw2.get, and that exception is rethrown to the caller.
	    	try{
	    		Criteria crit = DataObjectUtill.generateCriteria("AUDCategories", "CATEGORY_ID", catId, 0);
			    DataObject listObj = DataObjectUtill.getDataObjectFromCriteria("AUDCategories", crit);
			    Row rw2 = listObj.getRow("AUDCategories");
			    String tableName = (String) rw2.get("TABLE_NAME"); 
			    String id = "";	   
			    // azureType 1 reads the event's "id" key and 2 reads "Id". Any other value keeps
			    // the initial id.
			    if(azureType == 1){
			    	id = (String) jobj.get("id");
			    }
			    else if(azureType == 2){
			    	id = (String) jobj.get("Id");
			    }
			    	Criteria crit1 = DataObjectUtill.generateCriteria(tableName, "RECORD_ID", id, 0);
				    DataObject listObj1 = DataObjectUtill.getDataObjectFromCriteria(tableName, crit1);
				    // True means a row with this RECORD_ID already exists, so the caller can skip
				    // the event.
				    if(listObj1.isEmpty()){
			    		eventLogger.info("ID : " + id + " Not available in DB");
			    		return false;
			    	}else{
			    		eventLogger.info("ID : " + id + " already added in DB");
			    		return true;
			    	}
		    } catch (Exception e) {
		    	e.printStackTrace();
		    	throw e;
		    }				
	    }
    
    /**
     * this method is used for checking whether the domain is cloud domain or not
     * @param domainName domain name
     * @return boolean value
     * @throws Exception
     */
    public boolean isCloud(String domainName) throws Exception{
    	// Stays false when no domain row matches. Only an exact, case-sensitive "CLOUD" in
    	// DOMAIN_TYPE makes it true.
    	boolean iscloud = false;
	    	try{
		    	Criteria crit = DataObjectUtill.generateCriteria("ADSMDomainConfiguration", "DOMAIN_NAME", domainName, 0);
			    DataObject listObj = DataObjectUtill.getDataObjectFromCriteria("ADSMDomainConfiguration", crit);
			    Row rw2 = listObj.getRow("ADSMDomainConfiguration");
			    if(rw2 != null){
				    String domainType = (String) rw2.get("DOMAIN_TYPE");
				    if(domainType.equals("CLOUD")){
				    	iscloud = true;
				    }
			    }
		    }catch (Exception e) {
		    	e.printStackTrace();
		    	throw e;
		    }
	    return iscloud;
    }
    
    
    
    public JSONArray getConfiguredTenants(long cdsType) throws Exception
    {
  	  JSONArray tenantList = new JSONArray();
  	  ArrayList<Long> cdsTypes = new ArrayList<Long>();
  	  // Azure AD and Microsoft API requests both list tenants of both types. Any other type, not
  	  // only the O365 ids, lists the two O365 types.
  	  if(cdsType == CDSConstants.azureADCDSTypeId || cdsType == CDSConstants.microsoftAPICDSTypeId)
  	  {
  	  	cdsTypes.add(CDSConstants.azureADCDSTypeId);
  	  	cdsTypes.add(CDSConstants.microsoftAPICDSTypeId);
  	  }
  	  else
  	  {
  	  
	   	 cdsTypes.add(CDSConstants.o365APICDSTypeId);
	   	 cdsTypes.add(CDSConstants.o365CDSTypeId);
  	  	
  	  }
  	
  	  Criteria crit = DataObjectUtill.generateCriteria("AUDCDSConfiguration", "CDSTYPE_ID", cdsTypes.toArray(), 8);
  	  DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDCDSConfiguration", crit);
  	  Row row;
	 Iterator iterator = dataObject.getRows("AUDCDSConfiguration");
   while (iterator.hasNext()) {
   	  row = (Row) iterator.next();
   	  // Each configuration row becomes a {name, value} pair holding CDS_NAME twice, for selection
   	  // lists. Repeated names are not merged.
   	  JSONObject tenant=new JSONObject();
   	  tenant.put("name",row.get("CDS_NAME"));
   	  tenant.put("value",row.get("CDS_NAME"));
   	 tenantList.put(tenant);
   }
   
   return tenantList;
  }
    
    public void getCategoryIdFromApiId(Long apiId,ArrayList<Long> categoryList)
    {
    	// Adds at most one category per call. An API id that matches no branch leaves the list
    	// unchanged, and lookup errors are printed and swallowed.
    	Long categoryId =0L;
    	try{
    	if(apiId.equals(CDSConstants.AZURE_SIGNIN_API_ID) ||
			CDSConstants.MICROSOFT_SIGNIN_API_IDS.contains(apiId) ||
			CDSConstants.MICROSOFT_RISK_EVENTS_API_IDS.contains(apiId)){
		    	categoryId = DBObjectUtil.getUVHValues("AUDCategories","AUDCategories:category_id:21");
		    	categoryList.add(categoryId);
		    }else if(apiId.equals(CDSConstants.AZURE_AUDIT_API_ID) || CDSConstants.MICROSOFT_AUDIT_API_IDS.contains(apiId)){
		    	categoryId = DBObjectUtil.getUVHValues("AUDCategories","AUDCategories:category_id:22");
		    	categoryList.add(categoryId);
		    }else if(apiId.equals(CDSConstants.O365_SIGNIN_API_ID)){
	 	    	categoryId = DBObjectUtil.getUVHValues("AUDCategories","AUDCategories:category_id:23");
	 	    	categoryList.add(categoryId);
	 	     }else if(apiId.equals(CDSConstants.O365_AUDIT_API_ID)){
	 	    	categoryId = DBObjectUtil.getUVHValues("AUDCategories","AUDCategories:category_id:24");
	 	    	categoryList.add(categoryId);
	 	     }else if(apiId.equals(CDSConstants.O365_STS_SIGNIN_API_ID)){
		    	categoryId = DBObjectUtil.getUVHValues("AUDCategories","AUDCategories:category_id:25");
		    	categoryList.add(categoryId);
		     }
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    
    /**
     * Appends a filter query to logurl, so logurl must already end with a query separator. With
     * filterName "id" and objectName "abc", the tail becomes "%24filter=id+eq+%27abc%27", because
     * URLEncoder turns "$" into %24, a space into + and a quote into %27. The name is encoded, so
     * quotes or spaces in it cannot break the filter. The method returns null on a non-200
     * response, a missing "value" array, anything other than exactly one match, or any exception.
     */
    public JSONObject getObjectDetailsFromApi(String logurl, String objectName, String access_token, String filterName) throws Exception {
        HashMap responseMap = null;
        String responseString = null;
        try {
            String filter = "$";
            logurl = logurl.concat(URLEncoder.encode(filter, "UTF-8"));
            logurl = logurl.concat("filter=");
            filter = filterName +" eq " + "'";
            logurl = logurl.concat(URLEncoder.encode(filter, "UTF-8"));
            logurl = logurl.concat(URLEncoder.encode(objectName, "UTF-8")).concat(URLEncoder.encode("'", "UTF-8"));
            responseMap = CDSEventFetch.getInstance().executeRestAPI(logurl, access_token);
            responseString = (String) responseMap.get("responseString");
            if ((int) responseMap.get("responseCode") != 200) {
                eventLogger.info("get object details failed with error :" + responseString);
                return null;
            }
            JSONObject jobj = new JSONObject(responseString);
            if(!jobj.has("value")){
            	return null;
            }
            JSONArray jarr = jobj.getJSONArray("value");
            // A match count of zero or more than one both give null, so an ambiguous name is
            // treated like an unknown one.
            if(jarr.length() != 1){
            	return null;
            }
            jobj = jarr.getJSONObject(0);
            return jobj;
        } catch (Exception e) {
           e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike getObjectDetailsFromApi, this adds the "&" separator itself. Types other than Azure
     * AD get dates formatted with azureDateFormat. Azure AD gets the raw epoch milliseconds; for
     * example, 1000 and 2000 give "<timeFilter> gt 1000 and <timeFilter> le 2000". Both dates are
     * always computed because the log line uses them.
     */
    public String addFilter(String logurl, String timeFilter, Long startTime, Long endTime, Long apiId, Long cdsTypeId) throws Exception {
        String filter = URLEncoder.encode("$", "UTF-8");
        boolean isMicrosoftApi = !cdsTypeId.equals(CDSConstants.azureADCDSTypeId);
        logurl = logurl.concat("&").concat(filter).concat("filter=");
        String toTimeDate = CDSUtil.getInstance().convertMillisToDate(endTime, CDSConstants.azureDateFormat);
        String fromTimeDate = CDSUtil.getInstance().convertMillisToDate(startTime, CDSConstants.azureDateFormat);
        if (isMicrosoftApi) {
            filter = timeFilter + " gt " + fromTimeDate + " and " + timeFilter + " le " + toTimeDate;
        } else {
            filter = timeFilter + " gt " + startTime + " and " + timeFilter + " le " + endTime;
        }
        eventLogger.info("CDS Fetch :: API : " + apiId + " from : " + fromTimeDate + " to : " + toTimeDate);
        logurl = logurl.concat(URLEncoder.encode(filter, "UTF-8"));
        eventLogger.info(logurl);
        return logurl;
    }
    
    public void getAzureObjectDetails(String objectName, String cdsName, String access_token, Long cdsTypeID, HashMap<String, Object> eventTable, String type, long planType) throws Exception {
        try {
            HashMap<String, Object> hmap;
            String objectType = null;
            // Any type containing "group" ("targetGroup", for example) queries groups; every other
            // type queries users.
            if (type.contains("group")) {
                objectType = "groups";
            } else {
                objectType = "users";
            }
            if (cdsTypeID.equals(2L)) {
                hmap = O365Manager.getInstance().getObjectDetailsO365(objectName, objectType, cdsName);
            } else if (cdsTypeID.equals(1L)){
                hmap = getObjectDetailsAzure(access_token, objectName, objectType, cdsName);
            } else{
            	//Microsoft API
            	hmap = getObjectDetailsMicrosoftAPI(access_token, objectName, objectType, planType, cdsName); 	
            }
            // Without a usable SID the event table is left untouched. If the domain is not
            // configured, the map can hold the SID alone, and the GUID, SAM and DN values passed
            // on are then null.
            if (hmap == null || hmap.get("onPremisesSecurityIdentifier") == null|| hmap.get("onPremisesSecurityIdentifier").equals("-")) {
                return;
            }
            String[] addKeys = new String[0];
            // A type not listed keeps the empty key array.
            switch (type) {
                case "actor":
                    addKeys = actorKeys;
                    break;
                case "targetUser":
                case "targetGroup":
                    addKeys = targetKeys;
                    break;
                case "signinUser":
                    addKeys = signInUserKeys;
                    break;
            }
            Object[] addValues = {hmap.get("onPremisesSecurityIdentifier"), hmap.get("OBJECT_GUID"), hmap.get("SAM_ACCOUNT_NAME"), hmap.get("DISTINGUISHED_NAME")};
            CDSUtil.setValues(eventTable, addKeys, addValues, "hashMap");
        } catch (Exception e) {
        	e.printStackTrace();
            throw e;
        }
    }

    /**
     * On a cache miss it builds the URL from the Azure AD type, the default plan and the object
     * type. Groups are filtered by objectId and users by UserPrincipalName.
     */
    public HashMap<String, Object> getObjectDetailsAzure(String access_token, String objectName, String type, String cdsName) throws Exception {
    	HashMap<String, Object> hmap = new HashMap<String, Object>();
        if (!azureObjectDetailsMap.containsKey(objectName)) {
        	String logUrl = CDSManager.getInstance().getCdsUrl(CDSConstants.azureADCDSTypeId, CDSConstants.DEFAULT_PLAN, type);
	    	logUrl = logUrl.concat("&");
        	JSONObject jobj;
        	if (type.equals("groups")) {
                jobj = CDSManager.getInstance().getObjectDetailsFromApi(logUrl, objectName, access_token, "objectId");
            } else {
                jobj = CDSManager.getInstance().getObjectDetailsFromApi(logUrl, objectName, access_token, "UserPrincipalName");
            }
            // These early returns give an empty map and cache nothing, so the same name is queried
            // again on its next use.
            if (jobj == null || !(jobj.has("onPremisesSecurityIdentifier"))) {
               return hmap;
            }
            String onPremisesSID = jobj.optString("onPremisesSecurityIdentifier");
            if (onPremisesSID == null || onPremisesSID.equals("")) {
                return hmap;
            }
            // Local SAM, GUID and DN values are filled only when the tenant's domains include a
            // configured domain.
            if(isConfiguredDomain(cdsName)){
            	if (type.equals("groups")) {
		        	hmap = setObjectDetailsFromSID(onPremisesSID, "SID_STRING", "ADSMGroupGeneralDetails", type, hmap);
	            }else {
	            	hmap = setObjectDetailsFromSID(onPremisesSID, "SID_STRING", "ADSMUserGeneralDetails", type, hmap);
	            }
            }
            hmap.put("onPremisesSecurityIdentifier", onPremisesSID);
            // Writes the result into the shared LRU cache, which can evict the least recently used
            // entry.
            azureObjectDetailsMap.put(objectName, hmap);
            
        } else {
            hmap = azureObjectDetailsMap.get(objectName);
        }
        return hmap;
    }
/*
 * get Object details such as SID, GUID, SAMAccountName, DistinguishedName from Microsoft API 
 */
    public HashMap<String, Object> getObjectDetailsMicrosoftAPI(String access_token, String objectName, String type, long plan, String cdsName) throws Exception {
        HashMap<String, Object> hmap = new HashMap<String, Object>();
        if (!azureObjectDetailsMap.containsKey(objectName)) {
        	// Uses the caller's plan, and appends no separator before getObjectDetailsFromApi adds
        	// the filter.
        	String logUrl = CDSManager.getInstance().getCdsUrl(CDSConstants.microsoftAPICDSTypeId, plan, type);
        	JSONObject jobj;
        	if (type.equals("groups")) {
                jobj = CDSManager.getInstance().getObjectDetailsFromApi(logUrl, objectName, access_token, "id");
            } else {
                jobj = CDSManager.getInstance().getObjectDetailsFromApi(logUrl, objectName, access_token, "UserPrincipalName");
            }
            // A null result, from a failed request or no single match, is not cached. A found
            // object with no SID, or an empty one, caches the empty map so it is not queried
            // again.
            if (jobj == null ) {
                return hmap;
            } else if (!jobj.has("onPremisesSecurityIdentifier")) {
            	azureObjectDetailsMap.put(objectName, hmap);
            	return hmap;
            }
            String onPremisesSID = jobj.optString("onPremisesSecurityIdentifier");
            if (onPremisesSID == null || onPremisesSID.equals("")) {
            	azureObjectDetailsMap.put(objectName, hmap);
                return hmap;
            }
            if(isConfiguredDomain(cdsName)){
            	if (type.equals("groups")) {
		        	hmap = setObjectDetailsFromSID(onPremisesSID, "SID_STRING", "ADSMGroupGeneralDetails", type, hmap);
	            }else {
	            	hmap = setObjectDetailsFromSID(onPremisesSID, "SID_STRING", "ADSMUserGeneralDetails", type, hmap);
	            }
            }
            hmap.put("onPremisesSecurityIdentifier", onPremisesSID);            
            azureObjectDetailsMap.put(objectName, hmap);
            
        } else {
            hmap = azureObjectDetailsMap.get(objectName);
        }
        return hmap;
    }
    
    /**
     * Fills and returns the same map it was given. Only the row returned by getRow is read. Groups
     * always get "-" as SAM account name. With no matching row, GUID, SAM and DN all become "-".
     * An exception is printed and the map is returned with whatever was set before it.
     */
    public HashMap<String, Object> setObjectDetailsFromSID(String sid_string, String queryColumnName, String tableName, String type, HashMap<String, Object> hmap){
    	try {
            Criteria crit = DataObjectUtill.generateCriteria(tableName, queryColumnName, sid_string, 0);
            DataObject dataObj = DataObjectUtill.getDataObjectFromCriteria(tableName, crit);

            if (!dataObj.isEmpty()) {
                Row row = dataObj.getRow(tableName);
                hmap.put("OBJECT_GUID", row.get("OBJECT_GUID"));
                hmap.put("DISTINGUISHED_NAME", row.get("DISTINGUISHED_NAME"));
                if (type.equals("groups")) {
                    hmap.put("SAM_ACCOUNT_NAME", "-");
                } else {
                   	hmap.put("SAM_ACCOUNT_NAME", row.get("SAM_ACCOUNT_NAME"));
                }
            } else {
                hmap.put("OBJECT_GUID", "-");
                hmap.put("SAM_ACCOUNT_NAME", "-");
                hmap.put("DISTINGUISHED_NAME", "-");
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }  
    	return hmap;
    }    
    
    /**
     * this method is used for reversing GUID values
     * @param guid guid value of object
     * @return guid value of object
     */
    public static String reverseGuid(String guid)
    {	
		// Reverses the whole string, then swaps each adjacent pair of characters, which reverses
		// the order of two-character pairs. For example, "0A1B2C3D" becomes "D3C2B1A0" and then
		// "3D2C1B0A". With an odd length, the final character left over after the reversal is not
		// swapped: "ABC" becomes "CBA" and then "BCA".
		String subGuid = guid;		
		int len = guid.length();
		StringBuilder dest = new StringBuilder(len);
		for(int i=(len - 1); i>=0; i--){
		    dest.append(guid.charAt(i));
		}
		subGuid = dest.toString();
		char ch[] = subGuid.toCharArray();
	      for (int i = 0; i < subGuid.length() - 1; i+=2) {
	         char temp = ch[i+1];
	         ch[i+1] = ch[i];
	         ch[i] = temp;
	      }
	      subGuid = new String(ch);
		return subGuid;
    }
    
    public boolean isConfiguredDomain(String cdsName) {
    	
    	// Matches by substring on the tenant's domain string, so a configured entry "ab" also
    	// matches a tenant whose string holds "abc". A tenant missing from tenantDomainsMap gives
    	// false.
    	if (CDSConstants.tenantDomainsMap.containsKey(cdsName)) {
			String configuredDomains = CDSConstants.tenantDomainsMap.get(cdsName);
			for (String s : CDSConstants.configuredDomainsList) {
				if (configuredDomains.contains(s)) {
					return true;
				}
			}
		}
    	
    	return false;
    }
    
    
    
    public JSONArray getCdsPlanTypes() throws com.adventnet.persistence.DataAccessException {

      com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle rb = null;//NO I18n
      rb = com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr.getInstance().getBundle();
      
      JSONArray planTypes = new JSONArray();


      DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AUDCDSPlanTypes", null);

      Row row;
      Iterator iterator = dataObject.getRows("AUDCDSPlanTypes");
      while (iterator.hasNext()) {
        row = (Row) iterator.next();
        JSONObject plan = new JSONObject();
        // PLAN_DISPLAY_NAME is used as a resource-bundle key, so each stored value needs an entry
        // in the bundle. Plans are listed in the order the rows are read.
        plan.put("name",rb.getString((String)row.get("PLAN_DISPLAY_NAME")));
        plan.put("value", row.get("PLAN_ID"));
        planTypes.put(plan);
      }

      return planTypes;
    }
}
