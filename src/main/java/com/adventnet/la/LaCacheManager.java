/*
 * Caches, in one shared instance, the RESOURCEID of each device name. getResourceID checks the
 * concurrent map first and, on a miss, queries the Resources table by RESOURCENAME, caching the id
 * it finds. An unknown name or a failed query returns null and caches nothing, so the next call
 * queries again.
 */
package com.adventnet.la;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

/** Remembers the RESOURCEID of each device name (Resources.RESOURCENAME) once it is looked up. */
public class LaCacheManager
{
    private static final Logger LOGGER = Logger.getLogger(LaCacheManager.class.getName());
    private static final LaCacheManager INSTANCE = new LaCacheManager();

    /**
     * Entries are only added, never removed, so a renamed or deleted device keeps its cached id.
     */
    private final Map<String, Object> resourceIds = new ConcurrentHashMap<>();

    public static LaCacheManager getInstance()
    {
        return INSTANCE;
    }

    /** The id of the named device, or null when there is no such device. */
    public Object getResourceID(String resourceName)
    {
        // Two threads missing the same name at once each query the table, and the later put
        // overwrites the earlier one.
        Object id = resourceIds.get(resourceName);
        if (id == null)
        {
            try
            {
            SelectQuery query = new SelectQueryImpl(new Table("Resources"));
            query.addSelectColumn(new Column("Resources", "*"));
            query.setCriteria(new Criteria(new Column("Resources", "RESOURCENAME"), resourceName, 0));
            DataObject obj = DataAccess.get(query);
            if (obj.isEmpty())
            {
                return null;
            }
            // When several rows share the name, the first row's id is the one cached and returned.
            id = obj.getFirstValue("Resources", "RESOURCEID");
            resourceIds.put(resourceName, id);
            }
            catch (Exception e)
            {
                LOGGER.log(Level.WARNING, "Cannot look up the device " + resourceName, e);
                return null;
            }
        }
        return id;
    }
}
