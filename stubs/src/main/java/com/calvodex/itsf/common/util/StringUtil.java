// Stands in for the IT-service framework's string helpers (com.calvodex.itsf.common.util.StringUtil).
package com.calvodex.itsf.common.util;

public class StringUtil {
    /** Keeps the first keep characters and masks the rest with '*'. */
    public static String maskString(String s, int keep) {
        if (s == null || s.length() <= keep) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.substring(0, keep));
        for (int i = keep; i < s.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }
}
