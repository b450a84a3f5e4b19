package com.adventnet.appmanager.availability.util;

import java.sql.PreparedStatement;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;

/**
 * Records the time the server was down (from its last recorded stop, AM_GLOBALCONFIG
 * "am.server.shutdown.time", to this start) in AM_SERVER_DOWNTIME (STARTTIME, ENDTIME), so that
 * reports can leave it out.
 */
public class DowntimeInsertionUtil
{
    public static void insertDowntime()
    {
        String stopTime = DBUtil.getGlobalConfigValuesFromDB("am.server.shutdown.time");//No I18N
        if (stopTime == null)
        {
            return;
        }
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_SERVER_DOWNTIME (STARTTIME, ENDTIME) VALUES (?,?)");//No I18N
            ps.setLong(1, Long.parseLong(stopTime.trim()));
            ps.setLong(2, System.currentTimeMillis());
            AMConnectionPool.executeUpdateStmt(ps);
            DBUtil.deleteGlobalConfigValue("am.server.shutdown.time");//No I18N
        }
        catch (Exception e)
        {
            AMLog.debug("DowntimeInsertionUtil : insertDowntime : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
