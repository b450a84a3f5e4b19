/*
 * Holds one RelationshipCache for the whole process, made with the class; every getInstance call
 * returns the same manager and cache.
 */
package com.adventnet.me.opmanager.service.tpiservice.rdb.cache;

/** The caches of the relationship database. */
public class CacheManager {

	private static final CacheManager INSTANCE = new CacheManager();

	private final RelationshipCache relationshipCache = new RelationshipCache();

	public static CacheManager getInstance() {
		return INSTANCE;
	}

	public RelationshipCache getRelationshipCache() {
		return relationshipCache;
	}
}
