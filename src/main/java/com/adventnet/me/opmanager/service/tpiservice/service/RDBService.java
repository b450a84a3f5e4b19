package com.adventnet.me.opmanager.service.tpiservice.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The relationship database service. */
public class RDBService implements TPIService {

	/**
	 * Relationships deleted locally that are still to be deleted in the help desk: relationship ID to
	 * "parentElementID_childElementID".
	 */
	public static final Map<Long, String> relationshipsIDsToDeleteinTPI = new ConcurrentHashMap<>();
}
