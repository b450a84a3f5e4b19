package com.adventnet.sym.adsm.common.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.adsm.common.server.configuration.IdentityVerifyHandler;
import com.adventnet.sym.adsm.common.server.tfa.MobileOneAuthHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.UserUtil;
import com.calvodex.adssp.server.configuration.mfa.MFAConfigurationHandler;
import com.calvodex.adssp.server.selfservice.enrollment.EnrollmentToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

/**
 * Enrollment of self-service users in the verification methods. A login's enrollment state is its
 * SSPUserPropertyMap row (REGISTRATION_STATUS 1 enrolled, IS_PARTIALLY_ENROLLED, ENROLLMENT_TYPE the
 * bits of EnrollUtil); what it is enrolled in is read from the data each method keeps: questions
 * (SSPBuildInQAMap, SSPCustomQAMap), secondary mail and mobile (EMAIL_ADDRESSES, MOBILE_NUMBERS of
 * the personal table), TOTP secrets (SSPMobileAuthenticator ...), app devices
 * (SSPMobileOneAuthEnrollment) and the per-method enrollments (SSPUserEnrollment, e.g. Duo).
 */
public class EnrollmentHandler extends com.calvodex.adssp.server.selfservice.enrollment.EnrollmentHandler
{
    private static final String PROPERTY_TABLE = "SSPUserPropertyMap";

    /** ENROLLMENT_TYPE bit of each MFAConfigurationHandler verification id (index = id). */
    private static final long[] TYPE_BITS = {0L, 2L, 4L, 8L, 8192L, 16L, 64L, 32L, 128L, 256L, 512L, 1024L, 2048L, 32768L, 4096L,
            16384L, 65536L, 262144L, 1048576L, 131072L, 524288L};

    /** "true" when the login is enrolled (REGISTRATION_STATUS 1). */
    public static String isEnrolled(Long loginId) throws Exception
    {
        Row row = propertyRow(loginId);
        return String.valueOf(row != null && row.get("REGISTRATION_STATUS") != null && ((Number) row.get("REGISTRATION_STATUS")).intValue() == 1);
    }

    /** The same, also kept for the app's response in the request (NATIVE_MFA_ENROLL_STATUS, a Boolean). */
    public static String isEnrolled(Long loginId, HttpServletRequest request) throws Exception
    {
        String enrolled = isEnrolled(loginId);
        request.setAttribute("NATIVE_MFA_ENROLL_STATUS", Boolean.valueOf(enrolled));
        return enrolled;
    }

    /** "true" when the login is enrolled or holds an enrollment in some method. */
    public static String isEnrolledForMFA(Long loginId, HttpServletRequest request) throws Exception
    {
        return String.valueOf("true".equals(isEnrolled(loginId)) || getEnrollmentType(loginId, null) != 0L);
    }

    /** Whether the session's policy asks for enrollment and the login has not yet enrolled all it asks for. */
    public static boolean getForceEnrollStatus(Long loginId, HttpServletRequest request) throws Exception
    {
        Long policyId = (Long) request.getSession().getAttribute("POLICY_ID");
        if (loginId == null || policyId == null || !isEnrollmentEnabled(policyId, loginId)) {
            return false;
        }
        return !getProductEnrollmentToken(loginId, policyId, new JSONObject()).isEnrolled();
    }

    /** Marks the login enrolled with the methods it now holds. */
    public static void setEnrolled(Long loginId, Long policyId) throws Exception
    {
        EnrollmentToken token = getProductEnrollmentToken(loginId, policyId, new JSONObject());
        saveState(loginId, getEnrollmentType(loginId, policyId), token.isPartiallyEnrolled() ? 1 : 0);
    }

    /** Enrolls the login in Duo; false when it was enrolled already and replace is not asked. */
    public static boolean setEnrolledforDuo(Long loginId, boolean replace) throws Exception
    {
        if (isDuoEnrollmentRegistered(loginId) && !replace) {
            return false;
        }
        register(loginId, MFAConfigurationHandler.DUO_VERIFICATION_ID, System.currentTimeMillis());
        return true;
    }

