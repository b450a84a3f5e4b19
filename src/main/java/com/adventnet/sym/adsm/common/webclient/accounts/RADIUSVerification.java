/*
 * Checks a RADIUS password as one verification step and reports whether it passed.
 * radiusAuthenticate first checks the captcha unless the bean hides it for RADIUS. It then builds
 * the server properties from the policy's RADIUS configuration, asks RADIUSAuthenticator for an
 * answer, and records the attempt through APCUtil.enrollBlocking. On failure it leaves status
 * "error" and a message key on the request for the page, and it returns true only on
 * ACCESS_ACCEPT.
 */
package com.adventnet.sym.adsm.common.webclient.accounts;

import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.tfa.RADIUSAuthenticator;
import com.adventnet.sym.adsm.common.server.util.APCUtil;
import com.adventnet.sym.adsm.common.webclient.api.passwordselfservice.PSSConstants;
import com.calvodex.adssp.server.configuration.mfa.MFAConfigurationHandler;
import com.calvodex.adssp.server.configuration.mfa.RADIUSConfigHandler;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.validator.DynaValidatorForm;
import org.json.JSONObject;

/**
 * Checks the user's RADIUS password (radiusPassword) as one verification: the policy's RADIUS server
 * (SSPRADIUSConfig) must accept the user's RADIUS name (radiusUserName of the session, else the
 * user name) with it. A refusal counts toward blocking the account and leaves the message on the request.
 */
public class RADIUSVerification implements PSSConstants {

	private static Logger logger = Logger.getLogger(RADIUSVerification.class.getName());

	public static boolean radiusAuthenticate(HttpServletRequest request, DynaValidatorForm bean) {
		HttpSession session = request.getSession();
		try {
			// A failed captcha returns before the server is asked, so the attempt is not recorded
			// toward blocking; validateCaptcha has already put the error on the request.
			if (!"1".equals(bean.get(HIDE_CAPTCHA_RADIUS)) && !ValidationUtil.validateCaptcha(request, session, ResourceBundleMgr.getInstance().getBundle(request))) {
				return false;
			}
			Long policyId = (Long) bean.get("POLICY_ID");
			Long loginId = (Long) bean.get("LOGIN_ID");
			// When the session holds a radiusUserName, it is used instead of the directory user
			// name from the bean.
			String radiusUserName = session.getAttribute("radiusUserName") != null ? (String) session.getAttribute("radiusUserName") : (String) bean.get("USERNAME");
			JSONObject config = RADIUSConfigHandler.getServerProps(policyId, MFAConfigurationHandler.RADIUS_VERIFICATION_ID);
			Properties serverProps = new Properties();
			serverProps.setProperty("SERVERNAME", config.optString("SERVER_NAME"));
			// Missing settings fall back to defaults: port 1812, PAP, a timeout of 5 and 2
			// retries. A missing server name or secret becomes an empty string.
			serverProps.setProperty("PORT", config.optString("SERVER_PORT", "1812"));
			serverProps.setProperty("SERVERSECRET", config.optString("SERVER_SECRET"));
			serverProps.setProperty("PROTOCOL", config.optString("SERVER_PROTOCOL", "PAP"));
			serverProps.setProperty("TIMEOUT", config.optString("TIME_OUT", "5"));
			serverProps.setProperty("RETRIES", config.optString("AUTH_RETRIES", "2"));
			int result = RADIUSAuthenticator.radiusAuthenticate(radiusUserName, request.getParameter("radiusPassword"), serverProps);
			boolean isValid = result == RADIUSAuthenticator.ACCESS_ACCEPT;

			// The attempt is recorded for both outcomes, and this happens before a success
			// returns.
			Properties prop = APCUtil.enrollBlocking(loginId, policyId, isValid, "audit.action.radius_authentication", request);
			String statusMsg = (String) prop.get("statusMsg");
			if (isValid) {
				return true;
			}
			request.setAttribute("status", "error");
			// The blocked message takes precedence over the RADIUS reason. Otherwise the result
			// code picks the message: a rejected password, an unknown host, or any other code,
			// which is shown as no response.
			if (statusMsg.equals("adssp.security.que.rp.ua.page.account.blocked")) {
				request.setAttribute("statusMessage", statusMsg);
			} else if (result == RADIUSAuthenticator.ACCESS_REJECT) {
				request.setAttribute("statusMessage", "adssp.login.tfa.radius_invalid_password");
			} else if (result == RADIUSAuthenticator.UNKNOWN_HOST) {
				request.setAttribute("statusMessage", "adssp.login.radius.error.unknown_host");
			} else {
				request.setAttribute("statusMessage", "adssp.login.tfa.radius_no_response");
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "RADIUS verification failed", e);
			// An exception puts its own message in statusMessage, and the method then falls
			// through to return false.
			request.setAttribute("status", "error");
			request.setAttribute("statusMessage", e.getMessage());
		}
		return false;
	}
}
