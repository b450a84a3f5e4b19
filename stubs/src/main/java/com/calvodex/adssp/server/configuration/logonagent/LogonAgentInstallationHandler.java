// Stands in for the self-service product's logon-agent installer (com.calvodex.adssp.server.configuration.logonagent.LogonAgentInstallationHandler).
package com.calvodex.adssp.server.configuration.logonagent;

import com.calvodex.adssp.server.license.LicenseManager;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Properties;

public class LogonAgentInstallationHandler {
    /** Remote installation is a licensed feature; the refusing licence server grants it not. */
    public static boolean isRemoteActionLicensed() {
        return LicenseManager.getInstance().isModuleLicensed("GINA_SSPR");
    }

    /** Puts a new random ACCESS_KEY into the machine's properties and answers it. */
    public static String generateAccessKey(Properties machineProps) {
        byte[] b = new byte[24];
        new SecureRandom().nextBytes(b);
        String key = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        machineProps.put("ACCESS_KEY", key);
        return key;
    }

    /** "6.2.1" gives {6, 2, 1}. */
    public static int[] parseAgentVersion(String version) {
        String[] p = version == null ? new String[0] : version.trim().split("\\.");
        int[] v = new int[3];
        for (int i = 0; i < 3 && i < p.length; i++) {
            String d = p[i].replaceAll("\\D", "");
            v[i] = d.isEmpty() ? 0 : Integer.parseInt(d);
        }
        return v;
    }

    /** Whether the agent's version is at least the minimum for its OS (windows, mac or linux minimum). */
    public static boolean isAgentVersionSupported(int[] version, String os, int[] windowsMin, int[] macMin, int[] linuxMin) {
        String o = os == null ? "" : os.toLowerCase();
        int[] min = o.startsWith("mac") ? macMin : o.startsWith("linux") ? linuxMin : windowsMin;
        for (int i = 0; i < Math.min(version.length, min.length); i++) {
            if (version[i] != min[i]) {
                return version[i] > min[i];
            }
        }
        return true;
    }

    /** Whether the machine runs a Windows Server: read from the directory's operatingSystem, which is not reachable here. */
    public static boolean isWindowServer(String machineName, String domainName) {
        return false;
    }
}
