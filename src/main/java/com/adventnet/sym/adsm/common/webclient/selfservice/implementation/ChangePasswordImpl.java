/*
 * Handles a self-service change-password request and returns a JSONObject for the caller to
 * render, including a FORWARD view name and a STATUS list. excute reads the session login, the
 * policy settings and the request parameters, then checks the captcha and the password policy.
 * When the policy check passes, SelfServiceHandler.changePassword runs. postAction then runs
 * ADChangePassword (a configured custom script) and nonAdChangePassword (linked non-AD accounts),
 * sends notifications for the accounts that succeeded, and stores the combined result in the
 * request attribute STATUS. getCustomizedStatus flattens that nested status into display objects.
 * Request and session attributes (statusMsg, isADChangePwdFailed, NONAD_STATUS, STATUS) carry
 * state between these methods, so postAction expects excute to have set them first.
 */
package com.adventnet.sym.adsm.common.webclient.selfservice.implementation;

import com.adventnet.sym.adsm.common.server.ADSSPException;
import com.adventnet.sym.adsm.common.server.admin.AdminHandler;
import com.adventnet.sym.adsm.common.server.admin.SelfServiceHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAuthHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADMPUserHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.mobile.MobileUtil;
import com.adventnet.sym.adsm.common.server.tfa.MobileOneAuthHandler;
import com.adventnet.sym.adsm.common.server.util.APCUtil;
import com.adventnet.sym.adsm.common.server.util.CustomPolicyUtil;
import com.adventnet.sym.adsm.common.server.util.StrUtil;
import com.adventnet.sym.adsm.common.server.util.TimeZoneUtil;
import com.adventnet.sym.adsm.common.server.util.UserUtil;
import com.calvodex.adssp.server.license.LicenseManager;
import com.adventnet.sym.adsm.common.webclient.LoginUtil;
import com.adventnet.sym.adsm.common.webclient.accounts.ValidationUtil;
import com.adventnet.sym.adsm.common.webclient.api.ADSSPAPIUtil;
import com.adventnet.sym.adsm.common.webclient.api.passwordselfservice.PSSUtil;
import com.adventnet.sym.adsm.common.webclient.api.selfservice.changepassword.ChangePasswordConstants;
import com.adventnet.sym.adsm.common.webclient.api.selfservice.changepassword.ChangePasswordUtil;
import com.adventnet.sym.adsm.common.webclient.selfservice.interfaces.ChangePassword;
import com.adventnet.sym.adsm.common.webclient.util.ClientUtil;
import com.adventnet.sym.adsm.common.webclient.util.CustomScript;
import com.adventnet.sym.adsm.common.webclient.util.CustomUtil;
import com.calvodex.adssp.server.configuration.mfa.MFAUtil;
import com.calvodex.adssp.server.configuration.policy.AdvancedPolicyHandler;
import com.calvodex.adssp.server.configuration.ppe.PPEHandler;
import com.calvodex.adssp.server.domain.DomainHandler;
import com.calvodex.adssp.server.i18n.ADSSPResourceBundle;
import com.calvodex.adssp.server.i18n.ResourceBundleMgr;
import com.calvodex.adssp.server.license.LicenseUtil;
import com.calvodex.adssp.server.notifications.PolicyNotifications;
import com.calvodex.adssp.server.security.ClientEncryptionHandler;
import com.calvodex.adssp.server.security.SecurityHandler;
import com.calvodex.adssp.server.selfservice.SelfServiceUtil;
import com.calvodex.adssp.server.selfservice.changepassword.ChangePasswordHandler;
import com.calvodex.adssp.server.selfservice.pss.PasswordSelfServiceConstants;
import com.calvodex.adssp.server.util.ADSSPPersUtil;
import com.calvodex.adssp.server.util.CommonUtil;
import com.calvodex.adssp.server.util.StringUtil;
import com.calvodex.idmf.fw.api.IDMAPIFactory;
import com.calvodex.idmf.fw.iamapps.server.passwordSync.NonADHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordImpl implements ChangePassword, ChangePasswordConstants
{
    private static Logger logger = Logger.getLogger(ChangePasswordImpl.class.getName());
    
    /**
     * Builds the response in jObject across three stages: the guarded try block that validates and
     * changes the password, the post-change and failure handling after it, and the form data added
     * at the end. Exceptions inside the try are audited and turned into a failure status. Calls
     * after the try, such as postAction, ChangePasswordUtil and getJSONObject, can still throw to
     * the caller.
     */
    public JSONObject excute(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
    	// Becomes true only on a submit (parameter OK present) whose policy check reports
    	// pwdCheckResult true. It gates the password change and postAction, and it decides which
    	// STATUS array is returned.
    	boolean isPwdStrengthForced = false;
    	JSONArray pwdPolValStat = new JSONArray();
    	JSONObject jObject = new JSONObject();
    	JSONObject pwdStrengthnerObj = new JSONObject();
    	JSONObject status = new JSONObject();
    	JSONObject pwdCheckResult = new JSONObject();
    	JSONObject requestObject = new JSONObject();
    	JSONObject responseObject = new JSONObject();
    	JSONObject cpStatus = new JSONObject();
    	JSONArray captchaStatus = new JSONArray();
		String  domainName = "";
		String  loginName  = "";
    	String forwardPage="page";
    	HttpSession session = request.getSession();
    	Long loginId = (Long)session.getAttribute("ADMP_SESSION_LOGIN_ID");
    	String userdN = (String)session.getAttribute("USER_DN");
    	ArrayList userGroups = (ArrayList)session.getAttribute("userGroups");
    	Boolean isDUAsTech = ADMPUserHandler.isDomainUserTechnician(loginId);
    	// captchaBitValueForCP stays 0 for native apps, so every mask test against it yields 0
    	// there. The native-app branch at the submit check is what lets those requests through.
    	Boolean captchaValid=false;
    	Long captchaBitValueForCP=0L;
    	// Picks the view name from the license state and the technician flag. For example, a
    	// licensed technician gets adminChangePwd and an unlicensed non-technician gets
    	// DULicenseError. This only sets forwardPage; the rest of the method still runs either
    	// way.
    	if (LicenseManager.getInstance().isModuleLicensed(
				"DirectoryUpdate")&&LicenseUtil.isUserLicensedForSSPR(loginId))
    	{
    		 if(isDUAsTech)
    		 {
    		   forwardPage = "adminChangePwd"; 
    		 }
    		 else
    		 {
    			forwardPage = "page";   
    		 }
		}
    	else
    	{   
    		if(isDUAsTech)
    		{
    		 forwardPage = "AdminLicenseError";    			
    		}
    		else
    		{
    		 forwardPage = "DULicenseError";    			
    		}
		}
    	// Bundle for the request's locale. It provides the key of the AD status entry and the
    	// success message stored in the session.
    	ADSSPResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
    	Boolean isFailed = false;
    	// Stays 0 if an exception is thrown before the session value is read at the start of the
    	// try block, and that 0 is then used for the PWD_SYNC_ON_SUCCESS lookup after the try.
    	Long policyId = 0L;
        try{
        	
        	// Fills requestObject from the request; the captcha validation and the failure mail
        	// both read it.
        	CommonUtil.parseRequest(request,requestObject);
        	Properties prop = ADAuthHandler.getLoginUserDetails(loginId); 
        	domainName = (String)prop.get("LOGIN_DOMAIN_NAME");
    	  	loginName = (String)prop.get("LOGIN_NAME");		
    	  	policyId = (Long)session.getAttribute("POLICY_ID");
     		ArrayList cols = new ArrayList();								
    		cols.add("HIDE_LINK_ACCOUNTS");	
    		cols.add("MAKE_AD_OPTIONAL");	
    		cols.add("DESELECT_PWD_SYNC_BY_DEFAULT");
    		Hashtable vals = APCUtil.getRequiredPCValues(policyId,cols,"SSPPolicyGeneral");
    		
    		cols = new ArrayList();	
    		cols.add("SHOW_DOMAIN_INFO");	
    		cols.add("HIDE_CAPTCHA_SELFSERVICE");	
    		Hashtable showDomainInfoValue = APCUtil.getRequiredPCValues(policyId,cols,"SSPSecurity");
    		
    		String isADOptional =(String)vals.get("MAKE_AD_OPTIONAL");
    		String domainDisplayName = DomainHandler.getDomainData("DOMAIN_NAME", domainName, "DOMAIN_DISPLAY_NAME");
        	// Native apps that fail this feature check get the flag inverted. A stored "1" becomes
        	// "0" there, while for other clients a stored "1" stays "1" and any other value
        	// becomes "0". The submit step undoes the inversion for the same clients.
        	if(MobileUtil.isNativeApp(request) && !MobileUtil.isThisFeatureSupported(request, 158L, 155L))
        	{	
	    	  	isADOptional = isADOptional.equals("1")?"0":"1";
        	}
        	else
        	{
        		isADOptional =isADOptional.equals("1")?"1":"0"; 
        	}
	    	String hideLinkAccounts = (String)vals.get("HIDE_LINK_ACCOUNTS");
	    	request.setAttribute("policyId",policyId);
	    	request.setAttribute("loginName",loginName);
	    	request.setAttribute("domainName",domainName);
	    	jObject.put("POLICY_ID",policyId);
	    	// SHOW_DOMAIN_INFO is turned into a boolean. HIDE_CAPTCHA_SELFSERVICE is kept as a raw
	    	// string because it is later read as a bit mask through optLong.
	    	jObject.put("SHOW_DOMAIN_INFO",showDomainInfoValue.get("SHOW_DOMAIN_INFO").equals("1"));
			jObject.put("HIDE_CAPTCHA_SELFSERVICE",showDomainInfoValue.get("HIDE_CAPTCHA_SELFSERVICE"));
	    	jObject.put("DOMAIN_NAME",domainName);
			jObject.put("DOMAIN_DISPLAY_NAME",domainDisplayName);
			jObject.put("LOGIN_NAME",loginName);
			jObject.put("HIDE_LINK_ACCOUNTS",hideLinkAccounts);
			jObject.put("MAKE_AD_OPTIONAL",isADOptional);
			jObject.put("DESELECT_PWD_SYNC_BY_DEFAULT", vals.get("DESELECT_PWD_SYNC_BY_DEFAULT"));
			String pwd="";
			String oldPwd="";
			
        	// Read on every call, not just on submit, so the form always receives the strength
        	// settings used at PASSWORD_PROPERTIES.
        	pwdStrengthnerObj =  ChangePasswordUtil.getPasswordProperties(request);
        	if(!MobileUtil.isNativeApp(request))
        	{    			
    			captchaBitValueForCP = PasswordSelfServiceConstants.CHANGE_PASSWORD_PAGE_CAPTCHA_VALUE;
    			// The captcha is shown when the change-password bit is clear in the
    			// HIDE_CAPTCHA_SELFSERVICE mask. For example, a mask with that bit set makes the
    			// AND non-zero, so captcha becomes false.
    			Boolean captcha = (jObject.optLong("HIDE_CAPTCHA_SELFSERVICE") & captchaBitValueForCP) == 0;
    			request.setAttribute("CAPTCHA",captcha);
    			if(request.getParameter("OK")!=null  
    					&& ((jObject.optLong("HIDE_CAPTCHA_SELFSERVICE") & captchaBitValueForCP)) == 0)
    			{
    				// Runs only on submit with the captcha shown. On failure, validateCaptcha
    				// leaves eSTATUS in responseObject, which the captcha error step reads later.
    				captchaValid = SelfServiceUtil.validateCaptcha(requestObject,responseObject);
    			}
        	}

        	// A submit goes on to the policy check when the client is a native app, when the
        	// captcha is hidden for this page, or when the captcha was validated. With a wrong
        	// captcha, isPwdStrengthForced stays false.
        	if(request.getParameter("OK")!=null && (MobileUtil.isNativeApp(request) || ((jObject.optLong("HIDE_CAPTCHA_SELFSERVICE") & captchaBitValueForCP) ) != 0 || captchaValid))
        	{
        		pwd	= SecurityHandler.decryptPassword(request,request.getParameter("newPassword"));
    			oldPwd = SecurityHandler.decryptPassword(request,request.getParameter("oldPassword"));
        		// Native apps that fail this feature check use the overload that takes loginName
        		// first; all other clients use the one that takes it last.
        		if(MobileUtil.isNativeApp(request) && !MobileUtil.isThisFeatureSupported(request, 146L, 143L) ){
        			pwdCheckResult = PPEHandler.validatePasswordPolicy(loginName, pwd, oldPwd, policyId);
        		}else{
        			pwdCheckResult = PPEHandler.validatePasswordPolicy(pwd, oldPwd, policyId,loginName);
        		}
        		// pwdCheckResult also holds statusMsg, which the rejection step uses as the error
        		// text.
        		isPwdStrengthForced =  pwdCheckResult.optBoolean("pwdCheckResult");
        	
        	}
	    	if(request.getParameter("OK")!=null  && isPwdStrengthForced)
	    	{
	    	    boolean isActiveDirectoryOptional = false;
	    	    // Both branches yield true exactly when the stored MAKE_AD_OPTIONAL was not "1".
	    	    // For example, a stored "0" becomes "1" for old native apps, so !equals("0") is
	    	    // true; for other clients it stays "0", so equals("0") is true.
	    	    if(MobileUtil.isNativeApp(request) && !MobileUtil.isThisFeatureSupported(request, 158L, 155L) ){
	    	    	isActiveDirectoryOptional = !isADOptional.equalsIgnoreCase("0");
	    	    }else{
	    	    	isActiveDirectoryOptional = isADOptional.equalsIgnoreCase("0");
	    	    }
	    		// The change runs when the user enabled AD, when link accounts are hidden, or when
	    		// AD is optional. If none holds, no change is made here, but the result view is
	    		// still chosen and postAction still runs later.
	    		if(((request.getParameter("AD") != null) && 
	    	        (request.getParameter("AD").equals("enable"))) || hideLinkAccounts.equalsIgnoreCase("1") || isActiveDirectoryOptional  )
	    		{	    	    	
	    			// Failures thrown here skip the success attribute and audit, and go to the
	    			// catch blocks. The statusMsg key set on success is later read by
	    			// ADChangePassword as its display message.
	    			SelfServiceHandler.changePassword(request);
	    			request.setAttribute("statusMsg","adssp.domain_user.change_pwd.status_msg_success_changed");
	    			ValidationUtil.addAudit(request, loginId,"audit.action.change_pwd", new Integer(1),"adssp.common.text.success");
	    		}
	    		forwardPage= isDUAsTech?"adminChangePwdResult":"userChangePwdResult";
	    	}
	    	// A forceEnroll value of "1" in the session hides the option to register.
	    	String fE = (String)session.getAttribute("forceEnroll");	            	
	    	if(fE!=null && fE.equals("1")){
	    	    request.setAttribute("ALLOW_TO_REGISTER","false");	            	    
	    	}
	    	// Turns a captcha failure reported by validateCaptcha into an ERROR entry. That entry
	    	// replaces STATUS near the end of the method.
	    	if(request.getParameter("OK")!=null && !MobileUtil.isNativeApp(request) && responseObject.has("eSTATUS"))
	    	{
	    		request.setAttribute("captchaStatus",responseObject.optString("eSTATUS"));
	        	cpStatus.put("DISPLAY_MESSAGE", request.getAttribute("captchaStatus"));
	        	cpStatus.put("TYPE", "ERROR");
	        	captchaStatus.put(cpStatus);
	    	}
	    	
        } 
        catch(ADSSPException le){
        	String statusMessage = le.getMessage();
	        request.setAttribute("statusMessage",CustomUtil.getCustomizedError(statusMessage));
	        // Audits the incorrect-old-password message under a different key; every other message
	        // is audited as it stands.
	        String auditMsg = "specified_network_password_not_correct".equals(le.getMessage())?"adssp.custom.error.text.old_pwd_is_incorrect":le.getMessage();
	        ValidationUtil.addAudit(request, loginId,"audit.action.change_pwd", new Integer(0), auditMsg);
	        isFailed=true;
        } 
        catch(Exception e)
        {
	        String statusMessage = e.getMessage();
	        request.setAttribute("statusMessage",statusMessage);
	        isFailed=true;
	        ValidationUtil.addAudit(request, loginId,"audit.action.change_pwd", new Integer(0),statusMessage);
        }
        
        // When PWD_SYNC_ON_SUCCESS is "1", a failed change skips postAction. With any other value,
        // postAction runs even after a failure, and it receives isADChangePwdFailed true.
        String isPSOnSuccessEnabled = AdvancedPolicyHandler.getRequiredPCValue(policyId,"PWD_SYNC_ON_SUCCESS","SSPPolicyGeneral");
       
        if((isPSOnSuccessEnabled.equals("0") || !isFailed) )
        {
        	if(request.getParameter("OK")!=null) {
        		if(isPwdStrengthForced) {
	 	 	    	// postAction reads this attribute and skips its AD step when it is true.
	 	 	    	request.setAttribute("isADChangePwdFailed",isFailed);
	 	 	        postAction(request,policyId,domainName, loginName);
	 	 	       // Stored in the session whenever postAction returns, including when isFailed is
	 	 	       // true.
	 	 	       session.setAttribute("changeSuccess",rb.getString("adssp.domain_user.change_pwd.status_msg_success_changed"));
	 	 	       // Set by nonAdChangePassword during postAction; it is passed to the sync audit
	 	 	       // as the per-host result.
	 	 	       JSONObject nonADStatus =(JSONObject)request.getAttribute("NONAD_STATUS");
		        	
		        		SelfServiceUtil.addPwdSyncAudit(loginId,SelfServiceHandler.getUserId(loginName,domainName),"audit.action.change_pwd","",com.adventnet.sym.adsm.common.server.util.CommonUtil.getIPAddress(request),"",nonADStatus);
		        	
        	    } 
        	}
	        
        }
        // On failure a new status replaces the STATUS attribute that postAction may have set. It
        // holds an AD failure entry, keyed by the localized AD name, and the non-AD results when
        // they exist.
        if(isFailed) {
        	JSONObject adMsg = new JSONObject();
     		JSONObject adStatus = new JSONObject();
     		adMsg.put("eSTATUS","failure");
 			adMsg.put("DISPLAY_MESSAGE", (Object)request.getAttribute("statusMessage"));
 			adStatus.put(rb.getString("adssp.domain_user.link_acc.multiplatform_accounts.active_directory"), adMsg);
        	status.append("STATUS", adStatus);
        	if(request.getAttribute("NONAD_STATUS")!=null) {
        		status.append("STATUS", (JSONObject)request.getAttribute("NONAD_STATUS"));
            }
        	request.setAttribute("STATUS", status);
        }
        // Send the failure mail when any status was collected.
        
        if (status.has("STATUS")) {
			// status only gains STATUS in the failure block above, so this mail is sent only after
			// a failure.
			ChangePasswordHandler.sendFailureMail(requestObject, status, domainName, loginName, policyId, rb);
		}
		
        // Also reached after a failed captcha. In that case pwdCheckResult is empty, so put with
        // null leaves DISPLAY_MESSAGE out, and the captcha error replaces this STATUS further
        // down.
        if(!isPwdStrengthForced && request.getParameter("OK")!=null )
        {
	        	JSONObject serverSidePwdValidation = new JSONObject();
 	 	    	serverSidePwdValidation.put("SOURCE","ChangePasswordImpl-validatePasswordPolicy");
 	 	    	serverSidePwdValidation.put("SEVERITY","SEVERITY_HIGH");
 	 	    	serverSidePwdValidation.put("DISPLAY_MESSAGE",pwdCheckResult.optString("statusMsg",null));	
 	 	    	serverSidePwdValidation.put("TYPE","ERROR");
 	 	    	pwdPolValStat.put(serverSidePwdValidation);
        	ValidationUtil.addAudit(request, loginId,"audit.action.change_pwd", new Integer(0), pwdCheckResult.optString("statusMsg",null));
        }
        // Only the form and result views get host lists, policy text and encryption data; the
        // license error views receive none of it.
        if(forwardPage.equalsIgnoreCase("page") ||forwardPage.equalsIgnoreCase("adminChangePwd") || forwardPage.contains("ChangePwdResult"))
        {
        	jObject.put("HOST_LIST",ChangePasswordUtil.linkedAccountsList(request));
        	jObject.put("PASSWORD_PROPERTIES",pwdStrengthnerObj);
        	
        	// getJSONObject throws when PASSWORD_STRENGTHENER is missing. The standard policy text
        	// is added only when custom requirements are not set to 1.
        	if(pwdStrengthnerObj.getJSONObject("PASSWORD_STRENGTHENER").optInt("SHOW_POLICY_REQUIREMENTS_Custom")!=1) {
        		jObject.put("PASSWORD_POLICY",PSSUtil.getPasswordPolicy(domainName,loginId,loginName,request));
        	}
        	
        	// Boolean.valueOf is true only for the text "true", ignoring case; any other value, or
        	// null, gives false.
        	jObject.put("ENCRYPT_PASSWORD",Boolean.valueOf(ADSSPPersUtil.getSyMParameter("ENCRYPT_PASSWORD")));
        	
        	if(jObject.optBoolean("ENCRYPT_PASSWORD"))
        	{
        		SecurityHandler.setEncryptionKeyDetails(session,jObject);
        	}
        }
        if(MobileUtil.isNativeApp(request)) {
        	MobileOneAuthHandler.setMobileOneAuthDetails(request, jObject);
        }
    	// Read again from the session instead of reusing loginId.
    	jObject.put("LOGIN_ID",(Long)request.getSession().getAttribute("ADMP_SESSION_LOGIN_ID"));
    	jObject.put("FORWARD",forwardPage);
    	// After a passed policy check, the STATUS set by postAction or by the failure block is
    	// flattened; a null attribute yields an empty array. Otherwise the policy error array is
    	// used.
    	if(isPwdStrengthForced) 
    	{
    		jObject.put("STATUS",getCustomizedStatus((JSONObject) request.getAttribute("STATUS"),request));	
    	}
    	else{
    		jObject.put("STATUS",pwdPolValStat);
    	}
		// A captcha error overrides any STATUS and is also kept in the session.
		if(request.getAttribute("captchaStatus")!=null && !captchaValid)
		{
			jObject.put("STATUS",captchaStatus);	
			session.setAttribute("STATUS",captchaStatus);
		}
        return jObject;
    }
    
	 /**
	  * Without a request, no domain info is looked up and no mobile message translation is
	  * applied.
	  */
	 public JSONArray getCustomizedStatus(JSONObject status) throws JSONException{
			return getCustomizedStatus(status, null);
		}

	  /**
	   * Expects status.STATUS to be an array of objects, each mapping an account key to a message
	   * object, and emits one status object per key. For example,
	   * {"STATUS":[{"AD":{"eSTATUS":"failure","DISPLAY_MESSAGE":"m"}}]} yields one entry with m
	   * and ERROR. Its host is empty, or "AD" when domain info is shown.
	   */
	  public JSONArray getCustomizedStatus(JSONObject status,HttpServletRequest request) throws JSONException{
			String type = "SUCCESS";
			JSONArray statusGroup = new JSONArray();
			com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr rbm = com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr.getInstance();
			if(status != null && status.has("STATUS")){
				// JSONObject.append stores values under STATUS as a JSONArray, which is what makes
				// this cast hold for statuses built in this document.
				JSONArray statusArray = (JSONArray) status.get("STATUS");
				String msg = "";
				for(int i=0;i<statusArray.length();i++){
					JSONObject Status = statusArray.getJSONObject(i);
					if(Status != null && Status.length() > 0){
						Iterator it = Status.keys();
						while(it.hasNext()){
							// Reset for each key, so only an entry with eSTATUS is typed ERROR.
							type = "SUCCESS";
							String cId = it.next().toString();
							JSONObject message = Status.getJSONObject(cId);
							if(message.has("DISPLAY_MESSAGE")){
								msg = (String) message.get("DISPLAY_MESSAGE");
							}
							if(message.has("eSTATUS")){
								type = "ERROR";
							}
							String hostName = "";
	        				String isShowDomainInfo = "";
	        				// The single-argument overload passes no request.
	        				if(request != null) {
	        					// The policy is read from the session for every entry.
	        					HttpSession session = request.getSession();
	        					Long policyId = (Long) session.getAttribute("POLICY_ID");
	        					isShowDomainInfo = MFAUtil.getRequiredPCValue(policyId,"SHOW_DOMAIN_INFO","SSPSecurity");
	        				}
	        				 
							// An explicit HOST_NAME wins; otherwise the account key is used as
							// host only when SHOW_DOMAIN_INFO is "1".
							if(message.optString("HOST_NAME",null) != null)
							{
								hostName = message.optString("HOST_NAME");
							}
							else if(isShowDomainInfo.equals("1")){
	    						 hostName = cId;
	    					 }
							// For native apps that fail this feature check, keys containing
							// ".dir389" are replaced by their en_US text.
							if(msg.contains(".dir389") && request!=null && MobileUtil.isNativeApp(request) && !MobileUtil.isThisFeatureSupported(request, 140L, 137L) ){
								msg = rbm.getBundle(rbm.getLocale(rbm.getLocaleId("en_US"))).getString(msg);								
		        			}
							// For native apps that fail this feature check, keys containing "idm."
							// are replaced by text in the request's locale. On Android the text is
							// also prefixed with a newline and the host name.
							if(msg.contains("idm.") && request!=null && MobileUtil.isNativeApp(request) && !MobileUtil.isThisFeatureSupported(request, 146L, 143L) ){
	        					if(MobileUtil.isProviderAndroid(request)) {
			        				msg = "\n"+hostName+"-"+rbm.getBundle(request).getString(msg);					       				
	        					}
	        					else {
	        					msg =rbm.getBundle(request).getString(msg);
	        					}
	        				}	 								
	        				statusGroup.put(ADSSPAPIUtil.getStatusObject(msg,"SEVERITY_HIGH",type,hostName));
						}
					}
				}
			}
			return statusGroup;
		}

    /**
     * <p>This method is used to perform action after validation of change password
     * @param request - HttpServletRequest contains parameters
     * @param policyId
     * @param domainName
     * @param loginName
     * @exception Exception, when any error occurs while performing action
     */
    public static void postAction(HttpServletRequest request,Long policyId,String domainName,String loginName)throws Exception
    {
    	request.getSession();
    	JSONObject status = new JSONObject();
    	// Unboxed below, so excute must set this attribute before calling; it does so just before
    	// the call.
    	Boolean isFailed = (Boolean)request.getAttribute("isADChangePwdFailed");
    	AdventNetResourceBundle rb = com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr.getInstance().getBundle(request);
        String changeSuccessHosts="";
        // The AD step runs only when the user enabled AD and the earlier change did not fail.
        if(((request.getParameter("AD") != null) &&(request.getParameter("AD").equals("enable"))) && !isFailed	)
		{
            JSONObject adStatus = ADChangePassword(request,policyId,domainName,loginName);
            String adName =rb.getString("adssp.domain_user.link_acc.multiplatform_accounts.active_directory");
            if(!isFailed){
            	// ADChangePassword keys its entry by the same localized AD name, so this lookup
            	// depends on both bundles resolving that key alike. The entry is then stored again
            	// under the domain display name.
            	JSONObject changeADPswdStatus= adStatus.getJSONObject(adName);
            	changeSuccessHosts +=changeADPswdStatus.has("sSTATUS") ? adName:"";
            	String domainDisplayName = DomainHandler.getDomainData("DOMAIN_NAME", domainName, "DOMAIN_DISPLAY_NAME");
	    		status.append("STATUS", new JSONObject().put(domainDisplayName, changeADPswdStatus));
            }else{
            	status.append("STATUS", adStatus);
            }	
		}
        // Runs on every call, whatever the AD parameter says, so linked accounts are attempted
        // even when AD was skipped.
        JSONObject nonADStatus = nonAdChangePassword(request,policyId,domainName,loginName);
        status.append("STATUS", nonADStatus);
       if(nonADStatus!=null&&nonADStatus.length()>0)
       		{
    	   	Iterator it = nonADStatus.keys();
    		while(it.hasNext())
    		{
    	   	String cId = it.next().toString();
    	   	JSONObject pwdSyncStatus = nonADStatus.getJSONObject(cId);
    	   	// get throws when a non-AD entry has no HOST_NAME.
    	   	String hostName = (String)pwdSyncStatus.get("HOST_NAME");
    	   	// Builds a comma-joined list of the accounts that succeeded. For example, AD
    	   	// succeeding plus hosts A and B gives "<AD name>,A,B". Without AD, the first host is
    	   	// added with no leading comma, so the result is "A,B".
    	   	changeSuccessHosts +=pwdSyncStatus.has("sSTATUS")?(("".equals(changeSuccessHosts))?hostName:","+hostName):"";
    		}
       }      
         // Notifications are sent only when at least one account reports sSTATUS.
         if(!StringUtil.isEmpty(changeSuccessHosts))
       			 {
        		 Hashtable keyPairValue = new Hashtable();
	            String newPassword = "";
                newPassword = SecurityHandler.getDecryptedPassword(Boolean.parseBoolean(request.getParameter("IS_ENCRYPTED")),request.getParameter("newPassword"),request);
        			 keyPairValue.put("password",newPassword);
        			 keyPairValue.put("dateTime",TimeZoneUtil.getPresentDateTime(request,null));
        		 String ipAddress = com.adventnet.sym.adsm.common.server.util.CommonUtil.getIPAddress(request);
        		 Map result = (HashMap)com.adventnet.sym.adsm.common.server.util.CommonUtil.getHostDetails(ipAddress);
        		 keyPairValue.put("hostName",(String)result.get("host"));
        		 keyPairValue.put("ipAddress",(String)result.get("ip"));
        		 keyPairValue.put("accounts",changeSuccessHosts);
        		 keyPairValue.put("accessURL",AdminHandler.getAccessURL());
        		 if(MobileUtil.isNativeApp(request) && request.getParameterMap().containsKey("DEVICE_ID"))
        		 {
        			 String deviceId = com.calvodex.adssp.server.mobile.MobileUtil.getDeviceID(request);
        			 keyPairValue.put("EXEMPTED_DEVICE",deviceId);
        		 }
        		 ArrayList nIds = new ArrayList();
        		 nIds.add(new Long(3));
                 nIds.add(new Long(8));
                 nIds.add(new Long(12));
                 PolicyNotifications.sendNotification(domainName,loginName,policyId,nIds,keyPairValue);
                 // The same keyPairValue, with the password and account list, is reused for the
                 // admin mail. Action texts come from the default bundle and dateTime is
                 // recomputed with 1L instead of null.
                 AdventNetResourceBundle adminRb = com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr.getInstance().getBundle();
    						keyPairValue.put("action",adminRb.getString("adssp.domain_user.change_pwd.title"));
    						keyPairValue.put("actionPhrase",adminRb.getString("adssp.notification.actio.change_pwd_admin"));
    						keyPairValue.put("dateTime",TimeZoneUtil.getPresentDateTime(request,1L));
    						PolicyNotifications.sendMailToAdmin(domainName,loginName,policyId,keyPairValue,"CHANGE_PASSWORD",true);
            
       			 }
        
        // excute reads this attribute for the returned STATUS, unless its failure block replaces
        // it.
        request.setAttribute("STATUS",status);
    }
    
    /**
     * <p>This method runs the configured custom script and builds the Active Directory status
     * @param request - HttpServletRequest contains parameters
     * @param policyId
     * @param domainName
     * @param loginName
     * @return JSONObject
     * @exception Exception, when any error occurs while performing action
     */
    public static JSONObject ADChangePassword(HttpServletRequest request,Long policyId, String domainName, String loginName)throws Exception
    {
   		JSONObject adMsg = new JSONObject();
		JSONObject adStatus = new JSONObject();
		AdventNetResourceBundle rb = com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr.getInstance().getBundle(request);
		DomainHandler.getDomainData("DOMAIN_NAME", domainName, "DOMAIN_DISPLAY_NAME");
    	try
    	{
            String newPassword = "";
            newPassword = SecurityHandler.getDecryptedPassword(Boolean.parseBoolean(request.getParameter("IS_ENCRYPTED")),request.getParameter("newPassword"),request);
            // Loads the custom script settings for id 1L. The script runs only when isEnabled is
            // "1", and it receives the user name and the new password.
            JSONObject customScriptValues = AdvancedPolicyHandler.getCustomScriptValues(policyId,1L);
            if("1".equals(customScriptValues.get("isEnabled"))) {
            	Hashtable keyPairValue = new Hashtable();
                keyPairValue.put("userName",loginName);
                keyPairValue.put("password",newPassword);
                CustomScript.runCustomScript((String)customScriptValues.get("scriptCommand"),keyPairValue);
            }
            
    		
    	}
    	catch(Exception e) {
    		// Errors from decryption or the script are only logged, so the method carries on to
    		// its result.
    		logger.log(Level.SEVERE,"Error occurred :: "+e.getMessage(), e);
    	}
    	// Reports success whether or not the script ran. The message is the statusMsg key that
    	// excute sets after a successful change.
    	adMsg.put("sSTATUS","success");
		adMsg.put("DISPLAY_MESSAGE", (Object)request.getAttribute("statusMsg"));
		adStatus.put(rb.getString("adssp.domain_user.link_acc.multiplatform_accounts.active_directory"), adMsg);
    	return adStatus;
    }
    
    /**
     * This method is used to change password in NonAD
     * @param request - HttpServletRequest contains parameters
     * @param policyId
     * @param domainName
     * @param loginName
     * @return JSONObject
     * @exception Exception, when any error occurs while performing action
     */
    public static JSONObject nonAdChangePassword(HttpServletRequest request,Long policyId,String domainName,String loginName)throws Exception
    {
    	JSONArray list = new JSONArray();
    	long loginId=0;
        IDMAPIFactory API_HANDLE = IDMAPIFactory.getInstance();
        Long dirTypeId = API_HANDLE.getIdmApplicationsImpl().getDefaultDirectoryTypeId();
        String newPassword = "";
        // Native apps decrypt according to the IS_ENCRYPTED flag, while web requests go through
        // ClientEncryptionHandler.getPlainText.
        if(MobileUtil.isNativeApp(request))
        {
            newPassword = SecurityHandler.getDecryptedPassword(Boolean.parseBoolean(request.getParameter("IS_ENCRYPTED")),request.getParameter("newPassword"),request);
        }
        else
        {
        	newPassword = ClientEncryptionHandler.getPlainText(request.getParameter("newPassword"));
        }
    	String hideLinkAccounts = AdvancedPolicyHandler.getRequiredPCValue(policyId,"HIDE_LINK_ACCOUNTS","SSPPolicyGeneral");
    	HttpSession session = request.getSession();
    	JSONObject nonADStatus = new JSONObject();
    	// With umcp present, the login id comes from the loginId parameter and hostlist is one
    	// comma-separated string. For example, "4,7" becomes [4,7]. A missing or non-numeric value
    	// makes parseLong throw.
    	if(request.getParameter("umcp")!=null)
    	{
             loginId =  Long.parseLong(request.getParameter("loginId"));
    		if(request.getParameter("hostlist")!=null)
    		{
    			String host= request.getParameter("hostlist");
    			String hostList[]=host.split(",");
    			for(int listcount=0;listcount<hostList.length;listcount++)
    			{
                     list.put(Long.parseLong(hostList[listcount]));
    			}
    			nonADStatus = NonADHandler.changePassword(loginName, newPassword, list, loginId,dirTypeId);
    		}
    		else if(hideLinkAccounts.equals("1"))
    		{
    			nonADStatus = NonADHandler.changePassword(policyId,loginName,newPassword,loginId,dirTypeId);
    		}
    	}
    	else if(request.getParameterValues("hostlist")!=null)
    	{
    		loginId =  (Long)session.getAttribute("ADMP_SESSION_LOGIN_ID");
    		String[] hostlist=request.getParameterValues("hostlist");
    		for(int listcount=0;listcount<hostlist.length;listcount++)
    		{
                 list.put(Long.parseLong(hostlist[listcount]));
    		}
    		nonADStatus = NonADHandler.changePassword(loginName, newPassword, list, loginId,dirTypeId);
    	}
		else if(hideLinkAccounts.equals("1"))
		{
			loginId =  (Long)session.getAttribute("ADMP_SESSION_LOGIN_ID");
			nonADStatus = NonADHandler.changePassword(policyId,loginName,newPassword,loginId,dirTypeId);
		}
    	// Stored in both scopes; excute reads the request copy for the sync audit and the failure
    	// status.
    	request.setAttribute("NONAD_STATUS", nonADStatus);
    	session.setAttribute("NONAD_STATUS", nonADStatus);
    	return nonADStatus;
    }
    
    /**
     * <p>This method is used to get policy id for logged in DU.
     * @param loginId for which, the policyId has to be fetched
     * @param response
     * @param userdN
     * @param userGroups
     * @return policyId (Long)
     */
    public static Long getPolicyId(Long loginId,HttpServletResponse response,String userdN,ArrayList userGroups)
    {
    	Long policyId = null;
        try
        {
        	JSONObject permit = LoginUtil.getUserPermissions(loginId,userdN,userGroups,true);
            // When the user lacks CHANGE_PASSWORD, a redirect is sent and the policy id is still
            // read. A null permit makes that read throw, which is logged, and null is returned.
            if (permit==null || !permit.getBoolean("CHANGE_PASSWORD"))
            {
                response.sendRedirect("errorPage.do");
            }
            policyId = (Long)permit.get("POLICY_ID");
        }
        catch(Exception e)
        {
        	logger.log(Level.SEVERE,"Error occurred while getPolicyId :: "+e.getMessage(), e);
        }
        return policyId;
    }
    
    public static String getPwdPolicy(HttpServletRequest request, String loginName, String domainName)
    {
    	// Defaults to the domain's static policy HTML, and this default is kept if anything below
    	// throws.
    	String psoString = ClientUtil.outWriter(request,"",com.adventnet.sym.adsm.common.server.util.CommonUtil.getDomainTableName(domainName)+"_PasswordPolicy.html");
		try
		{
			boolean editPwdPolicy = Boolean.parseBoolean(ADSSPPersUtil.getSyMParameter("editPwdPolicy"));
			String pso= UserUtil.getReqUserAttribute(loginName,domainName,"PSO_RESULTANT");
			// The PSO policy replaces the default only when policy editing is off and
			// PSO_RESULTANT is neither empty nor "-".
			if(!editPwdPolicy && !StrUtil.isEmpty(pso) && !pso.equals("-"))
			{
				psoString =CustomPolicyUtil.getPwdPolicy(domainName,pso);
			}
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE,"Error occurred while getPwdPolicy :: "+e.getMessage(), e);
		}

		return psoString;
    }    
}
