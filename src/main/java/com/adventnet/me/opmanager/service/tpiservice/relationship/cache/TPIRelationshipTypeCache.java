package com.adventnet.me.opmanager.service.tpiservice.relationship.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Per integrated product: relationship type ID to the product's ID of that type. */
public class TPIRelationshipTypeCache {

	private final Map<Long, Map<Long, String>> cache = new ConcurrentHashMap<>();

	public void put(Long tpiID, Long opmRelationshipTypeId, String tpiRelationshipTypeId) {
		cache.computeIfAbsent(tpiID, id -> new ConcurrentHashMap<>()).put(opmRelationshipTypeId, tpiRelationshipTypeId);
	}

	public boolean isOpmRelationshipTypeIdPresent(Long tpiID, Long opmRelationshipTypeId) {
		return cache.containsKey(tpiID) && cache.get(tpiID).containsKey(opmRelationshipTypeId);
	}

	/** Null when the type has no mapping for the product. */
	public String getTpiRelationshipTypeIdForOpmRelationshipTypeId(Long tpiID, Long opmRelationshipTypeId) {
		return isOpmRelationshipTypeIdPresent(tpiID, opmRelationshipTypeId) ? cache.get(tpiID).get(opmRelationshipTypeId) : null;
	}
}