    /** The ENROLLMENT_TYPE bits of the methods the login is enrolled in (policyId unused: the data tells). */
    public static Long getEnrollmentType(Long loginId, Long policyId) throws Exception
    {
        long type = 0L;
        for (Long id : getEnrolledAuths(loginId)) {
            type |= id > 0 && id < TYPE_BITS.length ? TYPE_BITS[id.intValue()] : 0L;
        }
        type |= isUserQExist(loginId) ? 2L : 0L;
        type |= isVCSecMailRegistered(loginId) ? 4L : 0L;
        type |= isVCSecMobRegistered(loginId) ? 8L : 0L;
        type |= isMobAuthRegistered(loginId) ? 16L : 0L;
        type |= isMSAuthRegistered(loginId) ? 16384L : 0L;
        type |= isYKAuthRegistered(loginId) ? 32768L : 0L;
        type |= hasRow("SSPZohoOneAuthenticator", "LOGIN_ID", loginId) ? 65536L : 0L;
        type |= hasRow("SSPCustomTOTPEnrollment", "LOGIN_ID", loginId) ? 262144L : 0L;
        type |= hasRow("SSPFIDOUserEnrollmentVsCredential", "LOGIN_ID", loginId) ? 1048576L : 0L;
        // App modes: push, fingerprint, QR and TOTP bits (1 << 6 ... 1 << 9) are the type bits 256 ... 2048.
        type |= (MobileOneAuthHandler.getOneAuthEnrolledModes(null, loginId) >> 6 & 15L) << 8;
        return type;
    }

    /** Stores the login as enrolled with the given methods (ENROLLMENT_TYPE bits). */
    public static void updateEnrollmentType(Long loginId, Long enrollmentType) throws Exception
    {
        saveState(loginId, enrollmentType, null);
    }

    public static boolean isUserQExist(Long loginId) throws Exception
    {
        return hasRow("SSPBuildInQAMap", "USER_LOGIN_ID", loginId) || hasRow("SSPCustomQAMap", "USER_LOGIN_ID", loginId);
    }

    public static boolean isVCSecMailRegistered(Long loginId) throws Exception
    {
        return hasValue(loginId, "EMAIL_ADDRESSES");
    }

    public static boolean isVCSecMobRegistered(Long loginId) throws Exception
    {
        return hasValue(loginId, "MOBILE_NUMBERS");
    }

    /** A code can reach the user: a secondary mail or mobile, or a value of the domain's mail/mobile attributes. */
    public static boolean isVCRegistered(Long loginId, Long policyId, String logonName, String domainName) throws Exception
    {
        if (isVCSecMailRegistered(loginId) || isVCSecMobRegistered(loginId)) {
            return true;
        }
        Properties primary = SecondaryAttributesHandler.getNotificationAttributes(logonName, domainName);
        return !((List) primary.get("MAIL_IDS")).isEmpty() || !((List) primary.get("MOBILE_NUMBERS")).isEmpty();
    }

    public static boolean isDuoEnrollmentRegistered(Long loginId) throws Exception
    {
        return getEnrolledAuths(loginId).contains(MFAConfigurationHandler.DUO_VERIFICATION_ID);
    }

    public static boolean isMobAuthRegistered(Long loginId) throws Exception
    {
        return hasRow("SSPMobileAuthenticator", "LOGIN_ID", loginId);
    }

    public static boolean isMSAuthRegistered(Long loginId) throws Exception
    {
        return hasRow("SSPMicrosoftAuthenticator", "LOGIN_ID", loginId);
    }

    public static boolean isYKAuthRegistered(Long loginId) throws Exception
    {
        return hasRow("SSPYubiKeyEnrollment", "LOGIN_ID", loginId);
    }

    /**
     * The answers of the policy's directory questions are the user's values of their attributes: they exist
     * when some enabled question has one and every mandatory one has.
     */
    public static boolean isADMFAAnswersExist(String domainName, String logonName, Long policyId) throws Exception
    {
        List<String> attributes = new ArrayList<String>();
        List<String> mandatory = new ArrayList<String>();
        for (Object q : PolicyHandler.getMFAADSecurityQuestions(policyId, null)) {
            Object id = ((Properties) q).get("QUESTION_ID");
            DataObject d = CommonUtil.getPersistence().get("SSPADQuestions", new Criteria(Column.getColumn("SSPADQuestions", "QUESTION_ID"), id, QueryConstants.EQUAL));
            String attribute = (String) d.getFirstRow("SSPADQuestions").get("ATTRIB_LDAP_NAME");
            attributes.add(attribute);
            if (Boolean.TRUE.equals(((Properties) q).get("IS_MANDATORY"))) {
                mandatory.add(attribute);
            }
        }
        if (attributes.isEmpty()) {
            return false;
        }
        Properties domainProps = new Properties();
        domainProps.setProperty("DOMAIN_NAME", domainName);
        Properties values = UserUtil.getObjValList(logonName, domainProps, new ArrayList(attributes));
        boolean any = false;
        for (String attribute : attributes) {
            boolean answered = values.get(attribute) instanceof List && !((List) values.get(attribute)).isEmpty();
            if (!answered && mandatory.contains(attribute)) {
                return false;
            }
            any |= answered;
        }
        return any;
    }

