package com.adventnet.sym.adsm.common.server.layout.rule;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One field of a management rule: a condition (ruling field, compared with the form by its match
 * criteria and joined to the others by processMatchCriteria "and"/"or" in processingOrder) or a
 * result (a value put into the form when the conditions hold; appendValue adds to the value there).
 */
public class MgmtRuleField
{
	private final JSONObject json;

	/** From the keys that serializeToJsonObject gives. */
	public MgmtRuleField(JSONObject json)
	{
		this.json = json;
	}

	public Long getFieldId()
	{
		return json.getLong("fieldId");
	}

	public boolean getIsRulingField()
	{
		return json.optBoolean("isRulingField");
	}

	public Integer getMatchCriteriaId()
	{
		return json.has("matchCriteriaId") ? json.getInt("matchCriteriaId") : null;
	}

	public String getProcessMatchCriteria()
	{
		return json.optString("processMatchCriteria", "and");
	}

	public int getProcessingOrder()
	{
		return json.optInt("processingOrder", 1);
	}

	/**
	 * ruleFieldId, fieldId, isRulingField, matchCriteriaId, processMatchCriteria, processingOrder,
	 * processingLevel, value (a JSON array of the values) and appendValue; a copy each call.
	 */
	public JSONObject serializeToJsonObject()
	{
		JSONObject copy = new JSONObject(json.toString());
		if (!(copy.opt("value") instanceof JSONArray))
		{
			copy.put("value", new JSONArray());
		}
		return copy;
	}
}
