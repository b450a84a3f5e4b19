package com.adventnet.me.opmanager.service.tpiservice.rdb.cache;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** The relationships of the relationship database (ITOM_RELATIONSHIPS). */
public class RelationshipCache {

	/** "parentElementID_childElementID" of the relationship, or null when there is none. */
	public String getParentChildDetails(Long relationshipID) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT PARENT_ELEMENT_ID, CHILD_ELEMENT_ID FROM ITOM_RELATIONSHIPS WHERE RELATIONSHIP_ID = ?");//No I18N
			ps.setLong(1, relationshipID);
			rs = AMConnectionPool.executeQuery(ps);
			return rs.next() ? rs.getLong(1) + "_" + rs.getLong(2) : null;
		} catch (SQLException e) {
			throw new IllegalStateException("Unable to read relationship " + relationshipID, e);//No I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
}
