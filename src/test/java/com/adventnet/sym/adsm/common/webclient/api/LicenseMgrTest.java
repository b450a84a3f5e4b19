/*
 * Calls LicenseMgr.isUserLicensed and then isModuleLicensed with proxied requests that share one
 * attribute map, and reads the JSON text each call leaves under RESPONSE. Because the map is
 * shared, each answer must be read before the next call replaces it.
 */
package com.adventnet.sym.adsm.common.webclient.api;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** The self-service licence query: with no purchased or trial licence no user is licensed, and the reverse proxy stays locked. */
class LicenseMgrTest {

    @Test
    void unpurchasedProductLicensesNoUser() throws Exception {
        DataLayerDb.start();
        // The mapping carries a forward named result, so a lookup of that forward finds one
        // instead of nothing.
        ActionMapping mapping = new ActionMapping();
        mapping.addForwardConfig(new ActionForward("result", "/result.jsp", false));
        Map<String, Object> attributes = new HashMap<>();
        // The form and the response are passed as null; the action's output is read only from the
        // request attributes.
        new LicenseMgr().isUserLicensed(mapping, null, request(Map.of("USER_NAME", "jdoe", "DOMAIN_NAME", "test.local"), attributes), null);
        JSONObject result = new JSONObject((String) attributes.get("RESPONSE"));
        assertFalse(result.getBoolean("IS_PRODUCT_PURCHASED"));
        // When the product is not purchased, IS_USER_LICENSED must be left out entirely rather
        // than set to false.
        assertFalse(result.has("IS_USER_LICENSED"));

        // The same attribute map is reused, so RESPONSE now holds the module check's answer in
        // place of the user check's.
        new LicenseMgr().isModuleLicensed(mapping, null, request(Map.of("LICENSE_MODULE", "REVERSE_PROXY", "locale", "en_US"), attributes), null);
        // has is checked first, so a missing key fails with a plain assertion rather than a
        // JSONException from getBoolean.
        assertTrue(new JSONObject((String) attributes.get("RESPONSE")).has("IS_LICENSED"));
        assertFalse(new JSONObject((String) attributes.get("RESPONSE")).getBoolean("IS_LICENSED"));
    }

    private static HttpServletRequest request(Map<String, String> params, Map<String, Object> attributes) {
        return (HttpServletRequest) Proxy.newProxyInstance(LicenseMgrTest.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (p, m, a) -> {
                    switch (m.getName()) {
                        case "getParameter":
                            return params.get(a[0]);
                        // getParameterMap returns the same map that getParameter reads, so both
                        // views of the parameters agree.
                        case "getParameterMap":
                            return params;
                        case "setAttribute":
                            return attributes.put((String) a[0], a[1]);
                        default:
                            return null;
                    }
                });
    }
}
