// Stands in for the self-service product's Duo Security authenticator (com.calvodex.adssp.server.mfa.authenticators.DUOAuthenticator).
// Duo's service is outside and not reached here: a session can be started, but no Duo answer is ever found
// verified, so nobody passes through Duo unverified.
package com.calvodex.adssp.server.mfa.authenticators;

import com.calvodex.adssp.server.configuration.policy.PolicyHandler;
import com.calvodex.adssp.server.db.util.DBUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import javax.servlet.http.HttpSession;
import org.json.JSONObject;

public class DUOAuthenticator {
    /** The policy's Duo settings (its row of SSPDuoConfig: INTEGRATION_KEY, SECRET_KEY, API_HOSTNAME ...). */
    public static JSONObject getServerProps(Long policyId) throws Exception {
        JSONObject o = new JSONObject();
        DataObject d = DBUtil.getDataObject("SSPDuoConfig", PolicyHandler.policy("SSPDuoConfig", policyId));
        if (!d.isEmpty()) {
            Row r = d.getFirstRow("SSPDuoConfig");
            for (String c : r.getColumns()) {
                o.put(c, r.get(c) == null ? JSONObject.NULL : r.get(c));
            }
        }
        return o;
    }

    /** The user name Duo knows the user by: the logon name. */
    public static String getUserName(String userName, String domainName, String loginName) {
        return loginName != null && !loginName.isEmpty() ? loginName : userName;
    }

    /** Notes the Duo request in the session; the redirect to Duo cannot be made here, so result gets an error. */
    public static void initDuoV4Session(String ikey, String skey, String apiHost, String userName, String domainName, String loginName,
                                        HttpSession session, JSONObject result, String operation) {
        session.setAttribute("DUO_V4_OPERATION", operation);
        result.put("STATUS", "FAILED").put("ERROR_MESSAGE", "adssp.mfa.duo.service_unreachable");
    }

    public static boolean hasDuoV4Response(HttpSession session) {
        return session != null && session.getAttribute("DUO_V4_RESPONSE") != null;
    }

    public static void setDuoV4MobileCallbackParams(JSONObject request, HttpSession session) {
        if (request.has("duo_code")) {
            session.setAttribute("DUO_V4_RESPONSE", request.getString("duo_code"));
        }
    }

    /** A Duo answer can only be checked with Duo's service: never verified here. */
    public static boolean verifyDuoV4Response(HttpSession session, String ikey, String skey, String apiHost, String duoUserName,
                                              JSONObject result, String operation) {
        session.removeAttribute("DUO_V4_RESPONSE");
        result.put("STATUS", "FAILED").put("ERROR_MESSAGE", "adssp.mfa.duo.verification_failed");
        return false;
    }
}
