package com.adventnet.sym.adsm.common.server.layout.rule;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The rules assigned to layouts (MgmtRuleLayouts) and their fields (MgmtRuleFieldDetails).
 */
public class MgmtRuleHandler
{
	/** Cloud group membership fields that share their name with the directory's. */
	public static final Long[] O365_NAME_CONFLICT_FIELDS = { 22030L, 22730L, 22064L, 22755L };

	/**
	 * The match criteria of conditions, by id 1 to 13: is, is not, contains, does not contain,
	 * starts with, ends with, is empty, is not empty, does not start with, does not end with,
	 * greater than, less than, matches pattern.
	 */
	public static final String[] MATCH_CRITERIA = { "admp.mgmt.fc_layout.component_text.is", "admp.mgmt.fc_layout.component_text.is_not",
		"admp.mgmt.fc_layout.component_text.contains", "admp.mgmt.fc_layout.component_text.does_not_contain",
		"admp.mgmt.fc_layout.component_text.starts_with", "admp.mgmt.fc_layout.component_text.ends_with", "admp.mgmt.fc_layout.component_text.is_empty",
		"admp.mgmt.fc_layout.component_text.is_not_empty", "admp.mgmt.fc_layout.component_text.does_not_start_with",
		"admp.mgmt.fc_layout.component_text.does_not_end_with", "admp.mgmt.fc_layout.component_text.is_greater_than",
		"admp.mgmt.fc_layout.component_text.is_less_than", "admp.mgmt.fc_layout.component_text.matches_pattern" };

	/** Every match criterion a condition can use: matchCriteriaId and the text of its key. */
	public static JSONArray getSupportedMatchCriteriaDetails(Long fieldId, AdventNetResourceBundle rb)
	{
		JSONArray criteria = new JSONArray();
		for (int i = 0; i < MATCH_CRITERIA.length; i++)
		{
			criteria.put(new JSONObject().put("matchCriteriaId", i + 1).put("matchCriteriaName", rb.getString(MATCH_CRITERIA[i])));
		}
		return criteria;
	}

	/** The rules of the layout in their order; empty when it has none. */
	public static Long[] getAssignedRuleIds(Long layoutId) throws Exception
	{
		DataObject dobj = DataAccess.get("MgmtRuleLayouts", new Criteria(Column.getColumn("MgmtRuleLayouts", "LAYOUT_ID"), layoutId, 0));
		ArrayList<Row> rows = new ArrayList<Row>();
		for (Iterator it = dobj.getRows("MgmtRuleLayouts"); it.hasNext();)
		{
			rows.add((Row) it.next());
		}
		rows.sort((a, b) -> Integer.compare(((Number) a.get("RULE_ORDER")).intValue(), ((Number) b.get("RULE_ORDER")).intValue()));
		Long[] ids = new Long[rows.size()];
		for (int i = 0; i < ids.length; i++)
		{
			ids[i] = ((Number) rows.get(i).get("RULE_ID")).longValue();
		}
		return ids;
	}

	/** The fields of each rule, by rule id. */
	public static Hashtable<Long, ArrayList<MgmtRuleField>> getFieldsDetailsInRule(Long[] ruleIds, AdventNetResourceBundle rb) throws Exception
	{
		Hashtable<Long, ArrayList<MgmtRuleField>> ruleVsFields = new Hashtable<Long, ArrayList<MgmtRuleField>>();
		for (Long ruleId : ruleIds)
		{
			ruleVsFields.put(ruleId, getFieldsDetailsInRule(ruleId, rb));
		}
		return ruleVsFields;
	}

	/** The fields of the rule in processing order. FIELD_VALUE holds a JSON array, or values split by ';'. */
	public static ArrayList<MgmtRuleField> getFieldsDetailsInRule(Long ruleId, AdventNetResourceBundle rb) throws Exception
	{
		DataObject dobj = DataAccess.get("MgmtRuleFieldDetails", new Criteria(Column.getColumn("MgmtRuleFieldDetails", "RULE_ID"), ruleId, 0));
		ArrayList<JSONObject> fields = new ArrayList<JSONObject>();
		for (Iterator it = dobj.getRows("MgmtRuleFieldDetails"); it.hasNext();)
		{
			Row row = (Row) it.next();
			String value = (String) row.get("FIELD_VALUE");
			JSONArray values = new JSONArray();
			if (value != null && value.trim().startsWith("["))
			{
				values = new JSONArray(value);
			}
			else if (value != null && !value.isEmpty())
			{
				for (String part : value.split(";"))
				{
					values.put(part.trim());
				}
			}
			JSONObject field = new JSONObject().put("ruleFieldId", ((Number) row.get("RULE_FIELD_ID")).longValue()).put("ruleId", ruleId)
				.put("fieldId", ((Number) row.get("FIELD_ID")).longValue()).put("isRulingField", Boolean.TRUE.equals(row.get("IS_RULING_FIELD")))
				.put("processMatchCriteria", row.get("PROCESS_MATCH_CRITERIA")).put("processingOrder", row.get("PROCESSING_ORDER"))
				.put("processingLevel", row.get("PROCESSING_LEVEL")).put("value", values).put("appendValue", Boolean.TRUE.equals(row.get("APPEND_VALUE")));
			field.putOpt("matchCriteriaId", row.get("MATCH_CRITERIA_ID"));
			fields.add(field);
		}
		fields.sort((a, b) -> Integer.compare(a.optInt("processingOrder"), b.optInt("processingOrder")));
		ArrayList<MgmtRuleField> list = new ArrayList<MgmtRuleField>();
		for (JSONObject field : fields)
		{
			list.add(new MgmtRuleField(field));
		}
		return list;
	}
}
