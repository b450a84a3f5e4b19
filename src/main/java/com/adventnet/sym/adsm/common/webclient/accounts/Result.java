/*
 * Performs the action that ends a verified reset or unlock. doAction returns the forward list
 * unchanged when the current step (FORWARD) is not reset, unlock or result, or when the captcha
 * fails. Otherwise it builds the user's details from the bean, reads UPDATE_ALL_DC from the policy
 * and calls SelfServiceHandler to reset or unlock. A reset may also run the custom script and
 * unlock the account. The outcome then goes into the audit and the request attributes, and on
 * success into the notifications, before the bean may be cleared and only the Result page is
 * returned.
 */
package com.adventnet.sym.adsm.common.webclient.accounts;

import com.adventnet.sym.adsm.common.server.admin.AdvancedPolicyHandler;
import com.adventnet.sym.adsm.common.server.admin.SelfServiceHandler;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.notifications.PolicyNotifications;
import com.adventnet.sym.adsm.common.server.util.APCUtil;
import com.adventnet.sym.adsm.common.webclient.api.ADSSPAPIUtil;
import com.adventnet.sym.adsm.common.webclient.api.passwordselfservice.PSSConstants;
import com.adventnet.sym.adsm.common.webclient.util.CustomScript;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.validator.DynaValidatorForm;
import org.json.JSONObject;

/**
 * The last step of a verified reset or unlock: resets the password to the one given (password) or
 * unlocks the account, on one or all domain controllers as the policy says (UPDATE_ALL_DC), with the
 * policy's custom script, unlock while resetting (UA_WHILE_RP) and notifications. The outcome is the
 * request's status, statusMessage and STATUS, and an entry of the user's audit trail; the page left
 * is Result. The verified user is forgotten afterwards, unless a failed reset may be retried
 * (IS_RETRY_ENABLED).
 */
public class Result implements PSSConstants {

	private static Logger logger = Logger.getLogger(Result.class.getName());

	/**
	 * Audit action keys for the two operations; the finally block chooses between them by the
	 * reset flag.
	 */
	private static final String RESET_AUDIT = "adssp.reports.audit_report.user_attempts.type_reset_password";
	private static final String UNLOCK_AUDIT = "adssp.reports.audit_report.user_attempts.type_unlock_account";

