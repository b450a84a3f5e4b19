// Stands in for the directory products' licence promotions (com.calvodex.ads.fw.license.promotion.LicensePromotionHandler):
// after a licence change, the components that the licence now grants and did not before are kept as JSON in product
// parameter LICENSE_NEW_COMPONENTS (shown to the user as new); with the refusing licence server this stays empty.
package com.calvodex.ads.fw.license.promotion;

import com.calvodex.ads.fw.license.LicenseManager;
import com.calvodex.ads.fw.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class LicensePromotionHandler {

    public static void updatePromotionComponents(boolean isParentAppLicense, JSONObject previousDetails) {
        JSONObject before = previousDetails == null ? null : previousDetails.optJSONObject("COMPONENT_DETAILS");
        JSONObject now = LicenseManager.getLicenseDetails().optJSONObject("COMPONENT_DETAILS");
        JSONArray added = new JSONArray();
        if (now != null) {
            for (String component : now.keySet()) {
                if (before == null || !before.has(component)) {
                    added.put(component);
                }
            }
        }
        Long productId = CommonUtil.getProductId();
        if (productId != null) {
            CommonUtil.setProductParamValue(productId.toString(), "LICENSE_NEW_COMPONENTS", added.toString());
        }
    }
}
