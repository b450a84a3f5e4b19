/*
 * Runs the mobile-app second-factor checks of a reset or unlock flow, covering fingerprint, push
 * notification, QR code and TOTP, and builds the data that native-app and browser clients need to
 * start one. Each validate method finds the pending request ID, works out whether the attempt
 * passed, and reports that outcome to APCUtil.enrollBlocking, which may block the account. It then
 * either advances the form's forward list, keeps the user on the same step with an error key, or
 * ends the session and returns ValidationUtil's exit page. The session attribute REQUEST_ID ties
 * the calls together: sendPushNotification or handleMobileAppAuthRequest creates it, and the
 * validators delete it once a request is finished. After any successful check, checkForAutoGenPwd
 * may drop the set-password step.
 */
package com.adventnet.sym.adsm.common.webclient.accounts;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAuthHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mobile.MobileUtil;
import com.adventnet.sym.adsm.common.server.tfa.MobileOneAuthHandler;
import com.adventnet.sym.adsm.common.server.util.APCUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.TimeZoneUtil;
import com.adventnet.sym.adsm.common.webclient.api.authentication.AuthTokenHandler;
import com.adventnet.sym.adsm.common.webclient.api.passwordselfservice.PSSConstants;
import com.calvodex.ads.fw.mobile.pushnotification.SendPushNotification;
import com.calvodex.adssp.server.configuration.mfa.MFAUtil;
import com.calvodex.adssp.server.util.StringUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.validator.DynaValidatorForm;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so state between calls lives in the session, the form
 * bean and MobileOneAuthHandler's stored requests.
 */
public class MobileOneAuth implements PSSConstants {

