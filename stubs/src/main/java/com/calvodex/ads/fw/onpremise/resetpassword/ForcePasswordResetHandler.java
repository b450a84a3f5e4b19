// Stands in for the directory products' forced change of built-in passwords (com.calvodex.ads.fw.onpremise.resetpassword.ForcePasswordResetHandler):
// the product's built-in accounts (ProductDataProvider.getAllDefaultAccounts) ship with the password "admin"; a password
// still equal to it (checked against AaaPassword's salted hash) has not been changed. The change is forced unless
// the setting FORCE_DEFAULT_PASSWORD_CHANGE is false.
package com.calvodex.ads.fw.onpremise.resetpassword;

import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.util.ADSObjectBuilder;
import com.calvodex.ads.fw.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForcePasswordResetHandler {

    private static final String DEFAULT_PASSWORD = "admin";
    private static final String SERVICE = "System";

    public static boolean forceUsersToChangePassword() {
        return !"false".equalsIgnoreCase(ForcePasswordResetUtil.getResetPasswordParamValue("FORCE_DEFAULT_PASSWORD_CHANGE"));
    }

    /** Whether the account is one of the product's built-in accounts. */
    public static boolean isDefaultAccount(String loginName, String domainName) throws Exception {
        if (domainName == null || !domainName.equalsIgnoreCase(CommonUtil.getApplicationDomainName())) {
            return false;
        }
        JSONArray accounts = ADSObjectBuilder.getInstance().getProductDataProviderImpl().getAllDefaultAccounts();
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).optString("USER_NAME").equalsIgnoreCase(loginName)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the built-in account (USER_NAME) no longer has the shipped password. */
    public static boolean isDefaultPasswordChanged(JSONObject account) throws Exception {
        DataObject accountDO = AuthDBUtil.getAccountDO(account.getString("USER_NAME"), SERVICE, CommonUtil.getApplicationDomainName());
        if (accountDO == null || !accountDO.containsTable("AaaPassword")) {
            return true;
        }
        Row pwd = accountDO.getFirstRow("AaaPassword");
        String stored = (String) pwd.get("PASSWORD");
        return stored == null || !stored.equals(AuthUtil.getEncryptedPassword(DEFAULT_PASSWORD, (String) pwd.get("SALT"), (String) pwd.get("ALGORITHM")));
    }

    /** Whether the built-in admin account's password was changed (true when there is no such account). */
    public static boolean isDefaultAdminPasswordChanged() {
        try {
            return isDefaultPasswordChanged(new JSONObject().put("USER_NAME", "admin"));
        } catch (Exception e) {
            return false;
        }
    }
}
