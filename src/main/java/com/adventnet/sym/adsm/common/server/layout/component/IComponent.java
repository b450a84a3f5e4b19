package com.adventnet.sym.adsm.common.server.layout.component;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.layout.FcLayoutField;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * What a layout field is drawn with and holds: its values, read from and written to JSON
 * ("value": the values, "appendValue": a rule's values add to the field's, "clearADData": an
 * empty value clears the directory's).
 */
public interface IComponent
{
	void init(JSONObject json);

	JSONObject serializeToJSONObject();

	ArrayList<String> getValues();

	/** Takes the values of the rule's result field: added when it appends, else in place of the field's. */
	void fillMgmtRuleValue(JSONObject ruleField);

	/** Whether the values meet the rule's condition field under the match criterion (MgmtRuleHandler.MATCH_CRITERIA). */
	boolean isConditionSatisfied(JSONObject ruleField, Integer matchCriteriaId);

	String getRuleFieldListDisplayValue(AdventNetResourceBundle rb, boolean isRule);

	String getRuleFieldListDisplayValueForRuleCondition(AdventNetResourceBundle rb, boolean isRule);

	String getRuleFieldListDisplayValueForRuleResult(AdventNetResourceBundle rb, boolean isRule);

	String getRuleFieldListDisplayValueWithAppend(AdventNetResourceBundle rb, boolean isRule);

	String getRuleFieldListDisplayValueWithspecificAttributes(AdventNetResourceBundle rb, boolean isRule);

	void removeValues(IComponent other);

	boolean hasEmptyValue(Boolean isModification);

	boolean clearExistingADData();

	/** Adds the directory field's values that this one lacks. */
	void mergeADValues(FcLayoutField adField);
}
