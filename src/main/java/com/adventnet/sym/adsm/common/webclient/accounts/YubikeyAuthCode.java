package com.adventnet.sym.adsm.common.webclient.accounts;

import com.adventnet.sym.adsm.common.server.util.APCUtil;
import com.adventnet.sym.adsm.common.webclient.api.authentication.AuthTokenHandler;
import com.adventnet.sym.adsm.common.webclient.api.passwordselfservice.PSSConstants;
import com.calvodex.adssp.server.mfa.authenticators.YubiKeyAuthenticator;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.validator.DynaValidatorForm;

/**
 * Checks the one-time password of the user's YubiKey (YK_OTP) with the YubiKey authenticator. A
 * refused OTP counts toward blocking the account; a blocked account starts over.
 */
public class YubikeyAuthCode implements PSSConstants {

	private static Logger logger = Logger.getLogger(YubikeyAuthCode.class.getName());

	public static ArrayList validateOTP(HttpServletRequest request, DynaValidatorForm bean) {
		HttpSession session = request.getSession();
		ArrayList forwardList = (ArrayList) bean.get("FORWARDLIST");
		try {
			String operation = (String) bean.get("OPERATION");
			String isGina = (String) bean.get("isGina");
			Long policyId = (Long) bean.get("POLICY_ID");
			Long loginId = (Long) bean.get("LOGIN_ID");
			boolean isValidOTP = new YubiKeyAuthenticator().validateOTP(loginId, request.getParameter("YK_OTP"));

			Properties prop = APCUtil.enrollBlocking(loginId, policyId, isValidOTP, "audit.action.yubikey_authenticator", request);
			String statusMsg = (String) prop.get("statusMsg");
			if (statusMsg.equals("adssp.security.que.rp.ua.page.account.blocked")) {
				request.setAttribute("statusMessage", statusMsg);
				AuthTokenHandler.invalidateAuthToken(session);
				session.invalidate();
				return ValidationUtil.getForwardPage(isGina, operation);
			}
			if (isValidOTP) {
				forwardList = MobileOneAuth.checkForAutoGenPwd(bean, request, forwardList);
				forwardList.remove(YK_AUTH);
			} else {
				request.setAttribute("status", "error");
				request.setAttribute("statusMessage", "adssp.reset_unlock.accounts.status_msg.yubikey.invalid_otp");
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "YubiKey OTP not checked", e);
		}
		return forwardList;
	}
}
