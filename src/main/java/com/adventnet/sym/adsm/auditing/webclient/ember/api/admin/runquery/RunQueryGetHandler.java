/*
 * Answers a status request for one setting, named by the "parameter" request value. checkIfEnabled
 * works out the state. get then puts either isEnabled or isDisabled as true, plus a localized
 * message whose key comes from getEnabledText or getDisabledText. doExtraActions adds
 * setting-specific fields. The switches share names but cover different sets, so a name absent
 * from one falls to its default. The object is sent after the try block, so an exception leaves
 * only the fields already put.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin.runquery;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.sym.adsm.auditing.server.AuditEventAPI;
import com.adventnet.sym.adsm.auditing.server.eventcollection.EventCollectionUtil;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.admin.TechnicianHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.paramtablecache.TableFactory;
import com.adventnet.sym.adsm.common.server.paramtablecache.TableNames;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Returns the enabled or disabled state of a Run Query setting
 *
 */
public class RunQueryGetHandler {
	
	/**
	 * Reply keys; only one of the two state keys is put per request, and doExtraActions tests for
	 * IS_ENABLED.
	 */
	static String IS_ENABLED = "isEnabled";
	static String IS_DISABLED = "isDisabled";
	static String MESSAGE = "message";

	 private static volatile RunQueryGetHandler instance = null;
	    
