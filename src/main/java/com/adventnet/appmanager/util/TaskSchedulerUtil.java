package com.adventnet.appmanager.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

/**
 * The notification thresholds of the scheduled checks (AM_TASK_SCHEDULER: TASKID, MODULE, VALUE,
 * STATUS): days before the licence expires, or percent of the monitor limit, each SCHEDULED until
 * its notification goes out and COMPLETED after.
 */
public class TaskSchedulerUtil
{
    public enum TASK_SCHEDULER_MODULE { License_Expiry_Notification, Monitor_Limit_Notification }

    public enum TASK_SCHEDULER_STATUS { SCHEDULED, COMPLETED }

    /** The module's thresholds in that status: task id to threshold value. */
    public static HashMap<String, String> getTaskSchedulerDetails(TASK_SCHEDULER_MODULE module, TASK_SCHEDULER_STATUS status)
    {
        HashMap<String, String> details = new HashMap<String, String>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT TASKID, VALUE FROM AM_TASK_SCHEDULER WHERE MODULE=? AND STATUS=?");//No I18N
            ps.setString(1, module.name());
            ps.setString(2, status.name());
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next())
            {
                details.put(rs.getString(1), rs.getString(2));
            }
        }
        catch (Exception e)
        {
            AMLog.debug("TaskSchedulerUtil : getTaskSchedulerDetails " + module + " : " + e.getMessage());//No I18N
        }
        finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return details;
    }

    /** Sets the status of the module's threshold of that value. */
    public static void updateTaskSchedulerStatus(long value, TASK_SCHEDULER_MODULE module, TASK_SCHEDULER_STATUS status)
    {
        try
        {
            DBUtil.update("UPDATE AM_TASK_SCHEDULER SET STATUS=? WHERE MODULE=? AND VALUE=?", status.name(), module.name(), value);//No I18N
        }
        catch (Exception e)
        {
            AMLog.debug("TaskSchedulerUtil : updateTaskSchedulerStatus " + module + " " + value + " : " + e.getMessage());//No I18N
        }
    }
}
