// Stands in for the self-service product's access URL settings (com.calvodex.adssp.server.admin.AccessURLHandler): kept
// among the SystemParams (ACCESS_URL_PROTOCOL, ACCESS_URL_HOST, ACCESS_URL_PORT, CUSTOM_ACCESS_URL).
package com.calvodex.adssp.server.admin;

import com.calvodex.adssp.server.util.ADSSPPersUtil;
import java.net.InetAddress;
import org.json.JSONObject;

public class AccessURLHandler {
    /** {"PROTOCOL", "HOST", "PORT", "ACCESS_URL"}. */
    public static JSONObject getAccessURLProperties() throws Exception {
        String protocol = ADSSPPersUtil.getSyMParameter("ACCESS_URL_PROTOCOL");
        String host = ADSSPPersUtil.getSyMParameter("ACCESS_URL_HOST");
        String port = ADSSPPersUtil.getSyMParameter("ACCESS_URL_PORT");
        protocol = protocol == null ? "http" : protocol;
        host = host == null ? InetAddress.getLocalHost().getCanonicalHostName() : host;
        port = port == null ? "8888" : port;
        return new JSONObject().put("PROTOCOL", protocol).put("HOST", host).put("PORT", port)
                .put("ACCESS_URL", protocol + "://" + host + ":" + port);
    }

    /** Whether the access URL's protocol (ACCESS_URL_PROTOCOL, http when unset) is https. */
    public static boolean isHttpsEnabled() {
        return "https".equalsIgnoreCase(ADSSPPersUtil.getSyMParameter("ACCESS_URL_PROTOCOL"));
    }

    /** The custom access URL when one is set, else the one from the settings. */
    public static String getCustomAccessUrl() throws Exception {
        String custom = ADSSPPersUtil.getSyMParameter("CUSTOM_ACCESS_URL");
        return custom != null && !custom.isEmpty() ? custom : getAccessURLProperties().getString("ACCESS_URL");
    }
}
