// Stands in for the self-service product's Microsoft Authenticator TOTP (com.calvodex.adssp.server.mfa.authenticators.MicrosoftAuthenticator):
// enrollments are rows of SSPMicrosoftAuthenticator.
package com.calvodex.adssp.server.mfa.authenticators;

import org.json.JSONObject;

public class MicrosoftAuthenticator {
    public String isEnrolled(Long verificationId, Long loginId, Long policyId, String logonName, String domainName, JSONObject request) throws Exception {
        return TOTPEnrollmentCheck.isEnrolled("SSPMicrosoftAuthenticator", loginId);
    }
}
