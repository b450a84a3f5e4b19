/* Stand-in for the framework class com.me.devicemanagement.framework.server.authentication.DMUserHandler: the
   technicians of the authentication tables (AaaLogin, AaaAccount, AaaAuthorizedRole, AaaRole) and the signed-in one;
   a user's locale, time zone and time format are user parameters (LOCALE, TIME_ZONE_ID, TIME_FORMAT). */
package com.me.devicemanagement.framework.server.authentication;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.Locale;

public class DMUserHandler {

    /** Role of the technicians who manage every computer. */
    private static final String ADMIN_ROLE = "All_Managed_Computer";

    public static Long getLoginId() {
        Credential c = AuthUtil.getUserCredential();
        return c == null ? null : c.getLoginId();
    }

    public static Long getUserID(String loginName) throws Exception {
        return (Long) DBUtil.getValueFromDB("AaaLogin", "NAME", loginName, "USER_ID");
    }

    public static Long getLoginIdForUserId(Long userId) throws Exception {
        return (Long) DBUtil.getValueFromDB("AaaLogin", "USER_ID", userId, "LOGIN_ID");
    }

    public static boolean isUserInRole(Long loginId, String roleName) throws Exception {
        SelectQuery q = new SelectQueryImpl(Table.getTable("AaaAccount"));
        q.addJoin(new Join("AaaAccount", "AaaAuthorizedRole", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2));
        q.addJoin(new Join("AaaAuthorizedRole", "AaaRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, 2));
        q.addSelectColumn(Column.getColumn("AaaRole", "*"));
        q.setCriteria(new Criteria(Column.getColumn("AaaAccount", "LOGIN_ID"), loginId, 0)
                .and(new Criteria(Column.getColumn("AaaRole", "NAME"), roleName, 0, false)));
        return !DataAccess.get(q).isEmpty();
    }

    public static boolean isUserInAdminRole(Long loginId) throws Exception {
        return isUserInRole(loginId, ADMIN_ROLE);
    }

    /** ALL_MGD_USER for a technician in the administrators' role, else 1 (the computers given to the technician). */
    public static Long getLoginScope(Long loginId) throws Exception {
        return isUserInAdminRole(loginId) ? DCUserConstants.ALL_MGD_USER : Long.valueOf(1L);
    }

    public static Locale getUserLocaleFromDB(Long userId) {
        String tag = SyMUtil.getUserParameter(userId, "LOCALE");
        return tag == null ? Locale.getDefault() : Locale.forLanguageTag(tag.replace('_', '-'));
    }

    public static String getUserTimeZoneIDFromDB(Long userId) {
        String tz = SyMUtil.getUserParameter(userId, "TIME_ZONE_ID");
        return tz == null ? java.util.TimeZone.getDefault().getID() : tz;
    }

    /** The signed-in user's time format. */
    public static String getUserTimeFormat() {
        Credential c = AuthUtil.getUserCredential();
        String f = c == null ? null : SyMUtil.getUserParameter(c.getUserId(), "TIME_FORMAT");
        return f == null ? "MMM d, yyyy hh:mm a" : f;
    }
}
