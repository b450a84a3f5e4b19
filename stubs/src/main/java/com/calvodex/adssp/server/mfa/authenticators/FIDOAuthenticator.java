// Stands in for the self-service product's FIDO2 / passkey authenticator (com.calvodex.adssp.server.mfa.authenticators.FIDOAuthenticator):
// a login's credentials are rows of SSPFIDOUserEnrollmentVsCredential (CREDENTIAL_ROW_ID, LOGIN_ID, CREDENTIAL_ID,
// CREDENTIAL_NAME, FIDO_TYPE, ATTESTED_CREDENTIAL, SIGN_COUNT, ENROLLED_TIME); the policy's settings its row of
// SSPFIDOConfig (FIDO_TYPES, IS_PASSKEY_ALLOWED, ENROLLMENT_LIMIT); the relying party is RP_ID / RP_NAME among the
// SystemParams (default: this host).
package com.calvodex.adssp.server.mfa.authenticators;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.adssp.server.configuration.policy.PolicyHandler;
import com.calvodex.adssp.server.i18n.ADSSPResourceBundle;
import com.calvodex.adssp.server.util.ADSSPPersUtil;
import java.net.InetAddress;
import java.util.Iterator;
import org.json.JSONObject;

public class FIDOAuthenticator {
    public static final String CREDENTIALS = "SSPFIDOUserEnrollmentVsCredential";

    private static Criteria login(Long loginId) {
        return new Criteria(Column.getColumn(CREDENTIALS, "LOGIN_ID"), loginId, 0);
    }

    public String isEnrolled(Long verificationId, Long loginId, Long policyId, String logonName, String domainName, JSONObject request) throws Exception {
        return DataAccess.get(CREDENTIALS, login(loginId)).isEmpty() ? "FALSE" : "TRUE";
    }

    /** {"FIDO_TYPES" (0 platform, 1 roaming, 2 either; default 2), "IS_PASSKEY_ALLOWED" (default true), "ENROLLMENT_LIMIT" (default 5)}. */
    public static JSONObject getConfigurationDetails(Long policyId, JSONObject request) throws Exception {
        JSONObject o = new JSONObject().put("FIDO_TYPES", 2).put("IS_PASSKEY_ALLOWED", true).put("ENROLLMENT_LIMIT", 5);
        DataObject d = DataAccess.get("SSPFIDOConfig", PolicyHandler.policy("SSPFIDOConfig", policyId));
        if (!d.isEmpty()) {
            Row r = d.getFirstRow("SSPFIDOConfig");
            for (String c : new String[]{"FIDO_TYPES", "IS_PASSKEY_ALLOWED", "ENROLLMENT_LIMIT"}) {
                if (r.get(c) != null) {
                    o.put(c, r.get(c));
                }
            }
        }
        return o;
    }

    /** {"id", "name"} of the relying party. */
    public static JSONObject getRelyingPartyData(ADSSPResourceBundle rb) throws Exception {
        String id = ADSSPPersUtil.getSyMParameter("RP_ID");
        if (id == null) {
            id = InetAddress.getLocalHost().getCanonicalHostName().toLowerCase();
        }
        String name = ADSSPPersUtil.getSyMParameter("RP_NAME");
        return new JSONObject().put("id", id).put("name", name == null ? "SelfService" : name);
    }

    public static boolean isEnrollmentLimitReached(Long loginId, Long policyId) {
        try {
            int limit = getConfigurationDetails(policyId, null).optInt("ENROLLMENT_LIMIT", 5);
            int n = 0;
            Iterator<?> it = DataAccess.get(CREDENTIALS, login(loginId)).getRows(CREDENTIALS);
            while (it.hasNext()) {
                it.next();
                n++;
            }
            return n >= limit;
        } catch (Exception e) {
            throw new IllegalStateException("FIDO credentials of login " + loginId + " not read", e);
        }
    }

    public static boolean isFIDOCredentialIdExist(String credentialId, Long loginId) throws Exception {
        return !DataAccess.get(CREDENTIALS, login(loginId).and(new Criteria(Column.getColumn(CREDENTIALS, "CREDENTIAL_ID"), credentialId, 0))).isEmpty();
    }

    /** Whether another of the login's credentials (not credentialRowId) has that name. */
    public static boolean isCredentialNameExist(Long credentialRowId, String name, Long loginId) throws Exception {
        Criteria c = login(loginId).and(new Criteria(Column.getColumn(CREDENTIALS, "CREDENTIAL_NAME"), name, 0, false));
        if (credentialRowId != null) {
            c = c.and(new Criteria(Column.getColumn(CREDENTIALS, "CREDENTIAL_ROW_ID"), credentialRowId, 1));
        }
        return !DataAccess.get(CREDENTIALS, c).isEmpty();
    }

    /** The login's first credential row id, the id of its enrollment; null when it has none. */
    public static Long getUserEnrollmentId(Long loginId) throws Exception {
        DataObject d = DataAccess.get(CREDENTIALS, login(loginId));
        return d.isEmpty() ? null : (Long) d.getFirstRow(CREDENTIALS).get("CREDENTIAL_ROW_ID");
    }

    public static boolean updateCredential(long credentialRowId, String[] columns, JSONObject values) throws Exception {
        DataObject d = DataAccess.get(CREDENTIALS, new Criteria(Column.getColumn(CREDENTIALS, "CREDENTIAL_ROW_ID"), credentialRowId, 0));
        if (d.isEmpty()) {
            return false;
        }
        Row r = d.getFirstRow(CREDENTIALS);
        for (String c : columns) {
            r.set(c, values.get(c));
        }
        d.updateRow(r);
        DataAccess.update(d);
        return true;
    }

    public static boolean removeCredential(long credentialRowId) throws Exception {
        return DataAccess.delete(CREDENTIALS, new Criteria(Column.getColumn(CREDENTIALS, "CREDENTIAL_ROW_ID"), credentialRowId, 0)) > 0;
    }
}
