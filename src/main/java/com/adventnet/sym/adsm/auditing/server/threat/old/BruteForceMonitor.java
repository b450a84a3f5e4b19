/*
 * Scans the brute-force event list cached in ThreatDumper.threatMap for one source, logging a
 * detection when thressholdCount events in a row lie less than expiryLifeTime apart. Events that
 * complete a matching window, or that start a window which does not match, are collected and then
 * removed from the shared list in place. The newest event is never the start of a window, so it
 * stays cached for the next call unless it completes a match. checker is synchronized on the class
 * so two calls cannot prune the same list at once.
 */
package com.adventnet.sym.adsm.auditing.server.threat.old;

import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.processor.ThreatDumper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

public class BruteForceMonitor {

	private static Logger logger = Logger.getLogger(BruteForceMonitor.class.getName());
	private static Integer thressholdCount = 2;
	private static Integer expiryLifeTime = 300;

	public static BruteForceMonitor getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {

		public static final BruteForceMonitor INSTANCE = new BruteForceMonitor();
	}

	/**
	 * Compares TimeGenerated values: 1000 and 1250 differ by 250, under 300, so true; 1000 and
	 * 1300 differ by 300, so false.
	 */
	private static boolean checkThresholdTime(Integer startTime, Integer endTime) {
		boolean isValid = false;
		Integer timeDiff = endTime - startTime;
		if (timeDiff < expiryLifeTime) {
			isValid = true;
		}
		return isValid;
	}

	private static void removeEvent(ArrayList<Object> bruteForceEvents, ArrayList<Object> removeEvents, int startIndex,
			int endIndex) {
		logger.info("Remove event's startIndex : " + startIndex + " endIndex :" + endIndex);
		for (int i = startIndex; i <= endIndex; i++) {
			removeEvents.add(bruteForceEvents.get(i));
		}
	}

	public static synchronized void checker(String sourceMap) {

		ArrayList<Object> removeEvents = new ArrayList<>();
		ArrayList<Object> bruteForceEvents = ThreatDumper.threatMap.get(sourceMap).get(Threat.BRUTE_FORCE);
		logger.info("Size before removal :" + bruteForceEvents.size());
		if (bruteForceEvents.size() >= thressholdCount) {
			// Each window spans thressholdCount events starting at i; with the count of 2 and five
			// events, window starts run from 0 to 3.
			for (int i = 0; i < (bruteForceEvents.size() + 1 - thressholdCount); i++) {
				Integer startTime = (Integer) ((HashMap<?, ?>) bruteForceEvents.get(i)).get("TimeGenerated");
				Integer endTime = (Integer) ((HashMap<?, ?>) bruteForceEvents.get(i + (thressholdCount - 1)))
						.get("TimeGenerated");
				boolean isBruteForceAttack = checkThresholdTime(startTime, endTime);
				if (isBruteForceAttack) {
					logger.info("Bruteforce attack detected");
					removeEvent(bruteForceEvents, removeEvents, i, i + (thressholdCount - 1));
					i = i + thressholdCount;
				} else {
					removeEvents.add(bruteForceEvents.get(i));
				}

			}
		}
		logger.info("Going to remove events :" + removeEvents.size());
		// Removal waits until the scan ends so indices stay valid while scanning;
		// List.remove(Object) deletes the first element equal to each collected event.
		for (int i = 0; i < removeEvents.size(); i++) {
			bruteForceEvents.remove(removeEvents.get(i));
		}
		logger.info("Size after removal :" + bruteForceEvents.size());
	}
}
