/*
 * Decides which self-service screens a signed-in user may reach, forwards the request to the
 * matching API, and builds the password-rule and status JSON those APIs return. getPermitedFileds
 * works out the FORWARD tab and the AVILABLE_OPTIONS list from the user's permissions, license,
 * enrollment state and tab priorities. For native apps it then calls
 * removeEnrollmentOptionToLowerVersionApp, which strips enrollment when the configured MFA methods
 * cannot be enrolled from the app. goToAuthorizedAPI maps FORWARD to a URL through getRequestedApi
 * and dispatches to it. getPasswordProperties merges policy columns, password-policy settings, PSO
 * or domain values and account flags, then runs setDictWord, setCustomText and setPwdStrengthener
 * in that order. The static isMFASupported flag is shared by all callers and is written by
 * getPermitedFileds just before the removal method reads it.
 */
package com.adventnet.sym.adsm.common.webclient.api;

import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.NativeException;
import com.adventnet.sym.adsm.common.server.admin.SelfServiceHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAuthHandler;
import com.adventnet.sym.adsm.common.server.configuration.IdentityVerifyHandler;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mobile.MobileUtil;
import com.adventnet.sym.adsm.common.server.util.APCUtil;
import com.adventnet.sym.adsm.common.server.util.TabCustomization;
import com.adventnet.sym.adsm.common.server.util.UserUtil;
import com.adventnet.sym.adsm.common.webclient.LoginUtil;
import com.adventnet.sym.adsm.common.webclient.api.authentication.AuthConstants;
import com.adventnet.sym.adsm.common.webclient.api.passwordselfservice.PSSConstants;
import com.calvodex.ads.fw.mobile.pushnotification.PNEnrollmentHandler;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.adssp.client.selfservice.pss.PasswordSelfServiceServlet;
import com.calvodex.adssp.server.configuration.mfa.MFAConfigurationHandler;
import com.calvodex.adssp.server.configuration.mfa.MFAUtil;
import com.calvodex.adssp.server.configuration.ppe.PPEHandler;
import com.calvodex.adssp.server.i18n.ADSSPResourceBundle;
import com.calvodex.adssp.server.license.LicenseUtil;
import com.calvodex.adssp.server.mfa.util.TOTPUtil;
import com.calvodex.adssp.server.selfservice.enrollment.EnrollmentHandler;
import com.calvodex.adssp.server.selfservice.enrollment.EnrollmentToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the two constant interfaces only to inherit their constants; every member here is
 * static.
 */
public class ADSSPAPIUtil implements AuthConstants, PSSConstants {

