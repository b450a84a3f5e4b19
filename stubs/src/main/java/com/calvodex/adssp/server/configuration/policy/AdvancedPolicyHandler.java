// Stands in for the self-service product's advanced policy settings (com.calvodex.adssp.server.configuration.policy.AdvancedPolicyHandler):
// a policy's settings are columns of per-area tables keyed by POLICY_ID.
package com.calvodex.adssp.server.configuration.policy;

import com.calvodex.adssp.server.db.util.DBUtil;
import java.util.ArrayList;
import org.json.JSONObject;

public class AdvancedPolicyHandler {
    /** Notification ids to the names of the actions they report, for mail, SMS and push notifications. */
    public static final String policyMailNotify = "{\"1\":\"RESET_PASSWORD\",\"2\":\"UNLOCK_ACCOUNT\",\"3\":\"CHANGE_PASSWORD\",\"4\":\"ENROLLMENT\",\"5\":\"UPDATE\"}";
    public static final String policySMSNotify = policyMailNotify;
    public static final String policyPNNotify = policyMailNotify;

    /** The column's value for the policy in the table, as text; null when unset or unreadable. */
    public static String getRequiredPCValue(Long policyId, String column, String table) {
        try {
            Object v = DBUtil.getColumnValue(table, column, PolicyHandler.policy(table, policyId));
            return v == null ? null : v.toString();
        } catch (Exception e) {
            java.util.logging.Logger.getLogger(AdvancedPolicyHandler.class.getName()).log(java.util.logging.Level.WARNING, column + " of policy " + policyId + " not read", e);
            return null;
        }
    }

    /** Whether the policy's comma list in that column (of SSPPolicyGeneral) names the action. */
    public static boolean isEnableNotificationType(Long policyId, String column, String action) throws Exception {
        String v = getRequiredPCValue(policyId, column, "SSPPolicyGeneral");
        if (v == null) {
            return false;
        }
        for (String s : v.split(",")) {
            if (s.trim().equalsIgnoreCase(action)) {
                return true;
            }
        }
        return false;
    }

    /** The policy's custom script of that kind (SSPCustomScript): isEnabled ("1" on, "0" also when none) and scriptCommand. */
    public static JSONObject getCustomScriptValues(Long policyId, long scriptType) throws Exception {
        JSONObject o = new JSONObject().put("isEnabled", "0");
        com.adventnet.persistence.DataObject d = DBUtil.getDataObject("SSPCustomScript", PolicyHandler.policy("SSPCustomScript", policyId)
                .and(new com.adventnet.ds.query.Criteria(com.adventnet.ds.query.Column.getColumn("SSPCustomScript", "SCRIPT_TYPE"), scriptType, 0)));
        if (!d.isEmpty()) {
            com.adventnet.persistence.Row r = d.getFirstRow("SSPCustomScript");
            o.put("isEnabled", r.get("isEnabled") == null ? "0" : String.valueOf(r.get("isEnabled")));
            o.putOpt("scriptCommand", r.get("scriptCommand"));
        }
        return o;
    }

    /** The domain controllers the policy updates after a reset or unlock (DC_LIST of SSPPolicyGeneral, comma list). */
    public static org.json.JSONArray getDCsToBeUpdatedForRU(Long policyId) throws Exception {
        org.json.JSONArray l = new org.json.JSONArray();
        String v = getRequiredPCValue(policyId, "DC_LIST", "SSPPolicyGeneral");
        if (v != null) {
            for (String s : v.split(",")) {
                if (!s.trim().isEmpty()) {
                    l.put(s.trim());
                }
            }
        }
        return l;
    }
}
