package com.adventnet.sym.adsm.common.server.queue;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The rows queued for the tables of one object type. A row is the text of its column values
 * (see QueueUtil), kept under its key until written; a later row for the same key replaces the
 * earlier. Writing updates the table row whose first column equals the key.
 */
public class ObjectQueue
{
    private final QueueHandler handler;
    /** Per registration: table name to (key to row text). */
    private final LinkedHashMap<Long, Hashtable<String, LinkedHashMap<String, String>>> rows = new LinkedHashMap<Long, Hashtable<String, LinkedHashMap<String, String>>>();

    ObjectQueue(QueueHandler handler)
    {
        this.handler = handler;
    }

    /**
     * Queues the rows (table name to (key to row text)) of the tables the registration names;
     * other tables are left out.
     */
    public synchronized void updateData(Long regID, Hashtable tableRowMap)
    {
        Hashtable tableColumns = handler.getTableColumns(regID);
        if (tableColumns == null)
        {
            return;
        }
        Hashtable<String, LinkedHashMap<String, String>> queued = rows.get(regID);
        if (queued == null)
        {
            queued = new Hashtable<String, LinkedHashMap<String, String>>();
            rows.put(regID, queued);
        }
        for (Object table : tableRowMap.keySet())
        {
            if (!tableColumns.containsKey(table))
            {
                continue;
            }
            LinkedHashMap<String, String> tableRows = queued.get(table);
            if (tableRows == null)
            {
                tableRows = new LinkedHashMap<String, String>();
                queued.put((String) table, tableRows);
            }
            for (Object entry : ((Map) tableRowMap.get(table)).entrySet())
            {
                tableRows.put(String.valueOf(((Map.Entry) entry).getKey()), String.valueOf(((Map.Entry) entry).getValue()));
            }
        }
    }

    /** Writes every row this queue holds, whichever registration queued it. */
    public void updateData(Long regID) throws Exception
    {
        ArrayList<Long> regIDs;
        synchronized (this)
        {
            regIDs = new ArrayList<Long>(rows.keySet());
        }
        for (Long id : regIDs)
        {
            write(id);
        }
    }

    synchronized void drop(Long regID)
    {
        rows.remove(regID);
    }

    /** Writes the rows the registration queued here to the database. */
    void write(Long regID) throws Exception
    {
        Hashtable<String, LinkedHashMap<String, String>> queued;
        Hashtable tableColumns = handler.getTableColumns(regID);
        synchronized (this)
        {
            queued = rows.remove(regID);
        }
        if (queued == null || tableColumns == null)
        {
            return;
        }
        Connection connection = RelationalAPI.getInstance().getConnection();
        try
        {
            for (Map.Entry<String, LinkedHashMap<String, String>> table : queued.entrySet())
            {
                ArrayList columns = (ArrayList) tableColumns.get(table.getKey());
                StringBuilder sql = new StringBuilder("UPDATE ").append(table.getKey()).append(" SET ");
                for (int i = 1; i < columns.size(); i++)
                {
                    sql.append(i > 1 ? ", " : "").append(columns.get(i)).append(" = ?");
                }
                sql.append(" WHERE ").append(columns.get(0)).append(" = ?");
                PreparedStatement statement = connection.prepareStatement(sql.toString());
                try
                {
                    for (Iterator<String> it = table.getValue().values().iterator(); it.hasNext();)
                    {
                        ArrayList<String> values = QueueUtil.getValues(it.next());
                        for (int i = 1; i < columns.size(); i++)
                        {
                            statement.setString(i, values.get(i));
                        }
                        // The key is typed by the column it is compared with.
                        statement.setObject(columns.size(), values.get(0), Types.OTHER);
                        statement.executeUpdate();
                    }
                }
                finally
                {
                    statement.close();
                }
            }
        }
        finally
        {
            connection.close();
        }
    }
}