	public static ArrayList doAction(HttpServletRequest request, DynaValidatorForm bean) {
		ArrayList forwardList = (ArrayList) bean.get("FORWARDLIST");
		String forward = (String) bean.get("FORWARD");
		// Only these three steps may perform the action. Any other step gets its list back as it
		// is, and nothing is changed.
		if (!(RESET_PASSWORD.equals(forward) || UNLOCK_ACCOUNT.equals(forward) || RESULT.equals(forward))) {
			return forwardList;
		}
		if (!"1".equals(bean.get(HIDE_CAPTCHA_RU)) && !ValidationUtil.validateCaptcha(request, request.getSession(), ResourceBundleMgr.getInstance().getBundle(request))) {
			return forwardList;
		}
		String operation = (String) bean.get("OPERATION");
		// Any OPERATION other than "reset" (case ignored), including null, is handled as an
		// unlock.
		boolean reset = "reset".equalsIgnoreCase(operation);
		String userName = (String) bean.get("USERNAME");
		String domainName = (String) bean.get("DOMAIN_NAME");
		Long policyId = (Long) bean.get("POLICY_ID");
		Long loginId = (Long) bean.get("LOGIN_ID");
		// The status stays "error" unless the action completes. statusMessage is set either by the
		// success path or from the exception.
		String status = "error";
		String statusMessage = null;
		try {
			String password = request.getParameter("password");
			Hashtable userDetails = new Hashtable();
			userDetails.put("USER_NAME", userName);
			userDetails.put("DOMAIN_NAME", domainName);
			userDetails.put("POLICY_ID", policyId);
			// The SID and DN are added only when known, because a Hashtable rejects null values.
			if (bean.get("OBJECT_SID") != null) {
				userDetails.put("USER_SID", bean.get("OBJECT_SID"));
			}
			if (bean.get("USER_DN") != null) {
				userDetails.put("USER_DN", bean.get("USER_DN"));
			}
			String updateAllDC = (String) APCUtil.getRequiredPCValues(policyId, new ArrayList(Arrays.asList("UPDATE_ALL_DC")), "SSPPolicyGeneral").get("UPDATE_ALL_DC");
			Hashtable keyPairValue = new Hashtable();
			keyPairValue.put("userName", userName);
			if (reset) {
				// A missing or empty password throws with a message key. The catch block turns
				// that key into the status message, and the audit records the attempt as a
				// failure.
				if (password == null || password.isEmpty()) {
					throw new Exception("adssp.reset_unlock.accounts.reset_pwd.enter_password");
				}
				userDetails.put("PASSWORD", password);
				SelfServiceHandler.resetPassword(loginId, userDetails, updateAllDC, loginId);
				statusMessage = "adssp.reset_unlock.accounts.reset_result.reset_pwd_success";
				// The custom script runs only after the reset has completed, and only when the
				// script the policy keeps under 1L is enabled. It receives userName and the new
				// password.
				JSONObject customScript = AdvancedPolicyHandler.getCustomScriptValues(policyId, 1L);
				if ("1".equals(customScript.opt("isEnabled"))) {
					Hashtable scriptValues = new Hashtable(keyPairValue);
					scriptValues.put("password", password);
					CustomScript.runCustomScript((String) customScript.opt("scriptCommand"), scriptValues);
				}
				// Unlocking during a reset is optional. If it fails, the failure is logged at INFO
				// and the reset still counts as a success.
				if ("1".equals(AdvancedPolicyHandler.getRequiredPCValue(policyId, "UA_WHILE_RP", "SSPSecurity"))) {
					try {
						SelfServiceHandler.unlockUser(loginId, updateAllDC, userDetails);
					} catch (Exception e) {
						logger.log(Level.INFO, "Account of " + userName + " not unlocked with the reset: " + e.getMessage());
					}
				}
			} else {
				SelfServiceHandler.unlockUser(loginId, updateAllDC, userDetails);
				statusMessage = "adssp.reset_unlock.accounts.reset_result.unlock_acc_success";
			}
			status = "success";
			// Notifications are sent only after success. Each list pairs the user's mail and SMS
			// for the operation with the admin notification.
			ArrayList notifyIds = reset ? new ArrayList(Arrays.asList(PolicyNotifications.RESET_PASSWORD_MAIL, PolicyNotifications.RESET_PASSWORD_SMS, PolicyNotifications.ADMIN_NOTIFICATION_ID))
					: new ArrayList(Arrays.asList(PolicyNotifications.UNLOCK_ACCOUNT_MAIL, PolicyNotifications.UNLOCK_ACCOUNT_SMS, PolicyNotifications.ADMIN_NOTIFICATION_ID));
			PolicyNotifications.sendNotification(domainName, userName, policyId, notifyIds, keyPairValue);
		} catch (Exception e) {
			logger.log(Level.SEVERE, (reset ? "Reset of password of " : "Unlock of ") + userName + " failed", e);
			// A null exception message is replaced by a generic error key, so the page and the
			// audit never get a null message.
			statusMessage = e.getMessage() == null ? "adssp.reset_unlock.accounts.reset_result.error_in_action" : e.getMessage();
		} finally {
			// The audit runs in finally, so each attempt that gets past the guards is recorded
			// once, with status 1 only on success.
			ValidationUtil.addAudit(request, loginId, reset ? RESET_AUDIT : UNLOCK_AUDIT, "success".equals(status) ? 1 : 0, statusMessage);
		}
		try {
			request.setAttribute("status", status);
			request.setAttribute("statusMessage", statusMessage);
			// STATUS carries the same outcome for the API, with the status in upper case (SUCCESS
			// or ERROR).
			request.setAttribute("STATUS", ADSSPAPIUtil.getStatusObject(statusMessage, SEVERITY_HIGH, status.toUpperCase(), ACTIVE_DIRECTORY));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Status of " + userName + " not set", e);
		}
		// After a success the bean is always cleared. After a failure it is kept only when retry
		// is enabled, so the user can try again without being verified afresh.
		if ("success".equals(status) || !"1".equals(bean.get(IS_RETRY_ENABLED))) {
			ValidationUtil.resetBean(bean, operation);
		}
		// A new list holding only RESULT replaces the forward list, whatever steps it held.
		ArrayList result = new ArrayList();
		result.add(RESULT);
		return result;
	}
}
