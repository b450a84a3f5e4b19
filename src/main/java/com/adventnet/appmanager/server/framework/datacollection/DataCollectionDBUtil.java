package com.adventnet.appmanager.server.framework.datacollection;

import java.util.Properties;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

/**
 * Removal of monitors from the monitoring tables.
 */
public class DataCollectionDBUtil
{
    /**
     * Deletes the monitors and what hangs on them: their place in the tree, their alarms, their
     * settings row (AM_ARGS of the type named) and the monitor row.
     */
    public static void deleteMonitor(String[] resourceIds, Properties props, String resourceType)
    {
        String typeId = com.adventnet.appmanager.util.Constants.getTypeId(resourceType);
        for (String id : resourceIds)
        {
            try
            {
                long resourceId = Long.parseLong(id.trim());
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PARENTCHILDMAPPER WHERE CHILDID=" + resourceId + " OR PARENTID=" + resourceId);//No I18N
                FaultUtil.deleteAlertsForResource(String.valueOf(resourceId));
                if (typeId != null && DBUtil.isTableExists("AM_ARGS_" + typeId))//No I18N
                {
                    AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ARGS_" + typeId + " WHERE RESOURCEID=" + resourceId);//No I18N
                }
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ManagedObject WHERE RESOURCEID=" + resourceId);//No I18N
            }
            catch (Exception e)
            {
                AMLog.debug("DataCollectionDBUtil : deleteMonitor " + id + " : " + e.getMessage());//No I18N
            }
        }
    }
}
