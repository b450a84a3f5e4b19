/*
 * Answers per-user yes/no questions about technician access and password state, each with one
 * persistence read. Every method defaults to false when no row matches or an exception is caught,
 * except showAdminPasswordReset, which starts from TechnicianHandler.personalizeCheck.
 * checkTechnicianAccess joins role-action mappings to user roles and action definitions.
 * isPasswordLifeExceeded joins login, account, password and password-status rows to find when the
 * password was last updated. getPasswordFlag reads a user property and is static, while the other
 * checks are reached through the lazily created instance from getInstance.
 */
package com.adventnet.sym.adsm.common.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.calvodex.ads.fw.onpremise.resetpassword.ForcePasswordResetHandler;

public class NotificationHandler {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile NotificationHandler instance = null;

    public static NotificationHandler getInstance() {
        // The unsynchronised first check avoids taking the lock after creation; the second check
        // inside the lock stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (NotificationHandler.class) {
                if(instance == null) {
                    instance = new NotificationHandler();
                }
            }
        }
        return instance;
    }

    public boolean checkTechnicianAccess(Long userId) {
        boolean hasAccess = false;
        try {
            Table userRoleMapping = Table.getTable("ADAPUserRoleMapping");
            Table roleActionMapping = Table.getTable("ADAPRoleActionMapping");
            Table userRoleActions = Table.getTable("ADAPUserRoleActions");
            // Both joins start from ADAPRoleActionMapping, one reaching the user's roles and one
            // reaching the action definitions, so a single criteria can filter on user and action
            // name together.
            Join join1 = new Join(roleActionMapping, userRoleMapping, new String[] { "ROLE_ID" }, new String[] { "ROLE_ID" }, 2);
            Join join2 = new Join(roleActionMapping, userRoleActions, new String[] { "ACTION_ID" }, new String[] { "ACTION_ID" }, 2);
            SelectQuery query = new SelectQueryImpl(roleActionMapping);
            query.addJoin(join1);
            query.addJoin(join2);
            Criteria crit = new Criteria(Column.getColumn("ADAPUserRoleMapping", "USER_ID"), userId, 0);
            crit = crit.and(new Criteria(Column.getColumn("ADAPUserRoleActions", "ACTION_NAME"), "adap.ADAPUserRoleActions.action_name.Technicians", 0));
            query.addSelectColumn(Column.getColumn("ADAPRoleActionMapping", "*"));
            query.setCriteria(crit);
            DataObject dbObj = CommonUtil.getPersistence().get(query);
            // Only the first matching mapping row is examined, so a user holding several roles
            // gets the ACCESS_TYPE of whichever row comes first.
            if (!dbObj.isEmpty()) {
                Row r = dbObj.getFirstRow("ADAPRoleActionMapping");
                Integer accessType = (Integer) r.get("ACCESS_TYPE");
                // Any value other than 32 leaves access false, and a null ACCESS_TYPE throws on
                // unboxing, which is caught, so the result is also false.
                if (accessType.intValue() == 32) {
                    hasAccess = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasAccess;
    }
    
    public boolean isPasswordLifeExceeded(String userName, Long userId) {
        boolean lifeExceeded = false;
        try {
            Table aaaLogin = Table.getTable("AaaLogin");
            Table aaaAccount = Table.getTable("AaaAccount");
            Table aaaAccPassword = Table.getTable("AaaAccPassword");
            Table aaaPasswordStatus = Table.getTable("AaaPasswordStatus");
            Join join1 = new Join(aaaLogin, aaaAccount, new String[] { "LOGIN_ID" }, new String[] { "LOGIN_ID" }, 2);
            Join join2 = new Join(aaaAccount, aaaAccPassword, new String[] { "ACCOUNT_ID" }, new String[] { "ACCOUNT_ID" }, 2);
            Join join3 = new Join(aaaAccPassword, aaaPasswordStatus, new String[] { "PASSWORD_ID" }, new String[] { "PASSWORD_ID" }, 2);
            SelectQuery query = new SelectQueryImpl(aaaLogin);
            query.addJoin(join1);
            query.addJoin(join2);
            query.addJoin(join3);
            Criteria crit = new Criteria(Column.getColumn("AaaLogin", "NAME"), userName, 0);
            // Name and user id must both match the same AaaLogin row; if either is wrong the
            // result is empty and the method returns false.
            crit = crit.and(new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userId, 0));
            // Only status and login columns are selected; the account and password tables are
            // joined just to link the two.
            query.addSelectColumn(Column.getColumn("AaaPasswordStatus", "*"));
            query.addSelectColumn(Column.getColumn("AaaLogin", "*"));
            query.setCriteria(crit);
            DataObject dbObj = CommonUtil.getPersistence().get(query);
            if (!dbObj.isEmpty()) {
                Row r = dbObj.getFirstRow("AaaLogin");
                // A null DOMAINNAME throws on the next line and is caught, giving false; domains
                // other than the two named below are never reported as expired.
                String domainName = (String) r.get("DOMAINNAME");
                // password age limit is 259200 minutes (180 days)
                if (domainName.equalsIgnoreCase("ADAuditPlus Authentication")) {
                    Row row = dbObj.getFirstRow("AaaPasswordStatus");
                    Long updatedTime = (Long) row.get("UPDATEDTIME");
                    // Milliseconds are truncated to whole minutes, for example 181 days gives
                    // 260640 minutes and returns true, while exactly 180 days gives 259200
                    // minutes, which is not greater, so it returns false.
                    Long timeDiff = System.currentTimeMillis() - updatedTime.longValue();
                    if (((timeDiff / 60000) > 259200)) {
                        lifeExceeded = true;
                    }
                }
                else if (domainName.equalsIgnoreCase("ADAP Authentication")) {
                    Row row = dbObj.getFirstRow("AaaPasswordStatus");
                    Long updatedTime = (Long) row.get("UPDATEDTIME");
                    Long timeDiff = System.currentTimeMillis() - updatedTime.longValue();
                    if (((timeDiff / 60000) > 259200)) {
                        lifeExceeded = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lifeExceeded;
    }
    
    /**
     * True only when the user's adminResetPass property equals "true" in any letter case; no row,
     * a null PROP_VALUE or any exception yields false.
     */
    public static Boolean getPasswordFlag(Long userId) {
        Boolean flag = false;
        try {
            Criteria crit = new Criteria(Column.getColumn("AaaUserProperty", "USER_ID"), userId, 0);
            crit = crit.and(new Criteria(Column.getColumn("AaaUserProperty", "PROP_NAME"), "adminResetPass", 0));
            DataObject d = CommonUtil.getPersistence().get("AaaUserProperty", crit);
            if (!d.isEmpty()) {
                Row r = d.getFirstRow("AaaUserProperty");
                flag = r.get("PROP_VALUE").toString().equalsIgnoreCase("true");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
    
    public boolean showAdminPasswordReset (String loginName,Long loggedOnUserId){
        boolean showPassword = false;
        try {
            // The personalisation check alone decides a false result; a true result is cleared
            // only when the default admin password has already been changed.
            showPassword =  TechnicianHandler.personalizeCheck (loginName,loggedOnUserId);
            if (showPassword) {
                Boolean isPasswordChanged = ForcePasswordResetHandler.isDefaultAdminPasswordChanged ();
                if (isPasswordChanged) {
                    showPassword = false;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return showPassword;
    }
    
}
