/*
 * Handles the two steps of proving identity, choosing a verification mode and then the recipient
 * of a verification code. fillVerificationRecipient gives each address a key (MAIL_1, MOBILE_1
 * ...). It stores the full addresses in the session as VC_RECIPIENTS and puts masked copies in the
 * form bean. choose branches on FORWARD. On the mode step it rebuilds the forward list. On the
 * recipient step it checks the captcha and calls send. send accepts only a key found in
 * VC_RECIPIENTS, so fillVerificationRecipient must have run earlier in the same session. send
 * fills the policy's message, sends it by mail or SMS, records an audit entry, and keeps
 * VERIFICATION_CODE only when sending succeeded.
 */
package com.adventnet.sym.adsm.common.webclient.accounts;

import com.adventnet.sym.adsm.common.server.admin.AuditAPI;
import com.adventnet.sym.adsm.common.server.admin.EnrollmentHandler;
import com.adventnet.sym.adsm.common.server.configuration.IdentityVerifyHandler;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mail.SendMailAPI;
import com.adventnet.sym.adsm.common.server.notifications.PolicyNotifications;
import com.adventnet.sym.adsm.common.server.sms.SMSAction;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.APCUtil;
import com.adventnet.sym.adsm.common.webclient.api.passwordselfservice.PSSConstants;
import com.calvodex.adssp.server.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.validator.DynaValidatorForm;
import org.json.JSONObject;

/**
 * The choice of how to prove one's identity: the verification mode (ChooseVerifyMode) and, for a
 * verification code, the address or number it goes to (ChooseRecipient). The addresses are the
 * user's mails and mobiles for which the policy sends a verification code (PolicyNotifications 4 by
 * mail, 5 by SMS); the page sees them masked (OTHER_EMAIL, OTHER_MOBILE: key to masked value), the
 * session keeps them whole (VC_RECIPIENTS), and the code sent (VERIFICATION_CODE) for VerificationCode.
 */
public class ChooseRecipient implements PSSConstants {

	private static Logger logger = Logger.getLogger(ChooseRecipient.class.getName());

	/** The flag of each verification id (IdentityVerifyHandler ids 1 ...) in IdentityVerifyHandler.getMFAModuleFlagValues. */
	private static final String[] MODE_FLAGS = { "SECURITY_QA_AUTH", "VERIFICATION_CODE", "ENABLE_MOBILE_AUTH", "DUO_WEB", "RSA", "RADIUS", "PUSH_NOTIFICATION_AUTH", "FINGER_PRINT_AUTH", "QR_CODE_AUTH", "TOTP_AUTH", "SAML_IDP_AUTH", "AD_SECURITY_QUESTION", "MS_AUTH", "YK_AUTH" };

	/**
	 * Fills the bean with the recipients a verification code can be sent to (vcParams: LOGIN_ID,
	 * DOMAIN_NAME, LOGIN_NAME, POLICY_ID); true when there is one. vcParams gets VC_ENROLLMENT_TYPE,
	 * the enrollment bits of the user's own mail (4) and mobile (8).
	 */
	public static boolean fillVerificationRecipient(Hashtable vcParams, DynaValidatorForm bean, HttpServletRequest request) {
		// Keyed masked values for the page. They are set on the bean even after an exception, so
		// the page gets whatever was gathered before the failure, possibly nothing.
		JSONObject mails = new JSONObject();
		JSONObject mobiles = new JSONObject();
		long enrollmentType = 0L;
		try {
			String loginName = (String) vcParams.get("LOGIN_NAME");
			String domainName = (String) vcParams.get("DOMAIN_NAME");
			Long policyId = (Long) vcParams.get("POLICY_ID");
			// The result is keyed by notification id, and isEnabled reads each entry's ENABLED
			// setting.
			Hashtable notify = APCUtil.getPolNotVals(policyId, new String[] { PolicyNotifications.VERIFICATION_CODE_MAIL.toString(), PolicyNotifications.VERIFICATION_CODE_MOBILE.toString() });
			// Only the first entry of contactAtt is used as the user's contact details.
			Properties contact = (Properties) ((List) APCUtil.getPCNotifyProps(loginName, domainName, null, null, new Hashtable()).get("contactAtt")).get(0);
			JSONObject recipients = new JSONObject();
			if (isEnabled(notify, PolicyNotifications.VERIFICATION_CODE_MAIL)) {
				// Mail recipients come from the mail, primMailIds and secMailIds lists, with
				// duplicates merged into one key.
				add(recipients, mails, "MAIL_", contact, "mail", "primMailIds", "secMailIds");
				// Bit 4 is set only when secMailIds is not empty, and bit 8 likewise for
				// secMobileNos; both together give 12.
				enrollmentType |= ((List) contact.get("secMailIds")).isEmpty() ? 0L : 4L;
			}
			if (isEnabled(notify, PolicyNotifications.VERIFICATION_CODE_MOBILE)) {
				add(recipients, mobiles, "MOBILE_", contact, "mobNumber", "secMobileNos");
				enrollmentType |= ((List) contact.get("secMobileNos")).isEmpty() ? 0L : 8L;
			}
			// Only the session holds the full addresses. The page sends back a key, and send looks
			// that key up here.
			request.getSession().setAttribute("VC_RECIPIENTS", recipients);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Recipients of the verification code not read", e);
		}
		bean.set(OTHER_EMAIL, mails);
		bean.set(OTHER_MOBILE, mobiles);
		vcParams.put("VC_ENROLLMENT_TYPE", enrollmentType);
		// True when at least one mail or mobile key was made.
		return mails.length() + mobiles.length() > 0;
	}

