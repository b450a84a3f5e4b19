// Stands in for the self-service product's administrator password handling (com.calvodex.adssp.server.admin.ChangePasswordHandler): the
// built-in administrator must change the password at next sign-in while FORCE_ADMIN_PASSWORD_RESET is "true".
package com.calvodex.adssp.server.admin;

import com.calvodex.adssp.server.util.ADSSPPersUtil;

public class ChangePasswordHandler {
    /** Requires the administrator to change the password at next sign-in. */
    public static void mandateForceResetPassword() throws Exception {
        ADSSPPersUtil.updateSyMParameter("FORCE_ADMIN_PASSWORD_RESET", "true");
    }

    /** Clears the requirement once the administrator changed the password. */
    public static void handleForceResetPassword() throws Exception {
        if (ADSSPPersUtil.getSymParamInBool("FORCE_ADMIN_PASSWORD_RESET") && ADSSPPersUtil.getSymParamInBool("IS_PASSWORD_CHANGED")) {
            ADSSPPersUtil.updateSyMParameter("FORCE_ADMIN_PASSWORD_RESET", "false");
        }
    }
}