    /** Whether the login is enrolled in the method (an IdentityVerifyHandler id); methods without enrollment count as enrolled. */
    public static boolean isRegistered(HttpServletRequest request, Long loginId, Long identityId, Long policyId, String domainName,
                                       String logonName) throws Exception
    {
        int id = identityId.intValue();
        switch (id) {
            case 1: return isUserQExist(loginId);
            case 2: return isVCRegistered(loginId, policyId, logonName, domainName);
            case 3: return isMobAuthRegistered(loginId);
            case 4: return isDuoEnrollmentRegistered(loginId);
            case 7: case 8: case 9: case 10:
                return "true".equals(MobileOneAuthHandler.getMobileAppAuthRegValues(loginId).optString(MobileOneAuthHandler.modeNames[id - 7]));
            case 12: return isADMFAAnswersExist(domainName, logonName, policyId);
            case 13: return isMSAuthRegistered(loginId);
            case 14: return isYKAuthRegistered(loginId);
            case 15: return hasRow("SSPZohoOneAuthenticator", "LOGIN_ID", loginId);
            case 17: return hasRow("SSPCustomTOTPEnrollment", "LOGIN_ID", loginId);
            case 19: return hasRow("SSPFIDOUserEnrollmentVsCredential", "LOGIN_ID", loginId);
            default: return true;
        }
    }

    /** Per method of the policy, whether it is enabled and the login is enrolled in it; isIdentityForced when some method is mandatory. */
    public static JSONObject getEnrollmentData(String loginName, String domainName, Long loginId, Long policyId, HttpServletRequest request)
            throws Exception
    {
        JSONObject enabled = IdentityVerifyHandler.getMFAModuleFlagValues(policyId);
        String[][] keys = {{"isSQAReg", "SECURITY_QA_AUTH", "1"}, {"isVCReg", "VERIFICATION_CODE", "2"}, {"isAuthReg", "ENABLE_MOBILE_AUTH", "3"},
                {"isDuoReg", "DUO_WEB", "4"}, {"isRSAReg", "RSA", "5"}, {"isRadiusReg", "RADIUS", "6"}, {"isPushReg", "PUSH_NOTIFICATION_AUTH", "7"},
                {"isFingerprintReg", "FINGER_PRINT_AUTH", "8"}, {"isQRReg", "QR_CODE_AUTH", "9"}, {"isTotpReg", "TOTP_AUTH", "10"},
                {"isSAMLIDPAuthReg", "SAML_IDP_AUTH", "11"}, {"isADQuestionsReg", "AD_SECURITY_QUESTION", "12"}, {"isMSReg", "MS_AUTH", "13"},
                {"isYKAuthReg", "YK_AUTH", "14"}};
        JSONObject data = new JSONObject();
        for (String[] k : keys) {
            data.put(k[0], "1".equals(enabled.optString(k[1]))
                    && isRegistered(request, loginId, Long.valueOf(k[2]), policyId, domainName, loginName));
        }
        data.put("isIdentityForced", !IdentityVerifyHandler.getMandatoryVerifyList(policyId, request, false).isEmpty());
        return data;
    }

    /** Notes in the session the method enrolled in this request (read by the enrollment acknowledgement). */
    public static void setAuthList(HttpSession session, Long authId)
    {
        addToList(session, "authList", authId);
    }

    public static void setAuthListFailure(HttpSession session, Long authId)
    {
        addToList(session, "authListFailure", authId);
    }

