// Stands in for the self-service product's policy handler (com.calvodex.adssp.server.configuration.policy.PolicyHandler).
// Policies are rows of SSPPolicy (POLICY_ID, POLICY_NAME, IS_TECHNICIAN_POLICY, PRIORITY) and their settings rows of the
// per-area tables keyed by POLICY_ID (SSPPolicyGeneral, SSPSecurity ...); a login's policy is its row in SSPUserPolicy
// (LOGIN_ID, POLICY_ID). Which policy applies to a directory user needs the directory's groups and OUs: with no
// domain controller here, a user is matched only by the policy that applies to everyone (APPLY_TO_ALL = true).
package com.calvodex.adssp.server.configuration.policy;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import org.json.JSONObject;

public class PolicyHandler {
    /** The criteria selecting the policy's row of a settings table. */
    public static Criteria policy(String table, Long policyId) {
        return new Criteria(Column.getColumn(table, "POLICY_ID"), policyId, QueryConstants.EQUAL);
    }

    public static String getPolicyName(Long policyId) throws Exception {
        DataObject d = DataAccess.get("SSPPolicy", policy("SSPPolicy", policyId));
        return d.isEmpty() ? null : (String) d.getFirstRow("SSPPolicy").get("POLICY_NAME");
    }

    /** The policy of the technicians (IS_TECHNICIAN_POLICY); null if none. */
    public static Long getTechnicianPolicyID() throws Exception {
        DataObject d = DataAccess.get("SSPPolicy", new Criteria(Column.getColumn("SSPPolicy", "IS_TECHNICIAN_POLICY"), true, QueryConstants.EQUAL));
        return d.isEmpty() ? null : (Long) d.getFirstRow("SSPPolicy").get("POLICY_ID");
    }

    /** The login's policy; null when it has none. */
    public static Long getPolicyId(Long loginId) throws Exception {
        DataObject d = DataAccess.get("SSPUserPolicy", new Criteria(Column.getColumn("SSPUserPolicy", "LOGIN_ID"), loginId, QueryConstants.EQUAL));
        return d.isEmpty() ? null : (Long) d.getFirstRow("SSPUserPolicy").get("POLICY_ID");
    }

    /** The settings of the policy in SSPPolicyGeneral, column to value; empty when none. */
    public static JSONObject getPolicyConfigProps(Long policyId) throws Exception {
        JSONObject o = new JSONObject();
        DataObject d = DataAccess.get("SSPPolicyGeneral", policy("SSPPolicyGeneral", policyId));
        if (!d.isEmpty()) {
            Row r = d.getFirstRow("SSPPolicyGeneral");
            for (String c : r.getColumns()) {
                o.put(c, r.get(c) == null ? JSONObject.NULL : r.get(c));
            }
        }
        return o;
    }

    /** Whether the policy allows the self-service action (a column of SSPPolicyGeneral set true or 1). */
    public static boolean isSSOPAllowed(Long policyId, String action) throws Exception {
        Object v = getPolicyConfigProps(policyId).opt(action);
        return v != null && ("true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString()));
    }

    /** {"POLICY_ID", "POLICY_NAME"} of the policy that applies to everyone, or empty when none does. */
    static Hashtable applyToAll() throws Exception {
        Hashtable h = new Hashtable();
        DataObject d = DataAccess.get("SSPPolicy", new Criteria(Column.getColumn("SSPPolicy", "APPLY_TO_ALL"), true, QueryConstants.EQUAL));
        if (!d.isEmpty()) {
            Row r = d.getFirstRow("SSPPolicy");
            h.put("POLICY_ID", r.get("POLICY_ID"));
            h.put("POLICY_NAME", r.get("POLICY_NAME"));
        }
        return h;
    }

    /** {"status": whether a policy applies, "policyId", "policyName"}. */
    public static JSONObject checkPermission(String domainName, String loginName) {
        try {
            Hashtable h = applyToAll();
            JSONObject o = new JSONObject().put("status", !h.isEmpty());
            if (!h.isEmpty()) {
                o.put("policyId", h.get("POLICY_ID")).put("policyName", h.get("POLICY_NAME"));
            }
            return o;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject checkUserPermission(String domainName, String userDN, ArrayList groups) throws Exception {
        return checkPermission(domainName, null);
    }

    /**
     * The login's self-service permissions under the policy (the login's own policy when none is given; null when it has
     * none): POLICY_ID, SELF_UPDATE and CHANGE_PASSWORD from the policy's SSPPolicyGeneral row, MY_GROUP when groups are
     * open to the user for subscription, MAPPED_APP_ACCOUNTS when the policy licenses applications to the user.
     */
    public static JSONObject getUserPermissionsfromPId(Long policyId, Long loginId) throws Exception {
        if (policyId == null && loginId != null) {
            policyId = getPolicyId(loginId);
        }
        if (policyId == null) {
            return null;
        }
        JSONObject general = getPolicyConfigProps(policyId);
        JSONObject user = loginId == null ? new JSONObject() : com.calvodex.adssp.server.authentication.ADSSPUserHandler.getLogonUserDetails(loginId);
        String domainName = user.optString("DOMAIN_NAME", null);
        String loginName = user.optString("LOGIN_NAME", null);
        JSONObject permit = new JSONObject();
        permit.put("POLICY_ID", policyId);
        permit.put("SELF_UPDATE", "1".equals(general.opt("SELF_UPDATE") == null ? null : general.opt("SELF_UPDATE").toString()));
        permit.put("CHANGE_PASSWORD", "1".equals(general.opt("CHANGE_PASSWORD") == null ? null : general.opt("CHANGE_PASSWORD").toString()));
        permit.put("MY_GROUP", loginName != null && com.calvodex.adssp.server.selfservice.GroupSubscriptionHandler.isGroupsAvailableForUser(domainName, loginName));
        permit.put("MAPPED_APP_ACCOUNTS", loginId != null
                && com.calvodex.adssp.server.license.LicenseComponentUtil.getLicensedAppList(loginId, policyId, "POLICY", user).length() > 0);
        return permit;
    }
}
