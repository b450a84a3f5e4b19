package com.adventnet.sym.adsm.common.server.layout;

import java.util.Properties;

import org.json.JSONObject;

/**
 * What a template category does with its form before rules and naming formats apply: which
 * attribute each field sets and with what value. A category names its own (FcTemplateCategory.
 * MGMT_HANDLER_CLASS); these defaults serve the others.
 */
public interface IMgmtHandler
{
	/** Gives each field the attribute FcLayoutFields names for it. */
	default void updateFieldsAttributes(FcFormDataContainer formData)
	{
		for (FcLayoutField field : formData.values())
		{
			if (field.getLdapName() == null || field.getLdapName().isEmpty())
			{
				try
				{
					field.setLdapName(new JSONObject(FcLayoutViewHandler.getFieldDetails(field.getFieldId())).optString("ldapName"));
				}
				catch (Exception e)
				{
					throw new IllegalStateException("Unable to read layout field " + field.getFieldId(), e);
				}
			}
		}
	}

	/** Sets each field's attribute value from its values, joined by ";". */
	default void updateFieldValuesToAttributes(FcFormDataContainer formData)
	{
		for (FcLayoutField field : formData.values())
		{
			field.setAttribValue(String.join(";", field.getIComponent().getValues()));
		}
	}

	/** Adds each field's attribute and non-empty value to props. */
	default Properties getLdapVsValues(FcFormDataContainer formData, Properties props)
	{
		for (FcLayoutField field : formData.values())
		{
			if (field.getLdapName() != null && !field.getLdapName().isEmpty() && field.getAttribValue() != null && !field.getAttribValue().isEmpty())
			{
				props.setProperty(field.getLdapName(), field.getAttribValue());
			}
		}
		return props;
	}
}