    /** Records the request's app device for the login, with the app modes asked for ("1") added to those it had. */
    public static void registerMobileOneAuth(HttpServletRequest request, Long loginId) throws Exception
    {
        String token = (String) request.getAttribute("ONE_AUTH_UNIQUE_TOKEN");
        String deviceId = request.getParameter("DEVICE_ID") != null ? request.getParameter("DEVICE_ID")
                : com.calvodex.adssp.server.mobile.MobileUtil.getDeviceID(request);
        if (deviceId == null) {
            deviceId = token;
        }
        MobileOneAuthHandler.checkOneAuthEnrollment(loginId, deviceId);
        Criteria c = new Criteria(Column.getColumn(MobileOneAuthHandler.SSPMOBILEONEAUTH, "USER_LOGIN_ID"), loginId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn(MobileOneAuthHandler.SSPMOBILEONEAUTH, "DEVICE_ID"), deviceId, QueryConstants.EQUAL));
        DataObject d = CommonUtil.getPersistence().get(MobileOneAuthHandler.SSPMOBILEONEAUTH, c);
        Row row = d.isEmpty() ? new Row(MobileOneAuthHandler.SSPMOBILEONEAUTH) : d.getFirstRow(MobileOneAuthHandler.SSPMOBILEONEAUTH);
        long modes = row.get("ENROLLED_MODES") == null ? 0L : (Long) row.get("ENROLLED_MODES");
        for (int i = 0; i < MobileOneAuthHandler.modeNames.length; i++) {
            if ("1".equals(request.getParameter(MobileOneAuthHandler.modeNames[i]))) {
                modes |= MobileOneAuthHandler.modeIds[i];
            }
        }
        row.set("UNIQUE_TOKEN", token);
        row.set("ENROLLED_MODES", modes);
        if (d.isEmpty()) {
            row.set("USER_LOGIN_ID", loginId);
            row.set("DEVICE_ID", deviceId);
            d = new WritableDataObject();
            d.addRow(row);
            CommonUtil.getPersistence().add(d);
        } else {
            d.updateRow(row);
            CommonUtil.getPersistence().update(d);
        }
    }

    /** The names (text keys) of the session policy's methods the login is enrolled in (ENROLLED) and still has to enrol in (YET_TO_ENROLL). */
    public static Hashtable getEnrollmentMethodsStatus(Long loginId, HttpServletRequest request) throws Exception
    {
        Long policyId = (Long) request.getSession().getAttribute("POLICY_ID");
        EnrollmentToken token = getProductEnrollmentToken(loginId, policyId, new JSONObject());
        JSONObject names = MFAConfigurationHandler.getAuthenticatorDetails();
        ArrayList enrolled = new ArrayList();
        ArrayList yetToEnroll = new ArrayList();
        boolean factorsMissing = token.getEnrolledAuths().size() < token.getNoOfFactors();
        for (Long id : token.getEnabledAuths()) {
            String name = names.has(String.valueOf(id)) ? names.getJSONObject(String.valueOf(id)).getString("AUTHENTICATOR_DISPLAY_NAME") : String.valueOf(id);
            if (token.getEnrolledAuths().contains(id)) {
                enrolled.add(name);
            } else if (factorsMissing || token.getMandatoryAuths().contains(id)) {
                yetToEnroll.add(name);
            }
        }
        Hashtable status = new Hashtable();
        status.put("ENROLLED", enrolled);
        status.put("YET_TO_ENROLL", yetToEnroll);
        return status;
    }

    private static void addToList(HttpSession session, String attribute, Long authId)
    {
        List<Long> ids = (List<Long>) session.getAttribute(attribute);
        if (ids == null) {
            ids = new ArrayList<Long>();
        }
        if (!ids.contains(authId)) {
            ids.add(authId);
        }
        session.setAttribute(attribute, ids);
    }

    private static Row propertyRow(Long loginId) throws Exception
    {
        if (loginId == null) {
            return null;
        }
        DataObject d = CommonUtil.getPersistence().get(PROPERTY_TABLE, new Criteria(Column.getColumn(PROPERTY_TABLE, "USER_LOGIN_ID"), loginId, QueryConstants.EQUAL));
        return d.isEmpty() ? null : d.getFirstRow(PROPERTY_TABLE);
    }

    /** Writes the login's state row: enrolled, the type given, partial when known (null keeps it). */
    private static void saveState(Long loginId, Long enrollmentType, Integer partial) throws Exception
    {
        DataObject d = CommonUtil.getPersistence().get(PROPERTY_TABLE, new Criteria(Column.getColumn(PROPERTY_TABLE, "USER_LOGIN_ID"), loginId, QueryConstants.EQUAL));
        long now = System.currentTimeMillis();
        Row row = d.isEmpty() ? new Row(PROPERTY_TABLE) : d.getFirstRow(PROPERTY_TABLE);
        row.set("ENROLLMENT_TYPE", enrollmentType);
        row.set("REGISTRATION_STATUS", 1);
        if (partial != null) {
            row.set("IS_PARTIALLY_ENROLLED", partial);
        }
        if (d.isEmpty()) {
            row.set("USER_LOGIN_ID", loginId);
            row.set("ENROLLED_TIME", now);
            d = new WritableDataObject();
            d.addRow(row);
            CommonUtil.getPersistence().add(d);
        } else {
            row.set("MODIFIED_TIME", now);
            d.updateRow(row);
            CommonUtil.getPersistence().update(d);
        }
    }

    private static boolean hasRow(String table, String column, Long loginId) throws Exception
    {
        return !CommonUtil.getPersistence().get(table, new Criteria(Column.getColumn(table, column), loginId, QueryConstants.EQUAL)).isEmpty();
    }

    /** Whether the personal column (a comma list, "-" for an empty place) holds a value. */
    private static boolean hasValue(Long loginId, String column) throws Exception
    {
        Object list = UserUtil.getUserPersonal(loginId, new ArrayList(Arrays.asList(column))).get(column);
        if (list != null) {
            for (String value : list.toString().split(",")) {
                if (!value.trim().isEmpty() && !"-".equals(value.trim())) {
                    return true;
                }
            }
        }
        return false;
    }
}
