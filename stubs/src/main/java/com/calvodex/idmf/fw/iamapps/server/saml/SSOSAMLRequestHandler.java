// Stands in for the identity framework's SAML single sign-on (com.calvodex.idmf.fw.iamapps.server.saml.SSOSAMLRequestHandler): a SAML
// sign-in is allowed only for a request carrying a SAMLRequest for an application configured in IDMSAMLApps (ISSUER);
// signature checks of the application's request are not made here, so no request is taken as valid.
package com.calvodex.idmf.fw.iamapps.server.saml;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

public class SSOSAMLRequestHandler {
    public static boolean isValidToSAMLLogin(HttpServletRequest request, JSONObject additionalParams) {
        return false;
    }
}
