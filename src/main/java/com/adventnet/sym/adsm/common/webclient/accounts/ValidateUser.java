/*
 * Validates the user name entered on a password reset or account unlock page and decides which
 * verification pages the user goes through next. validate checks the captcha, resolves the account
 * in the directory, checks the policy permission and limits, then calls isUserReg to find which
 * identity verification methods the user can use. On success it fills the form bean through
 * fillUserIds and fillSecurityFeatures. The static fields forward and configureMode carry the
 * outcome between these methods: validate resets them, isUserReg sets configureMode, and
 * fillSecurityFeatures may copy it into forward. validate's finally block turns that outcome into
 * the returned list of page names, either a fallback page or the sequence from setForwardList, and
 * writes an audit entry for every attempt.
 */
package com.adventnet.sym.adsm.common.webclient.accounts;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.ADSSPException;
import com.adventnet.sym.adsm.common.server.admin.AdvancedPolicyHandler;
import com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler;
import com.adventnet.sym.adsm.common.server.admin.PolicyHandler;
import com.adventnet.sym.adsm.common.server.admin.SecondaryAttributesHandler;
import com.adventnet.sym.adsm.common.server.admin.SelfServiceHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAuthHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADMPUserHandler;
import com.adventnet.sym.adsm.common.server.configuration.IdentityVerifyHandler;
import com.adventnet.sym.adsm.common.server.configuration.WorkflowConfigHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mobile.MobileUtil;
import com.adventnet.sym.adsm.common.server.tfa.MobileOneAuthHandler;
import com.adventnet.sym.adsm.common.server.util.APCUtil;
import com.adventnet.sym.adsm.common.server.util.AgentSchedulerUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.GroupUtil;
import com.adventnet.sym.adsm.common.server.util.UserUtil;
import com.adventnet.sym.adsm.common.webclient.api.authentication.AuthTokenHandler;
import com.adventnet.sym.adsm.common.webclient.api.passwordselfservice.PSSConstants;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.calvodex.adssp.server.audit.AuditAPI;
import com.calvodex.adssp.server.configuration.mfa.MFAConfigurationHandler;
import com.calvodex.adssp.server.mfa.authenticators.CustomTOTPAuthenticator;
import com.calvodex.adssp.server.mfa.authenticators.MicrosoftAuthenticator;
import com.calvodex.adssp.server.mfa.authenticators.YubiKeyAuthenticator;
import com.calvodex.adssp.server.mfa.authenticators.ZohoOneAuthenticator;
import com.calvodex.adssp.server.mfa.util.TOTPUtil;
import com.calvodex.adssp.server.selfservice.SelfServiceUtil;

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
import javax.servlet.jsp.jstl.core.Config;
import javax.servlet.jsp.jstl.fmt.LocalizationContext;

import org.apache.struts.validator.DynaValidatorForm;
import org.json.JSONObject;

/**
 * Holds only static members; implementing the constants interface lets its constants be used
 * without qualification.
 */
public class ValidateUser implements PSSConstants {

	/**
	 * Outcome key of the current validate run. validate sets it to "SecurityQA" at the start, and
	 * it can become "Captcha_Failure", "failure" or a value written by fillSecurityFeatures; the
	 * finally block in validate branches on it.
	 */
	private static String forward = "";
	/**
	 * Verification mode picked by isUserReg. validate sets it back to null before each lookup so a
	 * value from an earlier call is not reused, and fillSecurityFeatures reads it when the policy
	 * makes no method mandatory.
	 */
	private static String configureMode = null;
	private static Logger logger = Logger.getLogger(ValidateUser.class.getName());

