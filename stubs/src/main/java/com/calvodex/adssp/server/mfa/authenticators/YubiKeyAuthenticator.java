// Stands in for the self-service product's YubiKey authenticator (com.calvodex.adssp.server.mfa.authenticators.YubiKeyAuthenticator):
// registering keeps the key's 12-character public id (modhex) in SSPYubiKeyEnrollment; checking an OTP needs the
// Yubico validation service, which is not here, so nothing here lets a user pass with a YubiKey.
package com.calvodex.adssp.server.mfa.authenticators;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

public class YubiKeyAuthenticator {
    /** deviceId: an OTP or the public id of the key; false when it is not a YubiKey id. */
    public boolean register(Long loginId, String deviceId) throws Exception {
        if (deviceId == null || deviceId.trim().length() < 12 || !deviceId.trim().matches("[cbdefghijklnrtuv]+")) {
            return false;
        }
        String publicId = deviceId.trim().substring(0, 12);
        DataAccess.delete("SSPYubiKeyEnrollment", new Criteria(Column.getColumn("SSPYubiKeyEnrollment", "LOGIN_ID"), loginId, 0));
        Row r = new Row("SSPYubiKeyEnrollment");
        r.set("LOGIN_ID", loginId);
        r.set("DEVICE_ID", publicId);
        r.set("ENROLLED_TIME", System.currentTimeMillis());
        DataObject d = new WritableDataObject();
        d.addRow(r);
        DataAccess.add(d);
        return true;
    }

    /**
     * Asks the Yubico validation service whether the OTP is valid (IOException: the service can't be reached). That service
     * is not here: this stand-in answers "not validated", so no OTP passes.
     */
    public boolean validateOTP(String otp) throws java.io.IOException {
        return false;
    }

    /** Whether the OTP comes from the login's enrolled key (its first 12 characters, the public id) and the validation service confirms it. */
    public boolean validateOTP(Long loginId, String otp) throws Exception {
        if (otp == null || otp.trim().length() <= 12) {
            return false;
        }
        boolean enrolledKey = !DataAccess.get("SSPYubiKeyEnrollment", new Criteria(Column.getColumn("SSPYubiKeyEnrollment", "LOGIN_ID"), loginId, 0)
                .and(new Criteria(Column.getColumn("SSPYubiKeyEnrollment", "DEVICE_ID"), otp.trim().substring(0, 12), 0))).isEmpty();
        return enrolledKey && validateOTP(otp.trim());
    }

    public String isEnrolled(Long verificationId, Long loginId, Long policyId, String logonName, String domainName, org.json.JSONObject request)
            throws Exception {
        return TOTPEnrollmentCheck.isEnrolled("SSPYubiKeyEnrollment", loginId);
    }
}
