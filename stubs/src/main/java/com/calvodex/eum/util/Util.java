// Stands in for the monitoring agent's helpers (com.calvodex.eum.util.Util).
package com.calvodex.eum.util;

public class Util {
    /** The text key of an APM error code: "am.apm.error.<code>". */
    public static String getApmErrKey(int code) {
        return "am.apm.error." + code;
    }
}
