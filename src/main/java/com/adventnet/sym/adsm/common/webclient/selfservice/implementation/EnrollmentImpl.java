/*
 * Drives the self-service MFA enrollment screen. One path describes which verification methods the
 * user's policy offers, and the other validates and saves what the user submits. excute derives a
 * 1L/0L flag per method from the policy's enrollment token and stores the flags, with contact
 * formats and identity settings, as the Properties object enrollmentProps in the HTTP session. It
 * then calls loadValues to fill request and session attributes, which loadFromRequest copies into
 * the JSON response. register reads enrollmentProps back from the session, so excute must already
 * have run in that session; it processes each submitted method block in a fixed order and audits
 * every outcome.
 */
package com.adventnet.sym.adsm.common.webclient.selfservice.implementation;

import com.adventnet.sym.adsm.common.server.admin.AuditAPI;
import com.adventnet.sym.adsm.common.server.admin.PolicyHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAuthHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADMPUserHandler;
import com.adventnet.sym.adsm.common.server.configuration.APCModuleHandler;
import com.adventnet.sym.adsm.common.server.configuration.IdentityVerifyHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mobile.MobileUtil;
import com.adventnet.sym.adsm.common.server.tfa.DuoWebAuthenticator;
import com.adventnet.sym.adsm.common.server.tfa.MobileOneAuthHandler;
import com.adventnet.sym.adsm.common.server.tfa.TFAHandler;
import com.adventnet.sym.adsm.common.server.util.APCUtil;
import com.adventnet.sym.adsm.common.server.util.AgentSchedulerUtil;
import com.adventnet.sym.adsm.common.server.util.StrUtil;
import com.adventnet.sym.adsm.common.server.util.UserUtil;
import com.adventnet.sym.adsm.common.webclient.api.ADSSPAPIUtil;
import com.adventnet.sym.adsm.common.webclient.api.selfservice.enrollment.EnrollmentConstants;
import com.adventnet.sym.adsm.common.webclient.selfservice.FIDORegister;
import com.adventnet.sym.adsm.common.webclient.selfservice.MobileAuthRegister;
import com.adventnet.sym.adsm.common.webclient.selfservice.QARegister;
import com.adventnet.sym.adsm.common.webclient.selfservice.VCRegister;
import com.adventnet.sym.adsm.common.webclient.selfservice.YubikeyAuthRegister;
import com.adventnet.sym.adsm.common.webclient.selfservice.interfaces.Enrollment;
import com.adventnet.sym.adsm.common.webclient.util.ImageUtil;
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.common.i18n.I18N;
import com.calvodex.ads.fw.logforward.LogForwarderAPI;
import com.calvodex.ads.fw.mobile.pushnotification.PNEnrollmentHandler;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.adssp.server.authorization.ADSSPRoleHandler;
import com.calvodex.adssp.server.authorization.PrivilegeAuthorizer;
import com.calvodex.adssp.server.configuration.mfa.MFAConfigurationHandler;
import com.calvodex.adssp.server.configuration.mfa.MFAUtil;
import com.calvodex.adssp.server.exception.ADSSPException;
import com.calvodex.adssp.server.mfa.audit.MFAAudit;
import com.calvodex.adssp.server.mfa.authenticators.CustomTOTPAuthenticator;
import com.calvodex.adssp.server.mfa.authenticators.DUOAuthenticator;
import com.calvodex.adssp.server.mfa.authenticators.FIDOAuthenticator;
import com.calvodex.adssp.server.mfa.authenticators.MicrosoftAuthenticator;
import com.calvodex.adssp.server.mfa.authenticators.YubiKeyAuthenticator;
import com.calvodex.adssp.server.mfa.authenticators.ZohoOneAuthenticator;
import com.calvodex.adssp.server.mfa.util.TOTPUtil;
import com.calvodex.adssp.server.reports.ReportUtil;
import com.calvodex.adssp.server.selfservice.enrollment.EnrollmentHandler;
import com.calvodex.adssp.server.selfservice.enrollment.EnrollmentToken;
import com.calvodex.adssp.server.util.ADSSPPersUtil;
import com.calvodex.adssp.server.util.StringUtil;
import com.calvodex.adssp.server.util.TabCustomization;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields: every per-user value lives in HttpSession or HttpServletRequest
 * attributes. The attribute names must match exactly between excute, register, loadValues and
 * loadFromRequest. loadValues, getCustomizedStatus and enrollAppForPushNotification are static and
 * need no instance.
 */
