/*
 * Reads single rows or row sets of the layout tables with DataAccess and turns them into JSON
 * text, JSONObject, Long, Properties or Hashtable values. The private firstRow look-up backs every
 * reader except getRemoveFieldsHash, and toLong turns null number columns into 0. Missing rows are
 * handled differently by each method: getFieldDetails returns "{}", getComponentDetails and
 * getTemplateCategoryId throw, getTemplateActionDetails returns zero ids, and getRemoveFieldsHash
 * logs any failure and returns what it has read.
 */
package com.adventnet.sym.adsm.common.server.layout;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/** Reads the layout tables: fields (FcLayoutFields), components, layouts and template categories. */
public class FcLayoutViewHandler
{
	private static final Logger LOGGER = Logger.getLogger("FcLogger");

	/**
	 * Returns the first matching row, or null when none matches; if several rows match, the caller
	 * gets whichever the DataObject lists first.
	 */
	private static Row firstRow(String table, String column, Object value) throws Exception
	{
		DataObject dobj = DataAccess.get(table, new Criteria(Column.getColumn(table, column), value, 0));
		return dobj.isEmpty() ? null : dobj.getFirstRow(table);
	}

	/**
	 * A null column becomes 0 rather than null, so a missing id reads as 0; any non-Number value
	 * throws ClassCastException.
	 */
	private static Long toLong(Object value)
	{
		return value == null ? 0L : ((Number) value).longValue();
	}

	/**
	 * The field as JSON text (fieldName, attribDisplayText, ldapName, defaultComponentId, actionId,
	 * isDomainSpecificField, domainSpecificDataProviderClassName, iamAppId); "{}" when there is no such field.
	 */
	public static String getFieldDetails(Long fieldId) throws Exception
	{
		Row row = firstRow("FcLayoutFields", "FIELD_ID", fieldId);
		if (row == null)
		{
			// Callers parse this text directly, so an unknown field yields an empty object;
			// FcLayoutField's getLong("defaultComponentId") on it then throws JSONException.
			return "{}";
		}
		Object dpClass = row.get("DOMAIN_DP_CLASS");
		Object appId = row.get("IAM_APP_ID");
		// Null LDAP_NAME and DOMAIN_DP_CLASS become "", a null IAM_APP_ID becomes 0 (the
		// directory), and IS_DOMAIN_SPECIFIC is true only for Boolean.TRUE; JSONObject.put with
		// null drops the key, so fieldName or attribDisplayText can be absent.
		return new JSONObject().put("fieldId", fieldId).put("fieldName", row.get("FIELD_NAME")).put("attribDisplayText", row.get("ATTRIB_DISPLAY_TEXT"))
			.put("ldapName", row.get("LDAP_NAME") == null ? "" : row.get("LDAP_NAME")).put("defaultComponentId", toLong(row.get("DEFAULT_COMPONENT_ID")))
			.put("actionId", toLong(row.get("ACTION_ID"))).put("isDomainSpecificField", Boolean.TRUE.equals(row.get("IS_DOMAIN_SPECIFIC")))
			.put("domainSpecificDataProviderClassName", dpClass == null ? "" : dpClass).put("iamAppId", appId == null ? 0 : appId).toString();
	}

	/** COMPONENT_ID and DATA_PROVIDER_CLASS of the component. */
	public static JSONObject getComponentDetails(Long componentId) throws Exception
	{
		Row row = firstRow("FcComponentDetails", "COMPONENT_ID", componentId);
		if (row == null)
		{
			// Unlike getFieldDetails, an unknown component is an error, because FcLayoutField
			// needs a data provider class to instantiate.
			throw new Exception("No layout component " + componentId);
		}
		return new JSONObject().put("COMPONENT_ID", componentId)
			.put("DATA_PROVIDER_CLASS", row.get("DATA_PROVIDER_CLASS"));
	}

	public static Long getTemplateCategoryId(Long layoutId) throws Exception
	{
		Row row = firstRow("FcLayoutDetails", "LAYOUT_ID", layoutId);
		if (row == null)
		{
			throw new Exception("No layout " + layoutId);
		}
		// A layout with no category reads as category 0.
		return toLong(row.get("TEMPLATE_CATEGORY_ID"));
	}

	/** The fields that take values out of another: by their id, COMPONENT_ID and the FIELD_ID they take out of. */
	public static Hashtable getRemoveFieldsHash()
	{
		Hashtable<Long, Properties> removeFields = new Hashtable<Long, Properties>();
		try
		{
			DataObject dobj = DataAccess.get("FcLayoutFields", new Criteria(Column.getColumn("FcLayoutFields", "REMOVE_FIELD_OF"), null, 1));
			for (Iterator it = dobj.getRows("FcLayoutFields"); it.hasNext();)
			{
				Row row = (Row) it.next();
				Properties props = new Properties();
				props.put("COMPONENT_ID", toLong(row.get("DEFAULT_COMPONENT_ID")));
				props.put("FIELD_ID", toLong(row.get("REMOVE_FIELD_OF")));
				// The map is keyed by Long, so look-ups must use a Long rather than an int or
				// String.
				removeFields.put(toLong(row.get("FIELD_ID")), props);
			}
		}
		catch (Exception e)
		{
			// On failure the map holds the rows read so far, possibly none, and callers cannot
			// tell it is incomplete.
			LOGGER.log(Level.WARNING, "Unable to read the remove fields", e);
		}
		return removeFields;
	}

	/** CREATE_TEMPLATE_ACTION_ID and MODIFY_TEMPLATE_ACTION_ID (0 when unset), and MGMT_HANDLER_CLASS when set. */
	public static Properties getTemplateActionDetails(Long templateCategoryId) throws Exception
	{
		Properties props = new Properties();
		Row row = firstRow("FcTemplateCategory", "TEMPLATE_CATEGORY_ID", templateCategoryId);
		// An unknown category gives 0 for both action ids instead of throwing.
		props.put("CREATE_TEMPLATE_ACTION_ID", toLong(row == null ? null : row.get("CREATE_TEMPLATE_ACTION_ID")));
		props.put("MODIFY_TEMPLATE_ACTION_ID", toLong(row == null ? null : row.get("MODIFY_TEMPLATE_ACTION_ID")));
		// Properties is a Hashtable and rejects null values, so the handler class is put only when
		// set.
		if (row != null && row.get("MGMT_HANDLER_CLASS") != null)
		{
			props.put("MGMT_HANDLER_CLASS", row.get("MGMT_HANDLER_CLASS"));
		}
		return props;
	}
}
