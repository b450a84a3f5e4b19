/*
 * Database failures are logged and not thrown, so readers get defaults such as 0 instead of an
 * error. Writers first call addCollectorDetails, so the collector's row exists before getFirstRow
 * reads and changes it. fill serves both getCollectorDetails and getCollectorDetailsEmber, which
 * differ only in the map type they take.
 */
package com.adventnet.sym.adsm.common.server;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The reading state of each event collector (a server gathering forwarded events), kept in
 * AUDEvntCollectorDetails by OBJECT_GUID: the last record number read (RECORD_NUMBER), when it
 * was read (TIME_READ), how many events (EVENT_READ), the newest event's time
 * (RECENT_EVENT_TIME) and the status message (MESSAGE).
 */
public class EventCollectorHandler
{
    private static final Logger LOGGER = Logger.getLogger(EventCollectorHandler.class.getName());
    private static final String TABLE = "AUDEvntCollectorDetails";
    /**
     * The columns fill copies out; RECORD_NUMBER is not among them and is read through
     * getRecordNumber.
     */
    private static final String[] DETAIL_COLUMNS = {"TIME_READ", "EVENT_READ", "RECENT_EVENT_TIME", "MESSAGE"};

    private EventCollectorHandler()
    {
    }

    /**
     * Matches the collector's row by OBJECT_GUID; the result is empty when the collector has none.
     */
    private static DataObject get(String objectGuid) throws Exception
    {
        return DataAccess.get(TABLE, new Criteria(Column.getColumn(TABLE, "OBJECT_GUID"), objectGuid, 0));
    }

    /** Adds the collector's row when it has none. */
    public static void addCollectorDetails(String objectGuid)
    {
        try
        {
            DataObject dobj = get(objectGuid);
            // Only a missing row is added, so calling this again for the same collector keeps its
            // stored state.
            if (dobj.isEmpty())
            {
                Row row = new Row(TABLE);
                row.set("OBJECT_GUID", objectGuid);
                row.set("RECORD_NUMBER", 0L);
                row.set("EVENT_READ", 0L);
                // TIME_READ and RECENT_EVENT_TIME start at -1 rather than a time, until a read
                // stores real values.
                row.set("TIME_READ", -1L);
                row.set("RECENT_EVENT_TIME", -1L);
                dobj.addRow(row);
                DataAccess.add(dobj);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to add event collector " + objectGuid, e);
        }
    }

    public static void deleteEvntCollectorDetails(String[] objectGuids)
    {
        try
        {
            // Removes the rows of all the given GUIDs in one delete.
            DataAccess.delete(new Criteria(Column.getColumn(TABLE, "OBJECT_GUID"), objectGuids, 8));
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to remove event collectors", e);
        }
    }

    /**
     * Copies only columns that hold a value, so keys the caller already set stay when a column is
     * empty, and no null reaches a Properties map, which as a Hashtable refuses null values.
     */
    private static void fill(Map props)
    {
        try
        {
            DataObject dobj = get((String) props.get("OBJECT_GUID"));
            if (!dobj.isEmpty())
            {
                Row row = dobj.getFirstRow(TABLE);
                for (String column : DETAIL_COLUMNS)
                {
                    if (row.get(column) != null)
                    {
                        props.put(column, row.get(column));
                    }
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to read event collector " + props.get("OBJECT_GUID"), e);
        }
    }

    /** Puts the collector's reading state into the server's properties (by OBJECT_GUID). */
    public static void getCollectorDetails(java.util.Properties props)
    {
        fill(props);
    }

    public static void getCollectorDetailsEmber(java.util.HashMap<String, Object> props)
    {
        fill(props);
    }

    /** The last record number read from the collector (0 to read from the start). */
    public static Long getRecordNumber(String objectGuid)
    {
        try
        {
            DataObject dobj = get(objectGuid);
            Object value = dobj.isEmpty() ? null : dobj.getFirstValue(TABLE, "RECORD_NUMBER");
            // A missing row, an empty column and a failed read all give 0, so the next read starts
            // from the first record; toString then valueOf accepts any numeric type the column
            // holds.
            return value == null ? 0L : Long.valueOf(value.toString());
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to read event collector " + objectGuid, e);
            return 0L;
        }
    }

    public static void resetRecordNumber(String objectGuid)
    {
        // Setting 0 makes the next read start from the first record again.
        update(objectGuid, "RECORD_NUMBER", 0L);
    }

    public static void updateStatus(String objectGuid, String message)
    {
        update(objectGuid, "MESSAGE", message);
    }

    /**
     * Stores what a read gave: OBJECT_GUID, and RecordNumber, EventCount and RecentEventTime
     * (or the column names) when present.
     */
    public static void updateRecordNumber(Hashtable data)
    {
        String objectGuid = (String) data.get("OBJECT_GUID");
        // Without a GUID there is no row to update, so nothing is stored.
        if (objectGuid == null)
        {
            return;
        }
        try
        {
            addCollectorDetails(objectGuid);
            DataObject dobj = get(objectGuid);
            Row row = dobj.getFirstRow(TABLE);
            // The caller's key wins over the column name: data holding RecordNumber 50 and
            // RECORD_NUMBER 40 stores 50.
            Object recordNumber = first(data, "RecordNumber", "RECORD_NUMBER");
            Object eventCount = first(data, "EventCount", "EVENT_READ");
            Object recentTime = first(data, "RecentEventTime", "RECENT_EVENT_TIME");
            if (recordNumber != null)
            {
                // Values pass through toString, so a Long, an Integer or the text "50" all store
                // 50; text that is not a number throws before DataAccess.update, so none of this
                // read's values are stored.
                row.set("RECORD_NUMBER", Long.valueOf(recordNumber.toString()));
            }
            if (eventCount != null)
            {
                row.set("EVENT_READ", Long.valueOf(eventCount.toString()));
            }
            if (recentTime != null)
            {
                row.set("RECENT_EVENT_TIME", Long.valueOf(recentTime.toString()));
            }
            // TIME_READ is set on every call, even when data held none of the three values.
            row.set("TIME_READ", System.currentTimeMillis());
            dobj.updateRow(row);
            DataAccess.update(dobj);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to store the reading state of " + objectGuid, e);
        }
    }

    private static Object first(Map data, String key, String column)
    {
        return data.get(key) != null ? data.get(key) : data.get(column);
    }

    /**
     * Shared by resetRecordNumber and updateStatus: sets one column, creating the collector's row
     * with its defaults first when missing.
     */
    private static void update(String objectGuid, String column, Object value)
    {
        try
        {
            addCollectorDetails(objectGuid);
            DataObject dobj = get(objectGuid);
            Row row = dobj.getFirstRow(TABLE);
            row.set(column, value);
            dobj.updateRow(row);
            DataAccess.update(dobj);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to update event collector " + objectGuid, e);
        }
    }
}
