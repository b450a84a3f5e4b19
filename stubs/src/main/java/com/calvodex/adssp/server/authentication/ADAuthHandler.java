// Stands in for the self-service product's directory sign-in helper (com.calvodex.adssp.server.authentication.ADAuthHandler):
// the framework's login and account rows (AaaLogin, AaaAccount, AaaService).
package com.calvodex.adssp.server.authentication;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.calvodex.adssp.server.util.UserUtil;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ADAuthHandler {
    /** The account of the login for the service (AaaAccount joined to AaaService by SERVICE_ID); empty when none. */
    public static DataObject getAccountDO(String loginName, String domainName, String serviceName) throws Exception {
        Long loginId = UserUtil.getLoginId(loginName, domainName);
        DataObject svc = DataAccess.get("AaaService", new Criteria(Column.getColumn("AaaService", "NAME"), serviceName, 0));
        Criteria c = new Criteria(Column.getColumn("AaaAccount", "LOGIN_ID"), loginId, 0);
        if (!svc.isEmpty()) {
            c = c.and(new Criteria(Column.getColumn("AaaAccount", "SERVICE_ID"), svc.getFirstRow("AaaService").get("SERVICE_ID"), 0));
        }
        return DataAccess.get("AaaAccount", c);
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
