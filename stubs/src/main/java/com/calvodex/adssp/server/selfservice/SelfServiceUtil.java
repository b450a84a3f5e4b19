// Stands in for the self-service product's self-service helpers (com.calvodex.adssp.server.selfservice.SelfServiceUtil). The captcha
// answer the page shows is kept in the session (CAPTCHA_TEXT) and compared case-insensitively, once.
package com.calvodex.adssp.server.selfservice;

import com.calvodex.adssp.server.audit.AuditAPI;
import java.util.Collection;
import javax.servlet.http.HttpSession;
import org.json.JSONObject;

public class SelfServiceUtil {
    /** "Mobile App", "Mobile" or "Browser", from the request object's IS_NATIVE_APP / IS_MOBILE. */
    public static String getSSPAccessMode(JSONObject requestObject) {
        if (requestObject.optBoolean("IS_NATIVE_APP")) {
            return "Mobile App";
        }
        return requestObject.optBoolean("IS_MOBILE") ? "Mobile" : "Browser";
    }

    /** Whether the request's captcha (CAPTCHA) answers the one shown; puts an error into the response when not. */
    public static boolean validateCaptcha(JSONObject requestObject, JSONObject responseObject) {
        Object session = requestObject.opt("SESSION");
        String expected = requestObject.optString("CAPTCHA_TEXT", null);
        if (session instanceof HttpSession) {
            Object o = ((HttpSession) session).getAttribute("CAPTCHA_TEXT");
            expected = o == null ? null : o.toString();
            ((HttpSession) session).removeAttribute("CAPTCHA_TEXT");
        }
        String given = requestObject.optString("CAPTCHA", null);
        boolean ok = expected != null && given != null && expected.equalsIgnoreCase(given.trim());
        if (!ok) {
            responseObject.put("ERROR_MESSAGE", "adssp.common.error.invalid_captcha");
        }
        return ok;
    }

    /**
     * Whether the session's user may not use the path: when the session lists restricted paths (RESTRICTED_PATHS) and
     * this is one; the reason goes into errorDetails.
     */
    public static boolean isUserActionRestricted(HttpSession session, String path, JSONObject errorDetails) {
        Object r = session.getAttribute("RESTRICTED_PATHS");
        boolean restricted = r instanceof Collection && ((Collection<?>) r).contains(path);
        if (restricted) {
            errorDetails.put("ERROR_MESSAGE", "adssp.common.error.action_restricted");
        }
        return restricted;
    }

    /** Audits the result of syncing a password change to other systems. */
    public static void addPwdSyncAudit(Long loginId, Long userId, String action, String host, String ipAddress, String accessMode, Object syncStatus) {
        AuditAPI.getInstance().addAuditLog(loginId, userId, action, System.currentTimeMillis(), host, ipAddress, new java.util.Hashtable(), 1,
                String.valueOf(syncStatus), accessMode);
    }
}
