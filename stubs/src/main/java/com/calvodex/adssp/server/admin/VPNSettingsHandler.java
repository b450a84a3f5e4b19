// Stands in for the self-service product's VPN settings for the logon agent (com.calvodex.adssp.server.admin.VPNSettingsHandler):
// kept among the SystemParams (VPN_ENABLED, VPN_PROVIDER, VPN_SERVER_NAME).
package com.calvodex.adssp.server.admin;

import com.calvodex.adssp.server.util.ADSSPPersUtil;
import org.json.JSONObject;

public class VPNSettingsHandler {
    public static JSONObject getVPNProviderSettings(boolean includeDetails) {
        JSONObject o = new JSONObject().put("IS_VPN_ENABLED", ADSSPPersUtil.getSymParamInBool("VPN_ENABLED"));
        if (includeDetails) {
            String p = ADSSPPersUtil.getSyMParameter("VPN_PROVIDER");
            String s = ADSSPPersUtil.getSyMParameter("VPN_SERVER_NAME");
            o.put("VPN_PROVIDER", p == null ? "" : p).put("VPN_SERVER_NAME", s == null ? "" : s);
        }
        return o;
    }
}
