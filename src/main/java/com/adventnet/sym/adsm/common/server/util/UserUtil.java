package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Directory users as the self-service side sees them: names given in UPN or down-level form,
 * their synchronised data (ADSMUserGeneralDetails), their login (AaaLogin) and personal data
 * (ADMPUsersPersonal). Reads from the directory itself go through the self-service product's
 * user helper.
 */
public class UserUtil extends com.calvodex.adssp.server.util.UserUtil
{
    private static Logger logger = Logger.getLogger(UserUtil.class.getName());
    private static final String USER_TABLE = "ADSMUserGeneralDetails"; // NO I18N
    private static final String PERSONAL_TABLE = "ADMPUsersPersonal"; // NO I18N

    /** The attributes read from the directory; the flags choose how the directory is searched. */
    public static Properties getUserObjectDetails(String loginName, String domainName, String[] attributes, Boolean allDCs)
    {
        return getUserObjectDetails(loginName, domainName, attributes);
    }

    public static Properties getUserObjectDetails(String loginName, String domainName, String[] attributes, Boolean allDCs, String searchAttribute,
            boolean exactMatch)
    {
        return getUserObjectDetails(loginName, domainName, attributes);
    }

    /**
     * userName and domainName of a name given as user@domain or DOMAIN\\user; a plain name keeps
     * the domain given (an empty domain stays empty).
     */
    public static Hashtable getLogonNameFromUPN(String loginName, String domainName)
    {
        Hashtable names = new Hashtable();
        String userName = loginName == null ? "" : loginName;
        String domain = domainName == null ? "" : domainName;
        int at = userName.lastIndexOf('@');
        int slash = userName.indexOf('\\');
        if (at > 0) {
            domain = userName.substring(at + 1);
            userName = userName.substring(0, at);
        } else if (slash > 0) {
            domain = userName.substring(0, slash);
            userName = userName.substring(slash + 1);
        }
        names.put("userName", userName);
        names.put("domainName", domain);
        return names;
    }

    public static Hashtable getLogonNameFromUPN(String loginName)
    {
        return getLogonNameFromUPN(loginName, "");
    }

    /** As getLogonNameFromUPN, with the domain given by its configured name where it is known. */
    public static Hashtable getUserNameAndDomainName(String userName, String domainName)
    {
        Hashtable names = getLogonNameFromUPN(userName, domainName);
        try {
            JSONObject domain = com.adventnet.sym.adsm.common.server.DomainHandler.getDomainDetails((String) names.get("domainName"));
            if (domain.has("DOMAIN_NAME")) {
                names.put("domainName", domain.getString("DOMAIN_NAME"));
            }
        } catch (Exception e) {
            logger.log(Level.FINE, "Domain not configured: " + names.get("domainName"), e);
        }
        return names;
    }

    /** As getUserNameAndDomainName, with the user's directory attributes under userProp. */
    public static Hashtable getUserNameAndDomainName(String userName, String domainName, String[] attributes)
    {
        Hashtable names = getUserNameAndDomainName(userName, domainName);
        names.put("userProp", getUserObjectDetails((String) names.get("userName"), (String) names.get("domainName"), attributes));
        return names;
    }

    /** A column of the user's row in ADSMUserGeneralDetails; null when there is none. */
    public static String getReqUserAttribute(String loginName, String domainName, String columnName)
    {
        try {
            Row r = getUserRow(loginName, domainName);
            Object value = r == null ? null : r.get(columnName);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Unable to read " + columnName + " of " + loginName, e);
        }
        return null;
    }

    private static Row getUserRow(String loginName, String domainName) throws Exception
    {
        Criteria c = new Criteria(Column.getColumn(USER_TABLE, "SAM_ACCOUNT_NAME"), loginName, QueryConstants.EQUAL, false)
                .and(new Criteria(Column.getColumn(USER_TABLE, "DOMAIN_NAME"), domainName, QueryConstants.EQUAL, false));
        DataObject dObj = CommonUtil.getPersistence().get(USER_TABLE, c);
        return dObj.isEmpty() ? null : dObj.getFirstRow(USER_TABLE);
    }

    public static String getSID(String domainName, String userName)
    {
        return getReqUserAttribute(userName, domainName, "SID_STRING");
    }

    public static String getUserDNFrmDB(String domainName, String userName)
    {
        return getReqUserAttribute(userName, domainName, "DISTINGUISHED_NAME");
    }

    public static String getUserDNFrmAD(String domainName, String userName)
    {
        return getUserObjectDetails(userName, domainName, new String[] { "distinguishedName" }).getProperty("distinguishedName");
    }

