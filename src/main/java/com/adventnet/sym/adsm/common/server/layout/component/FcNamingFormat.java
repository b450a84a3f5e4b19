package com.adventnet.sym.adsm.common.server.layout.component;

import java.util.Hashtable;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A field whose value is made from other attributes by naming formats: its values are format ids,
 * whose patterns (FcNamingFormats) name attributes as %ldapName%. The value made is "appliedValue".
 */
public class FcNamingFormat extends FcValueComponent
{
	/** Pattern and name of each format id; loaded on first use (FcFormatClientUtil). */
	public static Hashtable<String, String> formatIdVsValue;
	public static Hashtable<String, String> formatIdVsName;

	/** The names of the chosen formats, joined by ", "; empty when none is chosen. */
	public String getFormattedValue()
	{
		StringBuilder names = new StringBuilder();
		for (String id : values)
		{
			String name = formatIdVsName != null ? formatIdVsName.get(id) : null;
			names.append(names.length() > 0 ? ", " : "").append(name != null ? name : id);
		}
		return names.toString();
	}

	/** Makes the value from the first chosen format whose attributes all have values. */
	public String applyFormat(Properties ldapVsValue)
	{
		for (String id : values)
		{
			String pattern = formatIdVsValue != null && formatIdVsValue.get(id) != null ? formatIdVsValue.get(id) : id;
			Matcher m = Pattern.compile("%([^%]+)%").matcher(pattern);
			StringBuffer made = new StringBuffer();
			boolean complete = true;
			while (m.find())
			{
				String value = ldapVsValue.getProperty(m.group(1));
				complete &= value != null && !value.isEmpty();
				m.appendReplacement(made, Matcher.quoteReplacement(value == null ? "" : value));
			}
			m.appendTail(made);
			if (complete && made.length() > 0)
			{
				data.put("appliedValue", made.toString());
				return made.toString();
			}
		}
		return null;
	}
}
