// Stands in for the self-service product's technician helpers (com.calvodex.adssp.server.configuration.technician.TechnicianUtil):
// the default administrator is the framework login named "admin"; roles are AaaAuthorizedRole rows.
package com.calvodex.adssp.server.configuration.technician;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Iterator;

public class TechnicianUtil {
    public static String getDefaultAdminName() {
        return "admin";
    }

    public static Long getDefaultAdminLoginId() throws Exception {
        DataObject d = DataAccess.get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "NAME"), getDefaultAdminName(), 0, false));
        return d.isEmpty() ? null : (Long) d.getFirstRow("AaaLogin").get("LOGIN_ID");
    }

    /** The role ids of the login's account (AaaAccount, then AaaAuthorizedRole). */
    public static ArrayList getRolesForId(Long loginId) throws Exception {
        ArrayList<Long> roles = new ArrayList<>();
        DataObject acc = DataAccess.get("AaaAccount", new Criteria(Column.getColumn("AaaAccount", "LOGIN_ID"), loginId, 0));
        Iterator<?> a = acc.getRows("AaaAccount");
        while (a.hasNext()) {
            Object accountId = ((Row) a.next()).get("ACCOUNT_ID");
            DataObject r = DataAccess.get("AaaAuthorizedRole", new Criteria(Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), accountId, 0));
            Iterator<?> it = r.getRows("AaaAuthorizedRole");
            while (it.hasNext()) {
                roles.add((Long) ((Row) it.next()).get("ROLE_ID"));
            }
        }
        return roles;
    }
}
