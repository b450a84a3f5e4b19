// Stands in for the directory products' privacy settings (com.calvodex.ads.fw.privacy.PrivacyHandler): kept as product
// parameters (IS_PRIVACY_ENABLED ...).
package com.calvodex.ads.fw.privacy;

import com.calvodex.ads.fw.util.CommonUtil;

import org.json.JSONObject;

public class PrivacyHandler {

    private static final PrivacyHandler INSTANCE = new PrivacyHandler();

    public static PrivacyHandler getInstance() {
        return INSTANCE;
    }

    public void updatePrivacyDetails(JSONObject details) {
        Long productId = CommonUtil.getProductId();
        if (productId == null) {
            throw new IllegalStateException("The product is not registered in ADSProducts");
        }
        for (String key : details.keySet()) {
            CommonUtil.setProductParamValue(productId.toString(), key, String.valueOf(details.get(key)));
        }
    }
}
