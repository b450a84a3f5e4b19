// Stands in for the self-service product's MFA configuration (com.calvodex.adssp.server.configuration.mfa.MFAConfigurationHandler):
// the authenticators and their ids; a policy's enabled authenticators are rows of SSPPolicyAuthenticators (POLICY_ID,
// VERIFICATION_ID, MODULE, CONFIG_ID, PRIORITY, ENABLED).
package com.calvodex.adssp.server.configuration.mfa;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class MFAConfigurationHandler {
    public static final Long SQA_VERIFICATION_ID = 1L;
    public static final Long MAIL_VERIFICATION_ID = 2L;
    public static final Long SMS_VERIFICATION_ID = 3L;
    public static final Long AD_SQA_VERIFICATION_ID = 4L;
    public static final Long AUTHENTICATOR_VERIFICATION_ID = 5L;
    public static final Long RSA_VERIFICATION_ID = 6L;
    public static final Long DUO_VERIFICATION_ID = 7L;
    public static final Long RADIUS_VERIFICATION_ID = 8L;
    public static final Long PN_VERIFICATION_ID = 9L;
    public static final Long FINGER_PRINT_VERIFICATION_ID = 10L;
    public static final Long QR_CODE_VERIFICATION_ID = 11L;
    public static final Long TOTP_VERIFICATION_ID = 12L;
    public static final Long YUBIKEY_AUTH_VERIFICATION_ID = 13L;
    public static final Long SAML_IDP_VERIFICATION_ID = 14L;
    public static final Long MS_AUTH_VERIFICATION_ID = 15L;
    public static final Long ZOHO_ONE_AUTH_VERIFICATION_ID = 16L;
    public static final Long CUSTOM_TOTP_AUTH_VERIFICATION_ID = 17L;
    public static final Long FIDO_AUTH_VERIFICATION_ID = 18L;
    public static final Long SMART_CARD_VERIFICATION_ID = 19L;
    public static final Long AZURE_NPS_MFA_VERIFICATION_ID = 20L;
    /** Authenticators that cannot send an enrollment acknowledgement. */
    public static final Long[] UNSUPPORTED_ENROLLMENT_ACKNOWLEDGEMENT_METHODS = {AD_SQA_VERIFICATION_ID, SMART_CARD_VERIFICATION_ID, SAML_IDP_VERIFICATION_ID};
    /** The bit of the MFA authentication mode in a SAML configuration's URL id. */
    public static final int MFA_AUTH_MODE_BIT = 1;

    private static final String[][] NAMES = {
        {"1", "Security Questions"}, {"2", "Email Verification"}, {"3", "SMS Verification"}, {"4", "AD Security Questions"},
        {"5", "Google Authenticator"}, {"6", "RSA SecurID"}, {"7", "Duo Security"}, {"8", "RADIUS"}, {"9", "Push Notification"},
        {"10", "Fingerprint"}, {"11", "QR Code"}, {"12", "TOTP"}, {"13", "YubiKey"}, {"14", "SAML"}, {"15", "Microsoft Authenticator"},
        {"16", "Zoho OneAuth"}, {"17", "Custom TOTP"}, {"18", "FIDO Passkeys"}, {"19", "Smart Card"}, {"20", "Azure MFA"}};

    public enum MFAModule {
        LOGIN(1), SSPR(2), SSO(4), ENDPOINT(8);

        private final int bitValue;

        MFAModule(int bitValue) {
            this.bitValue = bitValue;
        }

        public int getBitValue() {
            return bitValue;
        }
    }

    /** {id: {"VERIFICATION_ID", "AUTHENTICATOR_DISPLAY_NAME"}} of every authenticator. */
    public static JSONObject getAuthenticatorDetails() {
        JSONObject o = new JSONObject();
        for (String[] n : NAMES) {
            o.put(n[0], new JSONObject().put("VERIFICATION_ID", Long.parseLong(n[0])).put("AUTHENTICATOR_DISPLAY_NAME", n[1]));
        }
        return o;
    }

    /**
     * The policy's enabled authenticators for the module (a MFAModule name, or any module when null), in priority
     * order, each {"VERIFICATION_ID", "CONFIG_ID", "AUTHENTICATOR_DISPLAY_NAME"}.
     */
    public static JSONArray getIdentityDetails(Long policyId, JSONObject request, boolean includeDisabled, String module, boolean orderByPriority)
            throws Exception {
        Criteria c = new Criteria(Column.getColumn("SSPPolicyAuthenticators", "POLICY_ID"), policyId, 0);
        if (module != null) {
            c = c.and(new Criteria(Column.getColumn("SSPPolicyAuthenticators", "MODULE"), module, 0, false));
        }
        if (!includeDisabled) {
            c = c.and(new Criteria(Column.getColumn("SSPPolicyAuthenticators", "ENABLED"), true, 0));
        }
        DataObject d = DataAccess.get("SSPPolicyAuthenticators", c);
        List<Row> rows = new ArrayList<>();
        Iterator<?> it = d.getRows("SSPPolicyAuthenticators");
        while (it.hasNext()) {
            rows.add((Row) it.next());
        }
        if (orderByPriority) {
            rows.sort((a, b) -> Integer.compare(num(a.get("PRIORITY")), num(b.get("PRIORITY"))));
        }
        JSONObject names = getAuthenticatorDetails();
        JSONArray out = new JSONArray();
        for (Row r : rows) {
            Object id = r.get("VERIFICATION_ID");
            JSONObject n = names.optJSONObject(String.valueOf(id));
            out.put(new JSONObject().put("VERIFICATION_ID", id).put("CONFIG_ID", r.get("CONFIG_ID") == null ? JSONObject.NULL : r.get("CONFIG_ID"))
                    .put("AUTHENTICATOR_DISPLAY_NAME", n == null ? String.valueOf(id) : n.getString("AUTHENTICATOR_DISPLAY_NAME")));
        }
        return out;
    }

    private static int num(Object o) {
        return o == null ? Integer.MAX_VALUE : Integer.parseInt(o.toString());
    }

    /** The configuration id of the authenticator in the policy; null when it has none. */
    public static Long getConfigId(Long verificationId, Long policyId) throws Exception {
        DataObject d = DataAccess.get("SSPPolicyAuthenticators", new Criteria(Column.getColumn("SSPPolicyAuthenticators", "POLICY_ID"), policyId, 0)
                .and(new Criteria(Column.getColumn("SSPPolicyAuthenticators", "VERIFICATION_ID"), verificationId, 0)));
        return d.isEmpty() ? null : (Long) d.getFirstRow("SSPPolicyAuthenticators").get("CONFIG_ID");
    }
}
