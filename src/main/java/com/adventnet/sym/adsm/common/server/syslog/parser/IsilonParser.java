/*
 * Turns raw Isilon audit events into the common event map. An event is kept only when its
 * ShareType is absent or SMB, its DomainController names a cached server, and its Transaction ID
 * is a zone of that server. Fixed machine fields are set, then Accesses picks Event ID and Access
 * Type; unlisted access values fall back to Access Mask bits. TimeGenerated becomes epoch seconds
 * using the offset written in the string. Skipped events give null, and an exception gives the
 * partly built map.
 */
package com.adventnet.sym.adsm.common.server.syslog.parser;

import com.adventnet.sym.adsm.auditing.server.parsing.EventParser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IsilonParser extends IsilonDataHandler implements EventParser {

	private static Logger logger = Logger.getLogger("EventLogger");
	/**
	 * TimeZone by "GMT" plus offset ID. It is shared by all instances and safe to read and write
	 * from concurrent parses.
	 */
	private static final Map<String, TimeZone> TIMEZONECACHE = new ConcurrentHashMap<String, TimeZone>();

	/**
	 * True when any of the four tested bits is set. For example, mask 0x9 is true because of bit
	 * 0x1.
	 */
	private Boolean isRead(Long mask) {

		if ((mask.longValue() & 0x1l) == 0x1l
				|| (mask.longValue() & 0x8l) == 0x8l
				|| (mask.longValue() & 0x80l) == 0x80l
				|| (mask.longValue() & 0x20000l) == 0x20000l)
			return true;
		else
			return false;
	}

	private Boolean isWrite(Long mask) {

		if ((mask.longValue() & 0x2l) == 0x2l
				|| (mask.longValue() & 0x4l) == 0x4l
				|| (mask.longValue() & 0x10l) == 0x10l
				|| (mask.longValue() & 0x100l) == 0x100l
				|| (mask.longValue() & 0x40000l) == 0x40000l
				|| (mask.longValue() & 0x80000l) == 0x80000l)
			return true;
		else
			return false;
	}

	private Boolean isDelete(Long mask) {

		if ((mask.longValue() & 0x40l) == 0x40l
				|| (mask.longValue() & 0x10000l) == 0x10000l)
			return true;
		else
			return false;

	}

	@Override
	public HashMap<String, Object> parseEvent(Integer eventid,
			Map<String, Object> rawEventData) {

		HashMap<String, Object> parseData = new HashMap<String, Object>();
		try {

			parseData.putAll(rawEventData);			

			// There are no braces here: the server check below is the whole body, so a non-SMB
			// ShareType or an unknown server falls through to the final return of null.
			if (!((HashMap) parseData).containsKey("ShareType")
					|| parseData.get("ShareType").equals("SMB"))

				if (getInstance().getServerMap().containsKey(
						parseData.get("DomainController"))) {

					HashMap<String, String> tem = (HashMap) getInstance()
							.getServerMap()
							.get(parseData.get("DomainController"))
							.get(parseData.get("Transaction ID"));
					
					// Null when the Transaction ID is not a zone ID of that server.
					if(tem==null)
					{
						//Ignoring event as there is no corresponding zone 
						return null;
					}
					
					parseData.put("MACHINE", "EMC");
					parseData.put("EventType", parseData.get("EventType")
							.equals("SUCCESS") ? 8 : 16);
					parseData.put("MachineType", 16777216L);
					parseData.put("DomainController", tem.get("ZONE_FQDN"));
					parseData.put("Object Server", "Security");
					parseData.put("FirstLine",
							"An attempt was made to access an object");

					if (parseData.get("Object Type") != null)
						parseData.put("Object Type", parseData.get("Object Type").equals("FILE") ? "File" : "Folder");

					// Checked after Object Type, so when both are present File Location decides
					// the type. File Location is then overwritten with the parent path. For
					// example, "/ifs/a/b.txt" gives "/ifs/a". A name with no "/" throws and ends
					// in the catch.
					if (parseData.get("File Location") != null)
						parseData.put("Object Type", parseData.get("File Location").equals("FILE") ? "File" : "Folder");

					if (parseData.containsKey("Object Name"))
						parseData.put("File Location", parseData
								.get("Object Name")
								.toString()
								.substring(
										0,
										parseData.get("Object Name")
												.toString()
												.lastIndexOf("/")));
					if (parseData.get("Accesses").equals("READ")) {
						parseData.put("Event ID", 5600);
						parseData.put("Access Type", "1");
					}

					else if (parseData.get("Accesses").equals("DELETE")
							|| parseData.get("Accesses").equals("SET_SECURITY")) {
						if (parseData.get("Accesses").equals("DELETE")) {
							parseData.put("Event ID", 46600);
							parseData.put("Access Type", "10");
						} else {
							parseData.put("Event ID", 46700);
							parseData.put("Access Type", "3");
						}
					}

					else if (parseData.get("Accesses").equals("WRITE")) {
						parseData.put("Event ID", 51430);
						parseData.put("Access Type", "2");

					} else if (parseData.get("Accesses").equals("RENAME")) {
						parseData.put("Event ID", 46630);
						parseData.put("Access Type", "14");

						// Compares parent directories. Different parents switch the event to 46560
						// with Access Type 6. The same parent keeps the rename and cuts
						// NEW_UNC_NAME to its last segment, so "/ifs/a/x" to "/ifs/a/y" stores
						// "y".
						String srcpath = parseData
								.get("Object Name")
								.toString()
								.substring(
										0,
										parseData.get("Object Name")
												.toString()
												.lastIndexOf("/"));
						String newpath = parseData
								.get("NEW_UNC_NAME")
								.toString()
								.substring(
										0,
										parseData.get("NEW_UNC_NAME")
												.toString()
												.lastIndexOf("/"));

						if (!srcpath.equals(newpath)) {
							parseData.put("Event ID", 46560);
							parseData.put("Access Type", "6");
						} else

							parseData.put(
									"NEW_UNC_NAME",
									parseData
											.get("NEW_UNC_NAME")
											.toString()
											.substring(
													parseData
															.get("NEW_UNC_NAME")
															.toString()
															.lastIndexOf("/") + 1,
													parseData.get(
															"NEW_UNC_NAME")
															.toString()
															.length()));

					} else if (parseData.get("Accesses").equals("CREATED")) {

						parseData.put("Event ID", 46560);
						parseData.put("Access Type", "5");

					}

					else { 
						// Read alone gives "1", read and write gives "2", and all three give "10".
						// Any other mix, such as write alone, drops the event by returning null.
						parseData.put("Event ID", 50000);
						parseData.put("Access Mask", parseData.get("Access Mask").toString());
						Long mask = Long.parseLong(parseData.get("Access Mask").toString());

						if (isRead(mask) && !isWrite(mask) && !isDelete(mask)) {
							parseData.put("Access Type", "1");
						} else if (isRead(mask) && isWrite(mask)
								&& !isDelete(mask)) {
							parseData.put("Access Type", "2");

						} else if (isRead(mask) && isWrite(mask)
								&& isDelete(mask)) {
							parseData.put("Access Type", "10");

						}

						else
							return null;

					}

					String timestamp = parseData.get("TimeGenerated").toString();
					DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					long unixtime = 0;
					// The offset starts at '+' or, if there is none, at the last '-'. A suffix
					// "-05:00" gives zone "GMT-05:00". parse reads only the pattern prefix, so the
					// offset takes effect through the time zone, not the pattern.
					int ind = timestamp.contains("+") ? timestamp.indexOf('+'): timestamp.lastIndexOf('-');
					String timezone = "GMT"	+ timestamp.substring(ind, timestamp.length());
					dfm.setTimeZone(getTimeZone(timezone));
					Date date = null;

					date = dfm.parse(timestamp);

					unixtime = date.getTime();
					// Integer division truncates milliseconds to whole seconds.
					unixtime = unixtime / 1000;

					parseData.put("TimeGenerated", unixtime);
					parseData.put("isIsilonEvent", true);

					return parseData;

				}

			return null;

		} catch (Exception e) {

			logger.severe("error in isilonparser");
			logger.log(Level.FINE, parseData.toString());
			e.printStackTrace();

		}
		// Reached only after an exception. It returns the partly transformed map rather than null,
		// so callers get raw fields mixed with any already rewritten.
		return parseData;
	}
	
	  /**
	   * TimeZone.getTimeZone gives GMT for an unrecognised ID, and that result is cached under the
	   * same ID as well.
	   */
	  private TimeZone getTimeZone(String timeZoneId){
	        TimeZone timeZone = TIMEZONECACHE.get(timeZoneId);
	        if(timeZone == null){
	            timeZone = TimeZone.getTimeZone(timeZoneId);
	            TIMEZONECACHE.put(timeZoneId, timeZone);
	        }
	        return timeZone;
	    }

}
