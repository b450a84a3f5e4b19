// Stands in for the self-service product's MFA enrollment (com.calvodex.adssp.server.selfservice.enrollment.EnrollmentHandler):
// a login's enrollments are rows of SSPUserEnrollment (LOGIN_ID, VERIFICATION_ID, ENROLLED_TIME); a policy's enabled
// authenticators those of MFAConfigurationHandler, mandatory where IS_MANDATORY; its settings (ENROLLMENT_ENABLED,
// NO_OF_FACTORS, MOBILE_AUTH_ENROLLMENT_ENABLED) columns of SSPSecurity.
package com.calvodex.adssp.server.selfservice.enrollment;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.adssp.server.configuration.mfa.MFAConfigurationHandler;
import com.calvodex.adssp.server.configuration.policy.AdvancedPolicyHandler;
import com.calvodex.adssp.server.i18n.ADSSPResourceBundle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class EnrollmentHandler {
    private static final Logger LOGGER = Logger.getLogger(EnrollmentHandler.class.getName());

    private static boolean flag(Long policyId, String column) throws Exception {
        String v = AdvancedPolicyHandler.getRequiredPCValue(policyId, column, "SSPSecurity");
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    public static boolean isEnrollmentEnabled(Long policyId, Long loginId) throws Exception {
        return flag(policyId, "ENROLLMENT_ENABLED");
    }

    public static boolean isEnrollmentEnabledForMobileAuth(Long policyId, Long loginId) throws Exception {
        return isEnrollmentEnabled(policyId, loginId) && flag(policyId, "MOBILE_AUTH_ENROLLMENT_ENABLED");
    }

    /** The verification ids the login has enrolled in. */
    public static List<Long> getEnrolledAuths(Long loginId) throws Exception {
        List<Long> l = new ArrayList<>();
        DataObject d = DataAccess.get("SSPUserEnrollment", new Criteria(Column.getColumn("SSPUserEnrollment", "LOGIN_ID"), loginId, 0));
        Iterator<?> it = d.getRows("SSPUserEnrollment");
        while (it.hasNext()) {
            l.add(((Number) ((Row) it.next()).get("VERIFICATION_ID")).longValue());
        }
        return l;
    }

    /** The login's enrollment state under the policy. */
    public static EnrollmentToken getProductEnrollmentToken(Long loginId, Long policyId, JSONObject request) throws Exception {
        List<Long> enabled = new ArrayList<>();
        JSONArray auths = MFAConfigurationHandler.getIdentityDetails(policyId, request, false, null, true);
        for (int i = 0; i < auths.length(); i++) {
            Long id = auths.getJSONObject(i).getLong("VERIFICATION_ID");
            if (!enabled.contains(id)) {
                enabled.add(id);
            }
        }
        List<Long> mandatory = new ArrayList<>();
        DataObject m = DataAccess.get("SSPPolicyAuthenticators", new Criteria(Column.getColumn("SSPPolicyAuthenticators", "POLICY_ID"), policyId, 0)
                .and(new Criteria(Column.getColumn("SSPPolicyAuthenticators", "IS_MANDATORY"), true, 0)));
        Iterator<?> it = m.getRows("SSPPolicyAuthenticators");
        while (it.hasNext()) {
            mandatory.add(((Number) ((Row) it.next()).get("VERIFICATION_ID")).longValue());
        }
        String factors = AdvancedPolicyHandler.getRequiredPCValue(policyId, "NO_OF_FACTORS", "SSPSecurity");
        String name = null;
        String domain = null;
        DataObject login = DataAccess.get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), loginId, 0));
        if (!login.isEmpty()) {
            name = (String) login.getFirstRow("AaaLogin").get("NAME");
            domain = (String) login.getFirstRow("AaaLogin").get("DOMAINNAME");
        }
        EnrollmentToken t = new EnrollmentToken(loginId, policyId, name, domain, enabled, mandatory, getEnrolledAuths(loginId),
                factors == null ? 1 : Integer.parseInt(factors));
        t.setEnrollAllowed(isEnrollmentEnabled(policyId, loginId));
        return t;
    }

    /** A fresh token for the same login and policy. */
    public static EnrollmentToken reComputeEnrollmentToken(EnrollmentToken token, JSONObject request) throws Exception {
        return getProductEnrollmentToken(token.getLoginId(), token.getPolicyId(), request);
    }

    /** The authenticators' names in the bundle's language (key adssp.mfa.authenticator.<id>, else the English name). */
    public static List<String> getLocalizedAuthenticatorNames(List<Long> authIds, Long policyId, ADSSPResourceBundle rb) {
        JSONObject names = MFAConfigurationHandler.getAuthenticatorDetails();
        List<String> out = new ArrayList<>();
        for (Long id : authIds) {
            String key = "adssp.mfa.authenticator." + id;
            String text = rb == null ? key : rb.getString(key);
            if (key.equals(text)) {
                JSONObject n = names.optJSONObject(String.valueOf(id));
                text = n == null ? String.valueOf(id) : n.getString("AUTHENTICATOR_DISPLAY_NAME");
            }
            out.add(text);
        }
        return out;
    }

    public static String constructAuthDisplayName(List<String> names) {
        return String.join(", ", names);
    }

    /** Records that the user was told of the enrollment change (the mail itself is the notification module's). */
    public static void sendEnrolledAcknowledgement(JSONObject request, Long policyId, String domainName, String logonName, String action) {
        LOGGER.info("Enrollment acknowledgement (" + action + ") for " + logonName + "@" + domainName + " under policy " + policyId);
    }

    public static void sendEnrollmentFailureAcknowledgment(JSONObject request, Long policyId, String domainName, String logonName, String action) {
        LOGGER.info("Enrollment failure acknowledgement (" + action + ") for " + logonName + "@" + domainName + " under policy " + policyId);
    }

    /** Records the login's enrollment in the authenticator (replacing an earlier one). */
    public static void register(Long loginId, Long verificationId, long time) throws Exception {
        Criteria c = new Criteria(Column.getColumn("SSPUserEnrollment", "LOGIN_ID"), loginId, 0)
                .and(new Criteria(Column.getColumn("SSPUserEnrollment", "VERIFICATION_ID"), verificationId, 0));
        DataAccess.delete("SSPUserEnrollment", c);
        Row r = new Row("SSPUserEnrollment");
        r.set("LOGIN_ID", loginId);
        r.set("VERIFICATION_ID", verificationId);
        r.set("ENROLLED_TIME", time);
        DataObject d = new com.adventnet.persistence.WritableDataObject();
        d.addRow(r);
        DataAccess.add(d);
    }

    /**
     * Whether the user may remove the authenticator: it is enrolled, not mandatory, and removing it leaves at least
     * the policy's number of factors.
     */
    public static boolean isAbleToRemove(EnrollmentToken token, Long verificationId, Long policyId, JSONObject request, JSONObject response) {
        if (!token.getEnrolledAuths().contains(verificationId) || token.getMandatoryAuths().contains(verificationId)) {
            return false;
        }
        return token.getEnrolledAuths().size() - 1 >= token.getNoOfFactors();
    }
}