	/**
	 * Tab names used as FORWARD and option values; index 0 is enrollment, 1 is change password, 2
	 * is the fallback shown when nothing else is allowed.
	 */
	public static String tabArray[] = { "Enrollment", "ChangePwd", "UnAvailable" };
	/**
	 * Parallel to tabArray: getRequestedApi returns urlArray[i] for tabArray[i], so both arrays
	 * must keep the same order and length.
	 */
	public static String urlArray[] = { "EnrollmentAPI?operation=enrollment", "ChangePasswordAPI?operation=changePassword", "AuthenticationAPI?operation=error" };
	public static final String DUO_WEB = "DUO_WEB";
	public static final String RSA = "RSA";
	public static final String RADIUS = "RADIUS";
	/**
	 * Static and therefore shared across all requests and threads; getPermitedFileds overwrites it
	 * for each native-app request, and removeEnrollmentOptionToLowerVersionApp reads it in its
	 * removal rule.
	 */
	private static boolean isMFASupported = true;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static JSONObject getPermitedFileds(HttpServletRequest request, Long loginId, String userDN, ArrayList userGroups) throws JSONException {


		// Result object; on an exception below it is returned with whatever keys were already set,
		// possibly with no FORWARD at all.
		JSONObject permitedFields = new JSONObject();
		String forward = null;
		String goToMethod = null;
		boolean forceEnrollStatus = false;
		try{


			// The trailing true is passed through to LoginUtil; the returned permissions must hold
			// POLICY_ID and CHANGE_PASSWORD, which later steps read with get and getBoolean.
			JSONObject permit = LoginUtil.getUserPermissions(loginId,userDN,userGroups,true);
			List<String> fields=new ArrayList<String>();
			Long policyId = (Long)permit.get("POLICY_ID");
			//Fetches the field's priority list
			JSONObject tabPriority = TabCustomization.getPriorityList(tabArray,policyId,request);

			//Checking Licence for user is avilable or not
			Boolean isUserLicensed = LicenseUtil.isUserLicensedForSSPR(loginId);
			// An unlicensed user loses change-password access here, so every later CHANGE_PASSWORD
			// check in this method and the changePwd flag passed to the removal step see false.
			if(!isUserLicensed){
				permit.put("CHANGE_PASSWORD",false);

			}

			//Modify the user permission and hold absolute value after cheacking certain condition
			//Enrollment is enabled for this user or not
			if(EnrollmentHandler.isEnrollmentEnabled(policyId,loginId)){
				
				//checks whether the user is enrolled previously or not
				String isReg=com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.isEnrolled(loginId, request);
				
				
				
				// A missing session attribute becomes the string "null", which parses to false, so
				// the tab is hidden only when the attribute reads "true".
				Boolean hideEnrollmentTab=Boolean.valueOf(String.valueOf(request.getSession().getAttribute("HIDE_ENROLLMENT_TAB")));
				
				// Only an already enrolled user with the hide flag skips the enrollment tab,
				// falling back to change password or, failing that, the unavailable tab.
				if(hideEnrollmentTab && isReg.equals("true")){
					if(permit.getBoolean("CHANGE_PASSWORD")){
						forward = tabArray[1];
						fields.add(tabArray[1]);
					}
					else{
						forward = tabArray[2];
						fields.add(tabArray[2]);
					}
				}
				else{
					// Enrollment is listed first and is the default target; change password is
					// appended after it only when permitted.
					forward = tabArray[0] ;
					fields.add(tabArray[0]);
					if(permit.getBoolean("CHANGE_PASSWORD")){
						// Handling the priority
						fields.add(tabArray[1]);

						// The version pair 161/157 gates priority ordering; on clients without it
						// the list keeps enrollment first.
						if(MobileUtil.isThisFeatureSupported(request, Long.valueOf(161L), Long.valueOf(157L))){
							// A lower priority number comes first: with Enrollment 2 and ChangePwd
							// 1 the swap gives [ChangePwd, Enrollment].
							if(tabPriority.getLong(tabArray[0]) > tabPriority.getLong(tabArray[1]) ) {
								Collections.swap(fields,0,1);
							}
						}
						forward = tabArray[0];
						
						//Checks whether the enrollment is enforced or not
						forceEnrollStatus = com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.getForceEnrollStatus(loginId, request);
						// Forced enrollment always lands on the enrollment tab; otherwise the tab
						// with the smaller priority number wins, and a tie goes to change
						// password.
						if(forceEnrollStatus || tabPriority.getLong(tabArray[0]) < tabPriority.getLong(tabArray[1]) ){
							forward = tabArray[0];
						}
						else{
							if(permit.getBoolean("CHANGE_PASSWORD")){
								forward=tabArray[1];
							}
						}						
					}
				}
			}else if(permit.getBoolean("CHANGE_PASSWORD")){
				forward = tabArray[1];
				fields.add(tabArray[1]);
			} else{
				forward = tabArray[2];
				fields.add(tabArray[2]);
			}
			permitedFields.put("FORWARD",forward);
			// The same list object is stored here; the removal step and the block at 178 replace
			// this entry rather than edit it.
			permitedFields.put("AVILABLE_OPTIONS",fields);
			HttpSession session = request.getSession();
			boolean isPushConfigured = false;
			
			//To check whether the push notification is configured in the portal
			
			String appToken = (String)session.getAttribute("newAppToken");			
			// Push status is looked up only for a non-empty app token in the session; otherwise
			// IS_PUSH_CONFIGURED is false.
			if(appToken != null && !appToken.equals(""))
			{
				isPushConfigured = PNEnrollmentHandler.isPushConfigured(appToken, appToken);
			}			
			permitedFields.put("IS_PUSH_CONFIGURED", isPushConfigured);
			
			// SHOW_BACKUP_VC_MANAGE is written only for clients passing the 161/157 check; when it
			// is absent, optBoolean in goToAuthorizedAPI reads it as false.
			if(MobileUtil.isThisFeatureSupported(request, Long.valueOf(161L), Long.valueOf(157L))){
				String isBackupVCEnabled = MFAUtil.getRequiredPCValue(policyId, "BACKUP_VERIFICATION_CODE_ENABLED", "SSPSecurity");
				EnrollmentToken etoken = EnrollmentHandler.getProductEnrollmentToken(loginId, policyId, new JSONObject());
				// Backup-code management is shown only when the policy value is exactly "1" and
				// the user has at least one enrolled authenticator.
				if("1".equals(isBackupVCEnabled) && etoken!=null && etoken.getEnrolledAuths().size()>0) {
					permitedFields.put("SHOW_BACKUP_VC_MANAGE", true);
				}else{
					permitedFields.put("SHOW_BACKUP_VC_MANAGE", false);
				}
			}
			if(MobileUtil.isNativeApp(request)){  // override the enrollment forceful for those application doesnt have the mfa enroll
				// Must run before the removal call, which reads this shared static flag.
				isMFASupported = MobileUtil.isMFASupportedApp(request);
				String changePwd = Boolean.toString(permit.getBoolean("CHANGE_PASSWORD"));
				// Adds the NO_PRIM_MFC_ENABLED, MOB_SUPPORTED_MFA_ENABLED, AUTO_ENROLL_MFA_ENABLED
				// and NO_SUPPORT_MFA_ENABLED flags to permitedFields, and may rewrite FORWARD and
				// AVILABLE_OPTIONS.
				removeEnrollmentOptionToLowerVersionApp(request,permitedFields,policyId,changePwd,forceEnrollStatus); // for getting the primary mfa enable or not
			    
			    
			    ArrayList mandatoryList = IdentityVerifyHandler.getMandatoryVerifyList(policyId, request, false);  
			    // An app without MFA support cannot complete any of these five mandatory
			    // verifications, so forced enrollment is switched off for this request.
			    if(!isMFASupported && (mandatoryList.contains(IdentityVerifyHandler.DUO_VERIFICATION_ID) || mandatoryList.contains(IdentityVerifyHandler.PN_VERIFICATION_ID) || mandatoryList.contains(IdentityVerifyHandler.FINGER_PRINT_VERIFICATION_ID) || mandatoryList.contains(IdentityVerifyHandler.QR_CODE_VERIFICATION_ID) || mandatoryList.contains(IdentityVerifyHandler.TOTP_VERIFICATION_ID)))
			    {
			        request.setAttribute("dontForceEnrol", true);
			    }
			}
			// These flags exist only when the native-app branch set them, so for browser requests
			// both checks are false.
			if(permitedFields.optBoolean("NO_PRIM_MFC_ENABLED", false)) {
    		    request.setAttribute("dontForceEnrol", true);
			}
			if(permitedFields.optBoolean("MOB_SUPPORTED_MFA_ENABLED", false)) {
			    request.setAttribute("mayShowReset", true);
    			
    		}
			// optBoolean with a fallback uses NO_SUPPORT_MFA_ENABLED only when
			// AUTO_ENROLL_MFA_ENABLED is absent. A forced, not yet enrolled user whose MFA the app
			// cannot enroll is then left with only the unavailable tab.
			if(com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.getForceEnrollStatus(loginId, request) && (permitedFields.optBoolean("AUTO_ENROLL_MFA_ENABLED", permitedFields.optBoolean("NO_SUPPORT_MFA_ENABLED"))) && !com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.isEnrolled(loginId, request).equals("true")) {
			 		fields = new ArrayList<String>();	
			 		forward = tabArray[2];
					permitedFields.put("FORWARD", forward);
					fields.add(tabArray[2]);
					permitedFields.put("AVILABLE_OPTIONS",fields);
			
			}
			
			
		}catch(Exception e){
			// Failures are only printed; the caller still gets the partly filled result.
			e.printStackTrace();
		}
		return permitedFields;
	}

