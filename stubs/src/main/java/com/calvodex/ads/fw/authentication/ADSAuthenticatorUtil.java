// Stands in for the directory products' account checks (com.calvodex.ads.fw.authentication.ADSAuthenticatorUtil): tells
// from an account's rows (AaaAccount, AaaPassword, AaaUserStatus, AaaPasswordStatus) whether it may sign in.
package com.calvodex.ads.fw.authentication;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import javax.security.auth.login.LoginException;

public class ADSAuthenticatorUtil {

    public static boolean isValidAccount(DataObject accountDO) throws LoginException {
        if (accountDO == null || !accountDO.containsTable("AaaAccount")) {
            throw new LoginException("ads.login.authentication_error_no_such_account");
        }
        if (!accountDO.containsTable("AaaPassword")) {
            throw new LoginException("ads.login.authentication_error_no_password");
        }
        isUserDisabled(accountDO);
        try {
            Row status = accountDO.getFirstRow("AaaPasswordStatus");
            if (status != null && "BADLOGIN".equalsIgnoreCase(String.valueOf(status.get("STATUS")))) {
                throw new LoginException("ads.login.authentication_error_account_locked");
            }
        } catch (LoginException e) {
            throw e;
        } catch (Exception e) {
            throw new LoginException("ads.login.authentication_error_no_such_account");
        }
        return true;
    }

    /** Throws when the account's user is disabled; false otherwise. */
    public static boolean isUserDisabled(DataObject accountDO) throws LoginException {
        try {
            Row status = accountDO.containsTable("AaaUserStatus") ? accountDO.getFirstRow("AaaUserStatus") : null;
            if (status != null && "DISABLED".equalsIgnoreCase(String.valueOf(status.get("STATUS")))) {
                throw new LoginException("ads.login.authentication_error_user_is_disabled");
            }
        } catch (LoginException e) {
            throw e;
        } catch (Exception e) {
            throw new LoginException("ads.login.authentication_error_no_such_account");
        }
        return false;
    }
}
