/*
 * Fills templates with event data for alerts. getFormatMessage walks a message template and
 * replaces each %COLUMN% pair with that column's value from a database row, and getCommandString
 * builds a quoted script command line from parsed tokens in the same way. getNameFormats fills
 * %name% macros, first from a caller's table and then, only for the names still missing, from one
 * directory lookup of a user's attributes. Lookup errors are logged, and partial output is
 * returned rather than thrown.
 */
package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.actions.AlertScriptHandler;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class FormatUtil
{
	private static final Logger EVENT_LOGGER= Logger.getLogger("ReportLogger");

	/**
	 * Each pass of the loop copies the literal text before an opening %, then resolves the name up
	 * to the closing %. For example, "A %X% b" with X = 1 gives "A 1 b". A name the row lacks, or
	 * whose value is null, vanishes without a trace.
	 */
	public static String getFormatMessage(Row eventRow,String format,Boolean isDoubleQuoteNeeded)
	{
		int end= 0;
		int temp= -1;
		int free= 0;
		int prev=0;
		end=format.indexOf("%");
		free =format.length() ;
		temp=end;
		StringBuffer value=new StringBuffer();
		while(end!= -1)
		{
			temp=end;
			// end now points at the closing % of the pair that opens at temp, or is -1 if that %
			// is unmatched.
			end=format.indexOf("%",end+1);
			String prevStr = format.substring(prev,temp);
			// Double quotes are stripped only from the literal template text, never from the
			// substituted values.
			if(!isDoubleQuoteNeeded)
			{
				prevStr = prevStr.replaceAll("\"","");
			}
			value.append(prevStr);
			if(end != -1)
			{
				String noOfLetters = "";

				if(free > (end+1) && Character.isDigit(format.charAt(end+1)))
				{
					noOfLetters  = new Character(format.charAt(end+1)).toString();
					if(free > (end+2) && Character.isDigit(format.charAt(end+2)))
					{
						noOfLetters =  noOfLetters + (new Character(format.charAt(end+2))).toString();
					}
				}
				String eventVariable = format.substring(temp+1,end);
				try
				{
					// For the logon table, FORMAT_MESSAGE is read from EXTRA_COLUMN1 instead.
					if(eventRow.getTableName().equalsIgnoreCase("AUDLogonInfo") && eventVariable.equalsIgnoreCase("FORMAT_MESSAGE"))
					{
						eventVariable = "EXTRA_COLUMN1";
					}

					if(eventRow != null && eventRow.getColumns().contains(eventVariable) && eventRow.get(eventVariable) != null)
					{
						if(eventVariable.equalsIgnoreCase("TIME_GENERATED"))
						{
							// The stored time is multiplied by 1000 before formatting, so the
							// column is held in seconds.
							value.append(CommonUtil.formatDate((Long)eventRow.get(eventVariable)*1000));
						}
						else
						{
							value.append(eventRow.get(eventVariable).toString());
						}
					}
				}
				catch(Exception e)
				{
					EVENT_LOGGER.log(Level.WARNING,"IN FormatUtil : "+e.getMessage());
				}
				prev = end+1;
				// The search resumes after the closing %, so a % can never serve as both the
				// closer of one pair and the opener of the next.
				end=format.indexOf("%",end+1);
			}
			else
			{
				// unmatched '%': keep it as literal text in the remainder
				prev = temp;
			}
		}
		String lastStr = null;
		if(!isDoubleQuoteNeeded)
		{
			lastStr = format.substring(prev).replaceAll("\"","");
		}
		else
		{
			lastStr = format.substring(prev);
		}
		value.append(lastStr);
		String s=value.toString();
		s=s.trim();
		// A template that expands to nothing, or to whitespace only, returns a fixed error text
		// instead of an empty message.
		if(s.equalsIgnoreCase(""))
		{
            s="Error in Alert Message Configuration";
		}
		return s;
	}

	/**
	 * The first token is the script name, quoted with the default script path in front. A later
	 * token becomes a value when it wraps "%NAME%" in quotes, passes through unchanged when it
	 * starts with - or is fully quoted, and is dropped otherwise.
	 */
	public static String getCommandString(Row eventRow, String format,Boolean isDoubleQuoteNeeded)
	{
		List<String> tokens = AlertScriptHandler.parseCommand(format);
		String fileName = "\""+AlertScriptHandler.defaultScriptPath + "" + tokens.get(0)+"\"";
		StringBuilder command = new StringBuilder(fileName);
		try{
		for(int i=1; i<tokens.size(); i++)
		{
			if(tokens.get(i).contains("\"%")  && tokens.get(i).contains("%\""))
			{
				String eventVariable = tokens.get(i).substring(tokens.get(i).indexOf("\"%") + 2, tokens.get(i).lastIndexOf("%\""));
				if(eventRow != null && eventRow.getColumns().contains(eventVariable) && eventRow.get(eventVariable)!=null)
				{
					command.append(" ");
					if(isDoubleQuoteNeeded)
					{
						command.append("\"");
					}
					if(eventVariable.equalsIgnoreCase("TIME_GENERATED"))
					{			
						command.append(CommonUtil.formatDate((Long)eventRow.get(eventVariable)*1000).trim());
					}
					else
					{
						String stringValue = eventRow.get(eventVariable).toString();
						// Embedded double quotes are doubled so that they stay inside the quoted
						// argument.
						stringValue = stringValue.replaceAll("\"", "\"\"");
						command.append(stringValue.trim());
					}
					if(isDoubleQuoteNeeded)
					{
						command.append("\"");
					}
					command.append(" ");
				}
				else
				{
					// A placeholder with no value in the row still takes up an argument position,
					// as an empty quoted pair.
					command.append("\"\"");
				}
			}
			else if(tokens.get(i).startsWith("-") || (tokens.get(i).startsWith("\"") && tokens.get(i).endsWith("\"")) )
			{
				command.append(" ").append(tokens.get(i)).append(" ");
			}
		}
		EVENT_LOGGER.log(Level.FINE,command.toString());
		}
		catch(Exception e)
		{
			// On failure the command built so far is still returned.
			EVENT_LOGGER.log(Level.WARNING,"IN FormatUtil : "+e.getMessage());
		}
		return command.toString();
	}

	/**
	 * Fills the %name% macros of text: from keyPairValue first, then, for the user whose
	 * keyAttribute (sAMAccountName) is key, from the user's directory attributes of those names.
	 * A macro with no value is left as it is.
	 */
	public static String getNameFormats(String domainName, String text, String key, String keyAttribute, java.util.Hashtable keyPairValue)
	{
		if(text == null)
		{
			return null;
		}
		// The first scan only collects the names that the table cannot fill. The LinkedHashSet
		// drops duplicates and keeps first-seen order, so each missing name is asked for once.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("%([A-Za-z0-9_]+)%").matcher(text);
		java.util.LinkedHashSet<String> missing = new java.util.LinkedHashSet<String>();
		while(m.find())
		{
			if(keyPairValue == null || keyPairValue.get(m.group(1)) == null)
			{
				missing.add(m.group(1));
			}
		}
		java.util.Properties attributes = new java.util.Properties();
		// The directory is queried only when something is missing, the key and domain are both
		// given, and the key attribute is sAMAccountName in any case.
		if(!missing.isEmpty() && key != null && domainName != null && "sAMAccountName".equalsIgnoreCase(keyAttribute))
		{
			attributes = com.calvodex.adssp.server.util.UserUtil.getUserObjectDetails(key, domainName, missing.toArray(new String[0]));
		}
		StringBuffer result = new StringBuffer();
		// The second scan reuses the same matcher from the start. quoteReplacement keeps a $ or \
		// inside a value from being read as a group reference. For example, "%A% and %B%" with A =
		// x and B unknown gives "x and %B%".
		m.reset();
		while(m.find())
		{
			Object value = keyPairValue == null ? null : keyPairValue.get(m.group(1));
			if(value == null)
			{
				value = attributes.get(m.group(1));
			}
			m.appendReplacement(result, java.util.regex.Matcher.quoteReplacement(value == null ? m.group() : value.toString()));
		}
		m.appendTail(result);
		return result.toString();
	}

	/**
	 * The form the custom-script callers use; each passes false for the last argument and gets the
	 * macros filled as by the five-argument form.
	 */
	public static String getNameFormats(String domainName, String text, String key, String keyAttribute, java.util.Hashtable keyPairValue, boolean flag)
	{
		// The flag is not read.
		return getNameFormats(domainName, text, key, keyAttribute, keyPairValue);
	}
}
