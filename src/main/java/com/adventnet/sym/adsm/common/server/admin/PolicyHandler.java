package com.adventnet.sym.adsm.common.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Self-service policies as the portal uses them: which policy applies to a user (through the
 * self-service product's policy handler), the policy's security questions (SSPDefaultQuestions,
 * SSPQASettings) and the users' answers (SSPBuildInQAMap for the policy's questions,
 * SSPCustomQAMap for their own), and restricted accounts (StaleAccountUsers).
 */
public class PolicyHandler
{
    /** status (Boolean), and when a policy applies, policyId and policyName. */
    public static Hashtable checkPermission(String domainName, String loginName) throws Exception
    {
        return toHashtable(com.calvodex.adssp.server.configuration.policy.PolicyHandler.checkPermission(domainName, loginName));
    }

    /** As checkPermission(domainName, loginName); userGroups, when given, are the user's group DNs. */
    public static Hashtable checkPermission(String domainName, String loginName, ArrayList userGroups) throws Exception
    {
        return checkPermission(domainName, loginName);
    }

    /** As checkPermission, for the user given by its DN and group DNs. */
    public static Hashtable checkUserPermission(String domainName, String userDN, ArrayList groups) throws Exception
    {
        return toHashtable(com.calvodex.adssp.server.configuration.policy.PolicyHandler.checkUserPermission(domainName, userDN, groups));
    }

    private static Hashtable toHashtable(JSONObject permission)
    {
        Hashtable result = new Hashtable();
        result.put("status", permission.optBoolean("status", false));
        if (permission.has("policyId")) {
            result.put("policyId", permission.getLong("policyId"));
        }
        if (permission.has("policyName")) {
            result.put("policyName", permission.getString("policyName"));
        }
        return result;
    }

    /** The policy's configuration: policyConfig, its row of PolicyConfiguration (absent when it has none). */
    public static Hashtable getDefaultDomainPolicy(Long policyId) throws Exception
    {
        Hashtable details = new Hashtable();
        DataObject dObj = CommonUtil.getPersistence().get("PolicyConfiguration",
                new Criteria(Column.getColumn("PolicyConfiguration", "POLICY_ID"), policyId, QueryConstants.EQUAL));
        if (!dObj.isEmpty()) {
            details.put("policyConfig", dObj.getFirstRow("PolicyConfiguration"));
        }
        return details;
    }

    /** Whether the account is restricted from self-service. */
    public static boolean isUserRestricted(String objectGUID) throws Exception
    {
        if (objectGUID == null) {
            return false;
        }
        DataObject dObj = CommonUtil.getPersistence().get("StaleAccountUsers",
                new Criteria(Column.getColumn("StaleAccountUsers", "OBJECT_GUID"), objectGUID, QueryConstants.EQUAL));
        return !dObj.isEmpty();
    }

    /** As isUserRestricted, looked up in rows of StaleAccountUsers already read. */
    public static boolean isAccountRestricted(DataObject staleAccDO, String objectGUID) throws Exception
    {
        return objectGUID != null
                && staleAccDO.getRow("StaleAccountUsers", new Criteria(Column.getColumn("StaleAccountUsers", "OBJECT_GUID"), objectGUID, QueryConstants.EQUAL)) != null;
    }

    /** The question settings of the policy: the columns of its SSPQASettings row. */
    public static Hashtable getQASettings(Long policyId) throws Exception
    {
        Hashtable settings = new Hashtable();
        DataObject dObj = CommonUtil.getPersistence().get("SSPQASettings", new Criteria(Column.getColumn("SSPQASettings", "POLICY_ID"), policyId, QueryConstants.EQUAL));
        if (!dObj.isEmpty()) {
            Row r = dObj.getFirstRow("SSPQASettings");
            for (Object column : r.getColumns()) {
                if (r.get((String) column) != null) {
                    settings.put(column, r.get((String) column));
                }
            }
        }
        return settings;
    }

    /** The questions users may pick, each as Properties of QUESTION_ID and QUESTION_TEXT. */
    public static ArrayList getQuestionDetails(Long policyId) throws Exception
    {
        ArrayList questions = new ArrayList();
        DataObject dObj = CommonUtil.getPersistence().get("SSPDefaultQuestions", (Criteria) null);
        for (Iterator it = dObj.getRows("SSPDefaultQuestions"); it.hasNext();) {
            Row r = (Row) it.next();
            Properties question = new Properties();
            question.put("QUESTION_ID", r.get("QUESTION_ID"));
            question.put("QUESTION_TEXT", r.get("QUESTION_TEXT"));
            questions.add(question);
        }
        return questions;
    }

