// Stands in for the directory products' single sign-out (com.calvodex.ads.fw.sso.cookie.SSOutHandler): on when product
// parameter SSOUT_ENABLED is true.
package com.calvodex.ads.fw.sso.cookie;

import com.calvodex.ads.fw.util.CommonUtil;

public class SSOutHandler {

    public static boolean isSSOutEnabled() {
        return "true".equalsIgnoreCase(CommonUtil.getProductParamValue("SSOUT_ENABLED"));
    }
}
