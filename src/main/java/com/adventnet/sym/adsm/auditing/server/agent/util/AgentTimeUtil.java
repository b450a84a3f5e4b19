package com.adventnet.sym.adsm.auditing.server.agent.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time formats of the agent configuration and status pages.
 */
public final class AgentTimeUtil {

    private AgentTimeUtil() {
    }

    /** Epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in the server's time zone; null or 0 gives "-". */
    public static String convertMillisToDate(Long millis) {
        if (millis == null || millis <= 0) {
            return "-";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
