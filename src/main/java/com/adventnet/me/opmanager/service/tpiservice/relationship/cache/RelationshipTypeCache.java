/*
 * Keeps relationship types in an insertion-ordered list and answers lookups by display name,
 * turning each stored type name into a display name through
 * RDBConstants.ITOMRelationshipType.fromName before comparing.
 */
package com.adventnet.me.opmanager.service.tpiservice.relationship.cache;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;

import java.util.ArrayList;
import java.util.List;

public class RelationshipTypeCache {

	private final List<RelationshipType> cache;

	public RelationshipTypeCache() {
		cache = new ArrayList<>();
	}

	public void put(Long id, String type, Long inverseId, Long priority) {
		RelationshipType relationshiptype = new RelationshipType(id, type, inverseId, priority);
		cache.add(relationshiptype);
	}


	/**
	 * Returns the list field itself, so changes a caller makes to it change the cache.
	 */
	public List<RelationshipType> getAllRelationshipTypes() {
        return cache;
    }

	public boolean isDisplayNamePresent(String displayName) {
		return cache.stream()
				.map(relType -> RDBConstants.ITOMRelationshipType.fromName(relType.getType()).getDisplayName())
				.anyMatch(displayName::equals);
	}


	/**
	 * Scans in insertion order, so if two types share a display name the one added first wins;
	 * returns null when no type matches.
	 */
	public Long getIdByDisplayName(String displayName) {
		return cache.stream()
				.filter(relType -> RDBConstants.ITOMRelationshipType.fromName(relType.getType()).getDisplayName().equals(displayName))
				.map(RelationshipType::getId)
				.findFirst()
				.orElse(null);
	}

}
