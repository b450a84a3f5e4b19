package com.adventnet.appmanager.fault;

import java.sql.PreparedStatement;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

/**
 * How many polls in a row must break a threshold before the alarm is raised, per monitor or
 * monitor group and attribute (AM_RETRIES_CONFIG: ID, ATTRIBUTEID, ISGROUP, RETRIES).
 */
public class RetriesConfigUtil
{
    public static void deleteRetriesDetails(long id, int attributeId, boolean isGroup)
    {
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_RETRIES_CONFIG WHERE ID=? AND ATTRIBUTEID=? AND ISGROUP=?");//No I18N
            ps.setLong(1, id);
            ps.setInt(2, attributeId);
            ps.setBoolean(3, isGroup);
            AMConnectionPool.executeUpdateStmt(ps);
        }
        catch (Exception e)
        {
            AMLog.logAlarmTemplateInfo("RetriesConfigUtil : deleteRetriesDetails " + id + "_" + attributeId + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
