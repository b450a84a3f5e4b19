// Stands in for the directory products' forced password change settings (com.calvodex.ads.fw.onpremise.resetpassword.ForcePasswordResetUtil):
// product parameters named FORCE_PWD_RESET.<name>.
package com.calvodex.ads.fw.onpremise.resetpassword;

import com.calvodex.ads.fw.util.CommonUtil;

public class ForcePasswordResetUtil {

    private static final String PREFIX = "FORCE_PWD_RESET.";

    public static String getResetPasswordParamValue(String name) {
        return CommonUtil.getProductParamValue(PREFIX + name);
    }

    public static void setResetPasswordParamValue(String productId, String name, String value) {
        CommonUtil.setProductParamValue(productId, PREFIX + name, value);
    }
}
