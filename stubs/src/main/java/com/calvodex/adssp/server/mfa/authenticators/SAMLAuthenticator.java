// Stands in for the self-service product's SAML identity-provider authenticator (com.calvodex.adssp.server.mfa.authenticators.SAMLAuthenticator).
// The identity provider is outside; only its settings are handed to the app here, nobody is verified.
package com.calvodex.adssp.server.mfa.authenticators;

import com.calvodex.adssp.server.configuration.mfa.MFAConfigurationHandler;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

public class SAMLAuthenticator {
    /** The id of a SAML configuration's URL for a mode: "<mode>_<configId>". */
    public static String getUrlConfigId(int modeBit, Long configId) {
        return modeBit + "_" + configId;
    }

    /** Puts the identity provider's login URL id for the app into fields (SAML_URL_CONFIG_ID). */
    public static void setSAMLIDPPropsForNapps(HttpServletRequest request, JSONObject fields, long loginId, long policyId) throws Exception {
        Long configId = MFAConfigurationHandler.getConfigId(MFAConfigurationHandler.SAML_IDP_VERIFICATION_ID, policyId);
        if (configId != null) {
            fields.put("SAML_URL_CONFIG_ID", getUrlConfigId(MFAConfigurationHandler.MFA_AUTH_MODE_BIT, configId));
        }
    }
}
