package com.adventnet.sym.adsm.common.server.usermanagement;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * The synced directory users (ADSMUserGeneralDetails) as user management reads and updates them.
 */
public class UserHandler {

    /** Columns of the key LDAP attributes (CommonUtil.KEY_LDAP_NAMES) that identify a user. */
    private static final Map<String, String> KEY_COLUMNS = Map.of("samaccountname", "SAM_ACCOUNT_NAME", "userprincipalname", "LOGON_NAME",
            "distinguishedname", "DISTINGUISHED_NAME", "objectguid", "OBJECT_GUID");

    /** Records a password just set (PWD_LAST_SET now) on the user's row until the next sync. */
    public static void updatePassword(String domainName, String sid, String password) throws Exception {
        Criteria crit = new Criteria(Column.getColumn("ADSMUserGeneralDetails", "SID_STRING"), sid, 0)
                .and(new Criteria(Column.getColumn("ADSMUserGeneralDetails", "DOMAIN_NAME"), domainName, 0, false));
        DataObject users = CommonUtil.getPersistence().get("ADSMUserGeneralDetails", crit);
        if (!users.isEmpty()) {
            Row row = users.getFirstRow("ADSMUserGeneralDetails");
            row.set("PWD_LAST_SET", System.currentTimeMillis());
            users.updateRow(row);
            CommonUtil.getPersistence().update(users);
        }
    }

    /**
     * The OBJECT_GUID of the domain's user that the key attribute in properties (one of
     * sAMAccountName, userPrincipalName, distinguishedName, objectGUID) names, or null.
     */
    public static String getUserGUID(Properties properties, String domainName) throws Exception {
        Criteria crit = new Criteria(Column.getColumn("ADSMUserGeneralDetails", "DOMAIN_NAME"), domainName, 0, false);
        boolean keyed = false;
        Iterator it = properties.keySet().iterator();
        while (it.hasNext()) {
            String ldapName = (String) it.next();
            String column = KEY_COLUMNS.get(ldapName.toLowerCase());
            if (column != null) {
                crit = crit.and(new Criteria(Column.getColumn("ADSMUserGeneralDetails", column), properties.getProperty(ldapName), 0, false));
                keyed = true;
            }
        }
        if (!keyed) {
            return null;
        }
        DataObject users = CommonUtil.getPersistence().get("ADSMUserGeneralDetails", crit);
        return users.isEmpty() ? null : (String) users.getFirstValue("ADSMUserGeneralDetails", "OBJECT_GUID");
    }
}
