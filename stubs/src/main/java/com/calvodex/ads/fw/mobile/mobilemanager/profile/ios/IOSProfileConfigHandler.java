// Stands in for the directory products' iOS profile settings (com.calvodex.ads.fw.mobile.mobilemanager.profile.ios.IOSProfileConfigHandler):
// mobile device management is configured when product parameter MPM_CONFIGURED is true; an external MDM server when
// product parameter EXTERNAL_MDM_SERVER_URL is set.
package com.calvodex.ads.fw.mobile.mobilemanager.profile.ios;

import com.calvodex.ads.fw.util.CommonUtil;

public class IOSProfileConfigHandler {

    public static boolean isMPMConfigured() {
        return "true".equalsIgnoreCase(CommonUtil.getProductParamValue("MPM_CONFIGURED"));
    }

    public static boolean isExternalMDMServerConfigured() {
        String url = CommonUtil.getProductParamValue("EXTERNAL_MDM_SERVER_URL");
        return url != null && !url.trim().isEmpty();
    }
}
