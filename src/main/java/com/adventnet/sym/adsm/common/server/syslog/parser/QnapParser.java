/*
 * Turns a field map already built from one syslog line into the audit event map returned through
 * EventParser, or returns null when the map's ServerName is not a key of IsilonDataHandler's
 * server map. It copies every input field, then adds derived keys: domain and user split from
 * luser, file name, path and UNC locations built from fname and HostName, an Event ID and Access
 * Type chosen by the event word, and TimeGenerated taken from TimeStamp. Most input keys (event,
 * isdir, luser, fname, HostName, and TimeStamp as a Long) are the ones SyslogQnapParser writes.
 * Any exception is logged and the partly filled map is returned instead of being thrown.
 */
package com.adventnet.sym.adsm.common.server.syslog.parser;

import com.adventnet.sym.adsm.auditing.server.parsing.EventParser;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class QnapParser implements EventParser {

	  private static Logger logger = Logger.getLogger("EventLogger");
	  private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
	    
	    public HashMap<String, Object> parseEvent(final Integer eventnum, final Map<String, Object> syslogqval) {
	        final HashMap<String, Object> eventqmap = new HashMap<String, Object>();
	        try{
	        	 // Events from servers not present in the server map are dropped with a null
	        	 // result, so callers must accept null as well as a map.
	        	 Boolean checkEnabled=IsilonDataHandler.getInstance().getServerMap().containsKey(syslogqval.get("ServerName"));
	                 if(!checkEnabled){
	                return null;
	                  }
	        	// The input is copied first so that every derived key written below replaces any
	        	// input value with the same name.
	        	eventqmap.putAll(syslogqval);
	        	eventqmap.put("MachineType", 4398046511104L);
	        	eventqmap.put("Object Server", RB.getString("adap.qnapparser.qnap_name"));
	        	eventqmap.put("Remarks",  RB.getString("adap.qnapparser.qnap_event_object"));
	        	eventqmap.put("Accesses", eventqmap.get("event"));
	        	eventqmap.put("Source Address", eventqmap.get("ip"));
	        	eventqmap.put("Object Type", eventqmap.get("isdir"));
	        	eventqmap.put("DomainController", eventqmap.get("ServerName"));
	        	eventqmap.put("Source", eventqmap.get("ServerName"));
	        	eventqmap.put("IsParsedEvent", true);
	        	if(eventqmap.get("luser").toString().contains("\\")){
	        		eventqmap.put("ClientDomain", eventqmap.get("luser").toString().substring(0, eventqmap.get("luser").toString().indexOf("\\")));
	        		eventqmap.put("ClientUsername", eventqmap.get("luser").toString().substring(eventqmap.get("luser").toString().indexOf("\\")+1, eventqmap.get("luser").toString().length()));
	        	}
	        	else{
	        		eventqmap.put("ClientUsername", eventqmap.get("luser").toString());
	        	}
	        	eventqmap.put("USERNAME", eventqmap.get("ClientUsername"));
	        	// For these events fname holds "source -> destination": with "/share/a.txt ->
	        	// /share/b.txt" and HostName "nas1", File Location becomes "\\nas1\share\a.txt",
	        	// NEW_UNC_NAME "\\nas1\share\b.txt" and File Name "a.txt". If " -> " is absent,
	        	// reading path[1] throws and the catch returns the partial map.
	        	if(eventqmap.get("event").toString().equalsIgnoreCase("Rename") || eventqmap.get("event").toString().equalsIgnoreCase("Move") || eventqmap.get("event").toString().equalsIgnoreCase("copy"))
	        	{
	        		String path[] = eventqmap.get("fname").toString().split(" -> ");
	        		eventqmap.put("srcpath", path[0]);
	        		eventqmap.put("newpath", path[1]);
	        		eventqmap.put("File Path", path[0]);
	        		eventqmap.put("File Location", "\\\\"+eventqmap.get("HostName").toString() + path[0].trim().replace("/", "\\"));
	    			eventqmap.put("UNC Name", eventqmap.get("File Location"));
	    			eventqmap.put("NEW_UNC_NAME", "\\\\"+eventqmap.get("HostName").toString() + path[1].trim().replace("/", "\\"));
	        		eventqmap.put("Object Name", path[0].replace("/", "\\"));
	        		String temp[]=path[0].split("/");
	        		eventqmap.put("File Name", temp[temp.length-1]);
	        	}
	        	else{
	        	
	        	// File Name is the last "/" segment, so "/share/docs/r.txt" gives "r.txt". Because
	        	// split drops trailing empty strings, "/share/docs/" gives "docs".
	        	String temp[]=eventqmap.get("fname").toString().split("/");
	        	eventqmap.put("File Name", temp[temp.length-1]);
	        	eventqmap.put("File Path", eventqmap.get("fname").toString());
	        	eventqmap.put("File Location", "\\\\"+eventqmap.get("HostName").toString() + eventqmap.get("fname").toString().trim().replace("/", "\\"));
	        	eventqmap.put("UNC Name", eventqmap.get("File Location").toString().replace("/", "\\"));
	        	eventqmap.put("Object Name", eventqmap.get("fname").toString().replace("/", "\\"));
	        	}
	        	// This match is case-sensitive, unlike the test above, and its words are the
	        	// capitalised ones SyslogQnapParser assigns. Move and Rename share one Event ID
	        	// and differ only by Access Type. When no word matches, Event ID and Access Type
	        	// stay unset and EventCode becomes null.
	        	if(eventqmap.get("Accesses").equals("Read"))
	        	{
	        		eventqmap.put("Event ID", 5602);
	        		eventqmap.put("Access Type", "1");
	        	}
	        	else if(eventqmap.get("Accesses").equals("Delete"))
	        	{
	        		eventqmap.put("Event ID", 46602);
	        		eventqmap.put("Access Type", "10");
	        		
	        	}
	        	else if(eventqmap.get("Accesses").equals("Write"))
	        	{
	        		eventqmap.put("Event ID", 51432);
	        		eventqmap.put("Access Type", "2");
	        		
	        	}
	        	else if(eventqmap.get("Accesses").equals("Move"))
	        	{
	        		eventqmap.put("Event ID", 46632);
	        		eventqmap.put("Access Type", "6");
	        		
	        	}
	        	else if(eventqmap.get("Accesses").equals("Rename"))
	        	{
	        		eventqmap.put("Event ID", 46632);
	        		eventqmap.put("Access Type", "14");
	        		
	        	}
	        	else if(eventqmap.get("Accesses").equals("create") || eventqmap.get("Accesses").equals("Create Directory"))
	        	{
	        		eventqmap.put("Event ID", 46562);
	        		eventqmap.put("Access Type", "5");
	        		
	        	}
	        	eventqmap.put("EventCode", eventqmap.get("Event ID"));
	        	// Of the three source flags, only isQnapEvent is set to true here.
	        	eventqmap.put("isIsilonEvent", false);
	        	eventqmap.put("isSynologyEvent", false);
	        	eventqmap.put("isQnapEvent", true);
	        	// TimeStamp must already be a Long of epoch seconds. A String throws
	        	// ClassCastException and a missing value throws on unboxing; both are caught
	        	// below, leaving TimeGenerated unset.
	        	long unixtime =(Long)(eventqmap.get("TimeStamp"));
	        	eventqmap.put("TimeGenerated",unixtime);

	        }

	        catch(Exception e){
	        	logger.severe("Error in qnapparser");
	        	e.printStackTrace();
	        }
	       
	        return eventqmap;
	    }
}
