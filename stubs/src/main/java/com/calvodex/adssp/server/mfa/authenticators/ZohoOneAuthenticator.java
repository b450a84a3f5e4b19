// Stands in for the self-service product's OneAuth TOTP (com.calvodex.adssp.server.mfa.authenticators.ZohoOneAuthenticator): enrollments
// are rows of SSPZohoOneAuthenticator.
package com.calvodex.adssp.server.mfa.authenticators;

import org.json.JSONObject;

public class ZohoOneAuthenticator {
    public String isEnrolled(Long verificationId, Long loginId, Long policyId, String logonName, String domainName, JSONObject request) throws Exception {
        return TOTPEnrollmentCheck.isEnrolled("SSPZohoOneAuthenticator", loginId);
    }
}
