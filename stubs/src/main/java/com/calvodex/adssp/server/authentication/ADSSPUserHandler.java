// Stands in for the self-service product's user handler (com.calvodex.adssp.server.authentication.ADSSPUserHandler): users are the
// framework's AaaUser and AaaLogin rows; a user added gets an account (AaaAccount) of the System service.
package com.calvodex.adssp.server.authentication;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.calvodex.adssp.server.util.UserUtil;
import java.util.Hashtable;
import org.json.JSONObject;

public class ADSSPUserHandler {
    public static Long getLoginId(String userName, String domainName) throws Exception {
        return UserUtil.getLoginId(userName, domainName);
    }

    /** Adds the user (AaaUser, AaaLogin and its System AaaAccount) when the product does not know it yet; answers its LOGIN_ID. */
    public static Long addDomainUser(String loginName, String domainName, Long licenseComponentId) throws Exception {
        Long id = getLoginId(loginName, domainName);
        if (id != null) {
            return id;
        }
        Row user = new Row("AaaUser");
        user.set("FIRST_NAME", loginName);
        user.set("CREATEDTIME", System.currentTimeMillis());
        DataObject d = new WritableDataObject();
        d.addRow(user);
        d = DataAccess.add(d);
        Object userId = d.getFirstRow("AaaUser").get("USER_ID");
        Row login = new Row("AaaLogin");
        login.set("USER_ID", userId);
        login.set("NAME", loginName);
        login.set("DOMAINNAME", domainName);
        DataObject l = new WritableDataObject();
        l.addRow(login);
        DataAccess.add(l);
        Long loginId = getLoginId(loginName, domainName);
        DataObject service = DataAccess.get("AaaService", new Criteria(Column.getColumn("AaaService", "NAME"), "System", 0));
        Row account = new Row("AaaAccount");
        account.set("LOGIN_ID", loginId);
        account.set("SERVICE_ID", service.getFirstValue("AaaService", "SERVICE_ID"));
        DataObject a = new WritableDataObject();
        a.addRow(account);
        DataAccess.add(a);
        return loginId;
    }

    /** LOGIN_ID, USER_ID, LOGIN_NAME, DOMAIN_NAME and FIRST_NAME of the login; empty when unknown. */
    public static Hashtable getUser(Long loginId) throws Exception {
        Hashtable h = new Hashtable();
        DataObject l = DataAccess.get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), loginId, 0));
        if (l.isEmpty()) {
            return h;
        }
        Row r = l.getFirstRow("AaaLogin");
        h.put("LOGIN_ID", r.get("LOGIN_ID"));
        h.put("USER_ID", r.get("USER_ID"));
        h.put("LOGIN_NAME", r.get("NAME"));
        h.put("NAME", r.get("NAME"));
        h.put("DOMAIN_NAME", r.get("DOMAINNAME") == null ? "" : r.get("DOMAINNAME"));
        DataObject u = DataAccess.get("AaaUser", new Criteria(Column.getColumn("AaaUser", "USER_ID"), r.get("USER_ID"), 0));
        if (!u.isEmpty() && u.getFirstRow("AaaUser").get("FIRST_NAME") != null) {
            h.put("FIRST_NAME", u.getFirstRow("AaaUser").get("FIRST_NAME"));
        }
        return h;
    }

    /** The login's details as getUser gives them, with the name also under LOGON_NAME (LoginUtil reads it so). */
    public static JSONObject getLogonUserDetails(Long loginId) {
        try {
            Hashtable user = getUser(loginId);
            if (user.get("NAME") != null) {
                user.put("LOGON_NAME", user.get("NAME"));
            }
            return new JSONObject(user);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
