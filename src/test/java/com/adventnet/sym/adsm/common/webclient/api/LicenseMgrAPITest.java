/*
 * Calls LicenseMgrAPI's two actions directly with a proxied request whose setAttribute writes into
 * a local map, then reads the RESPONSE attribute from that map. No database is started here, and a
 * null response is passed because results are read from request attributes.
 */
package com.adventnet.sym.adsm.common.webclient.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** A licence sent by the suite console is refused (none can be verified here), and the licence query reports the free edition. */
class LicenseMgrAPITest {

    @Test
    void appliedLicenceIsRefused() throws Exception {
        Map<String, Object> attributes = new HashMap<>();
        // The licence is a minimal XML carrying only a type element. The test only requires that
        // the stored response is not Success.
        LicenseMgrAPI.getInstance().unspecified(request(Map.of("license", "<License><Type>R</Type></License>"), attributes), null);
        assertNotEquals("Success", attributes.get("RESPONSE"));
    }

    @Test
    void queryReportsTheFreeEdition() throws Exception {
        Map<String, Object> attributes = new HashMap<>();
        LicenseMgrAPI.getInstance().getLicenseDetails(request(Map.of("locale", "en_US"), attributes), null);
        // RESPONSE holds JSON text, which is parsed here; its LICENSE_TYPE_CODE must be F.
        assertEquals("F", new JSONObject((String) attributes.get("RESPONSE")).getString("LICENSE_TYPE_CODE"));
    }

    private static HttpServletRequest request(Map<String, String> params, Map<String, Object> attributes) {
        return (HttpServletRequest) Proxy.newProxyInstance(LicenseMgrAPITest.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (p, m, a) -> {
                    // Only getParameter, setAttribute and getLocale are answered; getLocale gives
                    // English and every other method returns null.
                    switch (m.getName()) {
                        case "getParameter":
                            return params.get(a[0]);
                        case "setAttribute":
                            return attributes.put((String) a[0], a[1]);
                        case "getLocale":
                            return Locale.ENGLISH;
                        default:
                            return null;
                    }
                });
    }
}
