package com.adventnet.appmanager.util;

import java.sql.PreparedStatement;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

/**
 * Helpers of the dashboards.
 */
public class DashboardUtil
{
    /** "module :: message :: exception" followed by the first lines of the stack trace. */
    public static String generateErrorTraceMessage(String message, Exception e, int lines, String module)
    {
        StringBuilder trace = new StringBuilder(module).append(" :: ").append(message);
        if (e != null)
        {
            trace.append(" :: ").append(e);
            StackTraceElement[] stack = e.getStackTrace();
            for (int i = 0; i < Math.min(lines, stack.length); i++)
            {
                trace.append("\n\tat ").append(stack[i]);
            }
        }
        return trace.toString();
    }

    /**
     * Marks the attribute as shown from data polled on the managed servers, under its parent
     * attribute (AM_DASHBOARD_SYNCED_ATTRIBUTES: PARENTATTRIBUTEID, ATTRIBUTEID).
     */
    public static void addPolledDataSyncedAttributes(int parentAttributeId, int attributeId)
    {
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_DASHBOARD_SYNCED_ATTRIBUTES (PARENTATTRIBUTEID, ATTRIBUTEID) SELECT ?,? WHERE NOT EXISTS (SELECT 1 FROM AM_DASHBOARD_SYNCED_ATTRIBUTES WHERE PARENTATTRIBUTEID=? AND ATTRIBUTEID=?)");//No I18N
            ps.setInt(1, parentAttributeId);
            ps.setInt(2, attributeId);
            ps.setInt(3, parentAttributeId);
            ps.setInt(4, attributeId);
            AMConnectionPool.executeUpdateStmt(ps);
        }
        catch (Exception e)
        {
            AMLog.debug("DashboardUtil : addPolledDataSyncedAttributes " + parentAttributeId + "," + attributeId + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
