package com.adventnet.me.opmanager.service.tpiservice.relationship.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Per integrated product: relationship ID to the product's ID of that relationship. */
public class TPIRelationshipCache {

	private final Map<Long, Map<Long, Long>> cache = new ConcurrentHashMap<>();

	public void put(Long tpiID, Long opmRelID, Long tpiRelID) {
		cache.computeIfAbsent(tpiID, id -> new ConcurrentHashMap<>()).put(opmRelID, tpiRelID);
	}

	/** Drops every relationship of the product that has the product's ID tpiRelID. */
	public void removeByTpiRelID(Long tpiID, Long tpiRelID) {
		if (cache.containsKey(tpiID)) {
			cache.get(tpiID).values().removeIf(tpiRelID::equals);
		}
	}

	public boolean isOPMRelIDPresent(Long tpiID, Long opmRelID) {
		return cache.containsKey(tpiID) && cache.get(tpiID).containsKey(opmRelID);
	}

	/** Null when the relationship has no ID in the product. */
	public Long getTpiRelIDByOPMRelID(Long tpiID, Long opmRelID) {
		return isOPMRelIDPresent(tpiID, opmRelID) ? cache.get(tpiID).get(opmRelID) : null;
	}
}
