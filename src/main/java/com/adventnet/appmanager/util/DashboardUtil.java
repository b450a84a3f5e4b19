package com.adventnet.appmanager.util;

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
        try
        {
            DBUtil.update("INSERT INTO AM_DASHBOARD_SYNCED_ATTRIBUTES (PARENTATTRIBUTEID, ATTRIBUTEID) SELECT ?,? WHERE NOT EXISTS (SELECT 1 FROM AM_DASHBOARD_SYNCED_ATTRIBUTES WHERE PARENTATTRIBUTEID=? AND ATTRIBUTEID=?)", parentAttributeId, attributeId, parentAttributeId, attributeId);//No I18N
        }
        catch (Exception e)
        {
            AMLog.debug("DashboardUtil : addPolledDataSyncedAttributes " + parentAttributeId + "," + attributeId + " : " + e.getMessage());//No I18N
        }
    }
}
