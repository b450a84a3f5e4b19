/*
 * Drives MobileApiLoginAction's getAuthTicket and mobileLogout with proxied servlet objects and
 * checks the issued tickets against TicketHandler's cache. One attribute map is passed to every
 * call, so each JSON RESPONSE replaces the previous one and must be read right after its call. The
 * ticket from the successful sign-in is sent as the AuthToken for logout, so the three calls must
 * run in this order.
 */
package com.adventnet.sym.adsm.common.webclient.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.sym.adsm.mobilesso.TicketHandler;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;

/** The mobile app's sign-in: refused with a wrong password, a ticket with the right one, and logout drops the ticket. */
class MobileApiLoginActionTest {

    /**
     * findForward returns null for every name, so the outcome of each action reaches the test only
     * through request attributes.
     */
    private static final ActionMapping MAPPING = new ActionMapping() {
        @Override
        public ActionForward findForward(String name) {
            return null;
        }
    };

    @Test
    void signInIssuesATicketOnlyForTheRightPassword() throws Exception {
        DataLayerDb.start();
        MobileApiLoginAction action = new MobileApiLoginAction();

        Map<String, Object> attrs = new HashMap<>();
        // With the wrong password, LoginStatus must be the string "false" and no AuthTicket key
        // may be present.
        action.getAuthTicket(MAPPING, null, request(attrs, Map.of("username", "admin", "password", "wrong", "domainName", "ADAuditPlus Authentication")), response());
        JSONObject refused = new JSONObject((String) attrs.get("RESPONSE"));
        assertEquals("false", refused.getString("LoginStatus"));
        assertFalse(refused.has("AuthTicket"));

        action.getAuthTicket(MAPPING, null, request(attrs, Map.of("username", "admin", "password", "admin", "domainName", "ADAuditPlus Authentication")), response());
        String ticket = new JSONObject((String) attrs.get("RESPONSE")).getString("AuthTicket");
        // Looks the ticket up in TicketHandler's cache to show that it was stored, not only
        // returned in the response.
        assertNotNull(TicketHandler.getInstance().getTicketFrmCache(ticket));

        // Logout takes the ticket as the AuthToken parameter; afterwards the cache lookup for it
        // must give null.
        action.mobileLogout(MAPPING, null, request(attrs, Map.of("AuthToken", ticket)), response());
        assertNull(TicketHandler.getInstance().getTicketFrmCache(ticket));
    }

    private static HttpServletRequest request(Map<String, Object> attrs, Map<String, String> params) {
        // The session proxy answers every call with null, so nothing can be stored in or read from
        // the session.
        HttpSession session = (HttpSession) Proxy.newProxyInstance(MobileApiLoginActionTest.class.getClassLoader(), new Class<?>[]{HttpSession.class},
                (p, m, a) -> null);
        return (HttpServletRequest) Proxy.newProxyInstance(MobileApiLoginActionTest.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (p, m, a) -> {
                    switch (m.getName()) {
                        case "getParameter":
                            return params.get(a[0]);
                        case "getSession":
                            return session;
                        case "setAttribute":
                            return attrs.put((String) a[0], a[1]);
                        // getParameterNames enumerates the same keys that getParameter answers
                        // for.
                        case "getParameterNames":
                            return java.util.Collections.enumeration(params.keySet());
                        default:
                            return null;
                    }
                });
    }

    private static HttpServletResponse response() {
        // The response proxy returns null for every method; the results are read from the request
        // attributes instead.
        return (HttpServletResponse) Proxy.newProxyInstance(MobileApiLoginActionTest.class.getClassLoader(), new Class<?>[]{HttpServletResponse.class},
                (p, m, a) -> null);
    }
}