public class EnrollmentImpl implements Enrollment,EnrollmentConstants
{
	private static Logger logger = Logger.getLogger(EnrollmentImpl.class.getName());
	/**
	 * Runs the main excute, then replaces the QUESTION_TEXT resource key of each predefined
	 * question with its text from the adssp/ApplicationResources bundle for the client locale.
	 * With changeAllKeysToValue false, the keys adssp.xml.qadesign.alert_select_qn and
	 * admin.pre.questions.q0 stay untranslated; with true, every key is looked up. Any exception,
	 * such as a key missing from the bundle or a list element that is not Properties, is printed.
	 * The response is then returned as far as it got.
	 */
	public JSONObject excute(HttpServletRequest request, Boolean changeAllKeysToValue) throws JSONException {
		JSONObject responseObj = null;
		try {
			responseObj = excute(request);
			HttpSession session = request.getSession();
			Long loginId = (Long) session.getAttribute("ADMP_SESSION_LOGIN_ID");
			Locale locale = ResourceBundleMgr.getInstance().getClientLocale(loginId, request);
			ADSResourceBundle rb = I18N.getInstance().getBundle("adssp/ApplicationResources", locale);
			/* changing if pre defined question values are in key format */
			if (responseObj.has("PREDEFINED_QUESTION_LIST")) {
				// The list is the preDefinedSet request attribute that loadFromRequest copied into
				// the response. Each element is a Properties object changed in place, so questions
				// translated before a later failure keep their new text.
				ArrayList preDefinedList = (ArrayList) responseObj.get("PREDEFINED_QUESTION_LIST");
				for (int i = 0; i < preDefinedList.size(); i++) {
					Properties quesObj = (Properties) preDefinedList.get(i);
					String quesKey = quesObj.getProperty("QUESTION_TEXT");
					// if existing secret question text is assigned 'select a question' key symbol to be excluded
					if (changeAllKeysToValue || (!changeAllKeysToValue && !quesKey.equals("adssp.xml.qadesign.alert_select_qn") && !quesKey.equals("admin.pre.questions.q0"))) {
						String quesValue = rb.getString(quesKey);
						quesObj.setProperty("QUESTION_TEXT", quesValue);
						preDefinedList.set(i, quesObj);
					}
				}
				responseObj.put("PREDEFINED_QUESTION_LIST", (Object) preDefinedList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseObj;
	}

	/**
	 * Builds the enrollment page model for the logged-in user from ADMP_SESSION_LOGIN_ID and
	 * POLICY_ID in the session. It stores per-method flags, contact formats and identity settings
	 * as enrollmentProps, then calls loadValues and loadFromRequest. An exception in that phase is
	 * logged, placed in the errMsg request attribute and resets forward to settings. The method
	 * still goes on to set FORCE_ENROLL, IS_ENROLLED, STATUS and the mobile app settings, so
	 * callers receive those keys in every case that does not throw JSONException.
	 */
	@Override
	public JSONObject excute(HttpServletRequest request) throws JSONException
	{
		JSONObject jObject = new JSONObject();

		HttpSession session=request.getSession();
		String forward = "settings";
		Boolean isReg=null;
		Long loginId=null;
		String isEnroll=null;
		try{
			Properties enrollmentProps = new Properties();
			// A domain user acting as technician is sent to adminEnrollment instead of settings.
			// The login id read here is also passed to the user-detail, enrollment-status and
			// loadValues calls below.
			loginId=(Long)session.getAttribute("ADMP_SESSION_LOGIN_ID");
			Boolean isDUAsTech = ADMPUserHandler.isDomainUserTechnician(loginId);
			if(isDUAsTech)
				forward = "adminEnrollment";
			Long policyId=(Long)session.getAttribute("POLICY_ID");
			// Here the token is built with an empty JSONObject as its request context, while
			// register passes the parsed request. getEnabledAuths supplies the id list that every
			// 1L/0L flag below is tested against.
			EnrollmentToken enrollmentToken = EnrollmentHandler.getProductEnrollmentToken(loginId,policyId,new JSONObject());
			List<Long> enabledAuths = enrollmentToken.getEnabledAuths();
			JSONObject json=APCModuleHandler.getModuleFlagValues(policyId,"ENROLLMENT");
			
			// isEnrolled returns a String, and only the exact value true makes isReg true. The raw
			// string is returned as IS_ENROLLED, which stays null when anything before this call
			// throws.
			isEnroll = com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.isEnrolled(loginId,request);
			isReg=isEnroll.equals("true");
			boolean isMFASupported = true;
			// For native app requests the one-auth token details are validated and set on the
			// request before anything else reads them. A web request skips both calls, and
			// isMFASupported keeps its initial true.
			if (MobileUtil.isNativeApp(request)) {
				// calling for setting one auth details if any for native app
				MobileOneAuthHandler.validateAndSetOneAuthTokenDetails(request);
				isMFASupported = MobileUtil.isMFASupportedApp(request);
			}
			
			Properties dNDet = ADAuthHandler.getLoginUserDetails(loginId);
			String domainName = (String) dNDet.getProperty("LOGIN_DOMAIN_NAME");
			String logonName = (String) dNDet.getProperty("LOGIN_NAME");
			ArrayList colNames = new ArrayList();
			json=APCModuleHandler.getModuleFlagValues(policyId,"ID_VERIFICATIONS");
			colNames.add("MOBILE_FORMAT");
			colNames.add("MAIL_FORMAT");
			colNames.add("EMAIL_DOMAIN_RESTRICT_TYPE");
			colNames.add("MOBILE_FORMAT_RESTRICT_TYPE");
			// Reads the four SSPSecurity policy columns in one call. The two restrict types must
			// parse as numbers: a missing or non-numeric value throws NumberFormatException here.
			// That ends the try block before enrollmentProps is stored in the session, so the
			// response then carries whatever an earlier call stored.
			Hashtable colValues=APCUtil.getRequiredPCValues(policyId,colNames,"SSPSecurity");
			String mobileFormat = (String)colValues.get("MOBILE_FORMAT");
			String mailFormat = (String)colValues.get("MAIL_FORMAT");
			Long emailDomainRestrictType = Long.parseLong((String)colValues.get("EMAIL_DOMAIN_RESTRICT_TYPE"));
			Long mobileFormatRestrictType = Long.parseLong((String)colValues.get("MOBILE_FORMAT_RESTRICT_TYPE"));
			// Each flag is 1L when its method id is in the enabled list and 0L otherwise. They are
			// boxed Long because register and loadValues cast them back to Long and compare them
			// with equals(1L), which an Integer would fail. VC_ENABLED covers two ids: a policy
			// that enables only the SMS id still yields 1L.
			Long isSQAEnabled = enabledAuths.contains(MFAConfigurationHandler.SQA_VERIFICATION_ID) ? 1L:0L;
			Long isVCEnabled = (enabledAuths.contains(MFAConfigurationHandler.MAIL_VERIFICATION_ID) || enabledAuths.contains(MFAConfigurationHandler.SMS_VERIFICATION_ID)) ? 1L:0L;
			Long isAuthEnabled = enabledAuths.contains(MFAConfigurationHandler.AUTHENTICATOR_VERIFICATION_ID) ?1L:0L;
			Long isDuoEnabled = enabledAuths.contains(MFAConfigurationHandler.DUO_VERIFICATION_ID) ?1L:0L;
			Long isRsaEnabled = enabledAuths.contains(MFAConfigurationHandler.RSA_VERIFICATION_ID) ?1L:0L;
			Long isRADIUSEnabled = enabledAuths.contains(MFAConfigurationHandler.RADIUS_VERIFICATION_ID) ?1L:0L;
			Long isPushEnabled = enabledAuths.contains(MFAConfigurationHandler.PN_VERIFICATION_ID) ?1L:0L;
			Long isFPEnabled = enabledAuths.contains(MFAConfigurationHandler.FINGER_PRINT_VERIFICATION_ID) ?1L:0L;
			Long isQREnabled = enabledAuths.contains(MFAConfigurationHandler.QR_CODE_VERIFICATION_ID) ?1L:0L;
			Long isTotpEnabled = enabledAuths.contains(MFAConfigurationHandler.TOTP_VERIFICATION_ID) ?1L:0L;
			Long isSAMLIDPEnabled = enabledAuths.contains(MFAConfigurationHandler.SAML_IDP_VERIFICATION_ID) ?1L:0L;
			Long isADQuestionsEnabled = enabledAuths.contains(MFAConfigurationHandler.AD_SQA_VERIFICATION_ID) ?1L:0L;
			Long isMSAuthEnabled = enabledAuths.contains(MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID) ? 1L:0L;
			Long isYKAuthEnabled = enabledAuths.contains(MFAConfigurationHandler.YUBIKEY_AUTH_VERIFICATION_ID) ? 1L:0L;
			Long isZohoOneAuthEnabled = enabledAuths.contains(MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID) ? 1L:0L;
			Long isSmartCardAuthEnabled = enabledAuths.contains(MFAConfigurationHandler.SMART_CARD_VERIFICATION_ID) ? 1L:0L;
			Long isCustomTOTPAuthEnabled = enabledAuths.contains(MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID) ? 1L:0L;
			Long isAzureNPSMFAEnabled = enabledAuths.contains(MFAConfigurationHandler.AZURE_NPS_MFA_VERIFICATION_ID)?1L:0L;
			Long isFIDOAuthEnabled = enabledAuths.contains(MFAConfigurationHandler.FIDO_AUTH_VERIFICATION_ID)?1L:0L;
			
			// if not supported for older self service app
			if(MobileUtil.isNativeApp(request) && !MobileUtil.isThisFeatureSupported(request, 163L, 158L) && TOTPUtil.isHardwareToken(enrollmentToken.getPolicyId())){
				isCustomTOTPAuthEnabled =0L ;
			}
			
			// Only when DUO_WEB is enabled does the response carry LOGIN_ID and DUO_ENROLLED, and
			// TFAHandler adds that method's parameters to the request and to jObject. These keys
			// are written before loadFromRequest adds the rest to the same object, so they remain
			// in the response.
			if(isDuoEnabled.longValue()==1){
				jObject.put("LOGIN_ID", loginId);
				jObject.put("DUO_ENROLLED", enrollmentToken.isEnrolled(MFAConfigurationHandler.DUO_VERIFICATION_ID));
				TFAHandler.setPropsinRequest(request, policyId, "DuoWebAuthenticator", "DUOWEB", jObject);
				request.setAttribute("LOGIN_NAME",logonName);
				request.setAttribute("DOMAIN_NAME",domainName);					
			}
			
			//Identity List
			ArrayList verifyId = IdentityVerifyHandler.getMandatoryVerifyList(policyId, request);
			// FORCE_ALL_IDENTITY is 1L when the policy names at least one mandatory verification
			// method, and 0L when that list is empty.
			Long forceAllIdent = verifyId.size()==0?0L:1L;
			json = APCModuleHandler.getModuleFlagValues(policyId, "VERIFICATION_CODE");
			// The four VERIFICATION_CODE flags arrive as strings and are parsed into Long.
			// register reads ENABLE_SEC_MAIL and ENABLE_SEC_MOBILE again to decide whether
			// secondary contacts may be saved and which status message to show.
			Long forceSecMail = new Long((String) json.get("FORCE_SEC_MAIL"));
			Long forceSecMobile = new Long((String) json.get("FORCE_SEC_MOBILE"));
			Long enSecMail = new Long((String) json.get("ENABLE_SEC_MAIL"));
			Long enSecMobile = new Long((String) json.get("ENABLE_SEC_MOBILE"));
			
			//Load MulByte Char Disabled
			colNames.clear();
			colNames.add("PREVENT_MUL_BYTE_CHAR");
			colValues=APCUtil.getRequiredPCValues(policyId,colNames,"SSPQASettings");
			// PREVENT_MUL_BYTE_CHAR from SSPQASettings is parsed to a Long and sent as
			// isMulByteDisabled. It goes in first, so it is present even when both format keys
			// below are left out.
			Long isMulByteDisabled = new Long((String)colValues.get("PREVENT_MUL_BYTE_CHAR"));
			enrollmentProps.put("isMulByteDisabled", isMulByteDisabled);
			//MobileNumFormat
			if(mobileFormat!=null){
				// Example: a stored format string a,b sent to a native app without multiple-format
				// support becomes a. Web clients and newer apps receive the full comma-separated
				// string.
				if(mobileFormat.contains(",") && MobileUtil.isNativeApp(request) && !MobileUtil.isMultipleMobFormatSupported(request)) {
					String[] mobileFormatArray = mobileFormat.split(",");
					mobileFormat = mobileFormatArray[0];
				}
				// An empty format is not stored, and its restrict type is then left out too, so
				// the two keys are present together or not at all. The mail format below follows
				// the same rule.
				if(mobileFormat.length()>0) {
					enrollmentProps.put("mobileFormat", mobileFormat);
					enrollmentProps.put("MOBILE_FORMAT_RESTRICT_TYPE", mobileFormatRestrictType);
				}
			}
			if(mailFormat!=null){
				if(mailFormat.length()>0) {
					enrollmentProps.put("mailFormat", mailFormat);
					enrollmentProps.put("EMAIL_DOMAIN_RESTRICT_TYPE", emailDomainRestrictType);
				}
			}
			
			//Old Mobile App Check
			if(MobileUtil.isNativeApp(request) && !MobileUtil.isThisFeatureSupported(request, 154L, 152L)) {
				enrollmentProps.put("ENABLE_SEC_MAIL_MOBILE",(enSecMail == 1 || enSecMobile == 1)?1:0);
				enrollmentProps.remove("mobileFormat");
			}
			
			// The user's objectGUID is read from the directory record for the login's domain and
			// logon name and sent as OBJECT_GUID.
			Properties prop = UserUtil.getUserData(domainName, logonName);
			String guid = prop.getProperty("objectGUID");
			
			enrollmentProps.put("ENABLE_MOBILE_AUTH", isAuthEnabled);
			enrollmentProps.put("SQA_ENABLED", isSQAEnabled);
			enrollmentProps.put("VC_ENABLED", isVCEnabled);
			enrollmentProps.put("DUO_WEB", isDuoEnabled);
			enrollmentProps.put("RSA", isRsaEnabled);
			enrollmentProps.put("AD_SECURITY_QUESTION", isADQuestionsEnabled);
			enrollmentProps.put("RADIUS", isRADIUSEnabled);
			enrollmentProps.put("PUSH_NOTIFICATION_AUTH", isPushEnabled);
			
			enrollmentProps.put("FINGER_PRINT_AUTH", isFPEnabled);
			enrollmentProps.put("QR_CODE_AUTH", isQREnabled);
			enrollmentProps.put("TOTP_AUTH", isTotpEnabled);
			enrollmentProps.put("SAML_IDP_AUTH", isSAMLIDPEnabled);
			enrollmentProps.put("MS_AUTH", isMSAuthEnabled );
			enrollmentProps.put("ZOHO_ONE_AUTH", isZohoOneAuthEnabled );
			enrollmentProps.put("YK_AUTH", isYKAuthEnabled );
			enrollmentProps.put("SC_AUTH", isSmartCardAuthEnabled );
			enrollmentProps.put("CUSTOM_TOTP_AUTH", isCustomTOTPAuthEnabled);
			enrollmentProps.put("AZURE_NPS_MFA", isAzureNPSMFAEnabled);
			enrollmentProps.put("FIDO_AUTH", isFIDOAuthEnabled);
			
			enrollmentProps.put("POLICY_ID", policyId);
			enrollmentProps.put("LOGIN_NAME", logonName);
			enrollmentProps.put("DOMAIN_NAME", domainName);
			enrollmentProps.put("FORCE_SEC_MAIL", forceSecMail);
			enrollmentProps.put("FORCE_SEC_MOBILE", forceSecMobile);
			enrollmentProps.put("ENABLE_SEC_MAIL", enSecMail);
			enrollmentProps.put("ENABLE_SEC_MOBILE", enSecMobile);
			enrollmentProps.put("OBJECT_GUID",guid);
			enrollmentProps.put("FORCE_ALL_IDENTITY",forceAllIdent);
			enrollmentProps.put("VERIFICATION_DETAILS",IdentityVerifyHandler.getIdentityDetails(policyId, request, false));
			
			JSONObject responseObject = new JSONObject();
			JSONObject requestObject = new JSONObject();
			// IS_ABLE_TO_REMOVE_* is computed only for the four mobile-app methods that are
			// enabled; a disabled method gets no such key. The same requestObject and
			// responseObject are passed to each call.
			if(isPushEnabled.longValue() == 1){
				enrollmentProps.put("IS_ABLE_TO_REMOVE_PUSH", EnrollmentHandler.isAbleToRemove(enrollmentToken, IdentityVerifyHandler.PN_VERIFICATION_ID, enrollmentToken.getPolicyId(),requestObject,responseObject));	
			}
			if(isQREnabled.longValue() == 1){
				enrollmentProps.put("IS_ABLE_TO_REMOVE_QR", EnrollmentHandler.isAbleToRemove(enrollmentToken, IdentityVerifyHandler.QR_CODE_VERIFICATION_ID, enrollmentToken.getPolicyId(),requestObject,responseObject));
			}
			if(isTotpEnabled.longValue() == 1){
				enrollmentProps.put("IS_ABLE_TO_REMOVE_TOTP", EnrollmentHandler.isAbleToRemove(enrollmentToken, IdentityVerifyHandler.TOTP_VERIFICATION_ID, enrollmentToken.getPolicyId(),requestObject,responseObject));
			}
			if(isFPEnabled.longValue() == 1){
				enrollmentProps.put("IS_ABLE_TO_REMOVE_FP", EnrollmentHandler.isAbleToRemove(enrollmentToken, IdentityVerifyHandler.FINGER_PRINT_VERIFICATION_ID, enrollmentToken.getPolicyId(),requestObject,responseObject));
			}
					
			
			// Must be stored before loadValues runs, because loadValues reads enrollmentProps back
			// from the session rather than taking it as an argument. register depends on the same
			// session value when the user submits the page.
			session.setAttribute("enrollmentProps", enrollmentProps);
			//Loading All the values 
			loadValues(request, policyId, loginId);
			// loadFromRequest adds its keys to jObject and returns that same object, so keys set
			// earlier, such as the DUO_WEB ones, remain in the response.
			jObject = loadFromRequest(request, jObject);
		}catch(Exception e){
			forward = "settings";
			request.setAttribute("errMsg",e.getMessage());

			logger.log(Level.INFO,"Exception while calling excute"+e);
		}
		
		String action= request.getParameter("action");
		
		//forcing enroll case
		String uri = (String) request.getAttribute("javax.servlet.forward.request_uri");
		// Enrollment is forced when action is authorization or when the request was forwarded from
		// /AdminSelfService.do, read from the standard servlet forward attribute. The forceEnroll
		// session value written here, 1 or 0, replaces whatever an earlier request stored. The
		// ALLOW_TO_UPDATE request attribute differs between the two cases, while the JSON key of
		// that name is set to enroll further down in both.
		if((action!=null && action.equals("authorization")) || (uri!=null && uri.equals("/AdminSelfService.do"))){
			session.setAttribute("forceEnroll", "1");
			jObject.put("FORCE_ENROLL", "1");
			request.setAttribute("ALLOW_TO_UPDATE", "update");
		} else { 
			
		//not forcing enroll case --- default
			session.setAttribute("forceEnroll", "0");
			jObject.put("FORCE_ENROLL", "0");
			request.setAttribute("ALLOW_TO_UPDATE", "enroll");
		}
		// Runs outside the main try, so a one-auth failure cannot reset forward. Any exception
		// becomes an adssp_api_exception status array instead of propagating.
		try {
			if (MobileUtil.isNativeApp(request)) {
				// calling for setting one auth details if any for native app
				MobileOneAuthHandler.setMobileOneAuthDetails(request, jObject);
			}
		} catch (Exception exception) {
			jObject.put("STATUS", ADSSPAPIUtil.getStatusArray(ADSSPAPIUtil.getStatusObject("adssp_api_exception",
					"SEVERITY_HIGH", "TYPE", "ACTIVE DIRECOTRY")));
		}
		// ENROLLMENT_PROPERTIES is read back from the session rather than from the local
		// Properties. When the main block failed before storing it, the response carries whatever
		// an earlier call stored, or nothing.
		jObject.put("IS_ENROLLED", isEnroll);
		request.setAttribute("isEnrolled",isReg);
		jObject.put("ALLOW_TO_UPDATE", "enroll");
		jObject.put("ENROLLMENT_PROPERTIES", session.getAttribute("enrollmentProps"));
		// The status message key comes from the statusMessage request attribute, which the helpers
		// run by loadValues may set. getCustomizedStatus wraps the single status object in a
		// one-element array.
		jObject.put("STATUS", getCustomizedStatus(ADSSPAPIUtil.getStatusObject((String) request.getAttribute("statusMessage"),"SEVERITY_HIGH", "ERROR", "ACTIVE DIRECTORY")));
		jObject.put("FORWARD", forward);
		// FORCE_SSL_PINNING and FORCE_TLS_VALIDATION are added as the string true only when
		// enabled, while ALLOW_ROOTED_DEVICES is always added as a boolean.
		if(com.calvodex.adssp.server.mobile.MobileUtil.isMobileAppSettingEnabled("FORCE_SSL_PINNING")) {
			jObject.put("FORCE_SSL_PINNING", "true");
		}
		if(com.calvodex.adssp.server.mobile.MobileUtil.isMobileAppSettingEnabled("FORCE_TLS_VALIDATION")) {
			jObject.put("FORCE_TLS_VALIDATION", "true");
		}
		jObject.put("ALLOW_ROOTED_DEVICES", com.calvodex.adssp.server.mobile.MobileUtil.isMobileAppSettingEnabled("ALLOW_ROOTED_DEVICES"));
		return jObject;
	}

	/**
	 * Copies the attributes that loadValues and the register helpers leave on the request and
	 * session into the response JSON, and returns the same object it was given. org.json's put
	 * removes the key when the value is null, so an absent attribute leaves no key instead of a
	 * null entry.
	 */
	private JSONObject loadFromRequest(HttpServletRequest request, JSONObject requestObj) throws JSONException {
		HttpSession session = request.getSession();
		requestObj.put("IS_MAIL_ENABLED", request.getAttribute("isEmailEnabled"));
		requestObj.put("IS_MOBILE_ENABLED", request.getAttribute("isMobileEnabled"));
		requestObj.put("PREDEFINED_QUESTION_LIST", request.getAttribute("preDefinedSet"));
		requestObj.put("AD_SECURITY_QUESTION_LIST", request.getAttribute("adSecurityQuestionList"));
		ArrayList mailList = (ArrayList)request.getAttribute("mail");
		// PRIMARY_MAIL and PRIMARY_MOBILE take the first element of their lists; a missing or
		// empty list gives no key. Example: a mail list of two addresses yields the first as
		// PRIMARY_MAIL, and both appear in PRIMARY_MAIL_LIST.
		requestObj.put("PRIMARY_MAIL", mailList != null && !mailList.isEmpty() ? (String)mailList.get(0): null);
		ArrayList mobileList = (ArrayList)request.getAttribute("MobileList");
		requestObj.put("PRIMARY_MOBILE", mobileList != null && !mobileList.isEmpty() ? (String)mobileList.get(0): null);
		requestObj.put("PRIMARY_MAIL_LIST", request.getAttribute("mail"));
		requestObj.put("PRIMARY_MOBILE_LIST", request.getAttribute("MobileList"));		
		requestObj.put("SECONDARY_MAIL", request.getAttribute("MailIdList"));
		requestObj.put("SECONDARY_MOBILE", request.getAttribute("OtherMobileList"));
		if((request.getAttribute("SecretKey")==null || request.getAttribute("SecretKey")=="") && (session.getAttribute("SECRET_KEY")!=null || session.getAttribute("SECRET_KEY") !="")) {
			request.setAttribute("SecretKey", session.getAttribute("SECRET_KEY"));
		}
		requestObj.put("SECRET_KEY", session.getAttribute("SECRET_KEY"));
		requestObj.put("MS_AUTH_SECRET_KEY", session.getAttribute("MS_AUTH_SECRET_KEY"));
		requestObj.put("ZOHO_ONE_AUTH_SECRET_KEY", session.getAttribute("ZOHO_ONE_AUTH_SECRET_KEY"));
		requestObj.put("CUSTOM_TOTP_AUTH_SECRET_KEY", session.getAttribute("CUSTOM_TOTP_AUTH_SECRET_KEY"));
		requestObj.put("IS_HARDWARE_TOKEN", session.getAttribute("IS_HARDWARE_TOKEN"));
		requestObj.put("HARDWARE_TOKEN_SERIAL_NUMBER", session.getAttribute("HARDWARE_TOKEN_SERIAL_NUMBER"));
		requestObj.put("ENROLLED_IDS", request.getAttribute("ENROLLED_IDS"));
		// Native apps that pass this feature check get the custom TOTP logo inlined as a Base64
		// image, plus the build number. The file path joins server.home, webapps, adssp and the
		// CUSTOM_TOTP_LOGO session value with the platform separator. Example: server.home
		// /srv/app and logo images/t.png give /srv/app/webapps/adssp/images/t.png on a Unix-like
		// host. Web clients receive only the logo name.
		if (MobileUtil.isNativeApp(request) && MobileUtil.isThisFeatureSupported(request, 161L, 157L)) {
			// Native app gets the logo as Base64, the web client uses the logo name.
			String path = System.getProperty("server.home") + File.separator + "webapps" + File.separator + "adssp" + File.separator + session.getAttribute("CUSTOM_TOTP_LOGO");
			String base64String = ImageUtil.getBase64Image(path);
			requestObj.put("CUSTOM_TOTP_LOGO", base64String);
			requestObj.put("BUILD_NO", CommonUtil.getBuildNumber());
		} else {
			requestObj.put("CUSTOM_TOTP_LOGO", session.getAttribute("CUSTOM_TOTP_LOGO"));
		}
		requestObj.put("CUSTOM_TOTP_CONFIG", session.getAttribute("CUSTOM_TOTP_CONFIG"));
		requestObj.put("IS_ENROLLMENT_LIMIT_REACHED", session.getAttribute("IS_ENROLLMENT_LIMIT_REACHED"));
		requestObj.put("PUBLICKEY_CREDENTIAL_CREATION_OPTIONS", session.getAttribute("PUBLICKEY_CREDENTIAL_CREATION_OPTIONS"));
		requestObj.put("RESIDENT_KEY_OPTION", session.getAttribute("RESIDENT_KEY_OPTION"));
		requestObj.put("FIDO_TYPES", session.getAttribute("FIDO_TYPES"));
		requestObj.put("ENROLLED_CREDENTIALS", session.getAttribute("ENROLLED_CREDENTIALS"));
		return requestObj;
	}

	/**
	 * Processes one enrollment submission using the enrollmentProps that excute stored in the
	 * session. Each method block checks its own flag and request parameters, so one SAVE request
	 * can enroll several methods. The order is DUO_WEB, SQA, VC, three TOTP-code blocks, YK_AUTH,
	 * CUSTOM_TOTP_AUTH, FIDO, then mobile one-auth. Successful blocks set isEnrolled and remove
	 * their id from the mandatory list; failing blocks set loadValues so the page data is
	 * reloaded. An ADSSPException is rethrown, and any other exception becomes the generic failure
	 * status.
	 */
	@Override
	public JSONObject register(HttpServletRequest request) throws JSONException
	{
		JSONObject jObject = new JSONObject();
		HttpSession session = request.getSession();
 		String domainName=null;
		String logonName=null;
		boolean loadValues=false;
		int errorCount=0;
		Long loginId=null;
		Long policyId=null;
		String isReg=null;
		String statusMsg = null;
		// Each of these success flags becomes false only when its method was submitted and did not
		// succeed, so a method absent from the request never counts as failed. The flags later
		// decide log forwarding and whether an enrollment acknowledgement is sent.
		Boolean isAuthSuccess=true;
		Boolean isMSAuthSuccess=true;
		Boolean isZohoOneAuthSuccess=true;
		Boolean isYKAuthSuccess=true;
		Boolean isCustomTOTPAuthSuccess=true;
		Boolean isFIDOAuthSuccess=true;
		Boolean isVCSuccess=true;
		Boolean isDisenrolled=false;
		Boolean isEnrolled=false;
		String forward = "settings";
		String type = "ERROR";
		
		Boolean sendResponseAsJSON = false;
		// FORCE_UPDATE is a string session flag. Any value other than exactly true, including its
		// absence, counts as false.
		String forceUpdate = session.getAttribute("FORCE_UPDATE") != null ? (String) session.getAttribute("FORCE_UPDATE") : "false";
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		
		try{
		
			loginId=(Long)session.getAttribute("ADMP_SESSION_LOGIN_ID");
			isReg = com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.isEnrolled(loginId,request);
			Boolean isDUAsTech = ADMPUserHandler.isDomainUserTechnician(loginId);
			if(isDUAsTech)
				forward = "adminEnrollment";
			// The flags read here are the Long values excute stored. A session without
			// enrollmentProps leaves prop null, so the first get throws and the generic catch
			// returns the failure message.
			Properties prop=(Properties)session.getAttribute("enrollmentProps");

			Long isSQAEnabled=(Long)prop.get("SQA_ENABLED");
			Long isVCEnabled=(Long)prop.get("VC_ENABLED");
			Long isAuthEnabled=(Long)prop.get("ENABLE_MOBILE_AUTH");
			Long isMSAuthEnabled=(Long)prop.get("MS_AUTH");
			Long isZohoOneAuthEnabled=(Long)prop.get("ZOHO_ONE_AUTH");
			Long isYKAuthEnabled=(Long)prop.get("YK_AUTH");
			Long isCustomTOTPAuthEnabled=(Long)prop.get("CUSTOM_TOTP_AUTH");
			Long isDuoEnabled=(Long)prop.get("DUO_WEB");
			Long isPushEnabled=(Long)prop.get("PUSH_NOTIFICATION_AUTH");
			Long isFingerPrintEnabled=(Long)prop.get("FINGER_PRINT_AUTH");
			Long isQRCodeEnabled=(Long)prop.get("QR_CODE_AUTH");
			
			Long isTOTPEnabled=(Long)prop.get("TOTP_AUTH");
			Long isFIDOAuthEnabled = (Long)prop.get("FIDO_AUTH");
			
			String isDuo = request.getParameter("isDuo");
			domainName=(String)prop.get("DOMAIN_NAME");
			logonName=(String)prop.get("LOGIN_NAME");
			policyId=(Long)prop.get("POLICY_ID");
			// mandatoryIds starts as the policy's mandatory list and shrinks as each block
			// succeeds. Only the ids left at the end are checked against stored registrations.
			ArrayList mandatoryIds = IdentityVerifyHandler.getMandatoryVerifyList(policyId, request);
			
			JSONObject jsonObj = APCModuleHandler.getModuleFlagValues(policyId, "VERIFICATION_CODE");

			Long enSecMail = new Long((String) jsonObj.get("ENABLE_SEC_MAIL"));
			Long enSecMobile = new Long((String) jsonObj.get("ENABLE_SEC_MOBILE"));

			Hashtable hash = null;
			String errorStatus = null;
			JSONObject requestObject = new JSONObject();
			// requestObject collects the parsed request and MFA fields. It is passed to the
			// enrollment token and to every audit and acknowledgement call below.
			com.calvodex.adssp.server.util.CommonUtil.parseRequest(request, requestObject);
			MFAUtil.parseRequestForMFA(request, requestObject);
			EnrollmentToken enrollmentToken = EnrollmentHandler.getProductEnrollmentToken(loginId, policyId, requestObject);
			// The WebPage and MApp access modes are flagged IS_MOBILE; any other mode is flagged
			// IS_NATIVE_APP. accessMode is also passed to log forwarding further down.
			String accessMode = ReportUtil.getSSPAccessMode(request);
			requestObject.put((accessMode.equalsIgnoreCase("WebPage") || accessMode.equalsIgnoreCase("MApp")) ? "IS_MOBILE" : "IS_NATIVE_APP",true);

			//Enabling DUO
				if(isDuoEnabled.equals(1L)&& isDuo != null && "true".equalsIgnoreCase(isDuo)){	
					// The DUO_WEB block runs only when the method is enabled and the isDuo
					// parameter is true, ignoring case. WEB_SDK_VERSION defaults to 2 when absent.
					// With version 4 and a stored v4 response, verifyDuoV4Response fills result,
					// and a STATUS of failure is raised as an ADSSPException carrying MESSAGE.
					// Otherwise the older flow reads A_KEY from the MFA_AUTH_STATUS session object
					// and verifyDuoResponse returns the authenticated user.
					String authUser="";
					String webSDK4Status = "";
					JSONObject serverSettings = DUOAuthenticator.getServerProps(policyId);
					Integer duoWebSDKVersion = serverSettings.optInt("WEB_SDK_VERSION", 2);
					String ikey = serverSettings.optString("I_KEY", null);
					String skey = serverSettings.optString("S_KEY", null);
					String userName = serverSettings.optString("USER_NAME", null);
					String apiHostName = serverSettings.optString("API_HOST_NAME", null);
					
					// calling for duo v4 callback for native app
					if (MobileUtil.isNativeApp(request) && duoWebSDKVersion == 4) {
						DUOAuthenticator.setDuoV4MobileCallbackParams(requestObject, session);
					}
					
   					request.setAttribute("SOURCE", "adssp.admin.policies.identity_verify.authenticator_duo");
   					try{
   						if(DUOAuthenticator.hasDuoV4Response(session) && duoWebSDKVersion == 4) {
   							JSONObject result = new JSONObject();
   							String duoUserName = DUOAuthenticator.getUserName(userName, domainName, logonName);
   							DUOAuthenticator.verifyDuoV4Response(session, ikey, skey, apiHostName, duoUserName, result, "ENROLLMENT");
   							if(result.optString("STATUS").equalsIgnoreCase("failure"))
   								throw new ADSSPException(result.optString("MESSAGE"));
   							
   							webSDK4Status = result.optString("STATUS");
   						} else {
	   						String akey = ((JSONObject) session.getAttribute("MFA_AUTH_STATUS")).getJSONObject("DuoWebAuthenticator").getJSONObject("MODES").getJSONObject("DUOWEB").getJSONObject("PARAMS").getJSONObject("A_KEY").optString("PARAM_VALUE", null);  
	   						authUser = DuoWebAuthenticator.verifyDuoResponse(request, ikey, skey, akey);
   						}
   						request.setAttribute("DUO_WEB", isDuoEnabled);
   					}catch(Exception e){
   						jObject.put("SOURCE", "DUO");
   						MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_ENROLLMENT", "Enroll", MFAConfigurationHandler.DUO_VERIFICATION_ID, 3, e.getMessage());
   						authFailureNotification(requestObject, session, enrollmentToken, MFAConfigurationHandler.DUO_VERIFICATION_ID, isReg);
   						// Every failure is audited with status 3 and triggers the failure
   						// notification first. An ADSSPException is rethrown unchanged so its
   						// message key reaches the ADSSPException handler; other exceptions are
   						// rewrapped and end in the generic failure status.
   						if (e instanceof ADSSPException) {
   							throw e;
   						} else {
   							throw new Exception(e.getMessage());
   						}
   					}
   					// Enrollment counts when the older flow returned a user name or the v4 flow
   					// returned a non-empty status. Unlike the SQA and TOTP-code blocks, this one
   					// records the method through setEnrolledforDuo rather than
   					// EnrollmentHandler.register.
   					if((authUser!=null && authUser!="") || !StringUtil.isEmpty(webSDK4Status)){
   						isEnrolled =true;
   						enrollmentToken.addEnrolledAuths(MFAConfigurationHandler.DUO_VERIFICATION_ID);
   						com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.setAuthList(session, MFAConfigurationHandler.DUO_VERIFICATION_ID);
   						com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.setEnrolledforDuo(loginId, true);
   						if(mandatoryIds.contains(IdentityVerifyHandler.DUO_VERIFICATION_ID)) {
   							mandatoryIds.remove(IdentityVerifyHandler.DUO_VERIFICATION_ID);
   						}
   						MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_ENROLLMENT", "Enroll", MFAConfigurationHandler.DUO_VERIFICATION_ID, 1, "adssp.common.text.success");	
   					}
				}
					
			//SQA
				if((isSQAEnabled.equals(1L)) && 
						(
							(request.getParameter("SAVE")!=null && 
								((!StrUtil.isEmpty(request.getParameter("preAns")) || !StrUtil.isEmpty(request.getParameter("manAns")) || !StrUtil.isEmpty(request.getParameter("userAns")))) || request.getParameter("SAVE_SQA")!=null)
							)
					   ){
					
					//Validation and Register for SQA begins here
					if(MobileUtil.isNativeApp(request)) { 
						// SQA runs on a SAVE that carries at least one non-empty answer among
						// preAns, manAns and userAns, or on SAVE_SQA alone. Native apps and the
						// web form are validated and registered by separate QARegister methods.
						// Each validation returns a Hashtable whose errorStatus is error on
						// failure, together with an errorMessage resource key.
						hash=QARegister.validateMobileRequest(request,policyId);
					} else {
						hash=QARegister.validate(request,policyId);
					}
					errorStatus = (String) hash.get("errorStatus");
					request.setAttribute("SOURCE", "adssp.reports.enrolled_rep.sqa");

					// On failure the localized text goes into message and the JSON MESSAGE, while
					// statusMessage keeps the raw key that the final STATUS object carries.
					if(errorStatus.equalsIgnoreCase("error")){
						request.setAttribute("messageType","error");
						jObject.put("MESSAGE_TYPE", "error");
						jObject.put("MESSAGE", rb.getString((String) hash.get("errorMessage")));
						jObject.put("SOURCE", "SQA");
						request.setAttribute("statusMessage",(String) hash.get("errorMessage"));
						request.setAttribute("message",rb.getString((String) hash.get("errorMessage")));
						type = "ERROR";
						loadValues=true;
						MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_ENROLLMENT", "Enroll", MFAConfigurationHandler.SQA_VERIFICATION_ID, 3, (String)hash.get("errorMessage"));
						authFailureNotification(requestObject, session, enrollmentToken, MFAConfigurationHandler.SQA_VERIFICATION_ID, isReg);
						
					} else {
						if(MobileUtil.isNativeApp(request)){
							QARegister.registerMobileAppRequest(request,loginId,policyId);
						} else {
							QARegister.register(request,loginId,policyId);
						}
						EnrollmentHandler.register(loginId, MFAConfigurationHandler.SQA_VERIFICATION_ID, System.currentTimeMillis());
						enrollmentToken.addEnrolledAuths(MFAConfigurationHandler.SQA_VERIFICATION_ID);
						request.setAttribute("SQA_ENABLED", isSQAEnabled);
						isEnrolled=true;
						com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.setAuthList(session, MFAConfigurationHandler.SQA_VERIFICATION_ID);
						
						if(mandatoryIds.contains(IdentityVerifyHandler.SQA_VERIFICATION_ID)) {
							mandatoryIds.remove(IdentityVerifyHandler.SQA_VERIFICATION_ID);
						}
						
						MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_ENROLLMENT", "Enroll", MFAConfigurationHandler.SQA_VERIFICATION_ID, 1, "adssp.common.text.success");
					}
				}

			//Mail and Sms
				boolean isMail=(request.getParameter("otherMailAddress")!=null && request.getParameter("otherMailAddress")!="");
				// isMail and isMob tell whether a new secondary mail address or mobile number was
				// sent. A SAVE with neither, and no SAVE_VC, skips the VC block.
				boolean isMob=(request.getParameter("otherMobile")!=null && request.getParameter("otherMobile")!="");

				if((isVCEnabled.equals(1L)) && ((request.getParameter("SAVE")!=null && (isMail || isMob)) || request.getParameter("SAVE_VC")!=null)){	
					hash=VCRegister.validate(request,policyId,loginId,enSecMail,enSecMobile);
					errorStatus = (String) hash.get("errorStatus");
					if(isMail) {
						request.setAttribute("SOURCE", "adssp.reports.common.text_verification_code_mail");
					} else {
						request.setAttribute("SOURCE", "adssp.reports.common.text_verification_code_mobile");
					}
					// The audited method is derived from SOURCE: a mail address selects
					// MAIL_VERIFICATION_ID, and otherwise SMS_VERIFICATION_ID is used. Example: a
					// request with both otherMailAddress and otherMobile is treated as mail. On a
					// validation error, an AUTH_ID in the result overrides this choice.
					Long authId = ((String)request.getAttribute("SOURCE")).equals("adssp.reports.common.text_verification_code_mobile") ? MFAConfigurationHandler.SMS_VERIFICATION_ID : MFAConfigurationHandler.MAIL_VERIFICATION_ID;
					if(errorStatus.equalsIgnoreCase("error")){
						isVCSuccess=false;
						request.setAttribute("messageType","error");
						request.setAttribute("message",rb.getString((String) hash.get("errorMessage")));
						jObject.put("MESSAGE_TYPE", "error");
						jObject.put("MESSAGE", rb.getString((String) hash.get("errorMessage")));
						jObject.put("SOURCE", "VC");
						request.setAttribute("statusMessage",rb.getString((String) hash.get("errorMessage")));
						type = "ERROR";
						loadValues=true;
						authId = hash.containsKey("AUTH_ID") ? (Long) hash.get("AUTH_ID") : authId;
						MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_ENROLLMENT", "Enroll", authId, 3, (String)hash.get("errorMessage"));
						authFailureNotification(requestObject, session, enrollmentToken, authId, isReg);
					} else {
						// Contacts are saved only when a primary mobile or primary mail is
						// missing, or when either secondary channel is enabled. Otherwise nothing
						// is written, and the success path later reports no_modif for a SAVE_VC
						// under the same conditions.
						if(request.getParameter("hasPrimaryMobile")==null || request.getParameter("hasPrimaryMail")==null || enSecMail == 1 || enSecMobile == 1){						
							VCRegister.register(request,loginId,policyId,domainName,logonName);
							
							isEnrolled=true;
							
							if(mandatoryIds.contains(IdentityVerifyHandler.CODE_VERIFICATION_ID)) {
								mandatoryIds.remove(IdentityVerifyHandler.CODE_VERIFICATION_ID);
							}
							// VCRegister.validate reports Integer counts of added and removed
							// numbers and addresses, and each non-zero count adds one enrollment
							// or disenrollment audit entry. Example: ADDED_MAIL_IDS 2 and
							// REMOVED_MOB_NO 1 give one mail enrollment entry and one SMS
							// disenrollment entry.
							if(hash.containsKey("ADDED_MOB_NO") && (Integer)hash.get("ADDED_MOB_NO") != 0 ) {
								MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_ENROLLMENT", "Enroll", MFAConfigurationHandler.SMS_VERIFICATION_ID, 1, "adssp.common.text.success");
							}
							if(hash.containsKey("ADDED_MAIL_IDS") && (Integer)hash.get("ADDED_MAIL_IDS") != 0 ) {
								MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_ENROLLMENT", "Enroll", MFAConfigurationHandler.MAIL_VERIFICATION_ID, 1, "adssp.common.text.success");
							}
							if(hash.containsKey("REMOVED_MOB_NO") && (Integer)hash.get("REMOVED_MOB_NO") != 0 ) {
								MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_DISENROLLMENT", "DisEnroll", MFAConfigurationHandler.SMS_VERIFICATION_ID, 1, "adssp.common.text.success");
							}
							if(hash.containsKey("REMOVED_MAIL_IDS") && (Integer)hash.get("REMOVED_MAIL_IDS") != 0 ) {
								MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_DISENROLLMENT", "DisEnroll", MFAConfigurationHandler.MAIL_VERIFICATION_ID, 1, "adssp.common.text.success");
							}
						}
					}
				}

			//Google Auth	
				if((isAuthEnabled.equals(1L)) && ((request.getParameter("SAVE")!=null && (request.getParameter("AUTH_CODE")!=null && request.getParameter("AUTH_CODE")!="")) || request.getParameter("SAVE_AUTH")!=null)){
					// Runs on a SAVE with an AUTH_CODE value, or on SAVE_AUTH. The code is checked
					// against the SECRET_KEY that loadValues put in the session when the page was
					// shown, using the policy's TOTP configuration, so it must come from that same
					// key. isAuthSuccess is cleared first and restored only after
					// TOTPUtil.addEnrollment stores the key and the method is registered.
					isAuthSuccess=false;
					hash = MobileAuthRegister.validateTOTP(request.getParameter("AUTH_CODE"), (String) session.getAttribute("SECRET_KEY"), TOTPUtil.getConfigurationDetails(policyId, MFAConfigurationHandler.AUTHENTICATOR_VERIFICATION_ID));
					errorStatus = (String) hash.get("errorStatus");
					request.setAttribute("SOURCE", "adssp.reports.common.text_google_auth");
					if(errorStatus.equalsIgnoreCase("error")){
						request.setAttribute("messageType","error");
						request.setAttribute("message",rb.getString((String) hash.get("errorMessage")));
						request.setAttribute("statusMessage",rb.getString((String) hash.get("errorMessage")));
						jObject.put("MESSAGE_TYPE", "error");
						jObject.put("MESSAGE", rb.getString((String) hash.get("errorMessage")));
						jObject.put("SOURCE", "AUTH");
						type = "ERROR";
						loadValues=true;
						MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_ENROLLMENT", "Enroll", MFAConfigurationHandler.AUTHENTICATOR_VERIFICATION_ID, 2, (String)hash.get("errorMessage"));
						authFailureNotification(requestObject, session, enrollmentToken, MFAConfigurationHandler.AUTHENTICATOR_VERIFICATION_ID, isReg);
					} else {
						TOTPUtil.addEnrollment(loginId, (String) session.getAttribute("SECRET_KEY"), "SSPMobileAuthenticator" ,MFAConfigurationHandler.AUTHENTICATOR_VERIFICATION_ID);
						request.setAttribute("ENABLE_MOBILE_AUTH", isAuthEnabled);
						isEnrolled=true;
						com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.setAuthList(session, MFAConfigurationHandler.AUTHENTICATOR_VERIFICATION_ID);
						EnrollmentHandler.register(loginId, MFAConfigurationHandler.AUTHENTICATOR_VERIFICATION_ID, System.currentTimeMillis());
						enrollmentToken.addEnrolledAuths(MFAConfigurationHandler.AUTHENTICATOR_VERIFICATION_ID);
						isAuthSuccess=true;
						if(mandatoryIds.contains(IdentityVerifyHandler.AUTHENTICATOR_VERIFICATION_ID)) {
							mandatoryIds.remove(IdentityVerifyHandler.AUTHENTICATOR_VERIFICATION_ID);
						}
						MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_ENROLLMENT", "Enroll", MFAConfigurationHandler.AUTHENTICATOR_VERIFICATION_ID, 1, "adssp.common.text.success");
					}
				}
				
			//MS Auth	
				if((isMSAuthEnabled.equals(1L)) && ((request.getParameter("SAVE")!=null && (request.getParameter("MS_AUTH_CODE")!=null && request.getParameter("MS_AUTH_CODE")!="")) || request.getParameter("SAVE_MS_AUTH")!=null)){
					// Follows the AUTH_CODE flow for MS_AUTH: MS_AUTH_CODE is validated against
					// the MS_AUTH_SECRET_KEY session value, and success is tracked in
					// isMSAuthSuccess.
					isMSAuthSuccess=false;
					hash = MobileAuthRegister.validateTOTP(request.getParameter("MS_AUTH_CODE"), (String) session.getAttribute("MS_AUTH_SECRET_KEY"), TOTPUtil.getConfigurationDetails(policyId, MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID));
					errorStatus = (String) hash.get("errorStatus");
					request.setAttribute("SOURCE", "adssp.reports.common.text_ms_auth");
					if(errorStatus.equalsIgnoreCase("error")){
						request.setAttribute("messageType","error");
						request.setAttribute("message",rb.getString((String) hash.get("errorMessage")));
						request.setAttribute("statusMessage",rb.getString((String) hash.get("errorMessage")));
						jObject.put("MESSAGE_TYPE", "error");
						jObject.put("MESSAGE", rb.getString((String) hash.get("errorMessage")));
						jObject.put("SOURCE", "MS_AUTH");
						type = "ERROR";
						loadValues=true;
						MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_ENROLLMENT", "Enroll", MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID, 2, (String)hash.get("errorMessage"));
						authFailureNotification(requestObject, session, enrollmentToken, MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID, isReg);
					} else {
						TOTPUtil.addEnrollment(loginId, (String) session.getAttribute("MS_AUTH_SECRET_KEY"), "SSPMicrosoftAuthenticator" ,MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID);
						EnrollmentHandler.register(loginId, MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID, System.currentTimeMillis());
						request.setAttribute("MS_AUTH", isMSAuthEnabled);
						isEnrolled=true;
						com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.setAuthList(session, MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID);	
						enrollmentToken.addEnrolledAuths(MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID);
						isMSAuthSuccess=true;
						if(mandatoryIds.contains(IdentityVerifyHandler.MS_AUTH_VERIFICATION_ID)) {
							mandatoryIds.remove(IdentityVerifyHandler.MS_AUTH_VERIFICATION_ID);
						}
						MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_ENROLLMENT", "Enroll", MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID, 1, "adssp.common.text.success");
					}
				}
				
				//Zoho One Auth	
				if(isZohoOneAuthEnabled.equals(1L) && ((request.getParameter("SAVE")!=null && (request.getParameter("ZOHO_ONE_AUTH_CODE")!=null && request.getParameter("ZOHO_ONE_AUTH_CODE")!="")) || request.getParameter("SAVE_ZOHO_ONE_AUTH")!=null)){
					// Third TOTP-code block in the same pattern. It uses its own code parameter,
					// session secret, verification id and success flag, so a wrong code here
					// leaves the other blocks' results unchanged.
					isZohoOneAuthSuccess=false;
					hash = MobileAuthRegister.validateTOTP(request.getParameter("ZOHO_ONE_AUTH_CODE"), (String) session.getAttribute("ZOHO_ONE_AUTH_SECRET_KEY"), TOTPUtil.getConfigurationDetails(policyId, MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID));
					errorStatus = (String) hash.get("errorStatus");
					request.setAttribute("SOURCE", "adssp.reports.common.text_zoho_one_auth");
					if(errorStatus.equalsIgnoreCase("error")){
						request.setAttribute("messageType","error");
						request.setAttribute("message",rb.getString((String) hash.get("errorMessage")));
						request.setAttribute("statusMessage",rb.getString((String) hash.get("errorMessage")));
						jObject.put("MESSAGE_TYPE", "error");
						jObject.put("MESSAGE", rb.getString((String) hash.get("errorMessage")));
						jObject.put("SOURCE", "ZOHO_ONE_AUTH");
						type = "ERROR";
						loadValues=true;
						MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_ENROLLMENT", "Enroll", MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID, 2, (String)hash.get("errorMessage"));
						authFailureNotification(requestObject, session, enrollmentToken, MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID, isReg);
					} else {
						TOTPUtil.addEnrollment(loginId, (String) session.getAttribute("ZOHO_ONE_AUTH_SECRET_KEY"), "SSPZohoOneAuthenticator" ,MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID);
						EnrollmentHandler.register(loginId, MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID, System.currentTimeMillis());
						request.setAttribute("ZOHO_ONE_AUTH", isZohoOneAuthEnabled);
						isEnrolled=true;
						com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.setAuthList(session, MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID);
						enrollmentToken.addEnrolledAuths(MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID);
						isZohoOneAuthSuccess=true;
						if(mandatoryIds.contains(IdentityVerifyHandler.ZOHO_ONE_AUTH_VERIFICATION_ID)) {
							mandatoryIds.remove(IdentityVerifyHandler.ZOHO_ONE_AUTH_VERIFICATION_ID);
						}
						MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_ENROLLMENT", "Enroll", MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID, 1, "adssp.common.text.success");
					}
				}
				
				//YK Auth
				if(isYKAuthEnabled.equals(1L) && ((request.getParameter("SAVE")!=null && (request.getParameter("YK_AUTH_CODE")!=null && request.getParameter("YK_AUTH_CODE")!="")) || request.getParameter("SAVE_YK_AUTH")!=null)){
					// The YK_AUTH block validates the submitted code through YubikeyAuthRegister,
					// which yields YUBIKEY_DEVICE_ID on success. A validation error is audited
					// with status 3 when the message key is
					// adssp.domain_user.enrollment.yk_auth.server_unreachable, and with 2 for any
					// other key.
					isYKAuthSuccess = false;
					hash = YubikeyAuthRegister.validate(request);
					errorStatus = (String) hash.get("errorStatus");
					request.setAttribute("SOURCE", "adssp.enrollment.yubikey_auth.heading");
					if(errorStatus.equalsIgnoreCase("error")){
						request.setAttribute("messageType","error");
						request.setAttribute("message",rb.getString((String) hash.get("errorMessage")));
						request.setAttribute("statusMessage",(String) hash.get("errorMessage"));
						jObject.put("MESSAGE_TYPE", "error");
						jObject.put("MESSAGE", rb.getString((String) hash.get("errorMessage")));
						jObject.put("SOURCE", "YK_AUTH");
						type = "ERROR";
						loadValues=true;
						MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_ENROLLMENT", "Enroll", MFAConfigurationHandler.YUBIKEY_AUTH_VERIFICATION_ID, "adssp.domain_user.enrollment.yk_auth.server_unreachable".equalsIgnoreCase(hash.get("errorMessage").toString()) ? 3 : 2, (String)hash.get("errorMessage"));
						authFailureNotification(requestObject, session, enrollmentToken, MFAConfigurationHandler.YUBIKEY_AUTH_VERIFICATION_ID, isReg);
					} else {						
						// When register returns false, the device_already_inuse message is
						// reported, isYKAuthSuccess stays false and loadValues is set. Only a true
						// result enrolls the method.
						boolean isEnrolledYubiKey = new YubiKeyAuthenticator().register(loginId, (String)hash.get("YUBIKEY_DEVICE_ID"));
						if(!isEnrolledYubiKey){
							request.setAttribute("messageType","error");
							request.setAttribute("message",rb.getString("adssp.domain_user.enrollment.ykauth.device_already_inuse"));
							request.setAttribute("statusMessage","adssp.domain_user.enrollment.ykauth.device_already_inuse");
							jObject.put("MESSAGE_TYPE", "error");
							jObject.put("MESSAGE", rb.getString("adssp.domain_user.enrollment.ykauth.device_already_inuse"));
							jObject.put("SOURCE", "YK_AUTH");
							type = "ERROR";
							loadValues=true;
							MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_ENROLLMENT", "Enroll", MFAConfigurationHandler.YUBIKEY_AUTH_VERIFICATION_ID, 2, (String)hash.get("errorMessage"));
						}else {
							isYKAuthSuccess = true;
							request.setAttribute("YK_AUTH", isYKAuthEnabled);
							isEnrolled=true;
							com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.setAuthList(session, MFAConfigurationHandler.YUBIKEY_AUTH_VERIFICATION_ID);
							enrollmentToken.addEnrolledAuths(MFAConfigurationHandler.YUBIKEY_AUTH_VERIFICATION_ID);
							if(mandatoryIds.contains(IdentityVerifyHandler.YUBIKEY_AUTH_VERIFICATION_ID)) {
								mandatoryIds.remove(IdentityVerifyHandler.YUBIKEY_AUTH_VERIFICATION_ID);
							}
							MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_ENROLLMENT", "Enroll", MFAConfigurationHandler.YUBIKEY_AUTH_VERIFICATION_ID, 1, "adssp.common.text.success");
						}
					}
				}
			
			 // Custom TOTP Auth
				if(isCustomTOTPAuthEnabled.equals(1L) && ((request.getParameter("SAVE")!=null && (request.getParameter("CUSTOM_TOTP_AUTH_CODE")!=null && request.getParameter("CUSTOM_TOTP_AUTH_CODE")!="")) || request.getParameter("SAVE_CUSTOM_TOTP_AUTH")!=null)){
					// CUSTOM_TOTP_AUTH follows the AUTH_CODE pattern with its own session secret.
					// It stores the enrollment through CustomTOTPAuthenticator with this policy's
					// configuration id and passes the configured AUTHENTICATOR_NAME to every audit
					// call.
					isCustomTOTPAuthSuccess=false;
					hash = MobileAuthRegister.validateTOTP(request.getParameter("CUSTOM_TOTP_AUTH_CODE"), (String) session.getAttribute("CUSTOM_TOTP_AUTH_SECRET_KEY"), TOTPUtil.getConfigurationDetails(policyId, MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID));
					errorStatus = (String) hash.get("errorStatus");
					request.setAttribute("SOURCE", "adssp.reports.common.text_custom_totp_auth");
					
					String authName=TOTPUtil.getConfigurationDetails(policyId, MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID).optString("AUTHENTICATOR_NAME", null);
					if("error".equalsIgnoreCase(errorStatus)) {
						request.setAttribute("messageType","error");
						request.setAttribute("message",rb.getString((String) hash.get("errorMessage")));
						request.setAttribute("statusMessage",rb.getString((String) hash.get("errorMessage")));
						jObject.put("MESSAGE_TYPE", "error");
						jObject.put("MESSAGE", rb.getString((String) hash.get("errorMessage")));
						jObject.put("SOURCE", "CUSTOM_TOTP_AUTH");
						type = "ERROR";
						loadValues=true;
						MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_ENROLLMENT", "Enroll", MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID, authName, 2, (String)hash.get("errorMessage"));
						authFailureNotification(requestObject, session, enrollmentToken, MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID, isReg);
					} else {
						CustomTOTPAuthenticator.addEnrollment(loginId, (String) session.getAttribute("CUSTOM_TOTP_AUTH_SECRET_KEY"), "SSPCustomTOTPEnrollment",MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID, MFAConfigurationHandler.getConfigId(MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID, policyId), null);
						EnrollmentHandler.register(loginId, MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID, System.currentTimeMillis());
						request.setAttribute("CUSTOM_TOTP_AUTH", isCustomTOTPAuthEnabled);
						isEnrolled=true;
						com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.setAuthList(session, MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID);	
						enrollmentToken.addEnrolledAuths(MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID);
						isCustomTOTPAuthSuccess=true;
						if(mandatoryIds.contains(IdentityVerifyHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID)) {
							mandatoryIds.remove(IdentityVerifyHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID);
						}
						MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_ENROLLMENT", "Enroll", MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID, authName, 1, "adssp.common.text.success");
					}
				}	
				
				// The FIDO block is entered for a disenrollment with FIDO_DISENROLLMENT and
				// CREDENTIAL_ID, an enrollment response, or a credential name. Inside, the first
				// matching branch wins, in the order FIDO_UPDATE, FIDO_ENROLLMENT_RESPONSE,
				// CREDENTIAL_NAME, FIDO_DISENROLLMENT. Example: a request with both
				// FIDO_ENROLLMENT_RESPONSE and CREDENTIAL_NAME only validates the response, and
				// the name is not saved in that call.
				if (isFIDOAuthEnabled.equals(1L) && (
						request.getParameter("FIDO_DISENROLLMENT") != null && request.getParameter("CREDENTIAL_ID") != null
						|| request.getParameter("FIDO_ENROLLMENT_RESPONSE") != null && request.getParameter("FIDO_ENROLLMENT_RESPONSE") != ""
						|| request.getParameter("CREDENTIAL_NAME") != null && request.getParameter("CREDENTIAL_NAME") != "" )
					) {
					
					// Updates an existing credential through FIDORegister.updateCredential and, on
					// success, echoes CREDENTIAL_ID and CREDENTIAL_NAME. messageType and
					// MESSAGE_TYPE carry errorStatus itself, and the message comes from
					// errorMessage on both outcomes. Unlike the enrollment-response branch, this
					// branch leaves the local sendResponseAsJSON false.
					if (request.getParameter("FIDO_UPDATE") != null && request.getParameter("FIDO_UPDATE") != "") {
						hash = FIDORegister.updateCredential(enrollmentToken, request);
						errorStatus = (String) hash.get("errorStatus");
						request.setAttribute("SOURCE", "adssp.enrollment.fido_auth.heading");
						if ("error".equalsIgnoreCase(errorStatus)) {
							isFIDOAuthSuccess=false;
							MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_ENROLLMENT", "Enroll", MFAConfigurationHandler.FIDO_AUTH_VERIFICATION_ID, 0, StringUtil.isEmpty((String) hash.get("errorMessage")) ? "adssp.common.text.failure" : hash.get("errorMessage").toString());
							authFailureNotification(requestObject, session, enrollmentToken, MFAConfigurationHandler.FIDO_AUTH_VERIFICATION_ID, isReg);
						} else {
							type = "SUCCESS";
							jObject.put("CREDENTIAL_ID", request.getParameter("CREDENTIAL_ID"));
							jObject.put("CREDENTIAL_NAME", request.getParameter("CREDENTIAL_NAME"));	
							MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_ENROLLMENT", "Enroll", MFAConfigurationHandler.FIDO_AUTH_VERIFICATION_ID, 1, "adssp.common.text.success");
						}
						request.setAttribute("messageType",errorStatus);
						request.setAttribute("message",rb.getString((String) hash.get("errorMessage")));
						request.setAttribute("statusMessage",rb.getString((String) hash.get("errorMessage")));
						jObject.put("SOURCE", "FIDO_AUTH");
						jObject.put("MESSAGE_TYPE", errorStatus);
						jObject.put("MESSAGE", rb.getString((String) hash.get("errorMessage")));
						jObject.put("SEND_RESPONSE_AS_JSON", true);
					} else if(
							request.getParameter("FIDO_ENROLLMENT_RESPONSE") != null && request.getParameter("FIDO_ENROLLMENT_RESPONSE") != ""
						) {
						// Only validates the submitted FIDO response. It neither sets isEnrolled
						// nor adds the auth id; that happens in the CREDENTIAL_NAME branch on a
						// later request. Setting sendResponseAsJSON skips the success block at the
						// end of the try, so no enrollment status message is produced here.
						hash = FIDORegister.validateEnrollmentResponse(loginId, request);
						errorStatus = (String) hash.get("errorStatus");
						request.setAttribute("SOURCE", "adssp.enrollment.fido_auth.heading");
						if ("error".equalsIgnoreCase(errorStatus)) {
							isFIDOAuthSuccess=false;
							MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_ENROLLMENT", "Enroll", MFAConfigurationHandler.FIDO_AUTH_VERIFICATION_ID, 0, StringUtil.isEmpty((String) hash.get("errorMessage")) ? "adssp.common.text.failure" : hash.get("errorMessage").toString());
							authFailureNotification(requestObject, session, enrollmentToken, MFAConfigurationHandler.FIDO_AUTH_VERIFICATION_ID, isReg);
						} else {
							jObject.put("DO_NOT_SET_STATUS_DATA", true);
							type = "SUCCESS";
						}
						request.setAttribute("messageType", errorStatus);
						request.setAttribute("message",rb.getString((String) hash.get("errorMessage")));
						request.setAttribute("statusMessage",rb.getString((String) hash.get("errorMessage")));
						jObject.put("SOURCE", "FIDO_AUTH");
						jObject.put("MESSAGE_TYPE", errorStatus);
						jObject.put("MESSAGE", rb.getString((String) hash.get("errorMessage")));
						jObject.put("SEND_RESPONSE_AS_JSON", true);
						sendResponseAsJSON = true;
					} else if (request.getParameter("CREDENTIAL_NAME") != null && request.getParameter("CREDENTIAL_NAME") !="") {
						// A failed name save sets IS_FIDO_CREDENTIAL_NAME_ERROR, which stops
						// loadValues from reloading credential data, and returns the FIDO_TYPE
						// session value as FIDO_TYPE_ON_ERROR. A successful save is the point
						// where FIDO counts as enrolled and leaves the mandatory list.
						hash = FIDORegister.saveCredentialName(enrollmentToken, request);
						errorStatus = (String) hash.get("errorStatus");
						request.setAttribute("SOURCE", "adssp.enrollment.fido_auth.heading");
						if ("error".equalsIgnoreCase(errorStatus)) {
							request.setAttribute("IS_FIDO_CREDENTIAL_NAME_ERROR", "true");
							jObject.put("IS_FIDO_CREDENTIAL_NAME_ERROR", true);
							jObject.put("FIDO_TYPE_ON_ERROR", session.getAttribute("FIDO_TYPE"));
							isFIDOAuthSuccess=false;
							type = "ERROR";
							loadValues=true;
							request.setAttribute("messageType","error");
							request.setAttribute("message",rb.getString((String) hash.get("errorMessage")));
							request.setAttribute("statusMessage",rb.getString((String) hash.get("errorMessage")));
							jObject.put("MESSAGE_TYPE", errorStatus);
							jObject.put("MESSAGE", rb.getString((String) hash.get("errorMessage")));
							jObject.put("SOURCE", "FIDO_AUTH");
							MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_ENROLLMENT", "Enroll", MFAConfigurationHandler.FIDO_AUTH_VERIFICATION_ID, 0, StringUtil.isEmpty((String) hash.get("errorMessage")) ? "adssp.common.text.failure" : hash.get("errorMessage").toString());
							authFailureNotification(requestObject, session, enrollmentToken, MFAConfigurationHandler.FIDO_AUTH_VERIFICATION_ID, isReg);
						} else {
							request.setAttribute("FIDO_AUTH", isFIDOAuthEnabled);
							isEnrolled = true;
							MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_ENROLLMENT", "Enroll", MFAConfigurationHandler.FIDO_AUTH_VERIFICATION_ID, 1, "adssp.common.text.success");
							com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.setAuthList(session, MFAConfigurationHandler.FIDO_AUTH_VERIFICATION_ID);
							enrollmentToken.addEnrolledAuths(MFAConfigurationHandler.FIDO_AUTH_VERIFICATION_ID);
							if(mandatoryIds.contains(IdentityVerifyHandler.FIDO_AUTH_VERIFICATION_ID)) {
								mandatoryIds.remove(IdentityVerifyHandler.FIDO_AUTH_VERIFICATION_ID);
							}
						}
					} else if (request.getParameter("FIDO_DISENROLLMENT") != null && request.getParameter("FIDO_DISENROLLMENT") != "") {
						// A successful disenrollment sets isDisenrolled. That suppresses the
						// enrollment acknowledgement unless another block in the same request set
						// isEnrolled, which resets isDisenrolled.
						hash = FIDORegister.disEnrollCredential(enrollmentToken, request);
						errorStatus = (String) hash.get("errorStatus");
						request.setAttribute("SOURCE", "adssp.enrollment.fido_auth.heading");
						if ("error".equalsIgnoreCase(errorStatus)) {
							isFIDOAuthSuccess=false;
							type = "ERROR";
							loadValues=true;
							request.setAttribute("messageType","error");
							request.setAttribute("message",rb.getString((String) hash.get("errorMessage")));
							request.setAttribute("statusMessage",rb.getString((String) hash.get("errorMessage")));
							jObject.put("MESSAGE_TYPE", errorStatus);
							jObject.put("MESSAGE", rb.getString((String) hash.get("errorMessage")));
							jObject.put("SOURCE", "FIDO_AUTH");
							MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_DISENROLLMENT", "DisEnroll", MFAConfigurationHandler.FIDO_AUTH_VERIFICATION_ID, 3, StringUtil.isEmpty((String) hash.get("errorMessage")) ? "adssp.common.text.failure" : (String)hash.get("errorMessage"));
						} else {
							request.setAttribute("FIDO_AUTH", isFIDOAuthEnabled);
							type = "SUCCESS";
							isDisenrolled = true;
							MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_DISENROLLMENT", "DisEnroll", MFAConfigurationHandler.FIDO_AUTH_VERIFICATION_ID, 1, "adssp.common.text.success");
						}
					}
				}
				
				// Applies the mobile-app methods in one pass. For a native app the one-auth token
				// is validated again. An app that lacks token-hash support is shown the update_app
				// message unless the IGNORE_ONE_AUTH_TOKEN_HASHING parameter is set, and that
				// alert also suppresses the limit message below.
				if (request.getParameter("MOBILE_ONE_AUTH") != null) {
					boolean updateAppAlertToBeShown = false;
					if (MobileUtil.isNativeApp(request)) {
						MobileOneAuthHandler.validateAndSetOneAuthTokenDetails(request);
						if (!com.calvodex.adssp.server.mobile.MobileUtil.isOneAuthTokenHashSupportedNativeApp(request) && !ADSSPPersUtil.getSymParamInBool("IGNORE_ONE_AUTH_TOKEN_HASHING")) {
							request.setAttribute("messageType","error");
							request.setAttribute("message", rb.getString("adssp.login.mobile.update_app_exception"));
							request.setAttribute("statusMessage", rb.getString("adssp.login.mobile.update_app_exception"));
							jObject.put("MESSAGE_TYPE", "error");
							jObject.put("MESSAGE", rb.getString("adssp.login.mobile.update_app_exception"));
							jObject.put("SOURCE", "MOBILE_ONE_AUTH");
							type = "ERROR";
							loadValues=true;
							updateAppAlertToBeShown = true;
						}
					}
					String oneAuthUniqueToken = (String) request.getAttribute("ONE_AUTH_UNIQUE_TOKEN");
					// Enrollment proceeds only when checkMobileAuthEnrollmentAllowed accepts the
					// login and the ONE_AUTH_UNIQUE_TOKEN request attribute, and no update alert
					// was raised. For each of the four methods, a parameter equal to 1 enrolls it,
					// any other value queues it for disenrollment, and an absent parameter leaves
					// it unchanged.
					if (MobileUtil.checkMobileAuthEnrollmentAllowed(loginId, oneAuthUniqueToken) && !updateAppAlertToBeShown) {
						ArrayList disEnrollment = new ArrayList();
						com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.registerMobileOneAuth(request, loginId);
						//Oneauth PN_AUTH
						if (isPushEnabled.equals(1L) && request.getParameter("PUSH_NOTIFICATION_AUTH")!=null) {
							if(request.getParameter("PUSH_NOTIFICATION_AUTH").equals("1")) {
								request.setAttribute("SOURCE", "adssp.enrollment.push_notification_auth.heading");//source for reports
								
								/* enroll the app details for push notifications */
								boolean isPushNotificationEnrollmentSuccess = enrollAppForPushNotification(request);
								// Push enrollment also needs the device registration to succeed.
								// On failure no audit entry is written, and the JSON gets
								// PUSH_ENROLLMENT_SUCCESS false with a mismatched-version status
								// key. The other three methods are still processed.
								if(isPushNotificationEnrollmentSuccess) {									
									request.setAttribute("PUSH_NOTIFICATION_AUTH", isPushEnabled);
									isEnrolled=true;
									com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.setAuthList(session, MFAConfigurationHandler.PN_VERIFICATION_ID);
									enrollmentToken.addEnrolledAuths(MFAConfigurationHandler.PN_VERIFICATION_ID);
									if(mandatoryIds.contains(IdentityVerifyHandler.PN_VERIFICATION_ID)) {
										mandatoryIds.remove(IdentityVerifyHandler.PN_VERIFICATION_ID);
									}
									MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_ENROLLMENT", "Enroll", MFAConfigurationHandler.PN_VERIFICATION_ID, 1, "adssp.common.text.success");
								}
								else {
									jObject.put("PUSH_ENROLLMENT_SUCCESS", "false");
									jObject.put("LOAD", "N/A");
									jObject.put("eSTATUS", "adssp.mobile.push_common.alert.push_fail_mismatched_version");
								}
							}
							else
								disEnrollment.add("PUSH_NOTIFICATION_AUTH");
						}
						if (isFingerPrintEnabled.equals(1L) && request.getParameter("FINGER_PRINT_AUTH")!=null) {
							if(request.getParameter("FINGER_PRINT_AUTH").equals("1")) {
								request.setAttribute("SOURCE", "adssp.enrollment.finger_print_auth.heading");//source for reports
								request.setAttribute("FINGER_PRINT_AUTH", isFingerPrintEnabled);
								isEnrolled=true;
								com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.setAuthList(session, MFAConfigurationHandler.FINGER_PRINT_VERIFICATION_ID);
								enrollmentToken.addEnrolledAuths(MFAConfigurationHandler.FINGER_PRINT_VERIFICATION_ID);
								if(mandatoryIds.contains(IdentityVerifyHandler.FINGER_PRINT_VERIFICATION_ID)) {
									mandatoryIds.remove(IdentityVerifyHandler.FINGER_PRINT_VERIFICATION_ID);
								}
								MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_ENROLLMENT", "Enroll", MFAConfigurationHandler.FINGER_PRINT_VERIFICATION_ID, 1, "adssp.common.text.success");
							}
							else {
								disEnrollment.add("FINGER_PRINT_AUTH");
							}
						}
						if (isQRCodeEnabled.equals(1L) && request.getParameter("QR_CODE_AUTH")!=null) {
							if(request.getParameter("QR_CODE_AUTH").equals("1")) {
								request.setAttribute("SOURCE", "adssp.enrollment.qr_code_auth.heading");//source for reports
								request.setAttribute("QR_CODE_AUTH", isQRCodeEnabled);
								isEnrolled=true;
								com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.setAuthList(session, MFAConfigurationHandler.QR_CODE_VERIFICATION_ID);
								enrollmentToken.addEnrolledAuths(MFAConfigurationHandler.QR_CODE_VERIFICATION_ID);
								if(mandatoryIds.contains(IdentityVerifyHandler.QR_CODE_VERIFICATION_ID)) {
									mandatoryIds.remove(IdentityVerifyHandler.QR_CODE_VERIFICATION_ID);
								}
								MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_ENROLLMENT", "Enroll", MFAConfigurationHandler.QR_CODE_VERIFICATION_ID, 1, "adssp.common.text.success");
							}
							else {
								disEnrollment.add("QR_CODE_AUTH");
							}
						}				
						if (isTOTPEnabled.equals(1L) && request.getParameter("TOTP_AUTH")!=null) {
							if(request.getParameter("TOTP_AUTH").equals("1")) {
								request.setAttribute("SOURCE", "adssp.enrollment.totp_auth.heading");//source for reports
								request.setAttribute("TOTP_AUTH", isTOTPEnabled);
								isEnrolled=true;
								com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.setAuthList(session, MFAConfigurationHandler.TOTP_VERIFICATION_ID);
								enrollmentToken.addEnrolledAuths(MFAConfigurationHandler.TOTP_VERIFICATION_ID);
								if(mandatoryIds.contains(IdentityVerifyHandler.TOTP_VERIFICATION_ID)) {
									mandatoryIds.remove(IdentityVerifyHandler.TOTP_VERIFICATION_ID);
								}
								MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_ENROLLMENT", "Enroll", MFAConfigurationHandler.TOTP_VERIFICATION_ID, 1, "adssp.common.text.success");
							}
							else {
								disEnrollment.add("TOTP_AUTH");
							}
						}
						// Enrollment End
						
						MobileOneAuthHandler.disenrollMobileOneAuth(disEnrollment, loginId);
						// Each queued name is mapped back to its method id for one audit entry.
						// Any queued removal sets isDisenrolled, which blocks the acknowledgement
						// unless something was also enrolled.
						if(disEnrollment.size() > 0) {
							for(Object mobAuthName : disEnrollment) {
								Long mobAuthId = 0L;
								if(mobAuthName.equals("PUSH_NOTIFICATION_AUTH"))
									mobAuthId = MFAConfigurationHandler.PN_VERIFICATION_ID;
								else if(mobAuthName.equals("TOTP_AUTH"))
									 mobAuthId = MFAConfigurationHandler.TOTP_VERIFICATION_ID;
								else if(mobAuthName.equals("FINGER_PRINT_AUTH")) 
									mobAuthId = MFAConfigurationHandler.FINGER_PRINT_VERIFICATION_ID;
								else if(mobAuthName.equals("QR_CODE_AUTH"))
									mobAuthId = MFAConfigurationHandler.QR_CODE_VERIFICATION_ID;
								MFAAudit.addMFAEnrollmentLog(requestObject, enrollmentToken, "SELF_DISENROLLMENT", "Enroll", mobAuthId, 1, "adssp.common.text.success");
							}
							isDisenrolled = true;
						}
					} else if (!updateAppAlertToBeShown) {
						// Reached when checkMobileAuthEnrollmentAllowed refuses and no update
						// alert is pending. The limit_mobile_enrollment message is returned and
						// the page data reloaded.
						request.setAttribute("messageType","error");
						request.setAttribute("message", rb.getString("adssp.mfa.common.error.limit_mobile_enrollment"));
						request.setAttribute("statusMessage", rb.getString("adssp.mfa.common.error.limit_mobile_enrollment"));
						jObject.put("MESSAGE_TYPE", "error");
						jObject.put("MESSAGE", rb.getString("adssp.mfa.common.error.limit_mobile_enrollment"));
						jObject.put("SOURCE", "MOBILE_ONE_AUTH");
						type = "ERROR";
						loadValues=true;
					}
				}
				
				
				// isMandatoryEnrolled stays true only if every mandatory id not enrolled in this
				// request is already registered. Example: with mandatory SQA and CODE ids, a
				// successful SQA block removes SQA, so only CODE is looked up. If isRegistered
				// returns false for it, the flag turns false and the user is not marked enrolled.
				Boolean isMandatoryEnrolled = true;
				if(!mandatoryIds.isEmpty())
				{
					for(int i=0;i<mandatoryIds.size();i++)
					{
						isMandatoryEnrolled = com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.isRegistered(request,loginId,(Long)mandatoryIds.get(i),policyId,domainName,logonName) ? isMandatoryEnrolled:false;
					}	
				}
				
			// Generating Audit
				String idenSource = null;
				// SOURCE holds the resource key of the last block that set it and is replaced by
				// its localized text. Example: a SAVE that runs both SQA and VC ends with the VC
				// mail or mobile key.
				String sourceStr = (String) request.getAttribute("SOURCE");
				if(sourceStr != null) {
					idenSource = rb.getString(sourceStr);
					request.setAttribute("SOURCE", idenSource);
				}
				// Log forwarding happens only when a submitted method failed and a source is
				// known; DUO_WEB failures never reach this point because that block throws.
				// jObject.get throws when MESSAGE is absent, and the inner catch only logs it, so
				// forwarding problems never change the response. The client IP comes from the
				// X-FORWARDED-FOR header and is null when that header is absent.
				if(((!isAuthSuccess) || (!isMSAuthSuccess) || (!isZohoOneAuthSuccess) || (!isCustomTOTPAuthSuccess) || (!isYKAuthSuccess) || (!isVCSuccess) || (!isFIDOAuthSuccess)) && idenSource != null) {
					
					try {
						String ipAddress = request.getHeader("X-FORWARDED-FOR");
						JSONObject jsonLog = (JSONObject) AuditAPI.getInstance().setAuditProps(logonName, domainName, System.currentTimeMillis(), "adssp.admin.policies.policy_config.apc_enrollment", ipAddress, "", accessMode , (String) jObject.get("MESSAGE"));
						jsonLog.put("ENROLLMENT_SOURCE", idenSource);
						logger.log(Level.INFO, "calling LogForwarderAPI : " + jsonLog.toString());
						LogForwarderAPI.getInstance().sendMessage(jsonLog);
					} catch(Exception e) {
						logger.log(Level.INFO, "Exception while calling LogForwarderAPI" + e);
					}
					
				}
				
				// Once the token reports enrollment, the IS_TFA_SKIPPED_USER session marker is
				// removed.
				if(enrollmentToken.isEnrolled()) {
					if(session.getAttribute("IS_TFA_SKIPPED_USER")!=null){
						session.removeAttribute("IS_TFA_SKIPPED_USER");
					}
				}
				if(isEnrolled) {
					isDisenrolled=false;
					// With HIDE_ENROLLMENT_TAB set and the token enrolled, the ENROLLMENT
					// permission is removed. The enrollment tab is also taken out of
					// AVAILABLE_SS_TABS in the ADMP_AAA_DETAILS session table, so later requests
					// in this session no longer list it.
					if(session.getAttribute("HIDE_ENROLLMENT_TAB")!=null && (Boolean)session.getAttribute("HIDE_ENROLLMENT_TAB") && enrollmentToken.isEnrolled())
					{
						PrivilegeAuthorizer.Handler.addOrRemovePermission(request, PrivilegeAuthorizer.PERMISSION.ENROLLMENT, false);
						Hashtable aaaDetails = (Hashtable) session.getAttribute("ADMP_AAA_DETAILS");
						JSONArray availableTabs = (JSONArray) aaaDetails.get("AVAILABLE_SS_TABS");
						ADSSPRoleHandler.removeFromAvailableTabs(TabCustomization.ENROLLMENT_TAB_ID, availableTabs);
					}
				}
			
			// Sending enrollment acknowledgement
				if(((request.getParameter("SAVE")!=null && isAuthSuccess)
						|| (request.getParameter("SAVE_AUTH")!=null && isAuthSuccess)
						|| (request.getParameter("SAVE_YK_AUTH")!=null && isYKAuthSuccess)
						|| (request.getParameter("SAVE_MS_AUTH")!=null && isMSAuthSuccess)
						|| (request.getParameter("SAVE_ZOHO_ONE_AUTH")!=null && isZohoOneAuthSuccess)
						|| (request.getParameter("SAVE_CUSTOM_TOTP_AUTH")!=null && isCustomTOTPAuthSuccess)
						|| (request.getParameter("SAVE_VC")!=null && isVCSuccess)
						|| request.getParameter("SAVE_SQA")!=null
						|| (request.getParameter("SAVE_FIDO_AUTH")!=null && isFIDOAuthSuccess && !sendResponseAsJSON)
						|| (isAuthSuccess && isMSAuthSuccess && isZohoOneAuthSuccess && isCustomTOTPAuthSuccess && isYKAuthSuccess && isVCSuccess))
						&& !(com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.getForceEnrollStatus(loginId, request))&& isMandatoryEnrolled && !isDisenrolled
						){
					// Reached when at least one save action succeeded, or when all six tracked
					// flags are still true, which also holds when none of those blocks ran. The
					// user must also not be under forced enrollment, every mandatory method must
					// be registered, and the request must not have only disenrolled. The
					// acknowledgement is sent only when the authList session value exists.
					List<Long> authIds=(List<Long>)session.getAttribute("authList");
					if(authIds!=null)
					{
						// isReg still holds the status from before this request, so a user who was
						// already enrolled gets ENROLLMENT_MODIFICATION and a first-time user gets
						// NEW_USER_ENROLLMENT.
						if(Boolean.parseBoolean(isReg))
						{
							EnrollmentHandler.sendEnrolledAcknowledgement(requestObject, policyId,  domainName, logonName, "ENROLLMENT_MODIFICATION");
						}
						else
						{
							EnrollmentHandler.sendEnrolledAcknowledgement(requestObject, policyId, domainName, logonName, "NEW_USER_ENROLLMENT");
						}
					}
				}

				// Skipped when a FIDO enrollment response is answered as JSON, or when any block
				// asked for a reload after an error. The status is the localized hide_enrollment
				// text when the tab was hidden; otherwise it is the success key for a first
				// enrollment, or success_update when isReg was already true.
				if(!sendResponseAsJSON && !loadValues) {
					statusMsg = session.getAttribute("HIDE_ENROLLMENT_TAB")!=null && (Boolean)session.getAttribute("HIDE_ENROLLMENT_TAB") && enrollmentToken.isEnrolled() ? rb.getString("adssp.domain_user.enrollment.hide_enrollment.success") : !isReg.equals("true") ? "adssp.domain_user.enrollment.status_msg.success" : "adssp.domain_user.enrollment.status_msg.success_update";
					// A SAVE_VC where both primary contacts exist and neither secondary channel is
					// enabled saved nothing, so the message becomes no_modif.
					if(request.getParameter("SAVE_VC")!=null && request.getParameter("hasPrimaryMobile")!=null && request.getParameter("hasPrimaryMail")!=null && enSecMail != 1 && enSecMobile != 1){
						statusMsg = "adssp.domain_user.enrollment.status_msg.no_modif";
					}
					String tempStatusMsg = statusMsg;
					type = "SUCCESS";
					// Under FORCE_UPDATE, forward keeps its value; otherwise a technician goes to
					// adminEnrollResult and any other user to Redirect.
					forward = forceUpdate.equals("true") ? forward : isDUAsTech ? "adminEnrollResult" : "Redirect";
						
					Boolean isNativeApp = MobileUtil.isNativeApp(request);
					Boolean isMFASupportedApp = MobileUtil.isMFASupportedApp(request);
					// When the user is not under forced enrollment and all mandatory methods are
					// registered, the user is marked enrolled for the policy and postEnrollAction
					// runs. A DUO_WEB submission skips setEnrolled because that block records its
					// state through setEnrolledforDuo. isReg becomes true for the response.
					if(!com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.getForceEnrollStatus(loginId,request) && isMandatoryEnrolled) {
						if(!"true".equalsIgnoreCase(isDuo)) {
							com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.setEnrolled(loginId, policyId);
						}
						isReg = "true";
						postEnrollAction(logonName, domainName, request);
					} else {
						// With pending methods, each list's resource keys are localized and joined
						// with a comma and a space, then substituted into the success_new_msg and
						// success_new_msg_3 patterns. Example: two enrolled keys produce their two
						// texts joined as first, second. With nothing pending, the earlier status
						// message is kept and no popup text is set.
						String forceEnrollPopupTxt = rb.getString("adssp.domain_user.enrollment.status_msg.success_new_msg_3");
						Hashtable hashT = com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.getEnrollmentMethodsStatus(loginId, request);
						ArrayList enrolledList = (ArrayList)hashT.get("ENROLLED");
						ArrayList yetToEnrollList = (ArrayList)hashT.get("YET_TO_ENROLL");
						if(!yetToEnrollList.isEmpty()){
							String enrMsg = "";
							String notEnrMsg = "";
							statusMsg = rb.getString("adssp.domain_user.enrollment.status_msg.success_new_msg");
							for(int i = 0; i < enrolledList.size(); i++){
								if(i != 0)
									enrMsg = enrMsg + ", ";
								enrMsg = enrMsg + rb.getString((String)enrolledList.get(i));
							}
							for(int j = 0; j < yetToEnrollList.size(); j++){
								if(j != 0)
									notEnrMsg = notEnrMsg + ", ";
								notEnrMsg = notEnrMsg + rb.getString((String)yetToEnrollList.get(j));
							}
							statusMsg = MessageFormat.format(statusMsg, enrMsg, notEnrMsg);
							forceEnrollPopupTxt = MessageFormat.format(forceEnrollPopupTxt, notEnrMsg);
							request.setAttribute("forceEnrollStatMsg", forceEnrollPopupTxt);
						}
					}
						if(isNativeApp) {
							// MFA-capable native apps get every HTML tag replaced with one space,
							// so <b>Done</b> becomes " Done ". Other app versions get
							// tempStatusMsg, the message chosen before the forced-enrollment
							// rewrite.
							statusMsg = isMFASupportedApp ? statusMsg.replaceAll("<[^>]+>", " ") : tempStatusMsg;
						}
					request.setAttribute("statusMessage",statusMsg);
					
					// Under FORCE_UPDATE the page is reloaded in place with isSuccess and a
					// success MESSAGE_TYPE instead of redirecting.
					if(forceUpdate.equals("true")) {
						loadValues = true;
						request.setAttribute("isSuccess", "true");
						jObject.put("MESSAGE_TYPE", "success");
					}						
					
				} else {
					// When the success block is skipped, the view is told to offer an update
					// rather than a first enrollment.
					request.setAttribute("ALLOW_TO_UPDATE", "update");
				}
		}catch (ADSSPException e) {
			// Only the DUO_WEB v4 update-failure key gets a localized message. Every
			// ADSSPException is rethrown, so the response assembly below is skipped for it.
			if(e.getMessage().equalsIgnoreCase("adssp.domain_user.enrollment.status_msg.failure_update_duov4")) {
				request.setAttribute("message", rb.getString("adssp.domain_user.enrollment.status_msg.failure_update_duov4"));
				request.setAttribute("statusMessage", rb.getString("adssp.domain_user.enrollment.status_msg.failure_update_duov4"));
				jObject.put("MESSAGE", rb.getString("adssp.domain_user.enrollment.status_msg.failure_update_duov4"));
			}
			throw e;
		} catch(Exception e) {
			// A forward containing admin, such as adminEnrollment or adminEnrollResult, falls back
			// to adminEnrollment, and any other value to settings. The page data is reloaded with
			// the generic failure message.
			forward = forward.contains("admin") ? "adminEnrollment" : "settings";
			loadValues=true;
			request.setAttribute("messageType","error");
			request.setAttribute("message",rb.getString("adssp.domain_user.enrollment.status_msg.failure"));
			request.setAttribute("statusMessage",rb.getString("adssp.domain_user.enrollment.status_msg.failure"));

			logger.log(Level.INFO,"Exception while executing register : "+e);
		}
		
		// Runs after the try, so error paths, the generic catch and FORCE_UPDATE all refresh the
		// page data. While messageType is error, loadValues keeps the TOTP secrets already in the
		// session.
		if(loadValues){
			loadValues(request,policyId,loginId);
		}
		
		// The response is assembled the same way for every outcome that did not throw. forceEnroll
		// is reset to 0 on the request only; the session value written by excute is left as it
		// was.
		request.setAttribute("ALLOW_TO_REGISTER","true");
		request.setAttribute("isEnrolled",isReg);
		request.setAttribute("forceEnroll","0");
		jObject.put("ALLOW_TO_REGISTER", true);
		jObject.put("IS_ENROLLED", isReg);
		jObject.put("ENROLLMENT_PROPERTIES", session.getAttribute("enrollmentProps"));
		jObject = loadFromRequest(request, jObject);
		jObject.put("FORWARD", forward);
		// type is ERROR unless a block or the success path set it to SUCCESS.
		jObject.put("STATUS", getCustomizedStatus(ADSSPAPIUtil.getStatusObject((String)request.getAttribute("statusMessage"), "SEVERITY_HIGH", type, "ACTIVE DIRECTORY")));
		return jObject;
	}
	
	/**
	 * Records one failed method and decides whether to send a failure acknowledgement.
	 * authListFailure is cleared before setAuthListFailure records this authId. A method not
	 * listed in UNSUPPORTED_ENROLLMENT_ACKNOWLEDGEMENT_METHODS turns the token's flag on. The flag
	 * is never turned off here, so a token that is already flagged sends the notice even for a
	 * listed method. isReg equal to true selects ENROLLMENT_MODIFICATION; any other value,
	 * including null, selects NEW_USER_ENROLLMENT.
	 */
	private void authFailureNotification(JSONObject requestObject, HttpSession session, EnrollmentToken enrollmentToken,
			Long authId, String isReg) throws Exception {
		session.removeAttribute("authListFailure");
		com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.setAuthListFailure(session, authId);
		if(!new ArrayList<Long>(Arrays.asList(MFAConfigurationHandler.UNSUPPORTED_ENROLLMENT_ACKNOWLEDGEMENT_METHODS)).contains(authId)) {
			enrollmentToken.setSupportEnrollmentAckNotification(true);
		}
		
		if(enrollmentToken.isSupportEnrollmentAckNotification()) {
			if(Boolean.parseBoolean(isReg))
			{
				EnrollmentHandler.sendEnrollmentFailureAcknowledgment(requestObject, enrollmentToken.getPolicyId(), enrollmentToken.getDomainName(), enrollmentToken.getLoginName(), "ENROLLMENT_MODIFICATION");
			}
			else
			{
				EnrollmentHandler.sendEnrollmentFailureAcknowledgment(requestObject, enrollmentToken.getPolicyId(), enrollmentToken.getDomainName(), enrollmentToken.getLoginName(), "NEW_USER_ENROLLMENT");
			}
		}
	}
	
	/**
	 * Runs once the user is marked enrolled and removes the stored script path for that domain and
	 * logon name.
	 */
	private void postEnrollAction(String logonName, String domainName, HttpServletRequest request) {
		AgentSchedulerUtil.removeScriptPath(domainName,logonName);
	}
	
	/**
	 * STATUS is always sent as an array, so this wraps one status object into a one-element
	 * JSONArray.
	 */
	public static JSONArray getCustomizedStatus(JSONObject status) {
		JSONArray statusGroup = new JSONArray();
		statusGroup.put(status);
		return statusGroup;
	}
	
	/**
	 * Fills the request and session with the data the enrollment page needs for each method that
	 * enrollmentProps marks as enabled, so excute must have stored enrollmentProps first. For the
	 * TOTP-code methods and CUSTOM_TOTP_AUTH, a new secret key is generated only when messageType
	 * is not error. That way, after a wrong code, the user keeps the key already scanned. It ends
	 * by building ENROLLED_IDS; any exception is logged and the remaining steps are skipped.
	 */
	public static void loadValues(HttpServletRequest request,Long policyId, Long loginId)
	{
		try{
			HttpSession session=request.getSession();
			Properties prop=(Properties)session.getAttribute("enrollmentProps");
			JSONObject mobileAppAuth = MobileOneAuthHandler.getMobileAppAuthRegValues(request, loginId, true);
			// Like excute, this builds the token with an empty request context; here it is used
			// only to load FIDO credentials.
			EnrollmentToken enrollmentToken = EnrollmentHandler.getProductEnrollmentToken(loginId, policyId, new JSONObject());
			
			Long isSQAEnabled=(Long)prop.get("SQA_ENABLED");
			Long isVCEnabled=(Long)prop.get("VC_ENABLED");
			Long isAuthEnabled=(Long)prop.get("ENABLE_MOBILE_AUTH");
			Long isDuoEnabled=(Long)prop.get("DUO_WEB");
			Long isRsaEnabled=(Long)prop.get("RSA");
			Long isRADIUSEnabled=(Long)prop.get("RADIUS");
			Long isPushEnabled=(Long)prop.get("PUSH_NOTIFICATION_AUTH");
			Long isFPEnabled=(Long)prop.get("FINGER_PRINT_AUTH");
			Long isQREnabled=(Long)prop.get("QR_CODE_AUTH");
			Long isTotpEnabled=(Long)prop.get("TOTP_AUTH");
			Long isSAMLIDPEnabled=(Long)prop.get("SAML_IDP_AUTH");
			Long isADQuestionsEnabled=(Long)prop.get("AD_SECURITY_QUESTION");
			Long isMSAuthEnabled=(Long)prop.get("MS_AUTH");
			Long isZohoOneAuthEnabled=(Long)prop.get("ZOHO_ONE_AUTH");
			Long isYKAuthEnabled=(Long)prop.get("YK_AUTH");
			Long isSCAuthEnabled=(Long)prop.get("SC_AUTH");
			Long isCustomTOTPAuthEnabled=(Long)prop.get("CUSTOM_TOTP_AUTH");
			Long isAzureNPSMFAEnabled = (Long)prop.get("AZURE_NPS_MFA");
			Long isFIDOAuthEnabled = (Long)prop.get("FIDO_AUTH");
			
			 String domainName=(String)prop.get("DOMAIN_NAME");
			 String logonName=(String)prop.get("LOGIN_NAME");
				if(isSQAEnabled.equals(1L))
					QARegister.loadRegisteredSQ(policyId, request);

				if(isVCEnabled.equals(1L))
					VCRegister.loadRegisteredVC(request,loginId,policyId,domainName,logonName);

				if(isAuthEnabled.equals(1L)) {
					String msg = (String) request.getAttribute("messageType");
					// Example: after the AUTH_CODE block fails, messageType is error and
					// SECRET_KEY in the session stays unchanged. On a plain page load, a fresh key
					// from TOTPUtil.getKey replaces it in both request and session.
					if(msg == null || !("error").equals(msg)) {
						JSONObject configDetails = TOTPUtil.getConfigurationDetails(policyId, MFAConfigurationHandler.AUTHENTICATOR_VERIFICATION_ID);
						JSONObject jObject = TOTPUtil.getKey(logonName, domainName, configDetails ,com.calvodex.adssp.server.i18n.ResourceBundleMgr.getInstance().getBundle(request));
						String secretKey = (String) jObject.get("AUTH_SECRET_KEY");
						request.setAttribute("SECRET_KEY", secretKey);
						session.setAttribute("SECRET_KEY", secretKey);
					}
				}
				
				/*loadAd Security Question*/
				if(isADQuestionsEnabled.equals(1L)){
					request.setAttribute("adSecurityQuestionList", PolicyHandler.getMFAADSecurityQuestions(policyId, null));
				}
				
				if(isMSAuthEnabled.equals(1L)) {
					String msg = (String) request.getAttribute("messageType");
					if(msg == null || !msg.equals("error")) {
						JSONObject configDetails = TOTPUtil.getConfigurationDetails(policyId, MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID);
						JSONObject jObject = TOTPUtil.getKey(logonName, domainName, configDetails,com.calvodex.adssp.server.i18n.ResourceBundleMgr.getInstance().getBundle(request));
						String secretKey = (String) jObject.get("AUTH_SECRET_KEY");
						request.setAttribute("MS_AUTH_SECRET_KEY", secretKey);
						session.setAttribute("MS_AUTH_SECRET_KEY", secretKey);
					}
				}
				
				if(isZohoOneAuthEnabled.equals(1L)) {
					String msg = (String) request.getAttribute("messageType");
					if(msg == null || !msg.equals("error")) {
						JSONObject configDetails = TOTPUtil.getConfigurationDetails(policyId, MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID);
						JSONObject jObject = TOTPUtil.getKey(logonName, domainName, configDetails,com.calvodex.adssp.server.i18n.ResourceBundleMgr.getInstance().getBundle(request));
						String secretKey = (String) jObject.get("AUTH_SECRET_KEY");
						request.setAttribute("ZOHO_ONE_AUTH_SECRET_KEY", secretKey);
						session.setAttribute("ZOHO_ONE_AUTH_SECRET_KEY", secretKey);
					}
				}
				
				if(isYKAuthEnabled.equals(1L)) {
					YubikeyAuthRegister.loadRegisteredYubikeyDeviceId(request);
				}
				
				//loading custom totp enrolled values.
				if(isCustomTOTPAuthEnabled.equals(1L)) {
					String msg = (String) request.getAttribute("messageType");
					if(msg == null || !"error".equals(msg)) {
						JSONObject configDetails = TOTPUtil.getConfigurationDetails(policyId, MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID);
						// ISSUER_ACCOUNT_NAME is derived from the configured ACCOUNT_NAME, domain
						// and logon name before getKey is called, so the generated key uses it.
						// The configuration, its AUTH_LOGO and the secret are kept in the session
						// for loadFromRequest. IS_HARDWARE_TOKEN must be present because
						// org.json's getBoolean throws otherwise, and a hardware token also stores
						// this login's serial number.
						configDetails.put("ISSUER_ACCOUNT_NAME", TOTPUtil.getAccountName(configDetails.optString("ACCOUNT_NAME", null), domainName, logonName));
						JSONObject jObject = TOTPUtil.getKey(logonName, domainName, configDetails ,com.calvodex.adssp.server.i18n.ResourceBundleMgr.getInstance().getBundle(request));
						String secretKey = (String) jObject.get("AUTH_SECRET_KEY");
						session.setAttribute("CUSTOM_TOTP_CONFIG", configDetails);
						session.setAttribute("CUSTOM_TOTP_LOGO", configDetails.optString("AUTH_LOGO", null));
						session.setAttribute("CUSTOM_TOTP_AUTH_SECRET_KEY", secretKey);
						Boolean isHardwareToken = configDetails.getBoolean("IS_HARDWARE_TOKEN");
						session.setAttribute("IS_HARDWARE_TOKEN", isHardwareToken);
						if(isHardwareToken)
							session.setAttribute("HARDWARE_TOKEN_SERIAL_NUMBER", TOTPUtil.getHardwareTokenSerialNumber(loginId));
					}
				}
				
				String isFIDOCredentialNameError = (String) request.getAttribute("IS_FIDO_CREDENTIAL_NAME_ERROR");
				// Skipped after a failed credential-name save, which register marks with
				// IS_FIDO_CREDENTIAL_NAME_ERROR.
				if (isFIDOAuthEnabled.equals(1L) && isFIDOCredentialNameError == null) {
					FIDORegister.loadCredentialsData(enrollmentToken, request);
				}
				
				// ENROLLED_IDS lists each enabled method the user has set up, each checked against
				// its own store: SQA answers, VC contacts, the mobile-app flags from
				// getMobileAppAuthRegValues, and isEnrolled results. The mobile-app flags must be
				// the string true, and isEnrolled results are compared with TRUE ignoring case.
				// RSA, RADIUS, SAML IDP and AZURE_NPS_MFA are added whenever they are enabled,
				// with no per-user check.
				ArrayList enrolId= new ArrayList();
				if(isSQAEnabled.equals(1L) && com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.isUserQExist(loginId))
				{
					enrolId.add(IdentityVerifyHandler.SQA_VERIFICATION_ID);
				}
				if(isVCEnabled.equals(1L) && com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.isVCRegistered(loginId,policyId,logonName,domainName))
					enrolId.add(IdentityVerifyHandler.CODE_VERIFICATION_ID);
				if(isAuthEnabled.equals(1L) && com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.isMobAuthRegistered(loginId))
					enrolId.add(IdentityVerifyHandler.AUTHENTICATOR_VERIFICATION_ID);
				if(isDuoEnabled.equals(1L) && com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.isDuoEnrollmentRegistered(loginId))
					enrolId.add(IdentityVerifyHandler.DUO_VERIFICATION_ID);
				if(isRsaEnabled.equals(1L))
					enrolId.add(IdentityVerifyHandler.RSA_VERIFICATION_ID);
				if(isRADIUSEnabled.equals(1L))
					enrolId.add(IdentityVerifyHandler.RADIUS_VERIFICATION_ID);
				if(isPushEnabled.equals(1L) && mobileAppAuth.optString("PUSH_NOTIFICATION_AUTH", null).equals("true"))
					enrolId.add(IdentityVerifyHandler.PN_VERIFICATION_ID);
				if(isFPEnabled.equals(1L) && mobileAppAuth.optString("FINGER_PRINT_AUTH", null).equals("true"))
					enrolId.add(IdentityVerifyHandler.FINGER_PRINT_VERIFICATION_ID);
				if(isQREnabled.equals(1L) && mobileAppAuth.optString("QR_CODE_AUTH", null).equals("true"))
					enrolId.add(IdentityVerifyHandler.QR_CODE_VERIFICATION_ID);
				if(isTotpEnabled.equals(1L) && mobileAppAuth.optString("TOTP_AUTH", null).equals("true"))
					enrolId.add(IdentityVerifyHandler.TOTP_VERIFICATION_ID);
				if(isSAMLIDPEnabled.equals(1L))
					enrolId.add(IdentityVerifyHandler.SAML_IDP_VERIFICATION_ID);
				if(isADQuestionsEnabled.equals(1L) && com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler.isADMFAAnswersExist(domainName, logonName, policyId))
					enrolId.add(IdentityVerifyHandler.AD_SQA_VERIFICATION_ID);
				if(isMSAuthEnabled.equals(1L) && new MicrosoftAuthenticator().isEnrolled(MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID, loginId, policyId, logonName, domainName, new JSONObject()).equalsIgnoreCase("TRUE"))
					enrolId.add(IdentityVerifyHandler.MS_AUTH_VERIFICATION_ID);
				if(isZohoOneAuthEnabled.equals(1L) && new ZohoOneAuthenticator().isEnrolled(MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID, loginId, policyId, logonName, domainName, new JSONObject()).equalsIgnoreCase("TRUE"))
					enrolId.add(IdentityVerifyHandler.ZOHO_ONE_AUTH_VERIFICATION_ID);
				if(isCustomTOTPAuthEnabled.equals(1L) && "TRUE".equalsIgnoreCase(new CustomTOTPAuthenticator().isEnrolled(MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID, loginId, policyId, logonName, domainName, new JSONObject())))
					enrolId.add(IdentityVerifyHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID);
				if(isYKAuthEnabled.equals(1L) && new YubiKeyAuthenticator().isEnrolled(MFAConfigurationHandler.YUBIKEY_AUTH_VERIFICATION_ID, loginId, policyId, logonName, domainName, new JSONObject()).equalsIgnoreCase("TRUE"))
					enrolId.add(IdentityVerifyHandler.YUBIKEY_AUTH_VERIFICATION_ID);
				if(isAzureNPSMFAEnabled.equals(1L))
					enrolId.add(IdentityVerifyHandler.AZURE_NPS_MFA_VERIFICATION_ID);
				if(isFIDOAuthEnabled.equals(1L) && "TRUE".equalsIgnoreCase(new FIDOAuthenticator().isEnrolled(MFAConfigurationHandler.FIDO_AUTH_VERIFICATION_ID, loginId, policyId, logonName, domainName, new JSONObject())))
					enrolId.add(IdentityVerifyHandler.FIDO_AUTH_VERIFICATION_ID);
				
				request.setAttribute("ENROLLED_IDS",enrolId);
				if(isSCAuthEnabled.equals(1L)){
					enrolId.add(IdentityVerifyHandler.SMARTCARD_AUTH_VERIFICATION_ID);
				}
		}catch(Exception e){
			logger.log(Level.INFO,"Exception while executing loadValues"+e);
		}
	}
	
	/**
	 * Registers the device for push notifications using the request's app tokens, bundle id,
	 * device model and OS version. Returns true only when the session holds a login id,
	 * newAppToken is non-empty and PNEnrollmentHandler.enrollDevice reports success. Any
	 * exception, for example from a missing User-Agent header, is printed and yields false.
	 */
	public static boolean enrollAppForPushNotification(HttpServletRequest request)
	{
		boolean result = false;
		Boolean mAppEnrolled = false;
		String loginStatus = null;
		try{
			String oldAppToken = request.getParameter("oldAppToken");
			String newAppToken = request.getParameter("newAppToken");
			String appBundleId = request.getParameter("appBundleId");
			String deviceModel = request.getParameter("DEVICE_MODEL");
			String osVersion = request.getParameter("OS_VERSION");
			String platform = request.getHeader("User-Agent");
			// The User-Agent header must equal NAPP_Android exactly to map to ANDROID; every other
			// value, including a browser agent, is treated as IOS.
			if(platform.equals("NAPP_Android")) {
				platform = "ANDROID";
			} else {
				platform = "IOS";
			}
			String deviceID = com.calvodex.adssp.server.mobile.MobileUtil.getDeviceUniqueID(request);
			HttpSession session = request.getSession();
			// Concatenating with an empty string stores the text null when a token parameter is
			// missing, so these session values are never null.
			session.setAttribute("appToken", request.getParameter("oldAppToken") + "");
			session.setAttribute("newAppToken", request.getParameter("newAppToken") + "");
			Long loginId = (Long) session.getAttribute("ADMP_SESSION_LOGIN_ID");
			if(loginId != null) {
				loginStatus = "true";
			}
			// loginStatus is true exactly when the session holds a login id; the session and login
			// id are then read again before enrolling.
			if("true".equals(loginStatus)) {
				session = request.getSession();
				loginId = (Long) session.getAttribute("ADMP_SESSION_LOGIN_ID");
				// the device is enrolled only when a new app token is sent
				if(newAppToken != null && !newAppToken.equals("")) {
					mAppEnrolled = PNEnrollmentHandler.enrollDevice(loginId, oldAppToken, newAppToken, platform, deviceID, deviceModel, osVersion, appBundleId);
				}
				if(mAppEnrolled) {
					result = true;
				}
			}
		}catch(Exception e){
			result = false;
			e.printStackTrace();
		}
		return result;
	}
	
}
