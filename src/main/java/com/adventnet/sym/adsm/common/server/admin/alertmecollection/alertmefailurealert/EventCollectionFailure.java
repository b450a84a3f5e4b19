/*
 * Defines the common contract for per-source failure counters, which decide whether a
 * collection-failure alert should be sent for a machine.
 */
package com.adventnet.sym.adsm.common.server.admin.alertmecollection.alertmefailurealert;

import java.util.HashMap;
import java.util.logging.Logger;

public interface EventCollectionFailure {
	
	/**
	 * Fields in an interface are implicitly static and final, so every implementation shares this
	 * one logger.
	 */
	public Logger LOGGER = Logger.getLogger(EventCollectionFailure.class.toString());
	/**
	 * With reset true, the machine's counter is set to 0 and false is returned. With reset false,
	 * the counter is incremented, and true is returned when it reaches the limit, with the counter
	 * set back to 0.
	 */
	public boolean updateThreshold(HashMap<?, ?> eventMAP, HashMap<String, Long> thresholdMap, String machineName, boolean reset);
	
}
