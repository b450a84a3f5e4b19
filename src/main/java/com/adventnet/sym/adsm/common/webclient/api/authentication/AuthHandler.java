/*
 * Handles mobile auto-login by auth token, plus home-screen properties, SAML login redirects and
 * logout. getAutoLoginResponse calls isValidToAutoLogin. That method checks the token, the mobile
 * settings and expiry, then asks isValidUserAccountForLogin about the directory account. On
 * success doAutoLogin builds the session and forwards to the API picked from the user's permitted
 * fields. On failure the token may be invalidated and the attempt is audited. A single userProps
 * JSONObject carries NAME, DOMAINNAME, LOGIN_ID, AUTO_LOGIN_STATUS and INVALIDATE_AUTH_TOKEN
 * through the whole chain. Logout keeps a few session values across invalidation.
 */
package com.adventnet.sym.adsm.common.webclient.api.authentication;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.common.server.ADSSPException;
import com.adventnet.sym.adsm.common.server.DomainAction;
import com.adventnet.sym.adsm.common.server.admin.PolicyHandler;
import com.adventnet.sym.adsm.common.server.admin.SelfServiceHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAuthHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADMPADAuthenticator;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADMPUserHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mobile.MobileUtil;
import com.adventnet.sym.adsm.common.server.util.APCUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.CustomPolicyUtil;
import com.adventnet.sym.adsm.common.server.util.TimeZoneUtil;
import com.adventnet.sym.adsm.common.server.util.UserUtil;
import com.adventnet.sym.adsm.common.webclient.api.ADSSPAPIUtil;
import com.adventnet.sym.adsm.common.webclient.util.ImageUtil;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.calvodex.ads.fw.iamapps.handler.sso.idpauth.SAMLIDPAuthHandler;
import com.calvodex.ads.fw.mobile.pushnotification.PNEnrollmentHandler;
import com.calvodex.adssp.server.admin.AccessURLHandler;
import com.calvodex.adssp.server.audit.AuditAPI;
import com.calvodex.adssp.server.license.LicenseUtil;
import com.calvodex.adssp.server.selfservice.SelfServiceUtil;
import com.calvodex.adssp.server.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;
import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

import java.util.Base64;

public class AuthHandler implements AuthConstants {
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	private static final Logger LOGGER = Logger.getLogger(AuthHandler.class.getName());
	/**
	 * Passed as the auth-mode argument when setSAMLRequest asks the IDP handler for a login URL.
	 */
	public static final Long LOGIN_AUTH_MODE_BIT=1L;
	/**
	 * Copies only the status and forward keys from the auto-login result into responseObj. The
	 * OPERATION request parameter is applied last, so when present it overrides any FORWARD value
	 * from auto-login, even an empty one.
	 */
	public static void setAutoLoginResponse(HttpServletRequest request, HttpServletResponse response, JSONObject responseObj) throws Exception {
		JSONObject autoLoginResponse = AuthHandler.getAutoLoginResponse(request, response);
		if (autoLoginResponse.has("AUTO_LOGIN_STATUS")) {
			responseObj.put("AUTO_LOGIN_STATUS", autoLoginResponse.optString("AUTO_LOGIN_STATUS", null));
		}
		if (autoLoginResponse.has("FORWARD")) {
			responseObj.put("FORWARD", autoLoginResponse.optString("FORWARD", null));
		}
		if (request.getParameterMap().containsKey("OPERATION")) {
			responseObj.put("FORWARD", request.getParameter("OPERATION"));
		}
	}
	
