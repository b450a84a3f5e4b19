package com.adventnet.appmanager.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Locale;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

/**
 * Facts about this installation and small monitor helpers.
 */
public class AppManagerUtil
{
    /** The build number (am.build.number in conf/AMServer.properties). */
    public static String getAPMBuildNumber()
    {
        return IPHandler.getAMServerProperties().getProperty("am.build.number", "0");//No I18N
    }

    /** The country the server is installed in (am.installation.country, else the system's locale). */
    public static String getAPMInstallationCountry()
    {
        String country = IPHandler.getAMServerProperties().getProperty("am.installation.country");//No I18N
        return country != null ? country : Locale.getDefault().getDisplayCountry(Locale.ENGLISH);
    }

    /** Records who added the monitor (the audit log and AM_MONITOR_ADDITION_LOG). */
    public static void logMonitorAdditon(String resourceId, String addedBy)
    {
        AMLog.info("Monitor " + resourceId + " added by " + addedBy);//No I18N
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MONITOR_ADDITION_LOG (RESOURCEID, ADDEDBY, ADDEDTIME) VALUES (?,?,?)");//No I18N
            ps.setLong(1, Long.parseLong(resourceId.trim()));
            ps.setString(2, addedBy);
            ps.setLong(3, System.currentTimeMillis());
            AMConnectionPool.executeUpdateStmt(ps);
        }
        catch (Exception e)
        {
            AMLog.debug("AppManagerUtil : logMonitorAdditon " + resourceId + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /** The INSTANCEID setting of the monitor in AM_ARGS_&lt;type id&gt;, "" when it has none. */
    public static String getInstanceId(String typeId, Object resourceId)
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT " + DBQueryUtil.escapeDBColumn("INSTANCEID") + " FROM AM_ARGS_" + Long.parseLong(typeId.trim()) + " WHERE RESOURCEID=?");//No I18N
            ps.setLong(1, Long.parseLong(String.valueOf(resourceId).trim()));
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next() && rs.getString(1) != null)
            {
                return rs.getString(1);
            }
        }
        catch (Exception e)
        {
            AMLog.debug("AppManagerUtil : getInstanceId " + resourceId + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return "";
    }
}
