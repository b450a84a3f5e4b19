/*
 * Collects audit events from cloud directory tenants on a schedule and records each fetch's
 * progress and outcome in the database and the alert threshold. A caller asks fetchCloudLogs to
 * start a fetch, which hands the schedule id to a shared thread pool task unless the schedule is
 * already marked as running. getCloudLogs then reads the tenant's configuration row and picks the
 * Office 365, Microsoft Graph/Azure AD or Office 365 API path by its type id. The Azure AD path
 * splits the time since the last stored event into day-long windows, pages through each window's
 * REST responses and stores the newest event time per API. The shared running map is set to true
 * at the start of getCloudLogs and back to false in its finally block.
 */
package com.adventnet.sym.adsm.auditing.server.cloudaudit;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.eventcollection.EventFetchThreadPool;
import com.adventnet.sym.adsm.auditing.server.eventcollection.FetchEventData;
import com.adventnet.sym.adsm.common.server.ManagedADHandler;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.AlertMe;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class CDSEventFetch {

	/**
	 * Default bundle, used by the single-argument fetchCloudLogs and for the status messages
	 * stored on failures.
	 */
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance()
			.getBundle();
	private static Logger logger = Logger.getLogger(CDSEventFetch.class
			.getName());	
	private static Logger eventLogger = Logger.getLogger("EventLogger");
	/**
	 * Filled by initializeCDSDetailsMap with every configured CDS name mapped to 0.
	 */
	public static HashMap<String, Long> cdsDetailsMap;
	/**
	 * Keyed by schedule id; true while getCloudLogs is working on that schedule, false once it has
	 * finished, and absent if it has never run since startup.
	 */
	public static Hashtable<Long, Boolean> isAlreadyTenantRunning = new Hashtable<Long, Boolean>();
	private static volatile CDSEventFetch instance = null;

	static { 
		// Runs once when the class loads; any exception is only printed, so a failure in an early
		// step skips the later steps, including building cdsDetailsMap.
		try {			
			boolean isEmpty = CDSUtil.isO365TenantEmpty();
			if (!isEmpty) {
				ManagedADHandler.initializedManagedDll();
			}
			CDSAccountsAPI.setSystemParams();
			CDSAccountsAPI.setCloudConstants();
			ManagedADHandler.initializeProxySetting();
			initializeCDSDetailsMap();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The instance field is volatile, so the unsynchronized first check sees a fully built object;
	 * the lock is taken only while no instance exists yet.
	 */
	public static CDSEventFetch getInstance() {
		if(instance == null) {
			synchronized (CDSEventFetch.class) {
				if(instance == null) {
					instance = new CDSEventFetch();
				}
			}
		}
		return instance;
	}

	public void fetchCloudLogs(Long scheduleId) {
		fetchCloudLogs(scheduleId, rb);
	}

	/**
	 * Returns a JSON object with "message" and "success"; if the schedule is marked as running,
	 * the thrown exception is caught below, so the caller still gets the object with success false
	 * instead of an exception.
	 */
	public JSONObject fetchCloudLogs(Long scheduleId, AdventNetResourceBundle rb) {
		JSONObject resultantJson = new JSONObject();
		try {

			String res = "";
			String cdsName = CDSUtil.getCdsNameFromScheduleId(scheduleId);
			if(CDSEventFetch.isAlreadyTenantRunning.containsKey(scheduleId)) {
				Boolean status = isAlreadyTenantRunning.get(scheduleId);
				// A false entry means an earlier fetch for this schedule has finished, so it is
				// treated like a schedule that has never run.
				if(status) {
					res = rb.handleGetObject("adap.EventDataHandler.Fetching_data_for_", new String[]{ cdsName });
					resultantJson.put("message",res);
					resultantJson.put("success", false);
					throw new Exception(res);
				}
				else {
					// tenant is not running now - start the thread to fetch its events
					EventFetchThreadPool eventFetchThreadPool = EventFetchThreadPool.getInstance( 4 );
					FetchEventData fetchEventData = new FetchEventData( scheduleId);
					eventFetchThreadPool.runTask( fetchEventData );	
					res = rb.handleGetObject("adap.TenantAction.Started_fetching_Event_Data_from", new String[]{ cdsName });
					resultantJson.put("message",res);
					resultantJson.put("success", true);

				}
			}
			else {
				// currently tenant is not running - start the thread to run the tenant
				EventFetchThreadPool eventFetchThreadPool = EventFetchThreadPool.getInstance(4);
				FetchEventData fetchEventData = new FetchEventData(scheduleId);
				eventFetchThreadPool.runTask(fetchEventData);
				res = rb.handleGetObject("adap.TenantAction.Started_fetching_Event_Data_from", new String[]{ cdsName });
				resultantJson.put("message",res);
				resultantJson.put("success", true);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return resultantJson;
	}

	/**
	 * Reads the configuration row for the schedule and runs the fetch for its CDS type; types that
	 * match no branch only log the start and end lines. The running flag is set only after the row
	 * is read, so a failure there leaves an existing flag unchanged, but the finally block still
	 * sets it to false.
	 */
	public void getCloudLogs(Long scheduleId) throws Exception {

		// cdsId and apiID keep these defaults if the configuration lookup fails, and the catch
		// blocks then write the failure for API id 1 and CDS id 0.
		Long cdsId = (long) 0;
		Long apiID = (long) 1;
		String cdsName = null;
		String retString = null;
		try {
			Criteria crit = DataObjectUtill.generateCriteria("AUDCDSConfiguration", "SCHEDULE_ID", scheduleId, 0);
			DataObject listObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSConfiguration", crit);
			Row rw2 = listObj.getRow("AUDCDSConfiguration");
			cdsId = (Long) rw2.get("CDS_ID");
			Long cdstype_id =  (Long) rw2.get("CDSTYPE_ID");
			cdsName = (String) rw2.get("CDS_NAME");
			String username = (String)rw2.get("USERNAME");
			String password = (String) rw2.get("PASSWORD");
			String tenantId = (String) rw2.get("TENANT_ID");
			long planType = (Long)rw2.get("PLAN_ID");
			isAlreadyTenantRunning.put(scheduleId, true);
			//adding fetch start audit to the event log
			eventLogger.info("CDS Fetch Start :: "+cdsName+" :: "+cdstype_id+" :: "+scheduleId);
			if(cdstype_id.equals(CDSConstants.o365CDSTypeId)) {
				apiID = CDSConstants.O365_SIGNIN_API_ID;
				O365EventFetch.getInstance().getOfficeLogs(scheduleId);
				updateAzureFailureThreshold(cdsName, "adap.common.text.status_msg.success", true);
			}
			else if(cdstype_id.equals(CDSConstants.microsoftAPICDSTypeId) || cdstype_id.equals(CDSConstants.azureADCDSTypeId)) {
				if(cdstype_id.equals(CDSConstants.microsoftAPICDSTypeId)) {
					// For the Graph type the API id recorded on failure is the first one returned
					// for this type and plan; the fetch itself still loops over every API mapped
					// to the CDS.
					apiID = (Long) CDSUtil.getInstance().getApiIdFromCdsTypeId(cdstype_id, planType).get(0);
				}
				else {
					apiID = CDSConstants.AZURE_SIGNIN_API_ID;
				}

				String access_token = AzureAPI.getInstance().getAccessToken(cdsName, username, password, cdstype_id, planType);
				ArrayList<Long> apiId = CDSUtil.getInstance().getApiIdsFromCdsId(cdsId);

				// status turns false if any API does not report success, but only the last API's
				// result string is passed to the threshold update.
				boolean status = true;
				for(Long aLong :apiId ) {
					String logurl = CDSUtil.getInstance().getLogUrlFromApiId(aLong);
					String timeFilter = CDSUtil.getInstance().getFilterFromApiId(aLong);
					retString = this.fetchAzureADLogs(logurl, access_token, cdsName, aLong, cdsId, cdstype_id, planType, timeFilter);
					if(!retString.equalsIgnoreCase("adap.common.text.status_msg.success")) {
						status = false;
					}
				}


				// With an empty API list, retString stays null and status stays true.
				updateAzureFailureThreshold(cdsName, retString, status);
			
			}
			else if(cdstype_id.equals(CDSConstants.o365APICDSTypeId)) {
				apiID = CDSConstants.O365_API_ID;
				/* 
				 * Fetch Office365 APIs events
				 * 1. Get access_token from AzureAPI
				 * 2. Get Start time
				 * 3. Create log url for specific time frame
				 * 4. Hit them using rest Api
				 * 5. Parsing the response
				 * */

				String o365AccessToken = AzureAPI.getInstance().getAccessToken(cdsName, username, password, cdstype_id, planType);
				// O365-API is used for fetching the logs, but we need the graphApi AccessToken to get extra details from graph api
				// so we need to get the access token of graph-api
				String microsoftGraphAccessToken = AzureAPI.getInstance().getAccessToken(cdsName, username, password,CDSConstants.microsoftAPICDSTypeId,planType);

				String listContentUrl= CDSUtil.getInstance().getLogUrlFromApiId(CDSConstants.O365_API_ID);
				retString = O365EventFetch.getInstance().getOfficeApiLogs(listContentUrl, o365AccessToken, microsoftGraphAccessToken, cdsName, cdsId, tenantId);
				// The Office 365 API result counts as success only when the returned key equals
				// the success key exactly.
				updateAzureFailureThreshold(cdsName, retString, retString.equals("adap.common.text.status_msg.success"));
			}
			//adding fetch completed audit to the event log
			eventLogger.info("CDS Fetch End :: "+cdsName+" :: "+cdstype_id+" :: "+scheduleId);

		}catch(UnknownHostException e) {
			cdsEventReadUpdate(apiID, (long) 0, null, cdsId, 0, rb.getString("adap.CloudAuditConfigHandler.Unable_Connect_Server"));
			updateAzureFailureThreshold(cdsName, rb.getString("adap.CloudAuditConfigHandler.Unable_Connect_Server"), false);
			e.printStackTrace();
		}
		catch(Exception e) {
			cdsEventReadUpdate(apiID, (long) 0, null, cdsId, 0, e.getMessage() != null ? e.getMessage() : e.toString());
			updateAzureFailureThreshold(cdsName, e.getMessage() != null ? e.getMessage() : e.toString(), false);
			e.printStackTrace();
		}finally{
			isAlreadyTenantRunning.put(scheduleId, false);
		}

	}

	/*
	 * Fetches the events of one time window, following @odata.nextLink pages
	 * and retrying on an expired token or a short Retry-After.
	 */

	public String getAzureADLogsForGivenTime(String logurl, String access_token, String tenant, Long apiId, Long cdsId, long cdsTypeId, long plan, String timeFilter, int[] retryCount) throws Exception {

		int responseCode = 0;
		// Starts from the stored recent event time; processAzureADEvents returns the updated
		// value, which is carried from page to page.
		Long azureRecentTimeMillis = CDSUtil.getRecentEventTime(apiId, cdsId);
		String skipTokenUrl = null;
		String retString = null;
		boolean isNextLink, retry;
		do {
			isNextLink = false;
			retry = false;
			HashMap responseMap = this.executeRestAPI(logurl, access_token);
			String responseString = (String) responseMap.get("responseString");
			responseCode = (int) responseMap.get("responseCode");
			eventLogger.info("CDS Fetch :: API : "+apiId+" Response Code : "+responseCode);
			if (responseCode == 200) {
				JSONObject azureEventLogs = new JSONObject(responseString);
				azureRecentTimeMillis = CDSEventParser.processAzureADEvents(azureEventLogs, apiId, tenant,timeFilter, access_token, cdsTypeId, azureRecentTimeMillis, plan);
				if(azureEventLogs.has("@odata.nextLink")) {
					skipTokenUrl = (String) azureEventLogs.get("@odata.nextLink");
					eventLogger.info("CDS Fetch :: API : "+apiId+" Skiptoken is used :: URL : "+skipTokenUrl);
					logurl=skipTokenUrl;
					isNextLink = true;
				}
				// Response code 200 is passed here, so RECENT_EVENT_TIME is saved after every page
				// and a later failure does not lose the progress already made.
				cdsEventReadUpdate(apiId, azureRecentTimeMillis, null, cdsId, responseCode, null);
			}
			else {
				// Add the status message for the UI Representation
				if (responseString.equals("You cannot perform the requested operation, required scopes are missing in the token.")) {
					retString = rb.getString("adap.azureadds.insufficient_privilege");
				} else if(!responseString.equals("")){
					retString = responseString;
				}
				else{
					retString = rb.getString("adap.CloudAuditConfigHandler.Failed_Event_Collection");
				}
				eventLogger.info("CDS Fetch :: API : "+apiId+" Failed :: Reason  : "+retString);

				// An expired token gets a fresh OAuth token and a resend of the same URL, up to
				// CDSConstants.oAuthTokenExpiredRetryCount times in total across all windows.
				if ((retString.contains("token is either invalid or expired") || retString.contains("Access token has expired")) && retryCount[0] < CDSConstants.oAuthTokenExpiredRetryCount) {
					eventLogger.info("Retrying to getAzureADLogs : "+retryCount[0]);
					access_token = AzureAPI.getInstance().getOauthToken(tenant, cdsTypeId, plan);
					retryCount[0]++;
					retry = true;
				}
				else if(responseMap.containsKey("retryAfter")) {
					int retryAfter = (int) responseMap.get("retryAfter");
					eventLogger.info("Retry-After : " + retryAfter);
					//3 mins
					if(retryAfter < 180 && retryCount[0] < CDSConstants.oAuthTokenExpiredRetryCount) {
						eventLogger.info("Retry-After header value is less than 3 mins, So we are going to wait and then retry");
						Thread.sleep(retryAfter * 1000);
						eventLogger.info("Retry-After waiting time completed");
						retryCount[0]++;
						retry = true;
					}
					else {
						eventLogger.info("Retry-After header value is greater than 3 mins, So this will be fixed in next schedule");
					}
				}
			}
		}while(isNextLink || retry);

		// Only the last response decides the result: a failed page that was later retried
		// successfully still ends in the success key.
		if(responseCode == 200){
			retString = "adap.common.text.status_msg.success";
		}
		return retString;
	}

	/**
	 * Covers the time from the stored recent event time to now, capped at 10 days for risk event
	 * APIs and 30 days for the others, one window at a time, and stops at the first window that
	 * does not return the success key. The API's status is set to running first and overwritten
	 * with the final result at the end.
	 */
	public String fetchAzureADLogs(String logurl, String access_token,String tenant, Long apiId, Long cdsId,  Long cdsTypeId,long plan, String timeFilter ) throws Exception {

		eventLogger.info("CDS Fetch :: apiId " +apiId+ " Started");
		long azureRecentTimeMillis = CDSUtil.getRecentEventTime(apiId, cdsId);
		long endTime = System.currentTimeMillis();
		long startTime = azureRecentTimeMillis;

		Date startDate = new Date(startTime);
		Date endDate = new Date(endTime);
		long diff = endDate.getTime() - startDate.getTime();
		// Whole days, truncated: a start 3.5 days ago gives 3, so the loop below makes three
		// one-day windows and a last window for the remaining half day.
		long noOfDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS); //get the difference in days
		String retString = "adap.common.text.status_msg.success";
		int[] retryCount = {0};
		cdsEventStatusUpdate(apiId, cdsId, "adap.common.text.status_msg.running");

		// The sync user details are loaded once per tenant name and reused by later fetches.
		if (!CDSAccountsAPI.syncUserTableDetails.containsKey(tenant)) {
			CDSAccountsAPI.getInstance().updateSyncUserDetails(tenant, access_token, cdsTypeId, plan);
		}	
		//Risk Events support only upto 10 days records
		if(CDSConstants.MICROSOFT_RISK_EVENTS_API_IDS.contains(apiId) && noOfDays > 10) {
			noOfDays = 10;
			startTime = CDSUtil.getInstance().getNDaysBefore(System.currentTimeMillis(), 10);
			eventLogger.info("CDS Fetch :: API : "+apiId+" No of days greater than 10. Updating recent event time to :"+new Date(startTime));
		}//Azure AD supports records in a recent month
		else if(noOfDays > 30) {
			noOfDays = 30;	
			startTime = CDSUtil.getInstance().getNDaysBefore(System.currentTimeMillis(), 30);
			eventLogger.info("CDS Fetch :: API : "+apiId+" No of days greater than 30. Updating recent event time to :"+new Date(startTime));
		}

		// The stored log URL may hold a ${CDS_NAME} placeholder, which is replaced with the tenant
		// name before the filters are added.
		logurl = logurl.replace("${CDS_NAME}", tenant);
		
		//fetching logs one day at a time
		for ( ; noOfDays >= 0; noOfDays--) {
			String logUrl ;
			// Each full day gets a window of exactly one day starting at startTime, and startTime
			// moves forward by that day; the last pass, at noOfDays 0, runs from there to the
			// endTime captured before the loop.
			if(noOfDays >= 1) {
				long endTimeTemp = CDSUtil.getInstance().getNDaysAfter(startTime, 1);
				logUrl = CDSManager.getInstance().addFilter(logurl, timeFilter, startTime, endTimeTemp, apiId, cdsTypeId);
				startTime = endTimeTemp;
			}else {
				logUrl = CDSManager.getInstance().addFilter(logurl, timeFilter, startTime, endTime, apiId, cdsTypeId);
			}

			retString =  this.getAzureADLogsForGivenTime(logUrl, access_token, tenant, apiId, cdsId,cdsTypeId, plan, timeFilter, retryCount);
			if(!retString.equals("adap.common.text.status_msg.success")) {
				break;
			}
		}

		// Response code 0 keeps RECENT_EVENT_TIME as already saved page by page; this call only
		// stamps TIME_READ and stores the final status.
		cdsEventReadUpdate( apiId, azureRecentTimeMillis, null, cdsId, 0, retString );
		eventLogger.info("CDS Fetch :: API : "+apiId+" Completed");
		return retString;
	}

	/**
	 * Returns a map with "responseString" and "responseCode", plus "retryAfter" (seconds) when
	 * throttled and "NextPageUri" for successful Office 365 management responses. Certificate
	 * trust errors become a 400 response carrying the installation outcome; other exceptions are
	 * rethrown.
	 */
	public HashMap<String , Object > executeRestAPI (String logUrl, String access_token) throws Exception {
		HashMap<String,Object> ret = new HashMap<>();
		URL url = new URL(logUrl);
		HttpsURLConnection conn = null ;
		try{
			if(CDSConstants.isProxyConfigured) {
				conn = (HttpsURLConnection) url.openConnection(AzureAPI.proxy);
			}
			else {
				conn = (HttpsURLConnection) url.openConnection();
			}
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Accept", "application/json");
			String AuthToken = "Bearer " + access_token;
			conn.setRequestProperty("Authorization", AuthToken);
			conn.setReadTimeout(CDSConstants.readTimeout);

			int responseCode = conn.getResponseCode();

			BufferedReader inReader;

			// Non-200 responses carry their body on the error stream, so reading getInputStream
			// here would throw instead of returning the error text.
			if(responseCode != 200){
				eventLogger.info("Problem While Executing RestApi :"+logUrl);
				eventLogger.info("Response code is :"+responseCode);
				inReader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
			}else{
				inReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			}

			StringBuffer response = new StringBuffer();
			String inputLine;
			while ((inputLine = inReader.readLine()) != null) {
				response.append(inputLine);
			}

			String resString = response.toString();

			if(responseCode != 200){
				eventLogger.info("Response is :"+resString);
				// A JSON error body is reduced to its message: odata.error.message.value or
				// error.message; non-JSON bodies are replaced only for 400 and 503.
				if (resString.startsWith("{") && resString.endsWith("}")) {
					JSONObject errorObj = new JSONObject(resString);
					if (errorObj.has("odata.error")) {
						resString = errorObj.getJSONObject("odata.error").getJSONObject("message").optString("value");
					} else if (errorObj.has("error")) {
						resString = errorObj.getJSONObject("error").optString("message");
					}
				} else if (responseCode == 400) {
					resString = "Bad Request";
				}
				else if (responseCode == 503) {
					resString = "Service Unavailable";
				}

				// The throttling check runs on the reduced message, so the retry-after value is
				// set only when the service's message text contains one of these phrases.
				if (resString.contains("This request is throttled") || resString.contains("Too Many Requests")) {
					int retryAfterHeader = Integer.parseInt((conn.getHeaderField("Retry-After") != null) ? conn.getHeaderField("Retry-After") : "500");
					ret.put("retryAfter", retryAfterHeader);
				}
			}else{
				// Only requests to manage.office.com have their NextPageUri header copied into the
				// result.
				if(logUrl.contains("manage.office.com") && conn.getHeaderField("NextPageUri") != null){
					String nextPageUri = conn.getHeaderField("NextPageUri");
					ret.put("NextPageUri", nextPageUri);	
				}
			}
			inReader.close();
			ret.put("responseString", resString);
			ret.put("responseCode", responseCode);
		}catch(Exception e){
			if(e.toString().contains("PKIX path building failed") ||
					e.toString().contains("IMPORT_URL_CERTIFICATE_NOT_TRUSTED")){

				String resString = this.installCertificate(logUrl, e);
				ret.put("responseString", resString);
				ret.put("responseCode", 400);
			}
			else{
				throw e;
			}
		}
		return ret;
	}

	/**
	 * Installs the server certificate for the URL's host on port 443 and returns either the
	 * localized "certificate imported, restart service" text or the original exception's message.
	 */
	public String installCertificate(String logUrl, Exception e){

		String host = logUrl.substring(8);
		host = host.substring(0,host.indexOf("/"));
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
		eventLogger.info("rest api failed for host :"+host+" error :"+e);
			if(InstallCert.getInstance().installCertificate(host, 443)){
				eventLogger.info("certificate installed for host: "+host);
				return rb.getString("adap.cloudaudit.Certificate_imported_restart_service");
			}
			else{
				eventLogger.info("certificate installation failed");
				return e.getMessage() != null ? e.getMessage() : e.toString();
			}

	}

	/**
	 * Updates the AUDCDSAPIMapping row matching both API id and CDS id, and does nothing when no
	 * row matches. TIME_READ is always set to now; RECENT_EVENT_TIME only for response code 200
	 * with a non-zero time; EVENT_READ only when a content time is given; STATUS only when a
	 * status is given.
	 */
	public void cdsEventReadUpdate(Long apiId, Long recentEventTime, Long recentContentTime, Long cdsId, Integer responseCode, String status) throws Exception {
		Criteria criteria = DataObjectUtill.generateCriteria("AUDCDSAPIMapping", "API_ID", apiId, 0);
		Criteria criteria1 = DataObjectUtill.generateCriteria("AUDCDSAPIMapping", "CDS_ID", cdsId, 0);
		Criteria criteria2 = criteria.and(criteria1);
		DataObject domainDO = DataObjectUtill.getDataObjectFromCriteria("AUDCDSAPIMapping", criteria2);
		if(!domainDO.isEmpty()) {
			Row row = domainDO.getRow("AUDCDSAPIMapping");
			if (row != null) {
				row.set("TIME_READ", System.currentTimeMillis());
				if(responseCode == 200 && recentEventTime != 0) {
					row.set("RECENT_EVENT_TIME", recentEventTime);
				}
				if (recentContentTime != null) {
					row.set("EVENT_READ", recentContentTime);
				}
				if (status != null) {
					// This native error text is replaced with the localized "required privilege"
					// message before it is stored.
					if (status.contains("Unable to check Directory Read access")) {
						status = rb.getString("adap.native_error.AzureAD.required_privilege_not_client");
					}
					row.set("STATUS", status);
				}
				domainDO.updateRow(row);
				CommonUtil.getPersistence().update(domainDO);
			}
		}
	}


	/**
	 * Same row lookup and status replacement as cdsEventReadUpdate, but only STATUS is written,
	 * and any exception is printed and not thrown, so the fetch continues.
	 */
	public void cdsEventStatusUpdate(Long apiId, Long cdsId, String status) {
		try{
			Criteria criteria = DataObjectUtill.generateCriteria("AUDCDSAPIMapping", "API_ID", apiId, 0);
			Criteria criteria1 = DataObjectUtill.generateCriteria("AUDCDSAPIMapping", "CDS_ID", cdsId, 0);
			Criteria criteria2 = criteria.and(criteria1);
			DataObject domainDO = DataObjectUtill.getDataObjectFromCriteria("AUDCDSAPIMapping", criteria2);
			Row row = domainDO.getRow("AUDCDSAPIMapping");
			if (status.contains("Unable to check Directory Read access")) {
				status = rb.getString("adap.native_error.AzureAD.required_privilege_not_client");
			}
			row.set("STATUS", status);
			domainDO.updateRow(row);
			CommonUtil.getPersistence().update(domainDO);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the map with a new one on each call; a CDS name that appears in several rows is
	 * kept once with value 0.
	 */
	public static void initializeCDSDetailsMap() {
		cdsDetailsMap = new HashMap<String,Long>();
		Table configTable		 		 = Table.getTable("AUDCDSConfiguration");
		SelectQueryImpl query 			 = new SelectQueryImpl(configTable);
		query.addSelectColumn( Column.getColumn("AUDCDSConfiguration", "*") );
		try {
			DataObject dataObject 				= CommonUtil.getPersistence().get( query );
			if ( !dataObject.isEmpty() ){
				Iterator iterator 				= dataObject.getRows("AUDCDSConfiguration");
				while ( iterator.hasNext() )
				{
					Row row						= (Row)iterator.next();
					String cdsName 	   	 		= (String)row.getString("CDS_NAME");				
					cdsDetailsMap.put(cdsName,0L);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * A failure whose message contains any entry of CDSConstants.disableAlertForCloudStatusList
	 * returns without touching the threshold; any other failure, and every success, is passed to
	 * AlertMe.updateThreshold with the CDS name as both name arguments.
	 */
	public void updateAzureFailureThreshold(String cdsName,String retString ,boolean status){
		if( !status ){
			for(String disableAlertStatus:CDSConstants.disableAlertForCloudStatusList){
				if( retString.contains(disableAlertStatus) ) {
					logger.info("Alert mail not sent, configured in disabled failure status. Error :" + retString);
					return;
				}
			}
		}
		AlertMe.updateThreshold(cdsName, cdsName, retString, 134217728L, status);
	}

}