	/**
	 * Returns the userProps filled by validation. On failure the token is invalidated only if some
	 * check set INVALIDATE_AUTH_TOKEN to true, and the attempt is audited here. Success is audited
	 * inside doAutoLogin's finally block, so each call audits at most once.
	 */
	public static JSONObject getAutoLoginResponse(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String authToken = request.getParameter("AUTH_TOKEN");
		JSONObject userProps = new JSONObject();
		if (AuthHandler.isValidToAutoLogin(request, response, authToken, userProps)) {
			AuthHandler.doAutoLogin(request, response, userProps);
		} else {
			if (authToken != null && !authToken.equals("") && userProps.has("INVALIDATE_AUTH_TOKEN") && userProps.getBoolean("INVALIDATE_AUTH_TOKEN")) {
				AuthTokenHandler.invalidateAuthToken(authToken);
			}
			AuthHandler.addAutoLoginAudit(request, userProps);
		}
		return userProps;
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, each recording its own
	 * AUTO_LOGIN_STATUS key. A null or empty token returns false with userProps still empty, so
	 * addAutoLoginAudit skips it.
	 */
	public static boolean isValidToAutoLogin(HttpServletRequest request, HttpServletResponse response, String authToken, JSONObject userProps) throws Exception {
		if (authToken == null || authToken.equals("")) {
			return false;
		}
		// Only this method's local copy is decrypted. doAutoLogin later reads the raw AUTH_TOKEN
		// parameter again.
		authToken = AuthTokenHandler.decryptAuthToken(authToken); // re-assigning the decrypted token
		// Later steps read GENERATED_DATE, LOGIN_ID, NAME, DOMAINNAME and PWD_LAST_SET from
		// userProps, and nothing else in this chain puts them there before this lookup.
		if (!AuthTokenHandler.isAuthTokenExist(authToken, userProps)) {
			userProps.put("AUTO_LOGIN_STATUS", "adssp.error.native.invalid_auth_token");
			return false;
		}
		if (!MobileUtil.isAutoLoginEnabled()) {
			userProps.put("AUTO_LOGIN_STATUS", "adssp.error.native.auto_login_disabled");
			return false;
		}
		if (!MobileUtil.isLoginOptEnabled() && !MobileUtil.isChangePwdOptEnabled()) {
			userProps.put("AUTO_LOGIN_STATUS", "adssp.error.native.auto_login.login_chpwd_previlege_restricted");
			return false;
		}
		
		// GENERATED_DATE must be a Long in userProps, or this cast throws.
		if (AuthTokenHandler.isExpiredAuthToken(authToken, (Long) userProps.get("GENERATED_DATE"))) {
			userProps.put("AUTO_LOGIN_STATUS", "adssp.error.native.expired_auth_token");
			return false;
		}
		
		if (!AuthHandler.isValidUserAccountForLogin(request, response, authToken, userProps)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true without any checks when no directory attributes come back. Otherwise it checks,
	 * in order: the workstation restriction, that the account is active, whether the password must
	 * change, whether pwdLastSet changed since the token was issued, and the license. Some paths
	 * forward the request or clear INVALIDATE_AUTH_TOKEN before returning false.
	 */
	public static boolean isValidUserAccountForLogin(HttpServletRequest request, HttpServletResponse response, String authToken, JSONObject userProps) throws Exception {
		Long loginId = userProps.getLong("LOGIN_ID");
		String domainName = userProps.optString("DOMAINNAME", null);
		String userName = userProps.optString("NAME", null);
		Properties userObjProp = UserUtil.getUserObjectDetails(userName, domainName, new String[]{"pwdLastSet", "logonHours", "lockoutTime", "lockoutDuration", "accountExpires", "userAccountControl", "msDS-ResultantPSO", "userWorkstations"});
		if (userObjProp != null) {
			String userWorkstations = (String) userObjProp.get("userWorkstations");
			Map hostDetails = (HashMap)CommonUtil.getHostDetails(request.getRemoteAddr());
			String hostName = (String)hostDetails.get("host");
			String hostAddress = (String)hostDetails.get("ip");
			// A null or empty userWorkstations means no restriction. Otherwise this is a plain
			// substring test, so "PC1,PC2" admits host "PC1", and also admits a host or IP that
			// merely appears inside that text.
			if (userWorkstations != null && !userWorkstations.equals("") && !(userWorkstations.contains(hostName)) && !(userWorkstations.contains(hostAddress))) {
				userProps.put("AUTO_LOGIN_STATUS","adssp.login.common.error.acc_logon_to_machine_restricted");
				userProps.put("INVALIDATE_AUTH_TOKEN", false);
				return false;
			}
			
			// In Active Directory a pwdLastSet of 0 means the user must set a new password at next
			// logon, which the check below handles together with expiry.
			Long pwdLastSetAD = Long.valueOf((String)userObjProp.get("pwdLastSet"));
			UserUtil.getUserDNFrmAD(domainName, userName);
			if (!SelfServiceHandler.isUserAccountActive(request, userObjProp)) {
				if ("adssp.login.common.error.acc_has_restricted".equals((String)request.getAttribute("login_status"))) {
					userProps.put("INVALIDATE_AUTH_TOKEN", false);
				}
				LOGGER.log(Level.INFO, " Account Expired.");
				// The status reuses the login_status request attribute set by isUserAccountActive
				// plus a suffix, for example
				// "adssp.login.common.error.acc_has_restricted.mob_autologin".
				userProps.put("AUTO_LOGIN_STATUS", (String) request.getAttribute("login_status") + ".mob_autologin"); // account expired
				return false;
			}
			if (AuthHandler.isUserPasswordExpired(userObjProp, domainName, loginId) || pwdLastSetAD.equals(0L)) {
				LOGGER.log(Level.INFO, "login name "+ StringUtil.maskValue(userName) +" domain name "+ StringUtil.maskValue(domainName) +": User must change password "); // No I18N
				// The login and domain names are concatenated into the query string as-is.
				String apiToCall ="ChangePasswordAPI?operation="+"UMCP"+"&loginName="+userName+"&domainName="+domainName;
				if (pwdLastSetAD.equals(0L)) {
					userProps.put("AUTO_LOGIN_STATUS", "adssp.error.native.need_to_login.need_new_password");
					userProps.put("INVALIDATE_AUTH_TOKEN", false);
					// The token is kept valid and stored encrypted in the session, so the
					// change-password flow that follows can reach it.
					if(!(authToken==null || authToken.equals(""))){
						HttpSession session = request.getSession();
						session.setAttribute("AUTH_TOKEN", AuthTokenHandler.encryptAuthToken(authToken));
					}
				} else {
					userProps.put("AUTO_LOGIN_STATUS", "adssp.error.native.need_to_login.password_expired");
				}
				// These attributes feed the change-password API reached by the forward below. The
				// method still returns false, so the caller audits the attempt after the forwarded
				// request has run.
				HttpSession session = request.getSession();
				session.setAttribute("LOGIN_NAME",userName);
				session.setAttribute("DOMAIN_NAME",domainName);
				session.setAttribute("HANDLE_UMCP", true); //No I18N
				session.setAttribute("ADMP_SESSION_LOGIN_ID", loginId);
				session.setAttribute("IS_UMCP_REQUEST", true);
				RequestDispatcher disp = request.getRequestDispatcher(apiToCall);
				disp.forward(request, response);
				return false;
			}
			// A mismatch removes the token outright, whatever INVALIDATE_AUTH_TOKEN says.
			if (AuthTokenHandler.isMismatchedPasswordLastSet((Long)userProps.get("PWD_LAST_SET"), pwdLastSetAD)) {
				LOGGER.log(Level.INFO, " Password has been changed newly in any other mode");
				AuthTokenHandler.removeAuthToken(authToken);
				userProps.put("AUTO_LOGIN_STATUS", "adssp.error.native.need_to_login.password_changed_newly");
				return false;
			}
			// A license failure returns false without setting AUTO_LOGIN_STATUS. addAutoLoginAudit
			// then finds no status and only logs "Invalid auth token".
			try {
				LicenseUtil.consumeDefaultUserLicenseIfNot(loginId);
			} catch (Exception ex) {
				LOGGER.log(Level.INFO, "License Count exceeded - "+ ex.getMessage());
				return false;
			}
		}
		return true;
	}
	
	/**
	 * errMsg starts as the success key and is replaced by any exception's message. The finally
	 * block always writes it as AUTO_LOGIN_STATUS and audits, whether the login succeeded, failed
	 * or threw.
	 */
	public static void doAutoLogin(HttpServletRequest request, HttpServletResponse response, JSONObject userProps) {
		String authToken = request.getParameter("AUTH_TOKEN");
		HttpSession session = request.getSession();
		// Stays null and is passed as the service name to both account lookups.
		String serviceName = null;
		String loginName = null;
		String domainName = null;
		Hashtable sessionHash = new Hashtable();
		String errMsg = "adssp.mobile.auto_login.common.success";
		try {
			Hashtable polPermission;
			Long policyId;
			try {
				session.setAttribute("AUTH_TOKEN", authToken);
				loginName = userProps.optString("NAME", null);
				domainName = userProps.optString("DOMAINNAME", null);
				polPermission = ADMPADAuthenticator.isValidDomainUser(loginName, domainName);
				policyId = (Long) polPermission.get("policyId");
				sessionHash.put("USER_DN", (String)polPermission.get("distinguishedName"));
				sessionHash.put("userGroups", polPermission.get("userGroups"));
			} catch (LoginException e) {
				throw new LoginException(e.getMessage());
			} catch (Exception e) {
				errMsg = e.getMessage();
				errMsg = (errMsg == null) ? "adssp.login.common.error.invalid_login" : errMsg;
				throw new LoginException(errMsg);
			}

			// When no account record exists yet, the domain user is added and the record fetched
			// again. An ADSSPException message is taken in the request's context.
			DataObject accountDO = ADAuthHandler.getAccountDO(loginName, domainName, serviceName);
			if (accountDO == null || accountDO.isEmpty()) {
				try {
					ADMPUserHandler.addDomainUser(loginName, domainName);
					accountDO = ADAuthHandler.getAccountDO(loginName, domainName, serviceName);
				} catch (ADSSPException sspEx) {
					throw new LoginException(sspEx.getMessage(request));
				} catch (Exception e) {
					throw new LoginException(e.getMessage());
				}
			}

			// The lines below read ADMP_SESSION_LOGIN_ID, USER_DN and userGroups back from the
			// session, so this call has to populate the session first.
			new ADMPADAuthenticator().setSessionAttributes(accountDO, session, rb, sessionHash, policyId, request);

			//forward the request to request dispatcher
			JSONObject responseObj = new JSONObject();
			Long loginId = (Long)session.getAttribute("ADMP_SESSION_LOGIN_ID");
			request.getHeader("user-agent");
			responseObj.put("PERMITED_FIELDS", ADSSPAPIUtil.getPermitedFileds(request, loginId, (String) session.getAttribute("USER_DN"), (ArrayList)session.getAttribute("userGroups")));
			String apiToCall = ADSSPAPIUtil.getRequestedApi((JSONObject) responseObj.get("PERMITED_FIELDS"));
			// This value means neither login nor change-password is permitted. The token is
			// invalidated and the status changed, but the forward still goes to the error API, and
			// the finally block records the new status.
			if (apiToCall.equals("AuthenticationAPI?operation=error")) {
				AuthTokenHandler.invalidateAuthToken(session);
				errMsg = "adssp.error.native.auto_login.login_chpwd_previlege_restricted";
			}
			RequestDispatcher disp = request.getRequestDispatcher(apiToCall);
			disp.forward(request, response);

		} catch (LoginException loginException) {
			request.setAttribute("LOGIN_NAME", loginName);
			request.setAttribute("DOMAIN_NAME", domainName);
			errMsg = loginException.getMessage();
		} catch (Exception e) {
			errMsg = e.getMessage();
			LOGGER.log(Level.SEVERE, ":: Exception in the doAutoLogin ::" +e.getMessage(), e);
		} finally {
			try {
				userProps.put("AUTO_LOGIN_STATUS", errMsg);
				AuthHandler.addAutoLoginAudit(request, userProps);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, ":: Exception in the doAutoLogin ::" +e.getMessage(), e);
			}
		}
	}
	
	/**
	 * A policy id comes from checkPermission only when its status is TRUE; otherwise policy 0 is
	 * queried. AUTH_TOKEN_AGE is parsed to an int and stored in userProps, and a non-numeric value
	 * throws. Returns true only when MOBILE_AUTO_LOGIN is exactly "1".
	 */
	public static boolean isUserPolicyPermit(JSONObject userProps) throws Exception {
		String domainName = userProps.optString("DOMAINNAME", null);
		String loginName = userProps.optString("NAME", null);
		Hashtable hash = PolicyHandler.checkPermission(domainName, loginName);
		Long policyId = 0L;
		if(hash!=null && hash.get("status")!=null){
			if(((Boolean)hash.get("status")).booleanValue()){
				policyId=(Long)hash.get("policyId");
			}
		}
		ArrayList cols = new ArrayList();
		cols.add("MOBILE_AUTO_LOGIN");
		cols.add("AUTH_TOKEN_AGE");

		String autoLoginEnabled; 
		Hashtable vals = APCUtil.getRequiredPCValues(policyId, cols, "SSPPolicyGeneral"); 
		autoLoginEnabled = (String) vals.get("MOBILE_AUTO_LOGIN");
		userProps.put("AUTH_TOKEN_AGE", Integer.parseInt((String) vals.get("AUTH_TOKEN_AGE")));
		
		return autoLoginEnabled.equals("1");
	}
	
	/**
	 * Any exception, and empty properties, both give FALSE.
	 */
	public static Boolean isUserPasswordExpired(Properties userObjProp, String domainName, Long loginId){
		Boolean ret = Boolean.FALSE;
		try{
			Long pwdExpireTime = 0L;
			if(userObjProp.isEmpty()){
				return ret;
			}else{
				// 0x10000 is the Active Directory "password never expires" flag in
				// userAccountControl. For example, 66048 (0x10200) has it set and skips the check,
				// while 512 (0x200) proceeds.
				Long pwdNeverExpire = 65536L; //0x10000
				Long uACFlag = Long.valueOf(userObjProp.get("userAccountControl")+"");
				if( (uACFlag & pwdNeverExpire) != pwdNeverExpire){
					//password expire check for user
					String resPSO = (String)userObjProp.get("msDS-ResultantPSO"); 
					// A resultant password settings object is passed on as a one-element list so
					// getMaxPwdAge can take it into account. When the attribute is absent, null is
					// passed.
					ArrayList pso = null;
					if(resPSO != null)
					{
						pso = new ArrayList();
						pso.add(resPSO);
						DomainAction.addPwdSettingObjects(domainName, 1L);
					}
					String pwdLSStr = (String)userObjProp.get("pwdLastSet");
					Long pwdLastSet;
					// A pwdLastSet of "0" stays 0, which skips the expiry test below.
					if(!pwdLSStr.equals("0")){
						pwdLastSet = CommonUtil.getTimeForPwdProp(Long.parseLong(pwdLSStr));
					}else{
						pwdLastSet=0L;
					}
					long maxPwdDays = CustomPolicyUtil.getMaxPwdAge(pso, domainName);
					// A zero maximum age or zero pwdLastSet means no expiry. Otherwise the expiry
					// is the converted pwdLastSet plus the maximum age, and a dateCompare result
					// below zero means that moment is already past.
					if(maxPwdDays != 0 && pwdLastSet != 0L){
						pwdExpireTime=pwdLastSet+maxPwdDays;
						Long systemtime= System.currentTimeMillis();
						LOGGER.log(Level.INFO, "pwdExpireDate "+new Date(pwdExpireTime.longValue())+ " : systemDate "+new Date(systemtime.longValue()));
						if(TimeZoneUtil.dateCompare(pwdExpireTime,systemtime) < 0){
							ret = Boolean.TRUE;
							return ret;
						}
					}
				}
			}
			return ret;
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, ":: Exception in the isUserPasswordExpired ::" +e.getMessage(), e);
			return ret;
		}
	}
	
	/**
	 * Builds the mobile home-screen settings into responseObj. RAW_IMAGE, APP_HOME_CUSTOMIZATION
	 * and IS_PUSH_CONFIGURED are added only when their inputs exist.
	 */
	public static void getHomeProps(HttpServletRequest request, JSONObject responseObj) throws Exception {
			// Boolean.valueOf yields true only for "true" in any case; null or any other text
			// gives false.
			Boolean isMultiLoginEnabled = Boolean.valueOf(ADSMPersUtil.getSyMParameter("otherLoginAttributes"));
			byte[] mobLogoImg = ImageUtil.getRawMobImage(request);
			if(mobLogoImg!=null) {
				// The MIME encoder breaks its output into lines, so RAW_IMAGE can contain
				// line breaks. The key is left out when there is no image.
				String base64String =Base64.getMimeEncoder().encodeToString(mobLogoImg);
				responseObj.put("RAW_IMAGE", base64String);
			}
			responseObj.put("IS_MULTI_LOGIN_ENABLED", isMultiLoginEnabled);
			// Reported as the default logo only when both the mobile setting and the image check
			// agree.
			responseObj.put("IS_DEFAULT_LOGO", MobileUtil.isMobDefaultLogo() && ImageUtil.isDefaultLogo(request));
			responseObj.put("LOCALE", ADSSPAPIUtil.getLocale(1L, request));
			JSONObject appCustomization = MobileUtil.getMobileAppSettings();
			if(appCustomization != null) {
				responseObj.put("APP_HOME_CUSTOMIZATION", appCustomization);
			}
			String newAppToken =  request.getParameter("newAppToken");
			String oldAppToken =  request.getParameter("oldAppToken");
			if((newAppToken!=null) && (oldAppToken!=null)) //both app tokens are needed for the push config check
			{
				responseObj.put("IS_PUSH_CONFIGURED", PNEnrollmentHandler.isPushConfigured(oldAppToken, newAppToken));
			}
			responseObj.put("PUSH_CONFIG_ALERT_DISABLE_PERIOD", MobileUtil.getPNConfigAlertDisablePeriod());
	}
	
	/**
	 * Audits nothing when userProps is null or empty, when the session has PSS_PROPS, or when the
	 * status is missing, empty or the invalid-token key. Only the success key is recorded with
	 * loginStatus 1; every other status gives 0. POLICY_ID comes from the session, where a failed
	 * validation may not have set it.
	 */
	private static void addAutoLoginAudit(HttpServletRequest request, JSONObject userProps) {
		try {
			if (userProps != null && userProps.length() > 0 && request.getSession().getAttribute("PSS_PROPS") == null) {
				String errMsg = userProps.has("AUTO_LOGIN_STATUS") ? userProps.optString("AUTO_LOGIN_STATUS", null) : null;
				if (errMsg != null && !errMsg.equals("") && !errMsg.equals("adssp.error.native.invalid_auth_token")) {
					String loginName = userProps.optString("NAME", null);
					String domainName = userProps.optString("DOMAINNAME", null);
					int loginStatus = 0;
					if (errMsg.equals("adssp.mobile.auto_login.common.success")) {
						loginStatus = 1;
					}
					JSONObject requestObject = new JSONObject();
					com.calvodex.adssp.server.util.CommonUtil.parseRequest(request, requestObject);
					AuditAPI.getInstance().addUserAttemptsAuditLog(requestObject.optString("IP_ADDRESS"), SelfServiceUtil.getSSPAccessMode(requestObject), loginName, domainName, "adssp.reports.audit_report.user_attempts.type_mob_auto_login", errMsg, loginStatus, (Long)request.getSession().getAttribute("POLICY_ID"));
				} else {
					LOGGER.log(Level.INFO, "AuthLogin Response : Invalid auth token");
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, ":: Exception in the addAutoLoginAudit ::" +e.getMessage(), e);
		}
	}
		
	/**
	 * The relay state is the access URL plus "/samlLogin", then "/mSite" for a mobile user agent
	 * on a "/m" URI when the mobile site is allowed, then "/LOGIN_AUTH". Any exception, including
	 * a missing User-Agent header, is logged and null is returned.
	 */
	public static String  setSAMLRequest(HttpServletRequest request, Long authConfigId){
		String samlRedirectUrl = null;
		try{
			String accessUrl=AccessURLHandler.getCustomAccessUrl();
			String relayState = accessUrl + "/samlLogin";
			String ua =request.getHeader("User-Agent").toLowerCase();
			String requestUri=request.getRequestURI();
			if(MobileUtil.isUserAgentMobile(ua)&&!(MobileUtil.isMobileSiteAccessRestricted(""))&&requestUri.contains("/m")){
				relayState=relayState+"/mSite";
			}
			relayState=relayState+"/LOGIN_AUTH";
			JSONObject samlRequestProps = SAMLIDPAuthHandler.getIDPLoginUrl(LOGIN_AUTH_MODE_BIT,accessUrl, authConfigId, relayState);
			// The IDP request id is stored in the session with the access URL string as the
			// attribute name.
			request.getSession().setAttribute(accessUrl, samlRequestProps.optString("IDP_SAML_REQUEST_ID", null));
			samlRedirectUrl = samlRequestProps.optString("SAML_REDIRECT_URL", null);
		}catch(Exception ex){
			LOGGER.log(Level.SEVERE, ":: Exception in the setSAMLRequest ::" +ex.getMessage(), ex);
		}
		return samlRedirectUrl;
	}
	
	/**
	 * Uses a null auth configuration id.
	 */
	public static String setSAMLRequest(HttpServletRequest request){
		return setSAMLRequest(request,null);
	}
	
	/**
	 * Errors from building the URL or redirecting are only logged.
	 */
	public static void sendSAMLRequest(HttpServletRequest request, HttpServletResponse response){
		try{
			String samlRedirectUrl = setSAMLRequest(request);
			response.sendRedirect(samlRedirectUrl);
		}catch(Exception ex){
			LOGGER.log(Level.SEVERE, ":: Exception in the setSAMLRequest ::" +ex.getMessage(), ex);
		}
	}

	/**
	 * Values to keep are read before invalidate, because invalidation drops them.
	 * request.getSession() then creates a fresh session to receive them.
	 */
	public static void logout(HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		String domain = (String) session.getAttribute("DOMAIN_NAME");
		String showCaptcha = (String) session.getAttribute("showCaptcha");
		JSONObject logonAgentProps=(JSONObject)session.getAttribute("SSPR_LOGONAGENT_PROPS");
		String logonAgentId=session.getAttribute("AUTHORIZED_LOGON_AGENT_ID")!=null?(String)session.getAttribute("AUTHORIZED_LOGON_AGENT_ID"):null;

		try { // No I18N
			SecurityUtil.removeCSRFCookie(request, response);
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception from SecurityAPI"); //No I18N
		}

		session.invalidate();
		if (domain != null) {
			request.getSession().setAttribute("DOMAIN_NAME", domain);
		}
		// Set even when null; by the servlet rules, setting a null value removes the attribute.
		request.getSession().setAttribute("showCaptcha", showCaptcha);
		if (logonAgentProps != null) {
			request.getSession().setAttribute("SSPR_LOGONAGENT_PROPS", logonAgentProps);
		}
		// The logon agent id is carried over only when non-empty according to StringUtil.isEmpty.
		if (!StringUtil.isEmpty(logonAgentId)) {
			request.getSession().setAttribute("AUTHORIZED_LOGON_AGENT_ID", logonAgentId);
		}
	}
	
}
