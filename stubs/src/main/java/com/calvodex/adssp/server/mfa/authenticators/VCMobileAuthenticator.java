// Stands in for the self-service product's SMS verification-code authenticator (com.calvodex.adssp.server.mfa.authenticators.VCMobileAuthenticator).
package com.calvodex.adssp.server.mfa.authenticators;

import com.calvodex.adssp.server.configuration.policy.AdvancedPolicyHandler;

public class VCMobileAuthenticator {
    /** A phone number (digits, optional leading +, 7 to 15 digits), matching the policy's MOBILE_FORMAT regex when it has one. */
    public static boolean isMobileFormatAllowed(Long policyId, String mobile) throws Exception {
        if (mobile == null) {
            return false;
        }
        String m = mobile.replaceAll("[\\s()-]", "");
        if (!m.matches("\\+?\\d{7,15}")) {
            return false;
        }
        String format = AdvancedPolicyHandler.getRequiredPCValue(policyId, "MOBILE_FORMAT", "SSPSecurity");
        return format == null || format.trim().isEmpty() || m.matches(format.trim());
    }
}
