// Stands in for the directory products' licence manager (com.calvodex.ads.fw.license.LicenseManager). Its licence server
// is not here: it answers as one that always refuses. No licence content is taken or applied, the product runs under
// the free licence (type F, no components, no licence code), and a parent product's licence is not taken.
package com.calvodex.ads.fw.license;

import com.calvodex.ads.fw.util.CommonUtil;

import java.io.File;

import org.json.JSONObject;

public class LicenseManager {

    public LicenseManager() {
    }

    /** A manager for an uploaded licence; the refusing server accepts none, so there is no file to apply. */
    public LicenseManager(String productName, String licenseContent) {
    }

    /** The licence file to apply: none, as the refusing server accepted no licence. */
    public String getLicenseFileLocation() {
        return null;
    }

    /** The free licence: LICENSE_TYPE_CODE F, LICENSE_TYPE Free, no components. */
    public static JSONObject getLicenseDetails() {
        return new JSONObject().put("LICENSE_TYPE_CODE", "F").put("LICENSE_TYPE", "Free").put("COMPONENT_DETAILS", new JSONObject());
    }

    /** The free licence has no licence code. */
    public static String getLicenseCode() {
        return "";
    }

    public static boolean storeParentAppLicense(String license) {
        return false;
    }

    public static boolean storeParentAppLicense(File licenseFile) {
        return false;
    }

    public static boolean applyParentAppLicense() {
        return false;
    }

    /** Nothing was stored, so there is nothing to remove. */
    public static void purgeParentAppLicenseFile() {
    }

    /** Lets the licence-expiry mail go out again (product parameter LICENSE_EXPIRY_MAIL_SENT). */
    public static void resetSentExpiryMail() {
        Long productId = CommonUtil.getProductId();
        if (productId != null) {
            CommonUtil.setProductParamValue(productId.toString(), "LICENSE_EXPIRY_MAIL_SENT", "false");
        }
    }
}
