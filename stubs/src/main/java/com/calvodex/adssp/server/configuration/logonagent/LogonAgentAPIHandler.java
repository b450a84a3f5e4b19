// Stands in for the self-service product's logon-agent API (com.calvodex.adssp.server.configuration.logonagent.LogonAgentAPIHandler).
package com.calvodex.adssp.server.configuration.logonagent;

import com.calvodex.adssp.server.configuration.policy.AdvancedPolicyHandler;
import javax.servlet.http.HttpServletRequest;

public class LogonAgentAPIHandler {
    /** The text the logon agent shows with the password policy: the policy's PPE_CUSTOM_TEXT, else the policy itself. */
    public static String getCustomTextForPPE(String pwdPolicyForAgent, Long policyId, HttpServletRequest request) throws Exception {
        String text = AdvancedPolicyHandler.getRequiredPCValue(policyId, "PPE_CUSTOM_TEXT", "SSPPolicyGeneral");
        return text != null ? text : pwdPolicyForAgent;
    }
}
