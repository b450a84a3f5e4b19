/*
 * Seeds one layout, three fields and one management rule under fixed ids, then runs the rule
 * through MgmtRuleFlow against forms built in memory. The rule has three ruling conditions and one
 * result field, accountExpires, whose stored value 30 is expected to come back as today's date
 * plus 30 days. Setup deletes any leftovers before inserting and removes its rows again after all
 * tests. The second test adds a SystemParams flag for the grouping flow and removes it in finally.
 */
package com.adventnet.sym.adsm.common.webclient.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.layout.FcFormDataContainer;
import com.adventnet.sym.adsm.common.server.layout.FcLayoutField;
import com.adventnet.sym.adsm.common.server.layout.rule.MgmtRule;
import com.adventnet.sym.adsm.common.server.layout.rule.MgmtRuleHandler;

import java.time.LocalDate;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** Management rules of a layout: results go into the form only when the conditions hold; the rule's pattern numbers its conditions. */
class MgmtRuleFlowTest
{
	/**
	 * One script serves both before the inserts and after all tests, so rows left by a run that
	 * stopped midway cannot collide with the fixed ids.
	 */
	private static final String CLEAN = "DELETE FROM MgmtRuleFieldDetails WHERE RULE_ID = 99001; DELETE FROM MgmtRuleLayouts WHERE LAYOUT_ID = 99100;"
		+ "DELETE FROM FcLayoutDetails WHERE LAYOUT_ID = 99100; DELETE FROM FcLayoutFields WHERE FIELD_ID BETWEEN 99010 AND 99019;"
		+ "DELETE FROM SystemParams WHERE PARAM_NAME = 'RULES_GROUPING_FLOW'";

	@BeforeAll
	static void rows() throws Exception
	{
		DataLayerDb.start();
		// The three ruling rows are processed in order 1 to 3, and the third sits at processing
		// level 2 and is joined with or. The non-ruling row, with no criteria, is the result:
		// value 30 for field 99012.
		HandlerCall.sql(CLEAN,
			"INSERT INTO FcLayoutFields (FIELD_ID, TEMPLATE_CATEGORY_ID, FIELD_NAME, ATTRIB_DISPLAY_TEXT, LDAP_NAME, DEFAULT_COMPONENT_ID) VALUES"
				+ " (99010, 99200, 'department', 'Department', 'department', 44), (99011, 99200, 'title', 'Title', 'title', 44),"
				+ " (99012, 99200, 'accountExpires', 'Account expires', 'accountExpires', 20)",
			"INSERT INTO FcLayoutDetails (LAYOUT_ID, TEMPLATE_CATEGORY_ID) VALUES (99100, 99200)",
			"INSERT INTO MgmtRuleLayouts (LAYOUT_ID, RULE_ID) VALUES (99100, 99001)",
			"INSERT INTO MgmtRuleFieldDetails (RULE_ID, FIELD_ID, IS_RULING_FIELD, MATCH_CRITERIA_ID, PROCESS_MATCH_CRITERIA, PROCESSING_ORDER,"
				+ " PROCESSING_LEVEL, FIELD_VALUE) VALUES (99001, 99010, TRUE, 1, 'and', 1, 1, 'Sales'), (99001, 99011, TRUE, 5, 'and', 2, 1, 'Lead'),"
				+ " (99001, 99010, TRUE, 3, 'or', 3, 2, 'ops'), (99001, 99012, FALSE, NULL, NULL, 4, 1, '30')");
	}

	@AfterAll
	static void clean() throws Exception
	{
		HandlerCall.sql(CLEAN);
	}

	/**
	 * Department and title carry their values under the value key; the result field starts empty,
	 * so any value it holds later comes from the rule.
	 */
	private static FcFormDataContainer form(String department, String title) throws Exception
	{
		FcFormDataContainer form = new FcFormDataContainer();
		form.put(99010L, new FcLayoutField(99010L, new JSONObject().put("value", department)));
		form.put(99011L, new FcLayoutField(99011L, new JSONObject().put("value", title)));
		form.put(99012L, new FcLayoutField(99012L, new JSONObject()));
		return form;
	}

	private static JSONObject apply(String department, String title) throws Exception
	{
		// Applies the rules of layout 99100 and parses the returned string as JSON keyed by field
		// id; three empty containers fill the remaining arguments.
		return new JSONObject(MgmtRuleFlow.applyMgmtRulesInLayout(99100L, form(department, title), ResourceBundleMgr.getInstance().getBundle(Locale.ENGLISH),
			new FcFormDataContainer(), new FcFormDataContainer(), new FcFormDataContainer()));
	}

	@Test
	void ruleResultsApplyOnlyWhenConditionsHold() throws Exception
	{
		String expires = LocalDate.now().plusDays(30).toString();
		// ( ( Sales and Lead* ) or *ops* ), taken from left to right
		assertEquals(expires, new JSONObject(apply("sales", "Lead engineer").getString("99012")).getJSONArray("value").getString(0));
		// devops fails the title condition but meets the level-2 or condition, so the result still
		// applies.
		assertEquals(expires, new JSONObject(apply("devops", "Engineer").getString("99012")).getJSONArray("value").getString(0));
		// Engineer meets neither the title condition nor the ops one, so field 99012 is absent
		// from the output.
		assertFalse(apply("sales", "Engineer").has("99012"));
	}

	@Test
	void criteriaPatternFollowsGroupingFlow() throws Exception
	{
		// The rule is built from the field rows read back for rule 99001.
		MgmtRule rule = new MgmtRule(MgmtRuleHandler.getFieldsDetailsInRule(99001L, null));
		// With a bundle, the pattern contains an i18n key prefix before and/or, which replace
		// strips. The default nests the two level-1 conditions and puts the level-2 condition
		// outside.
		assertEquals("( ( 1 and 2 ) or 3 )", MgmtRuleFlow.getCriteriaPatternValue(rule, ResourceBundleMgr.getInstance().getBundle(Locale.ENGLISH))
			.replace("admp.mgmt.fc_layout.component_text.", ""));
		HandlerCall.sql("INSERT INTO SystemParams (PARAM_NAME, PARAM_VALUE) VALUES ('RULES_GROUPING_FLOW', 'true')");
		try
		{
			// With RULES_GROUPING_FLOW set to true, the same rule groups the last two conditions
			// instead; a null bundle yields the bare and/or words with no prefix to strip.
			assertEquals("1 and ( 2 or 3 )", MgmtRuleFlow.getCriteriaPatternValue(rule, null));
		}
		finally
		{
			// Deleting the flag in finally keeps the default grouping for other tests even when
			// the assertion fails.
			HandlerCall.sql("DELETE FROM SystemParams WHERE PARAM_NAME = 'RULES_GROUPING_FLOW'");
		}
	}
}
