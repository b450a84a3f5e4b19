/*
 * Builds the question lists for the two question steps and checks the answers given to them.
 * setQueList and setADSecurityQueList store QUE_LIST and AD_QUE_LIST on the bean. validate reads
 * the stored list, so it relies on the matching setter having run first, and an absent or empty
 * list fails. Each answer is checked by its index: enrolled questions through isAnswer against the
 * stored answer, and directory questions through isADAnswer against the user's attribute values.
 * The pass or fail then goes to ValidationUtil.checkedStep, which records it and decides the next
 * page.
 */
package com.adventnet.sym.adsm.common.webclient.accounts;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.admin.PolicyHandler;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.UserUtil;
import com.adventnet.sym.adsm.common.webclient.api.passwordselfservice.PSSConstants;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.validator.DynaValidatorForm;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The security questions of a reset or unlock. SecurityQA asks the questions the user answered at
 * enrollment (QUE_LIST: the policy's questions of SSPBuildInQAMap and the user's own of
 * SSPCustomQAMap); ADSecurityQA asks the policy's directory questions the user has a value for
 * (AD_QUE_LIST), whose answer is that value. The answers come as ANSWER_1, ANSWER_2 ... in the order
 * of the list; all must be right. Wrong answers count toward blocking the account.
 */
public class ValidateAnswers implements PSSConstants {

	private static Logger logger = Logger.getLogger(ValidateAnswers.class.getName());

	/** The user's enrolled questions, each {QUESTION_ID (0 for the user's own), QUESTION}. */
	public static void setQueList(HttpServletRequest request, DynaValidatorForm bean) {
		// Errors are logged and the list built so far is still stored, so a failed read leaves
		// QUE_LIST partial or empty.
		JSONArray questions = new JSONArray();
		try {
			Long loginId = (Long) bean.get("LOGIN_ID");
			DataObject builtIn = CommonUtil.getPersistence().get("SSPBuildInQAMap", new Criteria(Column.getColumn("SSPBuildInQAMap", "USER_LOGIN_ID"), loginId, QueryConstants.EQUAL));
			for (Iterator it = builtIn.getRows("SSPBuildInQAMap"); it.hasNext();) {
				Long questionId = (Long) ((Row) it.next()).get("QUESTION_ID");
				// The question text is looked up for each enrolled row. A question id with no text
				// is skipped, so that question is neither asked nor checked.
				DataObject text = CommonUtil.getPersistence().get("SSPDefaultQuestions", new Criteria(Column.getColumn("SSPDefaultQuestions", "QUESTION_ID"), questionId, QueryConstants.EQUAL));
				if (!text.isEmpty()) {
					questions.put(new JSONObject().put("QUESTION_ID", questionId).put("QUESTION", text.getFirstRow("SSPDefaultQuestions").get("QUESTION_TEXT")));
				}
			}
			DataObject custom = CommonUtil.getPersistence().get("SSPCustomQAMap", new Criteria(Column.getColumn("SSPCustomQAMap", "USER_LOGIN_ID"), loginId, QueryConstants.EQUAL));
			for (Iterator it = custom.getRows("SSPCustomQAMap"); it.hasNext();) {
				// The user's own questions take id 0, which isAnswer reads as a lookup by question
				// text in SSPCustomQAMap.
				questions.put(new JSONObject().put("QUESTION_ID", 0L).put("QUESTION", ((Row) it.next()).get("QUESTION_TEXT")));
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Security questions not read", e);
		}
		// This runs after the try, so the list is replaced even when reading failed.
		bean.getMap().put("QUE_LIST", questions);
	}

	/** The policy's directory questions the user has a value for, each {QUESTION_ID, QUESTION}. */
	public static void setADSecurityQueList(HttpServletRequest request, DynaValidatorForm bean) {
		JSONArray questions = new JSONArray();
		try {
			// A question is offered only when the user has at least one value for its attribute,
			// since isADAnswer could not match it otherwise.
			for (Object q : PolicyHandler.getMFAADSecurityQuestions((Long) bean.get("POLICY_ID"), null)) {
				Properties question = (Properties) q;
				if (!attributeValues(bean, question.get("QUESTION_ID")).isEmpty()) {
					questions.put(new JSONObject().put("QUESTION_ID", question.get("QUESTION_ID")).put("QUESTION", question.get("QUESTION")));
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Directory security questions not read", e);
		}
		bean.getMap().put("AD_QUE_LIST", questions);
	}

	public static ArrayList validate(HttpServletRequest request, DynaValidatorForm bean) {
		HttpSession session = request.getSession();
		ArrayList forwardList = (ArrayList) bean.get("FORWARDLIST");
		try {
			// The FORWARD step decides which list, captcha flag, audit action and page apply. Any
			// step other than AD_SECURITY_QA is handled as the enrolled questions.
			boolean adQuestions = AD_SECURITY_QA.equalsIgnoreCase((String) bean.get("FORWARD"));
			if (!"1".equals(bean.get(adQuestions ? HIDE_CAPTCHA_AD_SEC_QA : HIDE_CAPTCHA_QA))
					&& !ValidationUtil.validateCaptcha(request, session, ResourceBundleMgr.getInstance().getBundle(request))) {
				return forwardList;
			}
			Long policyId = (Long) bean.get("POLICY_ID");
			Long loginId = (Long) bean.get("LOGIN_ID");
			JSONArray questions = (JSONArray) bean.getMap().get(adQuestions ? "AD_QUE_LIST" : "QUE_LIST");
			// An absent or empty list fails the step instead of passing it with nothing checked.
			boolean isValid = questions != null && questions.length() > 0;
			// The loop stops at the first wrong answer. ANSWER_1 belongs to the first question of
			// the list, so with three questions ANSWER_1 to ANSWER_3 must all be present and
			// right.
			for (int i = 0; isValid && i < questions.length(); i++) {
				JSONObject question = questions.getJSONObject(i);
				String answer = request.getParameter("ANSWER_" + (i + 1));
				// A missing or blank answer fails without any lookup.
				isValid = answer != null && !answer.trim().isEmpty()
						&& (adQuestions ? isADAnswer(bean, question, answer) : isAnswer(loginId, policyId, question, answer));
			}
			// Blocking, the audit and the forward list are left to checkedStep, under the audit
			// action and page of the step that was asked.
			return ValidationUtil.checkedStep(request, bean, forwardList, isValid, adQuestions ? "audit.action.ad_security_qa" : "audit.action.security_qa", adQuestions ? AD_SECURITY_QA : SECURITY_QA, "adssp.reset_unlock.accounts.security_qa.invalid_answers");
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Security answers not checked", e);
		}
		return forwardList;
	}

	/** The answer against the one stored as PolicyHandler.addAnswer keeps it: encrypted, or hashed in lower case. */
	private static boolean isAnswer(Long loginId, Long policyId, JSONObject question, String answer) throws Exception {
		// Id 0 marks the user's own question, which is looked up in SSPCustomQAMap by its text.
		// Any other id is a built-in question, looked up by its id.
		long questionId = question.optLong("QUESTION_ID", 0L);
		String table = questionId != 0L ? "SSPBuildInQAMap" : "SSPCustomQAMap";
		Criteria c = new Criteria(Column.getColumn(table, "USER_LOGIN_ID"), loginId, QueryConstants.EQUAL).and(questionId != 0L
				? new Criteria(Column.getColumn(table, "QUESTION_ID"), questionId, QueryConstants.EQUAL)
				: new Criteria(Column.getColumn(table, "QUESTION_TEXT"), question.getString("QUESTION"), QueryConstants.EQUAL));
		DataObject stored = CommonUtil.getPersistence().get(table, c);
		// A missing stored row or a null answer fails the question.
		if (stored.isEmpty() || stored.getFirstRow(table).get("ANSWER") == null) {
			return false;
		}
		String kept = (String) stored.getFirstRow(table).get("ANSWER");
		DataObject security = CommonUtil.getPersistence().get("SSPSecurity", new Criteria(Column.getColumn("SSPSecurity", "POLICY_ID"), policyId, QueryConstants.EQUAL));
		// ENCRYPT_TWO_WAY is read as text, and only "true" (in any case) selects decryption. A
		// missing policy row means the hashed comparison is used.
		Object twoWay = security.isEmpty() ? null : security.getFirstRow("SSPSecurity").get("ENCRYPT_TWO_WAY");
		if (twoWay != null && Boolean.parseBoolean(twoWay.toString())) {
			// With two-way encryption, the stored answer is decrypted and then compared trimmed,
			// with case ignored.
			return answer.trim().equalsIgnoreCase(com.calvodex.adssp.server.util.CommonUtil.decryptAES128(kept).trim());
		}
		// Otherwise the answer is trimmed, lower-cased and hashed with SHA-256, then written as 64
		// lower-case hex characters to match the stored text. For example, " Blue " and "blue"
		// give the same digest.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(answer.trim().toLowerCase().getBytes(StandardCharsets.UTF_8)); // NO I18N
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b));
		}
		// MessageDigest.isEqual compares the two byte arrays without stopping at the first
		// difference. A stored hash in upper-case hex would not match this lower-case text.
		return MessageDigest.isEqual(hex.toString().getBytes(StandardCharsets.US_ASCII), kept.getBytes(StandardCharsets.US_ASCII));
	}

