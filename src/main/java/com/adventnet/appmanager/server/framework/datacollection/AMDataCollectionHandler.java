package com.adventnet.appmanager.server.framework.datacollection;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

/**
 * Reads the monitors' settings for the data collection and records the availability and health
 * of monitors (AM_ManagedObjectData: RESID, COLLECTIONTIME, AVAILABILITY, HEALTH).
 */
public class AMDataCollectionHandler
{
    private static final AMDataCollectionHandler INSTANCE = new AMDataCollectionHandler();

    public static AMDataCollectionHandler getInstance()
    {
        return INSTANCE;
    }

    /** The rows of the query, each a list of its column values as text. */
    public ArrayList<ArrayList<String>> getRows(String query)
    {
        ArrayList<ArrayList<String>> rows = new ArrayList<>();
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt(query);
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next())
            {
                ArrayList<String> row = new ArrayList<>();
                for (int i = 1; i <= meta.getColumnCount(); i++)
                {
                    row.add(rs.getString(i));
                }
                rows.add(row);
            }
        }
        catch (Exception e)
        {
            AMLog.debug("AMDataCollectionHandler : getRows : " + query + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closeResultSet(rs);
        }
        return rows;
    }

    /** Records the monitor's availability and health (severities: 1 critical, 5 clear) at the time given. */
    public void insertAvailandHealth(int resourceId, int availability, int health, long responseTime, long time)
    {
        try
        {
            DBUtil.update("INSERT INTO AM_ManagedObjectData (RESID, COLLECTIONTIME, AVAILABILITY, HEALTH, RESPONSETIME) VALUES (?,?,?,?,?)", resourceId, time, availability, health, responseTime);//No I18N
        }
        catch (Exception e)
        {
            AMLog.debug("AMDataCollectionHandler : insertAvailandHealth " + resourceId + " : " + e.getMessage());//No I18N
        }
    }
}
