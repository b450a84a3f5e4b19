/* Stand-in for the framework class com.me.devicemanagement.framework.server.util.DMIAMEncoder: encodes text for HTML
   and for SQL string literals. */
package com.me.devicemanagement.framework.server.util;

import com.adventnet.iam.xss.IAMEncoder;

public class DMIAMEncoder {

    public static String encodeHTML(String s) {
        return IAMEncoder.encodeHTML(s);
    }

    /** Quotes are doubled, backslashes escaped. */
    public static String encodeSQL(String s) {
        return s == null ? null : s.replace("\\", "\\\\").replace("'", "''");
    }
}
