/*
 * Collects Office 365 audit events in two ways and hands each one, as a map, to EventDataAdapter.
 * In the REST path, getOfficeApiLogs splits the time since the stored content time into one-day
 * windows, capped at six days. getContentData lists the content blobs for each window and follows
 * NextPageUri. fetchBlobData downloads each blob, tags its events and stores the newest event time
 * and content time. checkForRetry decides whether a failed call is repeated, and one retry counter
 * is shared by all calls of a run. In the PowerShell path, getOfficeLogs issues
 * Search-UnifiedAuditLog once per API id, and notify passes lists of result rows to
 * processOfficeEvents.
 */
package com.adventnet.sym.adsm.auditing.server.cloudaudit;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.EventDataAdapter;
import com.adventnet.sym.adsm.common.server.ManagedADHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class O365EventFetch extends CDSEventFetch {

    /**
     * Marked volatile so the unlocked first null check in getInstance cannot see a partly built
     * instance.
     */
    private static volatile O365EventFetch instance = null;
    private static Logger eventLogger = Logger.getLogger("EventLogger");
    
    public static O365EventFetch getInstance() {
        // Double check locking pattern
        if (instance == null) { //Check for the first time

            synchronized (CDSEventFetch.class) {   //Check for the second time.
                if (instance == null) {
                    instance = new O365EventFetch();
                }
            }
        }
        return instance;
    }
    // O365 API Event Fetching

    public String getOfficeApiLogs(String logUrl, String o365AccessToken, String microsoftGraphAccessToken, String tenant, Long cdsId, String tenantId) throws Exception
    {
        // A one-element array, so getContentData and fetchBlobData can raise the same counter by
        // reference. Token retries for the whole run, across all windows and blobs, are therefore
        // bounded by oAuthTokenExpiredRetryCount together.
        int[] retryCount = {0};
        // The success resource key doubles as the status. The day loop continues only while the
        // result still equals this key.
        String responseString = "adap.common.text.status_msg.success";
        eventLogger.info("CDS Fetch :: apiId " + CDSConstants.O365_API_ID + " Started");
        long recentContentTime = CDSUtil.getRecentContentTime(CDSConstants.O365_API_ID, cdsId); //getting recent content time from db, this time is stored in milliseconds
        long endTime = System.currentTimeMillis();
        // One millisecond past the stored content time, so the window does not begin exactly at
        // the time already recorded.
        long startTimeInMillis = recentContentTime + 1;
        // Whole days, truncated: a gap of 2.5 days gives 2.
        long noOfDays = TimeUnit.DAYS.convert(new Date(endTime).getTime() - new Date(startTimeInMillis).getTime(),TimeUnit.MILLISECONDS);
        CDSEventFetch.getInstance().cdsEventStatusUpdate(CDSConstants.O365_API_ID, cdsId, "adap.common.text.status_msg.running");
        // Puts the tenant name into the URL template's placeholder.
        logUrl = logUrl.replace("${CDS_NAME}", tenant);            
        // Loads sync-user details through Microsoft Graph only the first time a tenant is seen.
        if(!CDSAccountsAPI.syncUserTableDetails.containsKey(tenant))
            CDSAccountsAPI.getInstance().updateSyncUserFromMicrosoftGraphAPI(tenant, microsoftGraphAccessToken, CDSConstants.DEFAULT_PLAN);
        String startTime;
        // Caps the backlog at six days. For a 10-day gap, endTime moves 10 seconds ahead, the
        // start becomes six days before that minus 1 ms, and noOfDays becomes 6.
        if(noOfDays > 6) {
            endTime = endTime + 10000;
            startTimeInMillis = CDSUtil.getInstance().getNDaysBefore(endTime, 6) - 1;
            startTime = CDSUtil.getInstance().convertMillisToDate(startTimeInMillis, CDSConstants.o365ContentDateFormat);
            eventLogger.info("No of days greater than 6, updating start time: " + startTime);
            noOfDays = 6;
        }
        else {
            startTime = CDSUtil.getInstance().convertMillisToDate(startTimeInMillis, CDSConstants.o365ContentDateFormat);
        }
        // Each pass requests one day: from startTime to startTime plus one day, then advances.
        // With noOfDays 2 it covers [s, s+1d] and [s+1d, s+2d]. It stops early at the first result
        // that is not success.
        while(noOfDays >= 1 && responseString.equals("adap.common.text.status_msg.success")) {
            long endTimeTemp = CDSUtil.getInstance().getNDaysAfter(startTimeInMillis, 1);
            String endDateTemp = CDSUtil.getInstance().convertMillisToDate(endTimeTemp, CDSConstants.o365ContentDateFormat);
            responseString = getContentData(logUrl, startTime, endDateTemp, o365AccessToken, microsoftGraphAccessToken, tenant, cdsId, tenantId, retryCount);
            startTime = endDateTemp;
            startTimeInMillis = endTimeTemp;
            noOfDays--; 
        }
        // Requests the remaining partial window, up to endTime. This also runs when noOfDays was 0
        // and the loop never ran.
        if(responseString.equals("adap.common.text.status_msg.success")) {
            String endTimeStr = CDSUtil.getInstance().convertMillisToDate(endTime, CDSConstants.o365ContentDateFormat);
            responseString = getContentData(logUrl, startTime, endTimeStr, o365AccessToken, microsoftGraphAccessToken, tenant, cdsId, tenantId, retryCount);
        }
        // Keeps only the first 250 characters before storing, so a 400-character error body is cut
        // to 250.
        if(responseString.length() > 250)
        {
            responseString = responseString.substring(0, 250);
        }
        // Records the final status. The time arguments here are 0 and null, while fetchBlobData
        // passes real times after each blob.
        cdsEventReadUpdate(CDSConstants.O365_API_ID, 0L, null, cdsId, 200, responseString);
        eventLogger.info("AzureAD EventCollection Finished through O365 API");
        return responseString;
    } // End of office api log fetching

    private String getContentData(String url, String startTime, String endTime, String o365AccessToken, String microsoftGraphToken, String tenant, long cdsId, String tenantId, int[] retryCount) throws Exception
    {
        boolean nextPageAvailable = true;
        boolean retry = true;
        String responseString = "adap.common.text.status_msg.success";
        // Read once per window and handed to fetchBlobData as the baseline for the newest event
        // time.
        long recentEventTime = CDSUtil.getRecentEventTime(CDSConstants.O365_API_ID, cdsId);
        // Begins with "&", so the given URL must already carry a query string.
        url = url.concat("&startTime=").concat(startTime).concat("&endTime=").concat(endTime);
        eventLogger.info("List content blobs url :"+ url);

        // Both flags are cleared at the top. A pass repeats only if a retry was granted or another
        // page exists.
        while (retry || nextPageAvailable) 
        {
            retry = false;
            nextPageAvailable = false;

            HashMap responseMap =  executeRestAPI(url,o365AccessToken);
            int responseCode = (int) responseMap.get("responseCode");
            if(responseCode != 200) 
            {
                responseString = (String) responseMap.get("responseString");
                // An empty error body gives the generic failure key, with no retry attempt.
                if(!responseString.equals(""))
                {
                    o365AccessToken = checkForRetry(responseMap, o365AccessToken, tenant);
                    // Retries the same URL only when checkForRetry returns a token and the shared
                    // counter is still below the limit. Otherwise the error body is returned.
                    if(o365AccessToken != null && retryCount[0] < CDSConstants.oAuthTokenExpiredRetryCount) 
                    {
                        retryCount[0]++;
                        retry = true;
                    }
                    else
                    {
                        return responseString;
                    }
                }
                else 
                {
                    return "adap.CloudAuditConfigHandler.Failed_Event_Collection";
                }
            } 
            else
            {
                // The next page's URL is taken now, but the blobs of the current page are
                // processed before it is requested.
                if(responseMap.containsKey("NextPageUri")) 
                {
                    nextPageAvailable = true;
                    url = (String) responseMap.get("NextPageUri");
                }

                JSONArray contentArr = new JSONArray((String) responseMap.get("responseString"));
                // Page fetching continues whatever this value is, so the returned status is the
                // one from the last page processed.
                responseString = fetchBlobData(contentArr, tenant, o365AccessToken, microsoftGraphToken, recentEventTime, cdsId, tenantId, retryCount);
            }
        }
        return responseString;
    }

    public String  fetchBlobData(JSONArray contentArr, String tenant, String o365AccessToken, String microsoftGraphToken, long recentEventTime, long cdsId, String tenantId, int[] retryCount) throws Exception
    {
        String responseString = "adap.common.text.status_msg.success";
        // Each entry describes one blob and must contain contentUri and contentCreated, or
        // getString throws.
        for (Object contentObj : contentArr) 
        {
            boolean retry = true;
            String contentUri = ((JSONObject)contentObj).getString("contentUri");
            String contentTimeStr = ((JSONObject)contentObj).getString("contentCreated");
            long contentTime = CDSUtil.getContentTimeFromDate(contentTimeStr);
            contentUri = contentUri.concat("?PublisherIdentifier=").concat(tenantId);
            // Uses the shared counter. Once it has reached the limit, later blobs are skipped
            // without any request.
            while(retry && retryCount[0] < CDSConstants.oAuthTokenExpiredRetryCount) 
            {
                HashMap responseMap =  executeRestAPI(contentUri,o365AccessToken);
                int responseCode = (int) responseMap.get("responseCode");

                if(responseCode == 200) 
                {
                    JSONArray O365Logs = new JSONArray((String) responseMap.get("responseString"));
                    eventLogger.info("CDS Fetch :: API : " + CDSConstants.O365_API_ID + " Total Records Fetched  " + O365Logs.length());
                    // Removes repeated Id values within this one blob only. The same Id in
                    // different blobs is passed on each time.
                    ArrayList<String> recordIds = new ArrayList<String>();
                    for(int j = 0; j < O365Logs.length(); j++) 
                    {
                        JSONObject officeEventObj = (JSONObject) O365Logs.get(j);
                        String recordId = officeEventObj.getString("Id");
                        if(recordIds.contains(recordId)) 
                        {
                            eventLogger.info("event already present in blob " + recordId);
                            continue;
                        }
                        recordIds.add(recordId);
                        // RecordType 8 maps to API id 4 and every other type to 5, as the trailing
                        // comment labels them.
                        long apiId = officeEventObj.getLong("RecordType") == 8 ? 4 : 5; //Azure API and Exchange API
                        officeEventObj.put("APIID", apiId);
                        long eventTime = CDSUtil.getEventTimeFromDate(officeEventObj.getString("CreationTime"));
                        HashMap<String, Object> officeEventMap = CDSEventParser.convertJsonToHashMap(officeEventObj);
                        if(apiId == 5) 
                        {
                            // Only API id 5 events get a login status, derived from ErrorNumber.
                            CDSEventParser.setLoginStatus(officeEventMap, "ResultStatus", (String) officeEventMap.get("ErrorNumber"));
                        }
                        String[] addKeys = {"EventCode", "APIID", "tenantName", "CDS_TYPE_ID", "accessToken", "officeRecentTime", "CreationTime"};
                        // CreationTime is replaced by eventTime divided by 1000 (integer
                        // division), so 1700000000123 becomes 1700000000. The Graph token is also
                        // attached under accessToken.
                        Object[] addValues = {500000, apiId, tenant, CDSConstants.o365APICDSTypeId, microsoftGraphToken, recentEventTime, (eventTime/1000)};
                        CDSUtil.setValues(officeEventMap, addKeys, addValues, "hashMap");

                        EventDataAdapter.notify(officeEventMap);
                        if(eventTime > recentEventTime) //Updating recent event time comparing with all the events, becz there is no gurantte that all events are sorted in all blobs. 
                        {
                            recentEventTime = eventTime; 
                        }
                    }
                    // Saves progress after each successful blob, so a failure in a later blob does
                    // not lose the times reached so far.
                    cdsEventReadUpdate(CDSConstants.O365_API_ID, recentEventTime, contentTime, cdsId, 200, null);
                    retry = false;
                }
                else
                {
                    // Success never resets this variable, so after one failure it stays the method
                    // result even if later blobs succeed.
                    responseString = (String) responseMap.get("responseString");
                    if(responseString.equals(""))
                        responseString = "adap.CloudAuditConfigHandler.Failed_Event_Collection";
                    o365AccessToken = checkForRetry(responseMap, o365AccessToken, tenant);

                    // A null token means the error cannot be retried, and the remaining blobs are
                    // abandoned.
                    if(o365AccessToken == null)
                    {
                        return responseString;
                    }
                    else
                    {
                        // checkForRetry may already have slept for the Retry-After time before
                        // this same blob is requested again.
                        retryCount[0]++;
                        retry = true;
                    }
                }
            }
        }
        return responseString;
    }

    /**
     * Returns the token to retry with, or null to stop. A fresh token is returned for
     * expired-token messages. The same token is returned after a short Retry-After wait, or after
     * a disabled subscription is restarted with status "Success".
     */
    public String checkForRetry(HashMap responseMap, String accessToken, String tenant) throws Exception
    {
        String responseString = (String) responseMap.get("responseString");
        eventLogger.info("CDS Fetch :: O365 API, Failed :: Reason  : " + responseString);
        if(responseString.contains("token is either invalid or expired") || responseString.contains("Access token has expired"))
        {
            eventLogger.info("Retrying to getAzureLogs ");
            accessToken =  AzureAPI.getInstance().getOauthToken(tenant, CDSConstants.o365APICDSTypeId, CDSConstants.DEFAULT_PLAN.longValue());
            return accessToken;
        }
        else if (responseMap.containsKey("retryAfter")) 
        { 
            // A value under 180 seconds is slept through (30 gives 30000 ms) and then retried. A
            // value of 180 or more falls through to null.
            int retryAfter = (int) responseMap.get("retryAfter");
            eventLogger.info("Retry-After : " + retryAfter);
            if(retryAfter < 180) //180 secs = 3 mins
            {
                eventLogger.info("Retry-After header value is less than 3 mins, So we are going to wait and then retry");
                Thread.sleep(retryAfter*1000);
                eventLogger.info("Retry-After waiting time completed");
                return accessToken;
            }
            else
            {
                eventLogger.info("Retry-After header value is greater than 3 mins, So this will be fixed in next schedule");
            }
        }
        else if (responseString.contains("The subscription was disabled"))
        {
            String status = O365APIManager.getInstance().startO365Subscription(accessToken, tenant);
            if(status.equals("Success"))
            {
                return accessToken;
            }
        }
        // Reached for any error not matched above, for long Retry-After values and for a failed
        // subscription restart.
        return null;
    }

    // Office Powershell methods
    public void  getOfficeLogs(Long scheduleId) throws Exception
    {
        Long cdsId = 0L;
        eventLogger.info("AzureAD EventCollection Started through Powershell");
        Properties tenantDetails = new Properties();
        // Uses the first AUDCDSConfiguration row found for the schedule. Its CDS_NAME, USERNAME
        // and PASSWORD are reused for every API id.
        Criteria crit = new Criteria(Column.getColumn("AUDCDSConfiguration", "SCHEDULE_ID"), scheduleId, 0);
        DataObject listObj = DataObjectUtill.getDataObjectFromCriteria("AUDCDSConfiguration", crit);
        Row rw2 = listObj.getRow("AUDCDSConfiguration");
        cdsId = (Long) rw2.get("CDS_ID");
        ArrayList<Long> apiIdList = CDSUtil.getInstance().getApiIdsFromCdsId(cdsId);
        
		if(!CDSAccountsAPI.syncUserTableDetails.containsKey(rw2.get("CDS_NAME"))) //Update syncuser details only if not already loaded
			CDSAccountsAPI.getInstance().updateSyncUserDetailsO365((String)rw2.get("CDS_NAME"));
        
        // API ids are processed one after another. Each is marked running before its search and
        // success after ManagedADHandler.getAzureLogs returns. An exception ends the method and
        // leaves the status as running.
        for(Long apiId: apiIdList)
        {
        	CDSEventFetch.getInstance().cdsEventReadUpdate(apiId, 0L, null, cdsId, 200, "adap.common.text.status_msg.running");
            Long recentEventTimeMillis = CDSUtil.getRecentEventTime(apiId, cdsId);
            Date startDate = new Date(recentEventTimeMillis);
            Date endDate = new Date(System.currentTimeMillis());
            long diff = endDate.getTime() - startDate.getTime();
            long noOfDays = TimeUnit.DAYS.convert(diff,TimeUnit.MILLISECONDS);
            String start_date;
            
            if(noOfDays > 90) // Older than 90 days: restart from 85 days back
            {
            	// For example, a 120-day gap restarts at 85 days before now, and that time is also
            	// saved as the new recent event time.
            	Long officeRecentTimeMillis = CDSUtil.getInstance().getNDaysBefore(System.currentTimeMillis(), 85);
                start_date = CDSUtil.getInstance().convertMillisToDate(officeRecentTimeMillis, CDSConstants.o365DateFormat);
                CDSEventFetch.getInstance().cdsEventReadUpdate(apiId, officeRecentTimeMillis, null, cdsId, 200, null);
            }
            else
            {
            	start_date = CDSUtil.getInstance().convertMillisToDate(recentEventTimeMillis, CDSConstants.o365DateFormat);
            }
            String command = "Search-UnifiedAuditLog";
            String recordType = CDSUtil.getInstance().getFilterFromApiId(apiId);
            eventLogger.info("AzureAD EventCollection Started for RecordType :"+recordType);
            // The end is the current time passed through getNMinutesDelayTime. The same formatted
            // string also serves as SESS_ID.
            String endDateStr = CDSUtil.getInstance().convertMillisToDate(CDSUtil.getNMinutesDelayTime(System.currentTimeMillis()), CDSConstants.o365DateFormat);
            String[] addKeys = {"TENANT_NAME", "USERNAME", "PASSWORD", "START_DATE", "END_DATE", "API_ID", "SESS_CMD", "SESS_ID", "RECORD_TYPE"};
            Object[] addValues = {rw2.get("CDS_NAME"), rw2.get("USERNAME"), rw2.get("PASSWORD"), start_date,  endDateStr, apiId, "ReturnNextPreviewPage", endDateStr, recordType};
            CDSUtil.setValues(tenantDetails, addKeys, addValues, "properties");
            ManagedADHandler.getAzureLogs(tenantDetails, command, CDSConstants.AUDITEVENT_COLUMNS);
            eventLogger.info("AzureAD EventCollection Finished for RecordType :"+recordType);
            CDSEventFetch.getInstance().cdsEventStatusUpdate(apiId, cdsId, "adap.common.text.status_msg.success");
        }
        eventLogger.info("AzureAD EventCollection Finished through Powershell");
    }

    /**
     * Takes the tenant and record type from the first row only, so every row in the list is
     * handled with that row's CDS id and API id.
     */
    public static void notify(Object data) {

        try {
            ArrayList<HashMap<String, Object>> eventCollection = (ArrayList<HashMap<String, Object>>) data;

            if (eventCollection != null && eventCollection.size() > 0) {
                HashMap<String, Object> ht = eventCollection.get(0);
                String tenantName = (String) ht.get("TENANT_NAME");
                String recordType = (String) ht.get("RecordType");
                Long cdsId = CDSUtil.getCdsIdFromCdsName(tenantName);
                Long apiId =  CDSUtil.getApiIdFromType(recordType);
                eventLogger.info("Total Records Fetched  :" + eventCollection.size());
                getInstance().processOfficeEvents(cdsId, eventCollection, apiId, tenantName);
            } else {
                eventLogger.info("No more items in the Logs");
            }
        } catch (Exception ex) {
            eventLogger.log(Level.INFO, "Unable to send event :" + data);
            ex.printStackTrace();
        }
    }

    public void processOfficeEvents(Long cdsId, ArrayList<HashMap<String, Object>> eventCollection, Long apiId, String cdsName)
    {
        try{
            Criteria criteria = DataObjectUtill.generateCriteria("AUDCDSAPIMapping", "API_ID", apiId, 0);
            Criteria criteria1 = DataObjectUtill.generateCriteria("AUDCDSAPIMapping", "CDS_ID", cdsId, 0);
            Criteria criteria2 = criteria.and(criteria1);
            DataObject domainDO = DataObjectUtill.getDataObjectFromCriteria("AUDCDSAPIMapping", criteria2);
            Row row = domainDO.getRow("AUDCDSAPIMapping");
            // Starts from the stored RECENT_EVENT_TIME of the API mapping row for this CDS id and
            // API id.
            Long officeRecentTimeMillis = (Long) row.get("RECENT_EVENT_TIME");
            if (eventCollection != null) 
            {
                for (HashMap<String, Object> ht : eventCollection) 
                {
                    JSONObject jobje = null;
                    boolean isValidEvent = true;
                    try 
                    {
                        // AuditData must be a JSON string. Malformed rows are logged and skipped
                        // rather than ending the batch.
                        jobje = new JSONObject((String) ht.get("AuditData"));
                    }
                    catch (JSONException e) 
                    {
                        e.printStackTrace();
                        isValidEvent = false;
                    }
                    if(isValidEvent)
                    {
                        jobje.put("APIID", apiId);
                        HashMap<String, Object> officeEventMap = CDSEventParser.convertJsonToHashMap(jobje);
                        long eventTime = CDSUtil.getEventTimeFromDate((String) officeEventMap.get("CreationTime"));
                        String[] addKeys = {"EventCode", "APIID", "tenantName", "CDS_TYPE_ID", "officeRecentTime", "CreationTime"};
                        // CDS_TYPE_ID is the fixed 2L here, whereas the REST path uses
                        // CDSConstants.o365APICDSTypeId. No Graph token is attached.
                        Object[] addValues = {500000, apiId, cdsName, 2L, officeRecentTimeMillis, (eventTime/1000)};
                        CDSUtil.setValues(officeEventMap, addKeys, addValues, "hashMap");
                        if(apiId == 5) 
                        {
                            CDSEventParser.setLoginStatus(officeEventMap, "ResultStatus", (String) officeEventMap.get("ErrorNumber"));
                        }
                        EventDataAdapter.notify(officeEventMap);
                        // Keeps the largest event time seen in the batch.
                        if(eventTime > officeRecentTimeMillis)
                        {
                            officeRecentTimeMillis = eventTime;
                        }
                    }
                    else
                    {
                        eventLogger.log(Level.INFO, "Invalid JSON String : {0}", ht.get("AuditData"));
                    }
                }
                // Saved once after the whole batch. If an exception occurs earlier, nothing is
                // saved, because the outer catch absorbs it.
                CDSEventFetch.getInstance().cdsEventReadUpdate(apiId, officeRecentTimeMillis, null, cdsId, 200, null);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
