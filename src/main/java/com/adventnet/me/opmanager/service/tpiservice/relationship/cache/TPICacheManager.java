/*
 * getInstance builds the manager and loads all three caches from their tables in one pass, and a
 * manager is kept only once that pass has read every row. Until then each getInstance call
 * discards the previous manager and queries again, so a database failure is retried on the next
 * call. For example, a mapping row (1, 42, 900) lets the relationship cache answer 900 for product
 * 1 and relationship 42.
 */
package com.adventnet.me.opmanager.service.tpiservice.relationship.cache;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;

import java.sql.ResultSet;
import java.util.logging.Level;

/**
 * The caches of the help-desk relationship sync, filled from RELATIONSHIP_TYPE,
 * TPI_RELATIONSHIP_TYPE_MAPPING and TPI_RELATIONSHIP_MAPPING when first asked for, and kept up to
 * date by RDBDao.
 */
public class TPICacheManager {

	private static TPICacheManager instance;

	private final RelationshipTypeCache relationshipTypeCache = new RelationshipTypeCache();
	private final TPIRelationshipTypeCache tpiRelationshipTypeCache = new TPIRelationshipTypeCache();
	private final TPIRelationshipCache tpiRelationshipCache = new TPIRelationshipCache();

	private boolean loaded;

	public static synchronized TPICacheManager getInstance() {
		if (instance == null || !instance.loaded) {
			instance = new TPICacheManager();
			instance.load();
		}
		return instance;
	}

	private void load() {
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT ID, TYPE, INVERSE_ID, PRIORITY FROM RELATIONSHIP_TYPE ORDER BY ID");//No I18N
			while (rs.next()) {
				// getObject with Long.class keeps a NULL INVERSE_ID or PRIORITY as null, where
				// getLong would give 0.
				relationshipTypeCache.put(rs.getLong(1), rs.getString(2), rs.getObject(3, Long.class), rs.getObject(4, Long.class));
			}
			// Each result is closed before the next query opens; the finally block closes
			// whichever one is still open, including one whose read failed.
			AMConnectionPool.closeStatement(rs);
			rs = AMConnectionPool.executeQueryStmt("SELECT TPI_ID, OPM_RELATIONSHIP_TYPE_ID, TPI_RELATIONSHIP_TYPE_ID FROM TPI_RELATIONSHIP_TYPE_MAPPING");//No I18N
			while (rs.next()) {
				tpiRelationshipTypeCache.put(rs.getLong(1), rs.getLong(2), rs.getString(3));
			}
			AMConnectionPool.closeStatement(rs);
			rs = AMConnectionPool.executeQueryStmt("SELECT TPI_ID, OPM_RELATIONSHIP_ID, TPI_RELATIONSHIP_ID FROM TPI_RELATIONSHIP_MAPPING");//No I18N
			while (rs.next()) {
				tpiRelationshipCache.put(rs.getLong(1), rs.getLong(2), rs.getLong(3));
			}
			// Set only after all three queries; on failure the partly filled caches stay in this
			// instance, which getInstance replaces on its next call.
			loaded = true;
		} catch (Exception e) {
			RDBConstants.rdbLogErr.log(Level.SEVERE, "TPICacheManager | Unable to load the caches", e);//No I18N
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
	}

	public RelationshipTypeCache getRelationshipTypeCache() {
		return relationshipTypeCache;
	}

	public TPIRelationshipTypeCache getTpiRelationshipTypeCache() {
		return tpiRelationshipTypeCache;
	}

	public TPIRelationshipCache getTpiRelationshipCache() {
		return tpiRelationshipCache;
	}
}