	/**
	 * Returns the ordered page names for the caller to walk through. Any error key or message goes
	 * into the request attribute "statusMessage", and the list is then the fallback page from
	 * ValidationUtil.getForwardPage.
	 */
	public static ArrayList validate(HttpServletRequest request, DynaValidatorForm bean) {
		ArrayList forwardList = new ArrayList();
		String isGina = "";
		String userName = "";
		String domainName = "";
		String auditType = "";
		String errorMessage = null;
		Long policyId = null;
		// "reset" or "unlock" chooses the audit type, the policy flag checked, the limit message
		// and the fallback page.
		String operation = (String) bean.get("OPERATION");
		try {
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			HttpSession session = (HttpSession) request.getSession();
			userName = (String) request.getParameter("userName");
			if (userName != null) {
				userName = userName.trim();
			}
			domainName = (String) request.getParameter("domainName");
			isGina = (String) bean.get("isGina");
			// Both static fields are reset here because every step below reads or writes them for
			// this request only.
			forward = "SecurityQA";
			configureMode = null;

			// A value that does not parse as a number throws here and is caught below, so the
			// attempt ends as "failure".
			Long hideCap = new Long((String) bean.get("HIDE_CAPTCHA_EUL"));
			// The captcha is checked only when the flag is not 1. For example, a flag of 0 and a
			// wrong captcha gives "Captcha_Failure" and an early return; the finally block then
			// keeps this list and still writes the audit entry.
			if (!((hideCap.longValue() == 1) || ValidationUtil.validateCaptcha(request, session, rb))) {
				forwardList = ValidationUtil.getForwardPage(isGina, operation);
				forward = "Captcha_Failure";
				return forwardList;
			}

			// A request with no userName parameter skips the lookup entirely and ends as "failure"
			// with an empty audit type.
			if (userName != null) {
				if (operation.equals("reset")) {
					auditType = "adssp.reports.audit_report.user_attempts.type_reset_password";
				} else if (operation.equals("unlock")) {
					auditType = "adssp.reports.audit_report.user_attempts.type_unlock_account";
				}
				// The mail and mobile attributes configured for the domain are fetched in the same
				// lookup, so later recipient selection can use them.
				List<String> attributes = new ArrayList<>(Arrays.asList("samAccountName", "distinguishedName", "objectGUID", "memberOf", "primaryGroupID", "objectSID", "displayName", "name"));
				attributes.addAll(SecondaryAttributesHandler.getAttributes(domainName, "MAIL"));
				attributes.addAll(SecondaryAttributesHandler.getAttributes(domainName, "MOBILE"));
				Properties userPro = new Properties();
				// The lookup may rewrite the name and domain the user typed, so both are taken
				// from its result. In "userProp", attribute values come back as lists.
				Hashtable names = UserUtil.getUserNameAndDomainName(userName, domainName, attributes.toArray(new String[attributes.size()]));
				userName = (String) names.get("userName");
				domainName = (String) names.get("domainName");
				userPro = (Properties) names.get("userProp");
				ArrayList userNameList = new ArrayList();
				ArrayList userDNList = new ArrayList();
				// Stays false unless the lookup reports that more than one account matched; in
				// that case it takes precedence over every other outcome.
				Boolean isMultipleAccountsMatched = false;
				if (userPro != null && userPro.size() > 0) {
					if (userPro.containsKey("samAccountName")) {
						userNameList = (ArrayList) userPro.get("samAccountName");
					}
					if (userPro.containsKey("distinguishedName")) {
						userDNList = (ArrayList) userPro.get("distinguishedName");
					}
					if (userPro.containsKey("multipleAccountsMatched")) {
						isMultipleAccountsMatched = (Boolean) userPro.get("multipleAccountsMatched");
					}
				}
				if (isMultipleAccountsMatched) {
					errorMessage = "adssp.reset_unlock.accounts.multiple_acc_matched";
				} else if (userDNList != null && userDNList.size() > 0 && userNameList != null && userNameList.size() > 0) {
					userName = (String) userNameList.get(0);
					if (userPro.containsKey("domainName")) {
						domainName = (String) userPro.get("domainName");
					}
					// The DN is lower-cased before it is stored in the bean and passed to the
					// permission check.
					String userDN = ((String) userDNList.get(0)).toLowerCase();
					ArrayList userGroups = (ArrayList) userPro.get("memberOf");
					// The primary group is taken from the first primaryGroupID value. It is added
					// to the memberOf list so the permission check also sees it.
					String primaryGroup = GroupUtil.getPrimaryGroup(domainName, (String) ((ArrayList) userPro.get("primaryGroupID")).get(0));
					if (primaryGroup != null) {
						userGroups.add(primaryGroup);
					}
					// The permission check returns "status" and, when it passes, the "policyId" of
					// the policy that applies to this user.
					Hashtable hash = PolicyHandler.checkUserPermission(domainName, userDN, userGroups);
					if ((Boolean) hash.get("status")) {
						policyId = (Long) hash.get("policyId");
						Hashtable polDetails = PolicyHandler.getDefaultDomainPolicy(policyId);
						Row policyConfig = (Row) polDetails.get("policyConfig");
						// The policy row holds these flags as strings; Boolean.parseBoolean gives
						// false for anything but "true" in any case, including null.
						Boolean isRPAllowed = Boolean.parseBoolean((String) policyConfig.get("RESET_PASSWORD"));
						Boolean isUAAllowed = Boolean.parseBoolean((String) policyConfig.get("UNLOCK_ACCOUNT"));
						// The requested operation must be allowed by the policy; otherwise the
						// same permission-denied key is used as for a failed permission check.
						if ((operation.equals("reset") && isRPAllowed) || (operation.equals("unlock") && isUAAllowed)) {
							String isRetryEnabled = AdvancedPolicyHandler.getRequiredPCValue(policyId, "ENABLE_RETRY", "SSPSecurity");
							bean.set("IS_RETRY_ENABLED", isRetryEnabled);
							// 0 means no login record is known for this user. Further down, 0
							// skips the block check and makes isUserReg add the user.
							Long loginId = 0L;
							Boolean isWFEnabled = WorkflowConfigHandler.isWorkflowConfigured(policyId, "adssp.config.admin_tools.helpdesk.action_reset_pwd_unlock_account");
							bean.set("IS_WF_ENABLED", isWFEnabled.toString());
							// With a workflow configured, a directory user without a login record
							// is added first. If that fails, the exception text becomes the status
							// message and the fallback list is returned. The returned value is
							// fixed at that return, so the list that the finally block later
							// assigns does not reach the caller.
							if (isWFEnabled && ADMPUserHandler.getLoginId(userName, domainName) == null) {
								try {
									loginId = ADMPUserHandler.addDomainUser(userName, domainName);
								} catch (Exception e) {
									request.setAttribute("statusMessage", e.getMessage());
									forwardList = ValidationUtil.getForwardPage(isGina, operation);
									return forwardList;
								}
							}

							// When the account record exists, its LOGIN_ID replaces the default,
							// including a record that was just added above.
							DataObject accountDO = ADAuthHandler.getAccountDO(userName, domainName, "System");
							if ((accountDO != null) && !accountDO.isEmpty()) {
								Row row = accountDO.getRow("AaaLogin");
								loginId = (Long) row.get("LOGIN_ID");
							}
							// null means the user can go on. Otherwise the value is a message key
							// or already-localized text. The call also sets configureMode and may
							// store LOGIN_ID and verification recipients in the bean.
							errorMessage = isUserReg(loginId, domainName, userName, policyId, bean, request);
							if (errorMessage == null) {
								Boolean isBlocked = false;
								// The block check needs a real login id. When it is still 0, the
								// LOGIN_ID that isUserReg may have stored after adding the user is
								// used instead.
								if (!loginId.equals(0L)) {
									ArrayList list = APCUtil.isUserBlocked(policyId, loginId);
									isBlocked = (Boolean) list.get(0);
								} else if (bean.get("LOGIN_ID") != null) {
									loginId = (Long) bean.get("LOGIN_ID");
								}
								String objectGUID = UserUtil.getReqUserAttribute(userName, domainName, "OBJECT_GUID");
								// Restriction is checked by the account's objectGUID, not by its
								// name.
								if (!PolicyHandler.isUserRestricted(objectGUID)) {
									if (!isBlocked) {
										if (!SelfServiceHandler.isPSSLimitExceeded(userName, domainName, operation, policyId)) {
											// On this path nothing after the reset at the start
											// has changed forward, so it still holds "SecurityQA"
											// here.
											if (forward.equals("SecurityQA")) {
												// The user's own locale is stored in the session and
												// set as the JSTL formatting context for this
												// request, so the pages that follow render in it.
												Locale locale = ResourceBundleMgr.getInstance().getClientLocale(loginId, request);
												session.setAttribute("USER_LOCALE", locale);
												LocalizationContext lContext = null;
												lContext = new LocalizationContext(ResourceBundleMgr.getInstance().getBundle(locale), locale);
												Config.set(request, Config.FMT_LOCALIZATION_CONTEXT, lContext);

												//fill the user object id's
												fillUserIds(bean, domainName, userName);
												// setForwardList in the finally block reads these
												// bean fields, so they must be set before validate
												// returns.
												bean.set("POLICY_ID", policyId);
												bean.set("USERNAME", userName);
												bean.set("DOMAIN_NAME", domainName);
												bean.set("LOGIN_ID", loginId);
												bean.set("USER_DN", userDN);
												//fill reset/unlock security feature related data
												fillSecurityFeatures(domainName, userName, policyId, bean, session, request);

												//set questions|details into bean
												ValidateAnswers.setQueList(request, bean);
												ValidateAnswers.setADSecurityQueList(request, bean);
											}
										} else {
											// Unlike the other failures, the limit messages are
											// resolved to text here; an operation that is neither
											// "reset" nor "unlock" gives an empty message.
											errorMessage = (operation.equals("reset")) ? rb.getString("adssp.common.error.reset_password_limit_exceed") : (operation.equals("unlock")) ? rb.getString("adssp.common.error.unlock_account_limit_exceed") : "";
										}
									} else {
										errorMessage = "adssp.security.que.rp.ua.page.account.blocked";
									}
								} else {
									errorMessage = "adssp.common.error.permission_denied_restrict";
								}
							}
						} else {
							errorMessage = "adssp.reset_unlock.accounts.rp_ua.permission_denied_contact_admin";
						}
					} else {
						errorMessage = "adssp.reset_unlock.accounts.rp_ua.permission_denied_contact_admin";
					}
				} else if (userPro.containsKey("ERR_CODE")) {
					String errVal = (String) userPro.get("ERR_CODE");
					if (errVal.equals("8007052e")) {
						errorMessage = "adssp.custom.error.text_service_acc_expired";
					} else {
						errorMessage = (String) userPro.get("ERR_MSG");
					}
				} else {
					// Neither a match nor an error code: the name is treated as invalid or not
					// enrolled.
					errorMessage = "adssp.reset_unlock.accounts.username.error_invalid_not_enrolled";
				}
				// Every error path above converges here, so one status attribute and one "failure"
				// outcome cover them all.
				if (errorMessage != null) {
					request.setAttribute("statusMessage", errorMessage);
					forward = "failure";
				}
			} else {
				forward = "failure";
			}
		} catch (Exception e) {
			// Any unexpected exception is reported as a plain failure; the stack trace goes only
			// to standard error.
			forward = "failure";
			e.printStackTrace();
		} finally {
			// Runs on every exit, including the early returns. Failure gives the fallback page,
			// captcha failure keeps the list already set, and success builds the page sequence
			// from the bean.
			if (forward.equals("failure")) {
				forwardList = ValidationUtil.getForwardPage(isGina, operation);
			} else if (!forward.equals("Captcha_Failure")) {
				// The auth token is invalidated only when an earlier step set the request
				// attribute to the string "true".
				if (request.getAttribute("REMOVE_AUTH_TOKEN") != null && request.getAttribute("REMOVE_AUTH_TOKEN").equals("true")) {
					HttpSession session = request.getSession();
					AuthTokenHandler.invalidateAuthToken(session);
				}
				forwardList = setForwardList(request, bean);
				CommonUtil.getHostDetails(request, CommonUtil.getIPAddress(request));
			}
			// The audit entry is written for every attempt. The IP comes from the parsed request,
			// and the access mode stays "-" if its lookup fails.
			JSONObject requestObject = new JSONObject();
			String accessMode = "-";
			com.calvodex.adssp.server.util.CommonUtil.parseRequest(request, requestObject);
			try {
				accessMode = SelfServiceUtil.getSSPAccessMode(requestObject);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error getting Access Mode ::", e.getMessage());
			}
			// errorMessage is null on success. The policy id is read from the session attribute,
			// not from the local variable set above.
			AuditAPI.getInstance().addUserAttemptsAuditLog((String) requestObject.optString("IP_ADDRESS"), accessMode, (String) userName, (String) domainName, (String) auditType, (String) errorMessage, -1, (Long) request.getSession().getAttribute("POLICY_ID"));
		}
		return forwardList;
	}

