/*
 * Holds a component's JSON in data and its values as a list of strings: init copies the JSON in,
 * and serializeToJSONObject writes the current values back under "value". Rules act on the values
 * in two ways, filling them through fillMgmtRuleValue or testing them through
 * isConditionSatisfied, which relies on matches for each criterion. The display methods translate
 * each value through the resource bundle.
 */
package com.adventnet.sym.adsm.common.server.layout.component;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.layout.FcLayoutField;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/** The value handling the components share; other keys of their JSON are kept as they came. */
public abstract class FcValueComponent implements IComponent
{
	/**
	 * A copy of the JSON given to init, keeping all its keys; its "value" entry goes stale once
	 * values changes, and serializeToJSONObject overwrites it.
	 */
	protected JSONObject data = new JSONObject();
	/**
	 * getValues hands out this list itself, so changes made by callers show up here.
	 */
	protected ArrayList<String> values = new ArrayList<String>();

	public void init(JSONObject json)
	{
		// Re-parsing the text makes a deep copy, so later puts into data leave the caller's JSON
		// unchanged.
		data = new JSONObject(json.toString());
		values = toValues(json.opt("value"));
	}

	public JSONObject serializeToJSONObject()
	{
		return new JSONObject(data.toString()).put("value", new JSONArray(values));
	}

	public ArrayList<String> getValues()
	{
		return values;
	}

	/**
	 * Array elements go through String.valueOf untrimmed; a string is split on ';' and trimmed,
	 * e.g. "a; b;;c" gives [a, b, "", c]; null, JSONObject.NULL and "" give an empty list.
	 */
	static ArrayList<String> toValues(Object value)
	{
		ArrayList<String> list = new ArrayList<String>();
		if (value instanceof JSONArray)
		{
			for (Object v : (JSONArray) value)
			{
				list.add(String.valueOf(v));
			}
		}
		else if (value != null && value != JSONObject.NULL && !value.toString().isEmpty())
		{
			for (String v : value.toString().split(";"))
			{
				list.add(v.trim());
			}
		}
		return list;
	}

	private static boolean containsIgnoreCase(ArrayList<String> list, String value)
	{
		for (String v : list)
		{
			if (v.equalsIgnoreCase(value))
			{
				return true;
			}
		}
		return false;
	}

	public void fillMgmtRuleValue(JSONObject ruleField)
	{
		// Appending skips values already present, ignoring case: values [Sales] with rule values
		// [sales, HR] become [Sales, HR].
		ArrayList<String> ruleValues = toValues(ruleField.opt("value"));
		if (ruleField.optBoolean("appendValue"))
		{
			for (String v : ruleValues)
			{
				if (!containsIgnoreCase(values, v))
				{
					values.add(v);
				}
			}
		}
		else
		{
			values = ruleValues;
		}
		// Recorded so that getRuleFieldListDisplayValueWithAppend can show append or replace.
		data.put("appendValue", ruleField.optBoolean("appendValue"));
	}

	public boolean isConditionSatisfied(JSONObject ruleField, Integer matchCriteriaId)
	{
		// A missing criterion is treated as 1, "is", in the MgmtRuleHandler.MATCH_CRITERIA order.
		int criterion = matchCriteriaId == null ? 1 : matchCriteriaId;
		ArrayList<String> ruleValues = toValues(ruleField.opt("value"));
		// Empty means no values at all, or only blank ones.
		boolean empty = true;
		for (String v : values)
		{
			empty &= v.trim().isEmpty();
		}
		if (criterion == 7 || criterion == 8)
		{
			// Criterion 7 holds when the field is empty and 8 when it is not; rule values are
			// ignored.
			return empty == (criterion == 7);
		}
		// Criteria 2, 4, 9 and 10 run the positive test of 1, 3, 5 and 6 and invert its outcome.
		boolean negate = criterion == 2 || criterion == 4 || criterion == 9 || criterion == 10;
		if (ruleValues.isEmpty())
		{
			// With no rule values, a positive criterion holds only on an empty field, and a
			// negated one only on a filled field.
			return empty != negate;
		}
		// The first pair of field and rule values that matches decides: values [Sales], criterion
		// 4 and rule [al] match on "contains", so the method returns false.
		for (String value : values)
		{
			for (String ruleValue : ruleValues)
			{
				if (matches(criterion, value, ruleValue))
				{
					return !negate;
				}
			}
		}
		return negate;
	}

	private static boolean matches(int criterion, String value, String ruleValue)
	{
		String v = value.toLowerCase();
		String r = ruleValue.toLowerCase();
		switch (criterion)
		{
			case 3: case 4: return v.contains(r);
			case 5: case 9: return v.startsWith(r);
			case 6: case 10: return v.endsWith(r);
			case 11: case 12:
				int cmp;
				try
				{
					// Numbers compare by value, so "10" > "9"; if either is not a number, the
					// lower-case strings are compared instead, where "10" < "9".
					cmp = new BigDecimal(value.trim()).compareTo(new BigDecimal(ruleValue.trim()));
				}
				catch (NumberFormatException e)
				{
					cmp = v.compareTo(r);
				}
				return criterion == 11 ? cmp > 0 : cmp < 0;
			// The pattern must match the whole value, ignoring case; an invalid pattern throws
			// PatternSyntaxException.
			case 13: return Pattern.compile(ruleValue, Pattern.CASE_INSENSITIVE).matcher(value).matches();
			// Criteria 1 and 2, and any other id, compare for equality ignoring case.
			default: return v.equals(r);
		}
	}

	/** The values in the bundle's language, joined by ", ". */
	public String getRuleFieldListDisplayValue(AdventNetResourceBundle rb, boolean isRule)
	{
		StringBuilder display = new StringBuilder();
		for (String v : values)
		{
			// Each value is used as a bundle key.
			display.append(display.length() > 0 ? ", " : "").append(rb.getString(v));
		}
		return display.toString();
	}

	public String getRuleFieldListDisplayValueForRuleCondition(AdventNetResourceBundle rb, boolean isRule)
	{
		return getRuleFieldListDisplayValue(rb, isRule);
	}

	public String getRuleFieldListDisplayValueForRuleResult(AdventNetResourceBundle rb, boolean isRule)
	{
		return getRuleFieldListDisplayValue(rb, isRule);
	}

	/** The values, then whether they add to the field's or take its place. */
	public String getRuleFieldListDisplayValueWithAppend(AdventNetResourceBundle rb, boolean isRule)
	{
		return getRuleFieldListDisplayValue(rb, isRule) + " (" + rb.getString(data.optBoolean("appendValue") ? "append" : "replace") + ")";
	}

	public String getRuleFieldListDisplayValueWithspecificAttributes(AdventNetResourceBundle rb, boolean isRule)
	{
		return getRuleFieldListDisplayValue(rb, isRule);
	}

	public void removeValues(IComponent other)
	{
		// Removes every value the other component holds, ignoring case.
		values.removeIf(v -> containsIgnoreCase(other.getValues(), v));
	}

	public boolean hasEmptyValue(Boolean isModification)
	{
		// True only when the list has no entries; blank strings still count as values.
		return values.isEmpty();
	}

	public boolean clearExistingADData()
	{
		return data.optBoolean("clearADData");
	}

	public void mergeADValues(FcLayoutField adField)
	{
		// Adds the directory values missing here, ignoring case, after the existing ones.
		for (String v : adField.getIComponent().getValues())
		{
			if (!containsIgnoreCase(values, v))
			{
				values.add(v);
			}
		}
	}
}
