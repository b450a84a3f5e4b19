// Stands in for the directory products' directory account checks (com.calvodex.ads.fw.authentication.UserUtil): tells
// from a user's directory attributes (each a list of values: userAccountControl, lockoutTime, accountExpires) whether
// the account may sign in, and throws the reason when it may not.
package com.calvodex.ads.fw.authentication;

import java.util.List;
import java.util.Properties;

import javax.security.auth.login.LoginException;

public class UserUtil {

    private static final long ACCOUNTDISABLE = 0x2L;
    private static final long NEVER_EXPIRES = 0x7FFFFFFFFFFFFFFFL;
    /** 100 ns intervals between 1601-01-01 and 1970-01-01. */
    private static final long FILETIME_EPOCH_OFFSET = 116444736000000000L;

    public static boolean isValidUserAccount(Properties user, String domainName) throws LoginException {
        long control = first(user, "userAccountControl");
        if ((control & ACCOUNTDISABLE) != 0) {
            throw new LoginException("ads.login.authentication_error_user_is_disabled");
        }
        if (first(user, "lockoutTime") > 0) {
            throw new LoginException("ads.login.authentication_error_account_locked");
        }
        long expires = first(user, "accountExpires");
        if (expires != 0 && expires != NEVER_EXPIRES) {
            long expiresMillis = (expires - FILETIME_EPOCH_OFFSET) / 10000L;
            if (expiresMillis < System.currentTimeMillis()) {
                throw new LoginException("ads.login.authentication_error_account_expired");
            }
        }
        return true;
    }

    private static long first(Properties user, String attribute) {
        Object value = user.get(attribute);
        if (value instanceof List) {
            value = ((List<?>) value).isEmpty() ? null : ((List<?>) value).get(0);
        }
        try {
            return value == null ? 0L : Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
