package com.adventnet.sym.adsm.common.webclient.accounts;

import com.adventnet.sym.adsm.common.webclient.api.passwordselfservice.PSSConstants;
import com.calvodex.adssp.server.selfservice.securelink.SecureLinkHandler;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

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
		ArrayList forwardList = (ArrayList) bean.get("FORWARDLIST");
		try {
			Long loginId = (Long) bean.get("LOGIN_ID");
			String token = request.getParameter("token");
			JSONObject link = token == null ? new JSONObject() : SecureLinkHandler.getSecureLinkParams(token, "PASSWORD_SELF_SERVICE");
			boolean isValidLink = loginId != null && link.has("LOGIN_ID") && loginId.longValue() == link.optLong("LOGIN_ID", -1L);
			return ValidationUtil.checkedStep(request, bean, forwardList, isValidLink, "audit.action.secure_link", "SecureLink", "adssp.reset_unlock.accounts.secure_link.invalid_link");
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Secure link not checked", e);
		}
		return forwardList;
	}
}
