// Stands in for the self-service product's licence manager (com.calvodex.adssp.server.license.LicenseManager). Its
// licence server is not here: it answers as one that always refuses, so no module is licensed, the product
// version is 0, and no licence file is applied.
package com.calvodex.adssp.server.license;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class LicenseManager {

    /** The product's licensable modules, in the licence's order. */
    public static final List<String> TOTAL_COMPONENTS = Collections.unmodifiableList(Arrays.asList(
            "PasswordSelfService", "DirectoryUpdate", "SSPR", "GINA_SSPR", "ENDPOINT_MFA", "CLOUD_APPS_MFA"));

    private static final LicenseManager INSTANCE = new LicenseManager();

    public LicenseManager() {
    }

    /** A manager for a licence's content; the refusing server grants nothing whatever the content. */
    public LicenseManager(String productName, String licenseContent) {
    }

    public static LicenseManager getInstance() {
        return INSTANCE;
    }

    public boolean isModuleLicensed(String module) {
        return false;
    }

    /** A property of a licensed module; none, as nothing is licensed. */
    public String getLicenseProperty(String module, String property) {
        return null;
    }

    /** The licensed product version; 0 when nothing is licensed. */
    public double getLicenseProductVersion(String module) {
        return 0.0d;
    }

    /** With no licence granted the product runs as the free tool. */
    public boolean isFreeTool() {
        return true;
    }

    public void resetValues() {
    }

    public String getLicenseFileLocation() {
        return null;
    }

    /** {"LICENSE_TYPE": "Free", "MODULES": {}} as the refusing server answers. */
    public static JSONObject getLicenseDetails() {
        return new JSONObject().put("LICENSE_TYPE", "Free").put("MODULES", new JSONObject());
    }

    /** A parent product's licence is not taken: answers false. */
    public static boolean storeParentAppLicense(String license) {
        return false;
    }

    public static boolean applyParentAppLicense() {
        return false;
    }

    public static void purgeParentAppLicenseFile() {
    }

    public static void resetSentExpiryMail() {
    }
}
