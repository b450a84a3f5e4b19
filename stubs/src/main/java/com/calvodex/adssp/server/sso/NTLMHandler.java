// Stands in for the self-service product's NTLM single sign-on settings (com.calvodex.adssp.server.sso.NTLMHandler):
// per domain, NTLM_SSO_ENABLED_<DOMAIN> among the SystemParams; the NTLM library (jespa) must be on the class path.
package com.calvodex.adssp.server.sso;

import com.calvodex.adssp.server.util.ADSSPPersUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class NTLMHandler {

    public static boolean isNTLMEnabled(String domainName) {
        return domainName != null && ADSSPPersUtil.getSymParamInBool("NTLM_SSO_ENABLED_" + domainName.toUpperCase());
    }

    public static boolean isJespaJarExist() {
        try {
            Class.forName("jespa.http.HttpSecurityService");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** {domain: {"NTLM_ENABLED", "SERVICE_ACCOUNT"}} for the domains (enabled ones only, when asked). */
    public static JSONObject getSSOProps(ArrayList<String> domains, boolean enabledOnly) {
        JSONObject o = new JSONObject();
        for (String d : domains) {
            boolean enabled = isNTLMEnabled(d);
            if (enabled || !enabledOnly) {
                o.put(d, new JSONObject().put("NTLM_ENABLED", enabled)
                        .put("SERVICE_ACCOUNT", String.valueOf(ADSSPPersUtil.getSyMParameter("NTLM_SERVICE_ACCOUNT_" + d.toUpperCase()))));
            }
        }
        return o;
    }
}
