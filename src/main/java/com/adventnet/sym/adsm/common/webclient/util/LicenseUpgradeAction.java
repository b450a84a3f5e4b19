package com.adventnet.sym.adsm.common.webclient.util;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Applies an uploaded license file. No license issuer is available to verify a file, so no file is
 * accepted: every upgrade is refused and the license in force stays as it is.
 */
public final class LicenseUpgradeAction {

    private static final Logger LOGGER = Logger.getLogger(LicenseUpgradeAction.class.getName());

    private LicenseUpgradeAction() {
    }

    public static boolean upgradeLicense(HttpServletRequest request, String licensePath) {
        return refuse(licensePath);
    }

    public static boolean upgradeAD360License(HttpServletRequest request, String licensePath) {
        return refuse(licensePath);
    }

    private static boolean refuse(String licensePath) {
        LOGGER.log(Level.INFO, "License file {0} not applied: it cannot be verified", licensePath == null ? null : new File(licensePath).getName());
        return false;
    }
}
