package com.adventnet.sym.adsm.common.server.util;

/**
 * Helpers on directory names.
 */
public class DirectoryObjectUtil {

    /** The container of the object the DN names (the DN less its first part), or "" when it has none. */
    public static String getOUNameFromDN(String dn) {
        if (dn == null) {
            return "";
        }
        for (int i = 0; i < dn.length(); i++) {
            if (dn.charAt(i) == '\\') {
                i++;
            } else if (dn.charAt(i) == ',') {
                return dn.substring(i + 1);
            }
        }
        return "";
    }
}