	/**
	 * Returns the forward list to continue, or the page from ValidationUtil.getForwardPage when
	 * the attempt ends the session. Native-app calls carry the request ID and result as
	 * parameters, while browser calls read the ID from the session and look up the status recorded
	 * for it.
	 */
	public static ArrayList validateFingerprint(HttpServletRequest request, DynaValidatorForm bean) {
		ResourceBundleMgr.getInstance().getBundle(request);
		HttpSession session = request.getSession();

		// This list is returned as it stands if anything below throws, so an exception leaves the
		// user on the current step.
		ArrayList forwardList = (ArrayList)bean.get("FORWARDLIST");

		try {
			String operation = (String)bean.get("OPERATION");
			String isGina = (String)bean.get("isGina");
			Long policyId = (Long)bean.get("POLICY_ID");
			Long loginId = (Long)bean.get("LOGIN_ID");
			String status = null;
			String requestID = null;
			boolean isFingerprintValid = false;

			if (MobileUtil.isNativeApp(request)) {
				requestID = request.getParameter("REQUEST_ID");
				status = request.getParameter("RESULT");
			} else {
				requestID = (String)session.getAttribute("REQUEST_ID");
				status = MobileOneAuthHandler.getStatusForRequest(requestID);
			}

			// The match ignores case, so "success" and "SUCCESS" both pass; a null status throws
			// here and falls to the catch.
			isFingerprintValid = status.equalsIgnoreCase("SUCCESS");

			// The outcome is counted before any branching, so the blocked check below wins even
			// over a valid fingerprint.
			Properties prop = APCUtil.enrollBlocking(loginId, policyId, isFingerprintValid, "audit.action.mobile_app_auth.finger_print", request);
			String statusMsg = (String)prop.get("statusMsg");

			// When the count reaches the block, the request, session attribute, auth token and
			// session are all cleared and the user leaves the flow.
			if (statusMsg.equals("adssp.security.que.rp.ua.page.account.blocked")) {
				request.setAttribute("statusMessage", statusMsg);
				if (requestID != null) {
					MobileOneAuthHandler.deleteRequest(requestID);
					session.removeAttribute("REQUEST_ID");
				}
				AuthTokenHandler.invalidateAuthToken(session);
				session.invalidate();
				return ValidationUtil.getForwardPage(isGina, operation);
			}

			if (isFingerprintValid) {
				// checkForAutoGenPwd needs the completed step still at index 0, because it looks
				// for "ResetPassword" at index 1. Example: with [current, "ResetPassword"] and a
				// generated password sent, it drops "ResetPassword" and remove(0) then leaves an
				// empty list.
				forwardList = checkForAutoGenPwd(bean, request, forwardList);
				forwardList.remove(0);
				if (requestID != null) {
					MobileOneAuthHandler.deleteRequest(requestID);
					session.removeAttribute("REQUEST_ID");
				}
				return forwardList;
			} else {
				request.setAttribute("status", "error");
				// Here "deny" ends the session and token. "later" and "disable" end the session
				// without calling invalidateAuthToken, each with its own message key.
				if (status.equalsIgnoreCase("deny")) {
					request.setAttribute("statusMessage", "adssp.reset_unlock.accounts.finger_print_deny");
					if (requestID != null) {
						MobileOneAuthHandler.deleteRequest(requestID);
						session.removeAttribute("REQUEST_ID");
					}
					AuthTokenHandler.invalidateAuthToken(session);
					session.invalidate();
					return ValidationUtil.getForwardPage(isGina, operation);
				} else if (status.equalsIgnoreCase("later")) {
					request.setAttribute("statusMessage", "adssp.reset_unlock.accounts.mobile_one_auth.too_many_failures");
					if (requestID != null) {
						MobileOneAuthHandler.deleteRequest(requestID);
						session.removeAttribute("REQUEST_ID");
					}
					session.invalidate();
					return ValidationUtil.getForwardPage(isGina, operation);
				} else if (status.equalsIgnoreCase("disable")) {
					request.setAttribute("statusMessage", "adssp.mobile.enrollment.touch_id.not_available");
					if (requestID != null) {
						MobileOneAuthHandler.deleteRequest(requestID);
						session.removeAttribute("REQUEST_ID");
					}
					session.invalidate();
					return ValidationUtil.getForwardPage(isGina, operation);
				} else {
					// Any other status only clears the stored status and keeps the request ID, so
					// the user can retry the same request on the same step.
					request.setAttribute("statusMessage", "adssp.reset_unlock.accounts.finger_print_fail");
					if(requestID != null) {
						MobileOneAuthHandler.deleteStatus(requestID);
					}
					return forwardList;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return forwardList;
	}

	/**
	 * Follows the same flow as validateFingerprint, plus an early exit when the client reports
	 * that the notification never reached a device.
	 */
	public static ArrayList validatePushNotification(HttpServletRequest request, DynaValidatorForm bean) {
		ResourceBundleMgr.getInstance().getBundle(request);
		HttpSession session = request.getSession();

		ArrayList forwardList = (ArrayList)bean.get("FORWARDLIST");

		try {
			String operation = (String)bean.get("OPERATION");
			String isGina = (String)bean.get("isGina");
			Long policyId = (Long)bean.get("POLICY_ID");
			Long loginId = (Long)bean.get("LOGIN_ID");
			String status = null;
			String requestID = null;
			boolean isPushValid = false;

			String pushStatus = request.getParameter("isPushSuccess");

			// An explicit "false" ends the flow before enrollBlocking runs, so a delivery failure
			// is not counted as a failed attempt; null or any other value continues.
			if(pushStatus != null && pushStatus.equals("false")) {
				session.removeAttribute("REQUEST_ID");
				request.setAttribute("statusMessage", "adssp.reset_unlock.accounts.push_notification.device_fail");
				AuthTokenHandler.invalidateAuthToken(session);
				session.invalidate();
				return ValidationUtil.getForwardPage(isGina, operation);
			}

			if (MobileUtil.isNativeApp(request)) {
				requestID = request.getParameter("REQUEST_ID");
				status = request.getParameter("RESULT");
			} else {
				requestID = (String)session.getAttribute("REQUEST_ID");
				status = MobileOneAuthHandler.getStatusForRequest(requestID);
			}

			isPushValid = status.equalsIgnoreCase("SUCCESS");

			Properties prop = APCUtil.enrollBlocking(loginId, policyId, isPushValid, "audit.action.mobile_app_auth.push", request);
			String statusMsg = (String)prop.get("statusMsg");

			if (statusMsg.equals("adssp.security.que.rp.ua.page.account.blocked")) {
				request.setAttribute("statusMessage", statusMsg);
				MobileOneAuthHandler.deleteRequest(requestID);
				session.removeAttribute("REQUEST_ID");
				AuthTokenHandler.invalidateAuthToken(session);
				session.invalidate();
				return ValidationUtil.getForwardPage(isGina, operation);
			}

			if (isPushValid) {
				forwardList = checkForAutoGenPwd(bean, request, forwardList);
				forwardList.remove(0);
				MobileOneAuthHandler.deleteRequest(requestID);
				session.removeAttribute("REQUEST_ID");
				return forwardList;
			} else {
				request.setAttribute("status", "error");
				// This comparison is case-sensitive, so only a lowercase "deny" ends the session.
				// Any other non-success status clears the stored status and keeps the request open
				// for another try.
				if(!status.equals("deny")){
					request.setAttribute("statusMessage", "adssp.reset_unlock.accounts.push_notification_fail");
					MobileOneAuthHandler.deleteStatus(requestID);
					return forwardList;
				} else {
					request.setAttribute("statusMessage", "adssp.reset_unlock.accounts.push_notification_denied");
					MobileOneAuthHandler.deleteRequest(requestID);
					session.removeAttribute("REQUEST_ID");
					AuthTokenHandler.invalidateAuthToken(session);
					session.invalidate();
					return ValidationUtil.getForwardPage(isGina, operation);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return forwardList;
	}

	/**
	 * Browser only: the request ID and the expected code both come from the session. Passing means
	 * the status recorded for the request equals OneAuthCode, ignoring case, so a stored "ab12"
	 * matches a code of "AB12".
	 */
	public static ArrayList validateQRCode(HttpServletRequest request, DynaValidatorForm bean) {
		ResourceBundleMgr.getInstance().getBundle(request);
		HttpSession session = request.getSession();

		ArrayList forwardList = (ArrayList)bean.get("FORWARDLIST");

		try {
			String operation = (String)bean.get("OPERATION");
			String isGina = (String)bean.get("isGina");
			Long policyId = (Long)bean.get("POLICY_ID");
			Long loginId = (Long)bean.get("LOGIN_ID");
			String status = null;
			String requestID = (String)session.getAttribute("REQUEST_ID");
			String code = (String) session.getAttribute("OneAuthCode");
			boolean isQRValid = false;

			status = MobileOneAuthHandler.getStatusForRequest(requestID);

			isQRValid = status.equalsIgnoreCase(code);

			Properties prop = APCUtil.enrollBlocking(loginId, policyId, isQRValid, "audit.action.mobile_app_auth.qr_code", request);
			String statusMsg = (String)prop.get("statusMsg");

			if (statusMsg.equals("adssp.security.que.rp.ua.page.account.blocked")) {
				request.setAttribute("statusMessage", statusMsg);
				MobileOneAuthHandler.deleteRequest(requestID);
				session.removeAttribute("REQUEST_ID");
				// OneAuthCode is removed along with REQUEST_ID whenever the request ends, so a
				// later QR attempt needs a new code.
				session.removeAttribute("OneAuthCode");
				AuthTokenHandler.invalidateAuthToken(session);
				session.invalidate();
				return ValidationUtil.getForwardPage(isGina, operation);
			}

			if (isQRValid) {
				forwardList = checkForAutoGenPwd(bean, request, forwardList);
				forwardList.remove(0);
				MobileOneAuthHandler.deleteRequest(requestID);
				session.removeAttribute("REQUEST_ID");
				session.removeAttribute("OneAuthCode");
				return forwardList;
			} else {
				request.setAttribute("status", "error");
				// A mismatch that is not "deny" clears only the stored status and keeps both
				// session attributes for a retry.
				if(!status.equals("deny")){
					request.setAttribute("statusMessage", "adssp.reset_unlock.accounts.qr_code_fail");
					MobileOneAuthHandler.deleteStatus(requestID);
					return forwardList;
				} else {
					request.setAttribute("statusMessage", "adssp.reset_unlock.accounts.qr_code_denied");
					MobileOneAuthHandler.deleteRequest(requestID);
					session.removeAttribute("REQUEST_ID");
					session.removeAttribute("OneAuthCode");
					AuthTokenHandler.invalidateAuthToken(session);
					session.invalidate();
					return ValidationUtil.getForwardPage(isGina, operation);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return forwardList;
	}

	/**
	 * Here a recorded status means the app already decided the request. The typed code is checked
	 * only when the status is null, so any non-null status leaves isValidCode false.
	 */
	public static ArrayList validateTotp(HttpServletRequest request, DynaValidatorForm bean) {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		HttpSession session = request.getSession();
		ArrayList forwardList = (ArrayList)bean.get("FORWARDLIST");

		try {
			String requestID = (String)session.getAttribute("REQUEST_ID");
			String status = MobileOneAuthHandler.getStatusForRequest(requestID);
			// HIDE_CAPTCHA_TOTP must be a numeric string, and 1 skips the captcha. A non-numeric
			// value throws and the catch returns the forward list unchanged.
			Long captcha = new Long((String)bean.get("HIDE_CAPTCHA_TOTP"));

			// A captcha failure returns before enrollBlocking, so it does not count toward
			// blocking.
			if (captcha != 1 && status == null && !ValidationUtil.validateCaptcha(request, session, rb)) {
				return forwardList;
			}

			String operation = (String)bean.get("OPERATION");
			String isGina = (String)bean.get("isGina");
			Long policyId = (Long) bean.get("POLICY_ID");
			Long loginId = (Long)bean.get("LOGIN_ID");

			String secretKey = "";
			String enteredCode = "";
			Long time = 0L;

			if (status == null) {
				// The request ID with its hyphens stripped is the shared secret, so an ID of
				// "a1-b2" gives the secret "a1b2".
				secretKey = requestID.replaceAll("-", "");
				enteredCode = (String)request.getParameter("CONFIRMATION_CODE");
				time = System.currentTimeMillis();
			}

			boolean isValidCode = false;

			if (status == null) {
				// Checked against the current time in milliseconds with HmacSHA1, using the code
				// length that the policy sets.
				isValidCode = MobileOneAuthHandler.verifyTotpCode(secretKey, enteredCode, time, "HmacSHA1", MobileOneAuthHandler.getTOTPCodeLength(policyId));
			}

			Properties prop = APCUtil.enrollBlocking(loginId, policyId, isValidCode, "audit.action.mobile_app_auth.totp", request);
			String statusMsg = (String)prop.get("statusMsg");

			if (statusMsg.equals("adssp.security.que.rp.ua.page.account.blocked")) {
				request.setAttribute("statusMessage", statusMsg);
				MobileOneAuthHandler.deleteRequest((String)session.getAttribute("REQUEST_ID"));
				session.removeAttribute("REQUEST_ID");
				AuthTokenHandler.invalidateAuthToken(session);
				session.invalidate();
				return ValidationUtil.getForwardPage(isGina, operation);
			}

			if (isValidCode) {
				forwardList = checkForAutoGenPwd(bean, request, forwardList);
				forwardList.remove(0);
				MobileOneAuthHandler.deleteRequest((String)session.getAttribute("REQUEST_ID"));
				session.removeAttribute("REQUEST_ID");
				return forwardList;
			} else {
				request.setAttribute("status", "error");
				// A wrong code keeps the request for another attempt. If enrollBlocking reports
				// STATUS false, its own statusMsg is shown, with the generic valid-code key
				// swapped for the TOTP one. If STATUS is true, the TOTP key is used directly.
				if (status == null || !status.equals("deny")) {
					String statusMessage = !((Boolean)prop.get("STATUS")) ? (String)prop.get("statusMsg") : "adssp.reset_unlock.accounts.status_msg.totp.enter_valid_ver_code";
					if ( statusMessage.equals("adssp.reset_unlock.accounts.status_msg.enter_valid_ver_code") ) {
						statusMessage = "adssp.reset_unlock.accounts.status_msg.totp.enter_valid_ver_code";
					}
					request.setAttribute("statusMessage", statusMessage);
					return forwardList;
				} else {
					request.setAttribute("statusMessage", "adssp.reset_unlock.accounts.totp_denied");
					MobileOneAuthHandler.deleteRequest(requestID);
					session.removeAttribute("REQUEST_ID");
					AuthTokenHandler.invalidateAuthToken(session);
					session.invalidate();
					return ValidationUtil.getForwardPage(isGina, operation);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return forwardList;
	}

	/**
	 * Reads SEND_AUTO_GEN_PWD from the policy's SSPSecurity settings. Only for a reset whose next
	 * step is "ResetPassword" and whose flag is "1" does it send a generated password and reset
	 * the block count. The count is reset whatever the send status is.
	 */
	public static ArrayList checkForAutoGenPwd(DynaValidatorForm bean, HttpServletRequest request, ArrayList forwardList) {
		try {
			ArrayList colNames = new ArrayList();
			String operation = (String)bean.get("OPERATION");
			Long policyId = (Long)bean.get("POLICY_ID");
			// Unboxing into a long throws on a null LOGIN_ID, and the catch then returns the list
			// unchanged.
			long loginId = (Long)bean.get("LOGIN_ID");

			colNames.add("SEND_AUTO_GEN_PWD");
			Hashtable colValues = APCUtil.getRequiredPCValues(policyId, colNames, "SSPSecurity");

			String sendAutoGenPwd = (String) colValues.get("SEND_AUTO_GEN_PWD");

			// Index 1 is the step after the one just passed. A list shorter than two entries
			// throws here and is returned unchanged.
			if (operation.equals("reset") && sendAutoGenPwd.equals("1") && forwardList.get(1).equals("ResetPassword")) {
				String status = ValidationUtil.sendAutoGenPwd(request, bean);
				MFAUtil.resetBlockCount(policyId, loginId);
				// Only a "success" send (case ignored) drops the set-password step and clears the
				// bean's entered values for this operation.
				if (status.equalsIgnoreCase("success")) {
					// Remove the set-password page from the forward list.
					forwardList.remove("ResetPassword");
					ValidationUtil.resetBean(bean, operation);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return forwardList;
	}

	/**
	 * Starts from the stored registration and turns off methods by client type. A mobile site gets
	 * all four flags set to "false", a native app loses only QR and TOTP, and a desktop browser
	 * keeps the stored values.
	 */
	public static JSONObject getMobileAppAuthRegValues(HttpServletRequest request, Long loginId) {
		// get the one auth users' registered details from db
		JSONObject mobileAppAuthReg = MobileOneAuthHandler.getMobileAppAuthRegValues(request, loginId);
		try {
			// If both checks are true, the mobile-site rule applies and all four methods are off.
			boolean isMobileSite = MobileUtil.isMobile(request);
			boolean isNativeApp = MobileUtil.isNativeApp(request);

			if(isMobileSite || isNativeApp) {
				// QR code and TOTP are not offered on the mobile site or the native app; the mobile site also gets no push or fingerprint auth.
				mobileAppAuthReg.put("QR_CODE_AUTH", "false");
				mobileAppAuthReg.put("TOTP_AUTH", "false");

				if (isMobileSite) {
					mobileAppAuthReg.put("PUSH_NOTIFICATION_AUTH", "false");
					mobileAppAuthReg.put("FINGER_PRINT_AUTH", "false");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mobileAppAuthReg;
	}

	/**
	 *
	 * @param request
	 * @param bean
	 * this method creates a new one auth request against the login id and sends a push notification to the user's enrolled devices.
	 * returns true if at least one device received the notification.
	 * **/

	public static boolean sendPushNotification(HttpServletRequest request, DynaValidatorForm bean){
		// Stays false if any step throws, so the caller treats an exception as a failed delivery.
		boolean isPushSuccess = false;
		try{
			HttpSession session = request.getSession();
			long loginId = (Long)bean.get("LOGIN_ID");
			String domain = (String)bean.get("DOMAIN_NAME");
			String operation = (String)bean.get("OPERATION");
			String userName = (String)bean.get("USERNAME");
			String timerStr = bean.getString("SESSION_EXPIRY_TIME");
			String oneAuthUniqueToken = (String)request.getAttribute("ONE_AUTH_UNIQUE_TOKEN");
			// SESSION_EXPIRY_TIME must parse as an int. It becomes the lifetime given to the new
			// request.
			int timer = new Integer(timerStr);

			// process for inserting the unique ID into buffer.
			String uniqueId = null;
			// The ID is stored in the session before sending, so validatePushNotification can find
			// it later. It is removed again below if no device received the notification.
			uniqueId = MobileOneAuthHandler.updateBuffer(Long.valueOf(64L), Long.valueOf(loginId), timer);
			session.setAttribute("REQUEST_ID", uniqueId);

			List<String> tokenList = MobileOneAuthHandler.getUniqueTokenList(64L, loginId);
			ArrayList mobUserList = new ArrayList();
			int notificationId;

			// Token 512 is sent as the NA attribute when only the calling device is targeted, and
			// 8 when every push-enrolled device of the login is targeted.
			if(!StringUtil.isEmpty(oneAuthUniqueToken) && tokenList.contains(oneAuthUniqueToken)) {
				//unique token will be present from android and ios device. so send notification only to this device
				mobUserList = MobileOneAuthHandler.getPushEnrolledDevice(oneAuthUniqueToken);
				notificationId = 512;
			} else{
				mobUserList = MobileOneAuthHandler.getPushEnrolledDeviceList(loginId);
				notificationId = 8;
			}

			JSONObject customAttribs = new JSONObject();
			customAttribs.put("NA", notificationId);
			//code for getting the domain display name
			Hashtable domainDetails = DomainHandler.getConfiguredDomains();
			String domainDisplayName = "";
			// Scans every configured domain, and the last entry whose DOMAIN_NAME equals the
			// form's domain supplies the display name.
			Enumeration enumer = domainDetails.keys();
			while (enumer.hasMoreElements())
			{
				String distinName = (String)enumer.nextElement();
				Properties p = (Properties)domainDetails.get(distinName);
				String domainName = p.getProperty("DOMAIN_NAME");
				String domainDispName = p.getProperty("DOMAIN_DISPLAY_NAME");
				if(domainName.equals(domain))
					domainDisplayName = domainDispName;
			}
			// Falls back to the plain domain name when no entry matched or its display name is
			// blank.
			if((domainDisplayName == null) || (domainDisplayName.equals("")))
				domainDisplayName = domain;

			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			String pushNotificationText = "";
			pushNotificationText = rb.getString("adssp.reset_unlock.accounts.mobile_one_auth.push_notification.reset.mssg");
			String subject = rb.getString("adssp.common.text.reset_password");
			// Any operation other than "unlock" (case ignored) keeps the reset subject and text.
			if(operation.equalsIgnoreCase("unlock")){
				subject = rb.getString("adssp.common.text.unlock");
				pushNotificationText = rb.getString("adssp.reset_unlock.accounts.mobile_one_auth.push_notification.unlock.mssg");
			}

			pushNotificationText = pushNotificationText.replaceAll("%sAMAccountName%", userName);
			pushNotificationText = pushNotificationText.replaceAll("%domainDisplayName%", domainDisplayName);
			pushNotificationText = pushNotificationText.replaceAll("%domainName%", domain);
			pushNotificationText = pushNotificationText.replaceAll("%dateTime%", TimeZoneUtil.getPresentDateTime(request, 1L));

			DataObject accountDO = ADAuthHandler.getAccountDO(userName, domain, "System");
			Row aaaUser = accountDO.getRow("AaaUser");
			String displayName = (String)aaaUser.get("DISPLAY_NAME");
			String fullName = (String)aaaUser.get("FULL_NAME");
			String ipAddress = CommonUtil.getIPAddress(request);
			// The ip from getHostDetails replaces the address first read from the request.
			Map hostDetails = (HashMap)CommonUtil.getHostDetails(request, ipAddress);
			String hostName = (String)hostDetails.get("host");
			ipAddress = (String)hostDetails.get("ip");

			// Missing values become empty strings, because replaceAll throws on a null
			// replacement.
			displayName = displayName == null ? "" : displayName;
			fullName = fullName == null ? "" : fullName;
			ipAddress = ipAddress == null ? "" : ipAddress;
			hostName = hostName == null ? "" : hostName;

			pushNotificationText = pushNotificationText.replaceAll("%displayName%", displayName);
			pushNotificationText = pushNotificationText.replaceAll("%fullName%", fullName);
			pushNotificationText = pushNotificationText.replaceAll("%ipAddress%", ipAddress);
			pushNotificationText = pushNotificationText.replaceAll("%hostName%", hostName);

			JSONObject returnValueJSON = new JSONObject();
			// The result carries DELIVERY_DETAILS, which isPushSuccess scans after the audit is
			// written.
			returnValueJSON = SendPushNotification.getInstance().sendBulkNotificationToDevices(subject, pushNotificationText, customAttribs, mobUserList, domain);
			returnValueJSON.optString("STATUS");

			//code for adding audit
			MobileOneAuthHandler.addPushNotificationAudit(returnValueJSON);

			// succeeds if at least one device received the notification
			isPushSuccess = isPushSuccess(returnValueJSON);

			//if push fails delete the request id
			if(!isPushSuccess) {
				// Deleting the failed request lets handleMobileAppAuthRequest's empty-ID branch
				// send a new notification on the next call.
				MobileOneAuthHandler.deleteRequest(uniqueId);
				session.removeAttribute("REQUEST_ID");
			} else {
				MobileOneAuthHandler.setPushNotificationStatus(uniqueId);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return isPushSuccess;
	}

	/**
	 *
	 * @param responseObj
	 * @param request
	 * @param bean
	 * for native app requests, this method adds the mobile one auth request details to the response
	 */
	public static void handleMobileAppAuthRequest(JSONObject responseObj, HttpServletRequest request, DynaValidatorForm bean){
		// Does nothing for non-native clients. On failure the catch leaves responseObj without
		// MOBILE_ONE_AUTH.
		try{
			if(MobileUtil.isNativeApp(request)) {
				HttpSession session =  request.getSession();
				JSONObject mobileOneAuth = new JSONObject();
				String timerStr =  responseObj.optString("SESSION_EXPIRY_TIME", null);
				// A missing SESSION_EXPIRY_TIME yields null here, which throws and skips the whole
				// block.
				int timer = new Integer(timerStr);
				// A timer of 0 or -1 is derived from the session timeout in minutes, so 1800
				// seconds gives 30. A negative timeout, meaning no expiry, also gives 30.
				if ((timer == -1) || (timer == 0)) {
					if(session.getMaxInactiveInterval() < 0){
						timer = 30;
					}
					else{
						timer = session.getMaxInactiveInterval()/60;
					}
				}

				String forward = responseObj.optString("FORWARD", null);
				// The mode ID from FORWARD selects which enrolled tokens getUniqueTokenList
				// returns for this login.
				Long modeId = MobileOneAuthHandler.getModeId(forward);
				Long loginId = (Long)responseObj.get("LOGIN_ID");
				request.getParameter("RESULT");
				String oneAuthToken = (String)request.getAttribute("ONE_AUTH_UNIQUE_TOKEN");
				String uniqueId = (String)session.getAttribute("REQUEST_ID");
				List<String> tokenList;
				boolean isPushSuccess = false;
				// Three cases apply. Push with no request yet sends the notification, which
				// creates the ID. An existing non-empty ID only has its expiry extended. A missing
				// or empty ID for any other method gets a new request tied to the caller's token.
				if(forward.equalsIgnoreCase("PUSH_NOTIFICATION_AUTH") && (uniqueId == null || uniqueId.equals(""))) {
					// push auth creates its request while sending the notification
					isPushSuccess = sendPushNotification(request, bean);
					uniqueId = (String)session.getAttribute("REQUEST_ID");
					if(uniqueId == null) {
						// An empty string tells the app that no request exists because the push
						// failed.
						uniqueId = "";
					}
					mobileOneAuth.put("IS_PUSH_SUCCESS",isPushSuccess);
				} else if(uniqueId != null && (uniqueId == null || !uniqueId.equals(""))){
					// process for updating the expiry time of the requestID
					MobileOneAuthHandler.updateExpiryTime(uniqueId, timer);
				} else {
					// process for inserting the unique ID into buffer.
					uniqueId = MobileOneAuthHandler.updateBuffer(oneAuthToken, modeId, loginId, timer);
					session.setAttribute("REQUEST_ID", uniqueId);
				}

				tokenList = MobileOneAuthHandler.getUniqueTokenList(modeId, loginId);
				boolean isRegisteredDevice = tokenList.contains(oneAuthToken);
				// Apps that support token hashing get a boolean IS_ENROLLED_DEVICE. Other apps
				// that sent a token get their own token back if registered, or else a random
				// 10-character string. An app with neither gets no enrollment field.
				if (com.calvodex.adssp.server.mobile.MobileUtil.isOneAuthTokenHashSupportedNativeApp(request)) {
					mobileOneAuth.put("IS_ENROLLED_DEVICE", tokenList.contains(oneAuthToken));
				} else if(oneAuthToken != null) {
					mobileOneAuth.put("UNIQUE_TOKEN_LIST", isRegisteredDevice ? oneAuthToken : StringUtil.generateRandomString(10));
				}
				mobileOneAuth.put("REQUEST_ID", uniqueId);
				mobileOneAuth.put("MOBILE_ONE_AUTH_NAME", forward);

				// The row number of the request is returned as REQUEST_ROW_COUNT beside the
				// MOBILE_ONE_AUTH object.
				Long requestRowNum = MobileOneAuthHandler.getRowNumber(uniqueId);
				responseObj.put("REQUEST_ROW_COUNT", requestRowNum);
				responseObj.put("MOBILE_ONE_AUTH", mobileOneAuth);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 *
	 * @param pushResponse
	 * checks if atleast one of the JSONObjects within DELIVERY_DETAILS  has the status as "ads.push_notification.pn_sent_success_txt" and return true in such case.
	 * returns false otherwise
	 */
	public static boolean isPushSuccess(JSONObject pushResponse) {
		// A missing or empty DELIVERY_DETAILS, or entries that are not objects, give false. The
		// scan stops at the first success, so [{STATUS:"x"}, {STATUS: success key}] returns true
		// at index 1.
		try {
			JSONArray pnDetails = pushResponse.optJSONArray("DELIVERY_DETAILS");

			if (pnDetails != null) {
				for (int i = 0; i < pnDetails.length(); i++) {
					JSONObject cMobile = pnDetails.optJSONObject(i);
					if (cMobile != null) {
						String status = cMobile.optString("STATUS");
						if(status != null && status.equals("ads.push_notification.pn_sent_success_txt")) {
							return true;
						}
					}
				}
			}

			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
