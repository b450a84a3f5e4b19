package com.adventnet.sym.adsm.common.webclient.accounts;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.common.server.configuration.IdentityVerifyHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.webclient.api.passwordselfservice.PSSConstants;
import com.calvodex.adssp.server.mfa.util.TOTPUtil;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.validator.DynaValidatorForm;

/**
 * Checks the code of the user's authenticator app (CONFIRMATION_CODE): a TOTP of the secret the user
 * enrolled (SSPMobileAuthenticator), by the policy's TOTP settings. A wrong code counts toward
 * blocking the account; a blocked account starts over.
 */
public class MobileAuthCode implements PSSConstants {

	private static Logger logger = Logger.getLogger(MobileAuthCode.class.getName());

	public static ArrayList validateCode(HttpServletRequest request, DynaValidatorForm bean) {
		return validateTOTP(request, bean, "SSPMobileAuthenticator", IdentityVerifyHandler.AUTHENTICATOR_VERIFICATION_ID, MOBILE_AUTHCODE, "audit.action.mobile_authenticator");
	}

	/** The TOTP step of the enrollment table's secret; on success the page (forward) leaves the list. */
	static ArrayList validateTOTP(HttpServletRequest request, DynaValidatorForm bean, String table, Long verificationId, String forward, String action) {
		ArrayList forwardList = (ArrayList) bean.get("FORWARDLIST");
		try {
			Long policyId = (Long) bean.get("POLICY_ID");
			Long loginId = (Long) bean.get("LOGIN_ID");
			DataObject enrollment = CommonUtil.getPersistence().get(table, new Criteria(Column.getColumn(table, "LOGIN_ID"), loginId, QueryConstants.EQUAL));
			String secret = enrollment.isEmpty() ? null : (String) enrollment.getFirstRow(table).get("SECRET_KEY");
			boolean isValidCode = secret != null
					&& TOTPUtil.verifyCode(secret, request.getParameter("CONFIRMATION_CODE"), null, TOTPUtil.getConfigurationDetails(policyId, verificationId));
			return ValidationUtil.checkedStep(request, bean, forwardList, isValidCode, action, forward, "adssp.reset_unlock.accounts.status_msg.enter_valid_ver_code");
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Authenticator code not checked", e);
		}
		return forwardList;
	}
}
