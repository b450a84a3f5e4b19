/*
 * Drives the two logon-agent endpoints of WLTFAAction directly, using proxy-built servlet request
 * and response objects, and reads back the text they write. The request proxy answers only
 * getParameter, from a map. The response proxy answers only getWriter, with a writer over a
 * StringWriter, so the body can be compared as plain text. DataLayerDb.start() runs before the
 * first call.
 */
package com.adventnet.sym.adsm.common.webclient.api.tfa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Base64;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;

/** The logon agent's MFA questions: without an MFA licence the agent is told to bypass MFA (Windows logon, OWA). */
class WLTFAActionTest {

    /** The struts mapping as the action sees it: these answers forward nowhere. */
    private static final ActionMapping MAPPING = new ActionMapping() {
        @Override
        public ActionForward findForward(String name) {
            // Every forward name resolves to null, so the test checks only what the action writes
            // to the response, not where it would forward.
            return null;
        }
    };

    @Test
    void unlicensedMfaIsBypassed() throws Exception {
        DataLayerDb.start();
        StringWriter out = new StringWriter();
        // Only the domain goes Base64-encoded; the other parameters are plain strings. The agent's
        // answer is a single key=value line.
        WLTFAAction.isTFAEnabled(MAPPING, null, request(Map.of("OS", "Windows", "version", "5.9.0",
                "mfaUsageScenario", "1", "domain", Base64.getEncoder().encodeToString("corp.local".getBytes()), "machineName", "pc1")), response(out));
        assertEquals("MFA_STATUS=BYPASS_MFA", out.toString().trim());

        StringWriter owa = new StringWriter();
        // The OWA check gets no parameters at all, and its answer is parsed as JSON for the status
        // field.
        WLTFAAction.isOWAMFAEnabled(MAPPING, null, request(Map.of()), response(owa));
        assertEquals("FALSE", new JSONObject(owa.toString().trim()).getString("status"));
    }

    private static HttpServletRequest request(Map<String, String> params) {
        // Every method other than getParameter returns null, and a key missing from params also
        // yields null.
        return (HttpServletRequest) Proxy.newProxyInstance(WLTFAActionTest.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (p, m, a) -> m.getName().equals("getParameter") ? params.get(a[0]) : null);
    }

    private static HttpServletResponse response(StringWriter body) {
        // The writer autoflushes, so text the action writes with println reaches the StringWriter
        // without an explicit flush; trim() in the asserts drops the line ending.
        PrintWriter writer = new PrintWriter(body, true);
        return (HttpServletResponse) Proxy.newProxyInstance(WLTFAActionTest.class.getClassLoader(), new Class<?>[]{HttpServletResponse.class},
                (p, m, a) -> m.getName().equals("getWriter") ? writer : null);
    }
}
