/*
 * Calls doGet on a new SSOSAMLServlet three times, using request and response proxies, and records
 * what each response sends. The request proxy fixes context path /adap and servlet path /iamapps
 * and varies only the URI. The session it returns is backed by a map holding the SAML login flag
 * and request id. The response proxy stores the sendRedirect location and the sendError code in
 * one map shared by all three calls.
 */
package com.adventnet.sym.adsm.common.webclient.selfservice.iamapps.sso;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;

/** SAML sign-in to the self-service apps goes on to the login page with its request id; sign-out to the logout action; any other path is 404. */
class SSOSAMLServletTest {

    @Test
    void signInSignOutAndUnknownPaths() throws Exception {
        DataLayerDb.start();
        Map<String, Object> session = new HashMap<>();
        // The flag and request id are what the login redirect is expected to carry on as
        // SAML_REQ_ID=req-7.
        session.put("SAML_SSO_LOGIN", true);
        session.put("SAML_REQ_ID", "req-7");
        Map<String, Object> sent = new HashMap<>();

        new SSOSAMLServlet().doGet(request("/adap/iamapps/ssologin", session), response(sent));
        // Context path plus showLogin.cc, with the id taken from the session as the query
        // parameter.
        assertEquals("/adap/showLogin.cc?SAML_REQ_ID=req-7", sent.get("redirect"));

        new SSOSAMLServlet().doGet(request("/adap/iamapps/ssologout", session), response(sent));
        assertEquals("/adap/logout.do", sent.get("redirect"));

        new SSOSAMLServlet().doGet(request("/adap/iamapps/other", session), response(sent));
        // The unknown path leaves the earlier redirect entry in the shared map, so only the error
        // key is checked here.
        assertEquals(404, sent.get("error"));
    }

    private static HttpServletRequest request(String uri, Map<String, Object> attributes) {
        // setAttribute writes into the same map that getAttribute reads, so values the servlet
        // stores are visible to later calls and to the test.
        HttpSession session = (HttpSession) Proxy.newProxyInstance(loader(), new Class<?>[]{HttpSession.class},
                (p, m, a) -> m.getName().equals("getAttribute") ? attributes.get(a[0])
                        : m.getName().equals("setAttribute") ? attributes.put((String) a[0], a[1]) : null);
        return (HttpServletRequest) Proxy.newProxyInstance(loader(), new Class<?>[]{HttpServletRequest.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getRequestURI":
                    return uri;
                case "getContextPath":
                    return "/adap";
                case "getServletPath":
                    return "/iamapps";
                case "getSession":
                    return session;
                case "getHeader":
                    // Only User-Agent gets a value; every other header is null.
                    return "User-Agent".equals(a[0]) ? "Mozilla/5.0 (Windows NT 10.0; Win64; x64)" : null;
                case "isSecure":
                    // isSecure must answer a boolean, because a proxy returning null for a
                    // primitive return type throws NullPointerException.
                    return false;
                default:
                    return null;
            }
        });
    }

    private static HttpServletResponse response(Map<String, Object> sent) {
        return (HttpServletResponse) Proxy.newProxyInstance(loader(), new Class<?>[]{HttpServletResponse.class}, (p, m, a) -> {
            if (m.getName().equals("sendRedirect")) {
                sent.put("redirect", a[0]);
            } else if (m.getName().equals("sendError")) {
                sent.put("error", a[0]);
            }
            // Every method, including the two recorded void ones, gets null back.
            return null;
        });
    }

    private static ClassLoader loader() {
        return SSOSAMLServletTest.class.getClassLoader();
    }
}
