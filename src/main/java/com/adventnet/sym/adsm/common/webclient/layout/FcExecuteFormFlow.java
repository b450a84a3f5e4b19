package com.adventnet.sym.adsm.common.webclient.layout;

import com.adventnet.sym.adsm.common.server.helpdesk.ADMPAuthObject;
import com.adventnet.sym.adsm.common.server.layout.FcFormDataContainer;
import com.adventnet.sym.adsm.common.server.layout.FcLayoutField;
import com.adventnet.sym.adsm.common.server.layout.FcLayoutViewHandler;
import com.adventnet.sym.adsm.common.server.layout.IMgmtHandler;
import com.adventnet.sym.adsm.common.server.layout.component.FcNamingFormat;

import java.util.ArrayList;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** Steps of running a layout form: its category's handler, naming formats and the technician. */
public class FcExecuteFormFlow
{
	/** The category's MGMT_HANDLER_CLASS; the plain handler when it names none. */
	public static IMgmtHandler getMgmtHandlerInstance(Long templateCategoryId)
	{
		try
		{
			Object className = FcLayoutViewHandler.getTemplateActionDetails(templateCategoryId).get("MGMT_HANDLER_CLASS");
			return className == null ? new IMgmtHandler() {} : (IMgmtHandler) Class.forName(className.toString()).getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("No management handler for template category " + templateCategoryId, e);
		}
	}

	/** The fields whose value comes from naming formats. */
	public static ArrayList<Long> getNamingFormatFields(FcFormDataContainer formData)
	{
		ArrayList<Long> fieldIds = new ArrayList<Long>();
		for (FcLayoutField field : formData.values())
		{
			if (field.getIComponent() instanceof FcNamingFormat)
			{
				fieldIds.add(field.getFieldId());
			}
		}
		return fieldIds;
	}

	/**
	 * Makes the value of each naming format field from the attribute values, except where the user
	 * gave the value; it also becomes the value of the field's attribute.
	 */
	public static void applyNamingFormat(Properties ldapVsValueProps, ArrayList<Long> namingFormatFields, FcFormDataContainer formData, FcFormDataContainer userData)
	{
		for (Long fieldId : namingFormatFields)
		{
			FcLayoutField field = formData.get(fieldId);
			if (field == null || (userData != null && userData.containsKey(fieldId)))
			{
				continue;
			}
			String value = ((FcNamingFormat) field.getIComponent()).applyFormat(ldapVsValueProps);
			if (value != null)
			{
				field.setAttribValue(value);
				if (field.getLdapName() != null && !field.getLdapName().isEmpty())
				{
					ldapVsValueProps.setProperty(field.getLdapName(), value);
				}
			}
		}
	}

	/** The signed-in technician's rights; null for an administrator. */
	public static ADMPAuthObject getAuthObject(HttpServletRequest request)
	{
		HttpSession session = request.getSession(false);
		return session == null ? null : (ADMPAuthObject) session.getAttribute("ADMP_AUTH_OBJECT");
	}
}
