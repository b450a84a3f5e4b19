/* Stand-in for the framework class com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil. */
package com.adventnet.nms.applnfw.utils.common;

public class ApplnMonitorUtil {

    /** The text of the message; the host's messages are in English, the text itself. */
    public static String getString(String text) {
        return text;
    }
}
