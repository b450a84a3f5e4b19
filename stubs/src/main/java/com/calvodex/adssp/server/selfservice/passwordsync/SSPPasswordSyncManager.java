// Stands in for the self-service product's password sync (com.calvodex.adssp.server.selfservice.passwordsync.SSPPasswordSyncManager):
// a password reset is made in the directory, through a domain controller, which is not here: users are checked against
// the product's logins, and a reset is refused.
package com.calvodex.adssp.server.selfservice.passwordsync;

import com.calvodex.adssp.server.configuration.ppe.PPEHandler;
import com.calvodex.adssp.server.configuration.policy.PolicyHandler;
import com.calvodex.adssp.server.util.UserUtil;
import org.json.JSONObject;

public class SSPPasswordSyncManager {
    public Boolean isValidUser(String userName, String domainName, JSONObject remoteAddr) {
        try {
            return UserUtil.getLoginId(userName, domainName) != null;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    /** Whether some policy of the domain's users has password rules of its own. */
    public boolean isPwdPolicyEnabled(String domainName) {
        try {
            Long policyId = (Long) PolicyHandler.checkPermission(domainName, null).get("POLICY_ID");
            return policyId != null && PPEHandler.getPwdPolicyForAgent(policyId) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isHIBPEnabled() {
        return PPEHandler.isHIBPEnabled();
    }

    /** Needs the domain controller: refused with an error. */
    public void passwordReset(String userName, String password, String domainName, JSONObject remoteAddr) {
        throw new IllegalStateException("No domain controller reachable to reset the password of " + userName + "@" + domainName);
    }
}
