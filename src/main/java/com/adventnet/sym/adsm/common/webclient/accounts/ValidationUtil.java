package com.adventnet.sym.adsm.common.webclient.accounts;

import com.adventnet.sym.adsm.common.server.admin.PasswordGenerator;
import com.adventnet.sym.adsm.common.server.admin.SelfServiceHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.notifications.PolicyNotifications;
import com.adventnet.sym.adsm.common.server.util.APCUtil;
import com.adventnet.sym.adsm.common.webclient.api.authentication.AuthTokenHandler;
import com.calvodex.adssp.server.audit.AuditAPI;
import com.calvodex.adssp.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.validator.DynaValidatorForm;
import org.json.JSONObject;

/**
 * Steps shared by the reset/unlock verifications: the captcha, the page to go back to, the user's
 * audit entry and the auto generated password that replaces the set-password page.
 */
public class ValidationUtil {

	private static Logger logger = Logger.getLogger(ValidationUtil.class.getName());

	private static final String RESET_AUDIT = "adssp.reports.audit_report.user_attempts.type_reset_password";

	/** The bean properties that hold the user of one reset/unlock attempt and its progress. */
	private static final String[] ATTEMPT_PROPERTIES = { "USERNAME", "DOMAIN_NAME", "POLICY_ID", "OBJECT_GUID", "OBJECT_SID", "USER_DN", "FORWARD" };

	/**
	 * The typed text (DIGEST) must match the captcha kept in the session; otherwise the request
	 * carries the error for the page.
	 */
	public static boolean validateCaptcha(HttpServletRequest request, HttpSession session, AdventNetResourceBundle rb) {
		String typed = request.getParameter("DIGEST");
		String expected = (String) session.getAttribute("SIMPLE_CAPCHA_SESSION_KEY");
		if (typed == null || expected == null || !expected.equalsIgnoreCase(typed)) {
			request.setAttribute("status", "error");
			request.setAttribute("statusMessage", rb.getString("adssp.reset_unlock.accounts.captcha.enter_img_text"));
			request.setAttribute("SESSION_EXPIRY_TIME", request.getParameter("SESSION_EXPIRY_TIME"));
			return false;
		}
		return true;
	}

	/**
	 * The pages left after a failed step: only the page that asks for the user of the operation
	 * (reset password or unlock account). The logon agent (isGina) shows the same pages.
	 */
	public static ArrayList getForwardPage(String isGina, String operation) {
		ArrayList forwardList = new ArrayList();
		forwardList.add("reset".equalsIgnoreCase(operation) ? "EnterUserRP" : "EnterUserUA");
		return forwardList;
	}

	/**
	 * The end of a verification step: its check counts toward blocking the account (APCUtil.enrollBlocking under
	 * auditAction). A blocked account starts over; a passed check drops the step's page from the forward list; a
	 * failed one stays on it with errorMessage.
	 */
	static ArrayList checkedStep(HttpServletRequest request, DynaValidatorForm bean, ArrayList forwardList, boolean isValid,
			String auditAction, String page, String errorMessage) throws Exception {
		Properties prop = APCUtil.enrollBlocking((Long) bean.get("LOGIN_ID"), (Long) bean.get("POLICY_ID"), isValid, auditAction, request);
		String statusMsg = (String) prop.get("statusMsg");
		if (statusMsg.equals("adssp.security.que.rp.ua.page.account.blocked")) {
			HttpSession session = request.getSession();
			request.setAttribute("statusMessage", statusMsg);
			AuthTokenHandler.invalidateAuthToken(session);
			session.invalidate();
			return getForwardPage((String) bean.get("isGina"), (String) bean.get("OPERATION"));
		}
		if (isValid) {
			forwardList = MobileOneAuth.checkForAutoGenPwd(bean, request, forwardList);
			forwardList.remove(page);
		} else {
			request.setAttribute("status", "error");
			request.setAttribute("statusMessage", errorMessage);
		}
		return forwardList;
	}

	/**
	 * Forgets the user and the progress of the last attempt, so that the next one starts afresh.
	 * LOGIN_ID goes back to 0, the value the steps read as "not looked up yet".
	 */
	public static void resetBean(DynaValidatorForm bean, String operation) {
		for (String property : ATTEMPT_PROPERTIES) {
			bean.getMap().put(property, null);
		}
		bean.getMap().put("LOGIN_ID", 0L);
		bean.getMap().put("FORWARDLIST", new ArrayList());
		bean.getMap().put("OPERATION", operation);
	}

	/** One entry of the user's audit trail, with the client of the request. */
	public static void addAudit(HttpServletRequest request, Long loginId, String action, Integer status, String message) {
		try {
			Long userId = SelfServiceHandler.getUserId(loginId);
			AuditAPI.getInstance().addAuditLog(loginId, userId, action, System.currentTimeMillis(), request.getRemoteHost(),
					CommonUtil.getIPAddress(request), new Hashtable(), status, message, CommonUtil.getSSPAccessMode(request));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Audit of " + action + " failed", e);
		}
	}

	/**
	 * Resets the verified user's password to a generated one and sends it to the user by SMS, mail
	 * and push, as the policy's notifications allow. "success" when the password was reset and at
	 * least one of them reached the user, else the mail's status message or the error.
	 */
	public static String sendAutoGenPwd(HttpServletRequest request, DynaValidatorForm bean) {
		String userName = (String) bean.get("USERNAME");
		String domainName = (String) bean.get("DOMAIN_NAME");
		Long loginId = (Long) bean.get("LOGIN_ID");
		Long policyId = (Long) bean.get("POLICY_ID");
		try {
			String password = PasswordGenerator.generatePassword();
			Hashtable userDetails = new Hashtable();
			userDetails.put("USER_NAME", userName);
			userDetails.put("DOMAIN_NAME", domainName);
			userDetails.put("POLICY_ID", policyId);
			userDetails.put("PASSWORD", password);
			if (bean.get("OBJECT_SID") != null) {
				userDetails.put("USER_SID", bean.get("OBJECT_SID"));
			}
			if (bean.get("USER_DN") != null) {
				userDetails.put("USER_DN", bean.get("USER_DN"));
			}
			ArrayList colNames = new ArrayList();
			colNames.add("UPDATE_ALL_DC");
			Hashtable colValues = APCUtil.getRequiredPCValues(policyId, colNames, "SSPPolicyGeneral");
			SelfServiceHandler.resetPassword(loginId, userDetails, (String) colValues.get("UPDATE_ALL_DC"), loginId);

			Hashtable keyPairValue = new Hashtable();
			keyPairValue.put("userName", userName);
			keyPairValue.put("password", password);
			JSONObject sent = PolicyNotifications.sendPassword(domainName, userName, policyId, keyPairValue);
			boolean delivered = "adssp.common.text.smssent".equalsIgnoreCase(sent.optString("SMS"))
					|| "adssp.common.text.mail_sent_success".equalsIgnoreCase(sent.optString("MAIL"))
					|| "success".equalsIgnoreCase(sent.optString("PushNotification"));
			String status = delivered ? "success" : sent.optString("MAIL", "failure");
			addAudit(request, loginId, RESET_AUDIT, delivered ? 1 : 0, delivered ? "adssp.common.text.success" : status);
			return status;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Auto generated password for " + userName, e);
			addAudit(request, loginId, RESET_AUDIT, 0, e.getMessage());
			return e.getMessage() == null ? "failure" : e.getMessage();
		}
	}
}
