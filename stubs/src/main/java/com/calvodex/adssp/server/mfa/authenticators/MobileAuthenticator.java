// Stands in for the self-service product's mobile-app authenticator (com.calvodex.adssp.server.mfa.authenticators.MobileAuthenticator):
// enrollments are rows of SSPMobileAuthenticator.
package com.calvodex.adssp.server.mfa.authenticators;

import org.json.JSONObject;

public class MobileAuthenticator {
    public String isEnrolled(Long verificationId, Long loginId, Long policyId, String logonName, String domainName, JSONObject request) throws Exception {
        return TOTPEnrollmentCheck.isEnrolled("SSPMobileAuthenticator", loginId);
    }
}
