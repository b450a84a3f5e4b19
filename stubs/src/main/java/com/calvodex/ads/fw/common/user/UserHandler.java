// Stands in for the directory products' signed-in user helpers (com.calvodex.ads.fw.common.user.UserHandler): whether
// the user of this request's credential holds the Admin role (AaaRole of its AaaAuthorizedRole rows, or the credential's roles).
package com.calvodex.ads.fw.common.user;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;

public class UserHandler {

    public static boolean isAdmin() throws Exception {
        Credential credential = AuthUtil.getUserCredential();
        if (credential == null) {
            return false;
        }
        if (credential.getRoles() != null && (credential.getRoles().contains("Admin") || credential.getRoles().contains("SuperAdmin"))) {
            return true;
        }
        if (credential.getAccountId() == null) {
            return false;
        }
        DataObject roles = DataAccess.get("AaaAuthorizedRole", new Criteria(Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), credential.getAccountId(), 0));
        Iterator rows = roles.getRows("AaaAuthorizedRole");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            DataObject role = DataAccess.get("AaaRole", new Criteria(Column.getColumn("AaaRole", "ROLE_ID"), row.get("ROLE_ID"), 0));
            if (!role.isEmpty() && "Admin".equals(role.getFirstValue("AaaRole", "NAME"))) {
                return true;
            }
        }
        return false;
    }
}
