/*
 * Tests the Content-Security-Policy output of CSPHeaders. Each test writes six AM_GLOBALCONFIG
 * rows, has CSPHeaders rebuild its common policy, then sends a header to a proxy response that
 * records every policy value. The tests always write the settings, then call
 * refreshCommonCSPPolicy, then call send, in that order. The database is started once for the
 * whole class.
 */
package com.adventnet.appmanager.security.constants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.db.AMConnectionPool;

import testutil.DataLayerDb;

/** The Content-Security-Policy header the web filters set, built from the AM_GLOBALCONFIG settings. */
class CSPHeadersTest
{
    /**
     * The order here is the order of the arguments to settings. Index 0 is the switch for the new
     * directives, 1 and 2 are the extra script and RUM sources, and 4 and 5 are the admin header
     * switch and its value.
     */
    private static final String[] KEYS = {"am.security.new.csp.disable", "am.csp.header.script-src", "am.csp.header.rum.domains",
            "SalesForceChatEnabled", "am.admin.security.Content-Security-Policy.header", "am.admin.security.Content-Security-Policy.value"};

    /**
     * Runs once before any test, because settings writes straight into the shared database.
     */
    @BeforeAll
    static void database() throws Exception
    {
        DataLayerDb.start();
    }

    private static void settings(String... values) throws Exception
    {
        // Each key is deleted and then inserted, so it ends with one row whatever an earlier test
        // left. values needs at least KEYS.length entries; with fewer, the loop throws
        // ArrayIndexOutOfBoundsException after the earlier keys have already been rewritten.
        for (int i = 0; i < KEYS.length; i++)
        {
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_GLOBALCONFIG WHERE NAME='" + KEYS[i] + "'");
            AMConnectionPool.executeUpdateStmt("INSERT INTO AM_GLOBALCONFIG (NAME, VALUE) VALUES ('" + KEYS[i] + "', '" + values[i] + "')");
        }
    }

    /** Sends the header for a secure request and returns every CSP header value set, in order. */
    private static List<String> send()
    {
        List<String> headers = new ArrayList<>();
        // The request answers true to isSecure and null to every other call. A call to any other
        // method returning a primitive would therefore fail with a NullPointerException when the
        // null is unboxed.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(CSPHeadersTest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> "isSecure".equals(m.getName()) ? Boolean.TRUE : null);
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(CSPHeadersTest.class.getClassLoader(),
                new Class<?>[] {HttpServletResponse.class}, (p, m, a) -> {
                    // Only Content-Security-Policy headers are kept; every other header, and every
                    // other method, is ignored and returns null.
                    if (("setHeader".equals(m.getName()) || "addHeader".equals(m.getName())) && "Content-Security-Policy".equals(a[0]))
                    {
                        if ("setHeader".equals(m.getName()))
                        {
                            // setHeader replaces earlier values, so the list is cleared first to
                            // match servlet behaviour. addHeader appends, so a set followed by an
                            // add leaves two entries.
                            headers.clear();
                        }
                        headers.add((String) a[1]);
                    }
                    return null;
                });
        CSPHeaders.setCSPHeader(request, response);
        return headers;
    }

    @Test
    void configuredSourcesJoinThePolicyAndSecureRequestsGetUpgrade() throws Exception
    {
        settings("false", "https://cdn.example.org", "https://rum.example.net", "false", "false", "");
        CSPHeaders.refreshCommonCSPPolicy();
        List<String> headers = send();

        // The first entry is the policy from setHeader; the second is the upgrade directive added
        // for the secure request.
        assertEquals(2, headers.size());
        String policy = headers.get(0);
        String scriptSrc = directive(policy, "script-src");
        // directive returns the trimmed segment, so this checks that the fixed sources come before
        // the configured ones.
        assertTrue(scriptSrc.startsWith("script-src 'self' 'unsafe-inline' 'unsafe-eval' "), scriptSrc);
        assertTrue(scriptSrc.contains("https://rum.example.net"), scriptSrc);
        assertTrue(scriptSrc.contains("https://cdn.example.org"), scriptSrc);
        assertTrue(directive(policy, "connect-src").contains("https://rum.example.net"), policy);
        assertEquals("default-src 'self'", directive(policy, "default-src"));
        // The admin header switch is "false" here, so no frame-ancestors directive may appear.
        assertFalse(policy.contains("frame-ancestors"), policy);
        assertEquals("upgrade-insecure-requests;", headers.get(1));
    }

    @Test
    void withNewDirectivesOffOnlyTheAdminFrameAncestorsAreSent() throws Exception
    {
        // With the first switch "true", the script source setting has no effect. The header is
        // then only the frame-ancestors directive built from the admin value, with 'self' in
        // front.
        settings("true", "https://cdn.example.org", "", "false", "true", "https://portal.example.com");
        CSPHeaders.refreshCommonCSPPolicy();
        List<String> headers = send();

        assertEquals(List.of("frame-ancestors 'self' https://portal.example.com;"), headers);
    }

    /**
     * Splits on ';' and returns the first segment that starts with the name and a space, trimmed,
     * or "" if there is none. The check runs before trimming, so a segment with a leading space
     * does not match.
     */
    private static String directive(String policy, String name)
    {
        for (String d : policy.split(";"))
        {
            if (d.startsWith(name + " "))
            {
                return d.trim();
            }
        }
        return "";
    }
}
