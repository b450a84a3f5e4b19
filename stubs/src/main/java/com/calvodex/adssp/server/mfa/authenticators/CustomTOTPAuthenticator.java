// Stands in for the self-service product's custom TOTP authenticator (com.calvodex.adssp.server.mfa.authenticators.CustomTOTPAuthenticator):
// enrollments are rows of SSPCustomTOTPEnrollment (LOGIN_ID, CONFIG_ID, SECRET_KEY).
package com.calvodex.adssp.server.mfa.authenticators;

import com.calvodex.adssp.server.mfa.util.TOTPUtil;
import org.json.JSONObject;

public class CustomTOTPAuthenticator {
    public String isEnrolled(Long verificationId, Long loginId, Long policyId, String logonName, String domainName, JSONObject request) throws Exception {
        return TOTPEnrollmentCheck.isEnrolled("SSPCustomTOTPEnrollment", loginId);
    }

    public static void addEnrollment(Long loginId, String secret, String table, Long verificationId, Long configId) throws Exception {
        TOTPUtil.addEnrollment(loginId, secret, table, verificationId);
    }

    /** With a hardware token's serial number, kept in SSPHardwareToken. */
    public static void addEnrollment(Long loginId, String secret, String table, Long verificationId, Long configId, String hardwareSerial) throws Exception {
        addEnrollment(loginId, secret, table, verificationId, configId);
        if (hardwareSerial != null && !hardwareSerial.isEmpty()) {
            com.adventnet.persistence.DataAccess.delete("SSPHardwareToken", new com.adventnet.ds.query.Criteria(
                    com.adventnet.ds.query.Column.getColumn("SSPHardwareToken", "LOGIN_ID"), loginId, 0));
            com.adventnet.persistence.Row r = new com.adventnet.persistence.Row("SSPHardwareToken");
            r.set("LOGIN_ID", loginId);
            r.set("SERIAL_NUMBER", hardwareSerial);
            com.adventnet.persistence.DataObject d = new com.adventnet.persistence.WritableDataObject();
            d.addRow(r);
            com.adventnet.persistence.DataAccess.add(d);
        }
    }
}
