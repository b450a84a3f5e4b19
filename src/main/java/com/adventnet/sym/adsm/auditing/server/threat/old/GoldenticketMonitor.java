/*
 * Correlates Kerberos service ticket events (code 4769) with logon events (code 4624) cached per
 * source in ThreatDumper.threatMap. A golden ticket detection is logged when an account's logon
 * follows its ticket within expiryLifeTime. A silver ticket detection is logged when a paired
 * logon's Security ID differs from the SID recorded for that account. The static initializer first
 * loads userMap, mapping each domain's logon names to SIDs. checker scans the list, collects
 * events to drop, and deletes them only after the scan; goldenTicketDetectedUser keeps growing
 * across calls.
 */
package com.adventnet.sym.adsm.auditing.server.threat.old;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.processor.ThreatDumper;
import com.adventnet.sym.adsm.auditing.server.threat.util.CaseInsensitiveMap;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

public class GoldenticketMonitor {

	/**
	 * Keyed by domain DNS name; each inner map is built by updateUserMapping and maps logon names
	 * in the form user@domain to SID strings.
	 */
	public static HashMap<String, Map<String, String>> userMap = new HashMap<>();
	private static Logger logger = Logger.getLogger(GoldenticketMonitor.class.getName());
	private static ArrayList<String> goldenTicketDetectedUser = new ArrayList<>();
	private static int expiryLifeTime = 300;

	/**
	 * Invoke user mapping update method
	 */
	static {
		try {
			// Runs once on class load; if this lookup fails, userMap stays empty for every domain.
			ArrayList<String> configuredDomains = (ArrayList<String>) DomainHandler.getConfiguredDomainsList().get("domainDnsNameList");
			for (String domainName : configuredDomains) {
				updateUserMapping(domainName);
			}
		} catch (Exception ex) {
			ExceptionUtility.traceCaller(ex, logger);
		}
	}

	public static GoldenticketMonitor getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {

		public static final GoldenticketMonitor INSTANCE = new GoldenticketMonitor();
	}

	/**
	 * This method maps each user's logon name to the user's SID for the given domain
	 * 
	 * @param domainName
	 */
	private static void updateUserMapping(String domainName) {
		try {
			DataObject dataObject = DataObjectUtill.getDataObject("ADSMUserGeneralDetails", "DOMAIN_NAME", domainName,
					0);
			Map<String, String> domainMap = new CaseInsensitiveMap<>();
			// A domain with no user rows gets no entry at all rather than an empty map.
			if (!dataObject.isEmpty()) {
				Iterator<Row> iterator = dataObject.getRows("ADSMUserGeneralDetails");
				Row row = null;
				while (iterator.hasNext()) {
					row = iterator.next();
					String logonName = (String) row.get("LOGON_NAME");
					// A LOGON_NAME of "-" falls back to SAM_ACCOUNT_NAME, and a name without @
					// gets the domain appended, so user1 in dom becomes user1@dom.
					logonName = logonName.equals("-") ? (String) row.get("SAM_ACCOUNT_NAME") : logonName;
					logonName = logonName.contains("@") ? logonName : logonName + "@" + domainName;
					domainMap.put(logonName, (String) row.get("SID_STRING"));
				}
				userMap.put(domainName, domainMap);
			}
		} catch (Exception ex) {
			ExceptionUtility.traceCaller(ex, logger);
		}
	}

	/**
	 * This method checks whether the given events are generated within expiryLifeTime or not
	 * 
	 * @param accountLogonTime
	 * @param logonTime
	 * @return boolean
	 */
	private static boolean checkThreshold(Integer accountLogonTime, Integer logonTime) {
		// A ticket at 1000 and a logon at 1299 give 299, under 300, so true; a logon at 1300 gives
		// false. A logon earlier than the ticket gives a negative delay, which is also true.
		int timeDelay = logonTime - accountLogonTime;
		if (timeDelay < expiryLifeTime) {
			return true;
		}
		return false;
	}

	private static void removeEvents(int startIndex, int endIndex, ArrayList<Object> goldenticketEvents,
			ArrayList<Object> removeEvents) {
		for (int i = startIndex; i <= endIndex; i++) {
			removeEvents.add(goldenticketEvents.get(i));
		}
	}

