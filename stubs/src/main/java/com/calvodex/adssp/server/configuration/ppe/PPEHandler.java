// Stands in for the self-service product's password policy enforcer (com.calvodex.adssp.server.configuration.ppe.PPEHandler): a policy's
// rules are its row of SSPPasswordPolicy (MIN_LENGTH, MAX_LENGTH, MIN_UPPER, MIN_LOWER, MIN_DIGIT, MIN_SPECIAL,
// NOT_USERNAME, NOT_OLD_PASSWORD, MAX_REPEATED, DICT_WORDS, CUSTOM_TEXT); without a row the rule is a length of at
// least 8. Past passwords are kept as salted SHA-256 in SSPPasswordHistory. The breached-password service is outside
// and not used.
package com.calvodex.adssp.server.configuration.ppe;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.calvodex.adssp.server.configuration.policy.PolicyHandler;
import com.calvodex.adssp.server.i18n.ADSSPResourceBundle;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONObject;

public class PPEHandler {
    /** The policy's rules, with defaults for the ones not set. */
    public static JSONObject getRules(Long policyId) throws Exception {
        JSONObject o = new JSONObject().put("MIN_LENGTH", 8).put("MAX_LENGTH", 127).put("MIN_UPPER", 0).put("MIN_LOWER", 0).put("MIN_DIGIT", 0)
                .put("MIN_SPECIAL", 0).put("NOT_USERNAME", false).put("NOT_OLD_PASSWORD", false).put("MAX_REPEATED", 0).put("DICT_WORDS", "");
        if (policyId == null) {
            return o;
        }
        DataObject d = DataAccess.get("SSPPasswordPolicy", PolicyHandler.policy("SSPPasswordPolicy", policyId));
        if (!d.isEmpty()) {
            Row r = d.getFirstRow("SSPPasswordPolicy");
            for (String c : r.getColumns()) {
                if (r.get(c) != null) {
                    o.put(c, r.get(c));
                }
            }
        }
        return o;
    }

    /** {"pwdCheckResult": whether every rule holds, "failedRules": [rule names]}. */
    public static JSONObject validatePasswordPolicy(String password, String oldPassword, Long policyId, String loginName) throws Exception {
        JSONObject rules = getRules(policyId);
        JSONArray failed = new JSONArray();
        String p = password == null ? "" : password;
        if (p.length() < rules.optInt("MIN_LENGTH", 8)) {
            failed.put("MIN_LENGTH");
        }
        if (p.length() > rules.optInt("MAX_LENGTH", 127)) {
            failed.put("MAX_LENGTH");
        }
        if (p.chars().filter(Character::isUpperCase).count() < rules.optInt("MIN_UPPER")) {
            failed.put("MIN_UPPER");
        }
        if (p.chars().filter(Character::isLowerCase).count() < rules.optInt("MIN_LOWER")) {
            failed.put("MIN_LOWER");
        }
        if (p.chars().filter(Character::isDigit).count() < rules.optInt("MIN_DIGIT")) {
            failed.put("MIN_DIGIT");
        }
        if (p.chars().filter(c -> !Character.isLetterOrDigit(c)).count() < rules.optInt("MIN_SPECIAL")) {
            failed.put("MIN_SPECIAL");
        }
        if (rules.optBoolean("NOT_USERNAME") && loginName != null && !loginName.isEmpty() && p.toLowerCase().contains(loginName.toLowerCase())) {
            failed.put("NOT_USERNAME");
        }
        if (rules.optBoolean("NOT_OLD_PASSWORD") && oldPassword != null && !oldPassword.isEmpty() && p.equals(oldPassword)) {
            failed.put("NOT_OLD_PASSWORD");
        }
        int maxRepeated = rules.optInt("MAX_REPEATED");
        if (maxRepeated > 0 && p.matches(".*(.)\\1{" + maxRepeated + ",}.*")) {
            failed.put("MAX_REPEATED");
        }
        for (String w : getDictWords(rules, true).split(",")) {
            if (!w.trim().isEmpty() && p.toLowerCase().contains(w.trim().toLowerCase())) {
                failed.put("DICT_WORDS");
                break;
            }
        }
        return new JSONObject().put("pwdCheckResult", failed.length() == 0).put("failedRules", failed);
    }

    public static JSONObject validatePasswordPolicy(String loginName, String password, String oldPassword, Long policyId) throws Exception {
        return validatePasswordPolicy(password, oldPassword, policyId, loginName);
    }

