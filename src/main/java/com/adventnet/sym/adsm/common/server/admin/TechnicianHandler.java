/*
 * Manages the technician accounts of the application, which come in two kinds. Individual users
 * are stored as a set of authentication rows (AaaUser, AaaLogin, AaaAccount, password and role
 * rows) plus ADAPUserRoleMapping rows that hold the product role and delegated domains. Top-level
 * entries are groups or OUs in AUDTechnicianTopLevelConfig, with member users linked through
 * AUDTechUserMapping. Most public operations take an object class and branch on "user" to pick
 * between the two kinds, and changes to a top-level entry are pushed down to its member users.
 * OU-scoped delegation travels as lists of maps with DELEGATED_DOMAIN, OU_GUID and
 * IS_CHILD_OU_OBJ_INCLUEDED keys and comes back as JSON keyed by domain. Requester privileges are
 * resolved by matching a login against active top-level entries, first from the local directory
 * tables and then from a live LDAP search; checkAllTopLevel then writes the resulting mappings.
 */
package com.adventnet.sym.adsm.common.server.admin;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPADAuthenticator;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthUtil;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.calvodex.ads.fw.authentication.twofactor.ADSTwoFactorHandler;
import com.calvodex.ads.fw.dbsync.DBSyncLogHandler;
import com.calvodex.ads.fw.dbsync.DBSyncModulesContainer;
import com.calvodex.ads.fw.dbsync.Publisher;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static and no state is shared between calls except the loggers and the resource
 * bundle rb, which is loaded once when the class is initialised.
 */
public class TechnicianHandler {
    private static Logger logger = Logger.getLogger(TechnicianHandler.class.getName());
    private static Logger queryLogger = Logger.getLogger("QueryLogger");
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    /**
     * Attributes requested in getUserPropertiesWithGroupDetails; each one found is reduced to its
     * first value as a string, and each one missing becomes "-".
     */
    private static String[] userLDAPAttributes = {"sAMAccountName", "givenName", "sn", "initials", "mail", "name", "displayName", "description"};

