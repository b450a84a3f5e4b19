package com.adventnet.sym.adsm.common.server.configuration;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Directory security questions of multi-factor authentication: questions whose answer is the
 * value of the user's directory attribute (SSPADQuestions: QUESTION_ID, QUESTION,
 * ATTRIB_LDAP_NAME), and whether each policy uses them (SSPPolicyADQuestions: POLICY_ID,
 * QUESTION_ID, IS_ENABLED, IS_MANDATORY_ENABLED).
 */
public class ADQuestionsHandler
{
    public static final String AD_QUESTIONS_TABLE = "SSPADQuestions";
    public static final String POLICY_AD_QUESTIONS_TABLE = "SSPPolicyADQuestions";

    /**
     * Adds the question when qId is null, else changes it; a null text or attribute is left as it
     * is. Gives the question's row (QUESTION_ID, QUESTION, ATTRIB_LDAP_NAME).
     */
    public static JSONObject updateADQuestion(String qId, String qText, String ldapName) throws Exception
    {
        Row row;
        if (qId == null) {
            row = new Row(AD_QUESTIONS_TABLE);
            row.set("QUESTION", qText);
            row.set("ATTRIB_LDAP_NAME", ldapName);
            DataObject dObj = new WritableDataObject();
            dObj.addRow(row);
            row = DataAccess.add(dObj).getFirstRow(AD_QUESTIONS_TABLE);
        } else {
            DataObject dObj = DataAccess.get(AD_QUESTIONS_TABLE, questionCriteria(AD_QUESTIONS_TABLE, qId));
            if (dObj.isEmpty()) {
                throw new Exception("No directory question " + qId);
            }
            row = dObj.getFirstRow(AD_QUESTIONS_TABLE);
            if (qText != null) {
                row.set("QUESTION", qText);
            }
            if (ldapName != null) {
                row.set("ATTRIB_LDAP_NAME", ldapName);
            }
            dObj.updateRow(row);
            DataAccess.update(dObj);
        }
        JSONObject details = new JSONObject();
        details.put("QUESTION_ID", String.valueOf(row.get("QUESTION_ID")));
        details.put("QUESTION", row.get("QUESTION"));
        details.put("ATTRIB_LDAP_NAME", row.get("ATTRIB_LDAP_NAME"));
        return details;
    }

    /** Sets whether the policy uses the question ("true"/"false") and whether it must be answered. */
    public static void updateMFAADQuestion(Long policyId, String qId, String isEnabled, String isMandatoryEnabled) throws Exception
    {
        Criteria c = questionCriteria(POLICY_AD_QUESTIONS_TABLE, qId)
                .and(new Criteria(Column.getColumn(POLICY_AD_QUESTIONS_TABLE, "POLICY_ID"), policyId, QueryConstants.EQUAL));
        DataObject dObj = DataAccess.get(POLICY_AD_QUESTIONS_TABLE, c);
        boolean isNew = dObj.isEmpty();
        Row row = isNew ? new Row(POLICY_AD_QUESTIONS_TABLE) : dObj.getFirstRow(POLICY_AD_QUESTIONS_TABLE);
        row.set("POLICY_ID", policyId);
        row.set("QUESTION_ID", Long.valueOf(qId));
        row.set("IS_ENABLED", Boolean.valueOf(isEnabled));
        row.set("IS_MANDATORY_ENABLED", Boolean.valueOf(isMandatoryEnabled));
        if (isNew) {
            DataObject added = new WritableDataObject();
            added.addRow(row);
            DataAccess.add(added);
        } else {
            dObj.updateRow(row);
            DataAccess.update(dObj);
        }
    }

    /**
     * The directory questions a help-desk reset/unlock request (WFResetUnlock) asks, each
     * {QUESTION_ID, QUESTION}, in the order they were added.
     */
    public static JSONArray getWorkFlowADQuestions() throws Exception
    {
        JSONArray questions = new JSONArray();
        DataObject dObj = DataAccess.get(AD_QUESTIONS_TABLE, (Criteria) null);
        for (Iterator it = dObj.getRows(AD_QUESTIONS_TABLE); it.hasNext();) {
            Row row = (Row) it.next();
            questions.put(new JSONObject().put("QUESTION_ID", String.valueOf(row.get("QUESTION_ID"))).put("QUESTION", row.get("QUESTION")));
        }
        return questions;
    }

    /** Removes the question and its use by every policy. */
    public static void deleteADQuestion(String qId) throws Exception
    {
        DataAccess.delete(POLICY_AD_QUESTIONS_TABLE, questionCriteria(POLICY_AD_QUESTIONS_TABLE, qId));
        DataAccess.delete(AD_QUESTIONS_TABLE, questionCriteria(AD_QUESTIONS_TABLE, qId));
    }

    private static Criteria questionCriteria(String table, String qId)
    {
        return new Criteria(Column.getColumn(table, "QUESTION_ID"), Long.valueOf(qId), QueryConstants.EQUAL);
    }
}
