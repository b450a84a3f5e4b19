package com.adventnet.appmanager.util;

/**
 * Real-browser monitors: the devices they imitate and the browser identity (user agent) they send.
 */
public class RBMConstants
{
    public enum RBM_DEVICE_TYPES
    {
        RBM_DEVICE_TYPES_DESKTOP_SMALL("desktop_small"),//No I18N
        RBM_DEVICE_TYPES_DESKTOP_MEDIUM("desktop_medium"),//No I18N
        RBM_DEVICE_TYPES_DESKTOP_LARGE("desktop_large"),//No I18N
        RBM_DEVICE_TYPES_MOBILE("mobile"),//No I18N
        RBM_DEVICE_TYPES_TABLET("tablet");//No I18N

        private final String deviceType;

        RBM_DEVICE_TYPES(String deviceType)
        {
            this.deviceType = deviceType;
        }

        public String getDeviceType()
        {
            return deviceType;
        }
    }

    /** The user agent for the device type and browser (2 Chrome, 4 Firefox, others Chrome). */
    public static String getRbmUserAgent(String deviceType, int browserType)
    {
        boolean mobile = RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_MOBILE.getDeviceType().equals(deviceType);
        boolean tablet = RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_TABLET.getDeviceType().equals(deviceType);
        if (browserType == 4)
        {
            if (mobile || tablet)
            {
                return "Mozilla/5.0 (Android 14; Mobile; rv:128.0) Gecko/128.0 Firefox/128.0";//No I18N
            }
            return "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:128.0) Gecko/20100101 Firefox/128.0";//No I18N
        }
        if (mobile)
        {
            return "Mozilla/5.0 (Linux; Android 14; Pixel 8) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Mobile Safari/537.36";//No I18N
        }
        if (tablet)
        {
            return "Mozilla/5.0 (Linux; Android 14; SM-X710) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36";//No I18N
        }
        return "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36";//No I18N
    }
}
