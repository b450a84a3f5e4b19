// Stands in for the directory products' newer common helpers (com.calvodex.ads.fw.common.util.CommonUtil): the same
// persistence, product details and settings as com.calvodex.ads.fw.util.CommonUtil, which it hands on to.
package com.calvodex.ads.fw.common.util;

import com.adventnet.persistence.Persistence;

import java.util.Properties;

public class CommonUtil {

    public static Persistence getPersistence() {
        return com.calvodex.ads.fw.util.CommonUtil.getPersistence();
    }

    public static String getProductName() {
        return com.calvodex.ads.fw.util.CommonUtil.getProductName();
    }

    public static String getApplicationDomainName() {
        return com.calvodex.ads.fw.util.CommonUtil.getApplicationDomainName();
    }

    public static boolean isDemo() {
        return com.calvodex.ads.fw.util.CommonUtil.isDemo();
    }

    public static Properties getProductDetails() {
        return com.calvodex.ads.fw.util.CommonUtil.getProductDetails();
    }
}
