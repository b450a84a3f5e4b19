package com.adventnet.sym.adsm.common.server.delegation;

/**
 * The list of technicians allowed to sign in without the second factor. This product keeps no such list
 * (no table or setting holds one), so nobody skips the second factor.
 */
public class ADMPSkipTwoFactorHandler {

    public static boolean isSkipTwoFactorAuthEnabled(String loginName, String domainName) {
        return false;
    }
}