	    /**
	     * To get the single instance of RunQueryGetHandler class
	     *
	     * @return RunQueryGetHandler
	     */
	    public static RunQueryGetHandler getInstance()
	    {
	        if(instance == null)
	        {
	            synchronized (RunQueryGetHandler.class)
	            {
	                if(instance == null)
	                {
	                    instance = new RunQueryGetHandler();
	                }
	            }
	        }
	        return instance;
	     }
	    
	    
	    
public static void get(HttpServletRequest request, HttpServletResponse response){
		
		JSONObject ret = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try {
			
			// A null parameter makes the string switch in checkIfEnabled throw
			// NullPointerException; the catch absorbs it and an empty object is sent.
			String parameter = request.getParameter("parameter");
			
			boolean isEnabled = checkIfEnabled(request, ret, parameter);
			
			ret.put(isEnabled ? IS_ENABLED : IS_DISABLED, true);
			ret.put(MESSAGE, rb.getString(isEnabled ? getEnabledText(parameter) : getDisabledText(parameter)));
			
			doExtraActions(request, ret, parameter, rb);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}

    /**
     * Runs after the state keys are put, which lets powershellAudit check ret.has(IS_ENABLED) and
     * add the alert only when enabled.
     */
    private static void doExtraActions(HttpServletRequest request, JSONObject ret, String parameter, AdventNetResourceBundle rb) {
    	switch(parameter){
			case "powershellAudit": 
				// set data limit
				ret.put("scriptDataLimit",TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("PS_SCRIPT_DATA_SIZE"));
				if(ret.has(IS_ENABLED)) {
					ret.put("alertMessage", rb.getString("adap.RunQuery.ps_alert"));
				} 
				break;
				
			// Tells the client whether the user passes TechnicianHandler.personalizeCheck. The
			// login name comes from the request principal when present, else from the current
			// credential.
			case "runDML": 
				   String loginName;
				   if(request.getUserPrincipal() != null) {
								loginName = request.getUserPrincipal().getName();
				   }else {
								loginName = AuthUtil.getUserCredential().getLoginName();
				   }
				   Credential cred = AuthUtil.getUserCredential();
			       Long loggedOnUserId = cred.getUserId();
			       boolean isDefaultAdmin = TechnicianHandler.personalizeCheck(loginName, loggedOnUserId);
		    	   ret.put("isDefaultAdmin", isDefaultAdmin);
				break;
			default:
				break;
			}
	}

	
    
    
    /**
     * Maps a setting name to the resource key of its enabled message; names without a case here,
     * such as skipHostName or event4769, get the generic enabled key.
     */
    private static String getEnabledText(String parameter) {
    	
    	switch(parameter){
			case "powershellAudit": 
				return "adap.RunQuery.ps_enabled";
				
			case "logonFailure": 
				return "adap.RunQuery.logon_fail_threshold_enabled";
				
			case "ntlm": 
				return "adap.RunQuery.ntlm_enabled";
				
			case "event4648": 
				return "adap.RunQuery.Successfully_read_4648_event";

			case "sqlReset": 
				return "adap.RunQuery.Need_to_be_reset";
				
			case "largeNetAppSeverSupport": 
				return "adap.RunQuery.netapplargeserversupport_enabled";
				
			case "networkLogon": 
				return "adap.RunQuery.networkLogonType_auditing_enabled";
				
			case "rmConfig": 
				return "adap.RunQuery.resource_message_local";
				
			case "runDML": 
				return "adap.RunQuery.rundmlquery_enabled";

			default: 
				return "adap.common.text.filter_link.enabled";
		}
	}
    
    
    /**
     * Counterpart of getEnabledText with the same case names. event4648 uses one key for both
     * states, and for sqlReset "enabled" means rows exist, so the texts read as reset needed or
     * already reset.
     */
    private static String getDisabledText(String parameter) {
    	
    	switch(parameter){
			case "powershellAudit": 
				return "adap.RunQuery.ps_disabled";
				
			case "logonFailure": 
				return "adap.RunQuery.logon_fail_threshold_disabled";
				
			case "ntlm": 
				return "adap.RunQuery.ntlm_disabled";
				
			case "event4648": 
				return "adap.RunQuery.Successfully_read_4648_event";
				
			case "sqlReset": 
				return "adap.RunQuery.Already_reset";
				
			case "largeNetAppSeverSupport": 
				return "adap.RunQuery.netapplargeserversupport_disabled";
				
			case "networkLogon": 
				return "adap.RunQuery.networkLogonType_auditing_disabled";
				
			case "rmConfig": 
				return "adap.RunQuery.resource_message_remote";
				
			case "runDML": 
				return "adap.RunQuery.rundmlquery_disabled";

			default: 
				return "adap.common.text.filter_link.disabled";
		}
	}
    
    /**
     * Reads each setting from its own source: a file or persisted parameter, AuditEventAPI,
     * ReportUtil, a row count or EventCollectionUtil. Unknown names count as disabled.
     */
    private static boolean checkIfEnabled(HttpServletRequest request, JSONObject ret, String parameter) {
		
		switch(parameter){
			case "skipHostName": 
				return Boolean.parseBoolean(com.adventnet.sym.adsm.common.server.util.ADSMPersUtil.getFileSyMParameter("SKIP_HOST_NAME_VERIFICATION"));
				
			case "powershellAudit": 
				return AuditEventAPI.getInstance().getIsPowershellEnabled();
				
			case "logonFailure": 
				return ReportUtil.isThresQueryEnabled();
				
			case "event4769": 
				// The event ids are passed as one array, e.g. 4769 and 4672 here; how several ids
				// combine is decided inside isEventsEnabled.
				return (AuditEventAPI.isEventsEnabled(new Long[]{4769L, 4672L}));
				
			case "ntlm": 
				return (AuditEventAPI.isEventsEnabled(new Long[]{680L, 4776L}));
				
			case "event4648": 
				return (AuditEventAPI.isEventsEnabled(new Long[]{4648L}));

			case "sqlReset": 
				// Enabled when SQLErrTempFileDetails holds any row: a count of 3 gives true, 0
				// gives false.
				int count = QueryUtil.getRowsCount("SELECT COUNT(UNIQUE_ID) FROM SQLErrTempFileDetails");
				return count > 0;
				
			case "largeNetAppSeverSupport": 
				// equalsIgnoreCase accepts "true" in any letter case; any other stored text gives
				// false.
				return (ADSMPersUtil.getSyMParameter("netapplargeserversupport").equalsIgnoreCase("true"));
				
			case "networkLogon": 
				return AuditEventAPI.isNetworkLogonTypeAuditEnabled();
				
			case "rmConfig": 
				return EventCollectionUtil.useLocalMessageDLL();
				
			case "runDML": 
				return (ADSMPersUtil.getSyMParameter("IS_DML_QUERY_EXECUTION_ENABLED").equalsIgnoreCase("true"));

			default: 
				return false;
		}
	}

}