    /** Stores the given columns in the login's row of ADMPUsersPersonal, adding the row if needed. */
    public static void setUserPersonal(Long loginId, Hashtable values) throws Exception
    {
        Criteria c = new Criteria(Column.getColumn(PERSONAL_TABLE, "LOGIN_ID"), loginId, QueryConstants.EQUAL);
        DataObject dObj = CommonUtil.getPersistence().get(PERSONAL_TABLE, c);
        boolean isNew = dObj.isEmpty();
        Row r = isNew ? new Row(PERSONAL_TABLE) : dObj.getFirstRow(PERSONAL_TABLE);
        if (isNew) {
            r.set("LOGIN_ID", loginId);
        }
        for (Enumeration keys = values.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            r.set(key, values.get(key));
        }
        if (isNew) {
            dObj.addRow(r);
            CommonUtil.getPersistence().add(dObj);
        } else {
            dObj.updateRow(r);
            CommonUtil.getPersistence().update(dObj);
        }
    }

    /** The given columns of the login's row of ADMPUsersPersonal that hold a value. */
    public static Hashtable getUserPersonal(Long loginId, ArrayList columns) throws Exception
    {
        Hashtable values = new Hashtable();
        Criteria c = new Criteria(Column.getColumn(PERSONAL_TABLE, "LOGIN_ID"), loginId, QueryConstants.EQUAL);
        DataObject dObj = CommonUtil.getPersistence().get(PERSONAL_TABLE, c);
        if (!dObj.isEmpty()) {
            Row r = dObj.getFirstRow(PERSONAL_TABLE);
            for (Object column : columns) {
                Object value = r.get((String) column);
                if (value != null) {
                    values.put(column, value);
                }
            }
        }
        return values;
    }

    /** Whether the user has accepted the disclaimer (DISCLAIMER_ACCEPTED of ADMPUsersPersonal). */
    public static boolean isUserDisclaimerAccepted(Long loginId) throws Exception
    {
        ArrayList columns = new ArrayList();
        columns.add("DISCLAIMER_ACCEPTED");
        Object accepted = getUserPersonal(loginId, columns).get("DISCLAIMER_ACCEPTED");
        return accepted != null && Boolean.parseBoolean(accepted.toString());
    }

