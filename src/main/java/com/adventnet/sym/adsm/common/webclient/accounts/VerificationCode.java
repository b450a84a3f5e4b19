/*
 * The user's code is accepted only after the captcha passes, unless HIDE_CAPTCHA_UV hides it. The
 * entered code is then compared with the one held in the session. The outcome goes to
 * ValidationUtil.checkedStep, which picks the next step. On any exception the form's forward list
 * is returned as it was.
 */
package com.adventnet.sym.adsm.common.webclient.accounts;

import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.webclient.api.passwordselfservice.PSSConstants;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.validator.DynaValidatorForm;

/**
 * Checks the verification code the user typed (CONFIRMATION_CODE) against the one ChooseRecipient
 * sent. A wrong code counts toward blocking the account; a blocked account starts over.
 */
public class VerificationCode implements PSSConstants {

	private static Logger logger = Logger.getLogger(VerificationCode.class.getName());

	public static ArrayList verify(HttpServletRequest request, DynaValidatorForm bean) {
		HttpSession session = request.getSession();
		ArrayList forwardList = (ArrayList) bean.get("FORWARDLIST");
		try {
			// The captcha is skipped only when HIDE_CAPTCHA_UV is exactly "1". If the captcha
			// fails, the method returns before the code is compared, so checkedStep never sees
			// this attempt.
			if (!"1".equals(bean.get(HIDE_CAPTCHA_UV)) && !ValidationUtil.validateCaptcha(request, session, ResourceBundleMgr.getInstance().getBundle(request))) {
				return forwardList;
			}
			String sentCode = (String) session.getAttribute("VERIFICATION_CODE");
			String enteredCode = request.getParameter("CONFIRMATION_CODE");
			// Only whitespace around the entered code is trimmed, and the match is case-sensitive.
			// If there is no code in the session or none in the request, the attempt is invalid.
			boolean isValidCode = sentCode != null && enteredCode != null && sentCode.equals(enteredCode.trim());
			if (isValidCode) {
				// Removing the code after a match makes it single-use. A later submit finds no
				// code in the session and fails.
				session.removeAttribute("VERIFICATION_CODE");
			}
			return ValidationUtil.checkedStep(request, bean, forwardList, isValidCode, "audit.action.verification_code", VERIFY_CODE, "adssp.reset_unlock.accounts.status_msg.enter_valid_ver_code");
		} catch (Exception e) {
			// After logging, control falls through to return the forward list unchanged.
			logger.log(Level.SEVERE, "Verification code not checked", e);
		}
		return forwardList;
	}
}
