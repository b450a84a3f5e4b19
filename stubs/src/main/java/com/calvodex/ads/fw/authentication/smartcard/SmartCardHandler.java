// Stands in for the directory products' smart card sign-in (com.calvodex.ads.fw.authentication.smartcard.SmartCardHandler):
// on when product parameter SMARTCARD_ENABLED is true (SMARTCARD_RESTART_REQUIRED true until the server has restarted
// with client certificates asked for). The user is read from the client certificate that the TLS connector checked:
// its user principal name (subject alternative name, else e-mail) gives LOGIN_NAME and DOMAIN_DNS_NAME.
package com.calvodex.ads.fw.authentication.smartcard;

import com.calvodex.ads.fw.util.CommonUtil;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SmartCardHandler {

    public static boolean isSmartCardEnabled() {
        return "true".equalsIgnoreCase(CommonUtil.getProductParamValue("SMARTCARD_ENABLED"));
    }

    public static boolean getIsRestartRequired() {
        return "true".equalsIgnoreCase(CommonUtil.getProductParamValue("SMARTCARD_RESTART_REQUIRED"));
    }

    /** IS_AUTHORIZED, ErrorMessage ("" when none), and on success LOGIN_NAME and DOMAIN_DNS_NAME. */
    public static Hashtable authorizeUsingCertificates(HttpServletRequest request) {
        Hashtable<String, Object> result = new Hashtable<>();
        result.put("IS_AUTHORIZED", Boolean.FALSE);
        result.put("ErrorMessage", "");
        X509Certificate[] chain = (X509Certificate[]) request.getAttribute("javax.servlet.request.X509Certificate");
        if (chain == null || chain.length == 0) {
            result.put("ErrorMessage", "ads.login.smartcard_authentication_error.no_certificate");
            return result;
        }
        X509Certificate certificate = chain[0];
        try {
            certificate.checkValidity();
        } catch (Exception e) {
            result.put("ErrorMessage", "ads.login.smartcard_authentication_error.certificate_expired");
            return result;
        }
        String principal = null;
        try {
            Collection<List<?>> names = certificate.getSubjectAlternativeNames();
            if (names != null) {
                for (List<?> name : names) {
                    // 0 otherName (the user principal name), 1 rfc822Name
                    if (name.size() > 1 && name.get(1) instanceof String && ((Integer) name.get(0) == 0 || (Integer) name.get(0) == 1)) {
                        principal = (String) name.get(1);
                        if ((Integer) name.get(0) == 0) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            principal = null;
        }
        if (principal == null || !principal.contains("@")) {
            result.put("ErrorMessage", "ads.login.smartcard_authentication_error.no_user_principal_name");
            return result;
        }
        result.put("LOGIN_NAME", principal.substring(0, principal.indexOf('@')));
        result.put("DOMAIN_DNS_NAME", principal.substring(principal.indexOf('@') + 1));
        result.put("IS_AUTHORIZED", Boolean.TRUE);
        return result;
    }
}