	/**
	 * This method corroborates Event id 4624 with Event id 4769 based on account
	 * logon name and Time between them
	 * 
	 * @param eventTable
	 * @param goldenticketEvents
	 * @param index
	 * @param serviceTicketTime
	 * @param serviceTicket
	 * @param removeEvent
	 * @return whether a golden ticket was detected
	 */
	private static boolean correlateEvents(HashMap<String, Object> eventTable,  
			ArrayList<Object> goldenticketEvents, Integer index, Integer serviceTicketTime, boolean serviceTicket, ArrayList<Object> removeEvent) {
		// Only events after index are scanned, so a logon must come later in the list than the
		// ticket. Every unprocessed 4624 for the same account within the window is paired, and the
		// ticket is added to removeEvent once per pairing.
		boolean isGoldenTicketDetected = false;
		for (int i = index + 1; i < goldenticketEvents.size(); i++) {
			Integer eventNumber = (Integer) ((HashMap<?, ?>) goldenticketEvents.get(i)).get("EventCode");
			String accountName = (String) ((HashMap<?, ?>) goldenticketEvents.get(i)).get("Account Name");
			if (eventNumber.equals(4624) && accountName.equals(eventTable.get("Account Name"))
					&& ((HashMap<?, ?>) goldenticketEvents.get(i)).get("Processed") == null) {
				Integer logonEventTime = (Integer) ((HashMap<?, ?>) goldenticketEvents.get(i)).get("TimeGenerated");
				if (checkThreshold(serviceTicketTime, logonEventTime)) {
					logger.info("Goldenticket detected");
					goldenTicketDetectedUser.add((String) eventTable.get("Account Name"));
					removeEvent.add(eventTable);
					// Marking both events Processed stops a logon from pairing with a second
					// ticket, and tells checker's else branch to run the SID check on that logon.
					eventTable.put("Processed", true);
					removeEvent.add(goldenticketEvents.get(i));
					((HashMap<String, Object>) goldenticketEvents.get(i)).put("Processed", true);
					isGoldenTicketDetected = true;
				}
			}
		}
		return isGoldenTicketDetected;
	}
	
	private static void removeEventsInCache(ArrayList<Object> goldenticketEvents, ArrayList<Object> removeEvents) {
		for (int i = 0; i < removeEvents.size(); i++) {
			goldenticketEvents.remove(removeEvents.get(i));
		}
	}

	public static synchronized void checker(String sourceMap) {
		ArrayList<Object> removeEvents = new ArrayList<>(); 
		ArrayList<Object> goldenticketEvents = ThreatDumper.threatMap.get(sourceMap).get(Threat.GOLDEN_OR_SILVER_TICKET);
		// Index of the newest cached event, whose time is the reference for deciding whether an
		// unmatched ticket has aged.
		int goldenTicketSize = goldenticketEvents.size() - 1;
		
		// The last element is never visited as i, so it can leave the list only by being paired
		// with an earlier ticket.
		for (int i = 0; i < goldenticketEvents.size() - 1; i++) { 
			Integer eventNumber = (Integer) ((HashMap<?, ?>) goldenticketEvents.get(i)).get("EventCode");
			Integer timeGenerated = (Integer) ((HashMap<?, ?>) goldenticketEvents.get(i)).get("TimeGenerated");
			boolean serviceTicketEvent = eventNumber == 4769;
			if (serviceTicketEvent) {
				 boolean isGoldenTicketDetected = correlateEvents((HashMap<String, Object>) goldenticketEvents.get(i), goldenticketEvents, i, timeGenerated, serviceTicketEvent, removeEvents);
				// An unmatched ticket is dropped if its account already had a detection, or if it
				// is less than expiryLifeTime older than the newest event; a ticket at 1000 with
				// the newest event at 1100 gives 100, so it is removed.
				if(!isGoldenTicketDetected) {
					if (goldenTicketDetectedUser.contains(((HashMap<?, ?>) goldenticketEvents.get(i)).get("Account Name"))) {
						logger.info("servicerequest event removed");
						removeEvents.add(goldenticketEvents.get(i));
					} else {
						boolean isThresholdReached = checkThreshold(timeGenerated, (Integer)((HashMap<?, ?>) goldenticketEvents.get(goldenTicketSize)).get("TimeGenerated"));
						if (isThresholdReached) {
							logger.info("Golden ticketDetected");
							removeEvents.add(goldenticketEvents.get(i));
						}
					}
				} 
			} else {
				// Only logon events already paired with a ticket are checked and removed; unpaired
				// logons stay cached for later tickets.
				if (((HashMap<?, ?>) goldenticketEvents.get(i)).get("Processed") != null) {
					String objectSID = (String) ((HashMap<?, ?>) goldenticketEvents.get(i)).get("Security ID");
					String domainName = (String) ((HashMap<?, ?>) goldenticketEvents.get(i)).get("DomainName");
					String accountName = (String) ((HashMap<?, ?>) goldenticketEvents.get(i)).get("Account Name");
					// Requires userMap to hold this event's domain, and the Account Name must
					// match the key form built in updateUserMapping, such as user1@dom.
					String userSID = userMap.get(domainName).get(accountName);
					// Logs only when the account has a known SID that differs, ignoring case, from
					// the event's Security ID.
					if (userMap.get(domainName).get(accountName) != null && !objectSID.equalsIgnoreCase(userSID)) {
						logger.info("Silver ticket detected");
					}
					removeEvents.add((HashMap<?, ?>) goldenticketEvents.get(i));
				}
			}
		}
		logger.info("Goldenticket event's size before:"+goldenticketEvents.size());
		removeEventsInCache(goldenticketEvents, removeEvents);
		logger.info("Goldenticket event's size after:"+goldenticketEvents.size());
	}
}