	/**
	 *  This method is used to remove the enrollment link and no supported.
	 */
	public static void removeEnrollmentOptionToLowerVersionApp(HttpServletRequest request, JSONObject permitedFields, Long policyId, String changePwd, boolean forceEnrollStatus) throws Exception {

		// Filled from the request by parseRequest and passed to the enrollment token lookup.
		JSONObject requestObject = new JSONObject();


		PasswordSelfServiceServlet.getInstance().parseRequest(request,  requestObject);
		// Takes the login id from the session, not from the caller, so this method needs an
		// authenticated session.
		Long loginId = (Long) request.getSession().getAttribute("ADMP_SESSION_LOGIN_ID");
		EnrollmentToken etoken = EnrollmentHandler.getProductEnrollmentToken(loginId, policyId, requestObject);
		List<Long> authList = etoken.getEnabledAuths();
		// Enabled and mandatory authenticators are merged into one list, so each check below
		// matches either kind.
		authList.addAll(etoken.getMandatoryAuths());
		boolean primaryCustomTOTPMFAEnabled = false;
		// Custom TOTP counts only on clients passing 161/157, and is dropped again for hardware
		// tokens on clients that fail 163/158.
		if(authList.contains(MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID) && MobileUtil.isThisFeatureSupported(request, Long.valueOf(161L), Long.valueOf(157L))) {
			primaryCustomTOTPMFAEnabled =true;
			if(!MobileUtil.isThisFeatureSupported(request, Long.valueOf(163L), Long.valueOf(158L)) && TOTPUtil.isHardwareToken(policyId)) {
				primaryCustomTOTPMFAEnabled = false;		
			}
		}

		//primaryMFCEnabled	 -> primary MFA that need separate enrollment but supported in mobile
		boolean primaryMFCEnabled = authList.contains(MFAConfigurationHandler.SQA_VERIFICATION_ID) || primaryCustomTOTPMFAEnabled || authList.contains(MFAConfigurationHandler.MAIL_VERIFICATION_ID) || authList.contains(MFAConfigurationHandler.SMS_VERIFICATION_ID) || authList.contains(MFAConfigurationHandler.AUTHENTICATOR_VERIFICATION_ID) || (authList.contains(MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID)&& MobileUtil.isThisFeatureSupported(request, Long.valueOf(145L), Long.valueOf(141L))) || (authList.contains(MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID)&& MobileUtil.isThisFeatureSupported(request, Long.valueOf(161L), Long.valueOf(157L))) || (authList.contains(MFAConfigurationHandler.YUBIKEY_AUTH_VERIFICATION_ID) && MobileUtil.isThisFeatureSupported(request, Long.valueOf(145L), Long.valueOf(141L)));
		//noEnrollmentMFAEnabled_mobSupport	-> Primary MFA that doesn't need separate enrollement but supported in mobile
		boolean noEnrollmentMFAEnabled_mobSupport	= authList.contains(MFAConfigurationHandler.RSA_VERIFICATION_ID) 	|| authList.contains(MFAConfigurationHandler.RADIUS_VERIFICATION_ID) || authList.contains(MFAConfigurationHandler.SAML_IDP_VERIFICATION_ID) || authList.contains(MFAConfigurationHandler.AZURE_NPS_MFA_VERIFICATION_ID) ;	
		//autoEnrollMFAEnabled  -> Primary MFA that require auto enrollment	like AD security questions, Smart card
		boolean autoEnrollMFAEnabled = authList.contains(MFAConfigurationHandler.AD_SQA_VERIFICATION_ID) || authList.contains(MFAConfigurationHandler.SMART_CARD_VERIFICATION_ID);
		// Fixed false, so its term in shouldRemoveEnrollment never contributes.
		boolean noEnrollmentMFAEnabled_noMobSupprt	= false; // no  primary MFA that doesn't need separate enrollement and not supported in mobile
		
		boolean secMFAEnabled_mobSupport =  authList.contains(MFAConfigurationHandler.DUO_VERIFICATION_ID) || authList.contains(MFAConfigurationHandler.PN_VERIFICATION_ID) || authList.contains(MFAConfigurationHandler.FINGER_PRINT_VERIFICATION_ID); 	//secMFAEnabled_mobSupport -> Secondary MFA that need separate enrollement but supported in mobile
		boolean secMFAEnabled_noMobSupport	= authList.contains(MFAConfigurationHandler.QR_CODE_VERIFICATION_ID) || authList.contains(MFAConfigurationHandler.TOTP_VERIFICATION_ID); //secMFAEnabled_noMobSupport -> Secondary MFA that need separate enrollement but not supported in mobile
		
		// Its first operand makes this true whenever custom TOTP is not enabled; the other terms
		// matter only when custom TOTP is on.
		boolean primaryMFANoSupport = !primaryCustomTOTPMFAEnabled	|| ((authList.contains(MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID) && !MobileUtil.isThisFeatureSupported(request, Long.valueOf(161L), Long.valueOf(157L))) || (authList.contains(MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID)&& !MobileUtil.isThisFeatureSupported(request, Long.valueOf(145L), Long.valueOf(141L))) || (authList.contains(MFAConfigurationHandler.YUBIKEY_AUTH_VERIFICATION_ID) && !MobileUtil.isThisFeatureSupported(request, Long.valueOf(145L), Long.valueOf(141L))));
		// Auto enrollment applies only when the auto-enroll methods are the sole kind configured,
		// for example AD security questions with no other method.
		boolean autoEnrollEnabled = (!primaryMFCEnabled && !noEnrollmentMFAEnabled_mobSupport && !secMFAEnabled_mobSupport && !secMFAEnabled_noMobSupport &&  autoEnrollMFAEnabled);
		// True when no method of any listed category is configured, which combined with the TOTP
		// term above covers most policies with nothing app-enrollable.
		boolean noSupportEnrollmentEnabled = (!primaryMFCEnabled && !noEnrollmentMFAEnabled_mobSupport && !secMFAEnabled_mobSupport && !secMFAEnabled_noMobSupport && !autoEnrollMFAEnabled && primaryMFANoSupport );
		// AD security questions count as app-supported only when MobileUtil reports that the app
		// handles them.
		boolean mobsupportedMFAEnabled = (primaryMFCEnabled || noEnrollmentMFAEnabled_mobSupport || secMFAEnabled_mobSupport || (autoEnrollMFAEnabled && MobileUtil.isADSQASupported(request)));	


		// Enrollment is removed when no app-enrollable primary method exists and either the app
		// lacks MFA support or no secondary method needs enrollment while some non-enrollable or
		// auto-enroll method is set. Example: a policy with only RSA gives primaryMFCEnabled false
		// and noEnrollmentMFAEnabled_mobSupport true, so enrollment is removed.
		boolean shouldRemoveEnrollment = ((!primaryMFCEnabled && !isMFASupported) || (!primaryMFCEnabled && !secMFAEnabled_mobSupport && !secMFAEnabled_noMobSupport && (noEnrollmentMFAEnabled_mobSupport || noEnrollmentMFAEnabled_noMobSupprt || (autoEnrollMFAEnabled || noSupportEnrollmentEnabled)))); // note : if any one of the secondary MFA is configured, will show the enrollment. so don't restrict the enrollment. 

		// These flags are written only as true, never as false, so readers must treat a missing
		// key as false.
		if(autoEnrollEnabled) {
			permitedFields.put("AUTO_ENROLL_MFA_ENABLED", true);
		}
		if(mobsupportedMFAEnabled) {
			permitedFields.put("MOB_SUPPORTED_MFA_ENABLED", true); //if a mob supported mfa is set, a reset button for mfa may be shown
		}
		if(noSupportEnrollmentEnabled) {
			permitedFields.put("NO_SUPPORT_MFA_ENABLED", true);
		}
		if(shouldRemoveEnrollment) {
			permitedFields.put("NO_PRIM_MFC_ENABLED", true);
			if(permitedFields.has("AVILABLE_OPTIONS")){
				List<String> fields=new ArrayList<String>();
				// The options are read back as a JSONArray, and a new list is built without the
				// enrollment tab.
				JSONArray fieldsJSONArray = (JSONArray)permitedFields.get("AVILABLE_OPTIONS");
				for(int index = 0; index < fieldsJSONArray.length(); index++) {
					String field = (String)fieldsJSONArray.get(index);
					if(!field.equals(tabArray[0])) {
						fields.add(field);
					}
				}
				// If enrollment was the only option, the list becomes just the unavailable tab and
				// FORWARD moves there too.
				if(fields.size()<=0){
					fields.add(tabArray[2]);
					permitedFields.put("FORWARD", tabArray[2]);
				}
				permitedFields.put("AVILABLE_OPTIONS", fields);

			}
			if(permitedFields.has("FORWARD")){
           		String forward = permitedFields.optString("FORWARD",null);
           		// A FORWARD still pointing at the removed enrollment tab moves to change password,
           		// but only when the string flag is exactly "true".
           		if (forward.equals(tabArray[0]) && changePwd.equals("true")){
           			permitedFields.put("FORWARD", tabArray[1]);
           		}
           	}
		}
		
		
	}

