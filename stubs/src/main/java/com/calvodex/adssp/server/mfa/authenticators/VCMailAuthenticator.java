// Stands in for the self-service product's mail verification-code authenticator (com.calvodex.adssp.server.mfa.authenticators.VCMailAuthenticator).
package com.calvodex.adssp.server.mfa.authenticators;

import com.calvodex.adssp.server.configuration.policy.AdvancedPolicyHandler;

public class VCMailAuthenticator {
    /** A mail address, of one of the policy's ALLOWED_MAIL_DOMAINS (comma list in SSPSecurity) when it has any. */
    public static boolean isMailFormatAllowed(Long policyId, String mail) throws Exception {
        if (mail == null || !mail.matches("^[A-Za-z0-9._%+'-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")) {
            return false;
        }
        String allowed = AdvancedPolicyHandler.getRequiredPCValue(policyId, "ALLOWED_MAIL_DOMAINS", "SSPSecurity");
        if (allowed == null || allowed.trim().isEmpty()) {
            return true;
        }
        String domain = mail.substring(mail.indexOf('@') + 1).toLowerCase();
        for (String d : allowed.split(",")) {
            if (domain.equals(d.trim().toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
