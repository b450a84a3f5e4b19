/*
 * Both getters cast the request's principal to DCUser, so another principal type throws
 * ClassCastException and an absent one NullPointerException.
 */
package com.me.dc.som.api.v1.utils;

import javax.ws.rs.core.SecurityContext;

import com.me.dc.uac.api.v1.model.DCUser;

/** The signed-in user of a scope-of-management REST request. */
public class SoMCommonUtil {

    public static Long getUserID(SecurityContext securityContext) {
        return ((DCUser) securityContext.getUserPrincipal()).getUserID();
    }

    public static Long getLoginID(SecurityContext securityContext) {
        return ((DCUser) securityContext.getUserPrincipal()).getLoginID();
    }
}