	/**
	 * optString gives "" for a missing FORWARD, which matches no tab and falls through to the
	 * error URL.
	 */
	public static String getRequestedApi(JSONObject responseObj) throws JSONException{

		String forward = responseObj.optString("FORWARD");
		for(int i =0;i<urlArray.length;i++){
			// Example: FORWARD "ChangePwd" matches index 1 and returns
			// "ChangePasswordAPI?operation=changePassword".
			if(forward.equals(tabArray[i]))
			{
				return urlArray[i];
			}
		}
		return "AuthenticationAPI?operation=error";
	}

	public static void goToAuthorizedAPI(HttpServletRequest request,HttpServletResponse response) throws JSONException, ServletException, IOException{
		JSONObject responseObj = new JSONObject();
		HttpSession session = request.getSession();
		Long loginId = (Long)session.getAttribute("ADMP_SESSION_LOGIN_ID");
		// Session values are read without null checks and passed straight to getPermitedFileds.
		responseObj.put("PERMITED_FIELDS",getPermitedFileds(request,loginId,(String)session.getAttribute("USER_DN"),(ArrayList)session.getAttribute("userGroups")));
		String apiToCall;
		// An explicit mobile enroll-app redirect overrides the computed tab entirely.
		if(request.getParameter("REDIRECT_MOBILE_URI")!=null && request.getParameter("REDIRECT_MOBILE_URI").equalsIgnoreCase("/RestAPI/EnrollmentAPI?operation=enrollApp")) {
			apiToCall= "/RestAPI/EnrollmentAPI?operation=enrollApp";
		}else if("AuthenticationAPI?operation=error".equalsIgnoreCase(getRequestedApi((JSONObject)responseObj.get("PERMITED_FIELDS"))) && ((JSONObject)responseObj.get("PERMITED_FIELDS")).optBoolean("SHOW_BACKUP_VC_MANAGE")) {
			apiToCall= "MFARecoveryAPI?operation=generateBackupCode";
		}else {
			apiToCall= getRequestedApi((JSONObject)responseObj.get("PERMITED_FIELDS"));
		}
		// The target is relative for the computed APIs and absolute for the enroll-app case; the
		// dispatcher resolves both against the current request.
		RequestDispatcher disp = request.getRequestDispatcher(apiToCall);
		disp.forward(request, response);

	}

