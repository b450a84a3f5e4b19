/*
 * Copies one Synology file-audit event from the event table into the given row, much like the QNAP
 * mapping. It sets no USER_SID or ACCESS_TYPE column, and it parses the timestamp from a string.
 */
package com.adventnet.sym.adsm.auditing.server.category;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.fileaudit.synology.SynologyHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.HashMap;

public class SynologyListener
{
	private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
	
	public static Row synologyListenerHandling(String domainName, HashMap<String, Object> eventTbl,long machineType,Row row)	{

		// The resolved SID is stored only in eventTbl; no row column is set from it.
		eventTbl.put("UserSid",  SynologyHandler.getSIDFromName(eventTbl));
				
		row.set("USERNAME", eventTbl.get("USERNAME"));

		row.set("EVENT_TYPE_TEXT", RB.getString("adap.common.text.status_msg.success"));		
		row.set("OBJECT_NAME", eventTbl.get("Object Name"));
		row.set("UNC_NAME", eventTbl.get("UNC Name"));
		row.set("CLIENT_DOMAIN", eventTbl.get("ClientDomain"));
		row.set("CLIENT_USER_NAME", eventTbl.get("ClientUsername"));
		// Trims the Full Path at its last backslash, as in the QNAP mapping; a path with no
		// backslash makes substring throw.
		row.set("FILE_LOCATION", eventTbl.get("Full Path").toString().substring(0, eventTbl.get("Full Path").toString().lastIndexOf('\\')));
		row.set("REMARKS", eventTbl.get("Remarks"));

		// TimeStamp is a string here. SynologyHandler.getUnixTime converts it, and the result is
		// stored in the event table, not the row.
		long unixtime = SynologyHandler.getUnixTime((String)eventTbl.get("TimeStamp"));
		eventTbl.put("TimeGenerated", unixtime);
		return row;
	}
}
