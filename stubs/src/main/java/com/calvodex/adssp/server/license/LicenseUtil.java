// Stands in for the self-service product's licence helpers (com.calvodex.adssp.server.license.LicenseUtil),
// answering as a licence server that always refuses.
package com.calvodex.adssp.server.license;

public class LicenseUtil {

    /** No licence seat is granted, so none is consumed: answers false. */
    public static boolean consumeDefaultUserLicenseIfNot(Long loginId) {
        return false;
    }

    public static boolean consumeDefaultUserLicenseIfNot(Long loginId, Long componentId) {
        return false;
    }

    public static boolean isUserLicensedForSSPR(Long loginId) {
        return false;
    }

    public static boolean isUserLicensedForSSPR(String userName, String domainName) {
        return false;
    }

    public static boolean isPSSModulePurchased() {
        return false;
    }

    public static boolean isEAEnabled() {
        return false;
    }

    /** With no licence granted the product is the free tool. */
    public static boolean isFreeToolModule() {
        return true;
    }

    public static String getPurchasedUserCountDisplayName() {
        return "0";
    }

    /** A licence file cannot be applied without the licence server: answers the failure. */
    public static String upgradeLicense(Object request, String licenseFileLocation) {
        return "adssp.license.upgrade.failed";
    }
}
