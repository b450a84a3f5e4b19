package com.adventnet.sym.adsm.common.webclient.util;

import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;

import javax.servlet.http.HttpServletRequest;

/**
 * Whether the signed-in login's roles grant a role action, as its session's ADAPAuthObject (ADAP_AUTH_OBJ) holds them.
 */
public class ClientAuthorizationUtil {

	public static boolean isAuthorized(HttpServletRequest request, Long actionId) {
		ADAPAuthObject authObject = (ADAPAuthObject) request.getSession().getAttribute("ADAP_AUTH_OBJ");
		return authObject != null && authObject.getAccesses() != null && authObject.getAccesses().containsKey(actionId);
	}
}
