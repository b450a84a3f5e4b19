package com.adventnet.ncm.api;

import java.util.Iterator;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * State of the firmware vulnerability database against the vendor feed: the schema and data version
 * in use here (the NCMFirmVulnDetails row), and what the feed last offered (its newest full file).
 */
public class NCMFVDBSyncHandler
{
    private static final NCMFVDBSyncHandler INSTANCE = new NCMFVDBSyncHandler();

    /** Schema version of the local vulnerability tables; only feed files of this schema apply. */
    public static double schemaVersionDB = 1;
    /** Data version of the local vulnerability tables. */
    public static double lastUpdatedVersionDb = 0;
    /** Version, url and update time of the feed's newest full file. */
    public static double lastUpdatedVersionServer = 0;
    public static String fullSqlUrl = null;
    public static Long updatedTime = null;

    static
    {
        try
        {
            DataObject state = DataAccess.get("NCMFirmVulnDetails", (com.adventnet.ds.query.Criteria) null);
            if (!state.isEmpty())
            {
                schemaVersionDB = ((Number) state.getFirstValue("NCMFirmVulnDetails", "SCHEMA_VERSION")).doubleValue();
                lastUpdatedVersionDb = ((Number) state.getFirstValue("NCMFirmVulnDetails", "VERSION")).doubleValue();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static NCMFVDBSyncHandler getInstance()
    {
        return INSTANCE;
    }

    /**
     * Records the outcome of an update: STATUS and the time on the NCMFirmVulnDetails row; a version
     * of 0 or more also becomes the local data version (-1 keeps it).
     */
    public synchronized void updateLastOperationDet(double version, String status)
    {
        try
        {
            SelectQuery query = new SelectQueryImpl(new Table("NCMFirmVulnDetails"));
            query.addSelectColumn(new Column("NCMFirmVulnDetails", "*"));
            DataObject state = DataAccess.get(query);
            if (state.isEmpty())
            {
                Row row = new Row("NCMFirmVulnDetails");
                row.set("SCHEMA_VERSION", schemaVersionDB);
                row.set("VERSION", lastUpdatedVersionDb);
                state.addRow(row);
            }
            double newVersion = lastUpdatedVersionDb;
            if (version >= 0)
            {
                newVersion = version;
            }
            Iterator it = state.getRows("NCMFirmVulnDetails");
            while (it.hasNext())
            {
                Row row = (Row) it.next();
                row.set("STATUS", status);
                row.set("LAST_UPDATED_TIME", System.currentTimeMillis());
                row.set("VERSION", newVersion);
                state.updateRow(row);
            }
            DataAccess.update(state);
            lastUpdatedVersionDb = newVersion;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