	private static boolean isADAnswer(DynaValidatorForm bean, JSONObject question, String answer) throws Exception {
		// A match with any one of the user's values passes, trimmed and with case ignored, so a
		// user with several values may give any of them.
		for (Object value : attributeValues(bean, question.get("QUESTION_ID"))) {
			if (answer.trim().equalsIgnoreCase(String.valueOf(value).trim())) {
				return true;
			}
		}
		return false;
	}

	/** The user's values of the directory question's attribute (SSPADQuestions.ATTRIB_LDAP_NAME). */
	private static List attributeValues(DynaValidatorForm bean, Object questionId) throws Exception {
		// An unknown question id gives an empty list, which both the setter and isADAnswer treat
		// as having no value.
		DataObject q = CommonUtil.getPersistence().get("SSPADQuestions", new Criteria(Column.getColumn("SSPADQuestions", "QUESTION_ID"), questionId, QueryConstants.EQUAL));
		if (q.isEmpty()) {
			return new ArrayList();
		}
		String attribute = (String) q.getFirstRow("SSPADQuestions").get("ATTRIB_LDAP_NAME");
		Properties domainProps = new Properties();
		domainProps.setProperty("DOMAIN_NAME", (String) bean.get("DOMAIN_NAME"));
		List<String> attributes = new ArrayList<String>();
		attributes.add(attribute);
		// Only this one attribute is read, for the bean's user in the bean's domain.
		Object values = UserUtil.getObjValList((String) bean.get("USERNAME"), domainProps, attributes).get(attribute);
		// A result that is not a List, including no result, becomes an empty list.
		return values instanceof List ? (List) values : new ArrayList();
	}
}
