package com.adventnet.sym.adsm.common.webclient.accounts;

import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.APCUtil;
import com.adventnet.sym.adsm.common.webclient.api.authentication.AuthTokenHandler;
import com.adventnet.sym.adsm.common.webclient.api.passwordselfservice.PSSConstants;

import java.util.ArrayList;
import java.util.Properties;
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
			if (!"1".equals(bean.get(HIDE_CAPTCHA_UV)) && !ValidationUtil.validateCaptcha(request, session, ResourceBundleMgr.getInstance().getBundle(request))) {
				return forwardList;
			}
			String operation = (String) bean.get("OPERATION");
			String isGina = (String) bean.get("isGina");
			Long policyId = (Long) bean.get("POLICY_ID");
			Long loginId = (Long) bean.get("LOGIN_ID");
			String sentCode = (String) session.getAttribute("VERIFICATION_CODE");
			String enteredCode = request.getParameter("CONFIRMATION_CODE");
			boolean isValidCode = sentCode != null && enteredCode != null && sentCode.equals(enteredCode.trim());

			Properties prop = APCUtil.enrollBlocking(loginId, policyId, isValidCode, "audit.action.verification_code", request);
			String statusMsg = (String) prop.get("statusMsg");
			if (statusMsg.equals("adssp.security.que.rp.ua.page.account.blocked")) {
				request.setAttribute("statusMessage", statusMsg);
				AuthTokenHandler.invalidateAuthToken(session);
				session.invalidate();
				return ValidationUtil.getForwardPage(isGina, operation);
			}
			if (isValidCode) {
				session.removeAttribute("VERIFICATION_CODE");
				forwardList = MobileOneAuth.checkForAutoGenPwd(bean, request, forwardList);
				forwardList.remove(VERIFY_CODE);
			} else {
				request.setAttribute("status", "error");
				request.setAttribute("statusMessage", "adssp.reset_unlock.accounts.status_msg.enter_valid_ver_code");
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Verification code not checked", e);
		}
		return forwardList;
	}
}