	/**
	 * Method to check whether the user is registered for any of the enabled security feature
	 */
	private static String isUserReg(Long loginId, String domainName, String loginName, Long policyId, DynaValidatorForm bean, HttpServletRequest request) {
		// Works in stages: first check the mandatory methods one by one, then pick a verification
		// mode by priority and record the enrollment type, then reject clients that cannot run the
		// chosen methods. It returns null when the user can go on, and otherwise a message key or
		// localized text. Side effects are configureMode, bean fields and possibly a new login
		// record.
		String errorMessage = null;
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try {
			// fillVerificationRecipient receives these values and may add VC_ENROLLMENT_TYPE,
			// which the enrollment-type mask below starts from.
			Hashtable vcParams = new Hashtable();
			vcParams.put("LOGIN_ID", loginId);
			vcParams.put("DOMAIN_NAME", domainName);
			vcParams.put("LOGIN_NAME", loginName);
			vcParams.put("POLICY_ID", policyId);
			Boolean isNativeApp = MobileUtil.isNativeApp(request);
			Boolean isMFASupportedApp = MobileUtil.isMFASupportedApp(request);
			Boolean isMobileSite = MobileUtil.isMobile(request);
			ArrayList ids = new ArrayList();
			boolean isEnrolled = EnrollmentHandler.isEnrolledForMFA(loginId, request).equals("true") ? true : false;
			bean.set("isEnrolled", isEnrolled);
			// Verification ids the policy makes mandatory; an empty list means the user may use
			// any enabled method.
			ids = IdentityVerifyHandler.getMandatoryVerifyList(policyId, request, false);
			// Each flag is true when that method may count toward the mode choice; all stay true
			// when nothing is mandatory.
			boolean SQAM = true;
			boolean VCM = true;
			boolean AuthM = true;
			boolean DuoM = true;
			boolean RsaM = true;
			boolean RadiusM = true;
			boolean PushM = true;
			boolean FPrintM = true;
			boolean QRCodeM = true;
			boolean TOTPM = true;
			boolean SAMLIDPM = true;
			boolean ADSQAM = true;
			boolean MsAuthM = true;
			boolean YkAuthM = true;
			boolean ZohoOneAuthM = true;
			boolean CustomTOTPAuthM = true;
			boolean AzureNPSMFAM = true;
			// Each of these flags is true only when that method is mandatory; they feed the
			// mobile-site and native-app checks near the end.
			boolean isPushM = false, isFPM = false, isQRMandatory = false, isTotpMandatory = false, isDuoM = false, isRsaM = false, isRadiusM = false, isSAMLIDPM = false, isADSecM = false, isMsAuthM = false, isYkAuthM = false, isZohoOneAuthM = false, isCustomTOTPAuthM = false, isAzureNPSMFAM = false;
			if (!(ids.isEmpty())) {
				boolean flag = true;
				JSONObject mobileAppAuthStatus = MobileOneAuthHandler.getMobileAppAuthRegValues(request, loginId);
				int i = 0;
				// Walks the mandatory ids in order and stops at the first one the user is not
				// registered for, leaving i at that id for the message lookup below.
				while (i < ids.size()) {
					if (ids.get(i).equals(IdentityVerifyHandler.DUO_VERIFICATION_ID)) {
						if (!EnrollmentHandler.isRegistered(request, loginId, (Long) ids.get(i), policyId, domainName, loginName)) {
							flag = false;
							break;
						}
					}
					// Methods used through the mobile app also need the app's own status for that
					// method to be "true", besides the general registration check below.
					if (ids.get(i).equals(IdentityVerifyHandler.PN_VERIFICATION_ID)) {
						if (!mobileAppAuthStatus.optString("PUSH_NOTIFICATION_AUTH", null).equals("true")) {
							flag = false;
							break;
						}
					}
					if (ids.get(i).equals(IdentityVerifyHandler.FINGER_PRINT_VERIFICATION_ID)) {
						if (!mobileAppAuthStatus.optString("FINGER_PRINT_AUTH", null).equals("true")) {
							flag = false;
							break;
						}
					}
					if (ids.get(i).equals(IdentityVerifyHandler.QR_CODE_VERIFICATION_ID)) {
						if (!mobileAppAuthStatus.optString("QR_CODE_AUTH", null).equals("true")) {
							flag = false;
							break;
						}
					}
					if (ids.get(i).equals(IdentityVerifyHandler.TOTP_VERIFICATION_ID)) {
						if (!mobileAppAuthStatus.optString("TOTP_AUTH", null).equals("true")) {
							flag = false;
							break;
						}
					}
					// Every id other than verification code and directory security questions goes
					// through the general registration check; those two are tested below in their
					// own way.
					if (!(ids.get(i).equals(IdentityVerifyHandler.CODE_VERIFICATION_ID) || ids.get(i).equals(IdentityVerifyHandler.AD_SQA_VERIFICATION_ID))) {
						if (!(EnrollmentHandler.isRegistered(request, loginId, (Long) ids.get(i), policyId, domainName, loginName))) {
							flag = false;
							break;
						}
					}
					if (ids.get(i).equals(IdentityVerifyHandler.CODE_VERIFICATION_ID)) {
						// This both checks that a recipient exists and fills the recipients into
						// the bean.
						if (!(ChooseRecipient.fillVerificationRecipient(vcParams, bean, request))) {
							flag = false;
						}
					} else if (ids.get(i).equals(IdentityVerifyHandler.AD_SQA_VERIFICATION_ID)) {
						if (!(EnrollmentHandler.isADMFAAnswersExist(domainName, loginName, policyId))) {
							flag = false;
						}
					}
					// The verification-code and directory-question checks only clear the flag, so
					// the loop is left here.
					if (!(flag)) {
						break;
					}
					i++;
				}
				// Maps the first unregistered mandatory id to its message. For mobile-app methods,
				// a native app without MFA support gets the update-app text instead. Ids with no
				// branch here fall through with no message yet.
				if (!flag) {
					if (ids.get(i).equals(IdentityVerifyHandler.SQA_VERIFICATION_ID)) {
						return "adssp.reset_unlock.accounts.not_reg_security_qa";
					} else if (ids.get(i).equals(IdentityVerifyHandler.CODE_VERIFICATION_ID)) {
						return "adssp.reset_unlock.accounts.not_reg_verification_code";
					} else if (ids.get(i).equals(IdentityVerifyHandler.AUTHENTICATOR_VERIFICATION_ID)) {
						return "adssp.reset_unlock.accounts.not_reg_auth_app";
					} else if (ids.get(i).equals(IdentityVerifyHandler.DUO_VERIFICATION_ID)) {
						return "adssp.reset_unlock.accounts.not_reg_duo_app";
					} else if (ids.get(i).equals(IdentityVerifyHandler.PN_VERIFICATION_ID)) {
						String errorMsg = "adssp.reset_unlock.accounts.not_reg.mobile_app_auth.push";
						if (isNativeApp && !isMFASupportedApp) {
							errorMsg = rb.getString("adssp.reset_unlock.mobile_one_auth.update_app");
						}
						return errorMsg;
					} else if (ids.get(i).equals(IdentityVerifyHandler.FINGER_PRINT_VERIFICATION_ID)) {
						String errorMsg = "adssp.reset_unlock.accounts.not_reg.mobile_app_auth.finger_print";
						if (isNativeApp && !isMFASupportedApp) {
							errorMsg = rb.getString("adssp.reset_unlock.mobile_one_auth.update_app");
						}
						return errorMsg;
					} else if (ids.get(i).equals(IdentityVerifyHandler.QR_CODE_VERIFICATION_ID)) {
						String errorMsg = "adssp.reset_unlock.accounts.not_reg.mobile_app_auth.qr_code";
						if (isNativeApp && !isMFASupportedApp) {
							errorMsg = rb.getString("adssp.reset_unlock.mobile_one_auth.update_app");
						}
						return errorMsg;
					} else if (ids.get(i).equals(IdentityVerifyHandler.TOTP_VERIFICATION_ID)) {
						String errorMsg = "adssp.reset_unlock.accounts.not_reg.mobile_app_auth.totp";
						if (isNativeApp && !isMFASupportedApp) {
							errorMsg = rb.getString("adssp.reset_unlock.mobile_one_auth.update_app");
						}
						return errorMsg;
					} else if (ids.get(i).equals(IdentityVerifyHandler.AD_SQA_VERIFICATION_ID)) {
						// This case only records its key and goes on to the checks below, which
						// may replace it.
						errorMessage = "adssp.reset_unlock.accounts.not_reg_ad_security_qa";
					} else if (ids.get(i).equals(IdentityVerifyHandler.MS_AUTH_VERIFICATION_ID)) {
						errorMessage = rb.getString("adssp.reset_unlock.accounts.cannot_perform_ms_auth_sec_mfa");
						if (isNativeApp && MobileUtil.isThisFeatureSupported(request, 145L, 141L)) {
							errorMessage = "adssp.reset_unlock.accounts.not_reg.microsoft_authenticator.mobile_app";
						}
						return errorMessage;
					} else if (ids.get(i).equals(IdentityVerifyHandler.YUBIKEY_AUTH_VERIFICATION_ID)) {
						errorMessage = rb.getString("adssp.reset_unlock.accounts.cannot_perform_yk_auth_sec_mfa");
						if (isNativeApp && MobileUtil.isThisFeatureSupported(request, 145L, 141L)) {
							errorMessage = "adssp.reset_unlock.accounts.not_reg.yubikey_authenticator.mobile_app";
						}
						return errorMessage;
					} else if (ids.get(i).equals(IdentityVerifyHandler.ZOHO_ONE_AUTH_VERIFICATION_ID)) {
						errorMessage = rb.getString("adssp.reset_unlock.accounts.cannot_perform_zoho_one_auth_sec_mfa");
						return errorMessage;
					} else if (IdentityVerifyHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID.equals((Long) ids.get(i))) {
						// The configured authenticator name is inserted into the localized
						// message.
						String authName = TOTPUtil.getConfigurationDetails(policyId, MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID).optString("AUTHENTICATOR_NAME");
						errorMessage = MessageFormat.format(rb.getString("adssp.reset_unlock.accounts.cannot_perform_custom_auth_totp_mfa"), authName);
						return errorMessage;
					}
				}
				// With a mandatory list, only mandatory methods count. For example, ids [SQA,
				// CODE] leave only SQAM and VCM true.
				SQAM = VCM = AuthM = DuoM = RsaM = RadiusM = PushM = FPrintM = QRCodeM = TOTPM = SAMLIDPM = ADSQAM = MsAuthM = YkAuthM = ZohoOneAuthM = CustomTOTPAuthM = AzureNPSMFAM = false;
				if (ids.contains(IdentityVerifyHandler.SQA_VERIFICATION_ID)) {
					SQAM = true;
				}
				if (ids.contains(IdentityVerifyHandler.CODE_VERIFICATION_ID)) {
					VCM = true;
				}
				if (ids.contains(IdentityVerifyHandler.AUTHENTICATOR_VERIFICATION_ID)) {
					AuthM = true;
				}
				if (ids.contains(IdentityVerifyHandler.DUO_VERIFICATION_ID)) {
					DuoM = true;
					isDuoM = true;
				}
				if (ids.contains(IdentityVerifyHandler.RSA_VERIFICATION_ID)) {
					RsaM = true;
					isRsaM = true;
				}
				if (ids.contains(IdentityVerifyHandler.RADIUS_VERIFICATION_ID)) {
					RadiusM = true;
					isRadiusM = true;
				}
				if (ids.contains(IdentityVerifyHandler.PN_VERIFICATION_ID)) {
					PushM = true;
					isPushM = true;
				}
				if (ids.contains(IdentityVerifyHandler.FINGER_PRINT_VERIFICATION_ID)) {
					FPrintM = true;
					isFPM = true;
				}
				if (ids.contains(IdentityVerifyHandler.QR_CODE_VERIFICATION_ID)) {
					QRCodeM = true;
					isQRMandatory = true;
				}
				if (ids.contains(IdentityVerifyHandler.TOTP_VERIFICATION_ID)) {
					TOTPM = true;
					isTotpMandatory = true;
				}
				if (ids.contains(IdentityVerifyHandler.SAML_IDP_VERIFICATION_ID)) {
					SAMLIDPM = true;
					isSAMLIDPM = true;
				}
				if (ids.contains(IdentityVerifyHandler.AD_SQA_VERIFICATION_ID)) {
					ADSQAM = true;
					isADSecM = true;
				}
				if (ids.contains(IdentityVerifyHandler.MS_AUTH_VERIFICATION_ID)) {
					MsAuthM = true;
					isMsAuthM = true;
				}
				if (ids.contains(IdentityVerifyHandler.YUBIKEY_AUTH_VERIFICATION_ID)) {
					YkAuthM = true;
					isYkAuthM = true;
				}
				if (ids.contains(IdentityVerifyHandler.ZOHO_ONE_AUTH_VERIFICATION_ID)) {
					ZohoOneAuthM = true;
					isZohoOneAuthM = true;
				}
				if (ids.contains(IdentityVerifyHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID)) {
					CustomTOTPAuthM = true;
					isCustomTOTPAuthM = true;
				}
				if (ids.contains(IdentityVerifyHandler.AZURE_NPS_MFA_VERIFICATION_ID)) {
					AzureNPSMFAM = true;
					isAzureNPSMFAM = true;
				}
			}
			// Module flags are "1" when enabled. get throws when a key is missing, while optString
			// returns "" so that module simply counts as disabled.
			JSONObject json = IdentityVerifyHandler.getMFAModuleFlagValues(policyId);
			JSONObject mobileAppAuth = MobileOneAuthHandler.getMobileAppAuthRegValues(request, loginId);
			String isSQAEnabled = (String) json.get("SECURITY_QA_AUTH");
			String isVerCodeExist = (String) json.get("VERIFICATION_CODE");
			// "0" when the policy makes no method mandatory; that allows the choose-mode page
			// below.
			String isIdentityForced = ids.size() == 0 ? "0" : "1";
			String isAuthEnabled = (String) json.get("ENABLE_MOBILE_AUTH");
			String isDuoEnabled = (String) json.get("DUO_WEB");
			String isRSAEnabled = (String) json.get("RSA");
			String isRADIUSEnabled = (String) json.get("RADIUS");
			String isPushEnabled = (String) json.get("PUSH_NOTIFICATION_AUTH");
			String isFPEnabled = (String) json.get("FINGER_PRINT_AUTH");
			String isQREnabled = (String) json.get("QR_CODE_AUTH");
			String isTotpEnabled = (String) json.get("TOTP_AUTH");
			String isSAMLIDPEnabled = (String) json.get("SAML_IDP_AUTH");

			String isADSecurityQuestEnabled = (String) json.get("AD_SECURITY_QUESTION");
			String isMSAuthEnabled = json.optString("MS_AUTH");
			String isYKAuthEnabled = json.optString("YK_AUTH");
			String isZohoOneAuthEnabled = json.optString("ZOHO_ONE_AUTH");
			String isCustomTOTPAuthEnabled = json.optString("CUSTOM_TOTP_AUTH");
			String isAzureNPSMFAEnabled = json.optString("AZURE_NPS_MFA");

			// check enrollment status
			boolean QAReg = (isSQAEnabled.equals("1") && EnrollmentHandler.isUserQExist(loginId) && SQAM);
			// Each flag needs the module enabled, the user enrolled and the method allowed.
			// Because of the order of the && operands, the recipients are filled even when VCM is
			// false. The RSA, RADIUS, SAML and Azure flags need only the module to be enabled.
			boolean verCodeReg = (isVerCodeExist.equals("1") && ChooseRecipient.fillVerificationRecipient(vcParams, bean, request) && VCM);
			boolean mobAuthReg = (isAuthEnabled.equals("1") && EnrollmentHandler.isMobAuthRegistered(loginId) && AuthM);
			boolean duoReg = (isDuoEnabled.equals("1") && EnrollmentHandler.isDuoEnrollmentRegistered(loginId) && DuoM);
			boolean rsaReg = (isRSAEnabled.equals("1"));
			boolean radiusReg = (isRADIUSEnabled.equals("1"));
			boolean pushReg = (isPushEnabled.equals("1") && mobileAppAuth.optString("PUSH_NOTIFICATION_AUTH", null).equals("true") && PushM);
			boolean fpReg = (isFPEnabled.equals("1") && mobileAppAuth.optString("FINGER_PRINT_AUTH", null).equals("true") && FPrintM);
			boolean qrReg = (isQREnabled.equals("1") && mobileAppAuth.optString("QR_CODE_AUTH", null).equals("true") && QRCodeM);
			boolean totpReg = (isTotpEnabled.equals("1") && mobileAppAuth.optString("TOTP_AUTH", null).equals("true") && TOTPM);
			boolean samlIdpReg = isSAMLIDPEnabled.equals("1");
			boolean ADSecQuestReg = isADSecurityQuestEnabled.equals("1") && EnrollmentHandler.isADMFAAnswersExist(domainName, loginName, policyId);
			// These enrollment checks return strings, which are compared without regard to case.
			boolean isMSAuthReg = isMSAuthEnabled.equals("1") && new MicrosoftAuthenticator().isEnrolled(MFAConfigurationHandler.MS_AUTH_VERIFICATION_ID, loginId, policyId, loginName, domainName, new JSONObject()).equalsIgnoreCase("true");
			boolean isZohoOneAuthReg = isZohoOneAuthEnabled.equals("1") && new ZohoOneAuthenticator().isEnrolled(MFAConfigurationHandler.ZOHO_ONE_AUTH_VERIFICATION_ID, loginId, policyId, loginName, domainName, new JSONObject()).equalsIgnoreCase("true");
			boolean isYKAuthReg = isYKAuthEnabled.equals("1") && new YubiKeyAuthenticator().isEnrolled(MFAConfigurationHandler.YUBIKEY_AUTH_VERIFICATION_ID, loginId, policyId, loginName, domainName, new JSONObject()).equalsIgnoreCase("true");
			boolean isCustomTOTPAuthReg = "1".equals(isCustomTOTPAuthEnabled) && "TRUE".equalsIgnoreCase(new CustomTOTPAuthenticator().isEnrolled(MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID, loginId, policyId, loginName, domainName, new JSONObject()));
			boolean isAzureNPSMFAReg = isAzureNPSMFAEnabled.equals("1");

			//total number of registered identities
			boolean reg[] = { QAReg, verCodeReg, mobAuthReg, duoReg, rsaReg, radiusReg, pushReg, fpReg, qrReg, totpReg, samlIdpReg, ADSecQuestReg, isMSAuthReg, isYKAuthReg, isZohoOneAuthReg, isCustomTOTPAuthReg, isAzureNPSMFAReg };
			// For example, QAReg and rsaReg alone give 2, which makes isMulEnabled true.
			int numEnabled = 0;
			for (int i = 0; i < reg.length; i++) {
				if (reg[i]) {
					numEnabled++;
				}
			}

			//multiple mfa app enabled
			boolean isMulEnabled = (numEnabled > 1) ? true : false;
			// The first method that holds in this priority order becomes the mode, and a
			// configured workflow takes precedence whenever any method counts. For example,
			// verCodeReg and duoReg with QAReg false give "ChooseRecipient".
			if ((numEnabled > 0) && WorkflowConfigHandler.isWorkflowConfigured(policyId, "adssp.config.admin_tools.helpdesk.action_reset_pwd_unlock_account")) {
				configureMode = "WFResetUnlock";
			} else if (QAReg) {
				configureMode = "SecurityQA";
			} else if (verCodeReg) {
				configureMode = "ChooseRecipient";
			} else if (mobAuthReg) {
				configureMode = "MobileAuthCode";
			} else if (duoReg) {
				configureMode = "DuoWeb";
			} else if (rsaReg) {
				configureMode = "RSA";
			} else if (radiusReg) {
				configureMode = "RADIUS";
			} else if (pushReg) {
				configureMode = "PUSH_NOTIFICATION_AUTH";
			} else if (fpReg) {
				configureMode = "FINGER_PRINT_AUTH";
			} else if (qrReg) {
				configureMode = "QR_CODE_AUTH";
			} else if (totpReg) {
				configureMode = "TOTP_AUTH";
			} else if (samlIdpReg) {
				configureMode = "SAML_IDP_AUTH";
			} else if (ADSecQuestReg && ADSQAM) {
				configureMode = "ADSecurityQA";
			} else if (isMSAuthReg && MsAuthM) {
				configureMode = "MS_AUTH";
			} else if (isYKAuthReg && YkAuthM) {
				configureMode = "YK_AUTH";
			} else if (isZohoOneAuthReg && ZohoOneAuthM) {
				configureMode = "ZOHO_ONE_AUTH";
			} else if (isCustomTOTPAuthReg && CustomTOTPAuthM) {
				configureMode = "CUSTOM_TOTP_AUTH";
			} else if (isAzureNPSMFAReg) {
				configureMode = "AZURE_NPS_MFA";
			}

			// With nothing mandatory and more than one usable method, the user chooses; this
			// replaces the mode picked above.
			if (isIdentityForced.equals("0")) {
				if (isMulEnabled) {
					configureMode = "ChooseVerifyMode";
					bean.set("ChooseMode", true);
				}
			}

			// Recomputed without the mandatory filter, so the enrollment type and the client
			// checks below see every method the user is enrolled for. The recipients are filled
			// again here.
			QAReg = (isSQAEnabled.equals("1") && EnrollmentHandler.isUserQExist(loginId));
			verCodeReg = (isVerCodeExist.equals("1") && ChooseRecipient.fillVerificationRecipient(vcParams, bean, request));
			mobAuthReg = (isAuthEnabled.equals("1") && EnrollmentHandler.isMobAuthRegistered(loginId));
			duoReg = (isDuoEnabled.equals("1") && EnrollmentHandler.isDuoEnrollmentRegistered(loginId));
			rsaReg = (isRSAEnabled.equals("1"));
			radiusReg = isRADIUSEnabled.equals("1");
			pushReg = (isPushEnabled.equals("1") && mobileAppAuth.optString("PUSH_NOTIFICATION_AUTH", null).equals("true"));
			fpReg = (isFPEnabled.equals("1") && mobileAppAuth.optString("FINGER_PRINT_AUTH", null).equals("true"));
			qrReg = (isQREnabled.equals("1") && mobileAppAuth.optString("QR_CODE_AUTH", null).equals("true"));
			totpReg = (isTotpEnabled.equals("1") && mobileAppAuth.optString("TOTP_AUTH", null).equals("true"));
			samlIdpReg = isSAMLIDPEnabled.equals("1");

			// Set only when no mode was found and the first enabled, allowed module is one used
			// through the mobile app.
			boolean mobileAppAuthError = false;
			// No usable mode: the first enabled and allowed module in this order picks the key. If
			// none matches, errorMessage keeps any earlier value.
			if (configureMode == null) {
				if (isSQAEnabled.equals("1") && (SQAM)) {
					errorMessage = "adssp.reset_unlock.accounts.username.error_invalid_not_enrolled.login_page";
				} else if (isVerCodeExist.equals("1") && (VCM)) {
					errorMessage = "adssp.reset_unlock.accounts.username.error_invalid_not_enrolled.login_page";
				} else if (isAuthEnabled.equals("1") && (AuthM)) {
					errorMessage = "adssp.reset_unlock.accounts.username.error_invalid_not_enrolled.login_page";
				} else if (isDuoEnabled.equals("1") && (DuoM)) {
					errorMessage = "adssp.reset_unlock.accounts.username.error_invalid_not_enrolled.login_page";
				} else if (isDuoEnabled.equals("1") && (DuoM)) {
					errorMessage = "adssp.reset_unlock.accounts.username.error_invalid_not_enrolled.login_page";
				} else if (isPushEnabled.equals("1") && (PushM)) {
					mobileAppAuthError = true;
					errorMessage = "adssp.reset_unlock.accounts.username.error_invalid_not_enrolled.login_page";
				} else if (isFPEnabled.equals("1") && (FPrintM)) {
					mobileAppAuthError = true;
					errorMessage = "adssp.reset_unlock.accounts.username.error_invalid_not_enrolled.login_page";
				} else if (isQREnabled.equals("1") && (QRCodeM)) {
					mobileAppAuthError = true;
					errorMessage = "adssp.reset_unlock.accounts.username.error_invalid_not_enrolled.login_page";
				} else if (isTotpEnabled.equals("1") && (TOTPM)) {
					mobileAppAuthError = true;
					errorMessage = "adssp.reset_unlock.accounts.username.error_invalid_not_enrolled.login_page";
				} else if (isADSecurityQuestEnabled.equals("1") && ADSQAM) {
					errorMessage = "adssp.reset_unlock.accounts.not_reg_ad_security_qa";
				} else if (isMSAuthEnabled.equals("1") && MsAuthM) {
					errorMessage = "adssp.reset_unlock.accounts.username.error_invalid_not_enrolled.login_page";
				} else if (isYKAuthEnabled.equals("1") && YkAuthM) {
					errorMessage = "adssp.reset_unlock.accounts.username.error_invalid_not_enrolled.login_page";
				} else if (isZohoOneAuthEnabled.equals("1") && ZohoOneAuthM) {
					errorMessage = "adssp.reset_unlock.accounts.username.error_invalid_not_enrolled.login_page";
				} else if (isCustomTOTPAuthEnabled.equals("1") && CustomTOTPAuthM) {
					errorMessage = "adssp.reset_unlock.accounts.username.error_invalid_not_enrolled.login_page";
				}
			} else {
				// Records which methods the user is enrolled for as a bit mask, only when a mode
				// was found and at least one method holds.
				if (QAReg || mobAuthReg || verCodeReg || rsaReg || duoReg || radiusReg || pushReg || fpReg || qrReg || totpReg || samlIdpReg || ADSecQuestReg || isMSAuthReg || isYKAuthReg || isZohoOneAuthReg || isCustomTOTPAuthReg || isAzureNPSMFAReg) {
					try {
						Long enrollmentType = 0L;
						// The mask starts from the verification-code type filled by
						// fillVerificationRecipient, and each other method ORs in its own bit. For
						// example, QAReg and rsaReg only give 0x0002 | 0x0040 = 0x0042.
						enrollmentType = verCodeReg ? (Long) vcParams.get("VC_ENROLLMENT_TYPE") : enrollmentType;
						enrollmentType = QAReg ? (enrollmentType | 0x0002) : enrollmentType;
						enrollmentType = mobAuthReg ? (enrollmentType | 0x0010) : enrollmentType;
						enrollmentType = rsaReg ? (enrollmentType | 0x0040) : enrollmentType;
						enrollmentType = duoReg ? (enrollmentType | 0x0020) : enrollmentType;
						enrollmentType = radiusReg ? (enrollmentType | 0x0080) : enrollmentType;
						enrollmentType = pushReg ? (enrollmentType | 0x0100) : enrollmentType;
						enrollmentType = fpReg ? (enrollmentType | 0x0200) : enrollmentType;
						enrollmentType = qrReg ? (enrollmentType | 0x0400) : enrollmentType;
						enrollmentType = totpReg ? (enrollmentType | 0x0800) : enrollmentType;
						enrollmentType = samlIdpReg ? (enrollmentType | 0x1000) : enrollmentType;
						enrollmentType = ADSecQuestReg ? (enrollmentType | 0x2000) : enrollmentType;
						enrollmentType = isMSAuthReg ? (enrollmentType | 0x4000) : enrollmentType;
						enrollmentType = isYKAuthReg ? (enrollmentType | 0x8000) : enrollmentType;
						enrollmentType = isZohoOneAuthReg ? (enrollmentType | 0x10000) : enrollmentType;
						enrollmentType = isCustomTOTPAuthReg ? (enrollmentType | 0x40000) : enrollmentType;
						enrollmentType = isAzureNPSMFAReg ? (enrollmentType | 0x80000) : enrollmentType;
						try {
							// A directory user with no login record gets one here. The id is
							// stored in the bean, where validate picks it up when its own loginId
							// is still 0.
							if (loginId == 0L) // If user is from AD add them in ADMPuser
							{
								loginId = ADMPUserHandler.addDomainUser(loginName, domainName);
							}
							EnrollmentHandler.updateEnrollmentType(loginId, enrollmentType);
							bean.set("LOGIN_ID", loginId);
							AgentSchedulerUtil.removeScriptPath(domainName, loginName);
						} catch (ADSSPException ex) {
							// A license error maps to its own key; any other message of this
							// exception type is returned as is.
							errorMessage = ex.getMessage().contains("license_exceeded") ? "adssp.reset_unlock.accounts.license_exceeded" : ex.getMessage();
						} catch (Exception e) {
							e.printStackTrace();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
			// On the mobile site, being registered only for mobile-app methods gives this message;
			// a later check may still replace it.
			if (isMobileSite && !(QAReg || verCodeReg || mobAuthReg || duoReg || rsaReg || radiusReg || ADSecQuestReg) && (pushReg || fpReg || qrReg || totpReg)) {
				errorMessage = "adssp.reset_unlock.not_reg.mobile_one_auth.mobile_site";
			}
			// The same message applies when any mobile-app method is mandatory.
			if (isMobileSite && (isPushM || isFPM || isQRMandatory || isTotpMandatory)) {
				errorMessage = "adssp.reset_unlock.not_reg.mobile_one_auth.mobile_site";
			}
			// For a native app without MFA support, this returns when only methods beyond
			// questions, codes and the mobile authenticator are registered, or when any of the
			// listed methods is mandatory.
			if ((isNativeApp && !isMFASupportedApp) && ((!(QAReg || verCodeReg || mobAuthReg)) && (duoReg || rsaReg || radiusReg || pushReg || fpReg || ADSecQuestReg) || isDuoM || isRsaM || isRadiusM || isPushM || isFPM || isQRMandatory || isTotpMandatory || isSAMLIDPM)) {
				errorMessage = rb.getString("adssp.reset_unlock.mobile_one_auth.update_app_2");
				return errorMessage;
			}
			// A native app whose only failing method is a mobile-app one gets the update-app text
			// if it lacks MFA support, and otherwise the not-enrolled key.
			if (isNativeApp && mobileAppAuthError) {
				errorMessage = !isMFASupportedApp ? rb.getString("adssp.reset_unlock.mobile_one_auth.update_app") : errorMessage;
				return errorMessage;
			}
			// The else branch is taken when QR or TOTP is mandatory, or when a native app with MFA
			// support has qrReg or totpReg and none of the other listed methods is usable.
			if (!isNativeApp || !isMFASupportedApp || (QAReg || isMSAuthReg && MobileUtil.isThisFeatureSupported(request, 145L, 141L) || isYKAuthReg && MobileUtil.isThisFeatureSupported(request, 145L, 141L) || verCodeReg || mobAuthReg || duoReg || rsaReg || radiusReg || pushReg || fpReg || ADSecQuestReg || samlIdpReg || !(qrReg || totpReg)) && (!isQRMandatory && !isTotpMandatory)) {
				// SAML is checked when it is the only usable method or is mandatory, and only for
				// a native app that cannot run it.
				if (isNativeApp && ((!(QAReg || verCodeReg || mobAuthReg || duoReg || (isMSAuthReg && MobileUtil.isThisFeatureSupported(request, 145L, 141L)) || (isYKAuthReg && MobileUtil.isThisFeatureSupported(request, 145L, 141L)) || rsaReg || radiusReg || pushReg || fpReg || qrReg || totpReg || ADSecQuestReg || isADSecM) && samlIdpReg) || isSAMLIDPM)) {
					if (!MobileUtil.isSAMLSupported(request)) {
						errorMessage = rb.getString("adssp.reset_unlock.accounts.cannot_perform_saml_mfa");
						return errorMessage;
					}
				}
				// The same pattern applies to directory security questions.
				if (isNativeApp && ((!(QAReg || verCodeReg || mobAuthReg || duoReg || (isMSAuthReg && MobileUtil.isThisFeatureSupported(request, 145L, 141L)) || (isYKAuthReg && MobileUtil.isThisFeatureSupported(request, 145L, 141L)) || rsaReg || radiusReg || pushReg || fpReg || qrReg || totpReg || samlIdpReg) && ADSecQuestReg) || isADSecM)) {
					if (!MobileUtil.isADSQASupported(request)) {
						errorMessage = rb.getString("adssp.reset_unlock.accounts.cannot_perform_ad_sec_mfa");
						return errorMessage;
					}
				}
				// When the client lacks the feature and this method is mandatory or is the only
				// enabled option, an unregistered user gets the not-registered key and a
				// registered one the cannot-perform text.
				if (isNativeApp && !MobileUtil.isThisFeatureSupported(request, 145L, 141L) && (!(QAReg || verCodeReg || mobAuthReg || duoReg || rsaReg || radiusReg || pushReg || fpReg || qrReg || totpReg || ADSecQuestReg || samlIdpReg) && isMSAuthEnabled.equals("1") || isMsAuthM)) {
					if (!isMSAuthReg) {
						errorMessage = "adssp.reset_unlock.accounts.not_reg_mobile_one_auth.native_app";
						return errorMessage;
					}
					errorMessage = rb.getString("adssp.reset_unlock.accounts.cannot_perform_ms_auth_sec_mfa");
					return errorMessage;
				}
				if (isNativeApp && !MobileUtil.isThisFeatureSupported(request, 145L, 141L) && (!(QAReg || verCodeReg || mobAuthReg || duoReg || rsaReg || radiusReg || pushReg || fpReg || qrReg || totpReg || ADSecQuestReg || samlIdpReg) && isYKAuthEnabled.equals("1") || isYkAuthM)) {
					if (!isYKAuthReg) {
						errorMessage = "adssp.reset_unlock.accounts.not_reg_mobile_one_auth.native_app";
						return errorMessage;
					}
					errorMessage = rb.getString("adssp.reset_unlock.accounts.cannot_perform_yk_auth_sec_mfa");
					return errorMessage;
				}
				// Native apps get this text whenever this method is mandatory or is the only
				// enabled option.
				if (isNativeApp && (!(QAReg || verCodeReg || mobAuthReg || duoReg || rsaReg || radiusReg || pushReg || fpReg || qrReg || totpReg || ADSecQuestReg || samlIdpReg) && isZohoOneAuthEnabled.equals("1") || isZohoOneAuthM)) {
					errorMessage = rb.getString("adssp.reset_unlock.accounts.cannot_perform_zoneauth_totp_mfa");
					return errorMessage;
				}
				// Unregistered users get the not-enrolled text; registered ones get a message that
				// carries the configured authenticator name.
				if (isNativeApp && (!(QAReg || verCodeReg || mobAuthReg || duoReg || rsaReg || radiusReg || pushReg || fpReg || qrReg || totpReg || ADSecQuestReg || samlIdpReg) && isCustomTOTPAuthEnabled.equals("1") || isCustomTOTPAuthM)) {
					String authName = TOTPUtil.getConfigurationDetails(policyId, MFAConfigurationHandler.CUSTOM_TOTP_AUTH_VERIFICATION_ID).optString("AUTHENTICATOR_NAME");
					if (!isCustomTOTPAuthReg) {
						errorMessage = rb.getString("adssp.reset_unlock.accounts.username.error_invalid_not_enrolled.login_page");
						return errorMessage;
					}
					errorMessage = MessageFormat.format(rb.getString("adssp.reset_unlock.accounts.cannot_perform_custom_auth_totp_mfa"), authName);
					return errorMessage;
				}
				if (isNativeApp && ((!(QAReg || verCodeReg || mobAuthReg || duoReg || rsaReg || radiusReg || pushReg || fpReg || qrReg || totpReg || ADSecQuestReg || samlIdpReg) && isAzureNPSMFAEnabled.equals("1")) || isAzureNPSMFAM)) {
					errorMessage = rb.getString("adssp.reset_unlock.accounts.cannot_perform_azure_mfa");
					return errorMessage;
				}
			} else {
				errorMessage = "adssp.reset_unlock.accounts.not_reg_mobile_one_auth.native_app";
				return errorMessage;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorMessage;
	}

	/* Method to fill the reset/unlock multiple security feature related data*/
	private static void fillSecurityFeatures(String domainName, String loginName, Long policyId, DynaValidatorForm bean, HttpSession session, HttpServletRequest request) {
		// Copies security settings from the policy's SSPSecurity configuration into the bean and
		// sets the session timeout. It also sets forward, which validate's finally block compares
		// with "failure" and "Captcha_Failure". Exceptions are printed and leave the remaining
		// values unset.
		try {
			ArrayList colNames = new ArrayList();
			colNames.add("SESSION_EXPIRY_TIME");
			colNames.add("HIDE_ANSWER");
			colNames.add("HIDE_CAPTCHA");
			Hashtable colValues = APCUtil.getRequiredPCValues(policyId, colNames, "SSPSecurity");
			String confirmAns = (String) colValues.get("HIDE_ANSWER");
			bean.set("CONFIRM_ANS", confirmAns);
			String hideCap = (String) colValues.get("HIDE_CAPTCHA_QA");
			bean.set("HIDE_CAPTCHA_QA", hideCap);
			bean.set("HIDE_CAPTCHA_UV", (String) colValues.get("HIDE_CAPTCHA_UV"));
			bean.set("HIDE_CAPTCHA_RU", (String) colValues.get("HIDE_CAPTCHA_RU"));
			bean.set("HIDE_CAPTCHA_CH", (String) colValues.get("HIDE_CAPTCHA_CH"));
			bean.set("HIDE_CAPTCHA_RSA", (String) colValues.get("HIDE_CAPTCHA_RSA"));
			bean.set("HIDE_CAPTCHA_RADIUS", (String) colValues.get("HIDE_CAPTCHA_RADIUS"));
			bean.set("HIDE_CAPTCHA_TOTP", (String) colValues.get("HIDE_CAPTCHA_TOTP"));
			bean.set("HIDE_CAPTCHA_AD_SEC_QA", (String) colValues.get("HIDE_CAPTCHA_AD_SEC_QA"));
			String sesExpTime = (String) colValues.get("SESSION_EXPIRY_TIME");
			bean.set("SESSION_EXPIRY_TIME", sesExpTime);
			// The setting is in minutes and "-1" leaves the container's timeout unchanged. For
			// example, "5" gives 5 * 60 + 10 = 310 seconds.
			if (!sesExpTime.equals("-1")) {
				int time = Integer.parseInt(sesExpTime);
				time = (time * 60) + 10;
				session.setMaxInactiveInterval(time);
			}
			//check verification code enabled or not
			JSONObject json = IdentityVerifyHandler.getMFAModuleFlagValues(policyId);
			String isVerCodeExist = (String) json.get("VERIFICATION_CODE");
			ArrayList verifyId = IdentityVerifyHandler.getMandatoryVerifyList(policyId, request);
			String isIdentityForced = verifyId.size() == 0 ? "0" : "1";
			// With nothing mandatory, forward takes the mode picked by isUserReg; with a mandatory
			// list and verification codes enabled it becomes "ChooseRecipient"; otherwise it stays
			// unchanged.
			if (isIdentityForced.equals("0")) {
				forward = configureMode;
			} else if (isVerCodeExist.equals("1")) {
				forward = "ChooseRecipient";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* Method to fill the user ids into bean
	 * Params DomainName, UserName, Bean*/
	private static void fillUserIds(DynaValidatorForm bean, String domainName, String loginName) {
		// Stores the account's objectSID and objectGUID in the bean. A null lookup result stores
		// null for both, and an exception leaves the bean fields as they were.
		String sId = null;
		String guid = null;
		try {
			String attrList[] = { "distinguishedName", "objectSID", "objectGUID" };
			Properties p = UserUtil.getUserObjectDetails(loginName, domainName, attrList);
			if (p != null) {
				sId = (String) p.get("objectSID");
				guid = (String) p.get("objectGUID");
			}
			bean.set("OBJECT_SID", sId);
			bean.set("OBJECT_GUID", guid);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/* Method to get the forward list (i.e., the security features enabled and user enrolled for a particular security feature).
	 */
	private static ArrayList setForwardList(HttpServletRequest request, DynaValidatorForm bean) {
		// Builds the page sequence: verification pages first, then an optional "Disclaimer", then
		// the workflow, reset or unlock page, then "Result". It reads the bean fields that
		// validate set. An exception returns whatever has been added so far.
		ArrayList forwardList = new ArrayList();
		try {
			String operation = (String) bean.get("OPERATION");
			Long loginId = (Long) bean.get("LOGIN_ID");
			Long policyId = (Long) bean.get("POLICY_ID");
			String loginName = (String) bean.get("USERNAME");
			String domainName = (String) bean.get("DOMAIN_NAME");
			Hashtable vcParams = new Hashtable();
			vcParams.put("LOGIN_ID", loginId);
			vcParams.put("POLICY_ID", policyId);
			vcParams.put("LOGIN_NAME", loginName);
			vcParams.put("DOMAIN_NAME", domainName);
			Boolean isNativeApp = MobileUtil.isNativeApp(request);
			Boolean isMobileSite = MobileUtil.isMobile(request);
			// Clients other than the native app are assumed to support every method, so these stay
			// true for them.
			boolean isMFASupported = true;
			boolean isADSQASupported = true;
			boolean isSAMLSupported = true;
			if (isNativeApp) {
				isMFASupported = MobileUtil.isMFASupportedApp(request);
				isADSQASupported = MobileUtil.isADSQASupported(request);
				isSAMLSupported = MobileUtil.isSAMLSupported(request);
			}
			JSONObject regData = EnrollmentHandler.getEnrollmentData(loginName, domainName, loginId, policyId, request);
			JSONObject mobileAppAuth = MobileOneAuth.getMobileAppAuthRegValues(request, loginId);
			boolean QAReg = (Boolean) regData.get("isSQAReg");
			boolean mobAuthReg = (Boolean) regData.get("isAuthReg");
			// The two authenticator methods count only when the client supports the feature.
			boolean ykAuthReg = (Boolean) regData.get("isYKAuthReg") && MobileUtil.isThisFeatureSupported(request, 145L, 141L);
			boolean msAuthReg = (Boolean) regData.get("isMSReg") && MobileUtil.isThisFeatureSupported(request, 145L, 141L);
			// Because of the &&, recipients are filled into the bean only when the user is
			// registered for verification codes.
			boolean verCodeReg = (Boolean) regData.get("isVCReg") && ChooseRecipient.fillVerificationRecipient(vcParams, bean, request);
			boolean duoReg = (Boolean) regData.get("isDuoReg") && isMFASupported;
			boolean rsaReg = (Boolean) regData.get("isRSAReg") && isMFASupported;
			boolean radiusReg = (Boolean) regData.get("isRadiusReg") && isMFASupported;
			boolean pushReg = (Boolean) regData.get("isPushReg") && mobileAppAuth.optString("PUSH_NOTIFICATION_AUTH", null).equals("true") && isMFASupported;
			boolean fpReg = (Boolean) regData.get("isFingerprintReg") && mobileAppAuth.optString("FINGER_PRINT_AUTH", null).equals("true") && isMFASupported;
			boolean qrReg = (Boolean) regData.get("isQRReg") && mobileAppAuth.optString("QR_CODE_AUTH", null).equals("true") && isMFASupported;
			boolean totpReg = (Boolean) regData.get("isTotpReg") && mobileAppAuth.optString("TOTP_AUTH", null).equals("true") && isMFASupported;
			boolean samlIdpAuthReg = (Boolean) regData.get("isSAMLIDPAuthReg") && isMFASupported && isSAMLSupported;
			boolean ADQuestReg = (Boolean) regData.get("isADQuestionsReg") && isADSQASupported;
			boolean isIdentityForced = (Boolean) regData.get("isIdentityForced");
			boolean isWFEnabled = WorkflowConfigHandler.isWorkflowConfigured(policyId, "adssp.config.admin_tools.helpdesk.action_reset_pwd_unlock_account");

			// Only these 14 methods count toward choosing between one page and several.
			boolean reg[] = { QAReg, verCodeReg, mobAuthReg, ykAuthReg, msAuthReg, duoReg, rsaReg, radiusReg, pushReg, fpReg, qrReg, totpReg, samlIdpAuthReg, ADQuestReg };
			int numEnabled = 0;

			Hashtable disclaimerSettings = ADSMPersUtil.getUserDisclaimerSettings();
			String disclaimerStatus = (String) disclaimerSettings.get("USER_DISCLAIMER_ENABLE_STATUS");

			for (int i = 0; i < reg.length; i++) {
				if (reg[i]) {
					numEnabled++;
				}
			}
			// to check multiple or verifyIdentity page needed

			boolean isMulEnabled = (numEnabled > 1) ? true : false;

			JSONObject identities = null;
			String agent = request.getHeader("user-agent");
			// With more than one usable method, a forced policy lists its mandatory identities in
			// order; otherwise, or if that yields nothing, the user gets the choose-mode page.
			if (isMulEnabled) {
				if (isIdentityForced) {
					identities = IdentityVerifyHandler.getMFAIdentityDetails(policyId, request, true);
					JSONObject enabledJson = IdentityVerifyHandler.getMFAModuleFlagValues(policyId);
					// The position in this array maps a VERIFICATION_ID to its module flag key.
					// For example, id 4 gives index 3, which is "DUO_WEB".
					String[] ids = { "SECURITY_QA_AUTH", "VERIFICATION_CODE", "ENABLE_MOBILE_AUTH", "DUO_WEB", "RSA", "RADIUS", "PUSH_NOTIFICATION_AUTH", "FINGER_PRINT_AUTH", "QR_CODE_AUTH", "TOTP_AUTH", "SAML_IDP_AUTH", "AD_SECURITY_QUESTION", "MS_AUTH", "YK_AUTH", "ZOHO_ONE_AUTH", "SC_AUTH", "CUSTOM_TOTP_AUTH", "AZURE_NPS_MFA" };
					// Identities are keyed by the strings "1" to "n".
					for (int i = 1; i <= identities.length(); i++) {
						JSONObject json = (JSONObject) identities.get(Integer.toString(i));
						Long identityId = (Long) json.get("VERIFICATION_ID");
						String mfaAppId = ids[identityId.intValue() - 1];
						// An identity is added when it is mandatory and enabled, and either the
						// user is registered for it (code and directory-question ids excluded) or
						// any of verCodeReg, rsaReg, radiusReg or ADQuestReg is true.
						if (((Boolean) json.get("IS_MANDATORY") && (enabledJson.get(mfaAppId).equals("1") && (!identityId.equals(IdentityVerifyHandler.CODE_VERIFICATION_ID) && !identityId.equals(IdentityVerifyHandler.AD_SQA_VERIFICATION_ID) && EnrollmentHandler.isRegistered(request, loginId, identityId, policyId, domainName, loginName) || verCodeReg || rsaReg || radiusReg || ADQuestReg)))) {
							String identityName = IdentityVerifyHandler.getIdentityName(identityId);
							// The code-entry page is preceded by recipient selection.
							if (identityName.equalsIgnoreCase("VerifyCode")) {
								forwardList.add("ChooseRecipient");
							}
							forwardList.add(identityName);
						}
					}
				}
				if (forwardList.isEmpty()) {
					forwardList.add("ChooseVerifyMode");
				}
			}
			// A single usable method goes straight to its page. The priority order here differs
			// from isUserReg, with the two authenticator methods ahead of the others after the
			// mobile authenticator.
			if (forwardList.isEmpty()) {
				if (QAReg) {
					forwardList.add("SecurityQA");
				} else if (verCodeReg) {
					forwardList.add("ChooseRecipient");
					forwardList.add("VerifyCode");
				} else if (mobAuthReg) {
					forwardList.add("MobileAuthCode");
				} else if (ykAuthReg) {
					forwardList.add("YK_AUTH");
				} else if (msAuthReg) {
					forwardList.add("MS_AUTH");
				} else if (duoReg) {
					forwardList.add("DuoWeb");
				} else if (rsaReg) {
					forwardList.add("RSA");
				} else if (radiusReg) {
					forwardList.add("RADIUS");
				} else if (pushReg) {
					forwardList.add("PUSH_NOTIFICATION_AUTH");
				} else if (fpReg) {
					forwardList.add("FINGER_PRINT_AUTH");
				} else if (qrReg) {
					forwardList.add("QR_CODE_AUTH");
				} else if (totpReg) {
					forwardList.add("TOTP_AUTH");
				} else if (samlIdpAuthReg) {
					forwardList.add("SAML_IDP_AUTH");
				} else if (ADQuestReg) {
					forwardList.add("ADSecurityQA");
				} else if ((!isWFEnabled) && agent.contains("NAPP")) {
					if (operation.equalsIgnoreCase("reset")) {
						forwardList.add("EnterUserRP");
					} else {
						forwardList.add("EnterUserUA");
					}
					JSONObject thirdPartyMFAData = new JSONObject();
					request.setAttribute("MFASTATUS", "none");
					return forwardList;
				}
			}
			// The disclaimer page is added when it is enabled and this login has not accepted it
			// yet.
			if ("true".equalsIgnoreCase(disclaimerStatus) && !UserUtil.isUserDisclaimerAccepted(loginId)) {
				forwardList.add("Disclaimer");
			}
			// Any operation other than "reset" (compared without case) leads to the unlock page.
			if (isWFEnabled && !agent.contains("NAPP")) {
				forwardList.add("WFResetUnlock");
			} else if (operation.equalsIgnoreCase("reset")) {
				forwardList.add("ResetPassword");
			} else {
				forwardList.add("UnlockAccount");
			}

			// For example, QAReg only, no disclaimer, no workflow and "reset" give ["SecurityQA",
			// "ResetPassword", "Result"].
			forwardList.add("Result");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return forwardList;
	}
}
