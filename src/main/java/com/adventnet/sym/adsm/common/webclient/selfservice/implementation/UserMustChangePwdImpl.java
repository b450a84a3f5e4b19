/*
 * Handles a forced ("user must change password") password change for a user identified by session
 * attributes. fillRequest must run first: it checks the session, resolves the policy and settings,
 * and sets the request attributes policyId, domainName and loginName, which changePassword then
 * reads. changePassword checks the captcha, decrypts the old and new passwords, validates them
 * against the policy, and on success calls SelfServiceHandler.userMustChangePassword, triggers
 * post actions and writes audits. It then builds the result through construtUMCPStatus. The static
 * statusKey list collects message keys from both changePassword and construtUMCPStatus, and it is
 * replaced with an empty list after each response.
 */
package com.adventnet.sym.adsm.common.webclient.selfservice.implementation;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.ADSSPException;
import com.adventnet.sym.adsm.common.server.admin.SelfServiceHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAuthHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.mobile.MobileUtil;
import com.adventnet.sym.adsm.common.server.util.APCUtil;
import com.adventnet.sym.adsm.common.webclient.accounts.ValidationUtil;
import com.adventnet.sym.adsm.common.webclient.api.ADSSPAPIUtil;
import com.adventnet.sym.adsm.common.webclient.api.passwordselfservice.PSSUtil;
import com.adventnet.sym.adsm.common.webclient.api.selfservice.changepassword.ChangePasswordConstants;
import com.adventnet.sym.adsm.common.webclient.api.selfservice.changepassword.ChangePasswordUtil;
import com.adventnet.sym.adsm.common.webclient.selfservice.SelfChangePasswordAction;
import com.adventnet.sym.adsm.common.webclient.selfservice.interfaces.UMCP;
import com.adventnet.sym.adsm.common.webclient.util.ClientUtil;
import com.adventnet.sym.adsm.common.webclient.util.CustomUtil;
import com.calvodex.adssp.server.configuration.mfa.MFAUtil;
import com.calvodex.adssp.server.configuration.policy.AdvancedPolicyHandler;
import com.calvodex.adssp.server.configuration.policy.PolicyHandler;
import com.calvodex.adssp.server.configuration.ppe.PPEHandler;
import com.calvodex.adssp.server.db.util.DBUtil;
import com.calvodex.adssp.server.domain.DomainHandler;
import com.calvodex.adssp.server.i18n.ADSSPResourceBundle;
import com.calvodex.adssp.server.i18n.ResourceBundleMgr;
import com.calvodex.adssp.server.security.SecurityHandler;
import com.calvodex.adssp.server.selfservice.SelfServiceUtil;
import com.calvodex.adssp.server.selfservice.changepassword.ChangePasswordHandler;
import com.calvodex.adssp.server.selfservice.pss.PasswordSelfServiceConstants;
import com.calvodex.adssp.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMustChangePwdImpl implements UMCP,ChangePasswordConstants {
	/**
	 * Static, so it is shared by every instance and call. changePassword copies it into STATUS_KEY
	 * and then replaces it.
	 */
	public static List statusKey=new ArrayList();
	private static Logger logger = Logger.getLogger(UserMustChangePwdImpl.class.getName());

	/**
	 * The result holds isSuccess, STATUS, STATUS_KEY and the fields fillRequest adds. Success
	 * values are set at the start and overwritten only on a policy failure, a captcha error or an
	 * ADSSPException. A NOT_AUTHORIZED ADSSPException is rethrown; any other exception is logged
	 * and the response is built from the values set so far.
	 */
	@Override
	public JSONObject changePassword(HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject responseObj = new JSONObject();
		JSONObject pwdCheckResult = new JSONObject();
		JSONObject requestObject = new JSONObject();
		JSONObject responseObject = new JSONObject();
		JSONObject status = new JSONObject();
		boolean isPwdStrengthForced = false;
		ADSSPResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		String statusMessage = rb.getString("adssp.domain_user.change_pwd.status_msg_success_changed");
		String isSuccess = "true";
		String type = "SUCCESS";
		String key="adssp.domain_user.change_pwd.status_msg_success_changed";
		boolean isADSuccess = false;
		String domainName = "";
		String loginName = "";
		Long policyId=0L;
		Long loginId=0L;
		String pwd="";
		String oldPwd="";
		Boolean captchaValid = false;
		// Both masks start at 0, so when the captcha block is skipped for native apps, the bitwise
		// test below yields 0.
		Long captchaBitValueForCP =0L;
		Long captchaBitValueInDB=0L;
		try{
			CommonUtil.parseRequest(request, requestObject);
			responseObj.put("isSuccess", isSuccess);
			// Throws NOT_AUTHORIZED when the session is not a UMCP session, and sets the request
			// attributes read just below.
			fillRequest(request,responseObj);
			policyId= (Long) request.getAttribute("policyId");
			domainName = (String) request.getAttribute("domainName");
			loginName = (String) request.getAttribute("loginName");

			responseObj.put("loginName", loginName);
			responseObj.put("domainName", domainName);
			// fillRequest stores 0 here when no account row exists.
			loginId = (Long) responseObj.get("LOGIN_ID");

			//Includes Captcha Validation to verify user input with auto generated Captcha
			if(!MobileUtil.isNativeApp(request)) {
				// HIDE_CAPTCHA_SELFSERVICE is a bitmask. If the stored mask contains
				// CHANGE_PASSWORD_PAGE_CAPTCHA_VALUE, the AND equals that bit and is nonzero, so
				// the captcha is hidden and not validated.
				Criteria c = new Criteria(new Column("SSPSecurity","POLICY_ID"),policyId, 0);
				captchaBitValueInDB = (Long) DBUtil.getColumnValue("SSPSecurity", "HIDE_CAPTCHA_SELFSERVICE", c);
				captchaBitValueForCP = PasswordSelfServiceConstants.CHANGE_PASSWORD_PAGE_CAPTCHA_VALUE;
				if((captchaBitValueInDB & captchaBitValueForCP) == 0L ) {
					captchaValid = SelfServiceUtil.validateCaptcha(requestObject, responseObject);
				}
			}
			// Passwords are processed only for native apps, when the page captcha is hidden, or
			// when the captcha passed. Otherwise responseObject may carry eSTATUS, which is
			// handled below.
			if(MobileUtil.isNativeApp(request) || (captchaBitValueInDB & captchaBitValueForCP) != 0L || captchaValid == true) {
				pwd = SecurityHandler.decryptPassword(request,request.getParameter("newPassword"));
				oldPwd = SecurityHandler.decryptPassword(request,request.getParameter("oldPassword"));
				// Native apps for which isThisFeatureSupported(146, 143) is false use the overload
				// that takes loginName first; every other caller uses the other argument order.
				if (MobileUtil.isNativeApp(request) && !MobileUtil.isThisFeatureSupported(request,  Long.valueOf(146L), Long.valueOf(143))) {
					pwdCheckResult = PPEHandler.validatePasswordPolicy(loginName, pwd, oldPwd, policyId);
				} else {
					pwdCheckResult = PPEHandler.validatePasswordPolicy(pwd, oldPwd, policyId, loginName);
				}
				// Check if the password satisfies the policy
				isPwdStrengthForced = pwdCheckResult.optBoolean("pwdCheckResult");
				HttpSession session = request.getSession();
				if(isPwdStrengthForced)
				{
					SelfServiceHandler.userMustChangePassword(request);
					isADSuccess = true;
					request.setAttribute("isADChangePwdFailed", !isADSuccess);
					SelfChangePasswordAction.postAction(request, policyId, domainName, loginName);
					// Once this flag is removed, a later fillRequest call in the same session
					// throws NOT_AUTHORIZED.
					session.removeAttribute("IS_UMCP_REQUEST");

					// With no login ID, auditing is deferred through a session flag instead of
					// being written here.
					if(loginId==null || loginId==0){//loginID not available, audit later
						session.setAttribute("isUMCPYetToBeAudited","true");
					}else{
						JSONObject nonAdStatus = (JSONObject) request.getAttribute("NONAD_STATUS");
						if(nonAdStatus!=null && nonAdStatus.length()!=0) {
							Long userId=SelfServiceHandler.getUserId(loginName,domainName);
							SelfServiceUtil.addPwdSyncAudit(loginId,userId,"adssp.audit.change_pwd.umcp","",com.adventnet.sym.adsm.common.server.util.CommonUtil.getIPAddress(request),"",nonAdStatus);
						}
						ValidationUtil.addAudit(request,loginId,"adssp.audit.change_pwd.umcp",1,"adssp.common.text.success");
					}
				}
				else
				{
					request.setAttribute("isADChangePwdFailed", !isADSuccess);
					isSuccess="false";
					type="ERROR";
					// The policy's statusMsg key becomes both the displayed message and the audit
					// detail.
					key = pwdCheckResult.optString("statusMsg",null);
					statusMessage = rb.getString(key);
					ValidationUtil.addAudit(request,loginId,"adssp.audit.change_pwd.umcp",0,key);
				}
			}
			// A captcha error overrides the message and records eSTATUS as captchaStatus for the
			// block after the catch.
			if (! MobileUtil.isNativeApp(request) && responseObject.has("eSTATUS")) {
				isSuccess = "false";
				type = "ERROR";
				key="adssp.reset_unlock.accounts.captcha.enter_img_text";
				statusMessage = rb.getString(key);
				request.setAttribute("captchaStatus",responseObject.optString("eSTATUS"));
			}
		}
		catch(ADSSPException le)
		{		    if (le.getMessage().equalsIgnoreCase("NOT_AUTHORIZED"))
		    throw le;
	    	else {
		    		// postAction runs here only when isADSuccess is still false and
		    		// PWD_SYNC_ON_SUCCESS is "0", so non-AD sync continues after an AD failure.
		    		String isPSOnSuccessEnabled = AdvancedPolicyHandler.getRequiredPCValue(policyId,"PWD_SYNC_ON_SUCCESS","SSPPolicyGeneral");
		    		request.setAttribute("isADChangePwdFailed", !isADSuccess);
		    		if(!isADSuccess && isPSOnSuccessEnabled.equals("0")) {//isADSuccess- AD selected-set to false initially
		    			SelfChangePasswordAction.postAction(request, policyId, domainName, loginName); //postAction-triggering non-AD
		    		}
				isSuccess="false";
		    		type="ERROR";
		    		key = CustomUtil.getCustomizedError(le.getMessage());
		    		statusMessage = rb.getString(key);
		    		// STATUS becomes an array: first an AD entry keyed by the localized Active
		    		// Directory label, then any NONAD_STATUS object.
		    		JSONObject adMsg = new JSONObject(); //adStatus for customized msg
		    		JSONObject adStatus = new JSONObject();
		    		adMsg.put("eSTATUS","failure");
		    		adMsg.put("DISPLAY_MESSAGE",statusMessage);
		    		adStatus.put(rb.getString("adssp.domain_user.link_acc.multiplatform_accounts.active_directory"),adMsg);
		    		status.append("STATUS",adStatus);
		    		if(request.getAttribute("NONAD_STATUS")!=null) {//nonADStatus
		    			status.append("STATUS",(JSONObject)request.getAttribute("NONAD_STATUS"));
		    		}
		    		request.setAttribute("STATUS", status);
					if(status.has("STATUS")) {
						ChangePasswordHandler.sendFailureMail(requestObject,status,domainName,loginName,policyId,rb);
					}
		    		// The old-password error is audited under a customized key; every other
		    		// message is audited as is. Audits run only when a login ID is known.
		    		if(loginId!=0){
		    			JSONObject nonAdStatus = (JSONObject) request.getAttribute("NONAD_STATUS");
		    			if(nonAdStatus!=null && nonAdStatus.length()!=0) {
		    				SelfServiceUtil.addPwdSyncAudit(loginId,SelfServiceHandler.getUserId(loginName,domainName),"adssp.audit.change_pwd.umcp","",com.adventnet.sym.adsm.common.server.util.CommonUtil.getIPAddress(request),"",nonAdStatus);
		    			}
					String auditMsg = "specified_network_password_not_correct".equals(le.getMessage()) ? "adssp.custom.error.text.old_pwd_is_incorrect" : le.getMessage();
		    			ValidationUtil.addAudit(request,loginId,"adssp.audit.change_pwd.umcp",0,auditMsg);
		    		}
	    	}
		}
		catch(Exception e) {
			logger.log(Level.SEVERE,"Error occurred while UserMustChangePassword api :: "+e.getMessage(),e);
		}
		// a new attribute with "captchaStatus" as name generated for setting the corresponding value in HttpServletRequest Object
		if(request.getAttribute("captchaStatus")!=null) {
			if(!captchaValid) {
				statusKey.add(key);
				responseObj.put("isSuccess", isSuccess);
				JSONArray captchaStatus = construtUMCPStatus(request, rb, statusMessage,isSuccess);
				captchaStatus.getJSONObject(0).put("SOURCE","");
				responseObj.put("STATUS",captchaStatus);
			}
		}else {
			statusKey.add(key);
			responseObj.put("isSuccess", isSuccess);
			JSONArray statusArray=construtUMCPStatus(request, rb, statusMessage,isSuccess);
			responseObj.put("STATUS",statusArray);
		}
		// The accumulated keys are published, and the shared list is then replaced so the next
		// call starts empty.
		responseObj.put("STATUS_KEY",statusKey);
		statusKey=new ArrayList();
		// Native apps receive the JSON only as the return value; other clients also get it written
		// to the response.
		if (!MobileUtil.isNativeApp(request)){
			ClientUtil.setJSONElement(response, responseObj);
		}
		return responseObj;
	}
	/**
	 * Throws NOT_AUTHORIZED when DOMAIN_NAME or LOGIN_NAME is missing from the session, or when
	 * IS_UMCP_REQUEST is not true. Otherwise it fills responseObj with domain, policy settings,
	 * locale, login ID and a default error STATUS, and sets the request attributes that
	 * changePassword reads.
	 */
	@Override
	public void fillRequest(HttpServletRequest request, JSONObject responseObj) throws Exception {
		Long captchaBitValueForCP= 0L;
		try {
			HttpSession session = request.getSession();
			Boolean isUMCPRequest=session.getAttribute("IS_UMCP_REQUEST")!=null ? (Boolean) session.getAttribute("IS_UMCP_REQUEST") : false;
			String domainName = (String) session.getAttribute("DOMAIN_NAME");
			String loginName = (String) session.getAttribute("LOGIN_NAME");

			if(domainName==null || loginName==null || !isUMCPRequest){
				throw new ADSSPException("NOT_AUTHORIZED");
			}
			String domainDisplayName=DomainHandler.getDomainData("DOMAIN_NAME",domainName, "DOMAIN_DISPLAY_NAME");
			request.setAttribute("loginName", loginName);
			request.setAttribute("domainName", domainName);
			responseObj.put("LOGIN_NAME", loginName);
			responseObj.put("DOMAIN_NAME", domainName);
			responseObj.put("DOMAIN_DISPLAY_NAME", domainDisplayName);
			JSONObject hash=null;
			hash = PolicyHandler.checkPermission(domainName, loginName);
			// Stays 0 when checkPermission returns null or a false status, and 0 is still used for
			// the settings lookups below.
			Long policyId=0L;
			if(hash!=null && hash.get("status")!=null && (boolean)hash.get("status")){  // set the PolicyId
				policyId=(Long)hash.get("policyId");
			}
			ArrayList cols = new ArrayList();
			cols.add("HIDE_LINK_ACCOUNTS");
			cols.add("MAKE_AD_OPTIONAL");
			cols.add("DESELECT_PWD_SYNC_BY_DEFAULT");
			Hashtable vals = APCUtil.getRequiredPCValues(policyId,cols,"SSPPolicyGeneral");
			cols = new ArrayList();
			cols.add("SHOW_DOMAIN_INFO");
			cols.add("HIDE_CAPTCHA_SELFSERVICE");
			Hashtable showDomainInfoValue = APCUtil.getRequiredPCValues(policyId,cols,"SSPSecurity");
			String isADOptional = (String)vals.get("MAKE_AD_OPTIONAL");
			// For a native app whose MAKE_AD_OPTIONAL is "1", support for feature (158, 155)
			// forces "0". Every other path maps any value but "1" to "0"; for example, "2" becomes
			// "0".
			if(MobileUtil.isNativeApp(request) && isADOptional.equalsIgnoreCase("1"))	{
				if(MobileUtil.isThisFeatureSupported(request, Long.valueOf(158L), Long.valueOf(155))) {
					isADOptional = "0";
				}else {
					isADOptional = isADOptional.equals("1") ? "1" : "0"; //handling on MAKE_AD_OPTIONAL
				}
			}else {
				isADOptional = isADOptional.equals("1") ? "1" : "0"; //handling on MAKE_AD_OPTIONAL
			}
			request.setAttribute("policyId", policyId);
			responseObj.put("POLICY_ID", policyId);
			responseObj.put("HIDE_CAPTCHA_SELFSERVICE", showDomainInfoValue.get("HIDE_CAPTCHA_SELFSERVICE")); // Captcha Configuration
			responseObj.put("SHOW_DOMAIN_INFO", showDomainInfoValue.get("SHOW_DOMAIN_INFO").equals("1"));
			responseObj.put("HIDE_LINK_ACCOUNTS", vals.get("HIDE_LINK_ACCOUNTS"));
			responseObj.put("MAKE_AD_OPTIONAL", isADOptional);
			responseObj.put("DESELECT_PWD_SYNC_BY_DEFAULT", vals.get("DESELECT_PWD_SYNC_BY_DEFAULT"));
			//Captcha is based on Hide captcha bit configuration(Hide Captcha securiy configuration in self service policy).
			//For Mobile Devices - Captcha should not be added
			if(!MobileUtil.isNativeApp(request)) {
				captchaBitValueForCP = PasswordSelfServiceConstants.CHANGE_PASSWORD_PAGE_CAPTCHA_VALUE;
				// CAPTCHA is true when the page bit is clear in the mask. A missing value reads as
				// 0, so the captcha is shown.
				Boolean captcha = (((responseObj.optLong("HIDE_CAPTCHA_SELFSERVICE")) & captchaBitValueForCP) == 0L);
				request.setAttribute("CAPTCHA", captcha);
			}
			// Stays 0 when no account data object is found or it is empty.
			Long loginId=0L;
			DataObject accountDO= ADAuthHandler.getAccountDO(loginName,domainName,"System");
			if(accountDO!=null && !accountDO.isEmpty()){
				Row row=accountDO.getRow("AaaLogin");
				loginId=(Long)row.get("LOGIN_ID");
			}
			com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr.getInstance().setLocale(loginId, request, null);
			responseObj.put("LOCALE",session.getAttribute("USER_LOCALE"));
			responseObj.put("LOGIN_ID",loginId);

			// A default one-entry error STATUS for Active Directory. changePassword replaces it
			// when it builds its own status.
			JSONArray status=getCustomizedStatus(ADSSPAPIUtil.getStatusObject(null,"SEVERITY_HIGH","ERROR","ACTIVE DIRECTORY"));
			responseObj.put("STATUS",status);
			request.setAttribute("MOBILE_API_ACCESS", true);
			// Called from changePassword, isSuccess is already "true", so this data loads only for
			// lower-version native apps. A caller without isSuccess gets the "false" default and
			// always loads it.
			if(responseObj.optString("isSuccess", "false").equalsIgnoreCase("false") || ( MobileUtil.isNativeApp(request) && MobileUtil.isLowerVersion(request) )) {
				responseObj.put("HOST_LIST",ChangePasswordUtil.linkedAccountsList(request, loginId));
				JSONObject passwordProperties = ChangePasswordUtil.getPasswordProperties(request);
				responseObj.put("PASSWORD_PROPERTIES",passwordProperties);
				// The policy text is added only when SHOW_POLICY_REQUIREMENTS_Custom is not 1.
				if(passwordProperties.getJSONObject("PASSWORD_STRENGTHENER").optInt("SHOW_POLICY_REQUIREMENTS_Custom")!=1) {
					responseObj.put("PASSWORD_POLICY", PSSUtil.getPasswordPolicy(domainName, loginId, loginName, request));
				}
			}
		}catch(ADSSPException e) {
			throw e;
		}
		catch(Exception e) {
			logger.log(Level.SEVERE,"Error occurred :: "+e.getMessage(),e);	
			throw e;
		}
	}
	/**
	 * Wraps one status object in a single-element array.
	 */
	public static JSONArray getCustomizedStatus(JSONObject status) {
		JSONArray statusGroup=new JSONArray();
		statusGroup.put(status);
		return statusGroup;
	}
	/**
	 * The first element reports the main result: SUCCESS when isAdSuccess equals "true" ignoring
	 * case, otherwise ERROR. Its source is the domain display name only when SHOW_DOMAIN_INFO is
	 * "1". One further element is added for each key of NONAD_STATUS.
	 */
	public static JSONArray construtUMCPStatus(HttpServletRequest request,ADSSPResourceBundle rb,String statusMsg,String isAdSuccess) throws JSONException {
		JSONArray statusArray= new JSONArray();
		String type="SUCCESS";
		String msg=null;

		String domainName = null;
		String loginName = null;
		String title_source="";
		Long policyId=0L;
		HttpSession session = request.getSession();

		domainName=(String) request.getAttribute("domainName");

		// The login name comes from the session, while the domain comes from the request attribute
		// set by fillRequest.
		loginName=(String) session.getAttribute("LOGIN_NAME");
		JSONObject hash=null;
		hash = PolicyHandler.checkPermission(domainName, loginName);
		if(hash!=null && hash.get("status")!=null && (boolean)hash.get("status")){  // set the PolicyId
			policyId=(Long)hash.get("policyId");
		}

		//For fetching the domain display name for the display of domain specific error messages
		String isShowDomainInfo = MFAUtil.getRequiredPCValue(policyId, "SHOW_DOMAIN_INFO", "SSPSecurity"); // To getdomain display name
		if(isShowDomainInfo.equals("1")){
			title_source = DomainHandler.getDomainData("DOMAIN_NAME",domainName, "DOMAIN_DISPLAY_NAME");
		}
		String resetstatus="true".equalsIgnoreCase(isAdSuccess)?"SUCCESS":"ERROR";
		 statusArray.put(ADSSPAPIUtil.getStatusObject(statusMsg,"SEVERITY_HIGH",resetstatus,title_source));

		if(request.getAttribute("NONAD_STATUS")!=null) {
			JSONObject nonADStatus = (JSONObject) request.getAttribute("NONAD_STATUS");
			Iterator it = nonADStatus.keys();
			while(it.hasNext()) {
				// Reset on each entry, so an eSTATUS on one entry does not mark the next as an
				// error.
				type="SUCCESS";
				String cId = it.next().toString();
				JSONObject message =  nonADStatus.getJSONObject(cId);
				// Falls back to the entry's key when HOST_NAME is absent.
				String hostName = message.optString("HOST_NAME",cId);
				if(message.has("DISPLAY_MESSAGE")) {
					msg=(String)message.get("DISPLAY_MESSAGE");
					//for mobile apps
					if( msg.contains(".dir389") && request != null &&  MobileUtil.isNativeApp(request) && ! MobileUtil.isThisFeatureSupported(request, Long.valueOf(140), Long.valueOf(137))) {
						 Locale locale = new Locale("en_US");
						 AdventNetResourceBundle rb_en_US =  com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr.getInstance().getBundle(locale);
						 msg = rb_en_US.getString(msg);
					}
					if(msg.contains("idm.") && request != null &&  MobileUtil.isNativeApp(request) && ! MobileUtil.isThisFeatureSupported(request, Long.valueOf(146), Long.valueOf(143))) {
						 rb=ResourceBundleMgr.getInstance().getBundle(request);
						 if(MobileUtil.isProviderAndroid(request)){
							 msg = "\n"+hostName+"-"+rb.getString(msg);
						 }else {
							 msg = rb.getString(msg);
						 }
					}
					// Adds the message to the shared statusKey list, which changePassword later
					// publishes as STATUS_KEY.
					statusKey.add(msg);
				}
				if(message.has("eSTATUS")) {
					type="ERROR";
				}
				// The message is looked up in rb again and stored with the host name as its
				// source.
				statusArray.put(ADSSPAPIUtil.getStatusObject(rb.getString(msg),"SEVERITY_HIGH",type,hostName));	 // status message using translated msg
			}		       
		}
		return statusArray;

	}
	
}