    /**
     * Builds one Hashtable per individual technician from a single joined query, then lets
     * getUserTopLevel append the group and OU entries using the same keys. Users linked to a
     * top-level entry are skipped here, so they are not listed twice. Any exception is printed and
     * the entries built so far are returned, which may mean an empty list.
     */
    public static ArrayList<Hashtable> getUsers() {
        ArrayList<Hashtable> list = new ArrayList<Hashtable>();
        try {
            DataObject dbObj = getUsersDO(null);
            Iterator it = dbObj.getRows("AaaUser");
            while (it.hasNext()) {
                Row r = (Row) it.next();
                Long userId = (Long) r.get("USER_ID");
                Row r1 = dbObj.getRow("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userId, 0));
                Long loginId = (Long) r1.get("LOGIN_ID");
                Row r2 = dbObj.getRow("AaaAccount", new Criteria(Column.getColumn("AaaAccount", "LOGIN_ID"), loginId, 0));
                Long accountId = (Long) r2.get("ACCOUNT_ID");
                Row r3 = dbObj.getRow("AUDTechUserMapping", new Criteria(Column.getColumn("AUDTechUserMapping", "USER_ID"), userId, 0));//User will be having top level association if Row is present
                if (r3 != null) {
                    continue;
                }
                // The first role-mapping row found for the login supplies the role, display name,
                // e-mail and delegated domains. A user with several mapping rows is shown with
                // just one of them.
                Row mapRow = dbObj.getRow("ADAPUserRoleMapping", new Criteria(Column.getColumn("ADAPUserRoleMapping", "LOGIN_ID"), loginId, 0));
                Hashtable<String,Object> hash = new Hashtable<String,Object>();
                hash.put("USER_ID", userId);
                hash.put("ROLE_ID", (Long) mapRow.get("ROLE_ID"));
                hash.put("ROLE_NAME", TDHandler.getRoleName((Long) mapRow.get("ROLE_ID")));
                // When the mapping row has no display name, the login name is used instead, and a
                // missing e-mail is shown as "-".
                hash.put("DISPLAY_NAME", (mapRow.get("DISPLAY_NAME")!=null)?(String) mapRow.get("DISPLAY_NAME"):(String) r1.get("NAME"));
                hash.put("DOMAIN_NAME", (String) r1.get("DOMAINNAME"));
                hash.put("EMAIL_ADDRESS", (mapRow.get("EMAIL_ADDRESS")!=null)?(String) mapRow.get("EMAIL_ADDRESS"):"-");
                hash.put("NAME", (String) r1.get("NAME"));
                hash.put("OBJECT_CLASS", "user");
                // A stored value that contains the "All Domains" marker in any of its three forms
                // (resource key, localized text or the English literal) is replaced by the
                // localized label. Any other value is shown as stored, and null becomes "-".
                hash.put("DELEGATED_DOMAIN", (mapRow.get("DELEGATED_DOMAIN")!=null)?(!((String) mapRow.get("DELEGATED_DOMAIN")).contains("adap.common.text.All_Domains")  && !((String) mapRow.get("DELEGATED_DOMAIN")).contains(rb.getString("adap.common.text.All_Domains")) && !((String) mapRow.get("DELEGATED_DOMAIN")).contains("All Domains")?(String)mapRow.get("DELEGATED_DOMAIN"):rb.getString("adap.common.text.All_Domains")):"-");
                hash.put("IS_TECHNICIAN", true);
                Row statusRow = dbObj.getRow("AaaUserStatus", new Criteria(Column.getColumn("AaaUserStatus", "USER_ID"), userId, 0));
                String status = (String) statusRow.get("STATUS");
                // STATUS is returned as a code string rather than the stored text: a
                // case-insensitive "ACTIVE" gives "3" and anything else gives "4". getUserTopLevel
                // uses the same mapping.
                hash.put("STATUS", status.equalsIgnoreCase("ACTIVE") ? "3" : "4");
                String domainName = "";
                // A login with no domain is a local account, so it is labelled with the localized
                // local-authentication name. DOMAINNAME duplicates DOMAIN_NAME except in this null
                // case.
                if (r1.get("DOMAINNAME") == null) {
                    domainName = rb.getString("adap.TechnicianHandler.ADAuditPlus_Authentication");//No I18N
                } else {
                    domainName = (String) r1.get("DOMAINNAME");//No I18N
                }
                hash.put("DOMAINNAME", domainName);
                // Looks up the user's OU delegations in ADAPTechOUBasedDelegation keyed by
                // USER_ID, returned as JSON of the form {domain: [{ouguid, ouname}]}.
                hash.put("OU_DETAILS", getOUDelegationDetails(userId,"ADAPTechOUBasedDelegation","USER_ID"));
                list.add(hash);
            }
            // Top-level entries are added after the individual users, so callers get users first.
            // Because they reuse the USER_ID key for the entry's UNIQUE_ID, OBJECT_CLASS is the
            // only way to tell the two kinds apart.
            getUserTopLevel(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns true only when the technician's action list contains the export-report action. Any
     * exception during the check yields false.
     */
    public static boolean checkTechExportPerm(ADAPAuthObject authObject) {
        boolean hasPerm = false;
        try {
            ArrayList<Long> actionList = authObject.getUserActins();
            if (actionList.contains(TDConstants.EXPORT_REPORT)) {
                hasPerm = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasPerm;
    }
    /**
     * Uses the class-level bundle for the returned message; the overload below accepts a caller's
     * bundle, for example one in the requester's locale.
     */
    public static String enableDisableTechnician(Long userId, String action, String objectClass, boolean... isCentralisedRequest) {
        return enableDisableTechnician(userId, action, rb, objectClass, isCentralisedRequest);
    }
    /**
     * Sets STATUS to ACTIVE, or to DISABLED when action is "disable" in any case; any other action
     * value enables. On success it returns the localized enable or disable message. On failure it
     * returns an English error text that includes the exception message, instead of throwing.
     */
    public static String enableDisableTechnician(Long userId, String action, AdventNetResourceBundle rb, String objectClass, boolean... isCentralisedRequest) {
        String message = rb.getString("adap.TechnicianHandler.enableTech");
        String status = "ACTIVE";//No I18N
        if (action.equalsIgnoreCase("disable")) {
            status = "DISABLED";//No I18N
            message = rb.getString("adap.TechnicianHandler.disableTech");
        }
        try {
            String tableName = "AaaUserStatus";//No I18N
            String columnName = "USER_ID";//No I18N
            // Individual users keep their status in AaaUserStatus keyed by USER_ID. Any other
            // object class is a top-level entry, whose id is its UNIQUE_ID in
            // AUDTechnicianTopLevelConfig. If no row matches, nothing changes and the success
            // message is still returned.
            if (!objectClass.equalsIgnoreCase("user")) {
                tableName = "AUDTechnicianTopLevelConfig";//No I18N
                columnName = "UNIQUE_ID";//No I18N
            }
            Criteria crit = new Criteria(Column.getColumn(tableName, columnName), userId, 0);
            DataObject dObj = CommonUtil.getPersistenceLite().get(tableName, crit);
            if (dObj.size(tableName) > 0) {
                Row row = dObj.getFirstRow(tableName);
                row.set("STATUS", status);//No I18N
                dObj.updateRow(row);
                CommonUtil.getPersistence(isCentralisedRequest).update(dObj);
                // A sync is triggered only when the caller explicitly passes false. Omitting the
                // varargs, as disableCorrespondingUsers does, skips it.
                if (isCentralisedRequest.length > 0 && !isCentralisedRequest[0]) {
                    MSHandler.synchronizeNow("Technician Status updated",false);//No I18N
                }
                // Changing a group or OU cascades the same action to every linked member user.
                // Disabling an individual user also ends all of their open sessions so the change
                // takes effect right away.
                if (!objectClass.equalsIgnoreCase("user")) {
                    disableCorrespondingUsers(userId, action);
                } else if (action.equalsIgnoreCase("disable")) {
                    AuthUtil.closeAllSessions(userId);
                }
            }
        } catch (Exception ex) {
            message = "Problem while enabling/disabling the Technician. Error is " + ex.getMessage();
            ex.printStackTrace();
        }
        return message;
    }

    /**
     * Applies the action to each user linked to the top-level entry through AUDTechUserMapping. No
     * sync flag is passed, so no synchronization runs for each member. Errors are printed, and the
     * members already handled keep their new status.
     */
    private static void disableCorrespondingUsers(Long uniqueId, String action) {
        String tableName = "AUDTechUserMapping";
        try {
            Criteria crit = new Criteria(Column.getColumn(tableName, "UNIQUE_ID"), uniqueId, 0);
            DataObject dObj = CommonUtil.getPersistenceLite().get(tableName, crit);
            Iterator iter = dObj.getRows(tableName);
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                enableDisableTechnician((Long) row.get("USER_ID"), action, "user");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Chooses the path by object class: an empty string or "user" (any case) creates an individual
     * account, while null or any other class, for example "group", creates a top-level entry. The
     * isCentralisedRequest flag is only passed on along the individual path.
     */
    public static Long createUser(String domainName, String loginName, String password, Long roleId, String objectClass, String delegatedDomain, ArrayList ouDelDetailsList, boolean isCentralisedRequest) throws Exception {
        if (!"".equals(objectClass)) {
            if (objectClass == null ? true : !objectClass.equalsIgnoreCase("user")) {
                logger.log(Level.INFO, "The configured Techinician's Object Class is " + objectClass);
                return createUserTopLevel(domainName, loginName, password, roleId, objectClass, delegatedDomain, ouDelDetailsList);
            }
        }
        return createUser(domainName, loginName, password, roleId, delegatedDomain, ouDelDetailsList, isCentralisedRequest);
    }

    public static Long createUser(String domainName, String loginName, String password, Long roleId, String delegatedDomain, ArrayList ouDelDetailsList, boolean isCentralisedRequest) throws Exception {
        return createUser(domainName, loginName, password, new Long[]{roleId}, new String[]{delegatedDomain}, ouDelDetailsList, isCentralisedRequest);
    }

    /**
     * Builds every authentication row for a new individual technician in one WritableDataObject
     * and persists it with a single createUserAccount call. Rows are linked through generated-key
     * placeholders read from earlier rows before anything is written. roleId and delegatedDomain
     * are parallel arrays: element i of each forms one ADAPUserRoleMapping row, so delegatedDomain
     * must be at least as long as roleId. Returns the new USER_ID.
     */
    public static Long createUser(String domainName, String loginName, String password, Long[] roleId, String[] delegatedDomain, ArrayList ouDelDetailsList, boolean isCentralisedRequest) throws Exception {

        UniqueValueHolder loginId = null;

        Long userId = null;
        try {
            // For local accounts the lookup is done with a null domain. Any exception during the
            // lookup is logged and treated as "no existing account", so creation goes ahead.
            if (!domainName.equalsIgnoreCase("ADAP Authentication")) {//No I18N
                userId = TechnicianHandler.getUserId(loginName, domainName);
            } else {
                userId = TechnicianHandler.getUserId(loginName, null);
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while getting given users id from AaaUser Table. Message :"+e.getMessage());
        }
        // An existing login with the same name and domain stops creation with a localized "already
        // exists" error before anything is built.
        if (userId != null) {
            throw new Exception(rb.getString("adap.TechnicianHandler.User_Account_Already_Exists"));
        }
        WritableDataObject dobj = new WritableDataObject();

        Row userRow = new Row("AaaUser");//No I18N
        userRow.set("FIRST_NAME", loginName);//No I18N
        dobj.addRow(userRow);

        Row loginRow = new Row("AaaLogin");//No I18N
        loginRow.set("NAME", loginName);//No I18N
        // At this point USER_ID and LOGIN_ID hold placeholders for keys that are assigned when the
        // object is persisted. Copying them into the child rows is what links the rows once they
        // are written.
        loginRow.set("USER_ID", userRow.get("USER_ID"));//No I18N

        // The incoming local-authentication marker is stored under a different domain label, which
        // is the same label changePassword and personalizeCheck expect for local accounts.
        if (!domainName.equalsIgnoreCase("ADAP Authentication")) {//No I18N
            loginRow.set("DOMAINNAME", domainName);
        } else {
            loginRow.set("DOMAINNAME", "ADAuditPlus Authentication");//No I18N
        }
        dobj.addRow(loginRow);
        loginId = (UniqueValueHolder) loginRow.get("LOGIN_ID");//No I18N

        Row accRow = new Row("AaaAccount");//No I18N
        accRow.set("SERVICE_ID", AuthUtil.getServiceId(("System")));
        accRow.set("ACCOUNTPROFILE_ID", AuthUtil.getAccountProfileId(("Lock_Out_Profile")));
        accRow.set("LOGIN_ID", loginRow.get("LOGIN_ID"));//No I18N

        Row passwordRow = new Row("AaaPassword");//No I18N
        passwordRow.set("PASSWDPROFILE_ID", AuthUtil.getPasswordProfileId(("Lock_Out_Profile")));//No I18N
        // Directory-domain accounts get a generated password in place of the one passed in. Only
        // local accounts store the caller's password.
        if (!domainName.equalsIgnoreCase("ADAP Authentication")) {//No I18N
            password = PasswordGenerator.generatePassword();
        }
        passwordRow.set("PASSWORD", password);//No I18N
        dobj.addRow(passwordRow);

        Row accPassRow = new Row("AaaAccPassword");//No I18N
        accPassRow.set("ACCOUNT_ID", accRow.get("ACCOUNT_ID"));
        accPassRow.set("PASSWORD_ID", passwordRow.get("PASSWORD_ID"));//No I18N
        dobj.addRow(accPassRow);

        // At the authentication layer every technician gets the "Operator" role. The product role,
        // which is what actually varies, is held in ADAPUserRoleMapping.
        Row accAuthRow = new Row("AaaAuthorizedRole");//No I18N
        accAuthRow.set("ACCOUNT_ID", accRow.get("ACCOUNT_ID"));//No I18N
        accAuthRow.set("ROLE_ID", AuthUtil.getRoleId("Operator"));//No I18N
        dobj.addRow(accAuthRow);
        dobj.addRow(accRow);

        final int noOfSubAccounts;

        noOfSubAccounts = -1;

        Row accOwnerProfileRow = new Row("AaaAccOwnerProfile");//No I18N
        accOwnerProfileRow.set("ACCOUNT_ID", accRow.get("ACCOUNT_ID"));//No I18N
        accOwnerProfileRow.set("ALLOWED_SUBACCOUNT", noOfSubAccounts);//No I18N
        dobj.addRow(accOwnerProfileRow);
        queryLogger.info("Auth User DO constructed for " + loginName);
        queryLogger.info("Role length " + roleId.length);
        Row userObjRow = null;
        // Unlike the earlier checks, this comparison is case-sensitive. For directory users the
        // domain name is resolved and the directory object is looked up by NAME, then by
        // SAM_ACCOUNT_NAME, to fill in COMMON_NAME and DISPLAY_NAME. The resolved name also
        // replaces domainName in the log message below.
        if (!domainName.equals("ADAP Authentication")) {
            domainName = DomainDetailsAPI.getDomainName(domainName);
            userObjRow = DirectoryObjectAPI.getInstance().getObjectRow(domainName, loginName, "NAME", "user");
            if (userObjRow == null) {
                userObjRow = DirectoryObjectAPI.getInstance().getObjectRow(domainName, loginName, "SAM_ACCOUNT_NAME", "user");
            }
        }
        // One mapping row is added per role. Each row shares the same login and user placeholders
        // and takes the delegated domains at the same index.
        for (int size = 0; size < roleId.length; size++) {
            Row userRoleMap = new Row("ADAPUserRoleMapping");//No I18N
            userRoleMap.set("ROLE_ID", roleId[size]);//No I18N
            userRoleMap.set("LOGIN_ID", loginId);//No I18N
            userRoleMap.set("USER_ID", userRow.get("USER_ID"));//No I18N
            userRoleMap.set("DELEGATED_DOMAIN", delegatedDomain[size]);
            if (userObjRow != null) {
                userRoleMap.set("COMMON_NAME", userObjRow.get("COMMON_NAME"));//No I18n
                userRoleMap.set("DISPLAY_NAME", userObjRow.get("DISPLAY_NAME"));
            } else {
                userRoleMap.set("COMMON_NAME", "-");
                userRoleMap.set("DISPLAY_NAME", "-");
            }
            queryLogger.info("domain name " + domainName);
            queryLogger.info("loginName " + loginName);
            queryLogger.info("User Role Map " + userRoleMap);
            dobj.addRow(userRoleMap);
        }
        queryLogger.info("DataObject before Delegation details to be added");
        // OU delegation rows take their USER_ID from the role-mapping row just added, so they have
        // to be added after the loop.
        addOUDelegDetails(dobj, ouDelDetailsList, "ADAPTechOUBasedDelegation");
        // The whole set is written in one call, through the centralised or local persistence
        // chosen by the flag.
        ADAPAuthUtil.createUserAccount(dobj, CommonUtil.getPersistence(isCentralisedRequest));
        logger.log(Level.INFO, "Successfully Created Account for HelpDesk user : " + loginName + " of " + domainName + " domain");
        return (Long) userRow.get("USER_ID");//No I18N
    }

    /**
     * For an individual user it changes the role and delegated domains on one mapping row,
     * replaces the OU delegations and, for a local request, publishes the AaaLogin row and
     * triggers a sync. Other object classes go to updateUserTopLevel, which also updates every
     * member. The logged-on user cannot change their own role. It returns true or throws.
     */
    public static boolean updateUser(Long userId, Long roleId, String objectClass, String delegatedDomain, ArrayList ouDelDetailsList, boolean isCentralisedRequest) throws Exception {
        if (objectClass.equalsIgnoreCase("user")) {
            if (isLoggedOnUser(userId)) {
                throw new Exception("Can't change the role to logged on user");
            }
            Criteria crit = new Criteria(Column.getColumn("AaaUser", "USER_ID"), userId, 0);//No I18N
            DataObject dbObj = getUsersDO(crit);
            // With no criteria, getRow returns a single mapping row from the joined result. Any
            // other mapping rows of the same user stay as they are.
            Row row = dbObj.getRow("ADAPUserRoleMapping", (Criteria) null);//No I18N
            row.set("ROLE_ID", roleId);//No I18N
            row.set("DELEGATED_DOMAIN", delegatedDomain);
            dbObj.updateRow(row);
            CommonUtil.getPersistence(isCentralisedRequest).update(dbObj);
            updateOUDelegDetails(userId, "ADAPTechOUBasedDelegation", "USER_ID", ouDelDetailsList);
            // The AaaLogin row is only added when a publisher exists. DBSyncLogHandler.addEvent is
            // still called, with null when there is no publisher.
            if (!isCentralisedRequest) {
                Publisher publisher = DBSyncModulesContainer.getPublisher();
                Row aaaloginrow = dbObj.getRow("AaaLogin", (Criteria) null);
                if (publisher != null) {
                    publisher.addRow(aaaloginrow);
                }
                JSONObject toBePublishedEvent = publisher != null ? publisher.getEventToPublish() : null;
                DBSyncLogHandler.addEvent(toBePublishedEvent);
                MSHandler.synchronizeNow(("Technician modified"), false);//No I18N
            }
        } else {
            updateUserTopLevel(userId, roleId, "update", delegatedDomain, ouDelDetailsList);
        }
        return true;
    }

    /**
     * Makes the stored OU delegation rows of one owner match the given list. It builds the desired
     * rows in a new object, diffs them against the stored rows and writes only the difference. An
     * empty list therefore leaves the owner with no delegation rows. Each list element must be a
     * HashMap with the three delegation keys.
     */
    private static void updateOUDelegDetails(Long userId, String tableName, String columnName, ArrayList ouDelDetailsList) throws Exception {
        Criteria crit = new Criteria(Column.getColumn(tableName, columnName), userId, 0);
        DataObject dObj = CommonUtil.getPersistenceLite().get(tableName, crit);
        DataObject newDo = CommonUtil.getPersistenceLite().constructDataObject();
        for (int i = 0; i < ouDelDetailsList.size(); i++) {
            HashMap ouDetails = (HashMap) ouDelDetailsList.get(i);
            Row row = new Row(tableName);
            row.set(columnName, userId);
            row = ReportUtil.formRow(row, new String[]{"DELEGATED_DOMAIN", "OU_GUID", "IS_CHILD_OU_OBJ_INCLUEDED"}, new Object[]{ouDetails.get("DELEGATED_DOMAIN"), ouDetails.get("OU_GUID"), ouDetails.get("IS_CHILD_OU_OBJ_INCLUEDED")});
            newDo.addRow(row);
        }
        DataObject diffDO = dObj.diff(newDo);
        CommonUtil.getPersistenceLite().update(diffDO);
    }

    /**
     * Reassigns every row in tableName whose given column equals loginId by setting that column to
     * 1. Exceptions are printed rather than thrown, so moveTechActivity goes on to the next table
     * even if one fails.
     */
    public static void moveReportToAdmin(Long loginId, String tableName, String columnValue) {
        try {
            Criteria updatecrit = new Criteria(new Column(tableName, columnValue), loginId, 0);
            // In the favourites parameter table the login id is stored as a name/value pair, so
            // only rows whose PARAM_NAME is "loginId" are changed, and PARAM_VALUE is the column
            // that gets rewritten.
            if (tableName.equalsIgnoreCase("ADSMyFavReportParams")) {
                updatecrit = updatecrit.and(new Criteria(new Column(tableName, "PARAM_NAME"), "loginId", 0));
            }
            UpdateQuery update = new UpdateQueryImpl(tableName);
            update.setCriteria(updatecrit);
            update.setUpdateColumn(columnValue, 1);
            CommonUtil.getPersistence().update(update);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands each report, custom report, alert profile, monitor, period, schedule, favourite and
     * home graph owned by the user's login over through moveReportToAdmin. Nothing is deleted
     * here.
     */
    private static void moveTechActivity(Long userId) {
        Long loginId = TDHandler.getLoginId(userId);
        moveReportToAdmin(loginId, "AUDReports", "LOGIN_ID");//No I18N
        moveReportToAdmin(loginId, "AUDCustomReports", "LOGIN_ID");//No I18N
        moveReportToAdmin(loginId, "AUDAlertProfile", "LOGIN_ID");//No I18N
        moveReportToAdmin(loginId, "AUDMonitor", "LOGIN_ID");//No I18N
        moveReportToAdmin(loginId, "AUDCustomPeriod", "LOGIN_ID");//No I18N
        moveReportToAdmin(loginId, "AUDScheduler", "LOGIN_ID");//No I18N
        moveReportToAdmin(loginId, "ADSMyFavCategory", "LOGIN_ID");//No I18N
        moveReportToAdmin(loginId, "AUDHomeGraphs", "LOGIN_ID");//No I18N
        moveReportToAdmin(loginId, "ADSMyFavReportParams", "PARAM_VALUE");

    }

    /**
     * Deletes an individual user after three guards: the logged-on user cannot be removed, their
     * activity is reassigned first if moveTechActivity is set, and the query below must find an
     * admin user. Other object classes delete the top-level entry and its members. It returns true
     * or throws.
     */
    public static boolean deleteUser(Long userId, String objectClass, boolean moveTechActivity, boolean... isDBSyncRequired) throws Exception {

        if (objectClass.equalsIgnoreCase("user")) {
            if (isLoggedOnUser(userId)) {
                throw new Exception("Can't delete logged on user");
            }
            if (moveTechActivity) {
                moveTechActivity(userId);
            }
            // This query is combined with the Admin role name, and if it returns nothing the
            // deletion is refused. The check runs before anything is deleted, while the user's
            // activity may already have been moved.
            Criteria crit = new Criteria(Column.getColumn("AaaUser", "USER_ID"), userId, 1);//No I18N
            crit = crit.and(new Criteria(Column.getColumn("AaaRole", "NAME"), "Admin", 0));//No I18N
            DataObject dbObj = getUsersDO(crit);
            if (dbObj.isEmpty()) {
                throw new Exception("Atleast one admin user should be there");
            }
            Criteria criteria = new Criteria(Column.getColumn("AaaUser", "USER_ID"), userId, 0);
            DataObject dataObject = CommonUtil.getPersistence().get("AaaUser", criteria);
            Row row = dataObject.getFirstRow("AaaUser");
            String userName = row != null ? (String) row.get("FIRST_NAME") : "";
            //Delete user from 2FA table

            ADSTwoFactorHandler.deleteUserEnrollment(new JSONArray().put(userId));

            // The first name is read before the delete so it can be logged afterwards. Two-factor
            // enrollment is removed before the user's rows, and the delete uses the USER_ID
            // criteria with the optional sync flag.
            CommonUtil.getPersistence(isDBSyncRequired).delete(criteria);

            logger.info(("User Deleted Successfully :: User Name is " + userName));//No I18N
        } else {
            updateUserTopLevel(userId, null, "delete", null, null);
        }
        return true;
    }

    /**
     * Changes the password of the local account whose login belongs to userId, under service
     * "System" and the local-authentication domain. A wrong old password or any other failure is
     * thrown by AuthUtil. It returns true only on success.
     */
    public static boolean changePassword(Long userId, String password, String oldPassword) throws Exception {
        String loginName = (String) AuthDBUtil.getObject("AaaLogin", "NAME", "USER_ID", userId);//No I18N
        AuthUtil.changePasswordForUser(loginName, "System", oldPassword, password, "ADAuditPlus Authentication");
        return true;
    }

    /**
     * Creates or updates the adminResetPass property for the user and stores the flag as
     * PROP_VALUE. Errors are printed and not thrown.
     */
    public static void changePasswordFlag(Long userId, Boolean flag) {
        try {

            Criteria crit = new Criteria(Column.getColumn("AaaUserProperty", "USER_ID"), userId, 0);
            crit = crit.and(new Criteria(Column.getColumn("AaaUserProperty", "PROP_NAME"), "adminResetPass", 0));
            DataObject d = CommonUtil.getPersistence().get("AaaUserProperty", crit);

            // If no property row exists a new one is added; otherwise the first one found is
            // overwritten. This leaves at most one row per user from this method.
            if (d.isEmpty()) {
                Row r = new Row("AaaUserProperty");
                r.set("USER_ID", userId);
                r.set("PROP_NAME", "adminResetPass");
                r.set("PROP_VALUE", flag);
                d.addRow(r);
                CommonUtil.getPersistence().add(d);
            } else {
                Row r = d.getFirstRow("AaaUserProperty");
                r.set("PROP_VALUE", flag);
                d.updateRow(r);
                CommonUtil.getPersistence().update(d);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an iterator over all ADAPUserRoles rows, or null when the read fails.
     */
    public static Iterator getRoles() {
        Iterator it = null;
        try {
            DataObject obj = CommonUtil.getPersistence().get("ADAPUserRoles", (Criteria) null);
            it = obj.getRows("ADAPUserRoles");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return it;
    }

    public static boolean isDomainUserExist() {
        boolean status = false;
        return status;
    }

    /**
     * True only when there is a current credential and its user id equals userId. With no
     * credential the answer is false.
     */
    public static boolean isLoggedOnUser(Long userId) {
        Credential cred = AuthUtil.getUserCredential();
        if (cred != null && cred.getUserId().equals(userId)) {
            return true;
        }
        return false;
    }

    /**
     * Runs one query joining login, user, account, authorized role, role, product role mapping,
     * status and the optional top-level member link, and returns every column. The criteria may
     * refer to any joined table, as deleteUser does with AaaRole.NAME. Returns null if the query
     * fails.
     */
    private static DataObject getUsersDO(Criteria criteria) {
        DataObject dbObj = null;
        try {
            Table baseTable = Table.getTable("AaaLogin");//No I18N
            Table joinTable = Table.getTable("AaaUser");//No I18N
            SelectQuery query = new SelectQueryImpl(baseTable);
            Join join = new Join(baseTable, joinTable, new String[]{"USER_ID"}, new String[]{"USER_ID"}, 2);//No i18N
            query.addJoin(join);
            Table accountTable = Table.getTable("AaaAccount");
            Table authTable = Table.getTable("AaaAuthorizedRole");
            Table roleTable = Table.getTable("AaaRole");
            Table roleMapTable = Table.getTable("ADAPUserRoleMapping");
            Table statusTable = Table.getTable("AaaUserStatus");
            Table techUserMappingTable = Table.getTable("AUDTechUserMapping");//No I18N
            Join join1 = new Join(baseTable, accountTable, new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2);//No i18N
            Join join2 = new Join(accountTable, authTable, new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2);//No i18N
            Join join3 = new Join(authTable, roleTable, new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, 2);//No i18N
            Join join4 = new Join(baseTable, roleMapTable, new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2);//No I18N
            Join join5 = new Join(joinTable, statusTable, new String[]{"USER_ID"}, new String[]{"USER_ID"}, 2);//No i18N
            Join join6 = new Join(joinTable, techUserMappingTable, new String[]{"USER_ID"}, new String[]{"USER_ID"}, 1);//No i18N
            query.addJoin(join1);
            query.addJoin(join2);
            query.addJoin(join3);
            query.addJoin(join4);
            query.addJoin(join5);
            query.addJoin(join6);
            if (criteria != null) {
                query.setCriteria(criteria);
            }
            query.addSelectColumn(Column.getColumn(null, "*"));
            dbObj = CommonUtil.getPersistence().get(query);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in getting Help desk user details");//No I18N
            e.printStackTrace();
        }
        return dbObj;
    }

    /**
     * Returns the raw DELEGATED_DOMAIN string of the user's first mapping row, which may be a
     * comma-separated list or an "All Domains" marker.
     */
    public static String getTechDelegatedDomain(Long userId) throws Exception {
        Criteria crit = new Criteria(Column.getColumn("ADAPUserRoleMapping", "USER_ID"), userId, 0);//No I18N
        DataObject dObj = CommonUtil.getPersistence().get("ADAPUserRoleMapping", crit);//No I18N
        Row row = dObj.getFirstRow("ADAPUserRoleMapping");//No I18N
        String delegatedDomain = (String) row.get("DELEGATED_DOMAIN");
        return delegatedDomain;
    }

    /**
     * True only when a login with that name and user id exists and is the local "admin" account
     * (name compared in any case, domain exactly). A missing row or any exception gives false.
     */
    public static boolean personalizeCheck(String userName, Long userId) {
        boolean personalizeCheck = true;
        try {
            Table table = Table.getTable("AaaLogin");//No I18N
            SelectQuery query = new SelectQueryImpl(table);
            Criteria crit = new Criteria(Column.getColumn("AaaLogin", "NAME"), userName, 0);//No I18N
            crit = crit.and(new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userId, 0));//No I18N
            query.addSelectColumn(Column.getColumn("AaaLogin", "*"));//No I18N
            query.setCriteria(crit);
            DataObject dbObj = CommonUtil.getPersistence().get(query);
            if (!dbObj.isEmpty()) {
                Row row = dbObj.getRow("AaaLogin");//No I18N
                String loginName = (String) row.get("NAME");//No I18N
                String domainName = (String) row.get("DOMAINNAME");//No I18N
                if (loginName.equalsIgnoreCase("admin") && domainName.equals("ADAuditPlus Authentication")) {
                    personalizeCheck = true;
                } else {
                    personalizeCheck = false;
                }
            } else {
                personalizeCheck = false;
            }
        } catch (Exception e) {
            personalizeCheck = false;
            e.printStackTrace();
        }
        return personalizeCheck;
    }

    /**
     * Creates the AUDTechnicianTopLevelConfig row for a group, OU or other class, together with
     * its OU delegation rows, in one add. The entry starts ACTIVE. Returns the generated
     * UNIQUE_ID, which later calls pass in the userId parameters.
     */
    private static Long createUserTopLevel(String domainName, String loginName, String password, Long roleId, String objectClass, String delegatedDomain, ArrayList ouDelDetailsList) throws Exception {
        boolean isConf = isConfigured(loginName, domainName);
        if (isConf) {
            throw new Exception(rb.getString("adap.TechnicianHandler.User_Account_Already_Exists"));//No I18N
        }
        DataObject dobj = CommonUtil.getPersistence().constructDataObject();
        Row userRow = new Row("AUDTechnicianTopLevelConfig");
        // The loginName argument holds the directory object's GUID here, which is why
        // getUserTopLevel and getOUAndGroupList look the object up by OBJECT_GUID.
        userRow.set("OBJECT_GUID", loginName);//No I18N
        userRow.set("OBJECT_CLASS", objectClass);
        userRow.set("DOMAIN_NAME", domainName);
        userRow.set("DESCRIPTION", ("User's Top Level Configuration"));//No I18N
        userRow.set("STATUS", "ACTIVE");//No I18N
        userRow.set("ROLE_ID", roleId);//No I18N
        userRow.set("DELEGATED_DOMAIN", delegatedDomain);
        dobj.addRow(userRow);
        addOUDelegDetails(dobj, ouDelDetailsList, "ADAPTopLevelOUDelegation");
        dobj = CommonUtil.getPersistence().add(dobj);
        return (Long) userRow.get("UNIQUE_ID");//No I18N
    }

    /**
     * Adds OU delegation rows to dobj for each top-level entry that the AUDTechUserMapping rows in
     * dobj link to. It reads those entries' rows from ADAPTopLevelOUDelegation and copies them
     * into tableName. This is how a member user inherits the OU scope of the groups or OUs that
     * granted access.
     */
    public static void addOUDelegDetails(DataObject dobj, String tableName) throws Exception {
        queryLogger.info("*********addOUDelegDetails**************");
        queryLogger.info("DataObject " + dobj);
        queryLogger.info("Table Name " + tableName);

        Iterator iter = dobj.getRows("AUDTechUserMapping");//No I18N
        Long[] uniqueId = new Long[dobj.size("AUDTechUserMapping")];//No I18N
        int i = 0;
        while (iter.hasNext()) {
            Row userRow = (Row) iter.next();
            uniqueId[i] = (Long) userRow.get("UNIQUE_ID");//No I18N
            i++;
        }

        // Every UNIQUE_ID collected above is matched at once through the array criterion. The
        // resulting maps use the same three keys that the private overload reads.
        Criteria crit = new Criteria(Column.getColumn("ADAPTopLevelOUDelegation", "UNIQUE_ID"), uniqueId, 8);//No I18N
        DataObject ouDO = CommonUtil.getPersistenceLite().get("ADAPTopLevelOUDelegation", crit);//No I18N
        ArrayList ouDelDetailsList = new ArrayList();
        if (ouDO.size("ADAPTopLevelOUDelegation") > 0) {
            Iterator iter1 = ouDO.getRows("ADAPTopLevelOUDelegation");
            while (iter1.hasNext()) {
                Row ouRow = (Row) iter1.next();
                ouDelDetailsList.add(ReportUtil.formMap(new String[]{"DELEGATED_DOMAIN", "OU_GUID", "IS_CHILD_OU_OBJ_INCLUEDED"},//No I18N 
                        new Object[]{ouRow.get("DELEGATED_DOMAIN"), ouRow.get("OU_GUID"), ouRow.get("IS_CHILD_OU_OBJ_INCLUEDED")}));//No I18N
            }
        }

        // The copied rows are attached to the user through the private overload. For
        // ADAPTechOUBasedDelegation that is the USER_ID of a mapping row already in dobj.
        addOUDelegDetails(dobj, ouDelDetailsList, tableName);
    }

    /**
     * Appends one row per map to dobj without persisting; the caller writes dobj. The owner id is
     * taken from a row already in dobj, so that row must be added first. An empty list adds
     * nothing.
     */
    private static void addOUDelegDetails(DataObject dobj, ArrayList ouDelDetailsList, String tableName) throws Exception {

        for (int i = 0; i < ouDelDetailsList.size(); i++) {
            HashMap ouDetails = (HashMap) ouDelDetailsList.get(i);
            Row row = new Row(tableName);
            row = ReportUtil.formRow(row, new String[]{"DELEGATED_DOMAIN", "OU_GUID", "IS_CHILD_OU_OBJ_INCLUEDED"}, new Object[]{ouDetails.get("DELEGATED_DOMAIN"), ouDetails.get("OU_GUID"), ouDetails.get("IS_CHILD_OU_OBJ_INCLUEDED")});//No I18N
            // Top-level delegation rows take the entry's UNIQUE_ID, which is still a placeholder
            // at this point and is resolved when the caller adds dobj.
            if (tableName.equalsIgnoreCase("ADAPTopLevelOUDelegation")) {
                Row userRow = dobj.getRow("AUDTechnicianTopLevelConfig");//No I18N                
                row.set("UNIQUE_ID", userRow.get("UNIQUE_ID"));//No I18N
            } else {
                // Per-user rows prefer the role-mapping row and fall back to the member link row,
                // because checkAllTopLevel calls this with an object that holds only
                // AUDTechUserMapping rows.
                Row userRow = (dobj.getRow("ADAPUserRoleMapping") != null) ? dobj.getRow("ADAPUserRoleMapping") : dobj.getRow("AUDTechUserMapping");//No I18N
                row.set("USER_ID", userRow.get("USER_ID"));//No I18N
            }
            dobj.addRow(row);

        }

    }

    /**
     * True when any top-level entry has this OBJECT_GUID; domainName plays no part in the check.
     */
    private static boolean isConfigured(String loginName, String domainName) throws Exception {
        boolean isConf = true;
        Criteria crit = new Criteria(Column.getColumn("AUDTechnicianTopLevelConfig", "OBJECT_GUID"), loginName, 0);
        DataObject dObj = CommonUtil.getPersistence().get("AUDTechnicianTopLevelConfig", crit);
        if (dObj.isEmpty()) {
            isConf = false;
        }
        return isConf;
    }

    /**
     * Appends one Hashtable per top-level entry to list, using the keys getUsers uses. USER_ID
     * carries the entry's UNIQUE_ID. NAME and DISPLAY_NAME are filled in only when the directory
     * object is found by GUID.
     */
    private static void getUserTopLevel(ArrayList list) throws Exception {
        DataObject dObj = CommonUtil.getPersistence().get("AUDTechnicianTopLevelConfig", (Criteria) null);
        if (!dObj.isEmpty()) {
            Iterator it = dObj.getRows("AUDTechnicianTopLevelConfig");
            while (it.hasNext()) {
                Row row = (Row) it.next();
                Hashtable<String, Object> hash = new Hashtable<String, Object>();
                hash.put("USER_ID", (Long) row.get("UNIQUE_ID"));//No I18N
                hash.put("ROLE_ID", (Long) row.get("ROLE_ID"));//No I18N
                hash.put("ROLE_NAME", TDHandler.getRoleName((Long) row.get("ROLE_ID")));//No I18N
                String status = (String) row.get("STATUS");
                hash.put("STATUS", status.equalsIgnoreCase("ACTIVE") ? "3" : "4");
                // The stored value is used as a resource key, for example the All Domains key
                // returned by getDelegatedDomain, so it is translated here. A null value becomes
                // "-".
                hash.put("DELEGATED_DOMAIN", (row.get("DELEGATED_DOMAIN") != null) ? rb.getString((String) row.get("DELEGATED_DOMAIN")) : "-");
                String domainName = DomainDetailsAPI.getDomainName((String) row.get("DOMAIN_NAME"));
                Row objRow = DirectoryObjectAPI.getInstance().getObjectRow(domainName, (String) row.get("OBJECT_GUID"), "OBJECT_GUID", (String) row.get("OBJECT_CLASS"));

                if (objRow != null) {
                    hash.put("NAME", (String) objRow.get("NAME"));
                    hash.put("DISPLAY_NAME", (String) objRow.get("NAME"));
                }
                hash.put("OBJECT_CLASS", (String) row.get("OBJECT_CLASS"));//No I18N
                hash.put("DOMAIN_NAME", (String) row.get("DOMAIN_NAME"));//No I18N
                hash.put("IS_TECHNICIAN", true);//No I18N
                hash.put("OU_DETAILS", getOUDelegationDetails((Long) row.get("UNIQUE_ID"), "ADAPTopLevelOUDelegation", "UNIQUE_ID"));//No I18N
                list.add(hash);
            }
        }
    }

    /**
     * Handles delete and update of a top-level entry; any other action does nothing. A delete is
     * refused when the logged-on user is one of the entry's members. Otherwise it removes every
     * member account and then the entry. An update rewrites the entry's role, domains and OU
     * delegations and copies the same values onto every member.
     */
    private static void updateUserTopLevel(Long userId, Long roleId, String action, String delegatedDomain, ArrayList ouDelDetailsList) throws Exception {
        Criteria crit = new Criteria(Column.getColumn("AUDTechnicianTopLevelConfig", "UNIQUE_ID"), userId, 0);//No I18N
        if (action.equalsIgnoreCase("delete")) {
            if (isRelatedWithLoggedOnUser(userId)) {
                throw new Exception("Can't delete this group/OU, Because it is associated with logged on user");
            }
            logger.log(Level.INFO, "userId is " + userId);
            // Members are deleted first, each through deleteUser with its activity reassigned. A
            // failing member stops the loop by throwing, and the entry row is then left in place.
            deleteAssociateUserAccounts(userId);
            CommonUtil.getPersistenceLite().delete(crit);

        } else if (action.equalsIgnoreCase("update")) {
            DataObject dObj = CommonUtil.getPersistence().get("AUDTechnicianTopLevelConfig", crit);//No I18N
            Row row = dObj.getFirstRow("AUDTechnicianTopLevelConfig");//No I18N
            row.set("ROLE_ID", roleId);//No I18N
            row.set("DELEGATED_DOMAIN", delegatedDomain);
            dObj.updateRow(row);
            CommonUtil.getPersistence().update(dObj);
            updateOUDelegDetails(userId, "ADAPTopLevelOUDelegation", "UNIQUE_ID", ouDelDetailsList);
            updateMembers(userId, roleId, delegatedDomain, ouDelDetailsList);
        }
    }

    /**
     * Gives every user linked to the top-level entry the entry's role and delegated domains on all
     * of their mapping rows, then replaces each member's OU delegation rows with ouDelDetailsList.
     * An entry with no members changes nothing.
     */
    private static void updateMembers(Long userId, Long roleId, String delegatedDomain, ArrayList ouDelDetailsList) throws Exception {
        Criteria crit = new Criteria(Column.getColumn("AUDTechUserMapping", "UNIQUE_ID"), userId, 0);
        DataObject dObj = CommonUtil.getPersistence().get("AUDTechUserMapping", crit);
        if (!dObj.isEmpty()) {
            Long[] idArray = new Long[dObj.size("AUDTechUserMapping")];
            int i = 0;
            Iterator iter = dObj.getRows("AUDTechUserMapping");
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                idArray[i] = (Long) row.get("USER_ID");//No I18N
                i++;
            }
            // Every member's mapping rows are fetched with one array criterion over the collected
            // USER_IDs and written back in one update.
            crit = new Criteria(Column.getColumn("ADAPUserRoleMapping", "USER_ID"), idArray, 8);//No I18N
            dObj = CommonUtil.getPersistence().get("ADAPUserRoleMapping", crit);//No I18N
            Iterator iter1 = dObj.getRows("ADAPUserRoleMapping");//No I18N
            while (iter1.hasNext()) {
                Row row = (Row) iter1.next();
                row.set("ROLE_ID", roleId);//No I18N
                row.set("DELEGATED_DOMAIN", delegatedDomain);
                dObj.updateRow(row);
            }
            CommonUtil.getPersistence().update(dObj);
            for (int j = 0; j < idArray.length; j++) {
                Long techId = idArray[j];
                updateOUDelegDetails(techId, "ADAPTechOUBasedDelegation", "USER_ID", ouDelDetailsList);
            }
        }
    }

    /**
     * True when the current user is linked to the top-level entry id. A current credential is
     * required.
     */
    private static boolean isRelatedWithLoggedOnUser(Long id) throws Exception {
        Credential cred = AuthUtil.getUserCredential();
        Long userId = cred.getUserId();
        Criteria crit = new Criteria(Column.getColumn("AUDTechUserMapping", "UNIQUE_ID"), id, 0);
        crit = crit.and(new Criteria(Column.getColumn("AUDTechUserMapping", "USER_ID"), userId, 0));//No I18N
        DataObject dObj = CommonUtil.getPersistence().get("AUDTechUserMapping", crit);
        if (!dObj.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Deletes each member user of the top-level entry and reassigns their activity. deleteUser's
     * checks still apply, so the logged-on user or the last admin stops the loop with an
     * exception.
     */
    private static void deleteAssociateUserAccounts(Long userId) throws Exception {
        Criteria crit = new Criteria(Column.getColumn("AUDTechUserMapping", "UNIQUE_ID"), userId, 0);//No I18N
        DataObject dObj = CommonUtil.getPersistence().get("AUDTechUserMapping", crit);//No I18N
        if (!dObj.isEmpty()) {
            Iterator iterator = dObj.getRows("AUDTechUserMapping");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                deleteUser((Long) row.get("USER_ID"), "user", true);//No I18N
            }
        }
    }

    /**
     * Returns one map per active top-level entry that applies to the login, each holding policyId,
     * key, tableName, roleId and DELEGATED_DOMAIN. Matches are searched in stages and a later
     * stage runs only if the earlier ones found nothing. Any exception is printed and the matches
     * found so far are returned.
     */
    public static ArrayList checkAndAddRequesterPrivileges(String loginName, String domainName, AdventNetResourceBundle rb) throws Exception {
        ArrayList<Hashtable> policyList = new ArrayList<Hashtable>();
        try {
            ArrayList groupList = getOUAndGroupList("ADSMGroupGeneralDetails");
            queryLogger.info("groupList" + groupList);
            ArrayList ouList = getOUAndGroupList("ADSMOUDetails");
            queryLogger.info("ouList" + ouList);
            //Get distinguished name and Check if the distinguished name exist in Ou
            Row row = getUserDetails(loginName, domainName);
            queryLogger.info("row" + row);
            // The first stage uses the locally stored directory tables: OU entries are matched by
            // DN suffix and group entries by the stored group memberships of the user's GUID.
            if (row != null) {
                String distName = (String) row.get("DISTINGUISHED_NAME");
                getListFromOU(policyList, ouList, distName);
                queryLogger.info("policyList1 " + policyList);
                ArrayList userGroupList = getUserMemberOfDetails((String) row.get("OBJECT_GUID"));
                getListFromGroup(policyList, groupList, userGroupList, false);
                queryLogger.info("policyList2 " + policyList);
            }

            // The second stage searches the live directory by account name, since the local tables
            // may not hold the user or their memberships.
            if (policyList.isEmpty()) {
                ArrayList<String> attributeList = new ArrayList<String>();
                attributeList.add("memberOf"); //No I18N
                attributeList.add("distinguishedName");
                attributeList.add("objectGUID");
                // The login name is escaped before it is placed in the filter, so characters such
                // as '*' or ')' are matched literally and cannot change the filter's structure.
                String bindString = "(&(objectClass=user)(objectCategory=person)(samAccountName=" + escapeLDAPFilterValue(loginName) + "))";
                domainName = DomainDetailsAPI.getDomainName(domainName);
                Properties domainDetails = DomainHandler.getConfiguredValues(domainName, new Long(1L));//No I18N
                ArrayList list = ADHandler.getObjectsWithOutListener(domainDetails, domainDetails.getProperty("DEFAULT_NAMING_CONTEXT"), attributeList, bindString);//No I18N
                queryLogger.info("Property " + list);
                logger.info("Logging user Details :: " + list); //No I18N
                //Get distinguished name and Check if the distinguished name exist in Ou
                if (list != null && !list.isEmpty()) {
                    Properties userprop = (Properties) list.get(0);
                    ArrayList userDNList = (ArrayList) userprop.get("distinguishedName");//No I18N
                    String userDN = (String) userDNList.get(0);
                    getListFromOU(policyList, ouList, userDN);

                    // The user's groups are found with a directory search that also covers nested
                    // membership, limited to the delegated groups. This returns GUID strings,
                    // which is why the GUID mode of getListFromGroup is used when it finds any.
                    ArrayList userGroupList = getMemberOfList(userDN, domainName, groupList);//No I18N

                    // When the nested search finds nothing, the user's memberOf values are matched
                    // instead in Properties mode, by GUID or by DN.
                    if (userGroupList.isEmpty()) {
                        userGroupList = (ArrayList) userprop.get("memberOf"); //No I18N
                        queryLogger.info("userGroupList " + userGroupList);
                        getListFromGroup(policyList, groupList, userGroupList, false);
                    } else {
                        queryLogger.info("groupList" + groupList);
                        getListFromGroup(policyList, groupList, userGroupList, true);
                    }
                    queryLogger.info("policyList" + policyList);
                    // A user's primary group does not appear in memberOf, so as a last step the
                    // primary group is resolved and added, and matching runs once more.
                    if (policyList.isEmpty()) {
                        Properties userdetails = getUserPropertiesWithGroupDetails(domainName, domainDetails.getProperty("DEFAULT_NAMING_CONTEXT"), userDN);
                        userGroupList.add((Properties) userdetails.get("primaryGroupID"));
                        getListFromGroup(policyList, groupList, userGroupList, false);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        queryLogger.info("Final PolicyList " + policyList);
        return policyList;
    }

    // Escapes the characters that have a special meaning in an LDAP search filter value
    private static String escapeLDAPFilterValue(String value) {
        if (value == null) {
            return null;
        }
        // Replaces each of backslash, '*', '(', ')' and NUL with a backslash followed by the
        // two-digit hex code of the character, and copies every other character unchanged. For
        // example "a*b(c)" becomes "a\2ab\28c\29". A null value is returned as null.
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\\':
                    sb.append("\\5c");
                    break;
                case '*':
                    sb.append("\\2a");
                    break;
                case '(':
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                case '\0':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Adds an OU policy entry for every configured OU whose distinguished name ends the user's DN,
     * compared case-insensitively. For example "CN=Ann,OU=Sales,DC=x" matches the OU
     * "OU=Sales,DC=x" and also its parent OUs. Each matching OU adds its own entry.
     */
    private static void getListFromOU(ArrayList policyList, ArrayList ouList, String userDN) throws Exception {
        for (int i = 0; i < ouList.size(); i++) {
            Properties prop = (Properties) ouList.get(i);
            String ouDN = prop.getProperty("DISTINGUISHED_NAME");
            if (userDN.toLowerCase().endsWith(ouDN.toLowerCase())) {
                Long policyId = (Long) prop.get("UNIQUE_ID");
                Hashtable<String, Object> hash = new Hashtable<String, Object>();
                hash.put("policyId", policyId);//No I18N
                hash.put("key", "OU");//No I18N
                hash.put("tableName", "ADSMOUDetails");//No I18N
                hash.put("roleId", (Long) prop.get("ROLE_ID"));//No I18N
                hash.put("DELEGATED_DOMAIN", (String) prop.get("DELEGATED_DOMAIN"));
                policyList.add(hash);
            }
        }
    }

    /**
     * Adds a group policy entry for each pair of a configured group and a matching element of
     * userGroupList. With isGUIDCheck the elements are GUID strings compared to OBJECT_GUID.
     * Otherwise they are Properties, compared by objectGUID or, when that is absent, by
     * distinguishedName. A group matched by several elements is added several times.
     */
    private static void getListFromGroup(ArrayList policyList, ArrayList groupList, ArrayList userGroupList, Boolean isGUIDCheck) throws Exception {
        for (int i = 0; i < groupList.size(); i++) {
            Properties prop = (Properties) groupList.get(i);
            String objectGuid = prop.getProperty("OBJECT_GUID");
            String dName = prop.getProperty("DISTINGUISHED_NAME");
            queryLogger.info("**********************");
            queryLogger.info("policyList3 " + policyList);
            queryLogger.info("userGroupList" + userGroupList);
            queryLogger.info("isGUIDCheck" + isGUIDCheck);
            for (int j = 0; j < userGroupList.size(); j++) {
                if (isGUIDCheck) {
                    String userGroupGuid = (String) userGroupList.get(j);
                    if (userGroupGuid.equals(objectGuid)) {//No I18N
                        Long policyId = (Long) prop.get("UNIQUE_ID");
                        Hashtable<String, Object> hash = new Hashtable<String, Object>();
                        hash.put("policyId", policyId);//No I18N
                        hash.put("key", "Group");//No I18N
                        hash.put("tableName", "ADSMGroupGeneralDetails");//No I18N
                        hash.put("roleId", (Long) prop.get("ROLE_ID"));//No I18N
                        hash.put("DELEGATED_DOMAIN", (String) prop.get("DELEGATED_DOMAIN"));
                        policyList.add(hash);
                    }
                } else {
                    Properties userGroupProp = (Properties) userGroupList.get(j);
                    queryLogger.info("User Group Properties :: " + userGroupProp);
                    if (userGroupProp != null) {
                        String userGroupGuid = userGroupProp.getProperty("objectGUID");//No I18N
                        String userGroupDN = userGroupProp.getProperty("distinguishedName");//No I18N
                        // The DN comparison is used only when the element has no GUID. Null
                        // elements are skipped.
                        if (userGroupGuid != null && userGroupGuid.equals(objectGuid) || userGroupGuid == null && userGroupDN.equals(dName)) {
                            Long policyId = (Long) prop.get("UNIQUE_ID");
                            Hashtable<String, Object> hash = new Hashtable<String, Object>();
                            hash.put("policyId", policyId); //No I18N
                            hash.put("key", "Group"); //No I18N
                            hash.put("tableName", "ADSMGroupGeneralDetails");//No I18N
                            hash.put("roleId", (Long) prop.get("ROLE_ID"));//No I18N
                            hash.put("DELEGATED_DOMAIN", (String) prop.get("DELEGATED_DOMAIN"));
                            policyList.add(hash);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns one Properties per ACTIVE top-level entry of the given kind, found by joining on
     * OBJECT_GUID with the OU or group details table. Values such as UNIQUE_ID and ROLE_ID are
     * stored as Long through put, so callers must read them with get, because getProperty returns
     * null for values that are not Strings. On failure the entries read so far are returned.
     */
    public static ArrayList getOUAndGroupList(String tableName) throws Exception {
        ArrayList<Properties> list = new ArrayList<Properties>();
        Connection connection = null;
        DataSet dataSet = null;
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDTechnicianTopLevelConfig", "STATUS"), "ACTIVE", 0);
            Table baseTable = Table.getTable("AUDTechnicianTopLevelConfig");
            Table joinTable = Table.getTable(tableName);
            SelectQuery query = new SelectQueryImpl(baseTable);
            // A raw connection and data set are used instead of a DataObject, so the finally block
            // has to close both, on success and on the early return after an exception.
            Join join = new Join(baseTable, joinTable, new String[]{"OBJECT_GUID"}, new String[]{"OBJECT_GUID"}, 2);
            query.addJoin(join);
            query.addSelectColumn(Column.getColumn("AUDTechnicianTopLevelConfig", "*"));
            query.addSelectColumn(Column.getColumn(tableName, "*"));
            query.setCriteria(criteria);
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            dataSet = relationalAPI.executeQuery(query, connection);
            while (dataSet.next()) {
                Properties prop = new Properties();
                prop.put("UNIQUE_ID", (Long) dataSet.getValue("UNIQUE_ID"));
                prop.put("OBJECT_GUID", (String) dataSet.getValue("OBJECT_GUID"));
                prop.setProperty("DISTINGUISHED_NAME", (String) dataSet.getValue("DISTINGUISHED_NAME"));
                prop.put("ROLE_ID", (Long) dataSet.getValue("ROLE_ID"));
                prop.put("DELEGATED_DOMAIN", (String) dataSet.getValue("DELEGATED_DOMAIN"));
                prop.put("IS_AUDIT_ENABLED", (Boolean) dataSet.getValue("IS_AUDIT_ENABLED"));
                prop.put("LOCALE_ID", (Long) dataSet.getValue("LOCALE_ID"));
                list.add(prop);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
        return list;
    }

    /**
     * Reads the user's attributes plus primaryGroupID from the directory and flattens each listed
     * attribute to its first value, or "-" when it is absent. primaryGroupID is replaced by a
     * Properties describing that group, and this is what checkAndAddRequesterPrivileges adds to
     * the group list. On an exception, whatever properties holds at that point is returned.
     */
    public static Properties getUserPropertiesWithGroupDetails(String domainName, String defaultNamingContext, String userDN) {
        Properties properties = new Properties();
        try {
            ArrayList attrList = new ArrayList();
            for (String string : userLDAPAttributes) {
                attrList.add(string);
            }
            properties = ADHandler.getObjectProperties(domainName, Long.valueOf(1L), userDN, attrList);
            attrList.add("primaryGroupID");//No I18N
            properties = ADHandler.getObjectProperties(domainName, Long.valueOf(1L), userDN, attrList);

            // The directory returns every attribute as a list. Flattening keeps only the first
            // value, so an attribute with several values loses the rest.
            for (String string : userLDAPAttributes) {
                if (properties.get(string) != null) {
                    ArrayList userproplist = (ArrayList) properties.get(string);
                    properties.setProperty(string, userproplist.get(0).toString());
                } else {
                    properties.setProperty(string, "-");
                }
            }
            ArrayList primaryGroupRIDList = (ArrayList) properties.get("primaryGroupID");
            properties.put("primaryGroupID", getPropertiesfromRID(domainName,(String) primaryGroupRIDList.get(0)));//No I18N
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties;
    }


    /**
     * Looks up a group in the domain by matching its SID_STRING against the relative id, and
     * returns its name, DN, group type and GUID under the keys used here. The returned Properties
     * is empty when no group matches, and then getListFromGroup finds no match for it.
     */
    private static Properties getPropertiesfromRID(String domainName,String rid) throws Exception {
        Properties prop = new Properties();
        Criteria crit = new Criteria(Column.getColumn("ADSMGroupGeneralDetails", "DOMAIN_NAME"), domainName, 0);
        crit = crit.and(new Criteria(Column.getColumn("ADSMGroupGeneralDetails", "SID_STRING"), rid, 11));
        DataObject dObj = CommonUtil.getPersistence().get("ADSMGroupGeneralDetails", crit);
        if(!dObj.isEmpty())
        {
            Row row = dObj.getFirstRow("ADSMGroupGeneralDetails");
            prop.setProperty("Display_Name", (String) row.get("NAME")); //No I18N
            prop.setProperty("Distinguished_Name", (String)row.get("DISTINGUISHED_NAME")); //No I18N
            prop.setProperty("objectRID", rid);
            prop.setProperty("groupType",(String) row.get("GROUP_TYPE"));/*NO I18N*/
            prop.setProperty("objectGUID",(String)row.get("OBJECT_GUID"));/*NO I18N*/
        }
        return prop;
    }

    /**
     * Finds the login with this name and domain. A null domain is used for local accounts. The
     * value it returns is the one createUser treats as the existing user's id.
     */
    public static Long getUserId(String loginName, String domainName) throws Exception {
        Criteria c = new Criteria(Column.getColumn("AaaLogin", "NAME"), loginName, 0);//No I18N
        c = c.and(new Criteria(Column.getColumn("AaaLogin", "DOMAINNAME"), domainName, 0));//No I18N
        DataObject aaaLoginDO = CommonUtil.getPersistence().get("AaaLogin", c);//No I18N
        // The value is read by column position 2 of the first AaaLogin row, not by column name.
        return (Long) aaaLoginDO.getRow("AaaLogin").get(2);//No I18N
    }

    /**
     * Collapses a comma-separated delegated-domain list into the All Domains resource key when it
     * names every configured domain together with both "Cloud Directory" and "WorkGroup".
     * Otherwise it returns the input unchanged, and a single entry is always returned unchanged.
     */
    public static String getDelegatedDomain(String delegatedDomain, AdventNetResourceBundle rb) throws Exception {
        String[] delegDomains = delegatedDomain.split(",");
        ArrayList domainsList = DomainHandler.getDomainList();
        if (delegDomains.length == 1) {
            return delegatedDomain;
        }
        Boolean isCloudDir = delegatedDomain.contains("Cloud Directory");
        Boolean isWG = delegatedDomain.contains("WorkGroup");
        int delegLength = delegDomains.length;
        int domainsListLen = domainsList.size();
        // Both special entries are taken out of the count, and so are the configured AzureAD and
        // WorkGroup domains. For example, "a,b,Cloud Directory,WorkGroup" against configured
        // domains a, b and AzureAD gives 4-2=2 and 3-1=2, so the key is returned.
        if (isCloudDir && isWG) {
            for (int i = 0; i < domainsList.size(); i++) {
                Properties prop = (Properties) domainsList.get(i);
                String domainFlatName = prop.getProperty("DOMAIN_FLAT_NAME");
                if (domainFlatName.equalsIgnoreCase("AzureAD")) {
                    domainsListLen--;
                }
                if (domainFlatName.equalsIgnoreCase("WorkGroup")) {
                    domainsListLen--;
                }
            }
            delegLength = delegLength - 2;
            if (delegLength == domainsListLen) {
                return "adap.common.text.All_Domains";
            }
        }
        return delegatedDomain;

    }
    /**
     * Returns the first non-deleted local directory user in the domain, resolved from its flat
     * name, whose account name or logon name equals the given name. Returns null when there is
     * none.
     */
    private static Row getUserDetails(String samAccountName, String domainName) throws Exception {
        Row row = null;
        String userTableName = "ADSMUserGeneralDetails";//No I18N
        domainName = DomainDetailsAPI.getDomainNameFromFlatName(domainName);
        Criteria crit = new Criteria(Column.getColumn(userTableName, "SAM_ACCOUNT_NAME"), samAccountName, 0);
        crit = crit.or(new Criteria(Column.getColumn(userTableName, "LOGON_NAME"), samAccountName, 0));
        // The criteria are chained in order, so the name alternatives are grouped first and the
        // domain and deletion conditions apply to both of them.
        crit = crit.and(new Criteria(Column.getColumn(userTableName, "DOMAIN_NAME"), domainName, 0));
        crit = crit.and(new Criteria(Column.getColumn(userTableName, "IS_DELETED"), 0, 0));
        DataObject userDO = CommonUtil.getPersistence().get(userTableName, crit);
        if (userDO.size(userTableName) > 0) {
            row = userDO.getFirstRow(userTableName);
        }
        return row;

    }

    /**
     * Returns one Properties per stored group membership of the user's GUID. Each holds the
     * group's GUID under "objectGUID", the form that getListFromGroup's Properties mode compares.
     */
    private static ArrayList getUserMemberOfDetails(String objectGuid) throws Exception {
        ArrayList list = new ArrayList();
        String userMemOfTableName = "ADSMGroupMembers";
        Criteria criteria = new Criteria(Column.getColumn(userMemOfTableName, "GROUP_MEMBER_OBJECTGUID"), objectGuid, 0);
        DataObject retDO = CommonUtil.getPersistence().get(userMemOfTableName, criteria);
        Iterator iter = retDO.getRows(userMemOfTableName);
        Row row;
        Properties prop;
        while (iter.hasNext()) {
            row = (Row) iter.next();
            prop = new Properties();
            prop.setProperty("objectGUID", (String) row.get("OBJECT_GUID"));
            list.add(prop);
        }
        return list;
    }

    /**
     * Turns the UI's OU selection into the list of maps used by addOUDelegDetails and
     * updateOUDelegDetails. For example, delegatedDomain "a.com,b.com" with ouDetails
     * {"a.com":[{"ouguid":"g1","ouname":"Sales"}]} gives one map for a.com with OU_GUID g1, and
     * b.com is skipped. Child OUs are always marked as not included.
     */
    public static ArrayList getOUDelegationDetails(String delegatedDomain, String ouDetails) throws Exception {
        String[] delegDomains = delegatedDomain.split(",");
        ArrayList<HashMap> ouDelDetailsList = new ArrayList<HashMap>();
        JSONObject ouDelegDetails = new JSONObject(ouDetails);
        for (int i = 0; i < delegDomains.length; i++) {
            if (ouDelegDetails.has(delegDomains[i])) {
                JSONArray ouList = ouDelegDetails.getJSONArray(delegDomains[i]);
                for (int j = 0; j < ouList.length(); j++) {
                    JSONObject json = ouList.getJSONObject(j);
                    HashMap ouMap = new HashMap();
                    ouMap.put("DELEGATED_DOMAIN", delegDomains[i]);
                    ouMap.put("OU_GUID", json.optString("ouguid"));
                    ouMap.put("OU_NAME", json.optString("ouname"));
                    ouMap.put("IS_CHILD_OU_OBJ_INCLUEDED", false);
                    ouDelDetailsList.add(ouMap);
                }
            }
        }
        return ouDelDetailsList;

    }

    /**
     * Collects the OU GUIDs delegated to the owner, looks them up in both the OU and the container
     * tables, and groups the names by domain. The result, such as
     * {"a.com":[{"ouguid":"g1","ouname":"Sales"}]}, is the same shape the String overload parses.
     * With no delegation rows it is an empty JSON object.
     */
    private static JSONObject getOUDelegationDetails(Long userId, String tableName, String columnName) throws Exception {
        HashMap<Object,Object> detailsMap = new HashMap<Object,Object>();
        Criteria crit = new Criteria(Column.getColumn(tableName, columnName), userId, 0);
        DataObject dataObject = CommonUtil.getPersistenceLite().get(tableName, crit);
        if (dataObject.size(tableName) > 0) {
            Iterator iter = dataObject.getRows(tableName);
            ArrayList ouList = new ArrayList();
            Row row;
            Iterator it;
            while (iter.hasNext()) {
                row = (Row) iter.next();
                ouList.add((String) row.get("OU_GUID"));
            }
            // Delegations may point at OUs or at containers, so both tables are searched. Their
            // results go into the same map.
            DataObject dObj = CommonUtil.getPersistenceLite().get("ADSMOUDetails", new Criteria(Column.getColumn("ADSMOUDetails", "OBJECT_GUID"), ouList.toArray(new String[ouList.size()]), 8));
            it = dObj.getRows("ADSMOUDetails");
            getOUDelegationDetails(detailsMap, it);
            dObj = CommonUtil.getPersistenceLite().get("ADSMContainerDetails", new Criteria(Column.getColumn("ADSMContainerDetails", "OBJECT_GUID"), ouList.toArray(new String[ouList.size()]), 8));
            it = dObj.getRows("ADSMContainerDetails");
            getOUDelegationDetails(detailsMap, it);
        }
        return JSONUtil.mapToJSONObject(detailsMap);

    }

    /**
     * Appends each row as an {ouguid, ouname} map to the list for its domain, creating the list
     * the first time a domain appears.
     */
    private static void getOUDelegationDetails(HashMap detailsMap, Iterator it) {
        while (it.hasNext()) {
            Row row = (Row) it.next();
            String domainName = (String) row.get("DOMAIN_NAME");
            ArrayList detailsList = (detailsMap.get(domainName) == null) ? new ArrayList() : (ArrayList) detailsMap.get(domainName);
            HashMap map = new HashMap();
            map.put("ouguid", (String) row.get("OBJECT_GUID"));
            map.put("ouname", (String) row.get("NAME"));
            detailsList.add(map);
            detailsMap.put(domainName, detailsList);
        }
    }

    private static void addDelegatedOUEntries(Long userId, JSONArray ouDetails, Boolean isChildOUObjIncl, Boolean isTopLevel) {
        try {
            String tableName = "ADAPTechOUBasedDelegation";
            String columnName = "USER_ID";
            if (isTopLevel) {
                tableName = "ADAPTopLevelOUDelegation";
                columnName = "UNIQUE_ID";
            }
            DataObject newDO = CommonUtil.getPersistence().constructDataObject();
            for (int size = 0; size < ouDetails.length(); size++) {
                JSONObject domainDetails = ouDetails.getJSONObject(size);
                String domainName = domainDetails.optString("DOMAIN_NAME");
                Boolean isChildOUIncl = domainDetails.getBoolean("IS_CHILD_OU_OBJ_INCLUEDED");
                ArrayList list = (ArrayList) domainDetails.get("OU_DETAILS");
                for (int ouSize = 0; ouSize < list.size(); ouSize++) {
                    Row row = new Row(tableName);
                    row.set(columnName, userId);
                    row.set("DELEGATED_DOMAIN", domainName);
                    JSONObject objDetails = (JSONObject) list.get(ouSize);
                    row.set("OU_GUID", objDetails.optString("OBJECT_GUID"));
                    row.set("OU_DN", objDetails.optString("DISTINGUISH_NAME"));
                    row.set("IS_CHILD_OU_OBJ_INCLUEDED", isChildOUIncl);
                    newDO.addRow(row);
                }
            }
            Criteria crit = new Criteria(Column.getColumn(tableName, columnName), userId, 0);//No I18N
            DataObject dObj = CommonUtil.getPersistence().get(tableName, crit);
            if (dObj.size(tableName) > 0) {
                DataObject diffDO = dObj.diff(newDO);
                DataAccess.update(diffDO);
            } else {
                DataAccess.add(newDO);
            }
        } catch (Exception ex) {
            logger.info("Unable to add OU for delegation. The Error is " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Builds a filter for groups that have the given DN as a member, using the membership matching
     * rule in the filter, restricted to the listed GUIDs. For example, two GUIDs give
     * "(&(objectCategory=group)(member:...:=DN)(|(objectGUID=..)(objectGUID=..)))". An empty list
     * leaves an empty "(|)" clause.
     */
    private static String getBindString(String distinguishedName, ArrayList<String> delegatedGroupGuidList) {
        String bindString = new String();
        bindString = "(&(objectCategory=group)(member:1.2.840.113556.1.4.1941:=" + distinguishedName + ")(|";
        for (String guid : delegatedGroupGuidList) {
            bindString = bindString + "(objectGUID=" + getHexCodeForGuid(guid) + ")";
        }
        bindString = bindString + "))";
        return bindString;
    }

    /**
     * Converts a braced GUID string into the escaped byte sequence that an objectGUID filter
     * compares. The braces are dropped and the string is split on '-'. The first three groups have
     * their bytes reversed, matching the little-endian layout of those fields, and the last two
     * keep their order. For example "{01234567-89ab-cdef-0123-456789abcdef}" starts
     * "\67\45\23\01\ab\89\ef\cd\01\23\45".
     */
    private static String getHexCodeForGuid(String objectGuid) {
        String guid = objectGuid.substring(1, objectGuid.length() - 1);
        String[] strArray = guid.split("-");
        String hexcode = "";
        for (int j = 0; j < strArray.length; j++) {
            String str = strArray[j];
            for (int i = 0; i < str.length(); i = i + 2) {
                // With five groups, j values 0 to 2 take byte pairs from the end of the group, and
                // j values 3 and 4 take them from the start.
                if (j < strArray.length - 2) {
                    hexcode = hexcode + "\\" + str.substring(str.length() - (i + 2), str.length() - (i));
                } else {
                    hexcode = hexcode + "\\" + str.substring(i, i + 2);
                }
            }
        }
        return hexcode;
    }

    /**
     * Returns the distinct GUIDs of the configured groups that contain the DN, directly or through
     * nesting, found with one directory search over all configured group GUIDs.
     */
    private static ArrayList getMemberOfList(String distinguishedName, String domainName, ArrayList groupGuidList) throws Exception {
        ArrayList groupList = new ArrayList();
        ArrayList delegatedGroupGuidList = new ArrayList();
        for (int i = 0; i < groupGuidList.size(); i++) {
            Properties prop = (Properties) groupGuidList.get(i);
            delegatedGroupGuidList.add(prop.get("OBJECT_GUID"));
        }
        String bindString = getBindString(distinguishedName, delegatedGroupGuidList);
        delegatedGroupGuidList.size();
        ArrayList<String> attributeList = new ArrayList<String>();
        attributeList.add("objectGUID");
        attributeList.add("distinguishedName");
        Properties domainDetails = DomainHandler.getConfiguredValues(domainName, new Long(1L));//No I18N
        ArrayList<Properties> list = ADHandler.getObjectsWithOutListener(domainDetails, domainDetails.getProperty("DEFAULT_NAMING_CONTEXT"), attributeList, bindString);//No I18N
        // Each result's first objectGUID value is kept, and duplicates are skipped.
        for (Properties userprop : list) {
            String objectguid = (String) ((ArrayList) userprop.get("objectGUID")).get(0);
            if (!groupList.contains(objectguid)) {
                groupList.add(objectguid);
            }
        }
        return groupList;
    }

    /**
     * Appends a newly added domain to the user's delegation and then refreshes the session
     * attributes so the current session sees it. Errors are printed and not thrown.
     */
    public static void refreshDelegatedDomainSettings(Long userId, Long loginId, String domainName, HttpServletRequest request) {
        try {
            appendNewDomainInDelegation(userId, domainName);
            ADAPADAuthenticator.setSessionAttributes(userId, loginId, request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds domainName to the end of the first mapping row's comma-separated list. For example
     * "a.com" plus "b.com" is stored as "a.com,b.com".
     */
    public static void appendNewDomainInDelegation(Long userId, String domainName) throws Exception {
        Criteria crit = new Criteria(Column.getColumn("ADAPUserRoleMapping", "USER_ID"), userId, 0);//No I18N
        DataObject dObj = CommonUtil.getPersistence().get("ADAPUserRoleMapping", crit);//No I18N
        Row row = dObj.getFirstRow("ADAPUserRoleMapping");//No I18N
        String delegatedDomain = (String) row.get("DELEGATED_DOMAIN");
        // A user already delegated All Domains, in any of its three stored forms, already covers
        // the new domain, so the row is left unchanged.
        if (!delegatedDomain.equalsIgnoreCase(rb.getString("adap.common.text.All_Domains"))
                && !delegatedDomain.equalsIgnoreCase("All Domains") && !delegatedDomain.equalsIgnoreCase("adap.common.text.All_Domains")) {
            StringBuilder sb = new StringBuilder();
            sb.append(delegatedDomain).append(",").append(domainName);
            row.set("DELEGATED_DOMAIN", sb.toString());
            dObj.updateRow(row);
            CommonUtil.getPersistence().update(dObj);
        }
    }

    /**
     * Returns whether the user's status is exactly "ACTIVE", case-sensitive unlike getUsers.
     * Throws DataAccessException when the user has no status row.
     */
    public static Boolean isUserEnabled(Long userId) throws DataAccessException {
        Boolean isEnabled = false;
        Criteria crit = new Criteria(Column.getColumn("AaaUserStatus", "USER_ID"), userId, 0);
        DataObject dObj = CommonUtil.getPersistence().get("AaaUserStatus", crit);
        Row row = dObj.getFirstRow("AaaUserStatus");
        if (row != null) {
            String status = row.get("STATUS").toString();
            isEnabled = status.equals("ACTIVE");
            return isEnabled;
        }
        throw new DataAccessException("User Status Unknown");
    }

    /**
     * Splits the first mapping row's delegated domains on commas. For example "a.com,b.com" gives
     * ["a.com","b.com"], and an All Domains marker comes back as a single element.
     */
    public static List getDelegatedDomain(Long userId) throws DataAccessException {

        Criteria crit = new Criteria(Column.getColumn("ADAPUserRoleMapping", "USER_ID"), userId, 0);
        DataObject dObj = CommonUtil.getPersistence().get("ADAPUserRoleMapping", crit);
        Row row = dObj.getFirstRow("ADAPUserRoleMapping");
        String delegatedDomain = (String) row.get("DELEGATED_DOMAIN");
        String[] delegDomains = delegatedDomain.split(",");
        List delegDomainsList = new ArrayList();
        for (int i = 0; i < delegDomains.length; i++) {
            delegDomainsList.add(delegDomains[i]);
        }
        return delegDomainsList;
    }

    /**
     * Brings a directory user's mappings in line with the top-level entries that apply to them. It
     * adds AUDTechUserMapping rows for newly matched entries together with their OU delegations,
     * then adds or updates one ADAPUserRoleMapping row per role. Existing links and mapping rows
     * for entries that no longer match are not removed. Errors are printed and not thrown.
     */
    public static void checkAllTopLevel(DataObject accountDO, String loginName, String domainName, AdventNetResourceBundle rb) {
        try {
            Row row = accountDO.getFirstRow("AaaUser");//No I18N
            queryLogger.info("User Row " + row);
            DataObject dObj = CommonUtil.getPersistence().get("AUDTechUserMapping", new Criteria(Column.getColumn("AUDTechUserMapping", "USER_ID"), row.get("USER_ID"), 0));
            DataObject userMapDO = CommonUtil.getPersistence().get("ADAPUserRoleMapping", new Criteria(Column.getColumn("ADAPUserRoleMapping", "USER_ID"), row.get("USER_ID"), 0));
            queryLogger.info("TechUser Mapping DO " + dObj);
            ArrayList list = TechnicianHandler.checkAndAddRequesterPrivileges(loginName, domainName, rb);
            queryLogger.info("List of Privileges " + list);
            DataObject dataObject = CommonUtil.getPersistence().constructDataObject();
            if (list.size() > 0) {
                Hashtable map = new Hashtable();
                for (int size = 0; size < list.size(); size++) {
                    Hashtable prop = (Hashtable) list.get(size);
                    queryLogger.info("User Property " + prop);
                    Long role_id = (Long) prop.get("roleId");
                    String deleDomain = (String) prop.get("DELEGATED_DOMAIN");
                    // Delegated domains are merged per role. For example, matches (role 5, a),
                    // (role 5, b) and (role 7, a) give {5:"a,b", 7:"a"}, so each role ends up with
                    // one mapping row.
                    deleDomain = (map.get(role_id) == null) ? deleDomain : (String) map.get(role_id) + "," + deleDomain;
                    map.put(role_id, deleDomain);
                    Row userRow = dObj.getRow("AUDTechUserMapping", new Criteria(Column.getColumn("AUDTechUserMapping", "UNIQUE_ID"), prop.get("policyId"), 0));//No I18N
                    queryLogger.info("User Row " + userRow);
                    // A link row is created only for entries not yet linked to this user. An entry
                    // matched twice, for example by OU and by group, is therefore added once here.
                    if (userRow == null) {
                        userRow = new Row("AUDTechUserMapping");//No I18N
                        userRow.set("UNIQUE_ID", prop.get("policyId"));//No I18N
                        userRow.set("USER_ID", (Long) row.get("USER_ID"));
                        userRow.set("STATUS", "ACTIVE");//No I18N
                        queryLogger.info("New User Row " + userRow);
                        dataObject.addRow(userRow);
                    }
                }
                // The map is turned into parallel role and domain arrays. The Hashtable's order is
                // arbitrary, but both arrays are filled in the same pass, so their indexes stay
                // aligned.
                String[] delegatedDomain = new String[map.size()];
                Long[] roleId = new Long[map.size()];
                int index = 0;
                queryLogger.info("Delegated Domain Details " + map);

                for (Object key : map.keySet()) {
                    roleId[index] = (Long) key;
                    delegatedDomain[index] = (String) map.get(roleId[index]);
                    index++;
                }
                queryLogger.info("After adding AUDTechUserMapping " + dataObject);
                // OU delegations are copied only for the newly linked entries, because the public
                // addOUDelegDetails reads only the link rows in this new object.
                if (dataObject.size("AUDTechUserMapping") > 0) {
                    addOUDelegDetails(dataObject, "ADAPTechOUBasedDelegation");
                    queryLogger.info("After adding ADAPTechOUBasedDelegation" + dataObject);
                    CommonUtil.getPersistence().add(dataObject);

                }
                queryLogger.info("Adding Entries in ADAPUserRoleMapping, Delegation Map Details " + map);
                // The role-mapping object is written on every pass of the loop, so the roles
                // already handled are saved even if a later pass fails.
                for (int i = 0; i < roleId.length; i++) {
                    Row userMapRow = userMapDO.getRow("ADAPUserRoleMapping", new Criteria(Column.getColumn("ADAPUserRoleMapping", "ROLE_ID"), roleId[i], 0));//No I18N
                    queryLogger.info("Tech User Role vs Map " + userMapRow);
                    if (userMapRow == null) {
                        Row loginRow = accountDO.getFirstRow("AaaLogin");//No I18N
                        userMapRow = new Row("ADAPUserRoleMapping");//No I18N
                        userMapRow.set("ROLE_ID", roleId[i]);//No I18N
                        userMapRow.set("LOGIN_ID", loginRow.get("LOGIN_ID"));//No I18N
                        userMapRow.set("USER_ID", row.get("USER_ID"));//No I18N
                        userMapRow.set("DELEGATED_DOMAIN", delegatedDomain[i]);//No I18n
                        userMapDO.addRow(userMapRow);
                    } else {
                        userMapRow.set("ROLE_ID", roleId[i]);//No I18N
                        userMapRow.set("DELEGATED_DOMAIN", delegatedDomain[i]);//No I18N
                        userMapDO.updateRow(userMapRow);
                    }
                    queryLogger.info("User Map DO " + userMapDO);
                    CommonUtil.getPersistence().update(userMapDO);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Returns the ROLE_ID of the first mapping row for the login, or 0 when there is none or the
     * read fails.
     */
    public static Long getRoleId(Long loginId){
        DataObject dobj = DataObjectUtill.getDataObject("ADAPUserRoleMapping", "LOGIN_ID", loginId, 0);
        Long roleId = 0L;
        try{
            if(!dobj.isEmpty()){
                Row row = dobj.getRow("ADAPUserRoleMapping");//NO I18N
                roleId = Long.valueOf(row.get("ROLE_ID").toString());//No I18N
            }
        }catch(DataAccessException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
        return roleId;
    }
}
