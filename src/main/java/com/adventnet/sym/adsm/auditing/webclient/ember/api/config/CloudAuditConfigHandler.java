/*
 * Serves the cloud-tenant configuration screen: the request handlers read JSON or plain request
 * parameters, call the cloud directory services (CDSAccountsAPI, AzureAPI, CDSAPIMigration and
 * others), and send a JSON reply through JsonResponse, usually with success and message keys.
 * Adding, modifying or migrating a tenant all enter through addTenant. It checks the credentials,
 * fetches domain names, and then hands off to addCds, migrateToO365API or a modify call depending
 * on the button value. Scheduler actions, proxy changes, API switches and the tenant listing each
 * have their own handler, and most changes write an audit entry through TDHandler. The class is a
 * lazily built singleton, and state shared across calls lives in the called services, such as the
 * static CDSEventFetch.cdsDetailsMap.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.tasks.AccountSchedulerTask;
import com.adventnet.sym.adsm.auditing.azure.core.fileshare.client.AzureFsConfigHandler;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.AzureAPI;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSAPIMigration;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSAccountsAPI;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSConstants;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSEventFetch;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSManager;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSUtil;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.O365APIManager;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.model.GraphGenerator;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.GraphUtil;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;
import com.adventnet.taskengine.internal.SchedulerBean;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudAuditConfigHandler{

    private static Logger logger = Logger.getLogger(CloudAuditConfigHandler.class.getName());
    /**
     * Bundle for the default locale, loaded once when the class loads. migrateToMicrosoftAPI,
     * updateProxySettings and migrateToO365API use it, while the other handlers shadow it with a
     * local bundle taken from the request.
     */
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    /**
     * volatile so that a thread which sees a non-null instance in the first, unlocked check also
     * sees the fully constructed object.
     */
    private static volatile CloudAuditConfigHandler instance = null;
	/**
	 * Double-checked locking: the unlocked check keeps later calls free of the lock, and the
	 * second check inside the lock stops two threads that both saw null from building two
	 * instances.
	 */
	public static CloudAuditConfigHandler getInstance()
    {
        if(instance == null)
        {
            synchronized (CloudAuditConfigHandler.class)
            {
                if (instance == null)
                {
                    instance = new CloudAuditConfigHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Handles add, modify and migrate of a tenant described by the jsonData parameter. Every
     * outcome, including exceptions, ends in the single reply at the bottom: UnknownHostException
     * maps to a fixed connection message and any other exception to its own text.
     */
    public void addTenant(final HttpServletRequest request,
        final HttpServletResponse response) throws org.json.JSONException
    {
        JSONObject resultantJson = new JSONObject();
        // Per-request bundle that shadows the static rb, so reply texts and audit texts follow the
        // caller's locale.
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try
        {
            String strData  = (String) request.getParameter("jsonData");
            JSONObject data = new JSONObject(strData);
            // azureType is required, because getInt throws if it is absent and the generic catch
            // takes over. It also serves as the suffix of the credential keys: with azureType 2
            // the code reads username2 and password2. cdsType falls back to azureType when it is
            // not sent.
            int azureType = data.getInt("azureType");
            Long cdsType = data.optLong("cdsType",(long) azureType);
            long planType = data.optLong("planType",CDSConstants.DEFAULT_PLAN);
            String username = data.optString("username"+azureType).trim();
            String password = data.optString("password"+azureType).trim();
            String cdsName = data.optString("cdsName").trim();
            String buttonVal = data.optString("buttonVal");
            String o365AccessToken = null;
            // All three values must be non-empty after trimming and contain no space. Otherwise
            // the reply is the invalid-tenant message and no remote call is made.
            if(cdsName.length() > 0  && username.length() > 0 && password.length() > 0 && !cdsName.contains(" ") && !username.contains(" ") && !password.contains(" ")) 
            {
                String domainNames = null;
                String access_token = null;
                // There are three routes to the domain list. An Azure AD type is rewritten to the
                // Microsoft API type before the token request, so the rewritten type is what
                // addCds later stores. An O365 type on modify uses the O365 lookup, which also
                // receives resultantJson. Every other case gets a Microsoft API token, then a
                // separate O365 token, and starts the O365 subscription.
                if(cdsType.equals(CDSConstants.azureADCDSTypeId))
                {
                    cdsType = CDSConstants.microsoftAPICDSTypeId;
                    access_token = AzureAPI.getInstance().getAccessToken(cdsName, username, password, cdsType,planType);
                    domainNames = AzureAPI.getInstance().getDomainNamesViaAzure(access_token,true,planType);
                }
                else if(cdsType.equals(CDSConstants.o365CDSTypeId) && buttonVal.contains("modify"))
                {
                    domainNames = AzureAPI.getInstance().getDomainNamesViaO365(cdsName, username, password,resultantJson);
                }
                else 
                {
                    access_token = AzureAPI.getInstance().getAccessToken(cdsName, username, password, CDSConstants.microsoftAPICDSTypeId,planType);
                    domainNames = AzureAPI.getInstance().getDomainNamesViaAzure(access_token,true,planType);
					// o365AccessToken is assigned only here, so the migrate path below receives a
					// token only when this branch ran.
					o365AccessToken = AzureAPI.getInstance().getAccessToken(cdsName, username, password, CDSConstants.o365APICDSTypeId,planType);
					O365APIManager.getInstance().startO365Subscription(o365AccessToken, cdsName);
                }
                // With null domain names nothing more is added, so the reply holds only what the
                // lookup itself wrote into resultantJson, if anything.
                if(domainNames != null)
                {
                    // buttonVal is matched with contains, in the order add, then migrate; any
                    // other value is treated as modify.
                    if(buttonVal.contains("add"))
                    {
                        addCds(cdsName,username,password,cdsType,planType,access_token,domainNames,resultantJson,rb);
                        // The audit entry is written only after addCds returns. If addCds throws,
                        // the generic catch replies with the exception text and no entry is made.
                        TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
                        request.getSession().getAttribute("CREDENTIAL"), 8, "Tenant Settings", rb.getString("adap.AdminHandler.Successfully_Added"),
                        512, 8 ,
                        rb.getString("adap.ADAPUserAuditSeverities.audit_name.success_tenant_added"),  rb.handleGetObject("adap.audit_entry_addn.Tenant", new String[] {cdsName })}));
                        //Generate High Charts for the newly added Tenant Automatically
                        Class classToInvoke = Class.forName("com.adventnet.sym.adsm.common.webclient.graphs.schedule.DefaultGraphGenerator");
                        // The generator is loaded by class name and built through newInstance. A
                        // missing class or a failed construction goes to the generic catch, which
                        // happens after the tenant has already been stored.
                        GraphGenerator generator = (GraphGenerator) classToInvoke.newInstance();
						// Each home graph gets two charts for the new tenant, one per duration in
						// its details map. For example, a graph whose map holds
						// FIRST_GRAPH_DURATION and SECOND_GRAPH_DURATION triggers two
						// generateHighCharts calls with the same graph id.
						LinkedHashMap<Long,HashMap> graphMap = GraphUtil.getHomeGraphList();
                        Set<Long> graphIDSet = graphMap.keySet();
                        for(Long graphOptId: graphIDSet)
                        {
                            HashMap detailsMap = graphMap.get(graphOptId);
                            Long firstGraphDuration = (Long)detailsMap.get("FIRST_GRAPH_DURATION");
                            generator.generateHighCharts(graphOptId,cdsName, firstGraphDuration, new ArrayList<>());
                            Long secondGraphDuration = (Long)detailsMap.get("SECOND_GRAPH_DURATION");
                            generator.generateHighCharts(graphOptId,cdsName, secondGraphDuration, new ArrayList<>());
                        }
                    }
                    else if(buttonVal.contains("migrate"))
                    {
                        // The test fetch runs before migrateToO365API. If it throws, the generic
                        // catch takes over, so neither the migration nor the audit entry follows.
                        CDSAPIMigration.getInstance().testO365APIEventFetch(o365AccessToken,cdsName);
                        migrateToO365API(cdsName, username, password, domainNames, resultantJson);
                        // This entry is written once migrateToO365API returns, whatever its
                        // result, because that method catches its own failures.
                        TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
                        request.getSession().getAttribute("CREDENTIAL"), 8, "Tenant Settings", rb.getString("adap.AdminHandler.Successfully_tenant_Migrated"),
                        512, 8 ,
                        rb.getString("adap.ADAPUserAuditSeverities.audit_name.tenant_migrated"),  rb.handleGetObject("adap.audit_entry_addn.Tenant", new String[] {cdsName })}));
                    }                    
                    else 
                    {
                        // modifyCDSAccount reports through a string. Exactly "success" means done;
                        // any other value is used as a resource key for the failure message.
                        String res = CDSAccountsAPI.getInstance().modifyCDSAccount(cdsName, username, password, domainNames);
                        if(res.equals("success"))
                        {
                            resultantJson.put("success", true);
                            resultantJson.put("message",rb.getString("adap.CloudAuditConfigHandler.Succesfully_Tenant_Modified"));
                            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
                            request.getSession().getAttribute("CREDENTIAL"), 8, "Tenant Settings", rb.getString("adap.CloudAuditConfigHandler.Succesfully_Tenant_Modified"),
                            8, 8 ,
                            rb.getString("adap.ADAPUserAuditSeverities.audit_name.success_tenant_modified"),rb.handleGetObject("adap.audit_entry_addn.Tenant", new String[] {cdsName })}));}
                        else 
                        {
                            resultantJson.put("success", false);
                            resultantJson.put("message",rb.getString(res));
                            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
                            request.getSession().getAttribute("CREDENTIAL"), 8, "Tenant Settings", rb.getString("adap.AdminHandler.modify_tenant_failed"),
                            8, 8 ,
                            rb.getString("adap.ADAPUserAuditSeverities.audit_name.failure_tenant_modified"),rb.handleGetObject("adap.audit_entry_addn.Tenant", new String[] {cdsName })}));
                        }
                    }
                }
            }
            else
            {
                resultantJson.put("success", false);
                resultantJson.put("message",rb.getString("adap.CloudAuditConfigHandler.Enter_Valid_Tenant_Info") );
            }

        }
        catch (UnknownHostException e) 
        {
            e.printStackTrace();
            // Host names that cannot be resolved get a fixed connection message instead of the
            // exception text. This catch must come before the generic one, since Java rejects a
            // subtype catch placed after its supertype.
            resultantJson.put("success", false);
            resultantJson.put("message", rb.getString("adap.CloudAuditConfigHandler.Unable_Connect_Server"));
        }
        catch (Exception e) 
        {
            e.printStackTrace();
            resultantJson.put("success", false);
            // Falls back to toString when the exception has no message, so the reply always
            // carries some text.
            resultantJson.put("message",e.getMessage() != null ? e.getMessage() : e.toString());
        }
        JsonResponse.getInstance().sendResponse(response, resultantJson.toString());
    }  
    
    /**
     * Stores a new tenant, syncs its users and decides whether its schedule runs. The success keys
     * are put last, so any exception leaves resultantJson untouched and reaches the caller's
     * catch.
     */
    public void addCds( String cdsName,String username,String password,Long cdsType,long planType,String accessToken,String domainNames,JSONObject resultantJson,AdventNetResourceBundle rb) throws Exception
    {
            // Both results here are discarded. The parse only matters when the stored license
            // count is not a number: it then throws NumberFormatException and aborts the add
            // before anything is stored.
            CDSAccountsAPI.getEnabledCloudSchedulerCount();
            String numberOfTenants = CDSAccountsAPI.getInstance().getLicenseCount("CloudDirectory", "NumberOfCloudDirectory");
            Integer.parseInt(numberOfTenants);
            String tenantId = null;
            // An O365 tenant is stored under the O365 API type, with a tenant id fetched through a
            // Microsoft API token. Other types are stored with a null tenant id.
            if(cdsType.equals(CDSConstants.o365CDSTypeId))
            {
                cdsType = CDSConstants.o365APICDSTypeId; 
                tenantId = AzureAPI.getInstance().getTenantId(AzureAPI.getInstance().getAccessToken(cdsName, username, password, CDSConstants.microsoftAPICDSTypeId,planType),planType);
            }
            // The returned id is what preponeTask receives below when the tenant is licensed.
            Long instanceId = CDSAccountsAPI.getInstance().addCDSAccount(cdsName,username,password,cdsType,planType,domainNames,tenantId);
            // Sync users from the cloud directory
            boolean syncFlag = CDSAccountsAPI.getInstance().updateSyncUserDetails(cdsName, accessToken,cdsType,planType);
            //To add the newly added cds into the dynamic hashmap
            CDSEventFetch.cdsDetailsMap.put(cdsName,0L);
            AzureFsConfigHandler.updateStorageAccounts(cdsName);
            // A failed user sync is only logged, and the add still completes.
            if(!syncFlag)
            {
                logger.info("Directory Not Synced From On Premises");
            }
            //To prepone the newly added cds
            if(LicenseUtil.isCloudLicenseAvailable(cdsName))
            {
                // If the tenant has a cloud license, its scheduled task is brought forward.
                // Otherwise the schedule found by tenant name is disabled, so the tenant stays
                // stored with its schedule off.
                SchedulerBean test = new SchedulerBean();
                test.preponeTask(instanceId);
            }
            else 
            {
                Long scheduleId =  CDSUtil.getInstance().getScheduleIdFromCdsName(cdsName);
                CDSAccountsAPI.enableDisableScheduler(scheduleId, "Disable");
            }
            CDSAccountsAPI.getInstance().addTenantToCache(cdsName);

            /* Initiate the sync to ASA in a background thread so that the response back to UI is not delayed */            
            Thread auditingToAsaSyncThread = new Thread (  ( () -> new AccountSchedulerTask().syncAzureADWithASA())  );
            // Exceptions thrown inside this thread never reach resultantJson or addTenant's catch.
            auditingToAsaSyncThread.setName("auditingToAsaSyncThread");
            auditingToAsaSyncThread.start();
            
            resultantJson.put("success", true);
            resultantJson.put("message",rb.getString("adap.CloudAuditConfigHandler.Succesfully_Tenant_Added"));
    }
    /**
     * Triggers an immediate event fetch for one tenant. The reply is whatever fetchCloudLogs
     * returns, built with the caller's bundle.
     */
    public void runNow(final HttpServletRequest request,
        final HttpServletResponse response) throws Exception
    {
        JSONObject resultantJson = new JSONObject();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try
        {
            String strData  = (String) request.getParameter("jsonData");
            JSONObject data = new JSONObject(strData);
            // cds_id must be a JSON integer. The cast to Integer throws ClassCastException for a
            // string or for a value that org.json parsed as a Long, and the catch then replies
            // with failure.
            Integer cdsID  = (Integer) data.get("cds_id");
            //To fetch event logs for the account
            Long scheduleId =  CDSUtil.getInstance().getScheduleIdFromCdsId((long)cdsID);
            resultantJson =  CDSEventFetch.getInstance().fetchCloudLogs(scheduleId,rb);

		} catch (Exception e) {
			e.printStackTrace();
			resultantJson.put("success", false);
			// A non-null exception message is looked up as a resource key here, unlike in
			// addTenant, which sends the message text itself.
			resultantJson.put("message", e.getMessage() != null ? rb.getString(e.getMessage()): e.toString());
		}
		JsonResponse.getInstance().sendResponse(response, resultantJson.toString());
	}

    /**
     * Builds the tenant table for the configuration view, along with a license hint and the type
     * and plan constants the page uses. Any exception is only printed, and whatever resultantJson
     * held at that point is still sent.
     */
    public void getCDS(final HttpServletRequest request, final HttpServletResponse response)
    {
        JSONObject resultantJson = new JSONObject();
        AdventNetResourceBundle rb =ResourceBundleMgr.getInstance().getBundle(request);
        try 
        {
            // Same view id as in schedularUpdation, so both replies feed the same table layout.
            String cvid = "55036";
            // The returned instance is not kept, so this call is made only for what getInstance
            // itself does.
            CDSEventFetch.getInstance();
            ArrayList<JSONObject> json = CDSAccountsAPI.getInstance().getCDSAccounts();
            resultantJson = EmberTableConfig.getInstance().getEmberTableData(cvid,json, new JSONObject(), rb);

            String numberOfTenants = CDSAccountsAPI.getInstance().getLicenseCount("CloudDirectory", "NumberOfCloudDirectory");
            int licenseCount = Integer.parseInt(numberOfTenants);
            String licenseType = LicenseUtil.getLicenseType();
            JSONObject alertInputParams = new JSONObject();
            
            // The banner appears for license type F or T, or when the tenant count is zero, and
            // the zero-count text wins when both hold. For example, type T with a count of 5 gets
            // the general purchase text. If the stored count is not a number, parseInt throws and
            // the reply keeps only the table data.
            if((licenseType != null && (licenseType.equals("F") || licenseType.equals("T"))) || licenseCount ==0 ) {
                String learnMore = rb.getString("adap.configuratoin.view_servers.view_member_servers.learn_more.button_text");
                if(licenseCount ==0 )
                alertInputParams.put("message", rb.getString("adap.configuration.view_cloud_directory.need_to_purchase.text.zero_count")+ learnMore) ;
                else 
                alertInputParams.put("message", rb.getString("adap.configuration.view_cloud_directory.need_to_purchase.text")+ learnMore) ;
                alertInputParams.put("type","info");
                alertInputParams.put("actionName","openFreeLicenseHelp");
                resultantJson.put("alertInputParams",alertInputParams);
            }

            // Sends the type ids that addTenant and tenantMigration compare cdsType against.
            JSONObject cdsTypes = new JSONObject();
            cdsTypes.put("azureADCdsType", CDSConstants.azureADCDSTypeId);
            cdsTypes.put("o365CdsType", CDSConstants.o365CDSTypeId);
            cdsTypes.put("microsoftApiCdsType", CDSConstants.microsoftAPICDSTypeId);
            cdsTypes.put("o365ApiCdsType", CDSConstants.o365APICDSTypeId);
            resultantJson.put("cdsTypes", cdsTypes);
            resultantJson.put("planTypes", CDSManager.getInstance().getCdsPlanTypes());
            // Relies on getEmberTableData having put a tableInputParams object. If it is missing,
            // getJSONObject throws, and the reply still carries the cdsTypes and planTypes already
            // put.
            resultantJson.getJSONObject("tableInputParams").put("hideTopDivider", true);

            
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        JsonResponse.getInstance().sendResponse(response, resultantJson.toString());

    }

    /**
     * Switches the API in use through apiMigrationHandler, which receives the negation of
     * isMicrosoftGraphAPI. For example, true sends false, and on success the reply carries the
     * Microsoft API success text. Texts come from the static default-locale bundle, and an
     * exception leaves the reply as an empty object.
     */
    public void migrateToMicrosoftAPI(final HttpServletRequest request, final HttpServletResponse response)
    {
        JSONObject resultObject = new JSONObject();
        try 
        {
            String strData  = (String) request.getParameter("jsonData");
            JSONObject data = new JSONObject(strData);
            boolean status = CDSAPIMigration.apiMigrationHandler(!data.getBoolean("isMicrosoftGraphAPI"));
            if(status)
            {
                resultObject.put("success", true);
                String message = (data.getBoolean("isMicrosoftGraphAPI")) ? rb.getString("adap.cloudaudit.use_microsoft_api_success") : rb.getString("adap.cloudaudit.use_azuread_api_success");
                resultObject.put("message", message);
            }
            else
            {
                resultObject.put("success", false);
                String message = (data.getBoolean("isMicrosoftGraphAPI")) ? rb.getString("adap.cloudaudit.use_microsoft_api_failure") : rb.getString("adap.cloudaudit.use_azuread_api_failure");
                resultObject.put("message", message);
            }

        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();

        }
        JsonResponse.getInstance().sendResponse(response, resultObject.toString());
    }
    
    /**
     * Maps schedule ids to tenant names by reading the AUDCDSConfiguration rows whose SCHEDULE_ID
     * matches one of the given ids. Names come back in row order, and ids with no row add nothing.
     * schedularUpdation uses the result to name tenants in its audit entry.
     */
    public static ArrayList getTenantFromScheduleId(ArrayList scheduleIds) throws Exception 
	{
		ArrayList<String> dcList = new ArrayList<String>();
		Criteria crit = new Criteria(Column.getColumn("AUDCDSConfiguration", "SCHEDULE_ID"), scheduleIds.toArray(), 8);
		DataObject dataObj = CommonUtil.getPersistence(new boolean[0]).get("AUDCDSConfiguration", crit);
		Iterator iterator = dataObj.getRows("AUDCDSConfiguration");
		while (iterator.hasNext()) {
			Row row = (Row) iterator.next();
            dcList.add((String)row.get("CDS_NAME"));
		}
		return dcList;
    }
    
    /**
     * Applies one action (Enable, Disable, Delete or timePeriodChange, matched case-insensitively)
     * to every selected schedule. It then replies with the refreshed tenant table and writes one
     * audit entry naming all affected tenants. Unlike most handlers here, it is static.
     */
    public static void schedularUpdation(final HttpServletRequest request, final HttpServletResponse response) throws Exception
    {
        JSONObject resultantJson = new JSONObject();
        String notify = null;
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        try 
        {
            String schedulerData = request.getParameter("schedulerData");
            JSONObject schedulerObj = new JSONObject(schedulerData);
            JSONArray scheduleIdArray = schedulerObj.getJSONArray("scheduleId");
            String action = schedulerObj.optString("action");
            ArrayList<Long> selectedSchedulers = new ArrayList<>();
            for (int i = 0; i < scheduleIdArray.length(); i++) 
            {
                 // Going through toString lets ids arrive as JSON numbers or as numeric strings.
                 // Anything else throws NumberFormatException before any action runs.
                 selectedSchedulers.add(Long.parseLong(scheduleIdArray.get(i).toString()));
            }
            // Names are resolved before the action runs, so a Delete still has tenant names for
            // the audit entry.
            ArrayList<String> tenantList = getTenantFromScheduleId(selectedSchedulers);

            if(action.equalsIgnoreCase("Enable"))
            {
                // The success text is set first and replaced by the license-exceeded text if any
                // selected tenant lacks a license. A later licensed tenant does not restore it.
                notify = rb.getString("adap.CloudAuditConfigHandler.Successfully_scheduled_the_event_collection"); 
                for (int i = 0; i < scheduleIdArray.length(); i++) 
                {
                    // Results are discarded. The parse throws only if the license count is not
                    // numeric, which aborts the remaining enables.
                    CDSAccountsAPI.getEnabledCloudSchedulerCount();
                    String numberOfTenants = CDSAccountsAPI.getInstance().getLicenseCount("CloudDirectory", "NumberOfCloudDirectory");
                    Integer.parseInt(numberOfTenants);
                    String tenantName = null;
                    // The account list is re-read for every selected id. tenantName stays null
                    // when no account carries a matching SCHEDULE_ID, and that null is passed to
                    // the license check.
                    ArrayList cdsAccounts=CDSAccountsAPI.getInstance().getCDSAccounts();
                    for(Object cdsAccount : cdsAccounts) 
                    {
                        if( ((Hashtable)cdsAccount).get("SCHEDULE_ID").equals(selectedSchedulers.get(i)))
                        {
                            tenantName = ((Hashtable)cdsAccount).get("CDS_NAME").toString();
                            break;
                        }
                    }
                    // Only licensed tenants are enabled. Unlicensed ones are skipped rather than
                    // failed, so the reply still reports success with the license-exceeded text.
                    if (LicenseUtil.isCloudLicenseAvailable(tenantName))
                    {
                        CDSAccountsAPI.enableDisableScheduler(selectedSchedulers.get(i), "Enable");
                    }
                    else
                    {
                        notify = rb.getString("adap.DomainAction.License_Level_Exceed");                        
                    }
                }
            }
            else if(action.equalsIgnoreCase("Disable"))
            {
                for (int i = 0; i < scheduleIdArray.length(); i++) 
                {
                    CDSAccountsAPI.enableDisableScheduler(selectedSchedulers.get(i), "Disable");
                }
                notify = rb.getString("adap.CloudAuditConfigHandler.The_event_collection_from_the");
            }
            else if(action.equalsIgnoreCase("Delete"))
            {
                for (int i = 0; i < scheduleIdArray.length(); i++) 
                {
                    CDSAccountsAPI.deleteTenants(selectedSchedulers.get(i));
                }
                notify = rb.getString("adap.CloudAuditConfigHandler.Successfully_Tenant_Deleted");
            }
            else if(action.equalsIgnoreCase("timePeriodChange"))
            {
                // timePeriod is required only for this action. getLong throws if it is missing,
                // and the catch reports failure.
                Long timePeriod = schedulerObj.getLong("timePeriod");
                for (int i = 0; i < scheduleIdArray.length(); i++) 
                {
                    CDSAccountsAPI.setEventFetch(selectedSchedulers.get(i),timePeriod);
                }
                notify = rb.getString("adap.CloudAuditConfigHandler.EventFetch_Interval_Changed");
            }
            // The table is rebuilt from a fresh account list, so the reply reflects the action
            // just applied. An unrecognised action changes nothing and leaves notify null, and
            // org.json's put with a null value removes the message key.
            String cvid = "55036";
            ArrayList<JSONObject> json = CDSAccountsAPI.getInstance().getCDSAccounts();
            resultantJson = EmberTableConfig.getInstance().getEmberTableData(cvid,json, new JSONObject(), rb);
            resultantJson.put("success", true);
            resultantJson.put("message",notify);
            // The action name is appended to the audit text, as in " :Disable", and the tenant
            // names go in as the list's toString form, such as [t1, t2].
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
                        request.getSession().getAttribute("CREDENTIAL"), 4, "Cloud Directory", rb.getString("adap.Tenant.audit_entry.Tenant_settings_successfully_saved") + " :"+action,
                        4, 8,
                        rb.getString("adap.ADAPUserAuditSeverities.audit_name.tenant_settings_changed"),  rb.handleGetObject("adap.audit_entry_addn.Tenant", new String[] {tenantList.toString() })}));
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            // Any failure, including one partway through a loop, gets a failure reply and a
            // failure audit entry. Actions already applied to earlier ids are not undone.
            resultantJson.put("success", false);
            resultantJson.put("message", e.getMessage() != null ? e.getMessage() : e.toString() );
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
                        request.getSession().getAttribute("CREDENTIAL"), 4, "Cloud Directory", rb.getString("adap.Tenant.audit_entry.Tenant_settings_failed"),
                        4, 8,
                        "adap.ADAPUserAuditSeverities.audit_name.tenant_settings_changed_failed", "-"}));
        }
        JsonResponse.getInstance().sendResponse(response, resultantJson.toString());
    }

    /**
     * IS_PROXY_CONFIGURED chooses between saving the sent settings and resetting them. Each path
     * and each failure writes its own audit entry, and the texts come from the static
     * default-locale bundle.
     */
    public void updateProxySettings(final HttpServletRequest request, final HttpServletResponse response) throws Exception
    {
        JSONObject resultantJson = new JSONObject();
        try
        {
            String strData  = (String) request.getParameter("proxySetting");
            JSONObject data = new JSONObject(strData);
            if(data.getBoolean("IS_PROXY_CONFIGURED"))
            {
                AzureAPI.updateProxySettings(data,true);
                logger.info("CDS Proxy :: setting created successfully");
                TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
                        request.getSession().getAttribute("CREDENTIAL"), 8, "Proxy Settings", rb.getString("adap.proxy.audit_entry.Add_Proxy_Setting"),
                        512, 8 ,
                        "adap.ADAPUserAuditSeverities.audit_name.proxy_setting_added", "-"}));
            }
            else 
            {
                AzureAPI.resetProxySettings();
                logger.info("CDS Proxy :: setting removed successfully");
                TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
                        request.getSession().getAttribute("CREDENTIAL"), 8, "Proxy Settings", rb.getString("adap.proxy.audit_entry.Reset_Proxy_Setting"),
                        8, 8 ,
                        "adap.ADAPUserAuditSeverities.audit_name.reset_proxy_setting", "-"}));
            }
            
            resultantJson.put("success", true);
            resultantJson.put("message",rb.getString("adap.AudAdvAudPolicyDetails.sub_category_name.Inclusion.Success"));
        } 
        catch (UnknownHostException e) 
        {
            // Host resolution failures get the connection message, while any other exception gets
            // the generic proxy failure message. Both write the same failure audit entry.
            e.printStackTrace();
            resultantJson.put("success", false);
            resultantJson.put("message", rb.getString("adap.CloudAuditConfigHandler.Unable_Connect_Server"));
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
                request.getSession().getAttribute("CREDENTIAL"), 4, "Proxy Settings", rb.getString("adap.proxy.audit_entry.Proxy_Setting_Failed"),
                2, 8 ,
                "adap.ADAPUserAuditSeverities.audit_name.proxy_setting_failed", "-"}));
            logger.info("CDS Proxy :: setting failed : Unabe to Connect Server");
        }
        catch (Exception e) 
        {
            e.printStackTrace();
            resultantJson.put("success", false);
            resultantJson.put("message", rb.getString("adap.CloudAuditConfigHandler.Failed_proxy_settings"));
            TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[] {
                request.getSession().getAttribute("CREDENTIAL"), 4, "Proxy Settings", rb.getString("adap.proxy.audit_entry.Proxy_Setting_Failed"),
                2, 8 ,
                "adap.ADAPUserAuditSeverities.audit_name.proxy_setting_failed", "-"}));
            logger.info("CDS Proxy :: setting failed");
        }
        JsonResponse.getInstance().sendResponse(response, resultantJson.toString());    
    }

    /**
     * Moves a tenant to the O365 API. It fetches the tenant id with a default-plan Microsoft API
     * token, updates the stored type, runs the migration, then rewrites the account's credentials
     * and domains. Success is put only when both the migration and modifyCDSAccount return
     * "success", ignoring case; if the modify returns anything else, nothing is put. Failures are
     * caught here and written into resultantJson.
     */
    public void migrateToO365API(String cdsName,String username,String password,String domainNames,JSONObject resultantJson)
    {
        try
        {
            String tenantId = AzureAPI.getInstance().getTenantId(AzureAPI.getInstance().getAccessToken(cdsName, username, password, CDSConstants.microsoftAPICDSTypeId,CDSConstants.DEFAULT_PLAN),CDSConstants.DEFAULT_PLAN);
            long cdsId = CDSAPIMigration.updateO365CDSType(cdsName,tenantId);  
            String status = CDSAPIMigration.migrateToO365API(cdsId);
            if(status.equalsIgnoreCase("success"))
            {
                String res = CDSAccountsAPI.getInstance().modifyCDSAccount(cdsName, username, password, domainNames);
                if(res.equalsIgnoreCase("success"))
                {
                    resultantJson.put("success", true);
                    resultantJson.put("message",rb.handleGetObject("adap.cloudaudit.use_o365_api_success",new String[] {cdsName}));
                }
            }
            else 
            {
                resultantJson.put("success", false);
                // When the migration fails, the returned status string fills the message template.
                resultantJson.put("message",rb.handleGetObject("adap.cloudaudit.use_o365_api_failure",new String[] {status}));
            }
            
        }
        catch (Exception e) 
        {
            e.printStackTrace();
            resultantJson.put("success", false);
            resultantJson.put("message",rb.handleGetObject("adap.cloudaudit.use_o365_api_failure",new String[] {e.getMessage() != null ? e.getMessage() : e.toString()}));
        }
    }

    /**
     * Switches one tenant's API by type: any type other than the Azure AD one sets isMicrosoftApi.
     * For example, a cdsTypeId equal to azureADCDSTypeId gives false, and a successful migration
     * then replies with the Microsoft API success text. There is no try block, so a missing or
     * non-numeric cdsTypeId throws NumberFormatException out of the method before any reply is
     * written.
     */
    public void tenantMigration(final HttpServletRequest request, final HttpServletResponse response) throws Exception
    {
        JSONObject resultObject = new JSONObject();
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
        Long cdsTypeId =  Long.parseLong(request.getParameter("cdsTypeId"));
        String cdsName = request.getParameter("cdsName");
        Long cdsId = CDSUtil.getCdsIdFromCdsName(cdsName);
        boolean isMicrosoftApi = !cdsTypeId.equals(CDSConstants.azureADCDSTypeId);
        boolean status = CDSAPIMigration.getInstance().apiMigration(cdsId,cdsTypeId,isMicrosoftApi);

        if(status)
        {
            resultObject.put("success", true);
            String message = (isMicrosoftApi) ? rb.getString("adap.cloudaudit.use_azuread_api_success") : rb.getString("adap.cloudaudit.use_microsoft_api_success");
            resultObject.put("message", message);
        }
        else
        {
            resultObject.put("success", false);
            String message = (isMicrosoftApi) ? rb.getString("adap.cloudaudit.use_azuread_api_failure") : rb.getString("adap.cloudaudit.use_microsoft_api_failure");
            resultObject.put("message", message);
        }
        JsonResponse.getInstance().sendResponse(response, resultObject.toString());
    }
    
}
