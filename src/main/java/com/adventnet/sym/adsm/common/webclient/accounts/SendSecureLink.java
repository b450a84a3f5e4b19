package com.adventnet.sym.adsm.common.webclient.accounts;

import com.adventnet.sym.adsm.common.server.util.APCUtil;
import com.adventnet.sym.adsm.common.webclient.api.authentication.AuthTokenHandler;
import com.adventnet.sym.adsm.common.webclient.api.passwordselfservice.PSSConstants;
import com.calvodex.adssp.server.selfservice.securelink.SecureLinkHandler;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.validator.DynaValidatorForm;
import org.json.JSONObject;

/**
 * Checks the secure link the user opened: its token (token) must be a live link of the
 * password self-service (PASSWORD_SELF_SERVICE) made for this user. A wrong link counts toward
 * blocking the account; a blocked account starts over.
 */
public class SendSecureLink implements PSSConstants {

	private static Logger logger = Logger.getLogger(SendSecureLink.class.getName());

	public static ArrayList validateLink(HttpServletRequest request, DynaValidatorForm bean) {
		HttpSession session = request.getSession();
		ArrayList forwardList = (ArrayList) bean.get("FORWARDLIST");
		try {
			String operation = (String) bean.get("OPERATION");
			String isGina = (String) bean.get("isGina");
			Long policyId = (Long) bean.get("POLICY_ID");
			Long loginId = (Long) bean.get("LOGIN_ID");
			String token = request.getParameter("token");
			JSONObject link = token == null ? new JSONObject() : SecureLinkHandler.getSecureLinkParams(token, "PASSWORD_SELF_SERVICE");
			boolean isValidLink = loginId != null && link.has("LOGIN_ID") && loginId.longValue() == link.optLong("LOGIN_ID", -1L);

			Properties prop = APCUtil.enrollBlocking(loginId, policyId, isValidLink, "audit.action.secure_link", request);
			String statusMsg = (String) prop.get("statusMsg");
			if (statusMsg.equals("adssp.security.que.rp.ua.page.account.blocked")) {
				request.setAttribute("statusMessage", statusMsg);
				AuthTokenHandler.invalidateAuthToken(session);
				session.invalidate();
				return ValidationUtil.getForwardPage(isGina, operation);
			}
			if (isValidLink) {
				forwardList = MobileOneAuth.checkForAutoGenPwd(bean, request, forwardList);
				forwardList.remove("SecureLink");
			} else {
				request.setAttribute("status", "error");
				request.setAttribute("statusMessage", "adssp.reset_unlock.accounts.secure_link.invalid_link");
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Secure link not checked", e);
		}
		return forwardList;
	}
}