	public static String getLocale(long loginId,HttpServletRequest request){
		Locale locale = ResourceBundleMgr.getInstance().getClientLocale(Long.valueOf(loginId),request);
		// Locale.toString gives forms such as "en_US", or "en" when no country is set.
		String language = locale.toString();
		return language;
	}


	
	/**
	 * Builds the password properties for the user from the incoming request.
	 * @param loginName
	 * @param domainName
	 * @param policyId
	 * @param request
	 * @return JSONObject
	 * @throws Exception
	 */
	public static JSONObject getPasswordProperties(String loginName, String domainName, long policyId, HttpServletRequest request) throws Exception{
		
		// Filled by MFAUtil from the request, then extended with LOCALE before handing off to the
		// JSON overload.
		JSONObject requestObject = new JSONObject();
		MFAUtil.parseRequestForMFA(request, requestObject);

		// Falls back to login id 1 when the session has no login id, so the locale lookup always
		// gets a value.
		Long loginId = 1L;
		HttpSession session = request.getSession();
		if(session.getAttribute("ADMP_SESSION_LOGIN_ID") != null){
			loginId = ((Long) session.getAttribute("ADMP_SESSION_LOGIN_ID"));
		}
		
		requestObject.put("LOCALE", ResourceBundleMgr.getInstance().getClientLocale(loginId,request));
		return getPasswordProperties(loginName, domainName, policyId, requestObject);
		
	}
	
