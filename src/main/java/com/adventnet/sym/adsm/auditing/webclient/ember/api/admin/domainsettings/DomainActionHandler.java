/*
 * Serves the domain-settings admin requests. Most handlers parse a JSON string from the "data"
 * request parameter and call the domain, domain controller, scheduler, agent and Azure AD DS
 * helpers. They record an audit row through TDHandler.addAuditEntries and write one JSON reply
 * through JsonResponse. Many write actions end by calling getDomainTableData, which reloads the
 * session's configured-domain list and returns the whole domain table, so the page can redraw from
 * that single reply. getRsopConf and getRsopDetails turn resultant-set-of-policy audit data into
 * display rows by matching it against a fixed table of required settings. The class keeps no
 * per-request fields: shared state lives in the session attributes MONITOR_DOMAIN_NAME,
 * ADAP_AUTH_OBJ, CREDENTIAL and ADAP_SESSION_LOGIN_ID.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin.domainsettings;

import com.adventnet.authentication.Credential;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.azure.core.AzureConstants;
import com.adventnet.sym.adsm.auditing.azure.core.AzureProcessor;
import com.adventnet.sym.adsm.auditing.azure.core.AzureProcessorManager;
import com.adventnet.sym.adsm.auditing.azure.core.adds.client.AADDSConfigHandlerAPI;
import com.adventnet.sym.adsm.auditing.azure.core.adds.core.AADDSProcessor;
import com.adventnet.sym.adsm.auditing.server.EventDataAdapter;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentConfUpdateUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallRetryUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallTaskUtil;
import com.adventnet.sym.adsm.auditing.server.agent.macos.access.MacOsAccessUtil;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentConfig;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTaskUtil;
import com.adventnet.sym.adsm.auditing.server.agent.uninstall.AgentUninstallTaskUtil;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSAccountsAPI;
import com.adventnet.sym.adsm.auditing.server.config.ServerEventFetch;
import com.adventnet.sym.adsm.auditing.server.delegation.GpoHandler;
import com.adventnet.sym.adsm.auditing.server.eventcollection.EventDataHandler;
import com.adventnet.sym.adsm.auditing.server.eventcollection.realtime.RealTimeEventUtil;
import com.adventnet.sym.adsm.auditing.server.eventcollection.util.EventSchedulerUtil;
import com.adventnet.sym.adsm.auditing.server.fileintegrity.FileIntegrityManager;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.server.serviceAuditing.ServiceHandler;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.action.SMServerUpdateAction;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.action.SMServerUpdateHandler;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.action.SMServerUpdater;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.toggle.SMDisabler;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatEventActionMapper;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.auditing.server.util.NonSecurityLogUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.authorization.AuthorizationHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.CheckLengthConstraints;
import com.adventnet.sym.adsm.common.server.DCHandler;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.PolicyHandler;
import com.adventnet.sym.adsm.common.server.admin.TechnicianHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.rmp.RMPIntegrationHandler;
import com.adventnet.sym.adsm.common.server.schema.SchemaUpdate;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;
import com.adventnet.sym.adsm.common.server.util.SchedulerUtil;
import com.adventnet.sym.adsm.common.server.validation.NonConfiguredDCDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class DomainActionHandler {
	/**
	 * Every handler in the class uses this logger for progress and failure lines. It writes to the
	 * logger named ReportLogger, not to one named after this class.
	 */
	protected static Logger logger = Logger.getLogger("ReportLogger");
	/**
	 * Marked volatile so that a thread which sees a non-null value in the unlocked check of
	 * getInstance also sees a fully built object.
	 */
	private static volatile DomainActionHandler instance = null;
	
	/**
	 * Uses double-checked locking. The outer test skips the lock once the instance exists. The
	 * inner test, made while holding the class lock, stops two threads that both saw null from
	 * each creating an instance.
	 */
	public static DomainActionHandler getInstance() {
        if(instance == null) {
            synchronized (DomainActionHandler.class) {
            	if(instance == null) {
            		instance = new DomainActionHandler();
            	}
            }
        }
        return instance;
    }
	
	/**
	 * Private, so getInstance is the only way to obtain the handler.
	 */
	private DomainActionHandler() {
		
	}
	
	/**
	 * Replies with the localized discovery-in-progress message only when startDomainDiscovery
	 * returns true. Otherwise the reply is an empty JSON object.
	 */
	public void addDomainDetails(HttpServletRequest request, HttpServletResponse response) throws Exception{
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);	
		JSONObject resultantJson = new JSONObject();	
		if(DomainHandler.startDomainDiscovery()) {//NO I18N  
			String message = rb.getString("adap.DomainAction.Domain_discovery_is_in_progress");  
			resultantJson.put("message",message);//NO I18N
		}
		JsonResponse.getInstance().sendResponse(response,resultantJson.toString());
	}
	
	/**
	 * Returns event-log properties for one machine under the key eventProps. macOS machines get an
	 * object holding MC_NAME and a localized not-supported text under ERROR_CODE. A MACHINE_TYPE
	 * of 0 gets cloud-account properties from CDSAccountsAPI. Any other type reads the stored
	 * event-log properties, refreshing them from the client first when REFRESH is true.
	 * MACHINE_TYPE is read with getLong, so a payload without it throws before any branch is
	 * chosen.
	 */
	public void EventLogProps(HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject resultantJson = new JSONObject();
		JSONObject policyStatusJson = new JSONObject();
		String eventDCProperty = request.getParameter("data");//NO I18N    
		JSONObject eventDCPropertyObj = new JSONObject(eventDCProperty);
		long mcType = eventDCPropertyObj.getLong("MACHINE_TYPE");//NO I18N     
		String domainName 	= eventDCPropertyObj.optString("domainName");//NO I18N
		String mcName 		= eventDCPropertyObj.optString("COMPUTER_NAME");//NO I18N
		// The macOS test runs first, so a macOS machine never reaches the REFRESH read or the
		// database lookups below.
		boolean isMacOs = MacOsAccessUtil.isMacOS(mcName, domainName, null);
		if(!isMacOs) {
			if(mcType != 0) {
				// REFRESH is read with getBoolean only for non-zero machine types, so zero-type
				// and macOS payloads may leave it out.
				boolean refresh = eventDCPropertyObj.getBoolean("REFRESH");//NO I18N    	
				Properties eventProps = new Properties();
				
				//Refreshing event log properties from the client and updating into the server db			
				if(refresh){
					try{
						PolicyHandler.addEventLogPropsToDB(domainName, mcName, mcType);//Add event log props to server db
						refresh = false;
					}catch(Exception e){
						//Refresh failure is ignored; the stored props are read below
					}
				}
				// Fills the eventProps object passed in rather than returning one. That object is
				// then turned into JSON for the reply.
				DomainHandler.getEventLogProps(domainName, mcName, eventProps, mcType);//Getting local event log props from server db if exists			

				policyStatusJson = APIUtil.getInstance().mapToJSONObject(eventProps);//converting properties into jsonobject
				resultantJson.put("eventProps", policyStatusJson);//NO I18N	
			}else {
				policyStatusJson = CDSAccountsAPI.getCdsProp(domainName);//Getting cds properties
				resultantJson.put("eventProps", policyStatusJson);//NO I18N	
			}
		}else {
			// The bundle is fetched only on this path, because only the macOS reply needs
			// localized text.
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			policyStatusJson.put("MC_NAME", mcName);//NO I18N
			policyStatusJson.put("ERROR_CODE",rb.getString("adap.agent.status.not_supported_for_mac"));//NO I18N
			resultantJson.put("eventProps", policyStatusJson);//NO I18N	
		}
		
		JsonResponse.getInstance().sendResponse(response,resultantJson.toString());
	}
	
	public void getRSOPPage(HttpServletRequest request,HttpServletResponse response) throws Exception {
		JSONObject ret = new JSONObject();		
		JsonResponse.getInstance().sendResponse(response,ret.toString());
	}
	
	/**
	 * Builds the RSoP audit-policy view for one domain controller. domainName and dc are read with
	 * getString, so a missing key throws. That exception, like any other here, is caught and sent
	 * back as "Error : " plus its message. macOS controllers get an empty result holding only
	 * dcName, plus a localized not-supported error.
	 */
	public void getRSOPData(HttpServletRequest request,HttpServletResponse response) throws Exception {
		JSONObject ret = new JSONObject();
		try{
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			String data = request.getParameter("data");//NO I18N
			JSONObject dataObj = new JSONObject(data);
			String domainName =dataObj.getString("domainName");//NO I18N
			String dc =dataObj.getString("dc");//NO I18N
			boolean isMacOs = MacOsAccessUtil.isMacOS(dc, domainName, null);
			if(!isMacOs) {
				int pingID=0;
				
				if(pingID == 2 && dc.indexOf(".")== -1){//NO I18N
					dc = dc+"."+domainName;//NO I18N        
				}
				// The returned table supplies the applied-policy lists that getRsopConf reads, and
				// the optional "error" entry copied into the reply below.
				Hashtable dcRsopMap = ADHandler.rsopPrintHandler(domainName, dc, pingID);
				if(pingID == 0){	
					if(dcRsopMap.get("pingstatus")!=null && dcRsopMap.get("pingstatus").equals("dns")){//NO I18N
						pingID =2;
					}
					else if(dcRsopMap.get("pingstatus")!=null && dcRsopMap.get("pingstatus").equals("netbios")){//NO I18N
						pingID =1;
					}
				}
				// getRsopConf returns a fresh object, so dcName is added to it afterwards and sits
				// next to the general, detailed and other sections.
				JSONObject rsopData = getRsopConf(dcRsopMap);
				rsopData.put("dcName", dc);//NO I18N
				ret.put("result", rsopData);
				// When the map has no error entry the value is null, and org.json's put then
				// leaves no error key in the reply.
				ret.put("error", dcRsopMap.get("error"));//NO I18N
			}else{
				JSONObject rsopData = new JSONObject();
				rsopData.put("dcName", dc);//NO I18N
				ret.put("result", rsopData);
				ret.put("error",rb.getString("adap.agent.status.not_supported_for_mac"));//NO I18N
			}
		}catch(Exception e){
			e.printStackTrace();
			// Kept in its own try because JSONObject.put can throw, and the reply below must still
			// be sent.
			try{
				ret.put("error","Error : "+e.getMessage());//NO I18N
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		JsonResponse.getInstance().sendResponse(response,ret.toString());
	}
	
	/**
	 * Builds three display sections from an RSoP result map. "general" holds summary rows made by
	 * getRsopDetails types 100 and 101. "detailed" holds configured/not-configured rows from types
	 * 1 and 2. "other" holds the raw policy lines of each applied GPO. A null map returns an empty
	 * object. A map without AppliedGPOs returns only an error.
	 */
	public static JSONObject getRsopConf(Hashtable rsopMap) throws Exception{
		JSONObject ret = new JSONObject();
		Hashtable reqPolicy = new Hashtable();
		// Each legacy entry is "setting name,required audit,yes|no". getRsopDetails matches field
		// 0 against the first field of each applied line. A "no" in the third field marks the
		// setting as not required.
		reqPolicy.put("legacyConfiguration",new String[]{//NO I18N
				"AuditPolicyChange,success and failure,yes",//NO I18N
				"AuditAccountManage,success and failure,yes",//NO I18N
				"AuditObjectAccess,success and failure,yes",//NO I18N
				"AuditDSAccess,success,yes",//NO I18N
				"AuditPrivilegeUse,success and failure,yes",//NO I18N
				"AuditProcessTracking,success and failure,yes",//NO I18N
				"AuditAccountLogon,success and failure,yes",//NO I18N
				"AuditLogonEvents,success and failure,yes",//NO I18N
				"AuditSystemEvents,success and failure,yes"//NO I18N
				});
		// Gives the order of the nine advanced category keys. getRsopDetails walks this list for
		// the advanced types, so each name here must also be a key below.
		reqPolicy.put("advancedCategory",new String[]{//NO I18N
				"Policy Change",//NO I18N
				"Account Management",//NO I18N
				"Object Access",//NO I18N
				"DS Access",//NO I18N
				"Privilege Use",//NO I18N
				"Detailed Tracking",//NO I18N
				"Account Logon",//NO I18N
				"Logon/Logoff",//NO I18N
				"System"//NO I18N
				});
		// Each advanced entry adds a fourth field, a subcategory GUID. getRsopDetails matches that
		// field against the first field of each applied line, ignoring case, instead of the
		// display name.
		reqPolicy.put("Policy Change",new String[]{//NO I18N
				"Audit Policy Change,success and failure,yes,0CCE922F-69AE-11D9-BED3-505054503030",//NO I18N
				"Authentication Policy Change,success,yes,0CCE9230-69AE-11D9-BED3-505054503030",//NO I18N
				"Authorization Policy Change,success,yes,0CCE9231-69AE-11D9-BED3-505054503030",//NO I18N
				"Filtering Platform Policy Change,not required,no,0CCE9233-69AE-11D9-BED3-505054503030",//NO I18N
				"MPSSVC Rule-Level Policy Change,not required,no,0CCE9232-69AE-11D9-BED3-505054503030",//NO I18N
				"Other Policy Change Events,not required,no,0CCE9234-69AE-11D9-BED3-505054503030"//NO I18N
				});
		reqPolicy.put("Account Management",new String[]{//NO I18N
				"Application Group Management,not required,no,0CCE9239-69AE-11D9-BED3-505054503030",//NO I18N
				"Computer Account Management,success,yes,0CCE9236-69AE-11D9-BED3-505054503030",//NO I18N
				"Distribution Group Management,success,yes,0CCE9238-69AE-11D9-BED3-505054503030",//NO I18N
				"Other Account Management Events,not required,no,0CCE923A-69AE-11D9-BED3-505054503030",//NO I18N
				"Security Group Management,success,yes,0CCE9237-69AE-11D9-BED3-505054503030",//NO I18N
				"User Account Management,success and failure,yes,0CCE9235-69AE-11D9-BED3-505054503030"//NO I18N
				});
		reqPolicy.put("Object Access",new String[]{//NO I18N
				"Application Generated,not required,no,0CCE9222-69AE-11D9-BED3-505054503030",//NO I18N
				"Certification Services,success and failure,yes,0CCE9221-69AE-11D9-BED3-505054503030",//NO I18N
				"Detailed File Share,not required,no,0CCE9244-69AE-11D9-BED3-505054503030",//NO I18N
				"File Share,not required,no,0CCE9224-69AE-11D9-BED3-505054503030",//NO I18N
				"File System,success and failure,yes,0CCE921D-69AE-11D9-BED3-505054503030",//NO I18N
				"Filtering Platform Connection,not required,no,0CCE9226-69AE-11D9-BED3-505054503030",//NO I18N
				"Filtering Platform Packet Drop,not required,no,0CCE9225-69AE-11D9-BED3-505054503030",//NO I18N
				"Handle Manipulation,success and failure,yes,0CCE9223-69AE-11D9-BED3-505054503030",//NO I18N
				"Kernel Object,not required,no,0CCE921F-69AE-11D9-BED3-505054503030",//NO I18N
				"Other Object Access Events,success,yes,0CCE9227-69AE-11D9-BED3-505054503030",//NO I18N
				"Registry,not required,no,0CCE921E-69AE-11D9-BED3-505054503030",//NO I18N
				"SAM,not required,no,0CCE9220-69AE-11D9-BED3-505054503030"//NO I18N
				});
		reqPolicy.put("DS Access",new String[]{//NO I18N
				"Detailed Directory Service Replication,not required,no,0CCE923E-69AE-11D9-BED3-505054503030",//NO I18N
				"Directory Service Access,success,yes,0CCE923B-69AE-11D9-BED3-505054503030",//NO I18N
				"Directory Service Changes,success,yes,0CCE923C-69AE-11D9-BED3-505054503030",//NO I18N
				"Directory Service Replication,not required,no,0CCE923D-69AE-11D9-BED3-505054503030"//NO I18N
				});
		reqPolicy.put("Privilege Use",new String[]{//NO I18N
				"Non Sensitive Privilege Use,not required,no,0CCE9229-69AE-11D9-BED3-505054503030",//NO I18N
				"Sensitive Privilege Use,not required,no,0CCE9228-69AE-11D9-BED3-505054503030",//NO I18N
				"Other Privilege Use Events,not required,no,0CCE922A-69AE-11D9-BED3-505054503030"//NO I18N
				});
		reqPolicy.put("Detailed Tracking",new String[]{//NO I18N
				"DPAPI Activity,not required,no,0CCE922D-69AE-11D9-BED3-505054503030",//NO I18N
				"Process Creation,success,yes,0CCE922B-69AE-11D9-BED3-505054503030",//NO I18N
				"Process Termination,success,yes,0CCE922C-69AE-11D9-BED3-505054503030",//NO I18N
				"RPC Events,not required,no,0CCE922E-69AE-11D9-BED3-505054503030"//NO I18N
				});
		// "Other Logon/Logoff Events" appears both here and under "Logon/Logoff" with the same
		// GUID. One applied line therefore yields a row in both categories.
		reqPolicy.put("Account Logon",new String[]{//NO I18N
				"Credential Validation,not required,no,0CCE923F-69AE-11D9-BED3-505054503030",//NO I18N
				"Kerberos Authentication Service,success and failure,yes,0CCE9242-69AE-11D9-BED3-505054503030",//NO I18N
				"Kerberos Service Ticket Operations,not required,no,0CCE9240-69AE-11D9-BED3-505054503030",//NO I18N
				"Other Logon/Logoff Events,success,yes,0CCE921C-69AE-11D9-BED3-505054503030"//NO I18N
				});
		reqPolicy.put("Logon/Logoff",new String[]{//NO I18N
				"Account Lockout,not required,no,0CCE9217-69AE-11D9-BED3-505054503030",//NO I18N
				"IPsec Extended Mode,not required,no,0CCE921A-69AE-11D9-BED3-505054503030",//NO I18N
				"IPsec Main Mode,not required,no,0CCE9218-69AE-11D9-BED3-505054503030",//NO I18N
				"IPsec Quick Mode,not required,no,0CCE9219-69AE-11D9-BED3-505054503030",//NO I18N
				"Logoff,success,yes,0CCE9216-69AE-11D9-BED3-505054503030",//NO I18N
				"Logon,success and failure,yes,0CCE9215-69AE-11D9-BED3-505054503030",//NO I18N
				"Network Policy Server,success and failure,yes,0CCE9243-69AE-11D9-BED3-505054503030",//NO I18N
				"Other Logon/Logoff Events,success,yes,0CCE921C-69AE-11D9-BED3-505054503030",//NO I18N
				"Special Logon,not required,no,0CCE921B-69AE-11D9-BED3-505054503030"//NO I18N
				});
		reqPolicy.put("System",new String[]{//NO I18N
				"IPsec Driver,not required,no,0CCE9213-69AE-11D9-BED3-505054503030",//NO I18N
				"Other System Events,not required,no,0CCE9214-69AE-11D9-BED3-505054503030",//NO I18N
				"Security State Change,success,yes,0CCE9210-69AE-11D9-BED3-505054503030",//NO I18N
				"Security System Extension,success,yes,0CCE9211-69AE-11D9-BED3-505054503030",//NO I18N
				"System Integrity,not required,no,0CCE9212-69AE-11D9-BED3-505054503030"//NO I18N
				});
		// One counter is reused by all three loops below. Each loop resets it, so it holds no
		// state from one section to the next.
		int i = 0;
		if(rsopMap != null){
			ArrayList<String> appliedList = new ArrayList<String>();
			ArrayList<String> appliedIDList = new ArrayList<String>();
			// AppliedGPOID is read in step with AppliedGPOs by index in the "other" section. It
			// must therefore be at least as long as the GPO name list.
			appliedList = (ArrayList<String>)rsopMap.get("AppliedGPOs");
			appliedIDList = (ArrayList<String>)rsopMap.get("AppliedGPOID");
			if(appliedList !=null){
				ArrayList<String> policySetting = new ArrayList<String>();
				//Getting Audit policy
				JSONArray general= new JSONArray();//NO I18N
				ret.put("general", general);
				// Pass 0 handles AppliedAuditPolicy and pass 1 handles AppliedAdvAuditPolicy.
				// Adding 100 to the pass index asks getRsopDetails for its summary format: type
				// 100 for legacy and 101 for advanced.
				for(i = 0; i < 2; i++){
					String selection = "";
					if(i == 0){
						selection = "AppliedAuditPolicy";//NO I18N
					}
					else if(i == 1){
						selection = "AppliedAdvAuditPolicy";//NO I18N
					}
					// getRsopDetails walks every element of the chosen list. The map is therefore
					// expected to hold both AppliedAuditPolicy and AppliedAdvAuditPolicy.
					Hashtable test = getRsopDetails((ArrayList)rsopMap.get(selection),reqPolicy,i+100);
					// Type 100 yields a single key, "auditPolicy". Type 101 yields one key per
					// advanced category. The keys come from a Hashtable, so categories appear in
					// no fixed order.
					Set<String> keys = test.keySet();
					int coun =0;
					JSONObject type = new JSONObject();
					general.put(type);
					type.put("name", selection);//NO I18N
					JSONArray categories =new JSONArray();//NO I18N
					type.put("categories",categories );
					for(String key: keys){
						JSONObject cate = new JSONObject();
						categories.put(cate);
						cate.put("name", key);//NO I18N
						// Strips whitespace, then every non-letter. "Logon/Logoff" becomes
						// "LogonLogoff" and "DS Access" becomes "DSAccess".
						cate.put("uniqueId", key.replaceAll("\\s","").replaceAll("[^a-zA-Z]", ""));//NO I18N
						policySetting =(ArrayList<String>)test.get(key);
						int policySetting_size = policySetting.size();
						if(policySetting!=null && policySetting_size > 0){
							JSONArray rows = new JSONArray();//NO I18N
							cate.put("rows", rows);
							for(int pol =0; pol<policySetting_size; pol++){
								// Summary lines have five fields: marker, name, applied, required
								// and a yes/no/noneed flag. The columns take the first four. The
								// flag picks the style: "no" gives text-danger, anything else
								// gives text-info. For example, "*,Logon,failure,success and
								// failure,no" shows four columns in danger style.
								String[] list = policySetting.get(pol).split(",");
								JSONObject row= new JSONObject();
								
								JSONArray columns = new JSONArray();//NO I18N
								for(int j=0; j<list.length-1; j++){
									columns.put(list[j]);
								}
								row.put("columns", columns);

								if(list[4].equals("no")){//NO I18N
									row.put("style", "text-danger");//NO I18N
								}
								else{
									row.put("style", "text-info");//NO I18N
								}

								rows.put(row);
							}
						}
						else if(i == 1  && coun != 8){
							coun++;
							continue;
						}
						else{
							type.put("error", "No Data Available");//NO I18N
						}
						
					}
				}
				// The same two passes run again with types 1 and 2. These produce six-field lines:
				// name, applied, applied detail, required, yes/no flag and configuration state.
				JSONArray detailed = new JSONArray();//NO I18N
				ret.put("detailed", detailed);
				for(i = 0; i < 2; i++){
					String selection = "";
					if(i == 0){
						selection = "AppliedAuditPolicy";//NO I18N
					}
					else if(i == 1){
						selection = "AppliedAdvAuditPolicy";//NO I18N
					}
					Hashtable test = getRsopDetails((ArrayList)rsopMap.get(selection),reqPolicy,i+1);
					Set<String> keys = test.keySet();
					int coun =0;
					JSONObject type = new JSONObject();
					detailed.put(type);
					type.put("name", selection);//NO I18N
					JSONArray categories =new JSONArray();//NO I18N
					type.put("categories", categories);
					for(String key: keys){
						JSONObject cate = new JSONObject();
						categories.put(cate);
						cate.put("name", key);//NO I18N
						cate.put("uniqueId", key.replaceAll("\\s","").replaceAll("[^a-zA-Z]", ""));//NO I18N
						policySetting =(ArrayList<String>)test.get(key);
						int policySetting_size = policySetting.size();
						if(policySetting!=null && policySetting_size > 0){
							JSONArray rows = new JSONArray();//NO I18N
							cate.put("rows", rows);
							for(int pol =0; pol<policySetting_size; pol++){
								String[] list = policySetting.get(pol).split(",");
								JSONObject row= new JSONObject();
								
								JSONArray columns = new JSONArray();//NO I18N
								// Only the first four fields become columns. The flag and state
								// fields are kept out of the table and used only to choose the
								// style below.
								for(int j=0; j<list.length-2; j++){
									columns.put(list[j]);
								}
								row.put("columns", columns);

								// A required setting that matched is shown as success and a
								// required one that did not is shown as danger. For example,
								// "Logon,failure,x,success and failure,yes,not configured" is
								// danger. Not-required rows fall to text-info.
								if(list[4].equals("yes") && list[5].equals("configured")){ //NO I18N
									row.put("style", "text-success");//NO I18N
								}
								else if(list[4].equals("yes") && list[5].equals("not configured")) {//NO I18N	
									row.put("style", "text-danger");//NO I18N
								}else {
									row.put("style", "text-info");//NO I18N
								}

								rows.put(row);
							}
						}
						else if(i == 1  && coun != 8){
							coun++;
							continue;
						}
						else{
							type.put("error", "No Data Available");//NO I18N
						}	
					}
					
				}
				//Policies of each applied GPO
				if(appliedList.size() >0){
					int appliedList_size = appliedList.size();					
					JSONArray other = new JSONArray();//NO I18N
					ret.put("other", other);
					for(int app =0; app<appliedList_size; app++){
						String legacy=(String)appliedIDList.get(app);				
						// The lookup key is the GPO id plus "POL". The advanced pass then appends
						// "ADV" to that same string, so an id "g1" reads "g1POL" and then
						// "g1POLADV".
						legacy = legacy.concat("POL");//NO I18N
						for(i = 0; i < 2; i++){
							String title;
							if(i == 1){
								legacy = legacy + "ADV";//NO I18N
								title="Advanced Audit Policy";//NO I18N				
							}
							else{
								title="Audit Policy";//NO I18N					
							}
					
							// A policy list must exist under both keys for every applied GPO,
							// because its size is read straight away.
							policySetting =(ArrayList<String>)rsopMap.get(legacy);
							int policySetting_size = policySetting.size();
							int pol =0;
							JSONObject type = new JSONObject();
							other.put(type);
							type.put("name", title);//NO I18N
							JSONArray categories =new JSONArray();//NO I18N
							type.put("categories", categories);
							if(policySetting_size>0){
								JSONObject cate = new JSONObject();
								categories.put(cate);
								cate.put("name", appliedList.get(app));//NO I18N
								JSONArray rows = new JSONArray();//NO I18N
								cate.put("rows", rows);
								for(pol =0; pol<policySetting_size; pol++){
									String[] list = policySetting.get(pol).split(",");
									JSONObject row= new JSONObject();
									
									JSONArray columns = new JSONArray();//NO I18N
									// Unlike the two sections above, every comma-separated field
									// is shown here, unchanged.
									for(int j=0; j<list.length; j++){
										columns.put(list[j]);
									}
									row.put("columns", columns);
									rows.put(row);
								}	
							}
						}
						
					}
				}
			}else{
				ret.put("error", "No Data Available");//NO I18N
			}
		}
		return ret;
	}
	
	/**
	 * Compares applied policy lines with the required table and returns one list per category.
	 * Types 1 and 100 use the single legacyConfiguration list and match on field 0. All other
	 * types use the nine advanced categories and match on the GUID in field 3. Types 100 and 101
	 * return summary lines, and the rest return six-field lines. Types 1 and 100 store their list
	 * under "auditPolicy"; the others store one list per category name.
	 */
	public static Hashtable getRsopDetails(ArrayList<String> policyDetails,Hashtable reqPolicy,int type){
		Hashtable result = new Hashtable();
		String[] categoryList;
		int index =3;
		if(type == 1 || type == 100){
			categoryList = new String[]{"legacyConfiguration"};//NO I18N
			index =0;
		}
		else{
			categoryList=(String[]) reqPolicy.get("advancedCategory");//NO I18N
			index = 3;
		}
		int categoryList_length = categoryList.length;
		for(int i =0; i< categoryList_length; i++){
			ArrayList<String> modified = new ArrayList<String>();
			ArrayList<String> policyResult = new ArrayList<String>();
			String[] list= (String[])reqPolicy.get(categoryList[i]);
			int list_length = list.length;
			// For each required entry the applied list is scanned until the first match, ignoring
			// case, and then left with a break. Reaching the last applied line without a match
			// adds a "no audit" row instead. An empty applied list adds nothing, so every category
			// comes back empty.
			for(int k =0; k<list_length; k++){
				String[] req =list[k].split(",");
				int policyDetails_size = policyDetails.size();
				for(int j =0; j<policyDetails_size; j++){
					String[] applied=policyDetails.get(j).split(",");
					// Numeric audit codes become text: 3 "success and failure", 2 "failure", 1
					// "success", 0 "no audit". Any other value is kept as it stands.
					if(req[index].equalsIgnoreCase(applied[0])){
						if(applied[1].equals("3")){//NO I18N
							applied[1]="success and failure";//NO I18N
						}
						else if(applied[1].equals("2")){//NO I18N
							applied[1]="failure";//NO I18N
						}
						else if(applied[1].equals("1")){//NO I18N
							applied[1]="success";//NO I18N
						}
						else if(applied[1].equals("0")){//NO I18N
							applied[1]="no audit";//NO I18N
						}
							
						// A required entry counts as configured when the applied setting equals
						// the required one, or is "success and failure", which covers any
						// requirement. For example, required "success" with code 1 is configured.
						// Required "success and failure" with code 2 ("failure") is not
						// configured.
						if((applied[1].equals(req[1]) ||  applied[1].equals("success and failure")) && req[2].equals("yes")){//NO I18N
							// The third field is the applied line's fourth field, so each matched
							// applied line must have at least four comma-separated fields.
							modified.add(req[0]+","+applied[1]+","+applied[3]+","+req[1]+","+req[2]+",configured");//NO I18N
							policyResult.add("*,"+req[0]+","+applied[1]+","+req[1]+",yes");//NO I18N
						}
						else if(req[2].equals("no")){//NO I18N
							// Not-required entries are labelled "not required" whatever was
							// applied. In summary form they carry a blank marker and the flag
							// "noneed", so the general section shows them as info.
							modified.add(req[0]+","+applied[1]+","+applied[3]+","+"not required"+","+req[2]+","+"not required");//NO I18N
							policyResult.add(" ,"+req[0]+","+applied[1]+","+req[1]+",noneed");//NO I18N
						}
						else{
							modified.add(req[0]+","+applied[1]+","+applied[3]+","+req[1]+","+req[2]+",not configured");//NO I18N
							policyResult.add("*,"+req[0]+","+applied[1]+","+req[1]+",no");//NO I18N
						}
						
						break;
					}
					else if(j ==  policyDetails_size - 1){//NO I18N
						
						if(req[2].equals("yes")){//NO I18N
							// "-" stands in for the applied detail field, since no applied line
							// supplied one.
							modified.add(req[0]+","+"no audit"+","+"-"+","+req[1]+","+req[2]+","+"not configured");//NO I18N
							policyResult.add("*,"+req[0]+","+"no audit"+","+req[1]+","+"no");//NO I18N
						}
						else{
							modified.add(req[0]+","+"no audit"+","+"-"+","+"not required"+","+req[2]+","+"not required");//NO I18N
							policyResult.add(" ,"+req[0]+","+"no audit"+","+req[1]+","+"noneed");//NO I18N
						}
					}
					
				}	
			}
			if(type == 100){
				result.put("auditPolicy",policyResult);
			}else if(type == 1){
				result.put("auditPolicy",modified);
			}
			else if(type == 101){
				result.put(categoryList[i],policyResult);
			}
			else{
				result.put(categoryList[i], modified);
			}
			
		}	
		return result;
	}
	
	
	/**
	 * Routes one domain-settings request. A "save" key adds a domain and an "update" key updates
	 * one. Otherwise the "operation" value chooses delete, connect or updateDomainData. A missing
	 * operation becomes "init", which matches none of these and only refreshes. "save" is tested
	 * first, so a payload holding both keys is treated as an add. Afterwards the configured-domain
	 * list is reloaded. Requests other than save also get the full table and update
	 * MONITOR_DOMAIN_NAME.
	 */
	public void save(HttpServletRequest request, HttpServletResponse response) throws Exception{
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);	
		HttpSession session = request.getSession();		
		Long loginId = (Long)session.getAttribute("ADAP_SESSION_LOGIN_ID");
		String data = request.getParameter("data");//NO I18N            
		JSONObject dataObj = new JSONObject(data);
		
		JSONObject resultantJson = new JSONObject();
			
		JSONObject messageJson = new JSONObject();
		AADDSConfigHandlerAPI  aaddsConfigHandlerAPI = new AADDSConfigHandlerAPI(rb);		
		/*Domain discovery information displayed to user*/  
		String message = null;
		// This discovery message stays only when no later branch assigns its own message.
		if(DomainHandler.startDomainDiscovery()) {  
			message = rb.getString("adap.DomainAction.Domain_discovery_is_in_progress");  
		}
			
		String operation ;
		if(dataObj.has("operation")){
			operation = dataObj.optString("operation");//NO I18N
		}else{
			operation = "init";//NO I18N
		}
		String domainName = dataObj.optString("domainName");//NO I18N
		if(dataObj.has("save")){//NO I18N			
			String params = "add";//NO I18N
			// The private save returns message, showDetailsPage and errHandler. Those are copied
			// into the reply, and the follow-up calls below then run for the named domain.
			messageJson = save(dataObj,request,params);
			message = messageJson.optString("message");//NO I18N
			resultantJson.put("showDetailsPage", messageJson.optString("showDetailsPage"));//NO I18N	
			resultantJson.put("errHandler", messageJson.optString("errHandler"));//NO I18N	
			logger.log(Level.INFO, "DOMAIN ADDED SUCCESSFULLY :: DomainName :: "+domainName);
			CDSAccountsAPI.setCloudConstants();  
			AgentInstallRetryUtil.updateReaddedDomainCredentialsInAgentConfig(domainName);  
			EventDataAdapter.updateDomainDNSNameMapping();  
			ThreatEventActionMapper.addDomainMapForNewDomain(domainName);
			
			String domainType = dataObj.optString("DOMAIN_TYPE");
			// Only an azure domain whose EVENT_COLLECTION_TYPE equals the Event Hub collector
			// constant is registered with AD DS. Its hub name, consumer group and connection
			// string are passed along, and the result goes into the reply as azureADDS. optLong
			// gives 0 when the key is missing.
			if(domainType.equals("azure")) {
			Long collectionType = dataObj.optLong("EVENT_COLLECTION_TYPE");
			if(collectionType.equals(AzureConstants.EVENTHUB_COLLECTOR)) {
				String eventHubName = dataObj.optString("EVENTHUB_NAME");
				String consumerGroup = dataObj.optString("EVENTHUB_CONSUMER_GROUP");
				String connectionString = dataObj.optString("EVENTHUB_CONNECTION_STRING");
				
				JSONObject responseJson = aaddsConfigHandlerAPI.addAzureADDSDomain(domainName, eventHubName, consumerGroup, connectionString, collectionType, false);  
				resultantJson.put("azureADDS", responseJson);
			}
		}
		}else if(dataObj.has("update")){//NO I18N		
			String params = "update";//NO I18N
			messageJson = save(dataObj,request,params);
			message = messageJson.optString("message");//NO I18N
			resultantJson.put("showDetailsPage", messageJson.optString("showDetailsPage"));//NO I18N	
			resultantJson.put("errHandler", messageJson.optString("errHandler"));//NO I18N
			logger.log(Level.INFO, "DOMAIN UPDATED SUCCESSFULLY");
		}else if(operation.equals("delete")){//NO I18N
			// The name is kept because domainName is switched to the default domain after a
			// successful delete, while the Azure removal below needs the removed name.
			String prevDomainName = domainName; 
			// Looked up before deleteDomain runs, so the answer reflects the domain as it was
			// configured before removal.
			boolean isAzureADDSDomain = aaddsConfigHandlerAPI.isAzureADDSDomain(prevDomainName);
			try
			{
				// audit the start of the domain deletion
					TDHandler.addAuditEntries(ReportUtil.formMap
							(TDConstants.AUDIT_COLUMNS, new Object[]{ 	request.getSession().getAttribute("CREDENTIAL"), 
																		8, 
																		"Domain Settings",
																		rb.handleGetObject("adap.DomainAction.audit_entry.start_to_Delete_domain",new String[] {domainName}),
																		16, 
																		8, 
																		"adap.ADAPUserAuditSeverities.audit_name.domain_deleted", 
																		"-"}));
					
				if(DomainHandler.deleteDomain(domainName))
				{					
					final String domainNameFinal = domainName;
					// The agent uninstall runs on its own named thread, so the reply does not wait
					// for it. It reads a final copy because domainName is reassigned below.
					Thread thread = new Thread(new Runnable(){
						@Override
						public void run()
						{
							AgentUninstallTaskUtil.uninstallAgentDomainDeletion(domainNameFinal);
						}
					});
					
					thread.setName("domainDeletionThreadAgent");
					thread.start();
					
					message = rb.getString("adap.AdminHandler.Successfully_Deleted");
					
					// domain deletion was successful -> update the audit table susbsystem
					TDHandler.addAuditEntries(ReportUtil.formMap
							(TDConstants.AUDIT_COLUMNS, new Object[]{ 	request.getSession().getAttribute("CREDENTIAL"), 
																		8, 
																		"Domain Settings",
																		rb.getString("adap.AdminHandler.Successfully_Deleted"),
																		16, 
																		8, 
																		"adap.ADAPUserAuditSeverities.audit_name.domain_deleted", 
																		rb.handleGetObject("adap.audit_entry_addn.Domain",new String[]{domainName})}));
					logger.log(Level.INFO, "DOMAIN DELETED SUCCESSFULLY :: DomainName :: "+domainName);
					// Switching to the default domain makes the MONITOR_DOMAIN_NAME set at the end
					// point to a domain that still exists.
					domainName = DomainDetailsAPI.getDefaultDomainName();
				}
				else
				{
					message = rb.getString("adap.DomainAction.Problem_in_deleting_the_Domain");
					
					// domain deletion was not successful -> update the audit table susbsystem
					TDHandler.addAuditEntries(ReportUtil.formMap
							(TDConstants.AUDIT_COLUMNS, new Object[]{ 	request.getSession().getAttribute("CREDENTIAL"), 
																		8, 
																		"Domain Settings",
																		rb.handleGetObject("adap.DomainAction.audit_entry.problem_deleting_Domain",new String[] {domainName}),
																		16, 
																		16, 
																		"adap.ADAPUserAuditSeverities.audit_name.domain_deleted", 
																		"-"}));
					
					// On this path the error flag is set as a request attribute, not in the JSON
					// reply.
					request.setAttribute("errHandler","1");//NO I18N
				}
			}
			catch(Exception e)
			{
				message = e.getMessage();
				request.setAttribute("errHandler","1");//NO I18N
				

				// domain deletion was not successful -> update the audit table susbsystem
				TDHandler.addAuditEntries(ReportUtil.formMap
						(TDConstants.AUDIT_COLUMNS, new Object[]{ 	request.getSession().getAttribute("CREDENTIAL"), 
																	8, 
																	"Domain Settings",
																	rb.handleGetObject("adap.DomainAction.audit_entry.problem_deleting_Domain",new String[] {domainName}),
																	16, 
																	16, 
																	"adap.ADAPUserAuditSeverities.audit_name.domain_deleted", 
																	"-"}));
			}
			// Kept in a separate try so that an Azure failure cannot change the outcome of the
			// domain deletion above. It only replaces the message with its own.
			try {
				if (isAzureADDSDomain){
					JSONObject temp_resp = aaddsConfigHandlerAPI.deleteAzureADDSDomain(prevDomainName);
					resultantJson.put("azureADDS",temp_resp);  
				}
			} catch (Exception e) {
				logger.severe("save: Error deleting Azure ADDS Domain "+e.getMessage());
				e.printStackTrace();
				message = e.getMessage();
			}
		}else if(operation.equals("connect")){//NO I18N
			// connect catches its own exceptions, so this branch keeps whatever message was set
			// earlier: the discovery text or null.
			connect(domainName,request);
		}else if(operation.equals("updateDomainData")){//NO I18N
			// Read outside the try below, so a missing "updates" array throws out of this handler
			// with no audit entry and no reply.
			JSONArray selectedUpdatesJsonArray = dataObj.getJSONArray("updates");//NO I18N
			String[] selectedUpdates = new String[selectedUpdatesJsonArray.length()];
			for(int i=0;i<selectedUpdatesJsonArray.length();i++){
				selectedUpdates[i] = selectedUpdatesJsonArray.get(i).toString();
			}
			// Set before the update runs and replaced by the exception message if the update
			// fails.
			message = rb.getString("adap.DomainAction.Refresh_request_is_being_processed");
			try
			{
				DomainHandler.updateDomain(domainName, loginId, selectedUpdates);
				logger.log(Level.INFO, "DOMAIN OBJECT UPDATES - UPDATED SUCCESSFULLY");
				TDHandler.addAuditEntries(ReportUtil.formMap
						(TDConstants.AUDIT_COLUMNS, new Object[]{ 	request.getSession().getAttribute("CREDENTIAL"), 
																	4, 
																	"Domain Settings",
																	rb.handleGetObject("adap.DomainAction.audit_entry.Successfully_updated_the_domain_objecst",new String[] {domainName}),
																	8, 
																	8, 
																	"adap.ADAPUserAuditSeverities.audit_name.domain_object_updated", 
																	"-"}));
			}
			catch(Exception e)
			{
				TDHandler.addAuditEntries(ReportUtil.formMap
						(TDConstants.AUDIT_COLUMNS, new Object[]{ 	request.getSession().getAttribute("CREDENTIAL"), 
																	4, 
																	"Domain Settings",
																	rb.handleGetObject("adap.DomainAction.audit_entry.problem_updated_domain_objects",new String[] {domainName}),
																	8, 
																	16, 
																	"adap.ADAPUserAuditSeverities.audit_name.domain_object_updated", 
																	"-"}));
				
				message = e.getMessage();
			}
		}
		
		
		//Reloading the configured domain list after add, update or delete
		ADAPAuthObject authObj = (ADAPAuthObject)session.getAttribute("ADAP_AUTH_OBJ");//NO I18N
		authObj.setConfiguredDomainList((Long)session.getAttribute("ADAP_SESSION_LOGIN_ID"), true);//NO I18N
		
		// Add requests skip the table. Their reply holds only showDetailsPage, errHandler,
		// message, operation and, for Event Hub domains, azureADDS.
		if(!dataObj.has("save")){//NO I18N
			resultantJson = getDomainTableData(request, resultantJson);
		}
		if(message != null){
			resultantJson.put("message", message);//NO I18N	
		}
		// Add requests leave MONITOR_DOMAIN_NAME unchanged. All other requests point it at the
		// acted-on domain, or at the default domain after a delete.
		if(!dataObj.has("save")){//NO I18N
			session.setAttribute("MONITOR_DOMAIN_NAME", domainName);//NO I18N
		}
		resultantJson.put("operation", operation);//NO I18N
		JsonResponse.getInstance().sendResponse(response,resultantJson.toString());
		
	}
	
		
	/**
	 * Builds the first load of the domain-settings page. While discovery starts it adds an info
	 * messageParams and an audit entry. Then it always adds the full table through
	 * getDomainTableData.
	 */
	public void view(HttpServletRequest request, HttpServletResponse response) throws Exception  
	{
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject domainConfigurationModel = new JSONObject();
		JSONObject messageParams = new JSONObject();
		
		/* Domain discovery information displayed to user */
		if(DomainHandler.startDomainDiscovery()) { 
			messageParams.put("message", rb.getString("adap.DomainAction.Domain_discovery_is_in_progress"));//NO I18N
			messageParams.put("type", "info");//NO I18N
			domainConfigurationModel.put("messageParams", messageParams);//NO I18N				
			TDHandler.addAuditEntries(ReportUtil.formMap
					(TDConstants.AUDIT_COLUMNS, new Object[]{ 	request.getSession().getAttribute("CREDENTIAL"), 
																1, 
																"Domain Settings",
																rb.getString(messageParams.optString("message")),
																4, 
																8, 
																"adap.ADAPUserAuditSeverities.audit_name.Domain_settings_viewed", 
																"-"}));
		}
		
		domainConfigurationModel.put("operation", "view");//NO I18N
		domainConfigurationModel = getDomainTableData(request,domainConfigurationModel);
		
		JsonResponse.getInstance().sendResponse(response,domainConfigurationModel.toString());
		
	}
	
	/**
	 * Fills and returns the same JSON object it is given. It reloads the session's configured
	 * domains and audits the page view. For each domain it adds policy status and an Ember table
	 * of its domain controllers with paging, search and time pickers. It then adds the AD sync
	 * schedule, the demo flag, any agent-progress notes and the agent job state. If the object
	 * already holds a "message" key, that key is wrapped into messageParams.
	 */
	private JSONObject getDomainTableData(HttpServletRequest request,JSONObject resultantJson) throws Exception {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		HttpSession session = request.getSession();
		
		ADAPAuthObject authObj = (ADAPAuthObject)session.getAttribute("ADAP_AUTH_OBJ");//NO I18N
		authObj.setConfiguredDomainList((Long)session.getAttribute("ADAP_SESSION_LOGIN_ID"), true);
		ArrayList list = authObj.getConfiguredDomainList();
		
		TDHandler.addAuditEntries(ReportUtil.formMap
				(TDConstants.AUDIT_COLUMNS, new Object[]{ 	request.getSession().getAttribute("CREDENTIAL"), 
															1, 
															"Domain Settings",
															rb.getString("adap.DomainAction.Refresh_domain_Settings_page"),
															4, 
															8, 
															"adap.ADAPUserAuditSeverities.audit_name.Domain_settings_viewed", 
															"-"}));

		JSONArray domainSettingsArray = new JSONArray();
		// The JSON array and the Properties list stay in the same order. That lets each table row
		// below read its controllers with list.get(i) by the same index.
		domainSettingsArray = APIUtil.getInstance().listToJSONArray(list);//converting list to jsonarray		
		JSONObject policyStatusJson = APIUtil.getInstance().mapToJSONObject(getPolicyStatus(list,rb));//converting map to jsonobject
		resultantJson.put("policyStatusMap", policyStatusJson);

		for(int i=0;i<domainSettingsArray.length();i++){
			JSONObject inputParamsDetails = new JSONObject();
			JSONArray tableColumnList = new JSONArray();
			JSONArray tableDataList = new JSONArray();
			JSONObject tableData = new JSONObject();
			String cvidString = "15024";
			String uvhString = "AUDCVConfig:cv_id:"+cvidString;//NO I18N
			// The view id and its lookup do not depend on the domain, so every pass of the loop
			// gets the same cvId.
			Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig",uvhString);
			
			JSONObject addnParamsMap = new JSONObject();
			addnParamsMap.put("readOnly",request.getAttribute("readOnly"));
			
			// Builds the table from the domain's DOMAINCONTROLLERS list. readOnly is passed on
			// from the request attribute so the table can hide its edit actions.
			JSONObject ret = EmberTableConfig.getInstance().getEmberTableData(cvidString, (ArrayList)(((Properties)list.get(i)).get("DOMAINCONTROLLERS")), addnParamsMap, rb);//NO I18N
			inputParamsDetails = ret.getJSONObject("tableInputParams");//NO I18N
			
			inputParamsDetails.put("isSearch", true);//NO I18N
			// Offers real-time (value 3) and scheduled (value 2) fetch modes with localized
			// labels. Scheduled is preselected.
			inputParamsDetails.put("eventfetchmodes", new JSONArray("[{\"name\":"+rb.getString("adap.event.fetch.dropdown_realtime")+",\"value\":3}, {\"name\":"+rb.getString("adap.event.fetch.dropdown_schedule")+",\"value\":2}]"));//NO I18N
			inputParamsDetails.put("selectedmode", 2);
			
			JSONArray perPageItems = new JSONArray();
			
			// Produces page sizes of 25, 50, 75 and 100, from (k + 1) × 25 for k = 0 to 3.
			for(int k=0;k<4;k++){
				JSONObject job = new JSONObject();
				job.put("value",(k+1)*25);//NO I18N
				perPageItems.put(job);
			}
			
			JSONObject temp = ret.getJSONObject("tableData");//NO I18N
			tableColumnList = temp.getJSONArray("tableColumnList");//NO I18N
			tableDataList = temp.getJSONArray("tableDataList");//NO I18N
			
			inputParamsDetails.put("startValue", 1);
			// The total is the number of rows EmberTableConfig returned. Paging therefore starts
			// at 1 over the full controller list.
			inputParamsDetails.put("totalCount", tableDataList.length());//NO I18N
			inputParamsDetails.put("rangeList", perPageItems);//NO I18N
			inputParamsDetails.put("cvId", cvId);//NO I18N 
			// The hour and minute choices come back as JSON array text and are parsed here. The
			// same lists feed both the server and the agent time pickers.
			Properties timePeriod = ServerEventFetch.getTime(1l, true);
			inputParamsDetails.put("hours", new JSONArray((String)timePeriod.get("hours")));
			inputParamsDetails.put("minutes", new JSONArray((String)timePeriod.get("minutes")));
			inputParamsDetails.put("agenthours", new JSONArray((String)timePeriod.get("hours")));
			inputParamsDetails.put("agentminutes", new JSONArray((String)timePeriod.get("minutes")));
			inputParamsDetails.put("agentAvail", true);
			
			ADAPAuthObject authObject = (ADAPAuthObject)request.getSession().getAttribute("ADAP_AUTH_OBJ");
			Boolean showExport = TechnicianHandler.checkTechExportPerm(authObject);
			// The export option is taken out of the table parameters when the technician lacks
			// export permission.
			if(!showExport){
				inputParamsDetails.remove("exportListNew");								
			}
			
			// MESSAGE holds a resource key, which is swapped for its localized text before the
			// domain goes into the reply.
			if(domainSettingsArray.getJSONObject(i).has("MESSAGE")){//NO I18N
				domainSettingsArray.getJSONObject(i).put("MESSAGE", rb.getString(domainSettingsArray.getJSONObject(i).optString("MESSAGE")));//NO I18N
			}
			
			domainSettingsArray.getJSONObject(i).put("inputParamsDetails",inputParamsDetails);
			tableData.put("tableColumnList",tableColumnList);//NO I18N
			tableData.put("tableDataList",tableDataList);//NO I18N
			domainSettingsArray.getJSONObject(i).put("tableData", tableData);
			
		}
		
		Long scheduleId = DBObjectUtil.getUVHValues("Schedule","Schedule:schedule_id:UVH@3563");
		// AD sync counts as enabled when the fixed schedule's status equals "Enabled", ignoring
		// case. The picker defaults of 0 hours and 5 minutes are replaced only when the schedule
		// is enabled and its time period holds an "hour" entry.
		Boolean isADSyncEnabled = SchedulerUtil.getStatus(scheduleId).equalsIgnoreCase("Enabled");
		resultantJson.put("list", domainSettingsArray);
		
		JSONObject adsyncData = new JSONObject();
		adsyncData.put("isADSyncEnabled", isADSyncEnabled);
		adsyncData.put("selectedHourValue", 0l);
		adsyncData.put("selectedMinValue", 5l);
		
		if(isADSyncEnabled){
			Properties timePeriod = SchedulerUtil.getTimePeriod(scheduleId);
			if(timePeriod.containsKey("hour")){
				adsyncData.put("selectedHourValue", timePeriod.get("hour"));//NO I18N
				adsyncData.put("selectedMinValue", timePeriod.get("minute"));//NO I18N
			}
		}
		resultantJson.put("adSyncData", adsyncData);
		resultantJson.put("demo", CommonUtil.isDemo());
		
		
		
		// The install/uninstall and start/stop flags are both read under key 1L. Each one that is
		// set appends its notice to an existing message, joined with "</p>", and marks the type as
		// info. When there is no message, neither notice is added.
		if(ManageAgentConfig.agentInstallUninstallStatusTable.containsKey(1L) && (Boolean)ManageAgentConfig.agentInstallUninstallStatusTable.get(1L) ){
			String agentAlertMessage = null;
			if(resultantJson.has("message")){//NO I18N
				agentAlertMessage = resultantJson.optString("message")+"</p>"+rb.getString("adap.agent.status.install_uninstall_agent_in_progres");//NO I18N				
				resultantJson.put("message", agentAlertMessage);//NO I18N
				resultantJson.put("type", "info");
			}
		}
		
		if(ManageAgentConfig.agentStartStopStatusTable.containsKey(1L) && (Boolean)ManageAgentConfig.agentStartStopStatusTable.get(1L) ){
			String agentAlertMessage = null;
			if(resultantJson.has("message")){//NO I18N
				agentAlertMessage = resultantJson.optString("message")+"</p>"+rb.getString("adap.agent.status.start_stop_agent_in_progres");//NO I18N				
				resultantJson.put("message", agentAlertMessage);//NO I18N
				resultantJson.put("type", "info");
			}
		}
		
		boolean isAgentJobRunning = AgentUtil.getAgentJobStatus(1L, "all");
		resultantJson.put("AgentJobRunnningStatus", isAgentJobRunning);
		
		// Wraps the message for the page. The type defaults to "success" unless an earlier step
		// set one, such as the "failure" from updateDomainControllers or the "info" above.
		if(resultantJson.has("message")){
			JSONObject messageParams = new JSONObject();
			messageParams.put("type",resultantJson.has("type")?resultantJson.optString("type"):"success");
			messageParams.put("message",resultantJson.get("message"));
			resultantJson.put("messageParams", messageParams);
		}

		return resultantJson;
	}

	private JSONArray getAddDcColumnList() throws Exception {

		// org.json accepts the unquoted keys and values in this literal. The column at index 1 has
		// its English displayname replaced by a localized one in addDcList.
		return new JSONArray("[{visible:true,sortenabled:false,searchenabled:false,isCheckBox:true},{visible:true,sortenabled:false,searchenabled:true,isCheckBox:false,displayname:\"DOMAIN CONTROLLER NAME\",columnalias:DOMAIN_CONTROLLER_NAME}]");//NO I18N
	}

	/**
	 * Turns each controller name into a row with two cells: a checkbox cell and a data cell, both
	 * holding the name. The name is also used as the rowId, so rows are identified by name rather
	 * than by position.
	 */
	private JSONArray getAddDcDataList(JSONArray dcList,HttpServletRequest request) throws Exception {

		ResourceBundleMgr.getInstance().getBundle(request);
		JSONArray tableDataList = new JSONArray();



		for(int i=0;i<dcList.length();i++)
		{
			JSONArray columnvalues = new JSONArray();
			JSONObject tableDataListObject = new JSONObject();
			tableDataListObject.put("isCheckBox", true);//NO I18N
			tableDataListObject.put("visible", true);//NO I18N
			tableDataListObject.put("columnValue", dcList.get(i).toString());//NO I18N
			columnvalues.put(tableDataListObject);
			tableDataListObject = new JSONObject();
			tableDataListObject.put("isData", true);//NO I18N
			tableDataListObject.put("visible", true);//NO I18N
			tableDataListObject.put("columnValue", dcList.get(i).toString());//NO I18N
			columnvalues.put(tableDataListObject);
			JSONObject columnvaluesObject = new JSONObject();
			columnvaluesObject.put("columnValues", columnvalues);//NO I18N
			columnvaluesObject.put("rowId", dcList.get(i).toString());//NO I18N
			tableDataList.put(columnvaluesObject);
		}

		return tableDataList;
	}

	
		/**
		 * Adds hour choices 0 to 23 and minute choices 0 to 55 in steps of 5 to the given
		 * Properties. Each value list doubles as its display list, so both keys share one list
		 * object.
		 */
		private void setTimePeriodMap(Properties hashMap)
		{
			String[] HOUR_PERIOD_VALUES = {"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23"};//NO I18N 	
			ArrayList hourList=new ArrayList();
			for(String string : HOUR_PERIOD_VALUES)
			{
				hourList.add(string);
			}
			hashMap.put("HOUR_PERIOD_VALUES",hourList);//NO I18N
			hashMap.put("HOUR_PERIOD_DISPLAY",hourList);//NO I18N
			String[] MINUTE_PERIOD_VALUES = {"0","5","10","15","20","25","30","35","40","45","50","55"};//NO I18N
			ArrayList minuteList=new ArrayList();
			for(String string : MINUTE_PERIOD_VALUES)
			{
				minuteList.add(string);
			}
			hashMap.put("MINUTE_PERIOD_VALUES",minuteList);//NO I18N
			hashMap.put("MINUTE_PERIOD_DISPLAY",minuteList);//NO I18N
	
		}
	
	/**
	 * Adds the selected controllers to an existing domain and makes it the monitored domain in the
	 * session. Names are lowercased for addDCs but keep their case in the audit text. The reply
	 * says discovery is in progress, or else that the controllers were added. For Azure AD DS
	 * domains the controller name mapping is refreshed. Any failure gives a prefixed error
	 * message, errHandler "1" and a failure audit. The full table is always appended.
	 */
	public void addDCDetails(HttpServletRequest request,HttpServletResponse response) throws Exception{
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);	
		AADDSConfigHandlerAPI  aaddsConfigHandlerAPI = new AADDSConfigHandlerAPI(rb);
		JSONObject resultantJson = new JSONObject();
		try{
			String dcDetails = request.getParameter("data");//NO I18N                                  
			JSONObject dcDetailsObj = new JSONObject(dcDetails);     
			String domainName = dcDetailsObj.optString("domainName");//NO I18N
			HttpSession session = request.getSession();
			session.setAttribute("MONITOR_DOMAIN_NAME", domainName);//NO I18N
				
			JSONArray dcIdArray = dcDetailsObj.getJSONArray("DOMAIN_CONTROLLER_ID");//NO I18N
								
			ArrayList dcList = new ArrayList();
			String dcNames ="";      
			for(int i=0;i<dcIdArray.length();i++)
			{
				dcList.add(dcIdArray.get(i).toString().toLowerCase());
				// The first name starts the audit list and later ones are added after a comma. ids
				// ["DC1","Dc2"] give dcList [dc1, dc2] and dcNames "DC1,Dc2".
				if(dcNames == ""){   
					dcNames = dcIdArray.get(i).toString();
				}
				else{
					dcNames = dcNames+","+dcIdArray.get(i).toString();
				}
			}
					
			DomainHandler.addDCs(domainName, dcList, false, rb);  
			String message = null;  
			
			if(DomainHandler.startDomainDiscovery()) {
				message = rb.getString("adap.DomainAction.Domain_discovery_is_in_progress");   
			}
			// The success text is used only when discovery did not start. The discovery message
			// takes precedence.
			if (message == null) 
					message = rb.getString("adap.DomainAction.Successfully_added_domain_controllers_Event");
			
			TDHandler.addAuditEntries(ReportUtil.formMap
					(TDConstants.AUDIT_COLUMNS, new Object[]{ 	request.getSession().getAttribute("CREDENTIAL"), 
																4, 
																"Domain Settings",
																rb.handleGetObject("adap.DomainAction.audit_entry.added_dc_for_domain", new String[] {dcNames, domainName}),
																8, 
																8, 
																"adap.ADAPUserAuditSeverities.audit_name.dc_added", 
																"-"}));
					
			resultantJson.put("message", message);//NO I18N
			
			/* Adding Domain Controller to Azure ADDS Configuration */  
			if(aaddsConfigHandlerAPI.isAzureADDSDomain(domainName)) {
				AADDSProcessor processor = AzureProcessorManager.getAADDSProcessor();
				processor.updateDcNameMapping(domainName);
			}
			
		}catch(Exception e){
			e.printStackTrace();
			resultantJson.put("message",rb.getString("adap.Home.Domain_Settings.Add_domain_controllers.Error_while_adding_domain_controller")+e.getMessage());//NO I18N
			resultantJson.put("errHandler", "1");//NO I18N
			
			TDHandler.addAuditEntries(ReportUtil.formMap
					(TDConstants.AUDIT_COLUMNS, new Object[]{ 	request.getSession().getAttribute("CREDENTIAL"), 
																8, 
																"Domain Settings",
																rb.getString("adap.Home.Domain_Settings.Add_domain_controllers.Error_while_adding_domain_controller")+e.getMessage(),
																8, 
																16, 
																"adap.ADAPUserAuditSeverities.audit_name.dc_added", 
																"-"}));
		}
		
		resultantJson = getDomainTableData(request,resultantJson);
		JsonResponse.getInstance().sendResponse(response,resultantJson.toString());
	}
	
	
	/**
	 * Makes the given domain the default and audits it. Exceptions are printed and not rethrown,
	 * so the caller cannot tell success from failure.
	 */
	private void connect(String domainName,HttpServletRequest request)
	{
		try{
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);	
			DomainHandler.setDefaultDomain(domainName);

			TDHandler.addAuditEntries(ReportUtil.formMap
					(TDConstants.AUDIT_COLUMNS, new Object[]{ 	request.getSession().getAttribute("CREDENTIAL"), 
																4, 
																"Domain Settings",
																rb.handleGetObject("adap.DomainAction.audit_entry.set_as_Default_Domain",new String[]{domainName}),
																8, 
																8, 
																"adap.ADAPUserAuditSeverities.audit_name.default_dommain_set", 
																"-"}));
			logger.log(Level.INFO, "DEFAULT DOMAIN SET SUCCESSFULLY: domain name is " + domainName);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the Properties that DomainHandler needs to add or update a domain. These hold the
	 * credentials, the authentication flag, a default-domain flag, lowercased controller names and
	 * a map of per-controller properties. Lengths are checked first. The returned object holds
	 * showDetailsPage, errHandler and message. errHandler becomes "1" only when an exception is
	 * caught. loginId is fixed at 1 for the update lookups.
	 */
	private JSONObject save(JSONObject saveDomainDetailsObj,HttpServletRequest request,String params) throws Exception{
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);	
				
		Long loginId=1L;
		String errHandler="0";  
		String showDetailsPage = "false";  
		String userName = "";  
		String userPwd = "";  
		// Missing credentials become empty strings. The 100-character limit below therefore always
		// sees a string.
		if(saveDomainDetailsObj.has("USER_DISTINGUISHED_NAME")){  
			userName = saveDomainDetailsObj.optString("USER_DISTINGUISHED_NAME");
		}
		if(saveDomainDetailsObj.has("PASSWORD")){  
			userPwd = saveDomainDetailsObj.optString("PASSWORD");
		}
		ArrayList dcList = new ArrayList();
		
		String message = null;
		
		String domainName = 	saveDomainDetailsObj.optString("domainName");
		Properties prop = new Properties();
		prop.put("DOMAIN_NAME",saveDomainDetailsObj.optString("domainName"));  
		prop.put("USER_DISTINGUISHED_NAME",userName);  
		prop.put("PASSWORD",userPwd);
		prop.put("IS_AUTHENTICATION_REQUIRED",saveDomainDetailsObj.optString("IS_AUTHENTICATION_REQUIRED"));
		
		//setting default domain 
		Properties selectedDomain = DomainHandler.getSelectedDomain(1L);
		// If the selected domain already has an IS_DEFAULT_DOMAIN value other than "false", the
		// new domain is not made default. When no such value exists, the new domain becomes the
		// default. The update path replaces this value with the stored one.
		if(selectedDomain.getProperty("IS_DEFAULT_DOMAIN")!=null && !selectedDomain.getProperty("IS_DEFAULT_DOMAIN").equalsIgnoreCase("false")){
			prop.put("IS_DEFAULT_DOMAIN","false");
		}else{
			prop.put("IS_DEFAULT_DOMAIN","true");
		}
		
		// Read outside the try below, so a missing DC_PROPERTIES_LIST throws out to the public
		// save before any audit entry.
		JSONArray dcPropertiesJsonArray = saveDomainDetailsObj.getJSONArray("DC_PROPERTIES_LIST");//NO I18N
		ArrayList dcPropertiesList = new ArrayList();
		for(int i=0;i<dcPropertiesJsonArray.length();i++){
			dcPropertiesList.add(dcPropertiesJsonArray.getJSONObject(i));
		}
		ArrayList beanPropList;
		HashMap dcPropsMap = new HashMap();
		logger.log(Level.INFO, "DC_PROPERTIES_LIST :"+dcPropertiesList);
		for (Iterator iterator = dcPropertiesList.iterator(); iterator.hasNext();) {  
			JSONObject dcPropertiesObj = new JSONObject(iterator.next().toString());
			Properties dcProperties = parseJsonToProperties(dcPropertiesObj);
			//Setting time period.
			try
			{
				String hour = dcProperties.getProperty("HOUR_PERIOD");
				String minute = dcProperties.getProperty("MINUTE_PERIOD");
				// Converts hours and minutes into minutes: HOUR_PERIOD 1 and MINUTE_PERIOD 30 give
				// a TIME_PERIOD of 90. A missing or non-numeric part throws NumberFormatException.
				// That is caught, and the controller is saved without TIME_PERIOD.
				Long timePeriod = (Long.parseLong(hour))*60 + Long.parseLong(minute);
				dcProperties.setProperty("TIME_PERIOD", timePeriod.toString());
			}
			catch(NumberFormatException e)
			{
				e.printStackTrace();
			}
			
			
			
			String domainControllerName = dcProperties.getProperty("DOMAIN_CONTROLLER_NAME");//NO I18N
			// Each controller needs DOMAIN_CONTROLLER_NAME. The list stores it lowercased, while
			// the property map below is keyed by the name as sent.
			dcList.add(domainControllerName.toLowerCase());//NO I18N
			dcPropsMap.put(domainControllerName, dcProperties);
		}
		logger.log(Level.INFO, "DC_PROPERTIES_LIST 2:"+dcPropertiesList);
		prop.put("DOMAIN_CONTROLLER_LIST", dcList);
		prop.put("DC_PROP_MAP", dcPropsMap);
		prop.put("ldapSSL", "false"); 
		
		boolean status=false;
		beanPropList = (ArrayList) dcPropertiesList.clone();
		for (Iterator iterator = beanPropList.iterator(); iterator.hasNext();) {
			JSONObject dcPropertiesObjClone = new JSONObject(iterator.next().toString());
			Properties beanProp = parseJsonToProperties(dcPropertiesObjClone);
			setTimePeriodMap(beanProp);
		}
		
		try{  
			// Over-long credentials are rejected by throwing. The catch below then reports the
			// localized message with errHandler "1".
			if(userName.length() > 100 || userPwd.length() > 100){
				throw new Exception((String)rb.handleGetObject("adap.Home.Domain_Settings.Enter_valid_credentials"));      
			}
			
			// The domain name and every controller name are checked before any add or update call.
			// No domain data is written until all the checks have run.
			CheckLengthConstraints.getInstance().checkLength("DOMAIN_NAME",domainName);
			for(int i=0; i<dcList.size();i++){
				CheckLengthConstraints.getInstance().checkLength("DC_NAME",(String)dcList.get(i));
			}
			// The public save passes the literal "add" or "update", and that value selects the
			// branch here.
			if(params == "add"){    
				status = DomainHandler.addDomainDetails(prop,rb);
				// After a successful add the technician's delegated domains are refreshed, the add
				// is audited with its controllers, and a schema update is started on its own
				// thread. A failed add is audited as a failure and asks the page to show the
				// details form again.
				if(status){
						Credential cred =(Credential)request.getSession().getAttribute("CREDENTIAL");
						TechnicianHandler.refreshDelegatedDomainSettings(cred.getUserId(),cred.getLoginId(),domainName,request);								
						TDHandler.addAuditEntries(ReportUtil.formMap
								(TDConstants.AUDIT_COLUMNS, new Object[]{ 	cred, 
																			2, 
																			"Domain Settings",
																			rb.handleGetObject("adap.DomainAction.audit_entry.new_Domain_Added",new String[]{domainName}),
																			8, 
																			8, 
																			"adap.ADAPUserAuditSeverities.audit_name.New_domain_added", 
																			rb.handleGetObject("adap.DomainAction.audit_entry.added_dcs",new String[]{dcList.toString()})}));
					message = rb.getString("adap.DomainAction.Domain_added_successfully");  
					new SchemaUpdate(domainName).start(); 
				}
				else
				{
					TDHandler.addAuditEntries(ReportUtil.formMap
							(TDConstants.AUDIT_COLUMNS, new Object[]{ 	request.getSession().getAttribute("CREDENTIAL"), 
																		2, 
																		"Domain Settings",
																		rb.handleGetObject("adap.DomainAction.audit_entry.problem_adding_new_domain",new String[]{domainName}),
																		8, 
																		16, 
																		"adap.ADAPUserAuditSeverities.audit_name.New_domain_added", 
																		rb.handleGetObject("adap.DomainAction.audit_entry.added_dcs",new String[]{dcList.toString()})}));
					
					message = rb.getString("adap.DomainAction.Problem_in_Adding_the_Domain");  
					showDetailsPage = "true";  
				}
			}else{
				
				//To retain default domain details
				Properties p=DomainHandler.getConfiguredValues(domainName,loginId);						
				// Keeps the domain's stored default flag, so an update never changes which domain
				// is the default.
				prop.put("IS_DEFAULT_DOMAIN",(String)p.get("IS_DEFAULT_DOMAIN"));
				
				status = DomainHandler.updateDomainDetails(prop,rb);
				if(status)
				{
					// After a successful update, only the Exchange and Policy object refreshes are
					// requested.
					String[] selectedUpdates = new String[]{"Exchange","Policy"};

					DomainHandler.updateDomain(domainName, loginId, selectedUpdates);
					message = rb.getString("adap.DomainAction.Successfully_Updated_the_Values");  
					TDHandler.addAuditEntries(ReportUtil.formMap
							(TDConstants.AUDIT_COLUMNS, new Object[]{ 	request.getSession().getAttribute("CREDENTIAL"), 
																		4, 
																		"Domain Settings",
																		rb.handleGetObject("adap.DomainAction.audit_entry.domain_values_updated",new String[]{domainName}),
																		8, 
																		8, 
																		"adap.ADAPUserAuditSeverities.audit_name.domain_updated", 
																		rb.handleGetObject("adap.DomainAction.audit_entry.added_dcs",new String[]{dcList.toString()})}));
				}
				else
				{
					message = rb.getString("adap.DomainAction.Problem_in_Updating_the_Domain");  
					showDetailsPage = "true";  
					TDHandler.addAuditEntries(ReportUtil.formMap
							(TDConstants.AUDIT_COLUMNS, new Object[]{ 	request.getSession().getAttribute("CREDENTIAL"), 
																		4, 
																		"Domain Settings",
																		rb.handleGetObject("adap.DomainAction.audit_entry.domain_values_updated_failed",new String[]{domainName}),
																		8, 
																		16, 
																		"adap.ADAPUserAuditSeverities.audit_name.domain_updated", 
																		"-"}));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			
			// Any exception from the checks or the handlers ends here. Its message becomes the
			// reply, the details page is shown and errHandler is "1". The audit write has its own
			// try so that a second failure cannot escape.
			message = e.getMessage();	
			try
			{
			TDHandler.addAuditEntries(ReportUtil.formMap
					(TDConstants.AUDIT_COLUMNS, new Object[]{ 	request.getSession().getAttribute("CREDENTIAL"), 
																4, 
																"Domain Settings",
																rb.handleGetObject("adap.DomainAction.audit_entry.domain_values_updated_failed",new String[]{domainName})+ " , "+ message,
																8, 
																16, 
																"adap.ADAPUserAuditSeverities.audit_name.domain_updated", 
																"-"}));
			}
			catch(Exception exp)
			{
				exp.printStackTrace();
			}
			showDetailsPage = "true";  
			errHandler="1";  
		}
		JSONObject messageCondition = new JSONObject();
		messageCondition.put("showDetailsPage", showDetailsPage);//NO I18N
		messageCondition.put("errHandler", errHandler);//NO I18N
		messageCondition.put("message", message);//NO I18N
		return messageCondition;
		
	}
	
	
	/**
	 * Applies an action to the selected event-collection schedules of one domain. The actions are
	 * Disable, Enable within the licensed controller count, modifyPeriod for one controller,
	 * modifySelectedPeriods, and enabling or disabling session recording. Agent-based schedules
	 * then have their configuration stamped and synced on a background thread, and Azure AD DS
	 * domains have their source enabled or disabled. Any action, including an unknown one, reaches
	 * these steps. The reply is the full table with messageParams.
	 */
	public void schedulerUpdation(HttpServletRequest request, HttpServletResponse response) throws Exception{
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);

		String schedulerData = request.getParameter("data");//NO I18N    
		JSONObject schedulerObj = new JSONObject(schedulerData);
		
		HttpSession session = request.getSession();
		String domainName = schedulerObj.getString("domainName");//NO I18N
		session.setAttribute("MONITOR_DOMAIN_NAME", domainName);//NO I18N
		
		AADDSConfigHandlerAPI  aaddsConfigHandlerAPI = new AADDSConfigHandlerAPI(rb);
		
		JSONArray scheduleIdArray = schedulerObj.getJSONArray("scheduleId");//NO I18N
		String action = schedulerObj.optString("action");//NO I18N
		ArrayList selectedSchedulers  = new ArrayList();
		for(int i=0;i<scheduleIdArray.length();i++){
			// Schedule ids may arrive as strings or numbers, since each is parsed from its text
			// form.
			selectedSchedulers.add(Long.parseLong(scheduleIdArray.get(i).toString()));
		}
		ArrayList<String> dcList = ReportUtil.getDCFromScheduleId(selectedSchedulers,domainName);
		String message=null;
		String messageInfo = "success";
		
		/*
		 * Security Condition
		 */
		if(dcList.isEmpty() && !selectedSchedulers.isEmpty()){
			response.sendError(401);
			throw new Exception("ACCESS DENIED");
		}
		
		// Actions match case-insensitively. An unmatched action leaves the message null and goes
		// straight to the agent and Azure sync.
		if(action.equalsIgnoreCase("Disable")){

			message = rb.getString("adap.DomainAction.The_event_collection_from_the");//NO I18N
			
			
			logger.log(Level.INFO, "Disabling Scheduler ..");
			for(int i=0;i<selectedSchedulers.size();i++){
				EventSchedulerUtil.enableDisableScheduler(((Long)selectedSchedulers.get(i)),"Disable");//NO I18N
			}
				logger.log(Level.INFO, "DC SCHEDULER DISABLED SUCCESSFULLY");
				NonSecurityLogUtil.updateMachineType(domainName, dcList.toArray(new String[dcList.size()]), null, null, 2L);			
				TDHandler.addAuditEntries(ReportUtil.formMap
						(TDConstants.AUDIT_COLUMNS, new Object[]{ 	request.getSession().getAttribute("CREDENTIAL"), 
																	4, 
																	"Domain Settings",
																	rb.handleGetObject("adap.DomainAction.audit_entry.disabled_DCS",new String[]{String.valueOf(selectedSchedulers.size()), domainName})+ " , "+rb.handleGetObject("adap.DomainAction.audit_entry.added_dcs",new String[]{dcList.toString()}),
																	8, 
																	8, 
																	"adap.ADAPUserAuditSeverities.audit_name.domain_updated", 
																	"-"}));
				SMDisabler.disableEnableSMForDC(selectedSchedulers,domainName,false);
			
		}else if(action.equalsIgnoreCase("Enable")){
			
			message = rb.getString("adap.DomainAction.Successfully_scheduled_the_event_collection");//NO I18N
			
			// The enabled count and the licensed controller count are read afresh for each
			// schedule. Once the enabled count reaches the licence value, the remaining schedules
			// stay disabled and the message becomes the licence notice of type info. The
			// machine-type update and the audit below still cover every controller in dcList.
			for(int i=0;i<selectedSchedulers.size();i++){
				logger.log(Level.INFO, "id is "+((Long)selectedSchedulers.get(i)));
				int enabledSchedulerCount = EventSchedulerUtil.getEnabledEventSchedulerCount();
				String domainControllers = LicenseUtil.getLicenseProperty("DomainController","NumberOfDomainControllers");//NO I18N
				int domainControllersCount = Integer.parseInt(domainControllers);
				if(enabledSchedulerCount<domainControllersCount){
					EventSchedulerUtil.enableDisableScheduler(((Long)selectedSchedulers.get(i)),"Enable");//NO I18N
				}else {
					message = rb.getString("adap.DomainAction.License_Level_Exceed");//NO I18N
					messageInfo = "info";//NO I18N
				}
			}
			
			NonSecurityLogUtil.updateMachineType(domainName, dcList.toArray(new String[dcList.size()]), null, null, 1L);
			TDHandler.addAuditEntries(ReportUtil.formMap
					(TDConstants.AUDIT_COLUMNS, new Object[]{ 	request.getSession().getAttribute("CREDENTIAL"), 
																4, 
																"Domain Settings",
																rb.handleGetObject("adap.DomainAction.audit_entry.enabled_dcs",new String[]{String.valueOf(selectedSchedulers.size()), domainName})+ " , "+rb.handleGetObject("adap.DomainAction.audit_entry.added_dcs",new String[]{dcList.toString()}),
																8, 
																8, 
																"adap.ADAPUserAuditSeverities.audit_name.domain_updated", 
																"-"}));
			
			logger.log(Level.INFO, "DC SCHEDULER ENABLED SUCCESSFULLY");
		}
		else if(action.equalsIgnoreCase("modifyPeriod")){

			Long dcId = schedulerObj.getLong("dcId");//NO I18N
			
			// Both rows are looked up by the posted dcId. updateEventFetchMode then checks that
			// the controller belongs to the posted domain.
			Row row = ReportUtil.getFirstRow("ADSMDCConfiguration","DOMAIN_CONTROLLER_ID",dcId,0);//NO I18N
			Row dcRow = ReportUtil.getFirstRow("AUDDCEventRead", "DOMAIN_CONTROLLER_ID", dcId, 0);
			
			JSONObject messageJSON = updateEventFetchMode(row,dcRow,schedulerObj,request,response,selectedSchedulers,rb);
			
			message = messageJSON.getString("message");//NO I18N

			if(messageJSON.has("messageInfo")) {//NO I18N
				messageInfo = messageJSON.optString("messageInfo");//NO I18N
			}
			
		}
		else if(action.equalsIgnoreCase("modifySelectedPeriods")){
			// All rows come from one DataObject built for the selected schedules. Each schedule's
			// controller row is found by schedule id and its configuration row by controller id.
			// The loop stops at the first failure, and the message shown is the last one returned.
			DataObject dObj = ReportUtil.getDCObj(selectedSchedulers);
			for(int i=0; i< selectedSchedulers.size(); i++) {
				Row dcRow = dObj.getRow("AUDDCEventRead", DataObjectUtill.generateCriteria("AUDDCEventRead", "SCHEDULE_ID", selectedSchedulers.get(i), 0));//NO I18N
				Long dcId = (Long) dcRow.get("DOMAIN_CONTROLLER_ID");//NO I18N
				Row row = dObj.getRow("ADSMDCConfiguration", DataObjectUtill.generateCriteria("ADSMDCConfiguration", "DOMAIN_CONTROLLER_ID", dcId, 0));//NO I18N
				// The whole selection is passed on each call, so the time update in
				// updateEventFetchMode covers every selected schedule, not only the current one.
				JSONObject messageJSON = updateEventFetchMode(row,dcRow,schedulerObj,request,response,selectedSchedulers,rb);
				message = messageJSON.getString("message");//NO I18N
				if(messageJSON.has("messageInfo")) {//NO I18N
					messageInfo = messageJSON.optString("messageInfo");//NO I18N
					if(messageInfo.equalsIgnoreCase("failure")) {//NO I18N
						break;
					}
				}
			}
		}
		else if(action.equalsIgnoreCase("enableSessionRecording")){
			SMDisabler.disableEnableSMForDC(selectedSchedulers,domainName,true);
		}
		else if(action.equalsIgnoreCase("disableSessionRecording")){
			SMDisabler.disableEnableSMForDC(selectedSchedulers,domainName,false);
		}
		
		
		//Syncing the updated configuration to agent-based servers
		ArrayList<Long> agentComputerIdList = AgentInstallTaskUtil.checkAgentInstalled(selectedSchedulers, true, false, true);
		
		ArrayList<Long> dcIdList = AgentUtil.getDCIdsFromScheduleId(agentComputerIdList);
		
		if(!dcIdList.isEmpty()){
			Long configId = 0L;
			if(action.equalsIgnoreCase("Enable") || action.equalsIgnoreCase("Disable")){//NO I18N
				AgentUtil.updateAgentConfigTimeServerBased(dcIdList, true, false, ManageAgentConfig.GENERAL_CONF, System.currentTimeMillis());
				configId = ManageAgentConfig.GENERAL_CONF;
			}
			else {
				AgentUtil.updateAgentConfigTimeServerBased(dcIdList, true, false, ManageAgentConfig.SCHEDULE_TIME_CONF, System.currentTimeMillis());
				configId = ManageAgentConfig.SCHEDULE_TIME_CONF;
			}
			
			final Long configIdFinal = configId;
			final ArrayList<Long> agentComputerIdListFinal = dcIdList;
			// The sync runs on its own thread so the reply does not wait for the agents. It reads
			// final copies of the id list and the configuration id.
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					AgentSyncTaskUtil.syncAgentConfiguration(agentComputerIdListFinal, true, false,configIdFinal);
				}
			});
			
			thread.start();			
		}
		
		// The domain's Azure source is enabled while at least one of its schedulers is enabled,
		// and disabled otherwise. A failure replaces the message and sets the type to failure.
		int runningDcCount = EventSchedulerUtil.getEnabledEventSchedulerCountForDomain(domainName);
		/* Syncing Azure ADDS Domain with updated schedule */  
		try {
			if(aaddsConfigHandlerAPI.isAzureADDSDomain(domainName)) {
				AzureProcessor processor = AzureProcessorManager.getAADDSProcessor();
				if(runningDcCount >= 1)
					processor.enableSource(domainName);
				else
					processor.disableSource(domainName);
			}
		}catch(Exception e) {
			logger.severe("schedulerUpdation: "+e.getMessage());
			message = e.getMessage();
			e.printStackTrace();
			messageInfo = "failure";
		}
		
		JSONObject messageParams = new JSONObject();
		messageParams.put("message", message);//NO I18N
		messageParams.put("type", messageInfo);//NO I18N
		
		// message and type are already on this object, so getDomainTableData wraps them into
		// messageParams. A null message leaves no message key, and then no messageParams.
		JSONObject updatedDetails = getDomainTableData(request, messageParams);
		
		JsonResponse.getInstance().sendResponse(response,updatedDetails.toString());
	}
	
	/**
	 * Changes the event fetch interval and mode of one controller. The controller's stored domain
	 * must equal the posted one, ignoring case, or the request gets 401. Fetch modes up to 2
	 * update the agent computer's period and the schedule times. Controllers whose OS major
	 * version is 6 or above may also be switched to a new fetch mode. Errors give a localized
	 * message with messageInfo "failure" and a failure audit.
	 */
	private JSONObject updateEventFetchMode(Row row, Row dcRow,JSONObject schedulerObj,HttpServletRequest request, HttpServletResponse response,ArrayList selectedSchedulers,AdventNetResourceBundle rb) throws Exception {
		
		String domainName = schedulerObj.optString("domainName");//NO I18N
		JSONObject messageJSON = new JSONObject();
		String message = rb.getString("adap.ImportLogFileAction.Successfully_updated");
		
		String domName = (String) row.getString("DOMAIN_NAME");			//NO I18N
		if(!domName.equalsIgnoreCase(domainName)){
			response.sendError(401);
			throw new Exception("ACCESS DENIED");
		}
		
		// A GUID is kept only for agent-based controllers that have one. Only those have an agent
		// computer row whose period must also change.
		String objectGuid = ((dcRow.get("OBJECT_GUID") != null) && (Boolean) dcRow.get("IS_AGENT")) ? (String) dcRow.get("OBJECT_GUID") : null; //NO I18N
		String osVersion = (String) dcRow.get("OS_VERSION");//NO I18N
		Long dcId = (Long) dcRow.get("DOMAIN_CONTROLLER_ID");//NO I18N
		Integer version = null;
		// Takes the major version from a dotted string: "6.3" gives 6 and "10.0" gives 10. The
		// code expects a dot, and this parse sits outside the try below.
		if(osVersion != null){
			Integer n = osVersion.indexOf(".");
			version = Integer.parseInt(osVersion.substring(0, n));
		}
		
		try {
			//Modifies the Event Fetch Mode
			Integer fetchMode=schedulerObj.getInt("fetchMode");//NO I18N
			if(fetchMode<=2 ){
				
				//update the time period of the agent computer entry
				if(objectGuid != null){
					Criteria crit1 = new Criteria(Column.getColumn("AUDComputerEventRead", "OBJECT_GUID"),objectGuid,0);//NO I18N
					DataObject dobj = CommonUtil.getPersistence().get("AUDComputerEventRead",crit1);//NO I18N
					Row compRow = dobj.getRow("AUDComputerEventRead");//NO I18N
					if(compRow != null){
						String timePeriod = schedulerObj.optString("timePeriod");//NO I18N
						Long scheduleId = (Long) compRow.get("SCHEDULE_ID");//NO I18N
						// Appends the agent computer's schedule to the caller's list.
						// updateScheduleTime then sets its period too, and the caller's agent sync
						// sees it as well.
						selectedSchedulers.add(scheduleId);
						// The period is stored as given. A blank timePeriod fails to parse and
						// leads to the failure message.
						compRow.set("TIME_PERIOD", Long.parseLong(timePeriod));//NO I18N
						dobj.updateRow(compRow);
						CommonUtil.getPersistence().update(dobj);
					}
				}
				updateScheduleTime(selectedSchedulers,schedulerObj);
				
				TDHandler.addAuditEntries(ReportUtil.formMap
						(TDConstants.AUDIT_COLUMNS, new Object[]{ 	request.getSession().getAttribute("CREDENTIAL"), 
																	4, 
																	"Domain Settings",
																	rb.handleGetObject("adap.DomainAction.audit_entry.event_fetch_interval_changed",new String[]{(String)row.get("DOMAIN_NAME")}), 	//NO I18N								 										   		
																	8, 
																	8, 
																	"adap.ADAPUserAuditSeverities.audit_name.domain_updated", 
																	"-"}));
			}
			
			if(null != version && version >= 6 ){
				
				//check and change eventfetchMode if necessary
				int changeMode = DCHandler.isEventFetchChange(dcId,fetchMode);
				// A result of zero skips the switch. Any other value is applied to the controller,
				// and the computer table is refreshed for real-time collection.
				if(changeMode !=0 ){
					RealTimeEventUtil.getInstance().changeDcFetchMode(dcId,changeMode);
					RealTimeEventUtil.getInstance().checkAndUpdate(dcId,changeMode);
					
					//Update computer table for real time
					EventDataUtil.getComputerDetails((String)row.get("DOMAIN_NAME"),(String)row.get("DOMAIN_CONTROLLER_NAME"));		//NO I18N
					TDHandler.addAuditEntries(ReportUtil.formMap
							(TDConstants.AUDIT_COLUMNS, new Object[]{ 	request.getSession().getAttribute("CREDENTIAL"), 
																		4, 
																		"Domain Settings",
																		rb.handleGetObject("adap.DomainAction.audit_entry.event_fetch_interval_to_real_Time",new String[]{(String)row.get("DOMAIN_CONTROLLER_NAME"), (String)row.get("DOMAIN_NAME")}),  	//NO I18N
																		8, 
																		8, 
																		"adap.ADAPUserAuditSeverities.audit_name.domain_updated", 
																		"-"}));
				}
			}
		}
		catch(Exception ex) {
			message = rb.getString("adap.DomainConfiguration.Error_While_updating_time");//NO I18N
			messageJSON.put("messageInfo", "failure");
			ex.printStackTrace();
			
			TDHandler.addAuditEntries(ReportUtil.formMap
					(TDConstants.AUDIT_COLUMNS, new Object[]{ 	request.getSession().getAttribute("CREDENTIAL"), 
																4, 
																"Domain Settings",
																rb.handleGetObject("adap.DomainAction.audit_entry.failed_to_change_real_time",new String[]{(String)row.get("DOMAIN_CONTROLLER_NAME"), domainName}),  //NO I18N
																8, 
																16, 
																"adap.ADAPUserAuditSeverities.audit_name.domain_updated", 
																"-"}));
		}
		
		logger.log(Level.INFO, "DC SCHEDULER TIME CHANGED SUCCESSFULLY");
		
		messageJSON.put("message", message);
		
		return messageJSON;
	}
	
	/**
	 * Handles only modifyCredentials; any other operation gets an empty JSON reply. The stored
	 * domain values are loaded and given the new authentication flag. When that flag is "true",
	 * the posted user name and password are used if neither is over 100 characters. The result
	 * goes through getDomainDetails, and the credentials are then stored. On success the agents'
	 * cached credentials are updated on a background thread.
	 */
	public void updateDomainDetails(HttpServletRequest request,HttpServletResponse response) throws Exception{
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		String modifyDomainDetails = request.getParameter("data");//NO I18N
		JSONObject modifyDomainDetailsObj = new JSONObject(modifyDomainDetails);
		String operation = modifyDomainDetailsObj.optString("operation");//NO I18N
		JSONObject resultantJson = new JSONObject();
		if(operation.equalsIgnoreCase("modifyCredentials")){
			Properties domainDetails;
			Properties updatedCredentails;
			String domainName = modifyDomainDetailsObj.optString("domainName");//NO I18N
			boolean exceeds_length = false;
			try{
				logger.log(Level.INFO, "Into Modify Credentials");
				String authChecked = modifyDomainDetailsObj.optString("authChecked");//NO I18N
				HttpSession session = request.getSession();
				session.setAttribute("MONITOR_DOMAIN_NAME", modifyDomainDetailsObj.optString("domainName"));//NO I18N
				String userName = "";//NO I18N
				String password = "";//NO I18N
				domainDetails = DomainHandler.getConfiguredValuesForModify(domainName);
				domainDetails.setProperty("IS_AUTHENTICATION_REQUIRED", authChecked);//NO I18N
				// When authChecked is not "true", the stored credentials in domainDetails are left
				// as they were.
				if (authChecked.equalsIgnoreCase("true"))//NO I18N
				{
					userName = modifyDomainDetailsObj.optString("userName");//NO I18N
					password = modifyDomainDetailsObj.optString("password");//NO I18N
					if (userName.length() > 100 || password.length() > 100) {
						exceeds_length= true;
					} else {
						domainDetails.setProperty("USER_DISTINGUISHED_NAME", userName);//NO I18N
						domainDetails.setProperty("PASSWORD", password);//NO I18N
					}
				}
				if(!exceeds_length){
					updatedCredentails = DomainHandler.getDomainDetails(domainDetails, true, rb);
					// ldapSSL is removed from the result before it is passed to updateCredentials.
					updatedCredentails.remove("ldapSSL");
					ArrayList dcDetails = (ArrayList) domainDetails.get("DOMAIN_CONTROLLER_LIST");
					boolean status = DomainHandler.updateCredentials(updatedCredentails);
					// The RMP update runs whatever updateCredentials returned.
					RMPIntegrationHandler.updateDomaininRMP(domainDetails, dcDetails, domainName);
					if (status) {
						final String domainNameFinal = 	domainName;
						final String userNameFinal = 	userName;
						final String passwordFinal = 	password;

						// The agent cache update runs on a named thread with final copies of the
						// domain and credentials. It does not delay the reply.
						Thread thread = new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								ComputerAgentUtil.updateDomainCredentialInAgentCache(domainNameFinal,userNameFinal,passwordFinal,rb);
							}
						});
						
						thread.setName("updateCredentialAgentThread");
						thread.start();
						
						TDHandler.addAuditEntries(ReportUtil.formMap
								(TDConstants.AUDIT_COLUMNS, new Object[]{ 	request.getSession().getAttribute("CREDENTIAL"), 
																			4, 
																			"Domain Settings",
																			rb.handleGetObject("adap.DomainAction.audit_entry.credential_updated", new String[]{domainName}),
																			8, 
																			8, 
																			"adap.ADAPUserAuditSeverities.audit_name.cred_updated", 
																			"-"}));
						resultantJson.put("messageStatus", "success");//NO I18N
						resultantJson.put("message", rb.handleGetObject("adap.DomainAction.Successfully_updated_the_Credentails", new String[]{domainName}));//NO I18N
					} else {
						TDHandler.addAuditEntries(ReportUtil.formMap
								(TDConstants.AUDIT_COLUMNS, new Object[]{ 	request.getSession().getAttribute("CREDENTIAL"), 
																			4, 
																			"Domain Settings",
																			rb.handleGetObject("adap.DomainAction.audit_entry.failed_to_update_credential", new String[]{domainName}),
																			8, 
																			16,
																			"adap.ADAPUserAuditSeverities.audit_name.cred_updated", 
																			"-"}));
						resultantJson.put("messageStatus", "failure");//NO I18N
						resultantJson.put("message", rb.handleGetObject("adap.DomainAction.Error_in_Updating_Credentails", new String[]{domainName}));//NO I18N
					}
				}else{
					TDHandler.addAuditEntries(ReportUtil.formMap
							(TDConstants.AUDIT_COLUMNS, new Object[]{ 	request.getSession().getAttribute("CREDENTIAL"), 
																		4, 
																		"Domain Settings",
																		rb.handleGetObject("adap.DomainAction.Error_in_Updating_Credentails", new String[]{domainName}),
																		8, 
																		16, 
																		"adap.ADAPUserAuditSeverities.audit_name.cred_updated", 
																	    rb.handleGetObject("adap.login.admin_page.script.alert_enter_valid_name_pwd")}));
					resultantJson.put("messageStatus", "failure");//NO I18N
					resultantJson.put("message", (String)rb.handleGetObject("adap.Home.Domain_Settings.Enter_valid_credentials"));//NO I18N
				}
			}
			catch(Exception e){
				logger.log(Level.INFO, e.getMessage());
				TDHandler.addAuditEntries(ReportUtil.formMap
						(TDConstants.AUDIT_COLUMNS, new Object[]{ 	request.getSession().getAttribute("CREDENTIAL"), 
																	4, 
																	"Domain Settings",
																	rb.handleGetObject("adap.DomainAction.Error_in_Updating_Credentails", new String[]{domainName}),
																	8, 
																	16, 
																	"adap.ADAPUserAuditSeverities.audit_name.cred_updated", 
																	e.getMessage()}));

				resultantJson.put("messageStatus", "failure");//NO I18N
				resultantJson.put("message", rb.handleGetObject("adap.DomainAction.Error_in_Updating_Credentails", new String[]{domainName})+e.getMessage());//NO I18N
			}
		}
		JsonResponse.getInstance().sendResponse(response,resultantJson.toString());
		
	}

			
	/**
	 * Counts the domain's rows in ADSMDCConfiguration. It returns 0 when the lookup gives null or
	 * an empty result.
	 */
	private int getDcCount(String domainName) throws DataAccessException{
		DataObject dataObject = CommonUtil.getPersistence().get("ADSMDCConfiguration",
				new Criteria(Column.getColumn("ADSMDCConfiguration", "DOMAIN_NAME"), domainName, 0));
		if (dataObject != null && !dataObject.isEmpty()) {
			return dataObject.size("ADSMDCConfiguration");
		}
		return 0;
	}
	
	/**
	 * Deletes the selected controllers of one domain after checking that at least one controller
	 * would remain. Each controller's agent is uninstalled or queued, its names are collected, and
	 * its configuration, computers, RMP entry and session-monitor server are removed, with an
	 * audit entry. Log entries for the collected names are then removed, and queued agents are
	 * handled as a batch. Azure AD DS name mappings are dropped last. The full table is always
	 * returned.
	 */
	public void updateDomainControllers(HttpServletRequest request, HttpServletResponse response) throws Exception{
		//To delete the selected domain controllers
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject deleteResult = new JSONObject();
		String message = rb.getString("adap.MSHandler.Successfully_deleted");//NO I18N
		try {
			HttpSession session = request.getSession();
			String dcToDelete = request.getParameter("data");//NO I18N
			JSONObject dcToDeleteObj = new JSONObject(dcToDelete);
			String operation = dcToDeleteObj.optString("operation");//NO I18N
			String domainName = dcToDeleteObj.optString("domainName");//NO I18N
			session.setAttribute("MONITOR_DOMAIN_NAME", domainName);//NO I18N
			AADDSConfigHandlerAPI  aaddsConfigHandlerAPI = new AADDSConfigHandlerAPI(rb);
			if (operation.equalsIgnoreCase("delete")) {//NO I18N
				JSONArray dcIdArray = dcToDeleteObj.getJSONArray("DOMAIN_CONTROLLER_ID");//NO I18N
				int dc2DeleteCount = dcIdArray.length();
				int currentDcCount = getDcCount(domainName);
				// Two guards. With only one controller configured, any deletion is refused.
				// Selecting as many controllers as are configured is also refused: 3 configured
				// with 3 selected is refused, while 3 configured with 2 selected proceeds.
				if (currentDcCount == 1 && dc2DeleteCount > 0) {
					deleteResult.put("message", rb.getString("adap_domain_settings_view_domain_cant_delete_last_dc"));//NO I18N
					deleteResult.put("type","failure");//NO I18N
					deleteResult = getDomainTableData(request, deleteResult);
					JsonResponse.getInstance().sendResponse(response, deleteResult.toString());
					return;
				} else if (Math.abs(currentDcCount - dc2DeleteCount) == 0) {
					deleteResult.put("message", rb.getString("adap_domain_settings_view_domain_cant_delete_all_dcs"));//NO I18N
					deleteResult.put("type","failure");//NO I18N
					deleteResult = getDomainTableData(request, deleteResult);
					JsonResponse.getInstance().sendResponse(response, deleteResult.toString());
					return;
				}

				ArrayList<String> dcNames = new ArrayList<String>();
				ArrayList<Long> compIdList = new ArrayList<Long>();
				
				for (int i = 0; i < dcIdArray.length(); i++) {
					Long dcId = dcIdArray.getLong(i);//NO I18N
					
					Row dcRow = ReportUtil.getFirstRow("AUDDCEventRead", "DOMAIN_CONTROLLER_ID", dcId, 0);
					if ((Boolean) dcRow.get("IS_AGENT")) {
						Long compId = AgentUtil.isDCandFSAgent((String) dcRow.get("OBJECT_GUID"));
						// A non-zero id means the machine also runs another agent role. It is
						// queued for the batch handling after the loop. Otherwise the agent is
						// uninstalled at once for this controller id.
						if (!compId.equals(0l)) {
							compIdList.add(compId);
						}

						else {
							
							
							AgentConfUpdateUtil.uninstallOrSyncUpdatedServers(new ArrayList<Long>(Arrays.asList(new Long[] { dcId })), new ArrayList<Long>(Arrays.asList(new Long[] { dcId })),
									"uninstallAgent", 1L);
						}

					}
					Criteria crit = DataObjectUtill.generateSingleTableMultipleCriteria("ADSMDCConfiguration",//NO I18N
					new String[] { "DOMAIN_CONTROLLER_ID", "DOMAIN_NAME" }, new Object[] { dcId, domainName }, new int[] { 0, 0 }, "and");//NO I18N
					Row row = ReportUtil.getFirstRow(crit, "ADSMDCConfiguration");//NO I18N
					String dcName = (String) row.get("DOMAIN_CONTROLLER_NAME");//NO I18N
					dcNames.add(dcName);
					// A dotted name also adds its first label, so "dc1.x" adds "dc1" as well. Log
					// entries stored under either form are then removed.
					if (dcName.indexOf(".") != -1) {//NO I18N
						dcNames.add(dcName.substring(0, dcName.indexOf(".")));
					}
					//get dc obect guid for deletion of computer entry
					String objectGuid = AgentUtil.getObjectGuidFromDcId(dcId);
					DomainHandler.deleteDomainController(dcId);
					ServiceHandler.deleteComputers(objectGuid);
					RMPIntegrationHandler.updateDCListinRMP(domainName);

					TDHandler.addAuditEntries(ReportUtil.formMap
							(TDConstants.AUDIT_COLUMNS, new Object[]{ 	request.getSession().getAttribute("CREDENTIAL"), 
																		8, 
																		"Domain Settings",
																		rb.handleGetObject("adap.DomainAction.audit_entry.deleted_dcs",new String[]{(String)row.get("DOMAIN_CONTROLLER_NAME"), (String)session.getAttribute("MONITOR_DOMAIN_NAME")}), //NO I18N
																		8, 
																		8,
																		"adap.ADAPUserAuditSeverities.audit_name.delete_dcs", 
																		"-"}));//NO I18N
					
					
					NonConfiguredDCDetails.resetDCNameMap(dcToDeleteObj.optString("domainName"));//NO I18N
					SMServerUpdater smServerUpdater = new SMServerUpdater(new ArrayList<String>(Arrays.asList(new String[] { objectGuid })), null, dcToDeleteObj.getString("domainName"),
							SMServerUpdateAction.DELETE_SM, 1L, 0L);
					SMServerUpdateHandler.deleteSMServer(smServerUpdater);
				}
				String[] dcList = new String[dcNames.size()];
				dcList = dcNames.toArray(dcList);
				NonSecurityLogUtil.deleteComputerLogEntries(dcToDeleteObj.optString("domainName"), dcList, null, null);//NO I18N
				if (compIdList.size() > 0) {
					AgentConfUpdateUtil.uninstallOrSyncUpdatedServers(compIdList, new ArrayList<Long>(), "uninstallAgent", 4L);
					AgentUtil.enableCompEventSchedulers(compIdList, null);
				}
				logger.log(Level.INFO, "DC DELETED SUCCESSFULLY");

				/* Removing Domain Controller from Azure ADDS Configuration */  
				try {
					if(aaddsConfigHandlerAPI.isAzureADDSDomain(domainName)) {
						AADDSProcessor processor = AzureProcessorManager.getAADDSProcessor();
						processor.removeDcNameMapping(domainName);
					}
				}catch(Exception e) {
					logger.severe("updateDomainControllers: "+e.getMessage());
					message = e.getMessage();
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			message = e.getMessage();
			e.printStackTrace();
		}
		deleteResult.put("message", message);//NO I18N
		deleteResult = getDomainTableData(request, deleteResult);
		JsonResponse.getInstance().sendResponse(response, deleteResult.toString());
	}	
	
	
	/**
	 * Starts an immediate event fetch for one controller. The controller's domain must be among
	 * the technician's delegated domains, or the request gets 401. An unknown dcId gives an empty
	 * message with type success. A fetch failure gives type failure, a localized or raw error
	 * message, and a failure audit.
	 */
	public void runDCEventScheduler(HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject resultantJson = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		HttpSession session = request.getSession();
		ADAPAuthObject authObject = (ADAPAuthObject)session.getAttribute("ADAP_AUTH_OBJ");//NO I18N
		String[] delegatedDomains = AuthorizationHandler.getInstance().getDomainsList(authObject,rb);
		
		String runScheduleData = request.getParameter("runScheduleData");//NO I18N
		JSONObject runScheduleDataObj = new JSONObject(runScheduleData);
		String dcIdStr = runScheduleDataObj.optString("dcId");//NO I18N
		String scheduleIdStr = runScheduleDataObj.optString("scheduleId");//NO I18N
		// scheduleId is parsed before any lookup, so a missing or non-numeric value throws before
		// the access check.
		Long scheduleId = Long.parseLong(scheduleIdStr);
		String message = "";
		String messageType = "success";//NO I18N
		
		if(dcIdStr != null){
			Long dcId = Long.parseLong(dcIdStr);
			Criteria criteria = new Criteria(Column.getColumn("ADSMDCConfiguration", "DOMAIN_CONTROLLER_ID"), dcId, 0);
			DataObject dataObject = CommonUtil.getPersistence().get("ADSMDCConfiguration", criteria);
			if(!dataObject.isEmpty()){
				Row row = dataObject.getRow("ADSMDCConfiguration");//NO I18N
				String domainName = (String) row.get("DOMAIN_NAME");//NO I18N
				
				/*
				 * Security Condition
				 */
				if(AuthorizationHandler.getInstance().checkDomainAccess(domainName, delegatedDomains) == HttpServletResponse.SC_UNAUTHORIZED){
					response.sendError(401);
					throw new Exception("ACCESS DENIED");
				}
				
				session.setAttribute("MONITOR_DOMAIN_NAME", domainName);//NO I18N
				String dcName = (String) row.get("DOMAIN_CONTROLLER_NAME");//NO I18N
				Criteria dcCrit = new Criteria(Column.getColumn("AUDDCEventRead", "DOMAIN_CONTROLLER_ID"), dcId, 0);//NO I18N
				DataObject dcDObj = CommonUtil.getPersistence().get("AUDDCEventRead", dcCrit);//NO I18N
				// The GUID is optional. When it is present it is passed to the fetch as text.
				Row dcRow = (Row)dcDObj.getFirstRow("AUDDCEventRead");
				String objectGuid = (dcRow.get("OBJECT_GUID") != null) ? dcRow.get("OBJECT_GUID").toString() : null;
				try{		
					EventDataHandler.getInstance().fillEventData(domainName, dcName, scheduleId,1L,objectGuid);//NO I18N
					message = rb.handleGetObject("adap.DomainAction.Started_fetching_Event_Data_from",new String[]{dcName});
					TDHandler.addAuditEntries(ReportUtil.formMap
							(TDConstants.AUDIT_COLUMNS, new Object[]{ 	request.getSession().getAttribute("CREDENTIAL"), 
																		4, 
																		"Domain Settings",
																		rb.handleGetObject("adap.DomainAction.audit_entry.run_now_dc",new String[]{dcName, domainName}),
																		8, 
																		8, 
																		"adap.ADAPUserAuditSeverities.audit_name.manual_dc_run", 
																		"-"}));
				}
				catch(Exception e){
					messageType ="failure";//NO I18N
					// Only the exact key "adap.EventDataHandler.Fetching_data_for_" is localized
					// with the controller name. Any other message is shown as it was thrown.
					message = e.getMessage().equalsIgnoreCase("adap.EventDataHandler.Fetching_data_for_") ? rb.handleGetObject(e.getMessage(), new String[]{dcName}) : e.getMessage();
					TDHandler.addAuditEntries(ReportUtil.formMap
							(TDConstants.AUDIT_COLUMNS, new Object[]{ 	request.getSession().getAttribute("CREDENTIAL"), 
																		4, 
																		"Domain Settings",
																		rb.handleGetObject("adap.DomainAction.audit_entry.runnow_dc_failed",new String[]{dcName, e.getMessage()}),
																		8, 
																		16, 
																		"adap.ADAPUserAuditSeverities.audit_name.manual_dc_run", 
																		"-"}));

				}
			}
		}
		resultantJson.put("message", message);//NO I18N
		resultantJson.put("messageType", messageType);//NO I18N
		JsonResponse.getInstance().sendResponse(response,resultantJson.toString());
	}
	
	/**
	 * Maps each domain name to its audit-policy status, a GPO GUID string and the unknown flag. A
	 * passing check on the fixed GPO gives Success. Otherwise, when AUDIT_POLICY_ALERT is "false",
	 * the status is unknown. Otherwise the GPO GUID is returned with a prompt to configure that
	 * policy. An empty list gives an empty map.
	 */
	private HashMap getPolicyStatus(ArrayList list,AdventNetResourceBundle rb) throws Exception{
		HashMap domainMap = new HashMap();
		PolicyHandler polHandler = new PolicyHandler();
		// True when the AUDIT_POLICY_ALERT parameter is "false", ignoring case. It is stored per
		// domain as policyStatusUnknown.
		Boolean auditPolicyConf = ADSMPersUtil.getAlertParameter("AUDIT_POLICY_ALERT").equalsIgnoreCase("false");//NO I18N
		if(!list.isEmpty())
		{
			for(int i=0;i<list.size();i++)
			{
				Properties prop = (Properties)list.get(i);
				String gpoGuids = "";
				String policyStatus = "";
				String domainName = prop.getProperty("DOMAIN_NAME");
				boolean auditDDCPolicyState = polHandler.getAuditPolicy(domainName,"{6AC1786C-016F-11D2-945F-00C04fB984F9}",false);  
				GpoHandler.getGpoStatus(domainName, 4L);
				if(auditDDCPolicyState)    
				{
					policyStatus = rb.getString("adap.DomainAction.Success");
				}
				else if(auditPolicyConf){  
					policyStatus = rb.getString("adap.audit_policy_status_unknown");
				}
				else
				{   
					gpoGuids =gpoGuids + "{6AC1786C-016F-11D2-945F-00C04fB984F9}";//NO I18N
					policyStatus = rb.getString("adap.DomainAction.Configure_Default_Domain_Controllers_Policy");
				}
				Properties props = new Properties();
				props.put("gpoGuids", gpoGuids);//NO I18N
				props.put("policyStatusUnknown", auditPolicyConf);//NO I18N
				props.put("policyStatus", policyStatus);//NO I18N
				domainMap.put(domainName, props);
			}
		}
		return domainMap;
	}

	/**
	 * Answers whether a domain is in scope. message is "true" when its flat name is null, or when
	 * the flat name is a local domain, or when the domain is trusted. Any exception gives
	 * messageType "failure" with message "true". The domain also becomes the monitored domain in
	 * the session.
	 */
	public void getDomainScope(HttpServletRequest request, HttpServletResponse response) throws Exception{
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		logger.log(Level.INFO, "*************Inside getDomainScope*********************");
		String data = request.getParameter("data");//NO I18N
		JSONObject dataObj = new JSONObject(data);
		String domainName = dataObj.getString("domainName");//NO I18N
		String messageType = "Success";
		String message= "false";
		HttpSession session = request.getSession();
		session.setAttribute("MONITOR_DOMAIN_NAME", domainName);//NO I18N
		
		try {
			String domainFlatName = DomainDetailsAPI.getDomainFlatName(domainName, false);
			logger.log(Level.INFO, "DomainFlat Name is: " + domainFlatName);
			boolean domainScope = false;
			if (domainFlatName == null) {
				rb.getString("adap.PolicyHandler.Domain_Flat_name_returns_empty");
				domainScope = true;
			} else {
				domainScope = ADHandler.IsLocalDomain(domainFlatName) || ADHandler.isTrustedDomain(domainName);
			}
			
			if(domainScope)
				message="true";
			else
				message="false";
		}catch (Exception e) {
			messageType = "failure";
			message= "true";
			e.printStackTrace();
		}
		logger.log(Level.INFO, "***************Leaving getDomainScope***********************");

		JSONObject messageJson = new JSONObject();
		messageJson.put("response", response);//NO I18N
		messageJson.put("messageType", messageType);//NO I18N
		messageJson.put("message", message);//NO I18N
		JsonResponse.getInstance().sendResponse(response,messageJson.toString());	
	}
	
	/**
	 * Sets one period and unit on all the given schedules in a single call. An empty list does
	 * nothing. Errors, such as a blank timePeriod, are printed and not rethrown. A caller's
	 * success audit is therefore still written after this returns.
	 */
	public static void updateScheduleTime(ArrayList selectedSchedulers,JSONObject schedulerObj)
	{
		try{
			if(!selectedSchedulers.isEmpty()){
				Long[] scheduleIds = new Long[selectedSchedulers.size()];
				for(int i=0;i<selectedSchedulers.size();i++){
					scheduleIds[i] = (Long)selectedSchedulers.get(i);
				}
				HashMap schedulerPropsMap = new HashMap();
				String timePeriod = schedulerObj.optString("timePeriod");//NO I18N
				String unitOfTime = schedulerObj.optString("unitOfTime");//NO I18N
				schedulerPropsMap.put("SCHEDULE_ID",scheduleIds);//NO I18N
				schedulerPropsMap.put("TIME_PERIOD",Long.parseLong(timePeriod));//NO I18N
				schedulerPropsMap.put("UNIT_OF_TIME",unitOfTime);//NO I18N
				SchedulerUtil.updatePeriodicScheduler(schedulerPropsMap);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Lists the controllers that can be added. A configured domain takes the validDCNames list
	 * from NonConfiguredDCDetails. An unconfigured domain asks ADHandler for its controllers. Only
	 * a non-empty list sets resolveSuccess and adds the checkbox table. tableInputParams is always
	 * an empty object.
	 */
	public void addDcList(HttpServletRequest request, HttpServletResponse response) throws Exception{
		/*
		 * Lists the domain controllers that can be added
		 */
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		String data = request.getParameter("data");//NO I18N
		JSONObject dataObj = new JSONObject(data);
		String domainName = dataObj.getString("domainName");//NO I18N
		ArrayList dcList = new ArrayList();
		boolean resolveSuccess=false;
		JSONObject dcListDetails=new JSONObject();
		ArrayList<String> domainlist= new ArrayList<String>();
		domainlist=DomainDetailsAPI.getConfiguredDomainList();
		if(domainlist.contains(domainName))
		{
			Hashtable map=NonConfiguredDCDetails.getDomainControllerList(domainName, true);
			if(map!=null)
			{
				dcList=(ArrayList)map.get("validDCNames");
			}
		}
		else
		{
			dcList = ADHandler.GetDCName(domainName);
		}
		if(dcList != null && !dcList.isEmpty()){  
			resolveSuccess=true;
			JSONArray dcListArray= new JSONArray();
			dcListArray= APIUtil.getInstance().listToJSONArray(dcList);

			JSONArray tableColumnList = new JSONArray();
			JSONArray tableDataList = new JSONArray();
			JSONObject tableData = new JSONObject();

			tableColumnList=getAddDcColumnList();
			tableColumnList.getJSONObject(1).put("displayname", rb.getString("adap.addDC.DomainControllerName"));//NO I18N

			tableDataList = getAddDcDataList(dcListArray,request);
			tableData.put("tableColumnList",tableColumnList);//NO I18N
			tableData.put("tableDataList",tableDataList);//NO I18N
			dcListDetails.put("tableData", tableData);
		}
		
		JSONObject dcListObject= new JSONObject();
		dcListObject.put("dcList", dcListDetails);

		JSONObject tableInputParams= new JSONObject();
		dcListObject.put("tableInputParams", tableInputParams);
		
		dcListObject.put("resolveSuccess", resolveSuccess);
		
		JsonResponse.getInstance().sendResponse(response,dcListObject.toString());
	}
	
	
	
	/**
	 * Copies each top-level key as text. Nested objects and arrays become their JSON text, and a
	 * JSON null becomes the string "null".
	 */
	public Properties parseJsonToProperties(JSONObject json) throws Exception{
		Iterator keys = json.keys();
		Properties p =new Properties();
		while(keys.hasNext())
		{
			String key = (String)keys.next();
			p.setProperty(key, json.get(key).toString());
		}
		return p;
	}
	
	/**
	 * Reports total, configured and unconfigured counts for four machine kinds, paired two per row
	 * in reportData. count is filled by position: slots 0 to 5 come from the six views, slot 6 is
	 * count[0] + count[2], and slot 7 is the configured file-server count. Kind k reads its total
	 * from count[2k] and its configured number from count[2k+1]. For example, count[0] = 5 and
	 * count[1] = 3 give DOMAIN CONTROLLER 5 total, 3 configured and 2 unconfigured.
	 */
	public void configuredCount(HttpServletRequest request, HttpServletResponse response) throws Exception{
		String data = request.getParameter("data");//NO I18N
		JSONObject dataObj = new JSONObject(data);
		String domainName = dataObj.getString("domainName");//NO I18N
		long[] count = new long[8];
		String[] audCvConfig = {"AUDCVConfig:cv_id:3","AUDCVConfig:cv_id:898",
								"AUDCVConfig:cv_id:4","AUDCVConfig:cv_id:899",
								"AUDCVConfig:cv_id:892","AUDCVConfig:cv_id:893"};   
		String[] names = new String[]{"DOMAIN CONTROLLER","MEMBER SERVER","WORKSTATION", "FILE SERVER"};//NO I18N
		int countIter;
		for(countIter = 0; countIter < audCvConfig.length; countIter++)
			count[countIter] = DomainHandler.queryExecuter(audCvConfig[countIter], domainName);
		
		// The loop above leaves countIter at 6. These two steps fill slots 6 and 7, which exactly
		// fills the eight-slot array.
		count[countIter++] = count[0] + count[2];

		count[countIter++] = FileIntegrityManager.getInstance().getConfiguredFileServerCount(domainName);
		
		JSONObject outerJson = new JSONObject();
		JSONArray outerArr = new JSONArray();
		// countIter advances only in the inner loop, two names per row. The four names therefore
		// give two rows: DOMAIN CONTROLLER with MEMBER SERVER, and WORKSTATION with FILE SERVER.
		for(countIter = 0; countIter < names.length; ){
			JSONArray innerArr = new JSONArray();
			for(int innerIter = 0; innerIter < 2; innerIter++, countIter++){
				JSONObject jobj = new JSONObject();
				jobj.put("name", names[countIter]);//NO I18N
				jobj.put("total", count[countIter*2]);//NO I18N
				jobj.put("configured", count[countIter*2 + 1]);//NO I18N
				jobj.put("unconfigured", count[countIter*2] - count[countIter*2 + 1]);//NO I18N
				innerArr.put(jobj);
			}
			outerArr.put(innerArr);
		}
		outerJson.put("reportData", outerArr);
		
		JsonResponse.getInstance().sendResponse(response,outerJson.toString());
	}
	
}
