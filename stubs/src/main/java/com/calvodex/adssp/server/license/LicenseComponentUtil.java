// Stands in for the self-service product's licence components (com.calvodex.adssp.server.license
// .LicenseComponentUtil), answering as a licence server that always refuses.
package com.calvodex.adssp.server.license;

import org.json.JSONArray;
import org.json.JSONObject;

public class LicenseComponentUtil {

    public enum LICENSE_COMPONENT {
        SSPR(1L), ENDPOINT_MFA(2L), CLOUD_APPS_MFA(3L), DIRECTORY_UPDATE(4L), PASSWORD_SYNC(5L);

        private final Long componentId;

        LICENSE_COMPONENT(Long componentId) {
            this.componentId = componentId;
        }

        public Long getComponentId() {
            return componentId;
        }
    }

    public enum LICENSE_FEATURES {
        PASSWORD_POLICY_ENFORCER, PASSWORDLESS_LOGIN, ENDPOINT_MACHINE_WINDOWS_MFA, ENDPOINT_MACHINE_WINDOWS_SERVER_MFA,
        ENDPOINT_MACHINE_MAC_MFA, ENDPOINT_MACHINE_LINUX_MFA, ENDPOINT_OWA_MFA, ENDPOINT_VPN_MFA, ENDPOINT_RDP_MFA,
        PASSWORD_POLICY_ENFORCER_VIA_AGENT, PASSWORDLESS_APPLICATION_MFA
    }

    public static boolean isFeatureLicensed(LICENSE_FEATURES feature) {
        return false;
    }

    /** The applications licensed for the user: none. */
    public static JSONArray getLicensedAppList(Long loginId, Long id, String idType, JSONObject userDetails) {
        return new JSONArray();
    }
}
