/*
 * Logs a pass-the-ticket detection when tgtMaps has a map for the event's domain and the event's
 * Client Address either has no entry there or has an entry that does not contain the event's
 * Account Name. Events from domains without a map are ignored.
 */
package com.adventnet.sym.adsm.auditing.server.threat.old;

import java.util.HashMap;
import java.util.logging.Logger;

public class PassTheTicketMonitor {

	public static HashMap<String, HashMap<String, String>> tgtMaps = new HashMap<>();
	private static Logger logger = Logger.getLogger(PassTheTicketMonitor.class.getName());

	public static PassTheTicketMonitor getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {

		public static final PassTheTicketMonitor INSTANCE = new PassTheTicketMonitor();
	}

	public static synchronized void checker(HashMap<String, Object> eventTable) {
		String domainName = (String) eventTable.get("DomainName");
		HashMap<String, String> tgtMap = tgtMaps.get(domainName);
		// contains is a substring test on the stored string, so an account name found inside a
		// longer stored value counts as known.
		if (tgtMap != null && (tgtMap.get(eventTable.get("Client Address")) == null
				|| (tgtMap.get(eventTable.get("Client Address")) != null
						&& !tgtMap.get(eventTable.get("Client Address")).contains((String) eventTable.get("Account Name")))))
			logger.info("Pass the ticket attack detected" + eventTable);
	}
}
