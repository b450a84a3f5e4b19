/*
 * Reads and writes the login password policy, which is spread over AaaPasswordRule (row "Normal"),
 * AaaPasswordProfile and AaaAccAdminProfile (rows "Lock_Out_Profile"), plus the
 * ADAPMinimumPasswordPolicy parameter table. Each getter runs one query, copies chosen columns
 * into a JSONObject under client-facing keys, and returns an empty object when no row matches or
 * an exception occurs. setPasswordPolicy is the write path. It parses the request and calls
 * setPassRuleObj, setAccAdminProfileObj and setPassProfileObj in that order, and each setter
 * reloads its row, changes it and issues its own update. The setters pass exceptions on instead of
 * swallowing them.
 */
package com.adventnet.sym.adsm.common.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.Iterator;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PasswordPolicyHandler {

    /**
     * volatile, together with the second null check under the lock in getInstance, stops another
     * thread from seeing a half-built instance.
     */
    private static volatile PasswordPolicyHandler instance = null;

    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    private static Logger logger = Logger.getLogger(PasswordPolicyHandler.class.getName());

    public static PasswordPolicyHandler getInstance() {
        if (instance == null) {
            synchronized (PasswordPolicyHandler.class) {
                if (instance == null) {
                    instance = new PasswordPolicyHandler();
                }
            }
        }
        return instance;
    }

    public JSONObject getMinPasswordPolicy() {
        JSONObject minPasswordPolicy = new JSONObject();
        try {
            // A null criteria reads every row, so all stored policy parameters are returned.
            DataObject d = CommonUtil.getPersistence().get("ADAPMinimumPasswordPolicy", (Criteria) null);
            if (!d.isEmpty()) {
                Iterator<Row> it = d.getRows("ADAPMinimumPasswordPolicy");
                while(it.hasNext()) {
                    Row r = it.next();
                    // Rows become key/value pairs keyed by PARAM_NAME, so a repeated name keeps
                    // the later row's value; with org.json, a null PARAM_VALUE removes the key
                    // instead of storing it.
                    minPasswordPolicy.put((String) r.get("PARAM_NAME"), r.get("PARAM_VALUE"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return minPasswordPolicy;
    }

    public JSONObject getPassRuleObj() {
        JSONObject passRuleObj = new JSONObject();
        try {
            Criteria crit = new Criteria(Column.getColumn ("AaaPasswordRule", "NAME"), "Normal", 0);
            DataObject d = CommonUtil.getPersistence().get("AaaPasswordRule", crit);
            if (!d.isEmpty()) {
                Row r = d.getFirstRow("AaaPasswordRule");
                // Column names are renamed for the client, for example NUMOF_SPLCHAR becomes
                // numSplChar; setPassRuleObj writes back only MIN_LENGTH and the two complexity
                // columns.
                passRuleObj.put("minPassLength", r.get("MIN_LENGTH"));
                passRuleObj.put("maxPassLength", r.get("MAX_LENGTH"));
                passRuleObj.put("reqdMixedCase", r.get("REQ_MIXEDCASE"));
                passRuleObj.put("numSplChar", r.get("NUMOF_SPLCHAR"));
                passRuleObj.put("beginwith_letter", r.get("BEGINWITH_LETTER"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return passRuleObj;
    }

    public JSONObject getPassProfileObj() {
        JSONObject passProfileObj = new JSONObject();
        try {
            Criteria crit = new Criteria(Column.getColumn ("AaaPasswordProfile", "NAME"), "Lock_Out_Profile", 0);
            DataObject d = CommonUtil.getPersistence().get("AaaPasswordProfile", crit);
            if (!d.isEmpty()) {
                Row r = d.getFirstRow("AaaPasswordProfile");
                passProfileObj.put("historyCount", r.get("NUMOF_OLDPASSWD"));
                // UPDATE_INTERVAL is exposed as lockoutDuration because setPasswordPolicy stores
                // the lockout period in that column.
                passProfileObj.put("lockoutDuration", r.get("UPDATE_INTERVAL"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return passProfileObj;
    }

    public JSONObject getAccAdminProfileObj() {
        JSONObject passProfileObj = new JSONObject();
        try {
            Criteria crit = new Criteria(Column.getColumn ("AaaAccAdminProfile", "NAME"), "Lock_Out_Profile", 0);
            DataObject d = CommonUtil.getPersistence().get("AaaAccAdminProfile", crit);
            if (!d.isEmpty()) {
                Row r = d.getFirstRow("AaaAccAdminProfile");
                // Reads -1 after lockout has been switched off, since setPasswordPolicy writes
                // that value in that case.
                passProfileObj.put("loginAttemptCount", r.get("ALLOWED_BADLOGIN"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return passProfileObj;
    }

    /**
     * The getInt, getString and getBoolean calls throw when a key is missing or has the wrong
     * type; because the rule row is saved first, a missing passHistoryCount fails only after the
     * length and complexity change is already stored.
     */
    public void setPasswordPolicy(JSONObject passwordPolicy) throws Exception {
        int minLength = passwordPolicy.getInt("minPassLength");
        // Only "complex" (in any letter case) enables complexity; every other string is treated as
        // simple.
        Boolean isComplex = passwordPolicy.getString("complexity").equalsIgnoreCase("complex");
        setPassRuleObj(minLength, isComplex);
        int historyCount = passwordPolicy.getInt("passHistoryCount");
        Boolean lockout = passwordPolicy.getBoolean("lockout");
        // When lockout is off, UPDATE_INTERVAL is written as 1 and ALLOWED_BADLOGIN as -1;
        // loginAttemptCount and lockoutDuration are read only when lockout is on.
        int lockoutPeriod = 1;
        if (lockout) {
            int badLoginAllowed = passwordPolicy.getInt("loginAttemptCount");
            lockoutPeriod = passwordPolicy.getInt("lockoutDuration");
            setAccAdminProfileObj(badLoginAllowed);
        }
        else {
            setAccAdminProfileObj(-1);
        }
        setPassProfileObj(historyCount, lockoutPeriod);
    }

    public void setPassRuleObj(int minLength, Boolean isComplex) throws Exception {
        Criteria crit = new Criteria(Column.getColumn ("AaaPasswordRule", "NAME"), "Normal", 0);
        DataObject d = CommonUtil.getPersistence().get("AaaPasswordRule", crit);
        // If no "Normal" rule row exists, nothing is written and no error is raised; the two
        // profile setters behave the same way for their rows.
        if (!d.isEmpty()) {
            Row r = d.getFirstRow("AaaPasswordRule");
            r.set("MIN_LENGTH", minLength);
            // Complex means one required special character plus mixed case, and simple clears
            // both; minLength is stored without any range check.
            if (isComplex) {
                r.set("NUMOF_SPLCHAR", 1);
                r.set("REQ_MIXEDCASE", true);
            }
            else {
                r.set("NUMOF_SPLCHAR", 0);
                r.set("REQ_MIXEDCASE", false);
            }
            // updateRow marks the change in the DataObject, and the following update persists it;
            // the same two-step save closes both profile setters.
            d.updateRow(r);
            CommonUtil.getPersistence().update(d);
        }
    }

    private void setPassProfileObj(int historyCount, int lockoutDuration) throws Exception {
        Criteria crit = new Criteria(Column.getColumn ("AaaPasswordProfile", "NAME"), "Lock_Out_Profile", 0);
        DataObject d = CommonUtil.getPersistence().get("AaaPasswordProfile", crit);
        if (!d.isEmpty()) {
            Row r = d.getFirstRow("AaaPasswordProfile");
            r.set("NUMOF_OLDPASSWD", historyCount);
            r.set("UPDATE_INTERVAL", lockoutDuration);
            d.updateRow(r);
            CommonUtil.getPersistence().update(d);
        }
    }

    private void setAccAdminProfileObj(int badLoginAllowed) throws Exception {
        Criteria crit = new Criteria(Column.getColumn ("AaaAccAdminProfile", "NAME"), "Lock_Out_Profile", 0);
        DataObject d = CommonUtil.getPersistence().get("AaaAccAdminProfile", crit);
        if (!d.isEmpty()) {
            Row r = d.getFirstRow("AaaAccAdminProfile");
            r.set("ALLOWED_BADLOGIN", badLoginAllowed);
            d.updateRow(r);
            CommonUtil.getPersistence().update(d);
        }
    }
}
