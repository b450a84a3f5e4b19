// Stands in for the self-service product's logon-agent helpers (com.calvodex.adssp.server.configuration.logonagent.util.LogonAgentUtils).
package com.calvodex.adssp.server.configuration.logonagent.util;

import com.calvodex.adssp.server.license.LicenseComponentUtil;
import com.calvodex.adssp.server.util.ADSSPPersUtil;

public class LogonAgentUtils {
    /** "6.2.1" gives 60201. */
    public static int getAgentVersionNumber(String version) {
        if (version == null || version.trim().isEmpty()) {
            return 0;
        }
        String[] p = version.trim().split("\\.");
        int n = 0;
        for (int i = 0; i < 3; i++) {
            n = n * 100 + (i < p.length ? Integer.parseInt(p[i].replaceAll("\\D", "").isEmpty() ? "0" : p[i].replaceAll("\\D", "")) : 0);
        }
        return n;
    }

    /** 1 windows, 2 mac, 3 linux; 0 otherwise. */
    public static int getOsType(String os) {
        String o = os == null ? "" : os.toLowerCase();
        return o.startsWith("win") ? 1 : o.startsWith("mac") ? 2 : o.startsWith("linux") ? 3 : 0;
    }

    /** The licence feature for a machine-MFA scenario bit (1 workstation, 2 server, 4 OWA, 8 VPN, 16 RDP). */
    public static LicenseComponentUtil.LICENSE_FEATURES getWindowsFeatureType(Integer scenarioBit) {
        int b = scenarioBit == null ? 0 : scenarioBit;
        switch (b) {
            case 2: return LicenseComponentUtil.LICENSE_FEATURES.ENDPOINT_MACHINE_WINDOWS_SERVER_MFA;
            case 4: return LicenseComponentUtil.LICENSE_FEATURES.ENDPOINT_OWA_MFA;
            case 8: return LicenseComponentUtil.LICENSE_FEATURES.ENDPOINT_VPN_MFA;
            case 16: return LicenseComponentUtil.LICENSE_FEATURES.ENDPOINT_RDP_MFA;
            default: return LicenseComponentUtil.LICENSE_FEATURES.ENDPOINT_MACHINE_WINDOWS_MFA;
        }
    }

    /** Whether the agents' old APIs are refused (RESTRICT_DEPRECATED_AGENT_APIS). */
    public static boolean isDeprecatedAPIsRestricted() {
        return ADSSPPersUtil.getSymParamInBool("RESTRICT_DEPRECATED_AGENT_APIS");
    }

    /** The Linux agent's packages come from the maker's download site, which is not reached here. */
    public static boolean downloadLinuxAgentDependencies() {
        return false;
    }
}