    /** Puts the given columns of the login's AaaLogin row into details, and gives details. */
    public static JSONObject getUserDetailsFromLoginId(Long loginId, String[] columns, JSONObject details) throws Exception
    {
        DataObject dObj = CommonUtil.getPersistence().get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), loginId, QueryConstants.EQUAL));
        if (!dObj.isEmpty()) {
            Row r = dObj.getFirstRow("AaaLogin");
            for (String column : columns) {
                if (r.get(column) != null) {
                    details.put(column, r.get(column));
                }
            }
        }
        return details;
    }

    /** The attributes of the user read from the domain given by its configuration, each as a list of values. */
    public static Properties getObjValList(String loginName, Properties domainProps, List attributes)
    {
        Properties values = new Properties();
        String domainName = domainProps == null ? null : domainProps.getProperty("DOMAIN_NAME");
        Properties user = getUserObjectDetails(loginName, domainName, (String[]) attributes.toArray(new String[0]));
        for (Object key : user.keySet()) {
            Object value = user.get(key);
            if (value instanceof ArrayList) {
                values.put(key, value);
            } else {
                ArrayList list = new ArrayList();
                list.add(value);
                values.put(key, list);
            }
        }
        return values;
    }

    public static String getCookieValue(HttpServletRequest request, String name)
    {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals(name)) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Whether the user may sign in: it is known in the domain and its account is neither
     * disabled nor expired.
     * @throws LoginException with the reason when it may not
     */
    public static Boolean isValidToLogin(String loginName, String domainName) throws LoginException
    {
        Row r;
        try {
            r = getUserRow(loginName, domainName);
        } catch (Exception e) {
            throw new LoginException(e.getMessage());
        }
        if (r == null) {
            throw new LoginException("adssp.login.common.error.no_such_account");
        }
        Object uac = r.get("USER_ACCOUNT_CONTROL");
        if (uac != null && isUserAccountDisabled(Long.parseLong(uac.toString()))) {
            throw new LoginException("adssp.login.common.error.acc_has_disabled");
        }
        Object expiry = r.get("ACCOUNT_EXPIRY_DATE");
        if (expiry != null && isUserAccountExpired(Long.parseLong(expiry.toString()))) {
            throw new LoginException("adssp.login.common.error.acc_has_expired");
        }
        return true;
    }

    /** Whether a self-service policy applies to the user (its DN and groups in userProps). */
    public static boolean isUserPermitted(HttpServletRequest request, String domainName, Properties userProps) throws Exception
    {
        ArrayList groups = new ArrayList();
        Object memberOf = userProps.get("memberOf");
        if (memberOf instanceof List) {
            groups.addAll((List) memberOf);
        } else if (memberOf != null) {
            groups.add(memberOf);
        }
        JSONObject permission = com.calvodex.adssp.server.configuration.policy.PolicyHandler.checkUserPermission(domainName,
                userProps.getProperty("distinguishedName"), groups);
        return permission.optBoolean("status", false);
    }

    /**
     * The users of DOMAIN_NAME in ADSMUserGeneralDetails, each as Properties of SELECT_COLUMNS;
     * SEARCH_STRING in one of SEARCH_COLUMNS narrows them and SORT_COLUMN orders them. Empty when
     * the table can't be read.
     */
    public static ArrayList getUsersList(Hashtable queryDetails)
    {
        String[] columns = (String[]) queryDetails.get("SELECT_COLUMNS");
        ArrayList users = new ArrayList();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable(USER_TABLE));
            for (String column : columns) {
                query.addSelectColumn(Column.getColumn(USER_TABLE, column));
            }
            if (!java.util.Arrays.asList(columns).contains("OBJECT_GUID")) {
                query.addSelectColumn(Column.getColumn(USER_TABLE, "OBJECT_GUID"));
            }
            Criteria c = new Criteria(Column.getColumn(USER_TABLE, "DOMAIN_NAME"), queryDetails.get("DOMAIN_NAME"), QueryConstants.EQUAL, false);
            String[] searchColumns = (String[]) queryDetails.get("SEARCH_COLUMNS");
            if (searchColumns != null && queryDetails.get("SEARCH_STRING") != null) {
                Criteria search = null;
                for (String column : searchColumns) {
                    Criteria one = new Criteria(Column.getColumn(USER_TABLE, column), queryDetails.get("SEARCH_STRING"), QueryConstants.EQUAL, false);
                    search = search == null ? one : search.or(one);
                }
                c = c.and(search);
            }
            query.setCriteria(c);
            if (queryDetails.get("SORT_COLUMN") != null) {
                query.addSortColumn(new SortColumn(Column.getColumn(USER_TABLE, (String) queryDetails.get("SORT_COLUMN")), true));
            }
            DataObject dObj = CommonUtil.getPersistence().get(query);
            for (Iterator it = dObj.getRows(USER_TABLE); it.hasNext();) {
                Row r = (Row) it.next();
                Properties p = new Properties();
                for (String column : columns) {
                    if (r.get(column) != null) {
                        p.put(column, r.get(column));
                    }
                }
                users.add(p);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Unable to read the users of " + queryDetails.get("DOMAIN_NAME"), e);
        }
        return users;
    }

    /** The logon names of the users with the given object GUIDs in the domain. */
    public static ArrayList getUsersArrayFromGUID(ArrayList guids, String domainName) throws Exception
    {
        ArrayList users = new ArrayList();
        if (guids == null || guids.isEmpty()) {
            return users;
        }
        Criteria c = new Criteria(Column.getColumn(USER_TABLE, "OBJECT_GUID"), guids.toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn(USER_TABLE, "DOMAIN_NAME"), domainName, QueryConstants.EQUAL, false));
        DataObject dObj = CommonUtil.getPersistence().get(USER_TABLE, c);
        for (Iterator it = dObj.getRows(USER_TABLE); it.hasNext();) {
            users.add(((Row) it.next()).get("SAM_ACCOUNT_NAME"));
        }
        return users;
    }

    /**
     * The user's row of the domain user table in usersDO (by SAM_ACCOUNT_NAME), each column
     * cols[i] under the directory name keys[i]; empty when the user has no row.
     */
    public static Properties getUserProps(DataObject usersDO, String tableName, String name, String[] cols, String[] keys) throws Exception
    {
        Properties props = new Properties();
        Row r = usersDO.getRow(tableName, new Criteria(Column.getColumn(tableName, "SAM_ACCOUNT_NAME"), name, QueryConstants.EQUAL, false));
        if (r != null) {
            for (int i = 0; i < cols.length && i < keys.length; i++) {
                Object value = r.get(cols[i]);
                if (value != null) {
                    props.put(keys[i], value.toString());
                }
            }
        }
        return props;
    }

    /** The user's synchronised data under directory names (objectGUID, distinguishedName, ...). */
    public static Properties getUserData(String domainName, String logonName) throws Exception
    {
        Properties props = new Properties();
        Row r = getUserRow(logonName, domainName);
        if (r != null) {
            String[][] names = { { "OBJECT_GUID", "objectGUID" }, { "SAM_ACCOUNT_NAME", "sAMAccountName" }, { "DISTINGUISHED_NAME", "distinguishedName" },
                    { "SID_STRING", "objectSID" }, { "OU_NAME", "ouName" }, { "EMAIL_ADDRESS", "mail" }, { "DISPLAY_NAME", "displayName" } };
            for (String[] name : names) {
                Object value = r.get(name[0]);
                if (value != null) {
                    props.setProperty(name[1], value.toString());
                }
            }
        }
        return props;
    }

    /** The user's login: LOGIN_ID (absent when the user has none), LOGIN_NAME and DOMAIN_NAME. */
    public static JSONObject getUserAccountDetails(String loginName, String domainName) throws Exception
    {
        JSONObject details = new JSONObject();
        details.put("LOGIN_NAME", loginName);
        details.put("DOMAIN_NAME", domainName);
        Long loginId = getLoginId(loginName, domainName);
        if (loginId != null) {
            details.put("LOGIN_ID", loginId);
        }
        return details;
    }
}
