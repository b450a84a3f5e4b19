/*
 * Scans a key's time-sorted event list for a run of consecutive events, as many as the group's
 * count, whose span passes the time check, and reports it through ThreatDumper as password or
 * username brute force. Events are marked for removal when they start a window that fails the time
 * check, or when they belong to a reported window, whose events are first copied into plain maps.
 * Marked events leave the list only after the scan, so indexes stay valid during the loop.
 * DiscoverUserName classifies single events, and isPwdDiscover counts them over a window to choose
 * the label.
 */
package com.adventnet.sym.adsm.auditing.server.threat.category.bruteforce;

import com.adventnet.sym.adsm.auditing.server.threat.details.ThreatGroupInfo;
import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultSchema;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatActionInfo;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.processor.ThreatDumper;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatThresholdChecker;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

public class BruteforceAttackDetectorUtil extends BruteforceAttackDetector {

	private static Logger logger = Logger.getLogger(BruteforceAttackDetectorUtil.class.getName());

	private static class SingletonHolder {

		public static final BruteforceAttackDetectorUtil INSTANCE = new BruteforceAttackDetectorUtil();
	}

	public static BruteforceAttackDetectorUtil getInstance() {
		return SingletonHolder.INSTANCE;
	}

	// A window counts as password guessing unless every event in it reports an unknown user name.
	private static boolean isPwdDiscover(ArrayList<DefaultSchema> bruteforceTGTs, int startIndex, int endIndex,
			int count) {
		int discoverUNCount = 0;
		// Both bounds are inclusive, so the window holds endIndex - startIndex + 1 events, which
		// callers pass as count.
		for (int i = startIndex; i <= endIndex; i++) {
			if (DiscoverUserName(bruteforceTGTs.get(i))) {
				discoverUNCount++;
			}
		}
		return (discoverUNCount != count) ? true : false;
	}

	
	public static void checkBruteForce(ArrayList<DefaultSchema> bruteforceTGTs, ThreatGroupInfo threatGroupInfo,
			ThreatActionInfo actionInfo) {
		ArrayList<DefaultSchema> removeEvents = new ArrayList<DefaultSchema>();
		// Slides a window of count events; for example, with 7 events and count 5, i runs from 0
		// to 2 and covers indexes 0-4, 1-5 and 2-6.
		for (int i = 0; i < bruteforceTGTs.size() - threatGroupInfo.getCount() + 1; i++) {
			Integer startTime = bruteforceTGTs.get(i).getTimeGenerated();
			Integer endTime = bruteforceTGTs.get(i + threatGroupInfo.getCount() - 1).getTimeGenerated();
			// The window's first and last generation times are checked against expiryLifeTime.
			if (ThreatThresholdChecker.checkThresholdTime(startTime, endTime, expiryLifeTime)) {
				try {
					if (isPwdDiscover(bruteforceTGTs, i, i + threatGroupInfo.getCount() - 1,
							threatGroupInfo.getCount())) {
						ArrayList<HashMap<String, Object>> eventData = removeCache(bruteforceTGTs, i,
								i + threatGroupInfo.getCount() - 1, removeEvents);
						ThreatDumper.addThreat("Bruteforce password detection", actionInfo,
								bruteforceTGTs.get(i).getSourceName(), bruteforceTGTs.get(i).getDomainName(), eventData,
								threatGroupInfo.getRequiredColumns());
						// At most one threat is reported per call, because the loop stops after
						// the first window that passes.
						break;
					} else {
						// Reached when every event in the window reports an unknown user name.
						ArrayList<HashMap<String, Object>> eventData = removeCache(bruteforceTGTs, i,
								i + threatGroupInfo.getCount() - 1, removeEvents);
						ThreatDumper.addThreat("Bruteforce username detection", actionInfo,
								bruteforceTGTs.get(i).getSourceName(), bruteforceTGTs.get(i).getDomainName(), eventData,
								threatGroupInfo.getRequiredColumns());
						break;
					}
				} catch (Exception ex) {
					ExceptionUtility.traceCaller(ex, logger);
					// If reporting fails, ThreatThresholdChecker marks the window's events for
					// removal and the index moves past the window.
					ThreatThresholdChecker.removeEvent(bruteforceTGTs, removeEvents, i,
							i + threatGroupInfo.getCount() - 1);
					i = i + threatGroupInfo.getCount();
				}
			} else {
				// Marks only the window's first event for removal; the scan continues from the
				// next index.
				removeEvents.add(bruteforceTGTs.get(i));
			}
		}
		// Removal waits until here so that every index used by the loop refers to the unmodified
		// list.
		if (removeEvents.size() > 0) {
			for (int i = 0; i < removeEvents.size(); i++) {
				bruteforceTGTs.remove(removeEvents.get(i));
			}
		}
	}

	
	/**
	 * Returns true only for event numbers 4625, 4768, 4771 and 4776 when the matching status field
	 * equals the listed code; the comparison ignores case except for 4771, which uses exact
	 * equals. Any other event number gives false.
	 */
	public static Boolean DiscoverUserName(DefaultSchema bruteforceTGTs) {
		Boolean discoverUserName = false;
		Integer eventNumber = bruteforceTGTs.getEventNumber();
		switch (eventNumber) {
		case 4625:
			discoverUserName = ((String) bruteforceTGTs.schemaMap
					.get("Sub Status")).equalsIgnoreCase("0xC0000064");
			break;
		case 4768:
			discoverUserName = ((String)bruteforceTGTs.schemaMap
					.get("Result Code")).equalsIgnoreCase("0x6");
			break;
		case 4771:
			discoverUserName = (((String) bruteforceTGTs.schemaMap
					.get("Failure Code")).equals("0x6"));
			break;
		case 4776: 
			discoverUserName = (((String) bruteforceTGTs.schemaMap
					.get("Error Code")).equalsIgnoreCase("0xC0000064"));
			break;
		}
		return discoverUserName;
	}

	
	public static ArrayList<HashMap<String, Object>> removeCache(ArrayList<DefaultSchema> bruteForceTGTs,
			int startIndex, int endIndex, ArrayList<DefaultSchema> removeEvents) {
		ArrayList<HashMap<String, Object>> eventData = new ArrayList<HashMap<String, Object>>();

		try {
			// Copies each event's schemaMap entry by entry into a new map, so the reported data is
			// held apart from the list entries marked for removal.
			for (int iter = startIndex; iter <= endIndex; iter++) {
				HashMap<String, Object> eventDataTemp = new HashMap<String, Object>();
				DefaultSchema bruteForceTGTTemp = bruteForceTGTs.get(iter);
				for (String key : bruteForceTGTTemp.schemaMap.keySet()) {
					eventDataTemp.put(key, bruteForceTGTTemp.schemaMap.get(key));
				}
				eventData.add(eventDataTemp);
				removeEvents.add(bruteForceTGTTemp);
			}
		} catch (Exception ex) {
			ExceptionUtility.traceCaller(ex, logger);
		}
		return eventData;

	}
}
