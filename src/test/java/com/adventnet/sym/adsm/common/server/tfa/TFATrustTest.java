package com.adventnet.sym.adsm.common.server.tfa;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * A trusted browser skips the second factor: its cookie is good for the same user, address and browser while the policy still has
 * the mode on; trusting the browser again makes the older cookie worthless.
 */
class TFATrustTest {

    @Test
    void cookieIsTrustedOnlyForThatBrowserAndPolicy() throws Exception {
        DataLayerDb.start();
        long policy = System.nanoTime() % 1000000000L;
        String user = "trust" + policy;
        try {
            // Mode and policy share one number; policy + 1 has no row, which the third check
            // relies on.
            HandlerCall.sql("INSERT INTO SSPTFAModesVsPolicies (MODE_ID, POLICY_ID, ENABLED) VALUES (" + policy + ", " + policy + ", TRUE)");
            // The cookie is created from a request that carries no cookie yet.
            Cookie first = TFAHandler.createADSSPTFACookie(request("UA-1", null, policy), user, "test.local");

            assertTrue(TFAHandler.isValidCookiePresent(request("UA-1", first, policy), user, "test.local", policy));
            assertFalse(TFAHandler.isValidCookiePresent(request("UA-2", first, policy), user, "test.local", policy));
            // Same cookie and agent, but a policy without an enabled mode row, so the check is
            // expected to fail.
            assertFalse(TFAHandler.isValidCookiePresent(request("UA-1", first, policy), user, "test.local", policy + 1));

            // The pause makes sure the second cookie is made at a later millisecond than the
            // first.
            Thread.sleep(2);
            Cookie second = TFAHandler.createADSSPTFACookie(request("UA-1", null, policy), user, "test.local");
            // After re-trusting, the first cookie is expected to be refused and only the second
            // accepted.
            assertFalse(TFAHandler.isValidCookiePresent(request("UA-1", first, policy), user, "test.local", policy));
            assertTrue(TFAHandler.isValidCookiePresent(request("UA-1", second, policy), user, "test.local", policy));
        } finally {
            HandlerCall.sql("DELETE FROM SSPTFATrust WHERE LOGIN_NAME = '" + user + "'", "DELETE FROM SSPTFAModesVsPolicies WHERE POLICY_ID = " + policy);
        }
    }

    /** A request from 10.0.0.5 with that browser, signing in with the mail code mode (MODE_ID = policy), carrying the cookie. */
    private static HttpServletRequest request(String userAgent, Cookie cookie, long modeId) {
        // The session's AUTH_STATUS names VCAuthenticator as the rule and the given mode id as the
        // selected mode.
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("AUTH_STATUS", new JSONObject().put("VCAuthenticator", new JSONObject().put("SELECTED_MODE", modeId)));
        HttpSession session = (HttpSession) Proxy.newProxyInstance(TFATrustTest.class.getClassLoader(), new Class<?>[]{HttpSession.class},
                (p, m, a) -> m.getName().equals("getAttribute") ? attributes.get(a[0]) : null);
        // Each call the handler makes is answered by method name; the user-agent header is matched
        // without regard to case.
        return (HttpServletRequest) Proxy.newProxyInstance(TFATrustTest.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (p, m, a) -> {
                    switch (m.getName()) {
                        case "getParameter":
                            return "AUTHRULE_NAME".equals(a[0]) ? "VCAuthenticator" : null;
                        case "getSession":
                            return session;
                        case "getRemoteAddr":
                            return "10.0.0.5";
                        case "getHeader":
                            return "user-agent".equalsIgnoreCase((String) a[0]) ? userAgent : null;
                        case "getCookies":
                            return cookie == null ? null : new Cookie[]{cookie};
                        // isSecure returns a boolean, so it needs a real value; null would fail
                        // when unboxed through the proxy.
                        case "isSecure":
                            return false;
                        default:
                            return null;
                    }
                });
    }
}