	/**
	 * ChooseVerifyMode: the mode named by VERIFY_MODE, when the policy enables it and the user is
	 * enrolled in it, goes first (a verification code after ChooseRecipient). ChooseRecipient: the code
	 * is sent to RECIPIENT and VerifyCode comes next. Otherwise the page stays, with the message.
	 */
	public static ArrayList choose(HttpServletRequest request, DynaValidatorForm bean) {
		ArrayList forwardList = (ArrayList) bean.get("FORWARDLIST");
		try {
			String forward = (String) bean.get("FORWARD");
			if (CHOOSE_VERIFYMODE.equalsIgnoreCase(forward)) {
				String mode = request.getParameter("VERIFY_MODE");
				// A mode that the policy does not enable, or that the user is not enrolled in,
				// leaves the same forward list and sets the select_mode message.
				if (!isModeOffered(request, bean, mode)) {
					request.setAttribute("status", "error");
					request.setAttribute("statusMessage", "adssp.reset_unlock.accounts.choose_verify_mode.select_mode");
					return forwardList;
				}
				// The first entry of forwardList is dropped and the chosen pages go in front. For
				// example, [A, B, C] with mode VERIFY_CODE becomes [CHOOSE_RECIPIENT, VERIFY_CODE,
				// B, C].
				ArrayList next = new ArrayList();
				if (VERIFY_CODE.equals(mode)) {
					next.add(CHOOSE_RECIPIENT);
				}
				next.add(mode);
				next.addAll(forwardList.subList(1, forwardList.size()));
				return next;
			}
			// The captcha is checked unless HIDE_CAPTCHA_CH is "1". A failed check returns the
			// list unchanged, so the page stays.
			if (!"1".equals(bean.get(HIDE_CAPTCHA_CH)) && !ValidationUtil.validateCaptcha(request, request.getSession(), ResourceBundleMgr.getInstance().getBundle(request))) {
				return forwardList;
			}
			if (send(request, bean)) {
				// Removing CHOOSE_RECIPIENT moves the user to the next page. After a failed send
				// the list is unchanged and the error message is shown.
				forwardList.remove(CHOOSE_RECIPIENT);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Choice of the verification failed", e);
		}
		return forwardList;
	}

	/** Sends a new code to the chosen recipient (RECIPIENT, else the one chosen before). */
	public static void sendVerifyCode(HttpServletRequest request, DynaValidatorForm bean) {
		// The boolean is dropped; the outcome reaches the page only through the status attributes
		// that send sets.
		send(request, bean);
	}

	private static boolean send(HttpServletRequest request, DynaValidatorForm bean) {
		HttpSession session = request.getSession();
		// This default is what the page shows as the error when an exception comes before any send
		// result.
		String status = "adssp.reset_unlock.accounts.status.unable_send_code";
		try {
			// The request parameter wins. Without it the earlier choice is used, so asking for a
			// new code needs no new choice.
			String recipient = request.getParameter("RECIPIENT") != null ? request.getParameter("RECIPIENT") : (String) session.getAttribute("VC_RECIPIENT");
			JSONObject recipients = (JSONObject) session.getAttribute("VC_RECIPIENTS");
			// RECIPIENT is a key into VC_RECIPIENTS, not an address. An unknown key, or a session
			// with no recipients, gives the select_recipient error.
			String address = (recipients == null || recipient == null) ? null : recipients.optString(recipient, null);
			if (address == null) {
				request.setAttribute("status", "error");
				request.setAttribute("statusMessage", "adssp.reset_unlock.accounts.choose_recipient.select_recipient");
				return false;
			}
			// The choice is remembered before sending, so a later resend uses it even when this
			// send fails.
			session.setAttribute("VC_RECIPIENT", recipient);
			String loginName = (String) bean.get("USERNAME");
			String domainName = (String) bean.get("DOMAIN_NAME");
			Long policyId = (Long) bean.get("POLICY_ID");
			// The MAIL_ or MOBILE_ prefix given by add decides the channel and which notification
			// settings are read.
			boolean viaMail = recipient.startsWith("MAIL_");
			Long notifyId = viaMail ? PolicyNotifications.VERIFICATION_CODE_MAIL : PolicyNotifications.VERIFICATION_CODE_MOBILE;
			Hashtable notify = (Hashtable) APCUtil.getPolNotVals(policyId, new String[] { notifyId.toString() }).get(notifyId);
			// A new code is made for each send, but the session's code is replaced only when
			// sending succeeds.
			String code = IdentityVerifyHandler.generateVerificationCode(request, policyId);
			Hashtable keyPairValue = new Hashtable();
			keyPairValue.put("confirmCode", code);
			keyPairValue.put("userName", loginName);
			keyPairValue.put("sAMAccountName", loginName);
			// The chosen notification's content and subject are filled for the user, with the code
			// and name from keyPairValue.
			Properties text = APCUtil.getPCNotifyProps(loginName, domainName, (String) notify.get("MAIL_CONTENT"), (String) notify.get("SUBJECT"), keyPairValue);
			Properties contact = (Properties) ((List) text.get("contactAtt")).get(0);
			// objectGUID becomes the key of the SMS audit entry and the OBJECT_GUID of the mail;
			// it is "" when the contact has none.
			String objectGUID = contact.getProperty("objectGUID", "");
			if (viaMail) {
				Properties mailConfig = ADSMPersUtil.getMailServerSettings();
				HashMap map = new HashMap();
				map.put("MAIL_IDS", new String[] { address });
				map.put("MAIL_SERVER", (String) mailConfig.get("MAIL_SERVER"));
				map.put("FROM_ADDRESS", (String) mailConfig.get("FROM_ADDRESS"));
				map.put("MAIL_SUBJECT", text.getProperty("subject"));
				map.put("MAIL_CONTENT", text.getProperty("mailText"));
				map.put("SMTP_PORT", (String) mailConfig.get("SMTP_PORT"));
				map.put("MAIL_SERVER_USER", (String) mailConfig.get("MAIL_SERVER_USER"));
				map.put("MAIL_SERVER_PWD", (String) mailConfig.get("MAIL_SERVER_PWD"));
				map.put("DOMAIN_NAME", domainName);
				map.put("OBJECT_GUID", objectGUID);
				map.put("NAME", loginName);
				map.put("MAIL_SENT_TIME", System.currentTimeMillis());
				map.put("NOTIFICATION_TYPE", "adssp.reports.audit_report.notification_delivery_report.mail");
				map.put("ACTION_NAME", "adssp.reports.audit_report.notification_delivery_report.vc_reset_unlock");
				Hashtable auditProps = new Hashtable();
				// sendMail fills auditProps, which is then written to the audit log.
				status = SendMailAPI.getInstance().sendMail(map, auditProps, mailConfig);
				AuditAPI.addAuditLogs(auditProps);
				// Only the mail-sent key counts as success; every other result becomes
				// unable_send_code.
				status = "adssp.common.text.mail_sent_success".equals(status) ? "adssp.common.text.success" : "adssp.reset_unlock.accounts.status.unable_send_code";
			} else {
				// The SMS text is the same body, mailText, as the mail.
				status = SMSAction.sendSMS(address, text.getProperty("mailText"), true);
				status = "adssp.common.text.smssent".equals(status) ? "adssp.common.text.success" : "adssp.reset_unlock.accounts.status.unable_send_code";
				Properties auditProps = new Properties();
				auditProps.put("ACTION_NAME", "adssp.reports.audit_report.notification_delivery_report.vc_reset_unlock");
				auditProps.put("DOMAIN_NAME", domainName);
				auditProps.put("NOTIFICATION_TYPE", "adssp.reports.audit_report.notification_delivery_report.sms");
				auditProps.put("MAIL_SENT_TIME", System.currentTimeMillis());
				auditProps.put("STATUS", status);
				auditProps.put("NAME", loginName);
				Hashtable auditLogs = new Hashtable();
				auditLogs.put(objectGUID, auditProps);
				AuditAPI.addAuditLogs(auditLogs);
			}
			if ("adssp.common.text.success".equals(status)) {
				// VerificationCode later compares against this value, so it is stored only after a
				// successful send.
				session.setAttribute("VERIFICATION_CODE", code);
				request.setAttribute("status", "success");
				request.setAttribute("statusMessage", "adssp.reset_unlock.accounts.status.code_sent");
				return true;
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Verification code not sent", e);
		}
		// Reached after a failed send or an exception; status then holds the message key to show.
		request.setAttribute("status", "error");
		request.setAttribute("statusMessage", status);
		return false;
	}

	private static boolean isEnabled(Hashtable notify, Long notifyId) {
		Hashtable settings = (Hashtable) notify.get(notifyId);
		// Only a Long equal to 1 counts as enabled; an Integer 1 or the text "1" does not.
		return settings != null && Long.valueOf(1L).equals(settings.get("ENABLED"));
	}

	/** The distinct addresses of the contact's lists, under keys prefix1, prefix2 ... */
	private static void add(JSONObject recipients, JSONObject masked, String prefix, Properties contact, String... lists) {
		// LinkedHashSet keeps the first-seen order and drops repeats. For example, mail "a" and
		// primMailIds ["a","b"] give MAIL_1 = a and MAIL_2 = b.
		Set<String> addresses = new LinkedHashSet<String>();
		for (String list : lists) {
			// A list name whose value is missing or not a List is skipped.
			if (contact.get(list) instanceof List) {
				addresses.addAll((List<String>) contact.get(list));
			}
		}
		int n = 0;
		for (String address : addresses) {
			String key = prefix + (++n);
			recipients.put(key, address);
			// The masked copy goes under the same key, so the page's choice maps back to the full
			// address.
			masked.put(key, StringUtil.getMaskedString(address, 2, 2));
		}
	}

	/** Whether the policy enables the mode (a verification page name) and the user is enrolled in it. */
	private static boolean isModeOffered(HttpServletRequest request, DynaValidatorForm bean, String mode) throws Exception {
		if (mode == null) {
			// No VERIFY_MODE parameter means no mode is offered.
			return false;
		}
		Long policyId = (Long) bean.get("POLICY_ID");
		JSONObject enabled = IdentityVerifyHandler.getMFAModuleFlagValues(policyId);
		for (int i = 0; i < MODE_FLAGS.length; i++) {
			// Position i stands for identity id i+1, so MODE_FLAGS must follow the id order; index
			// 1, VERIFICATION_CODE, is id 2.
			Long identityId = Long.valueOf(i + 1);
			// The first id whose name equals mode decides the result, and the remaining ids are
			// not checked.
			if (mode.equals(IdentityVerifyHandler.getIdentityName(identityId))) {
				return "1".equals(enabled.optString(MODE_FLAGS[i])) && EnrollmentHandler.isRegistered(request, (Long) bean.get("LOGIN_ID"), identityId, policyId,
						(String) bean.get("DOMAIN_NAME"), (String) bean.get("USERNAME"));
			}
		}
		// A mode that names none of ids 1 to 14 is not offered.
		return false;
	}
}
