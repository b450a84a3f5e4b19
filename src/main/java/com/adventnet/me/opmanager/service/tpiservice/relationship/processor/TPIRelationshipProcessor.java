package com.adventnet.me.opmanager.service.tpiservice.relationship.processor;

import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The state of the relationship sync with the integrated help-desk product. */
public class TPIRelationshipProcessor {

	/** The integrated product's service (SDPService for the help desk). */
	public static TPIService tpiService;

	public static RDBService rdbService;

	/** The integrated product's ID, which the mapping tables are keyed by. */
	public static Long integratedProductID;

	/** Element ID to the ID of its configuration item in the integrated product. */
	public static final Map<Long, Long> elementIDvsCIID = new ConcurrentHashMap<>();
}