	public static JSONObject getPasswordProperties(String loginName, String domainName, long policyId, JSONObject requestObject) throws Exception{
		JSONObject PwdProperties = new JSONObject();
		Long minPwdAge =0L;
		Long minPwdAgeOrg = 0L;
		ArrayList colNames = new ArrayList();
		colNames.add("PASSWORD_STRENGTH");
		colNames.add("ENFORCE_PWD_HIS");
		colNames.add("ONLY_PWD_EXPIRED"); 
		colNames.add("HIDE_OLD_PWD");
		colNames.add("PREVENT_COPY_PASTE");

		// Reads the five policy columns in one call; later lines compare several of them to "1"
		// and expect them to be present.
		Hashtable colValues = APCUtil.getRequiredPCValues(policyId,colNames,"SSPSecurity");

		String pwdStrCh = (String) colValues.get("PASSWORD_STRENGTH");
		// Only the exact string "1" enables copy-paste prevention.
		Boolean preventCopyPaste = ((String) colValues.get("PREVENT_COPY_PASTE")).equals("1")?true:false;
		JSONObject fields = new JSONObject();
		// Fills fields with the policy's *_Custom settings and returns the forced level
		// separately.
		String forcedLevel = PPEHandler.getPasswordPolicy(policyId, fields);
		String appVersion=requestObject.optString("App-Version");
		// Native apps failing the 146/143 check get each listed flag collapsed to "-1" for "0" and
		// "1" for any other value; MIXED_CASE_Custom is taken from UPPER_CASE_Custom.
		if(requestObject.optBoolean("IS_NATIVE_APP")){
			//App version Check for Comatibilty
			if(appVersion !=null && !MobileUtil.isThisFeatureSupported(requestObject, Long.valueOf(146L), Long.valueOf(143L))){
				fields.put("START_WITH_ALPHA_Custom",fields.optString("START_WITH_ALPHA_Custom").equals("0")?"-1":"1");
				fields.put("MIXED_CASE_Custom",fields.optString("UPPER_CASE_Custom").equals("0")?"-1":"1");
				fields.put("PREVENT_REPEATED_CHARS_Custom",fields.optString("PREVENT_REPEATED_CHARS_Custom").equals("0")?"-1":"1");
				fields.put("UNICODE_CHARS_Custom",fields.optString("UNICODE_CHARS_Custom").equals("0")?"-1":"1");
				fields.put("INCREMENTAL_PWD_Custom",fields.optString("INCREMENTAL_PWD_Custom").equals("0")?"-1":"1");
				fields.put("PREVENT_CHARS_FRM_NAME_Custom",fields.optString("PREVENT_CHARS_FRM_NAME_Custom").equals("0")?"-1":"1");
			}
		}
		
		JSONArray ldapValuesArray = new JSONArray();

		// getString throws when the key is missing, so the policy must always supply this entry;
		// any value other than "0" loads the LDAP attribute values.
		if(!fields.getString("PREVENT_CHARS_FRM_NAME_Custom").equals("0"))
		{
			ldapValuesArray = PPEHandler.getPpeParams(policyId,loginName,"PPE_CONS_CHAR_RULE_LDAP_ATTRIBUTE");
			
		}
		PwdProperties.put("CUSTOM_LDAP_ATTR_VALUES",ldapValuesArray );
		minPwdAge = new Long("0");
		String complexity = null;
		try{
			String pso = UserUtil.getReqUserAttribute(loginName,domainName,"PSO_RESULTANT");
			// An empty or "-" attribute value counts as no PSO.
			boolean hasPSO = pso != null && !pso.equals("") && !pso.equals("-");

			Hashtable psoProp = DomainHandler.getPSOProp(domainName, pso, new String[] { "MIN_PWD_AGE", "PWD_COMPLEXITY" });

			// A PSO value wins over the domain policy. Its raw age is negative, so dividing by the
			// negative constant gives a positive count: -8640000000000 / -864000000000 = 10. The
			// value -1 maps to 0.
			if(hasPSO && psoProp.containsKey("MIN_PWD_AGE")){
				minPwdAge = (Long) psoProp.get("MIN_PWD_AGE");
				minPwdAgeOrg= (Long) psoProp.get("MIN_PWD_AGE");
				if(minPwdAge.longValue() != -1){
					minPwdAge = minPwdAge / -864000000000L;
				} else{
					minPwdAge=0L;
				}
				complexity = String.valueOf(psoProp.get("PWD_COMPLEXITY"));
			}
			else if (fields.optInt("SHOW_POLICY_REQUIREMENTS_Custom") != 1)
			{
				Properties resetPolicy = new Properties();
				resetPolicy = ADHandler.getPasswordPolicy(domainName, 1L);
				if(!resetPolicy.isEmpty())
				{
					// The domain value is used as given, without the scaling applied to PSO
					// values.
					minPwdAge =	Long.parseLong((String) resetPolicy.get("minPwdAge"));				
				}

				minPwdAgeOrg = minPwdAge;
				complexity = (String) resetPolicy.get("pwdProperties");
			}

		}
		catch (NativeException ae){
			// Lookup failures are printed only and leave the defaults of 0 and null.
			ae.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();
		}

		String enPwdHis = (String) colValues.get("ENFORCE_PWD_HIS");
		String onlyPwdExp = (String) colValues.get("ONLY_PWD_EXPIRED"); 
		String hideOldPwd = (String) colValues.get("HIDE_OLD_PWD");
		Boolean isUserPwdExp = false;
		// Expiry is queried only when the policy restricts change to expired passwords; otherwise
		// USER_PWD_EXPIRED is false.
		if(onlyPwdExp.equals("1"))
		{
			isUserPwdExp = SelfServiceHandler.isUserPasswordExpired(loginName, domainName).booleanValue();
		}
		Boolean isUserCantCP = ADHandler.checkCantChangePassword(domainName, 1L, loginName);
		Boolean isPwdNevExp = ADHandler.checkPasswordNeverExpires(domainName, 1L, UserUtil.getSID(domainName, loginName));

		PwdProperties.put("ENFORCE_PWD_HIS",enPwdHis);
		PwdProperties.put("ONLY_PWD_EXPIRED",onlyPwdExp );
		PwdProperties.put("HIDE_OLD_PWD",hideOldPwd );
		PwdProperties.put("USER_PWD_EXPIRED",isUserPwdExp);
		PwdProperties.put("USER_CANT_CP", isUserCantCP);
		PwdProperties.put("PWD_NEVER_EXPIRED",isPwdNevExp);
		PwdProperties.put("MIN_PWD_AGE",minPwdAge);
		PwdProperties.put("MIN_PWD_AGE_ORG",Math.abs(minPwdAgeOrg));
		PwdProperties.put("PWD_COMPLEXITY",complexity);
		PwdProperties.put("PASSWORD_STRENGTH",pwdStrCh);
		PwdProperties.put("FORCED_LEVEL",forcedLevel);
		PwdProperties.put("PREVENT_COPY_PASTE",preventCopyPaste);
		PwdProperties.put("PASSWORD_STRENGTHENER",fields);
		
		// These three steps run in this order; setPwdStrengthener runs last and stores fields
		// again, after its own change to FORCE_LEVEL_Custom.
		setDictWord(PwdProperties, fields,requestObject.optString("APP_VERSION"),requestObject.optBoolean("IS_NATIVE_APP"));
		setCustomText(PwdProperties, policyId, requestObject);
		setPwdStrengthener(PwdProperties, fields,requestObject.optBoolean("IS_NATIVE_APP"));
		PwdProperties.put("Build_No",CommonUtil.getBuildNumber());
		
		return PwdProperties;
	}

	private static void setDictWord(JSONObject pwdProp, JSONObject pwdPolicy, String appVersion, boolean isNativeApp) throws Exception{
		// Dictionary words are sent only to native apps whose converted version is at least 121.
		if(isNativeApp && appVersion !=null){
			Long version= MobileUtil.convertVersionToLong(appVersion);
			if(version >= 121L){
					pwdProp.put("DICT_WORDS",PPEHandler.getDictWords(pwdPolicy, false));
			}
		}
	}

