package com.adventnet.sym.adsm.common.server.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes values into the Windows registry with the system's reg command. Return codes follow
 * the Windows error codes: 0 success, 2 (not found) where there is no registry, as on other
 * systems than Windows.
 */
public class WinRegistry
{
    private static Logger logger = Logger.getLogger(WinRegistry.class.getName());
    public static final int HKEY_CURRENT_USER = 0x80000001;
    public static final int HKEY_LOCAL_MACHINE = 0x80000002;
    private static final int ERROR_SUCCESS = 0;
    private static final int ERROR_FILE_NOT_FOUND = 2;
    private static final int ERROR_ACCESS_DENIED = 5;

    /** Sets the REG_SZ value valueName of key under the root hkey (HKEY_LOCAL_MACHINE, HKEY_CURRENT_USER). */
    public static int writeStringValue(int hkey, String key, String valueName, String value) throws Exception
    {
        if (!System.getProperty("os.name", "").toLowerCase().startsWith("windows")) { // NO I18N
            logger.log(Level.INFO, "No Windows registry on this system; " + key + "\\" + valueName + " not written");
            return ERROR_FILE_NOT_FOUND;
        }
        String root = hkey == HKEY_LOCAL_MACHINE ? "HKLM" : (hkey == HKEY_CURRENT_USER ? "HKCU" : null); // NO I18N
        if (root == null) {
            throw new IllegalArgumentException("hkey=" + hkey);
        }
        Process process = new ProcessBuilder("reg", "add", root + "\\" + key, "/v", valueName, "/t", "REG_SZ", "/d", value, "/f") // NO I18N
                .redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        return process.waitFor() == 0 ? ERROR_SUCCESS : ERROR_ACCESS_DENIED;
    }
}
