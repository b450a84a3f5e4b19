// Stands in for the directory products' two-factor sign-in settings (com.calvodex.ads.fw.authentication.twofactor.ADSTwoFactorHandler):
// on when product parameter TFA_ENABLED is true; a factor's class is product parameter TFA_AUTHENTICATOR_<provider>.
// Enrolments are rows of ADSTFAEnrollment (USER_ID, LOGIN_NAME, DOMAIN_NAME, PROVIDER_NAME) and backup codes rows of
// ADSTFABackupCodes (USER_ID, LOGIN_NAME, DOMAIN_NAME, CODE_HASH, IS_USED), through the data layer.
package com.calvodex.ads.fw.authentication.twofactor;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ADSTwoFactorHandler {

    private static Criteria user(String table, String loginName, String domainName) {
        return new Criteria(Column.getColumn(table, "LOGIN_NAME"), loginName, 0, false)
                .and(new Criteria(Column.getColumn(table, "DOMAIN_NAME"), domainName, 0, false));
    }

    public static Boolean isTwoFactorAuthEnabled() {
        return "true".equalsIgnoreCase(CommonUtil.getProductParamValue("TFA_ENABLED"));
    }

    public static JSONObject getTwoFactorAuthUserDetails(String loginName, String domainName) throws Exception {
        return getTwoFactorAuthUserDetails(loginName, domainName, null);
    }

    /** IS_ENROLLED, and for an enrolled user its PROVIDERS. */
    public static JSONObject getTwoFactorAuthUserDetails(String loginName, String domainName, String providerName) throws Exception {
        Criteria criteria = user("ADSTFAEnrollment", loginName, domainName);
        if (providerName != null) {
            criteria = criteria.and(new Criteria(Column.getColumn("ADSTFAEnrollment", "PROVIDER_NAME"), providerName, 0));
        }
        DataObject dataObject = DataAccess.get("ADSTFAEnrollment", criteria);
        JSONArray providers = new JSONArray();
        Iterator it = dataObject.getRows("ADSTFAEnrollment");
        while (it.hasNext()) {
            providers.put(((Row) it.next()).get("PROVIDER_NAME"));
        }
        return new JSONObject().put("IS_ENROLLED", providers.length() > 0).put("PROVIDERS", providers);
    }

    public static boolean isUserEnrolledInTFA(String loginName, String domainName) throws Exception {
        return getTwoFactorAuthUserDetails(loginName, domainName).getBoolean("IS_ENROLLED");
    }

    public static boolean isBackupVerificationCodeConfigured(String loginName, String domainName) throws Exception {
        return !DataAccess.get("ADSTFABackupCodes", user("ADSTFABackupCodes", loginName, domainName)).isEmpty();
    }

    /** Whether the user has an unused backup code left. */
    public static boolean isBackupVerificationCodeAccessible(String loginName, String domainName) throws Exception {
        Iterator it = DataAccess.get("ADSTFABackupCodes", user("ADSTFABackupCodes", loginName, domainName)).getRows("ADSTFABackupCodes");
        while (it.hasNext()) {
            if (!Boolean.TRUE.equals(((Row) it.next()).get("IS_USED"))) {
                return true;
            }
        }
        return false;
    }

    /** Removes the users' enrolments and backup codes. */
    public static void deleteUserEnrollment(JSONArray userIds) throws Exception {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < userIds.length(); i++) {
            ids.add(userIds.getLong(i));
        }
        if (ids.isEmpty()) {
            return;
        }
        DataAccess.delete(new Criteria(Column.getColumn("ADSTFAEnrollment", "USER_ID"), ids.toArray(), 8));
        DataAccess.delete(new Criteria(Column.getColumn("ADSTFABackupCodes", "USER_ID"), ids.toArray(), 8));
    }

    public static String getTwoFactorAuthClassName(String providerName) {
        return CommonUtil.getProductParamValue("TFA_AUTHENTICATOR_" + providerName);
    }
}
