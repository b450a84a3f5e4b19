// Stands in for the self-service product's sign-in helpers (com.calvodex.adssp.server.login.util.LoginUtil).
package com.calvodex.adssp.server.login.util;

import com.calvodex.adssp.server.selfservice.enrollment.EnrollmentHandler;
import com.calvodex.adssp.server.selfservice.enrollment.EnrollmentToken;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginUtil {
    /** Sign-in errors always shown as they are. */
    public static final JSONObject ALLOWED_ALERT_MSGS = new JSONObject()
            .put("adssp.login.common.error.must_change_pwd", true)
            .put("adssp.login.common.error.pwd_expired", true)
            .put("adssp.login.common.error.license_exceeded", true);
    /** Sign-in errors that would tell whether an account exists; shown only when user enumeration is allowed. */
    public static final JSONObject RESTRICTED_ALERT_MSGS = new JSONObject()
            .put("adssp.login.common.error.account_locked", true)
            .put("adssp.login.common.error.account_disabled", true)
            .put("adssp.login.common.error.account_expired", true)
            .put("USER_NOT_FOUND", true);

    /** The token of the sign-in's MFA: the authenticators of tfaAuthDetails that the policy enables, needing noOfFactors. */
    public static EnrollmentToken getLoginEnrollmentToken(Long loginId, Long policyId, JSONArray tfaAuthDetails, String module, int noOfFactors,
                                                          JSONObject request) throws Exception {
        EnrollmentToken p = EnrollmentHandler.getProductEnrollmentToken(loginId, policyId, request);
        List<Long> enabled = new ArrayList<>();
        for (int i = 0; i < tfaAuthDetails.length(); i++) {
            enabled.add(tfaAuthDetails.getJSONObject(i).getLong("VERIFICATION_ID"));
        }
        EnrollmentToken t = new EnrollmentToken(loginId, policyId, p.getLoginName(), p.getDomainName(), enabled, p.getMandatoryAuths(),
                EnrollmentHandler.getEnrolledAuths(loginId), noOfFactors);
        t.setEnrollAllowed(p.isEnrollAllowed());
        return t;
    }

    /** {"MFA_AUTHS": enabled ids, "ENROLLED_AUTHS", "NO_OF_FACTORS", "IS_ENROLLED", "TRUST" values}. */
    public static JSONObject constructLoginMFAProps(EnrollmentToken token, JSONObject request, JSONObject policyValues) {
        return new JSONObject().put("MFA_AUTHS", new JSONArray(token.getEnabledAuths())).put("ENROLLED_AUTHS", new JSONArray(token.getEnrolledAuths()))
                .put("NO_OF_FACTORS", token.getNoOfFactors()).put("IS_ENROLLED", token.isEnrolled())
                .put("POLICY_VALUES", policyValues == null ? new JSONObject() : policyValues);
    }

    public static JSONObject constructSSOAppsLoginMFAProps(EnrollmentToken token, JSONObject request, JSONObject policyValues) {
        return constructLoginMFAProps(token, request, policyValues).put("IS_SSO_APPS_MFA", true);
    }

    /** Whether a user whose password must change may change it while signing in (the request names a user). */
    public static boolean isUserAllowedToChangePwd(javax.servlet.http.HttpServletRequest request) {
        return request.getParameter("j_username") != null || request.getSession().getAttribute("IS_UMCP_REQUEST") != null;
    }
}
