package com.adventnet.sym.adsm.common.webclient.accounts;

import com.adventnet.sym.adsm.common.server.configuration.IdentityVerifyHandler;
import com.adventnet.sym.adsm.common.webclient.api.passwordselfservice.PSSConstants;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.validator.DynaValidatorForm;

/**
 * Checks the code of Microsoft Authenticator (CONFIRMATION_CODE): a TOTP of the secret the user
 * enrolled (SSPMicrosoftAuthenticator), as MobileAuthCode does for the authenticator app.
 */
public class MSAuthCode implements PSSConstants {

	public static ArrayList validateCode(HttpServletRequest request, DynaValidatorForm bean) {
		return MobileAuthCode.validateTOTP(request, bean, "SSPMicrosoftAuthenticator", IdentityVerifyHandler.MS_AUTH_VERIFICATION_ID, MS_AUTH, "audit.action.ms_authenticator");
	}
}