    /**
     * The policy's enabled directory security questions (SSPPolicyADQuestions, SSPADQuestions), each as Properties of
     * QUESTION_ID, QUESTION and IS_MANDATORY; only the mandatory ones when mandatoryOnly is true.
     */
    public static ArrayList getMFAADSecurityQuestions(Long policyId, Boolean mandatoryOnly) throws Exception
    {
        ArrayList questions = new ArrayList();
        Criteria c = new Criteria(Column.getColumn("SSPPolicyADQuestions", "POLICY_ID"), policyId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("SSPPolicyADQuestions", "IS_ENABLED"), true, QueryConstants.EQUAL));
        DataObject dObj = CommonUtil.getPersistence().get("SSPPolicyADQuestions", c);
        for (Iterator it = dObj.getRows("SSPPolicyADQuestions"); it.hasNext();) {
            Row policyRow = (Row) it.next();
            boolean mandatory = Boolean.TRUE.equals(policyRow.get("IS_MANDATORY_ENABLED"));
            DataObject qObj = CommonUtil.getPersistence().get("SSPADQuestions", new Criteria(Column.getColumn("SSPADQuestions", "QUESTION_ID"), policyRow.get("QUESTION_ID"), QueryConstants.EQUAL));
            Row q = qObj.isEmpty() ? null : qObj.getFirstRow("SSPADQuestions");
            if (q != null && (!Boolean.TRUE.equals(mandatoryOnly) || mandatory)) {
                Properties question = new Properties();
                question.put("QUESTION_ID", q.get("QUESTION_ID"));
                question.put("QUESTION", q.get("QUESTION") == null ? "" : q.get("QUESTION"));
                question.put("IS_MANDATORY", mandatory);
                questions.add(question);
            }
        }
        return questions;
    }

    /** The id of the listed question with this text, ignoring case; 0 when none has it. */
    public static Long buildInQID(List questions, String questionText)
    {
        for (Object q : questions) {
            Properties question = (Properties) q;
            if (questionText.trim().equalsIgnoreCase(String.valueOf(question.get("QUESTION_TEXT")).trim())) {
                return (Long) question.get("QUESTION_ID");
            }
        }
        return 0L;
    }

    /** Removes every answer of the user. */
    public static void deleteUserQuestions(Long loginId) throws Exception
    {
        CommonUtil.getPersistence().delete(new Criteria(Column.getColumn("SSPBuildInQAMap", "USER_LOGIN_ID"), loginId, QueryConstants.EQUAL));
        CommonUtil.getPersistence().delete(new Criteria(Column.getColumn("SSPCustomQAMap", "USER_LOGIN_ID"), loginId, QueryConstants.EQUAL));
    }

    /** Stores the user's answers to the policy's questions (question id to answer). */
    public static void addBuildInQA(Long loginId, Long policyId, Map<Long, String> answers) throws Exception
    {
        DataObject dObj = CommonUtil.getPersistence().constructDataObject();
        for (Map.Entry<Long, String> answer : answers.entrySet()) {
            Row r = new Row("SSPBuildInQAMap");
            r.set("USER_LOGIN_ID", loginId);
            r.set("QUESTION_ID", answer.getKey());
            addAnswer(policyId, answer.getValue(), r);
            dObj.addRow(r);
        }
        CommonUtil.getPersistence().add(dObj);
    }

    /** Stores the user's own questions and answers (Properties of Q_TEXT and A_TEXT). */
    public static void addCustomQA(Long loginId, Long policyId, ArrayList qaList) throws Exception
    {
        DataObject dObj = CommonUtil.getPersistence().constructDataObject();
        for (Object qa : qaList) {
            Properties p = (Properties) qa;
            Row r = new Row("SSPCustomQAMap");
            r.set("USER_LOGIN_ID", loginId);
            r.set("QUESTION_TEXT", p.get("Q_TEXT"));
            addAnswer(policyId, (String) p.get("A_TEXT"), r);
            dObj.addRow(r);
        }
        CommonUtil.getPersistence().add(dObj);
    }

    /**
     * Sets the ANSWER of the row as the policy keeps answers: encrypted when its SSPSecurity row
     * asks for two-way encryption (so that answers can be shown), else as a SHA-256 hash of the
     * answer in lower case.
     */
    public static void addAnswer(Long policyId, String answer, Row row) throws Exception
    {
        DataObject security = CommonUtil.getPersistence().get("SSPSecurity", new Criteria(Column.getColumn("SSPSecurity", "POLICY_ID"), policyId, QueryConstants.EQUAL));
        Object twoWay = security.isEmpty() ? null : security.getFirstRow("SSPSecurity").get("ENCRYPT_TWO_WAY");
        if (twoWay != null && Boolean.parseBoolean(twoWay.toString())) {
            row.set("ANSWER", com.calvodex.adssp.server.util.CommonUtil.encryptAES128(answer));
        } else {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(answer.trim().toLowerCase().getBytes(StandardCharsets.UTF_8)); // NO I18N
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            row.set("ANSWER", hex.toString());
        }
    }

    /** The policies given in the domain (SSPPolicyDomains) that let their users enroll. */
    public static ArrayList getPolicyIdsWithEnrollPermission(String domainName) throws Exception
    {
        ArrayList policyIds = new ArrayList();
        DataObject dObj = CommonUtil.getPersistence().get("SSPPolicyDomains",
                new Criteria(Column.getColumn("SSPPolicyDomains", "DOMAIN_NAME"), domainName, QueryConstants.EQUAL, false));
        for (Iterator it = dObj.getRows("SSPPolicyDomains"); it.hasNext();) {
            Long policyId = (Long) ((Row) it.next()).get("POLICY_ID");
            if (com.calvodex.adssp.server.selfservice.enrollment.EnrollmentHandler.isEnrollmentEnabled(policyId, null)) {
                policyIds.add(policyId);
            }
        }
        return policyIds;
    }
}
