/*
 * Adds Sysmon-specific handling to the row built by DefaultCategoryListener. Depending on
 * EVENT_NUMBER it fills an access text, or splits the caller field of event 24 into user, IP and
 * host. It then resolves the caller's name and SID through the AD object cache, and only after
 * that builds FORMAT_MESSAGE, so the message sees the resolved values. A null row from the base
 * class is returned unchanged.
 */
package com.adventnet.sym.adsm.auditing.server.category;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.EventFormatMessageAPI;
import com.adventnet.sym.adsm.common.server.adobjectscache.AdObjectUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.util.FormatUtil;

import java.util.HashMap;
import java.util.logging.Logger;

public final class SysMonEventListener
		extends DefaultCategoryListener
{
	private static final Logger EVENT_LOGGER = Logger.getLogger("EventLogger");
	private static final EventFormatMessageAPI EVENT_FORMAT_MESSAGE_API = EventFormatMessageAPI.getInstance();
	private static final ADAPObjectCacheAPI ADAP_OBJECT_CACHE_API = ADAPObjectCacheAPI.getInstance();
	private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
	
	public Row getEventRow(String domainName, final HashMap<String, Object> eventTbl, Long monitorId,
			String objectClass, Long categoryId)
			throws Exception
	{
		// A null base row means there is nothing to enrich; it skips every step below.
		Row row = super.getEventRow(domainName, eventTbl, monitorId, objectClass, categoryId);
		if (row != null)
		{
			Integer eventNumber = (Integer) row.get("EVENT_NUMBER");
			//For both 19,20 and 21 EVENT_ACCESS_TYPE is used to strore the request and also in same request the access type are same so 
			//instead of duplicating the code just for each category implemented it here.
 			if((eventNumber == 19) || (eventNumber == 20) 
 					|| (eventNumber == 21))
 			 {
 				// The two values are joined with no separator, and a missing key is added as the
 				// text "null".
 				row.set("ACCESS_TYPE_TEXT", ((String)eventTbl.get("Access Reasons"))+(String)eventTbl.get("Operation"));
 			 }
 			else if (eventNumber == 21)
			{
				StringBuilder sb = new StringBuilder();
				sb.append(RB.getString("adap.SysMonEventListener.Consumer_string")).append(" : ")
						.append((String) eventTbl.get("Consumer"));
				sb.append(RB.getString("adap.SysMonEventListener.Filter_string")).append(" : ")
						.append((String) eventTbl.get("Filter"));

				row.set("QUERY_STRING", sb.toString());
			}else if (eventNumber == 24){
				// For event 24 the caller field holds space-separated key:value pairs. Turning ":
				// " into ":" first keeps each pair in one token. For example, "user: MyMachine
				// ip:<local>" sets CALLER_USER_NAME to "MyMachine" and DESTINATION_IP_ADDRESS to
				// "<local>". Unknown keys are ignored, and a key with no value makes temp[1]
				// throw.
				String val=(String) row.get("CALLER_USER_NAME");
				val=val.replace(": ", ":");
				String value[]=val.split(" ");//user:MyMachine ip:<local> hostname:<local>
				for(int i=0;i<value.length;i++) {
					String temp[]=value[i].split(":");
					if(temp[0].equals("user")) {
						row.set("CALLER_USER_NAME",temp[1]);
					}else if(temp[0].equals("ip")) {
						row.set("DESTINATION_IP_ADDRESS",temp[1]);
					}else if(temp[0].equals("hostname")) {
						row.set("DESTINATION_HOST_NAME",temp[1]);
					}
				}
			}
			// This runs after the event-24 parsing so the parsed user is the one resolved, and
			// before formatting so the message uses the result.
			row = getUserNameAndID(domainName, row);
			row.set("FORMAT_MESSAGE", getFormatMessage(eventNumber, row, objectClass));
		}
		return row;
	}

	/**
	 * Takes CALLER_USER_NAME, or CALLER_USER_SID when the name is empty, "null" or "(null)", and
	 * resolves it. SID-shaped values become a SAM account name. NT AUTHORITY or SYSTEM names get a
	 * well-known SID. Any other name gets its SID looked up by logon name. The chosen name is
	 * written back to CALLER_USER_NAME.
	 */
	private Row getUserNameAndID(String domainName, Row row)
	{
		String userName = (String) row.get("CALLER_USER_NAME");
		// At least one of the two columns must be non-null, because the next line calls a method
		// on the result.
		userName = (userName != null && !userName.isEmpty()) && !userName.equalsIgnoreCase("null") &&!userName.equalsIgnoreCase("(null)") ? userName : (String) row.get("CALLER_USER_SID");
		if (userName.toLowerCase().startsWith("s-"))
		{
			// SOURCE is passed only when the row has that column; otherwise null is passed.
			userName = ADAP_OBJECT_CACHE_API.getObjectAttrFromSID(domainName, userName, "SAM_ACCOUNT_NAME", "user",
					(AdObjectUtil.isColumnPresent(row, "SOURCE")) ? row.get("SOURCE").toString() : null, "false", null, row);
		}
		else if (userName.startsWith("NT AUTHORITY") || userName.equals("SYSTEM"))
		{
			// "NT AUTHORITY\SYSTEM" becomes "SYSTEM". A bare "SYSTEM" stays unchanged, since
			// indexOf returns -1 and -1 + 1 is 0.
			userName = userName.substring(userName.indexOf("\\") + 1);
			row.set("CALLER_USER_SID",ADAP_OBJECT_CACHE_API.getWellKnownSidFromName(domainName, "NAME", userName, (String) row.get("EVENT_MACHINE_NAME")));
		}
		else if(userName != null && !"".equals(userName))
		{
			if(userName.indexOf("\\") != -1)
			{
				userName = userName.substring(userName.indexOf("\\")+1);
			}
			String callerUserSid = ADAP_OBJECT_CACHE_API.getObjectAttrFromLogonName(domainName, "SAM_ACCOUNT_NAME", userName , "SID_STRING", "user", (String) row.get("EVENT_MACHINE_NAME"));
			// A result wrapped as "%{X}" is reduced to "X" by dropping the first two characters
			// and the last one.
			callerUserSid = callerUserSid.startsWith("%{") ? callerUserSid.substring(2, callerUserSid.length() - 1) : callerUserSid;
			row.set("CALLER_USER_SID",callerUserSid );	
		}else {
			row.set("CALLER_USER_SID","-" );
			row.set("CALLER_USER_SID","-" );
		}
		row.set("CALLER_USER_NAME", userName);
		return row;
	}

	/**
	 * Events 2 and 3 use their own resource templates, filled from the row by FormatUtil. All
	 * other events use the shared EventFormatMessageAPI, keyed by event number and object class.
	 */
	private String getFormatMessage(Integer eventNumber, Row row, String objectClass)
	{
		String formatMessage = null;

		if ((eventNumber == 2) || (eventNumber == 3))
		{
			String format = (eventNumber == 2) ? RB.getString("adap.AUDEvtFormatMessage.format_message_sysmon_2") : RB.getString("adap.AUDEvtFormatMessage.format_message_sysmon_3");
			formatMessage = FormatUtil.getFormatMessage(row, format, false);
		}
		else
		{
			formatMessage = EVENT_FORMAT_MESSAGE_API.getFormatMessage(row, eventNumber, objectClass);
		}
		return formatMessage;
	}
}
