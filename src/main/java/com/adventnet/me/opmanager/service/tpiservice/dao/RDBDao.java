/*
 * Each public method runs one statement through update and changes the matching TPICacheManager
 * cache only when update returns true, so the cache follows the table. The cache is looked up
 * through TPICacheManager.getInstance on every call rather than held in a field.
 */
package com.adventnet.me.opmanager.service.tpiservice.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.relationship.cache.TPICacheManager;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;

import java.sql.PreparedStatement;
import java.util.logging.Level;

/**
 * Stores how relationship types and relationships map to those of an integrated product, in the
 * tables and in TPICacheManager's caches. A failing statement is logged and leaves the caches as
 * they were.
 */
public class RDBDao {

	private static final RDBDao INSTANCE = new RDBDao();

	public static RDBDao getInstance() {
		return INSTANCE;
	}

	public void addTPIRelationshipTypeMapping(Long tpiID, Long opmRelTypeID, String tpiRelTypeID, String tpiInverseTypeID, RDBService rdbService) {
		if (update("INSERT INTO TPI_RELATIONSHIP_TYPE_MAPPING (TPI_ID, OPM_RELATIONSHIP_TYPE_ID, TPI_RELATIONSHIP_TYPE_ID, TPI_INVERSE_TYPE_ID) VALUES (?, ?, ?, ?)",//No I18N
				tpiID, opmRelTypeID, tpiRelTypeID, tpiInverseTypeID)) {
			// Only the pair of type IDs is cached; the inverse type ID is kept in the table alone.
			TPICacheManager.getInstance().getTpiRelationshipTypeCache().put(tpiID, opmRelTypeID, tpiRelTypeID);
		}
	}

	public void addTPIRelationshipMapping(Long tpiID, Long opmRelID, Long opmRelTypeID, RDBService rdbService, String tpiRelID) {
		// A row that already exists for the same TPI_ID and OPM_RELATIONSHIP_ID gets the new type
		// and product ID, so a repeated sync replaces the mapping instead of failing; the cache
		// put overwrites in the same way.
		if (update("INSERT INTO TPI_RELATIONSHIP_MAPPING (TPI_ID, OPM_RELATIONSHIP_ID, OPM_RELATIONSHIP_TYPE_ID, TPI_RELATIONSHIP_ID) VALUES (?, ?, ?, ?) "//No I18N
				+ "ON CONFLICT (TPI_ID, OPM_RELATIONSHIP_ID) DO UPDATE SET OPM_RELATIONSHIP_TYPE_ID = EXCLUDED.OPM_RELATIONSHIP_TYPE_ID, TPI_RELATIONSHIP_ID = EXCLUDED.TPI_RELATIONSHIP_ID",//No I18N
				tpiID, opmRelID, opmRelTypeID, Long.parseLong(tpiRelID))) {
			TPICacheManager.getInstance().getTpiRelationshipCache().put(tpiID, opmRelID, Long.parseLong(tpiRelID));
		}
	}

	/** Forgets the product's relationship tpiRelID. */
	public void deleteRelationshipfromTPI(Long tpiID, String tpiRelID, RDBService rdbService) {
		if (update("DELETE FROM TPI_RELATIONSHIP_MAPPING WHERE TPI_ID = ? AND TPI_RELATIONSHIP_ID = ?", tpiID, Long.parseLong(tpiRelID))) {//No I18N
			TPICacheManager.getInstance().getTpiRelationshipCache().removeByTpiRelID(tpiID, Long.parseLong(tpiRelID));
		}
	}

	/**
	 * Binds the values to the placeholders in order (values[0] to the first ?) and returns false
	 * instead of throwing on any exception, after logging the query text.
	 */
	private boolean update(String query, Object... values) {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ps.executeUpdate();
			return true;
		} catch (Exception e) {
			RDBConstants.rdbLogErr.log(Level.SEVERE, "RDBDao | Failed: " + query, e);//No I18N
			return false;
		} finally {
			// Runs on success and on failure, so the statement is released even when executeUpdate
			// throws.
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
}
