package com.adventnet.sym.adsm.common.server.queue;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The object queues, one per object type, and the registrations that write through them: a
 * registration names the object types and, per table, the columns its rows hold (the first
 * column keys the row).
 */
public class QueueHandler
{
    private static QueueHandler handler = null;
    private long lastRegID = 0;
    private final Hashtable<Long, Hashtable> registrations = new Hashtable<Long, Hashtable>();
    private final Hashtable<String, ObjectQueue> queues = new Hashtable<String, ObjectQueue>();

    public static synchronized QueueHandler getInstance()
    {
        if (handler == null)
        {
            handler = new QueueHandler();
        }
        return handler;
    }

    /** Registers for updates of the tables' columns (table name to column list) of the types. */
    public synchronized Long registerForUpdate(ArrayList objectTypes, Hashtable tableColumns)
    {
        Long regID = ++lastRegID;
        registrations.put(regID, tableColumns);
        for (Object type : objectTypes)
        {
            getQueue(String.valueOf(type));
        }
        return regID;
    }

    /** The tables and columns of the registration; null once it was deregistered. */
    Hashtable getTableColumns(Long regID)
    {
        return regID == null ? null : registrations.get(regID);
    }

    public synchronized ObjectQueue getQueue(String objectType)
    {
        String key = objectType.toLowerCase();
        ObjectQueue queue = queues.get(key);
        if (queue == null)
        {
            queue = new ObjectQueue(this);
            queues.put(key, queue);
        }
        return queue;
    }

    /** Writes the rows queued under the registration, in every queue, to the database. */
    public void postNativeData(Long regID) throws Exception
    {
        for (ObjectQueue queue : new ArrayList<ObjectQueue>(queues.values()))
        {
            queue.write(regID);
        }
    }

    /** Ends the registration; rows it queued and did not write are dropped. */
    public void deRegister(Long regID)
    {
        if (regID != null && registrations.remove(regID) != null)
        {
            for (ObjectQueue queue : new ArrayList<ObjectQueue>(queues.values()))
            {
                queue.drop(regID);
            }
        }
    }
}
