// Stands in for the directory products' string helpers (com.calvodex.ads.fw.util.StrUtil).
package com.calvodex.ads.fw.util;

import org.json.JSONObject;

public class StrUtil {

    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Splits a sign-in name into its parts: "DOMAIN\\user" and "user@domain.dns" name their domain, a bare name keeps
     * the given one. Keys: loginName, domainName.
     */
    public static JSONObject parseUserCredential(String domainName, String loginName) {
        String login = loginName;
        String domain = domainName;
        int slash = login.indexOf('\\');
        int at = login.lastIndexOf('@');
        if (slash >= 0) {
            domain = login.substring(0, slash);
            login = login.substring(slash + 1);
        } else if (at >= 0) {
            domain = login.substring(at + 1);
            login = login.substring(0, at);
        }
        JSONObject parts = new JSONObject();
        parts.put("loginName", login);
        if (domain != null) {
            parts.put("domainName", domain);
        }
        return parts;
    }
}
