// Stands in for the self-service product's mobile helpers (com.calvodex.adssp.server.mobile.MobileUtil): the product's own
// com.adventnet.sym.adsm.common.server.mobile.MobileUtil, which this extends, plus the device id of the mobile app.
package com.calvodex.adssp.server.mobile;

import javax.servlet.http.HttpServletRequest;

public class MobileUtil extends com.adventnet.sym.adsm.common.server.mobile.MobileUtil {
    /** The app's device id header (X-Device-Id, else deviceId parameter). */
    public static String getDeviceID(HttpServletRequest request) {
        String id = request.getHeader("X-Device-Id");
        return id != null ? id : request.getParameter("deviceId");
    }

    public static String getDeviceUniqueID(HttpServletRequest request) {
        String id = request.getHeader("X-Device-Unique-Id");
        return id != null ? id : getDeviceID(request);
    }

    /** Duo's v4 (redirect) flow in the app: from app builds 158 (Android) / 155 (iOS). */
    public static boolean isDuoV4SupportedForNativeApp(HttpServletRequest request) {
        return Boolean.TRUE.equals(isThisFeatureSupported(request, 158L, 155L));
    }

    public static boolean isOneAuthTokenHashSupportedNativeApp(HttpServletRequest request) {
        return Boolean.TRUE.equals(isThisFeatureSupported(request, 150L, 147L));
    }

    /** A mobile request that is to be sent on to the mobile pages. */
    public static boolean isMobileForward(HttpServletRequest request) {
        return isMobileAccess(request) && !"false".equalsIgnoreCase(request.getParameter("mobileForward"));
    }

    /** Whether the app may use the directory (AD) features: an app request of a build that supports them. */
    public static boolean isADEnable(HttpServletRequest request) {
        return isNativeApp(request);
    }
}
