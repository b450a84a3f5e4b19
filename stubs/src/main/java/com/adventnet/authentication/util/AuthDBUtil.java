/* Stand-in for the framework class com.adventnet.authentication.util.AuthDBUtil: reads the accounts of the
   authentication tables (AaaLogin, AaaUser, AaaAccount, AaaPassword ...) through the data layer. */
package com.adventnet.authentication.util;

import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.Iterator;

public class AuthDBUtil {

    private static final String[][] ACCOUNT_JOINS = {
        {"AaaLogin", "AaaUser", "USER_ID", "USER_ID"},
        {"AaaUser", "AaaUserStatus", "USER_ID", "USER_ID"},
        {"AaaLogin", "AaaAccount", "LOGIN_ID", "LOGIN_ID"},
        {"AaaAccount", "AaaService", "SERVICE_ID", "SERVICE_ID"},
        {"AaaAccount", "AaaAccountStatus", "ACCOUNT_ID", "ACCOUNT_ID"},
        {"AaaAccount", "AaaAccAdminProfile", "ACCOUNTPROFILE_ID", "ACCOUNTPROFILE_ID"},
        {"AaaAccount", "AaaAccBadLoginStatus", "ACCOUNT_ID", "ACCOUNT_ID"},
        {"AaaAccount", "AaaAccPassword", "ACCOUNT_ID", "ACCOUNT_ID"},
        {"AaaAccPassword", "AaaPassword", "PASSWORD_ID", "PASSWORD_ID"},
        {"AaaPassword", "AaaPasswordProfile", "PASSWDPROFILE_ID", "PASSWDPROFILE_ID"},
        {"AaaPassword", "AaaPasswordStatus", "PASSWORD_ID", "PASSWORD_ID"},
        {"AaaAccount", "AaaAuthorizedRole", "ACCOUNT_ID", "ACCOUNT_ID"},
        {"AaaAuthorizedRole", "AaaRole", "ROLE_ID", "ROLE_ID"},
    };

    /** The account of the login in the domain for the service, with its user, status, failed sign-in, password and role rows. */
    public static DataObject getAccountDO(String loginName, String serviceName, String domainName) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("AaaLogin"));
        for (String[] j : ACCOUNT_JOINS) {
            query.addJoin(new Join(j[0], j[1], new String[]{j[2]}, new String[]{j[3]}, 1));
            query.addSelectColumn(Column.getColumn(j[1], "*"));
        }
        query.addSelectColumn(Column.getColumn("AaaLogin", "*"));
        Criteria crit = new Criteria(Column.getColumn("AaaLogin", "NAME"), loginName, 0, false);
        if (domainName != null) {
            crit = crit.and(new Criteria(Column.getColumn("AaaLogin", "DOMAINNAME"), domainName, 0, false));
        }
        if (serviceName != null) {
            crit = crit.and(new Criteria(Column.getColumn("AaaService", "NAME"), serviceName, 0, false));
        }
        query.setCriteria(crit);
        return DataAccess.get(query);
    }

    /** A credential of the account held in accountDO (as getAccountDO returns it). */
    public static WritableCredential constructCredential(DataObject accountDO) throws DataAccessException {
        WritableCredential wcr = new WritableCredential();
        Row login = accountDO.getFirstRow("AaaLogin");
        wcr.setLoginId((Long) login.get("LOGIN_ID"));
        wcr.setUserId((Long) login.get("USER_ID"));
        wcr.setLoginName((String) login.get("NAME"));
        wcr.setDomainName((String) login.get("DOMAINNAME"));
        if (accountDO.containsTable("AaaAccount")) {
            wcr.setAccountId((Long) accountDO.getFirstValue("AaaAccount", "ACCOUNT_ID"));
        }
        if (accountDO.containsTable("AaaService")) {
            wcr.setServiceName((String) accountDO.getFirstValue("AaaService", "NAME"));
        }
        if (accountDO.containsTable("AaaRole")) {
            Iterator roles = accountDO.getRows("AaaRole");
            while (roles.hasNext()) {
                wcr.addRole((String) ((Row) roles.next()).get("NAME"));
            }
        }
        return wcr;
    }

    /** The value of column in the first row of table whose keyColumn is keyValue; null when there is none. */
    public static Object getObject(String table, String column, String keyColumn, Object keyValue) throws DataAccessException {
        DataObject dobj = DataAccess.get(table, new Criteria(Column.getColumn(table, keyColumn), keyValue, 0));
        return dobj.isEmpty() ? null : dobj.getFirstValue(table, column);
    }

    /** The persistence bean of that name. */
    public static Persistence getPersistence(String beanName) throws Exception {
        return (Persistence) BeanUtil.lookup(beanName);
    }
}
