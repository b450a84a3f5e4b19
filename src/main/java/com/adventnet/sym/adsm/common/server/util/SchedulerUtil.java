/*
 * Looks up and edits task engine schedule rows through DataAccess. Each change reads the matching
 * rows into a DataObject, sets columns on every row, marks each with updateRow, and writes back
 * with DataAccess.update only when rows were found. Enabling and disabling writes the same
 * ADMIN_STATUS to Scheduled_Task and Task_Input. Re-timing writes Periodic and then moves
 * Task_Input.SCHEDULE_TIME. Most methods log and swallow database errors, returning null, false or
 * an empty result; updateTime and getScheduledReportsDetails throw instead.
 */
package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.util.ScheduleUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads and changes the task engine's schedules (Schedule, Periodic, Scheduled_Task,
 * Task_Input, TaskEngine_Task): enabling, disabling and re-timing them.
 */
public class SchedulerUtil
{
    private static final Logger LOGGER = Logger.getLogger(SchedulerUtil.class.getName());
    /** Scheduled_Task / Task_Input ADMIN_STATUS of an enabled and a disabled schedule. */
    public static final int ADMIN_STATUS_ENABLE = 3;
    public static final int ADMIN_STATUS_DISABLE = 4;

    private SchedulerUtil()
    {
    }

