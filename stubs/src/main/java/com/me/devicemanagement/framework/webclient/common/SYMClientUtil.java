/* Stand-in for the framework class com.me.devicemanagement.framework.webclient.common.SYMClientUtil. */
package com.me.devicemanagement.framework.webclient.common;

import java.util.regex.Pattern;

public class SYMClientUtil {

    private static final Pattern IPV4 = Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /** Whether the text is an IPv4 address in dotted form. */
    public static boolean isIPAddress(String text) {
        return text != null && IPV4.matcher(text.trim()).matches();
    }
}
