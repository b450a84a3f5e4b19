package com.adventnet.sym.adsm.common.webclient.accounts;

import com.adventnet.sym.adsm.common.webclient.api.passwordselfservice.PSSConstants;
import com.calvodex.adssp.server.mfa.authenticators.YubiKeyAuthenticator;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.validator.DynaValidatorForm;

/**
 * Checks the one-time password of the user's YubiKey (YK_OTP) with the YubiKey authenticator. A
 * refused OTP counts toward blocking the account; a blocked account starts over.
 */
public class YubikeyAuthCode implements PSSConstants {

	private static Logger logger = Logger.getLogger(YubikeyAuthCode.class.getName());

	public static ArrayList validateOTP(HttpServletRequest request, DynaValidatorForm bean) {
		ArrayList forwardList = (ArrayList) bean.get("FORWARDLIST");
		try {
			Long loginId = (Long) bean.get("LOGIN_ID");
			boolean isValidOTP = new YubiKeyAuthenticator().validateOTP(loginId, request.getParameter("YK_OTP"));
			return ValidationUtil.checkedStep(request, bean, forwardList, isValidOTP, "audit.action.yubikey_authenticator", YK_AUTH, "adssp.reset_unlock.accounts.status_msg.yubikey.invalid_otp");
		} catch (Exception e) {
			logger.log(Level.SEVERE, "YubiKey OTP not checked", e);
		}
		return forwardList;
	}
}