    /** The TASK_ID of the task of that name, or null. */
    public static Long getTaskID(String taskName)
    {
        try
        {
            DataObject dobj = DataAccess.get("TaskEngine_Task", new Criteria(Column.getColumn("TaskEngine_Task", "TASK_NAME"), taskName, 0));
            // Null comes back both when no task has the name and when the lookup fails; with
            // several matches the first row's id is taken.
            if (!dobj.isEmpty())
            {
                return toLong(dobj.getFirstValue("TaskEngine_Task", "TASK_ID"));
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to find task " + taskName, e);
        }
        return null;
    }

    /** Enables ("Enable") or disables (anything else) the schedule. */
    public static void enableDisableScheduler(Long scheduleId, String status)
    {
        ArrayList<Long> ids = new ArrayList<Long>();
        ids.add(scheduleId);
        // Wrapping the id lets the single and the list forms share one update path.
        enableDisableScheduler(ids, status);
    }

    public static void enableDisableScheduler(ArrayList<Long> scheduleIds, String status)
    {
        if (scheduleIds == null || scheduleIds.isEmpty())
        {
            return;
        }
        // Only "Enable", in any case, enables; any other text, null included, disables. E.g.
        // "enable" gives 3 and "Disabled" gives 4.
        int adminStatus = "Enable".equalsIgnoreCase(status) ? ADMIN_STATUS_ENABLE : ADMIN_STATUS_DISABLE;
        try
        {
            // Scheduled_Task is written before Task_Input is read, and an exception ends the loop
            // and is only logged, so a failure on the second table leaves the first already
            // changed.
            for (String table : new String[]{"Scheduled_Task", "Task_Input"})
            {
                DataObject dobj = DataAccess.get(table, new Criteria(Column.getColumn(table, "SCHEDULE_ID"), scheduleIds.toArray(), 8));
                Iterator rows = dobj.getRows(table);
                while (rows.hasNext())
                {
                    Row row = (Row) rows.next();
                    row.set("ADMIN_STATUS", adminStatus);
                    dobj.updateRow(row);
                }
                // No update is issued when nothing matched, so unknown ids change nothing.
                if (!dobj.isEmpty())
                {
                    DataAccess.update(dobj);
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to " + status + " schedules " + scheduleIds, e);
        }
    }

    /** "Enabled" or "Disabled", or null when the schedule is unknown. */
    public static String getStatus(Long scheduleId)
    {
        try
        {
            DataObject dobj = DataAccess.get("Scheduled_Task", new Criteria(Column.getColumn("Scheduled_Task", "SCHEDULE_ID"), scheduleId, 0));
            if (!dobj.isEmpty())
            {
                Object status = dobj.getFirstValue("Scheduled_Task", "ADMIN_STATUS");
                // A null ADMIN_STATUS, or any value other than 3, reads as "Disabled". A
                // non-numeric value throws inside the try, and the method then returns null.
                return status != null && Integer.parseInt(status.toString()) == ADMIN_STATUS_ENABLE ? "Enabled" : "Disabled";
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to read schedule " + scheduleId, e);
        }
        return null;
    }

    /** The schedule's period split into "hour" and "minute" (Longs); empty when unknown. */
    public static Properties getTimePeriod(Long scheduleId)
    {
        Properties period = new Properties();
        try
        {
            DataObject dobj = DataAccess.get("Periodic", new Criteria(Column.getColumn("Periodic", "SCHEDULE_ID"), scheduleId, 0));
            if (!dobj.isEmpty())
            {
                Row row = dobj.getFirstRow("Periodic");
                // The period is normalized to whole minutes before splitting. E.g. 2 "Days" gives
                // 2880 minutes, so hour 48 and minute 0; 90 "Seconds" gives 1 minute. A null
                // TIME_PERIOD counts as 0.
                long minutes = toMinutes(toLong(row.get("TIME_PERIOD")), (String) row.get("UNIT_OF_TIME"));
                period.put("hour", minutes / 60);
                period.put("minute", minutes % 60);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to read the period of schedule " + scheduleId, e);
        }
        return period;
    }

    /**
     * Units compare case-insensitively. A null or unlisted unit, "Minutes" included, is taken as
     * minutes. Seconds are truncated by integer division, e.g. 119 seconds gives 1.
     */
    private static long toMinutes(Long period, String unit)
    {
        long value = period == null ? 0L : period;
        if (unit == null)
        {
            return value;
        }
        switch (unit.toLowerCase())
        {
            case "seconds":
                return value / 60;
            case "hours":
                return value * 60;
            case "days":
                return value * 24 * 60;
            default:
                return value;
        }
    }

    /**
     * Seconds are converted directly so they are not lost in toMinutes' truncation: 30 "Seconds"
     * gives 30000 ms, not 0. 2 "Hours" gives 120 * 60000 = 7200000.
     */
    private static long toMillis(long period, String unit)
    {
        if (unit != null && unit.equalsIgnoreCase("seconds"))
        {
            return period * 1000L;
        }
        return toMinutes(period, unit) * 60000L;
    }

    /**
     * Sets the period (TIME_PERIOD in UNIT_OF_TIME) of the schedules in SCHEDULE_ID (Long[]) and
     * moves their next run to one period from now.
     */
    public static void updatePeriodicScheduler(HashMap props)
    {
        Object ids = props.get("SCHEDULE_ID");
        // A single id, not given as an array, is wrapped in a one-element array.
        Object[] scheduleIds = ids instanceof Object[] ? (Object[]) ids : new Object[]{ids};
        // TIME_PERIOD is required and must be numeric; it is read before the try, so a missing or
        // bad value throws to the caller.
        long period = toLong(props.get("TIME_PERIOD"));
        // When UNIT_OF_TIME is absent, "Minutes" is stored and taken as minutes by toMinutes.
        String unit = props.get("UNIT_OF_TIME") != null ? props.get("UNIT_OF_TIME").toString() : "Minutes";
        if (scheduleIds.length == 0)
        {
            return;
        }
        try
        {
            DataObject periodic = DataAccess.get("Periodic", new Criteria(Column.getColumn("Periodic", "SCHEDULE_ID"), scheduleIds, 8));
            Iterator rows = periodic.getRows("Periodic");
            while (rows.hasNext())
            {
                Row row = (Row) rows.next();
                row.set("TIME_PERIOD", period);
                row.set("UNIT_OF_TIME", unit);
                periodic.updateRow(row);
            }
            if (!periodic.isEmpty())
            {
                DataAccess.update(periodic);
            }
            // The next run counts from now, not from the old schedule time. E.g. 15 Minutes puts
            // every matching Task_Input row at now plus 900000 ms, with one shared timestamp for
            // all the schedules.
            Timestamp next = new Timestamp(System.currentTimeMillis() + toMillis(period, unit));
            // Periodic is already written here, so a failure from this point leaves the new period
            // with the old run time.
            DataObject inputs = DataAccess.get("Task_Input", new Criteria(Column.getColumn("Task_Input", "SCHEDULE_ID"), scheduleIds, 8));
            Iterator inputRows = inputs.getRows("Task_Input");
            while (inputRows.hasNext())
            {
                Row row = (Row) inputRows.next();
                row.set("SCHEDULE_TIME", next);
                inputs.updateRow(row);
            }
            if (!inputs.isEmpty())
            {
                DataAccess.update(inputs);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to update the period of schedules", e);
        }
    }

    /**
     * Sets the next run of the schedule from its Periodic data (in periodicDO) counted from time.
     */
    public static void updateTime(DataObject periodicDO, Long scheduleId, long time) throws Exception
    {
        // The next time comes from the caller's periodicDO, so it must already hold the schedule's
        // Periodic row; a null result changes no row.
        Long next = ScheduleUtil.calculateNextScheduleTime(periodicDO, time, true);
        if (next == null)
        {
            return;
        }
        // Every Task_Input row of the schedule gets the same timestamp; an empty result writes
        // nothing.
        DataObject inputs = DataAccess.get("Task_Input", new Criteria(Column.getColumn("Task_Input", "SCHEDULE_ID"), scheduleId, 0));
        Iterator rows = inputs.getRows("Task_Input");
        while (rows.hasNext())
        {
            Row row = (Row) rows.next();
            row.set("SCHEDULE_TIME", new Timestamp(next));
            inputs.updateRow(row);
        }
        if (!inputs.isEmpty())
        {
            DataAccess.update(inputs);
        }
    }

    /**
     * The reports an object update schedule runs: "reportIDS", a list of {report_id, unique_id},
     * from the comma-separated REPORT_IDS input of the schedule's task.
     */
    public static Hashtable getScheduledReportsDetails(Long scheduleId) throws Exception
    {
        Hashtable details = new Hashtable();
        ArrayList<Hashtable> reports = new ArrayList<Hashtable>();
        DataObject inputs = DataAccess.get("Task_Input", new Criteria(Column.getColumn("Task_Input", "SCHEDULE_ID"), scheduleId, 0));
        if (!inputs.isEmpty())
        {
            // Only the first Task_Input row's INSTANCE_ID is used, and only the first matching
            // REPORT_IDS value is read.
            Object instanceId = inputs.getFirstValue("Task_Input", "INSTANCE_ID");
            Criteria crit = new Criteria(Column.getColumn("Default_Task_Input", "INSTANCE_ID"), instanceId, 0)
                .and(new Criteria(Column.getColumn("Default_Task_Input", "VARIABLE_NAME"), "REPORT_IDS", 0));
            DataObject vars = DataAccess.get("Default_Task_Input", crit);
            if (!vars.isEmpty())
            {
                Object value = vars.getFirstValue("Default_Task_Input", "VARIABLE_VALUE");
                int uniqueId = 1;
                // Blank pieces are skipped and unique_id counts only the kept ones from 1, so
                // "5,,7 " gives {5,1} and {7,2}. A non-numeric piece makes Integer.valueOf throw
                // to the caller.
                for (String id : String.valueOf(value).split(","))
                {
                    if (!id.trim().isEmpty())
                    {
                        Hashtable report = new Hashtable();
                        report.put("report_id", Integer.valueOf(id.trim()));
                        report.put("unique_id", uniqueId++);
                        reports.add(report);
                    }
                }
            }
        }
        // reportIDS is always set; it is an empty list when the schedule, its input or the value
        // is missing.
        details.put("reportIDS", reports);
        return details;
    }

    /** When the file update scheduler last ran, as a date text, or "-". */
    public static Object getLastFileUpdateTime()
    {
        String last = ADSMPersUtil.getSyMParameter("LastFileUpdateScheduler");
        if (last == null || last.trim().isEmpty())
        {
            return "-";
        }
        // The stored text is parsed as a long for TimeUtil.formatDate; non-numeric text also gives
        // "-".
        try
        {
            return TimeUtil.formatDate(Long.valueOf(last.trim()));
        }
        catch (NumberFormatException e)
        {
            return "-";
        }
    }

    /** Sets the ADMIN_STATUS (3 enable, 4 disable) of the NetApp event file copy schedules. */
    public static boolean toggleNetappEvtFileCopyScheduleTask(int adminStatus)
    {
        try
        {
            // Collects the TASK_IDs of the matching tasks, then maps them to SCHEDULE_IDs through
            // Scheduled_Task.
            DataObject tasks = DataAccess.get("TaskEngine_Task", new Criteria(Column.getColumn("TaskEngine_Task", "CLASS_NAME"), "*NetAppEvtFileCopyTask", 2));
            if (tasks.isEmpty())
            {
                return false;
            }
            ArrayList<Object> taskIds = new ArrayList<Object>();
            Iterator rows = tasks.getRows("TaskEngine_Task");
            while (rows.hasNext())
            {
                taskIds.add(((Row) rows.next()).get("TASK_ID"));
            }
            ArrayList<Long> scheduleIds = new ArrayList<Long>();
            DataObject scheduled = DataAccess.get("Scheduled_Task", new Criteria(Column.getColumn("Scheduled_Task", "TASK_ID"), taskIds.toArray(), 8));
            Iterator schRows = scheduled.getRows("Scheduled_Task");
            while (schRows.hasNext())
            {
                scheduleIds.add(toLong(((Row) schRows.next()).get("SCHEDULE_ID")));
            }
            // false means no task or no schedule matched. After enableDisableScheduler is called
            // the result is true, though that method only logs its own failures.
            if (scheduleIds.isEmpty())
            {
                return false;
            }
            // Only 3 enables; any other value, not only 4, disables.
            enableDisableScheduler(scheduleIds, adminStatus == ADMIN_STATUS_ENABLE ? "Enable" : "Disable");
            return true;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to toggle the NetApp event file copy schedule", e);
            return false;
        }
    }

    private static Long toLong(Object value)
    {
        // The text form is parsed, so any numeric type or numeric string works. Null passes
        // through, and non-numeric text throws NumberFormatException.
        return value == null ? null : Long.valueOf(value.toString());
    }
}
