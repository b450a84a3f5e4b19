// Stands in for the self-service product's user helpers (com.calvodex.adssp.server.util.UserUtil). Logins are the
// framework's AaaLogin rows; a user's verified mail addresses and mobile numbers are rows of SSPContactInfo
// (LOGIN_ID, CONTACT_TYPE "MAIL"/"MOBILE", CONTACT_VALUE). Directory look-ups need a domain controller, which is not
// here: they find nothing.
package com.calvodex.adssp.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserUtil {

    private static final String CONTACTS = "SSPContactInfo";

    /** The LOGIN_ID of the login of that name in that domain; null if none. */
    public static Long getLoginId(String loginName, String domainName) throws Exception {
        Criteria c = new Criteria(Column.getColumn("AaaLogin", "NAME"), loginName, QueryConstants.EQUAL, false)
                .and(new Criteria(Column.getColumn("AaaLogin", "DOMAINNAME"), domainName, QueryConstants.EQUAL, false));
        DataObject dobj = DataAccess.get("AaaLogin", c);
        return dobj.isEmpty() ? null : (Long) dobj.getFirstRow("AaaLogin").get("LOGIN_ID");
    }

    /** The attributes of a user read from the directory: none here, as no domain controller answers. */
    public static Properties getUserObjectDetails(String loginName, String domainName, String[] attributes) {
        return new Properties();
    }

    /** The mail addresses of a user's managers, read from the directory: none here. */
    public static ArrayList getManagerMailIds(String objectGUID, String domainName, boolean notifyAll) {
        return new ArrayList();
    }

    /** ACCOUNTDISABLE (2) set in userAccountControl. */
    public static boolean isUserAccountDisabled(long userAccountControl) {
        return (userAccountControl & 2L) != 0;
    }

    /** accountExpires (FILETIME) set and past. */
    public static boolean isUserAccountExpired(long accountExpires) {
        if (accountExpires == 0L || accountExpires == Long.MAX_VALUE) {
            return false;
        }
        return accountExpires / 10000L - 11644473600000L < System.currentTimeMillis();
    }

    /** Whether the directory holds the account locked: no domain controller answers here, so it is not known locked. */
    public static boolean isUserLockedOut(String domainName, Long loginId, String userDN) {
        return false;
    }

    /** {"MAIL": [...], "MOBILE": [...]} of the login; masked values when asked. */
    public static JSONObject getMailMobileData(Long loginId, boolean masked) throws Exception {
        JSONObject o = new JSONObject().put("MAIL", new JSONArray()).put("MOBILE", new JSONArray());
        DataObject dobj = DataAccess.get(CONTACTS, new Criteria(Column.getColumn(CONTACTS, "LOGIN_ID"), loginId, QueryConstants.EQUAL));
        Iterator<?> it = dobj.getRows(CONTACTS);
        while (it.hasNext()) {
            Row r = (Row) it.next();
            String type = (String) r.get("CONTACT_TYPE");
            String value = (String) r.get("CONTACT_VALUE");
            if (o.has(type)) {
                o.getJSONArray(type).put(masked ? StringUtil.getMaskedString(value, 2, 2) : value);
            }
        }
        return o;
    }

    /** Removes the login's contacts of the type: the given values, or all of them when values is null. */
    public static void removeMailMobData(Long loginId, String type, String[] values, boolean all) throws Exception {
        Criteria c = new Criteria(Column.getColumn(CONTACTS, "LOGIN_ID"), loginId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn(CONTACTS, "CONTACT_TYPE"), type, QueryConstants.EQUAL));
        if (values != null && !all) {
            c = c.and(new Criteria(Column.getColumn(CONTACTS, "CONTACT_VALUE"), values, QueryConstants.IN));
        }
        DataAccess.delete(CONTACTS, c);
    }

    public static void setMailMobileStringData(Long loginId, String type, JSONArray values) throws Exception {
        DataObject dobj = new WritableDataObject();
        for (int i = 0; i < values.length(); i++) {
            Row r = new Row(CONTACTS);
            r.set("LOGIN_ID", loginId);
            r.set("CONTACT_TYPE", type);
            r.set("CONTACT_VALUE", values.getString(i));
            dobj.addRow(r);
        }
        DataAccess.add(dobj);
    }

    /** Whether some login already has that contact. */
    public static boolean isContactAlreadyExists(String value, String type) throws Exception {
        Criteria c = new Criteria(Column.getColumn(CONTACTS, "CONTACT_VALUE"), value, QueryConstants.EQUAL, false)
                .and(new Criteria(Column.getColumn(CONTACTS, "CONTACT_TYPE"), type, QueryConstants.EQUAL));
        return !DataAccess.get(CONTACTS, c).isEmpty();
    }

    /** The policy's ALLOW_DUPLICATE_<type> setting in SSPSecurity; not allowed unless set to 1. */
    public static boolean isDuplicateContactRegistrationAllowed(Long policyId, String type) throws Exception {
        Object v = com.calvodex.adssp.server.db.util.DBUtil.getColumnValue("SSPSecurity", "ALLOW_DUPLICATE_" + type,
                new Criteria(Column.getColumn("SSPSecurity", "POLICY_ID"), policyId, QueryConstants.EQUAL));
        return v != null && "1".equals(v.toString());
    }
}
