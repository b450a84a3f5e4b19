package com.adventnet.sym.adsm.security.server;

import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;

import java.io.File;

/**
 * The web server's session expiry in minutes: kept in the SyM parameter SESSION_EXPIRY_TIME and
 * in the session-timeout of conf/web.xml under the server home, so that it holds after a restart.
 */
public class ServerConfig
{
    private static final String SESSION_EXPIRY_TIME = "SESSION_EXPIRY_TIME"; // NO I18N

    /** The session expiry in minutes, as text; null when none is set. */
    public static String getSessionTime()
    {
        String value = ADSMPersUtil.getSyMParameter(SESSION_EXPIRY_TIME);
        return (value == null || value.trim().isEmpty()) ? null : value.trim();
    }

    public static void setSessionTime(int timeOut)
    {
        ADSMPersUtil.updateSyMParameter(SESSION_EXPIRY_TIME, String.valueOf(timeOut));
        String conf = System.getProperty("server.home", "..") + File.separator + "conf" + File.separator; // NO I18N
        if (new File(conf + "web.xml").isFile()) {
            ADSMPersUtil.setSessionExpiry(conf + "web.xml", conf + "web.dtd", String.valueOf(timeOut));
        }
    }
}