    /** The dictionary words of the rules (comma list), lower-cased when asked. */
    public static String getDictWords(JSONObject rules, boolean lowerCase) {
        String w = rules.optString("DICT_WORDS", "");
        return lowerCase ? w.toLowerCase() : w;
    }

    /** Puts the policy's rules into fields and answers the enforced strength level (STRENGTH_LEVEL, default "1"). */
    public static String getPasswordPolicy(long policyId, JSONObject fields) throws Exception {
        JSONObject rules = getRules(policyId);
        for (String k : rules.keySet()) {
            fields.put(k, rules.get(k));
        }
        // The portal's name of the rule that keeps the user's name out of the password: "1" on, "0" off.
        fields.put("PREVENT_CHARS_FRM_NAME_Custom", Boolean.parseBoolean(String.valueOf(rules.opt("NOT_USERNAME"))) ? "1" : "0");
        return rules.optString("STRENGTH_LEVEL", "1");
    }

    /** The directory attributes a rule compares the password with (comma list in the rule's column): none known here. */
    public static JSONArray getPpeParams(long policyId, String loginName, String ruleColumn) throws Exception {
        JSONArray a = new JSONArray();
        String v = getRules(policyId).optString(ruleColumn, "");
        for (String s : v.split(",")) {
            if (!s.trim().isEmpty()) {
                a.put(s.trim());
            }
        }
        return a;
    }

    /** Puts the policy's CUSTOM_TEXT (or the bundle's default) into customText under the agent's key. */
    public static void getCustomMsgText(long policyId, String clientAgent, JSONObject customText, ADSSPResourceBundle rb) throws Exception {
        String t = getRules(policyId).optString("CUSTOM_TEXT", null);
        customText.put(clientAgent == null ? "DEFAULT" : clientAgent, t != null ? t : rb.getString("adssp.ppe.custom_text.default"));
    }

    /** The rules for the logon agent as "key=value||..." text; null when the policy enforces no rules of its own. */
    public static String getPwdPolicyForAgent(Long policyId) throws Exception {
        DataObject d = DataAccess.get("SSPPasswordPolicy", PolicyHandler.policy("SSPPasswordPolicy", policyId));
        if (d.isEmpty()) {
            return null;
        }
        JSONObject rules = getRules(policyId);
        StringBuilder sb = new StringBuilder();
        for (String k : new String[]{"MIN_LENGTH", "MAX_LENGTH", "MIN_UPPER", "MIN_LOWER", "MIN_DIGIT", "MIN_SPECIAL"}) {
            sb.append(k).append('=').append(rules.get(k)).append("||");
        }
        return sb.toString();
    }

    /** {"isPPESatisfied", "isHIBPSatified", "isPWDSatisfied"} for a password typed at a logon agent. */
    public static JSONObject getPwdPolicyResultForAgent(String password, String oldPassword, Long policyId, String loginName,
                                                        HttpServletRequest request) throws Exception {
        boolean ok = validatePasswordPolicy(password, oldPassword, policyId, loginName).getBoolean("pwdCheckResult");
        return new JSONObject().put("isPPESatisfied", String.valueOf(ok)).put("isHIBPSatified", "true").put("isPWDSatisfied", String.valueOf(ok));
    }

    /** The breached-password check needs an outside service: off. */
    public static boolean isHIBPEnabled() {
        return false;
    }

    /** The dictionary words of the domain's policies for the password sync agent, as a comma list. */
    public static String getDictFilesForSyncAgent(String domainName, String dictNeeded) {
        return "";
    }

    /** Sync agents send passwords encrypted with the machine's key, which lives on the machine: cannot be read here. */
    public static String decryptSyncAgentEncryptedPassword(String encrypted, String machineName, String domainName) throws Exception {
        throw new Exception("No key for the sync agent of " + machineName);
    }

    /** Keeps a salted SHA-256 of the new password in the login's history. */
    public static void updatePasswordHistory(Long loginId, String password, Long policyId) throws Exception {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(salt);
        byte[] h = md.digest(password.getBytes(StandardCharsets.UTF_8));
        Row r = new Row("SSPPasswordHistory");
        r.set("LOGIN_ID", loginId);
        r.set("SALT", Base64.getEncoder().encodeToString(salt));
        r.set("PASSWORD_HASH", Base64.getEncoder().encodeToString(h));
        r.set("CHANGED_TIME", System.currentTimeMillis());
        DataObject d = new WritableDataObject();
        d.addRow(r);
        DataAccess.add(d);
    }
}
