// Stands in for the self-service product's directory sign-in helper (com.calvodex.adssp.server.authentication.ADAuthHandler):
// the framework's login and account rows (AaaLogin, AaaAccount, AaaService).
package com.calvodex.adssp.server.authentication;

import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.persistence.DataObject;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ADAuthHandler {
    /** The account of the login for the service: its AaaLogin row with the AaaAccount, AaaService and password rows
     *  (AuthDBUtil.getAccountDO); empty when none. */
    public static DataObject getAccountDO(String loginName, String domainName, String serviceName) throws Exception {
        return AuthDBUtil.getAccountDO(loginName, serviceName, domainName);
    }

    /** The login's details (LOGIN_NAME, DOMAIN_NAME and LOGIN_DOMAIN_NAME, USER_ID ...) as Properties; empty when unknown or unreadable. */
    public static Properties getLoginUserDetails(Long loginId) {
        Properties p = new Properties();
        try {
            Hashtable h = ADSSPUserHandler.getUser(loginId);
            p.putAll(h);
            if (h.containsKey("DOMAIN_NAME")) {
                p.put("LOGIN_DOMAIN_NAME", h.get("DOMAIN_NAME"));
            }
        } catch (Exception e) {
            Logger.getLogger(ADAuthHandler.class.getName()).log(Level.WARNING, "Login " + loginId + " not read", e);
        }
        return p;
    }
}
