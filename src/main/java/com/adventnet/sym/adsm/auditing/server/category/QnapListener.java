/*
 * Copies one QNAP file-audit event from the event table into the given row and returns that same
 * row. It first resolves the user's SID through QnapHandler and stores it back into the table, so
 * the row and the caller's table agree. Rename and move events also get the new name or new folder
 * in EXTRA_COLUMN2.
 */
package com.adventnet.sym.adsm.auditing.server.category;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.qnap.QnapHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.HashMap;

public class QnapListener
{
	private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
	
	public static Row qnapListenerHandling(String domainName, HashMap<String, Object> eventTbl,long machineType,Row row)
	{
		// The SID goes into eventTbl first because the next line reads it back from there, and the
		// caller's table keeps it too.
		eventTbl.put("UserSid",  QnapHandler.getSIDFromName(eventTbl));
		
		row.set("USER_SID",eventTbl.get("UserSid"));
		row.set("USERNAME", eventTbl.get("USERNAME"));

		row.set("EVENT_TYPE_TEXT", RB.getString("adap.common.text.status_msg.success"));		
		row.set("OBJECT_NAME", eventTbl.get("Object Name"));

		row.set("UNC_NAME", eventTbl.get("UNC Name"));
		row.set("CLIENT_DOMAIN", eventTbl.get("ClientDomain"));
		row.set("CLIENT_USER_NAME", eventTbl.get("ClientUsername"));
		// Keeps the Full Path up to, but not including, its last backslash, so "\\share\dir\a.txt"
		// becomes "\\share\dir". The path must contain a backslash, or substring(0, -1) throws.
		row.set("FILE_LOCATION", eventTbl.get("Full Path").toString().substring(0, eventTbl.get("Full Path").toString().lastIndexOf('\\')));
		row.set("REMARKS", eventTbl.get("Remarks"));
		row.set("ACCESS_TYPE", eventTbl.get("Access Type"));

		// TimeStamp must already be a Long here; it is copied unchanged into the table as
		// TimeGenerated.
		long unixtime = (Long)eventTbl.get("TimeStamp");

		eventTbl.put("TimeGenerated", unixtime);		

		if(eventTbl.containsKey("NEW_UNC_NAME"))
		{
			// ACCESS_TYPE is read back from the row and parsed from its string form; only codes 14
			// and 6 fill EXTRA_COLUMN2.
			int accessType = Integer.parseInt(row.get("ACCESS_TYPE").toString());

			if(accessType == 14)   //for rename
			{
				// Keeps the text after the last backslash, so "\\share\b.txt" gives "b.txt".
				row.set("EXTRA_COLUMN2" ,((String)eventTbl.get("NEW_UNC_NAME")).substring(((String)eventTbl.get("NEW_UNC_NAME")).lastIndexOf("\\")+1));// renamed object name
			}
			else if(accessType == 6) //for move
			{
				// Reads "newpath", not NEW_UNC_NAME, and keeps it up to and including the last
				// forward slash, so "/share/dir/a.txt" gives "/share/dir/".
				row.set("EXTRA_COLUMN2", ((String)eventTbl.get("newpath")).substring(0, ((String)eventTbl.get("newpath")).lastIndexOf("/")+1)); //new file path
			}
		}
		return row;
	}
}
