/*
 * Calls ADAPAPIAuthorization.isAuthorized with a request built from dynamic proxies and compares
 * the message of each thrown exception with an error code. The first call names a user made unique
 * by the nanosecond clock. The second names admin but sends no params parameter. The finally block
 * clears the credential held by AuthUtil.
 */
package com.adventnet.sym.adsm.common.webclient.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.authentication.util.AuthUtil;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;

/** A suite console's dashboard call is refused for an unknown user and, for a known one, without its parameters. */
class ADAPAPIAuthorizationTest {

    @Test
    void dashboardCallNeedsAKnownUserAndItsParameters() throws Exception {
        DataLayerDb.start();
        try {
            // Map.of supplies only userName and isProductUser, so the request's getParameter
            // answers null for any other name.
            Exception unknown = assertThrows(Exception.class, () -> new ADAPAPIAuthorization().isAuthorized(
                    request("/RestAPI/GetDashboard", Map.of("userName", "nobody" + System.nanoTime(), "isProductUser", "true"))));
            assertEquals("00000004", unknown.getMessage());

            Exception noParams = assertThrows(Exception.class, () -> new ADAPAPIAuthorization().isAuthorized(
                    request("/RestAPI/GetDashboard", Map.of("userName", "admin", "isProductUser", "true"))));
            assertEquals("00000009", noParams.getMessage());
        } finally {
            // Clears any credential the calls may have left, so nothing carries over into later
            // tests in the same JVM.
            AuthUtil.setUserCredential(null);
        }
    }

    private static HttpServletRequest request(String uri, Map<String, String> params) {
        Map<String, Object> attributes = new HashMap<>();
        // The session proxy keeps attributes in a local map, so a value stored by setAttribute can
        // be read back by getAttribute; every other method returns null.
        HttpSession session = (HttpSession) Proxy.newProxyInstance(ADAPAPIAuthorizationTest.class.getClassLoader(), new Class<?>[]{HttpSession.class},
                (p, m, a) -> m.getName().equals("setAttribute") ? attributes.put((String) a[0], a[1]) : m.getName().equals("getAttribute") ? attributes.get(a[0]) : null);
        return (HttpServletRequest) Proxy.newProxyInstance(ADAPAPIAuthorizationTest.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (p, m, a) -> {
                    // Only the URI, the parameters and the session are answered; any other request
                    // method returns null.
                    switch (m.getName()) {
                        case "getRequestURI":
                            return uri;
                        case "getParameter":
                            return params.get(a[0]);
                        case "getSession":
                            return session;
                        default:
                            return null;
                    }
                });
    }
}
