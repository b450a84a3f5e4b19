/*
 * Calls the availability action with a request and a response built as dynamic proxies. The
 * request answers only the user principal, the raw query string and an empty parameter map; every
 * other request method returns null. The response hands out a writer over a string and records
 * redirect targets. One test checks the text answers for an existing user name, an unused one and
 * a bound port. The other checks that without a principal nothing is written and the expected
 * redirect is sent.
 */
package com.adventnet.la.webclient;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.Principal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;

/** The form's availability check answers whether a name is taken and whether a port is free; strangers are sent to sign in. */
class CheckAvailabilityTest {

    @Test
    void answersForTakenNamesAndBusyPorts() throws Exception {
        DataLayerDb.start();
        try (ServerSocket busy = new ServerSocket(0, 1, InetAddress.getByName("0.0.0.0"))) {
            assertEquals("Already Exists", check("admin", "paramName=userName&paramValue=admin"));
            // The nanosecond suffix makes a name that no stored user has.
            assertEquals("New One", check("admin", "paramName=userName&paramValue=nobody" + System.nanoTime()));
            assertEquals("Port Already in use", check("admin", "paramName=port&paramValue=" + busy.getLocalPort()));
        }
    }

    @Test
    void requestWithoutSignInIsRedirected() throws Exception {
        StringBuilder redirect = new StringBuilder();
        // With no principal the body stays empty, and only the redirect target is recorded.
        assertEquals("", check(null, "paramName=userName&paramValue=admin", redirect));
        assertEquals("../event/index2.do?url=emberapp#/home/dashboard/0", redirect.toString());
    }

    private static String check(String user, String query) throws Exception {
        return check(user, query, new StringBuilder());
    }

    private static String check(String user, String query, StringBuilder redirect) throws Exception {
        StringWriter body = new StringWriter();
        PrintWriter writer = new PrintWriter(body);
        // Parameters reach the action only through getQueryString, since getParameterMap is empty.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(CheckAvailabilityTest.class.getClassLoader(),
                new Class<?>[]{HttpServletRequest.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getUserPrincipal":
                            // Principal has getName as its only abstract method, so a lambda
                            // returning the user name serves as one.
                            return user == null ? null : (Principal) () -> user;
                        case "getQueryString":
                            return query;
                        case "getParameterMap":
                            return java.util.Collections.emptyMap();
                        default:
                            return null;
                    }
                });
        // Calls other than getWriter return null. sendRedirect appends its first argument to the
        // builder before returning.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(CheckAvailabilityTest.class.getClassLoader(),
                new Class<?>[]{HttpServletResponse.class}, (p, m, a) -> {
                    if (m.getName().equals("getWriter")) {
                        return writer;
                    }
                    if (m.getName().equals("sendRedirect")) {
                        redirect.append(a[0]);
                    }
                    return null;
                });
        CheckAvailability.getInstance().execute(request, response);
        // Flushed before the string is read so that all written text is in it.
        writer.flush();
        return body.toString();
    }
}
