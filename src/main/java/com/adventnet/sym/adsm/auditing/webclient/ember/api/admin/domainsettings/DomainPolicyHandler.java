/*
 * Applies an audit policy to a domain's group policy objects and replies to the client with a JSON
 * status. The singleton's setAuditPolicy reads the JSON in the "data" request parameter and walks
 * its comma-separated GUID list. For the one GUID it recognises, it writes and registers the
 * policy through PolicyHandler. It records an audit entry whether the step succeeds or fails, then
 * sends the status through JsonResponse.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin.domainsettings;

import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.PolicyHandler;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class DomainPolicyHandler
{
	private static Logger logger = Logger.getLogger("DelegLogger");
	/**
	 * Volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private volatile static DomainPolicyHandler instance=null;
    
	public static DomainPolicyHandler getInstance() {
		if (instance == null) {  // First time we enter
            synchronized(DomainPolicyHandler.class) {
                if( instance == null) { // Second time
                    instance = new DomainPolicyHandler();
                }
            }
        }
        return instance;
     }
	
	private DomainPolicyHandler()
	{
	}
	
	 public void setAuditPolicy(HttpServletRequest request, HttpServletResponse response) throws Exception
	 {
		AdventNetResourceBundle rb= ResourceBundleMgr.getInstance().getBundle(request);
		String message="";
		String gpoStatus = "";
		String policyInput=request.getParameter("data");
		// Parsing happens outside the try, so a missing or malformed "data" parameter throws to
		// the caller with no audit entry and no response.
		JSONObject policyInputObj=new JSONObject(policyInput);
		JSONObject resultantPolicyStatus=new JSONObject();
		resultantPolicyStatus.put("IsPolicy", true);

		String domainName=policyInputObj.optString("domainName");
		try	
		{
			String gpoGUIDString = policyInputObj.optString("gpoGuids");
			logger.log(Level.INFO, "gpoGuids is"+gpoGUIDString);
			PolicyHandler phandler = new PolicyHandler();
			StringTokenizer guidTokenizer = new StringTokenizer(gpoGUIDString, ",");
			while(guidTokenizer.hasMoreTokens())
			{	
				String gpoGuid = guidTokenizer.nextToken();	
				// Only tokens equal to this one fixed GUID, ignoring case, are acted on. If none
				// match, message stays empty and no "status" key is set.
				if(gpoGuid.equalsIgnoreCase("{6AC1786C-016F-11D2-945F-00C04fB984F9}"))
				{
					phandler.writeAuditPolicy(domainName, gpoGuid);
					PolicyHandler.addAuditPolicy(domainName, gpoGuid);
					message=rb.getString("adap.DomainPolicy.Successfully_configured_audit_policies");
					resultantPolicyStatus.put("status","info");
				}
			}
		// One audit entry is written after the loop, even when no GUID matched.
		TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), 4,"Domain Settings",(message+" , "+rb.handleGetObject("adap.audit_entry_addn.Domain", new String[]{domainName})),8,8,"adap.ADAPUserAuditSeverities.audit_name.audit_pol_set","-"}));
		}
		catch(Exception e)
		{
			message=e.getMessage();
			resultantPolicyStatus.put("DomainPolicyError",message);
			resultantPolicyStatus.put("status","failure");	
			e.printStackTrace();
			// The failure entry carries the exception message and differs from the success entry
			// only in its sixth value, 16 instead of 8.
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), 4,"Domain Settings",(message+" , "+rb.handleGetObject("adap.audit_entry_addn.Domain", new String[]{domainName})),8,16,"adap.ADAPUserAuditSeverities.audit_name.audit_pol_set","-"}));
		}
		
		resultantPolicyStatus.put("DomainPolicyError",message);
		Boolean msgType =true;
		// msgType is false only when the text contains "error" or "Error". For example, an
		// exception message "Access Error" gives false, while the success text gives true.
		if(message.contains("error") || message.contains("Error")){
			msgType= false;
		}
		resultantPolicyStatus.put("msgType",msgType);
		
		JsonResponse.getInstance().sendResponse(response,resultantPolicyStatus.toString());
	 }
}
