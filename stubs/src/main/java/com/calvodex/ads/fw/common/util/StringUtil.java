// Stands in for the directory products' string helpers (com.calvodex.ads.fw.common.util.StringUtil).
package com.calvodex.ads.fw.common.util;

public class StringUtil {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
