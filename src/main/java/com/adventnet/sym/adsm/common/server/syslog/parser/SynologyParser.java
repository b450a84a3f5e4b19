/*
 * Builds the audit event map for one Synology syslog field map, in the same shape as QnapParser.
 * It returns null when ServerName is not a key of IsilonDataHandler's server map; otherwise it
 * copies the input and adds user, path and UNC fields, an Event ID and Access Type chosen by
 * lower-case event words, and TimeGenerated. The Object Server and Remarks values are fixed
 * English text rather than bundle strings. TimeStamp is read as a String and converted by
 * SynologyHandler.getUnixTime. Failures are logged and the map built so far is returned.
 */
package com.adventnet.sym.adsm.common.server.syslog.parser;

import com.adventnet.sym.adsm.auditing.server.fileaudit.synology.SynologyHandler;
import com.adventnet.sym.adsm.auditing.server.parsing.EventParser;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class SynologyParser implements EventParser {

	 private static Logger logger = Logger.getLogger("EventLogger");
	    
	    public HashMap<String, Object> parseEvent(final Integer eventnum, final Map<String, Object> syslogqval) {
	        final HashMap<String, Object> eventqmap = new HashMap<String, Object>();
	        try{
	        	  // A null return means the server is not registered, so callers must test for it
	        	  // before using the map.
	        	  Boolean checkEnabled=IsilonDataHandler.getInstance().getServerMap().containsKey(syslogqval.get("ServerName"));
	                  if(!checkEnabled){
	                return null;
	                  }
	        	eventqmap.putAll(syslogqval);
	        	eventqmap.put("MachineType", 536870912L);
	        	eventqmap.put("Object Server", "Synology");
	        	eventqmap.put("Remarks", "An event was made on object");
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
	        	// For these events fname is "source -> destination", and File Path, File Location,
	        	// UNC Name and Object Name describe the destination. With "/vol/a.txt ->
	        	// /vol/b.txt" and HostName "ds1", File Location is "\\ds1\vol\b.txt". An fname
	        	// without " -> " makes path[1] throw, which the catch absorbs.
	        	if(eventqmap.get("event").toString().equalsIgnoreCase("rename") || eventqmap.get("event").toString().equalsIgnoreCase("move") || eventqmap.get("event").toString().equalsIgnoreCase("copy"))
	        	{
	        		String path[] = eventqmap.get("fname").toString().split(" -> ");
	        		eventqmap.put("srcpath", path[0]);
	        		eventqmap.put("newpath", path[1]);
	        		eventqmap.put("File Path", path[1]);
	        		eventqmap.put("File Location", "\\\\"+eventqmap.get("HostName").toString() + path[1].trim().replace("/", "\\"));
	    			eventqmap.put("UNC Name", eventqmap.get("File Location"));
	        		eventqmap.put("Object Name", path[1].replace("/", "\\"));
	        		String temp[]=path[0].split("/");
	        		eventqmap.put("File Name", temp[temp.length-1]);
	        	}
	        	else{
	        	
	        	// File Name is the last non-empty "/" segment, because split drops trailing empty
	        	// strings.
	        	String temp[]=eventqmap.get("fname").toString().split("/");
	        	eventqmap.put("File Name", temp[temp.length-1]);
	        	eventqmap.put("File Path", eventqmap.get("fname").toString());
	        	eventqmap.put("File Location", "\\\\"+eventqmap.get("HostName").toString() + eventqmap.get("fname").toString().trim().replace("/", "\\"));
	        	eventqmap.put("UNC Name", eventqmap.get("File Location").toString().replace("/", "\\"));
	        	eventqmap.put("Object Name", eventqmap.get("fname").toString().replace("/", "\\"));
	        	}
	        	// The match is case-sensitive, and each branch maps several words: read and
	        	// download share a code, and so do create, upload and mkdir. Move and create share
	        	// Event ID 46561 and differ by Access Type. An unmatched word leaves EventCode
	        	// null.
	        	if(eventqmap.get("Accesses").equals("read") || eventqmap.get("Accesses").equals("download"))
	        	{
	        		eventqmap.put("Event ID", 5601);
	        		eventqmap.put("Access Type", "1");
	        	}
	        	else if(eventqmap.get("Accesses").equals("delete"))
	        	{
	        		eventqmap.put("Event ID", 46601);
	        		eventqmap.put("Access Type", "10");
	        		
	        	}
	        	else if(eventqmap.get("Accesses").equals("write"))
	        	{
	        		eventqmap.put("Event ID", 51431);
	        		eventqmap.put("Access Type", "2");
	        		
	        	}
	        	else if(eventqmap.get("Accesses").equals("move"))
	        	{
	        		eventqmap.put("Event ID", 46561);
	        		eventqmap.put("Access Type", "6");
	        		
	        	}
	        	else if(eventqmap.get("Accesses").equals("rename"))
	        	{
	        		eventqmap.put("Event ID", 46631);
	        		eventqmap.put("Access Type", "14");
	        		
	        	}
	        	else if(eventqmap.get("Accesses").equals("create") || eventqmap.get("Accesses").equals("upload")  || eventqmap.get("Accesses").equals("mkdir"))
	        	{
	        		eventqmap.put("Event ID", 46561);
	        		eventqmap.put("Access Type", "5");
	        		
	        	}
	        	eventqmap.put("EventCode", eventqmap.get("Event ID"));
	        	eventqmap.put("isIsilonEvent", false);
	        	// Unlike QnapParser, no isQnapEvent key is written here.
	        	eventqmap.put("isSynologyEvent", true);
	        	// TimeStamp must be a String at this point; any other type throws
	        	// ClassCastException, and the catch then leaves TimeGenerated unset.
	        	long unixtime =SynologyHandler.getUnixTime((String) eventqmap.get("TimeStamp"));
	        	eventqmap.put("TimeGenerated",unixtime);

	        }

	        catch(Exception e){
	        	logger.severe("Error in SynologyParser");
	        	e.printStackTrace();
	        }
	       
	        return eventqmap;
	    }




}
