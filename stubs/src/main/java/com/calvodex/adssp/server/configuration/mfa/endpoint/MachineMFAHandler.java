// Stands in for the self-service product's machine-logon MFA (com.calvodex.adssp.server.configuration.mfa.endpoint.MachineMFAHandler):
// whether MFA at machine logon is enforced for the user's policy (MACHINE_MFA_ENFORCED of SSPSecurity).
package com.calvodex.adssp.server.configuration.mfa.endpoint;

import com.calvodex.adssp.server.configuration.policy.AdvancedPolicyHandler;
import com.calvodex.adssp.server.configuration.policy.PolicyHandler;
import com.calvodex.adssp.server.util.UserUtil;

public class MachineMFAHandler {
    public static boolean isEnforced(String loginName, String domainName) throws Exception {
        Long loginId = UserUtil.getLoginId(loginName, domainName);
        Long policyId = loginId == null ? null : PolicyHandler.getPolicyId(loginId);
        if (policyId == null) {
            return false;
        }
        String v = AdvancedPolicyHandler.getRequiredPCValue(policyId, "MACHINE_MFA_ENFORCED", "SSPSecurity");
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }
}