	private static void setCustomText(JSONObject pwdProp, long policyId, JSONObject requestObject) throws Exception{
		// Mobile browsers and native apps both receive the MOB text set; everything else receives
		// WEB.
		String clientAgent="WEB";
		if(requestObject.optBoolean("IS_MOBILE") || requestObject.optBoolean("IS_NATIVE_APP") ){
			clientAgent= "MOB";
		}
		JSONObject custom_text = new JSONObject();
			ADSSPResourceBundle rb = com.calvodex.adssp.server.i18n.ResourceBundleMgr.getInstance().getBundle(requestObject);
			PPEHandler.getCustomMsgText(policyId, clientAgent, custom_text,rb);
		
		// An empty text set leaves CUSTOM_TEXT unset in the result.
		if(custom_text.length()!=0){
			//Replace %count% to {0} for mobile client safely. Else skip the replacement step. Do not break the flow
			try{
				Iterator keys =custom_text.keys();
				String key=null;
				while(keys.hasNext()){
					 key = (String) keys.next();
					 // Rewrites every placeholder in each value, so "at least %count% chars"
					 // becomes "at least {0} chars"; failures are printed and the remaining values
					 // are left as they were.
					 custom_text.put(key, custom_text.optString(key).replaceAll("%count%", "{0}"));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			
			
			String appVersion=requestObject.optString("APP_VERSION");
			//App version Check for Comatibilty
			if(requestObject.optBoolean("IS_NATIVE_APP") && appVersion !=null && !MobileUtil.isThisFeatureSupported(requestObject, Long.valueOf(146L), Long.valueOf(143L))){
				JSONObject default_text = new JSONObject();
				// Each rule not marked "-1" takes the next position from 0. Example: MAX_LEN "-1",
				// MIN_LEN "8", SPL "-1", START_WITH_ALPHA "1" give -1, 0, -1, 1.
				int count =-1;
				default_text.put("MAX_LEN_MOB","Maximum length should not exceed");
				default_text.put("MAX_LEN_POS_M",(custom_text.optString("MAX_LEN_POS_M").equals("-1"))?"-1":++count);
				default_text.put("MIN_LEN_MOB","Minimum length should be at least");
				default_text.put("MIN_LEN_POS_M",(custom_text.optString("MIN_LEN_POS_M").equals("-1"))?"-1":++count);
				default_text.put("NO_OF_SPL_CHARS_MOB","Number of special characters to include");
				default_text.put("NO_OF_SPL_CHARS_POS_M",(custom_text.optString("NO_OF_SPL_CHARS_POS_M").equals("-1"))?"-1":++count);
				default_text.put("START_WITH_ALPHA_MOB","Must start with a letter");
				default_text.put("START_WITH_ALPHA_POS_M",(custom_text.optString("START_WITH_ALPHA_POS_M").equals("-1"))?"-1":++count);
				default_text.put("MIXED_CASE_MOB","Must contain both upper and lowercase characters");
				// Mixed case reads its marker from UPPER_CASE_POS_M, matching the flag mapping in
				// getPasswordProperties.
				default_text.put("MIXED_CASE_POS_M",(custom_text.optString("UPPER_CASE_POS_M").equals("-1"))?"-1":++count);
				default_text.put("NUMERAL_REQ_MOB","Number of numerals to include");
				default_text.put("NUMERAL_REQ_POS_M",(custom_text.optString("NUMERAL_REQ_POS_M").equals("-1")) ? "-1" : ++count);
				default_text.put("PALINDROME_REQ_MOB","Must not be a palindrome");
				default_text.put("PALINDROME_REQ_POS_M",(custom_text.optString("PALINDROME_REQ_POS_M").equals("-1")) ? "-1" : ++count);
				default_text.put("PREVENT_REPEATED_CHARS_MOB","Must not contain any character more than twice consecutively");
				default_text.put("PREVENT_REPEATED_CHARS_POS_M",(custom_text.optString("PREVENT_REPEATED_CHARS_POS_M").equals("-1")) ? "-1" : ++count);
				default_text.put("PREVENT_CHARS_FRM_NAME_MOB","Must not have 5 consecutive characters from username");
				default_text.put("PREVENT_CHARS_FRM_NAME_POS_M",(custom_text.optString("PREVENT_CHARS_FRM_NAME_POS_M").equals("-1")) ? "-1" : ++count);
				default_text.put("EXCLUDED_WORDS_MOB","Must not contain restricted patterns");
				default_text.put("EXCLUDED_WORDS_POS_M",(custom_text.optString("EXCLUDED_WORDS_POS_M").equals("-1")) ? "-1" : ++count);
				default_text.put("INCREMENTAL_PWD_MOB","Must not contain 5 consecutive characters from your old password");
				default_text.put("INCREMENTAL_PWD_POS_M",(custom_text.optString("INCREMENTAL_PWD_POS_M").equals("-1")) ? "-1" : ++count);
				default_text.put("UNICODE_CHARS_MOB","Must contain at least one unicode character");
				default_text.put("UNICODE_CHARS_POS_M",(custom_text.optString("UNICODE_CHARS_POS_M").equals("-1")) ? "-1" : ++count);
				default_text.put("PASS_PHRASE_LENGTH_MOB","You can ignore complexity rules if password length is at least");
				default_text.put("PASS_PHRASE_LENGTH_POS_M",(custom_text.optString("PASS_PHRASE_LENGTH_POS_M").equals("-1")) ? "-1" : ++count);
		
				pwdProp.put("CUSTOM_TEXT",default_text);
			}
			else{
				pwdProp.put("CUSTOM_TEXT",custom_text);
			}
		}
	}


	private static void setPwdStrengthener(JSONObject pwdProp, JSONObject pwdPolicy, boolean isNativeApp) throws Exception{
		// Mask keeping only the lowest bit of the forced level.
		int CUSTOM_LEVEL_BIT = 1;
		String  force = pwdPolicy.optString("FORCE_LEVEL_Custom", null);
		if(isNativeApp) {
			// Native apps need FORCE_LEVEL_Custom to be present and numeric; a null or non-numeric
			// value throws here. Example: "3" & 1 gives "1", and "2" gives "0".
			int enabledForceLevelBit= Integer.valueOf(force);
			pwdPolicy.put("FORCE_LEVEL_Custom", String.valueOf(enabledForceLevelBit & CUSTOM_LEVEL_BIT));
		}
		pwdProp.put("PASSWORD_STRENGTHENER",pwdPolicy);
	}

	
	/**
	 * Builds a status object; it stays empty when no message is given.
	 * @param message
	 * @param severity
	 * @param type
	 * @param source
	 * @return JSONObject
	 * @throws JSONException
	 */
	
	public static JSONObject getStatusObject(String message, String severity,String type,String source) throws JSONException{
		JSONObject status = new JSONObject();
		// A null or empty message returns an empty object, so callers cannot tell which type,
		// source or severity was asked for.
		if(message!= null && !message.equals(""))
		{
			status.put("TYPE",type);
			status.put("SOURCE",source);
			status.put("DISPLAY_MESSAGE",message);
			status.put("SEVERITY",severity);
		}
		return status;

	}
	/**
	 * Maps an error code to its status properties.
	 * @param errorCode
	 * @return Properties
	 */
	public static Properties getFormattedStatus(String errorCode)
	{
		Properties statusProp = new Properties();
		try {
			// If codes need to add add it here
			if(errorCode.equals("00001007")){
				statusProp.put("STATUS", getStatusArray(getStatusObject("adssp.common.error.not_authorized", "SEVERITY_HIGH","ERROR","ACTIVE DIRECOTRY")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusProp;
	}

	/**
	 * Checks whether the response object is already available or not
	 * @param request
	 * @return JSONObject
	 */
	public static JSONObject getResponseObject(HttpServletRequest request){
		// Reuses a response stored earlier on this request so later steps add to it rather than
		// replace it.
		if(request.getAttribute("RESPONSE")!= null){
			return (JSONObject) request.getAttribute("RESPONSE");
		}
		return new JSONObject(); 
	}

	/**
	 * Removes all the secure values from the response object
	 * @param responseObj
	 */
	public static void removeSecureValues(JSONObject responseObj){
		// Removes these three identifier keys from the top level only; nested objects keep theirs.
		String secureParams[] = {"OBJECT_GUID","USER_DN","OBJECT_SID"};
		for(int index = 0; index < secureParams.length; index++){
			responseObj.remove(secureParams[index]);

		}
	}
	/**
	 * Sets the response object to the request
	 * @param request
	 * @param responseObj
	 */
	public static void setResponseObjet(HttpServletRequest request, JSONObject responseObj){
		// Stripping happens before storage, so anything read back through getResponseObject lacks
		// these keys.
		removeSecureValues(responseObj);
		request.setAttribute("RESPONSE", responseObj);
	}

	/**
	 * Marks the session status invalid unless the request is for authentication or user verification
	 * @param request
	 * @param responseObj
	 * @return Boolean
	 * @throws JSONException
	 */
	public static Boolean isRequestValid(HttpServletRequest request, JSONObject responseObj) throws JSONException{
		// Authentication calls and the verifyUser call return false and leave the response
		// untouched; any other URI marks the session INVALID and returns true.
		if(request.getRequestURI().startsWith("/api/Authentication") || (request.getRequestURI().startsWith("/api/PasswordSelfService") &&  request.getParameter("apiToCall") != null && request.getParameter("apiToCall").equals("verifyUser"))){
			return false;
		}
		responseObj.put("SESSION_STATUS","INVALID");
		return true;
	}

	/**
	 * Builds the license error response and sets it on the request
	 * @param request
	 * @return JSONObject
	 * @throws JSONException
	 */
	public static JSONObject setLicenseError(HttpServletRequest request) throws JSONException{
		JSONObject responseObj = new JSONObject();
		// Uses the same single-entry array shape that getStatusArray produces, and replaces any
		// RESPONSE already on the request.
		JSONObject status = getStatusObject("adssp.common.text.license_msg_components","SEVERITY_HIGH","ERROR", "ACTIVE DIRECTORY");
		JSONArray statusArray = new JSONArray();
		statusArray.put(status);
		responseObj.put("STATUS",statusArray);
		request.setAttribute("RESPONSE",responseObj);
		return responseObj;
	}

	/**
	 * Gets the status object and returns the status array
	 * @param status
	 * @return JSONArray
	 */
	public static JSONArray getStatusArray(JSONObject status){
		JSONArray statusArray = new JSONArray();
		statusArray.put(status);
		return statusArray;
	}

	/**
	 * To check Whether the user session is valid
	 * @param request
	 * @return boolean
	 */
	public static boolean isValidUserSession(HttpServletRequest request) throws Exception{
		HttpSession session = request.getSession();
		Long loginId = ((Long) session.getAttribute("ADMP_SESSION_LOGIN_ID"));
		// The session must hold a login id; the login details are looked up for it.
		Properties domainDetails = ADAuthHandler.getLoginUserDetails(loginId);
		String domainName = domainDetails.getProperty("LOGIN_DOMAIN_NAME");
		String loginName = domainDetails.getProperty("LOGIN_NAME");
		// Missing domain or login name ends the session, so a later getSession call on this client
		// starts a new one.
		if(domainName == null  || loginName == null){
			session.invalidate();
			return false;
		}
		return true;
	}

	public static boolean isMobileAppURIAuthenticated(HttpServletRequest request){
		HttpSession session = request.getSession();
		// getSession() without an argument creates a session when none exists, and a new session
		// has no login id, so this returns false.
		return session.getAttribute("ADMP_SESSION_LOGIN_ID") != null;
	}

}
