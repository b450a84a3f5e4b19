/*
 * Reads self-service policy settings from persistence and shapes them for the portal. It covers
 * policy column values as text, notification settings with a uniform ENABLED flag, a user's
 * notification text and contacts, and blocking after failed verifications. enrollBlocking writes
 * the SSPMFABlockCount rows keyed by LOGIN_ID and isUserBlocked reads them. Both of those read the
 * policy's SSPBlocking row through blockSetting. getDomainName hands back its answer as JSON text.
 */
package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.admin.AdvancedPolicyHandler;

import com.adventnet.sym.adsm.common.server.admin.SecondaryAttributesHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

/**
 * Settings of self-service policies read by the portal.
 */
public class APCUtil
{
    /**
     * The given columns of the policy's row in the table, as text (booleans as "1" or "0");
     * columns without a value are left out.
     */
    public static Hashtable getRequiredPCValues(Long policyId, List columns, String tableName) throws Exception
    {
        Hashtable values = new Hashtable();
        for (Object column : columns) {
            // There is one look-up per column; a null value leaves the key out, since a Hashtable
            // rejects null values.
            String value = AdvancedPolicyHandler.getRequiredPCValue(policyId, (String) column, tableName);
            if (value == null) {
                continue;
            }
            // For example, "TRUE" becomes "1" and "false" becomes "0", while "5" or "abc" is kept
            // as read.
            if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
                value = Boolean.parseBoolean(value) ? "1" : "0";
            }
            values.put(column, value);
        }
        return values;
    }

    /**
     * The policy's notification settings (its PolicyNotifications rows), keyed by notification
     * id: each the row's columns, ENABLED as 1 or 0; a notification without a row is not enabled.
     */
    public static Hashtable getPolNotVals(Long policyId, String[] notificationIds) throws Exception
    {
        Hashtable settings = new Hashtable();
        for (String id : notificationIds) {
            // A non-numeric id throws NumberFormatException out of the method. The result is keyed
            // by this Long, so a look-up with the String id finds nothing.
            Long notificationId = Long.valueOf(id);
            Criteria c = new Criteria(Column.getColumn("PolicyNotifications", "POLICY_ID"), policyId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("PolicyNotifications", "NOTIFICATION_ID"), notificationId, QueryConstants.EQUAL));
            DataObject dObj = CommonUtil.getPersistence().get("PolicyNotifications", c);
            Hashtable values = new Hashtable();
            if (!dObj.isEmpty()) {
                Row r = dObj.getFirstRow("PolicyNotifications");
                for (Object column : r.getColumns()) {
                    // Null columns are skipped, as a Hashtable takes no null values.
                    if (r.get((String) column) != null) {
                        values.put(column, r.get((String) column));
                    }
                }
            }
            // ENABLED always ends up a Long: Boolean true gives 1, any Number keeps its value, and
            // a missing row or any other type gives 0.
            Object enabled = values.get("ENABLED");
            if (enabled instanceof Boolean) {
                values.put("ENABLED", ((Boolean) enabled) ? 1L : 0L);
            } else if (enabled instanceof Number) {
                values.put("ENABLED", ((Number) enabled).longValue());
            } else {
                values.put("ENABLED", 0L);
            }
            settings.put(notificationId, values);
        }
        return settings;
    }

    /**
     * The notification of the user: mailText and subject with their %name% macros filled, and
     * contactAtt, the user's contacts as one Properties: name, objectGUID, mail and mobNumber (the
     * address and number of the user's directory data), primMailIds (the values of the domain's
     * enabled mail attributes in the directory), secMailIds and secMobileNos (the addresses and
     * numbers the user registered, EMAIL_ADDRESSES and MOBILE_NUMBERS of ADMPUsersPersonal).
     */
    public static Properties getPCNotifyProps(String samAccountName, String domainName, String mailText, String subject, Hashtable keyPairValue)
    {
        Properties notifyProps = new Properties();
        // A null text becomes "" rather than being formatted.
        notifyProps.put("mailText", mailText == null ? "" : FormatUtil.getNameFormats(domainName, mailText, samAccountName, "sAMAccountName", keyPairValue));
        notifyProps.put("subject", subject == null ? "" : FormatUtil.getNameFormats(domainName, subject, samAccountName, "sAMAccountName", keyPairValue));

        Properties contact = new Properties();
        // Each attribute is a separate look-up by sAMAccountName; a missing display name falls
        // back to the account name.
        String displayName = UserUtil.getReqUserAttribute(samAccountName, domainName, "DISPLAY_NAME");
        contact.put("name", displayName != null ? displayName : samAccountName);
        String objectGUID = UserUtil.getReqUserAttribute(samAccountName, domainName, "OBJECT_GUID");
        if (objectGUID != null) {
            contact.put("objectGUID", objectGUID);
        }
        // A directory value may hold several comma separated entries, which values splits into a
        // list.
        contact.put("mail", values(UserUtil.getReqUserAttribute(samAccountName, domainName, "EMAIL_ADDRESS")));
        contact.put("mobNumber", values(UserUtil.getReqUserAttribute(samAccountName, domainName, "MOBILE_NUMBER")));

        ArrayList primMailIds = new ArrayList();
        Hashtable personal = new Hashtable();
        try {
            // Only List values of the domain's mail attributes are collected; values of other
            // shapes are skipped.
            List mailAttributes = SecondaryAttributesHandler.getAttributes(domainName, "MAIL");
            if (!mailAttributes.isEmpty()) {
                Properties domainProps = new Properties();
                domainProps.setProperty("DOMAIN_NAME", domainName);
                Properties attrValues = UserUtil.getObjValList(samAccountName, domainProps, mailAttributes);
                for (Object attribute : mailAttributes) {
                    Object attrValue = attrValues.get(attribute);
                    if (attrValue instanceof List) {
                        primMailIds.addAll((List) attrValue);
                    }
                }
            }
            // Without a login id, personal stays empty and the registered addresses and numbers
            // come out as empty lists.
            Long loginId = com.calvodex.adssp.server.util.UserUtil.getLoginId(samAccountName, domainName);
            if (loginId != null) {
                personal = UserUtil.getUserPersonal(loginId, new ArrayList(Arrays.asList("EMAIL_ADDRESSES", "MOBILE_NUMBERS")));
            }
        } catch (Exception e) {
            // A failure here is logged and the notification is still returned with the contacts
            // read so far, so primMailIds can be partial.
            java.util.logging.Logger.getLogger(APCUtil.class.getName()).log(java.util.logging.Level.WARNING, "Contacts of " + samAccountName + " not read", e);
        }
        contact.put("primMailIds", primMailIds);
        contact.put("secMailIds", values((String) personal.get("EMAIL_ADDRESSES")));
        contact.put("secMobileNos", values((String) personal.get("MOBILE_NUMBERS")));

        // contactAtt is a list holding only this user's contact.
        ArrayList contactAtt = new ArrayList();
        contactAtt.add(contact);
        notifyProps.put("contactAtt", contactAtt);
        return notifyProps;
    }

    /** The non-blank entries of a comma separated list. */
    private static ArrayList values(String list)
    {
        ArrayList values = new ArrayList();
        if (list != null) {
            for (String value : list.split(",")) {
                if (!value.trim().isEmpty()) {
                    values.add(value.trim());
                }
            }
        }
        return values;
    }

    /**
     * Counts the login's failed verification (SSPMFABlockCount) or clears the count on success; at the
     * policy's MFA_BLOCK_ATTEMPTS (SSPBlocking; 0 never) the login is blocked. statusMsg tells which.
     */
    public static Properties enrollBlocking(Long loginId, Long policyId, boolean isValid, String action, javax.servlet.http.HttpServletRequest request)
    {
        Properties result = new Properties();
        // The message is set before the work, so an exception inside the try still leaves success
        // or failure by isValid.
        result.put("statusMsg", isValid ? "adssp.common.text.success" : "adssp.common.text.failure");
        try {
            Criteria c = new Criteria(Column.getColumn("SSPMFABlockCount", "LOGIN_ID"), loginId, QueryConstants.EQUAL);
            if (isValid) {
                // Deleting the row clears both the count and any BLOCKED_TIME, which also ends a
                // block that has no time limit.
                CommonUtil.getPersistence().delete(c);
                return result;
            }
            DataObject d = CommonUtil.getPersistence().get("SSPMFABlockCount", c);
            Row row = d.isEmpty() ? new Row("SSPMFABlockCount") : d.getFirstRow("SSPMFABlockCount");
            // A new row starts at 1; otherwise the stored count goes up by one.
            int count = row.get("BLOCK_COUNT") == null ? 1 : ((Number) row.get("BLOCK_COUNT")).intValue() + 1;
            row.set("BLOCK_COUNT", count);
            Object attempts = blockSetting(policyId, "MFA_BLOCK_ATTEMPTS");
            // For example, with MFA_BLOCK_ATTEMPTS 3 the third failure sets BLOCKED_TIME, and each
            // failure after it sets it again to now. No SSPBlocking row, a null value or 0 never
            // blocks.
            if (attempts != null && ((Number) attempts).intValue() > 0 && count >= ((Number) attempts).intValue()) {
                row.set("BLOCKED_TIME", System.currentTimeMillis());
                result.put("statusMsg", "adssp.security.que.rp.ua.page.account.blocked");
            }
            if (d.isEmpty()) {
                // A new row needs its LOGIN_ID set before add; an existing row is written back
                // with update.
                row.set("LOGIN_ID", loginId);
                d = new com.adventnet.persistence.WritableDataObject();
                d.addRow(row);
                CommonUtil.getPersistence().add(d);
            } else {
                d.updateRow(row);
                CommonUtil.getPersistence().update(d);
            }
            java.util.logging.Logger.getLogger(APCUtil.class.getName()).info(action + " failed for login " + loginId + " (" + count + ")");
        } catch (Exception e) {
            // The count may not be stored in this case, and statusMsg keeps whatever was set
            // before the exception.
            java.util.logging.Logger.getLogger(APCUtil.class.getName()).log(java.util.logging.Level.WARNING, "Failed attempt of login " + loginId + " not counted", e);
        }
        return result;
    }

    /** [0] whether the login is blocked: it was, and the policy's MFA_BLOCK_MINUTES (0 until cleared) have not passed; [1] when it was blocked. */
    public static ArrayList isUserBlocked(Long policyId, Long loginId) throws Exception
    {
        DataObject d = CommonUtil.getPersistence().get("SSPMFABlockCount", new Criteria(Column.getColumn("SSPMFABlockCount", "LOGIN_ID"), loginId, QueryConstants.EQUAL));
        Object blockedTime = d.isEmpty() ? null : d.getFirstRow("SSPMFABlockCount").get("BLOCKED_TIME");
        Object minutes = blockSetting(policyId, "MFA_BLOCK_MINUTES");
        // For example, MFA_BLOCK_MINUTES 30 gives 1,800,000 ms, so a login blocked at time t stays
        // blocked while t + 1,800,000 is later than now. Null or 0 gives a period of 0, and the
        // login stays blocked until enrollBlocking clears the row.
        long period = minutes == null ? 0L : ((Number) minutes).longValue() * 60000L;
        boolean blocked = blockedTime != null && (period == 0L || ((Number) blockedTime).longValue() + period > System.currentTimeMillis());
        // [1] is null when the login has no row or no block time.
        return new ArrayList(Arrays.asList(blocked, blockedTime));
    }

    /** The policy's domain: {"DOMAIN_NAME": the first of its SSPPolicyDomains rows} as text ({} when it has none). */
    public static String getDomainName(Long policyId) throws Exception
    {
        // When the policy has several domain rows, only the first one the DataObject returns is
        // used.
        DataObject d = CommonUtil.getPersistence().get("SSPPolicyDomains", new Criteria(Column.getColumn("SSPPolicyDomains", "POLICY_ID"), policyId, QueryConstants.EQUAL));
        org.json.JSONObject names = new org.json.JSONObject();
        if (!d.isEmpty()) {
            names.put("DOMAIN_NAME", d.getFirstRow("SSPPolicyDomains").get("DOMAIN_NAME"));
        }
        return names.toString();
    }

    /**
     * Returns the policy's SSPBlocking column value, or null when the policy has no row or the
     * column is empty.
     */
    private static Object blockSetting(Long policyId, String column) throws Exception
    {
        DataObject d = CommonUtil.getPersistence().get("SSPBlocking", new Criteria(Column.getColumn("SSPBlocking", "POLICY_ID"), policyId, QueryConstants.EQUAL));
        return d.isEmpty() ? null : d.getFirstRow("SSPBlocking").get(column);
    }
}
