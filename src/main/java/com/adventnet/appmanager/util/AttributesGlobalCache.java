/*
 * Looks up attribute rows in AM_ATTRIBUTES by id, and availability attribute ids by monitor type,
 * keeping each answer found in static concurrent maps for the life of the class. Every getter by
 * id goes through getAttribute, which answers from the map or runs one query and stores the row;
 * getAvailabilityId keeps its own map the same way. No entry is ever removed, so later edits to
 * AM_ATTRIBUTES are not seen once a row is stored. Lookups that find nothing are not stored and
 * query again on each call.
 */
package com.adventnet.appmanager.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

/**
 * The attributes that monitors report (AM_ATTRIBUTES: ATTRIBUTEID, RESOURCETYPE, ATTRIBUTE, TYPE,
 * DISPLAYNAME, UNITS), read once each and kept. Type 1 is an availability attribute, type 2 a
 * health attribute.
 */
public class AttributesGlobalCache
{
    /**
     * Keyed by attribute id; each value holds RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME, UNITS in
     * that order, which the getters read as indexes 0 to 4.
     */
    private static final Map<Long, String[]> attributes = new ConcurrentHashMap<Long, String[]>();
    /**
     * Keyed by monitor type; only ids that were found are stored.
     */
    private static final Map<String, Long> availabilityIds = new ConcurrentHashMap<String, Long>();

    /** RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME, UNITS of the attribute, or null. */
    private static String[] getAttribute(long attributeId)
    {
        String[] row = attributes.get(attributeId);
        if (row != null)
        {
            return row;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCETYPE, ATTRIBUTE, TYPE, DISPLAYNAME, UNITS FROM AM_ATTRIBUTES WHERE ATTRIBUTEID=?");//No I18N
            ps.setLong(1, attributeId);
            rs = AMConnectionPool.executeQuery(ps);
            // Only the first row is read; two callers missing at once may both query, and the
            // later put replaces the earlier with the same values.
            if (rs.next())
            {
                row = new String[] {rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5)};
                attributes.put(attributeId, row);
            }
        }
        catch (Exception e)
        {
            AMLog.debug("AttributesGlobalCache : " + attributeId + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // Null when the id has no row or the query failed; the failure is only logged.
        return row;
    }

    public static String getResourceType(long attributeId)
    {
        String[] row = getAttribute(attributeId);
        return row == null ? null : row[0];
    }

    /** The TYPE of the attribute, -1 when unknown. */
    public static int getAttributeType(long attributeId)
    {
        String[] row = getAttribute(attributeId);
        // A stored TYPE of " 1 " is trimmed to 1, which isAvailabilityId takes as availability; a
        // null TYPE gives -1.
        return row == null || row[2] == null ? -1 : Integer.parseInt(row[2].trim());
    }

    public static String getAttributeDisplayName(long attributeId)
    {
        String[] row = getAttribute(attributeId);
        return row == null ? null : FormatUtil.getString(row[3]);
    }

    public static String getAttributeUnit(long attributeId)
    {
        String[] row = getAttribute(attributeId);
        return row == null ? null : row[4];
    }

    public static boolean isAvailabilityId(long attributeId)
    {
        return getAttributeType(attributeId) == 1;
    }

    /** The id of the availability attribute of the monitor type, -1 when it has none. */
    public static long getAvailabilityId(String resourceType)
    {
        Long id = availabilityIds.get(resourceType);
        if (id != null)
        {
            return id;
        }
        // Stays -1 when no row matches or the query fails, and that answer is not stored, so the
        // next call queries again.
        id = -1L;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=? AND TYPE=1");//No I18N
            ps.setString(1, resourceType);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next())
            {
                id = rs.getLong(1);
                availabilityIds.put(resourceType, id);
            }
        }
        catch (Exception e)
        {
            AMLog.debug("AttributesGlobalCache : getAvailabilityId : " + resourceType + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return id;
    }
}
