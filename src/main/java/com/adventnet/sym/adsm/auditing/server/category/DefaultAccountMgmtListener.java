package com.adventnet.sym.adsm.auditing.server.category;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Base of the account management listeners (user, computer, group ...). The row itself is built by
 * DefaultCategoryListener; this class adds what the account listeners share: the management text of
 * an event ("User Created", "Password Reset", "Member Added" ...) and the account name looked up from its
 * SID.
 *
 * For the "account changed" events (4738, 642) the management text is the list of changed
 * attributes: every field of the event that does not hold "-" (Windows' "unchanged"), named by its
 * LDAP display name, so that the caller can turn a single one into the schema common name.
 */
public class DefaultAccountMgmtListener extends DefaultCategoryListener {

    private static final AdventNetResourceBundle TEXTS = ResourceBundleMgr.getInstance().getBundle();

    /** Event text for each management event number (2003 and 2008+ numbering). */
    private static final Map<Integer, String> EVENT_TEXT = new HashMap<>();

    /** Fields of 4738/642 in event order, to the LDAP name of the attribute they report. */
    private static final Map<String, String> CHANGED_FIELDS = new LinkedHashMap<>();

    static {
        text("adap.DefaultAccountMgmtListener.Account_Created", 4720, 624, 4741, 645);
        text("adap.DefaultAccountMgmtListener.Account_Enabled", 4722, 626);
        text("adap.DefaultAccountMgmtListener.Change_Password_Attempt", 4723, 627);
        text("adap.DefaultAccountMgmtListener.Password_Reset", 4724, 628);
        text("adap.DefaultAccountMgmtListener.Account_Disabled", 4725, 629);
        text("adap.DefaultAccountMgmtListener.Account_Deleted", 4726, 630, 4743, 647);
        text("adap.DefaultAccountMgmtListener.Account_Modified", 4738, 642, 4742, 646, 566, 5136, 5137, 5138, 5139, 5141);
        text("adap.DefaultAccountMgmtListener.Account_Locked_Out", 4740, 644);
        text("adap.DefaultAccountMgmtListener.Account_Unlocked", 4767, 671);
        text("adap.DefaultAccountMgmtListener.Account_Name_Changed", 4781, 685);
        text("adap.DefaultAccountMgmtListener.SID_History_Added", 4765, 4766);
        text("adap.DefaultAccountMgmtListener.DSRM_Password_Set", 4794);
        // group management (security groups: global, local, universal)
        text("adap.DefaultAccountMgmtListener.Group_Created", 4727, 4731, 4754);
        text("adap.DefaultAccountMgmtListener.Group_Deleted", 4730, 4734, 4758);
        text("adap.DefaultAccountMgmtListener.Group_Modified", 4735, 4737, 4755);
        text("adap.DefaultAccountMgmtListener.Member_Added", 4728, 4732, 4756);
        text("adap.DefaultAccountMgmtListener.Member_Removed", 4729, 4733, 4757);

        CHANGED_FIELDS.put("SAM Account Name", "sAMAccountName");
        CHANGED_FIELDS.put("Display Name", "displayName");
        CHANGED_FIELDS.put("User Principal Name", "userPrincipalName");
        CHANGED_FIELDS.put("Home Directory", "homeDirectory");
        CHANGED_FIELDS.put("Home Drive", "homeDrive");
        CHANGED_FIELDS.put("Script Path", "scriptPath");
        CHANGED_FIELDS.put("Profile Path", "profilePath");
        CHANGED_FIELDS.put("User Workstations", "userWorkstations");
        CHANGED_FIELDS.put("Password Last Set", "pwdLastSet");
        CHANGED_FIELDS.put("Account Expires", "accountExpires");
        CHANGED_FIELDS.put("Primary Group ID", "primaryGroupID");
        CHANGED_FIELDS.put("AllowedToDelegateTo", "msDS-AllowedToDelegateTo");
        CHANGED_FIELDS.put("New UAC Value", "userAccountControl");
        CHANGED_FIELDS.put("User Parameters", "userParameters");
        CHANGED_FIELDS.put("SID History", "sIDHistory");
        CHANGED_FIELDS.put("Logon Hours", "logonHours");
    }

    private static void text(String key, int... eventNumbers) {
        for (int eventNumber : eventNumbers) {
            EVENT_TEXT.put(eventNumber, key);
        }
    }

    /**
     * The management text of the event. For 4738/642 the changed attributes joined by ", " (the
     * generic "modified" text when none is named); otherwise the text of the event number, or the
     * event's own type text when the number is not an account management event.
     */
    protected String getUserMgmtText(Row row, Integer eventNumber, HashMap<String, Object> eventTbl) {
        int number = eventNumber == null ? -1 : eventNumber;
        if (number == 4738 || number == 642) {
            String changed = changedAttributes(eventTbl);
            if (changed != null) {
                return changed;
            }
        }
        String key = EVENT_TEXT.get(number);
        if (key != null) {
            return TEXTS.getString(key);
        }
        Object typeText = row == null ? null : row.get("EVENT_TYPE_TEXT");
        return typeText != null ? typeText.toString() : "-";
    }

    /** The LDAP names of the 4738/642 fields that changed, or null when none did. */
    static String changedAttributes(Map<String, Object> eventTbl) {
        if (eventTbl == null) {
            return null;
        }
        StringJoiner joiner = new StringJoiner(", ");
        for (Map.Entry<String, String> field : CHANGED_FIELDS.entrySet()) {
            Object value = eventTbl.get(field.getKey());
            if (value == null) {
                continue;
            }
            String text = value.toString().trim();
            if (!text.isEmpty() && !"-".equals(text) && !"%%1793".equals(text)) {
                joiner.add(field.getValue());
            }
        }
        return joiner.length() == 0 ? null : joiner.toString();
    }

    /**
     * The account name of the row looked up by its ACCOUNT_SID ("%{S-1-...}" or plain), or the
     * row's SAM_ACCOUNT_NAME / "-" when the directory cache does not know the SID.
     */
    protected String getUserName(String domainName, Row row) {
        Object sid = row.get("ACCOUNT_SID");
        if (sid != null) {
            String sidString = sid.toString().replace("%{", "").replace("}", "").replace("%", "");
            try {
                String name = ADAPObjectCacheAPI.getInstance().getNameFromSid(domainName, sidString, "user");
                if (name != null && !name.isEmpty()) {
                    return name;
                }
            } catch (RuntimeException ex) {
                EVENT_LOGGER.fine("No name for " + sidString + ": " + ex);
            }
        }
        Object sam = row.get("SAM_ACCOUNT_NAME");
        return sam != null ? sam.toString() : "-";
    }
}
