/* Stand-in for the framework class com.adventnet.taskengine.util.PersistenceUtil: reads the task engine's
   tables (Task_Input, Scheduled_Task, Schedule, Periodic, Calendar, ThreadPool) through the data layer. */
package com.adventnet.taskengine.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.taskengine.Scheduler;

import java.util.Iterator;

public class PersistenceUtil {

    /** The Task_Input row of the instance with its Scheduled_Task and Schedule rows. */
    public static DataObject getTaskInputDO(long instanceID) throws DataAccessException {
        DataObject result = new WritableDataObject();
        DataObject input = DataAccess.get("Task_Input", new Criteria(Column.getColumn("Task_Input", "INSTANCE_ID"), Long.valueOf(instanceID), QueryConstants.EQUAL));
        Row inputRow = copyRows(input, "Task_Input", result);
        if (inputRow != null && inputRow.get("SCHEDULE_ID") != null) {
            Criteria crit = new Criteria(Column.getColumn("Scheduled_Task", "SCHEDULE_ID"), inputRow.get("SCHEDULE_ID"), QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("Scheduled_Task", "TASK_ID"), inputRow.get("TASK_ID"), QueryConstants.EQUAL));
            copyRows(DataAccess.get("Scheduled_Task", crit), "Scheduled_Task", result);
            copyRows(DataAccess.get("Schedule", new Criteria(Column.getColumn("Schedule", "SCHEDULE_ID"), inputRow.get("SCHEDULE_ID"), QueryConstants.EQUAL)), "Schedule", result);
        }
        return result;
    }

    /** The Schedule row, and with its details its Periodic or Calendar row. */
    public static DataObject getSchedule(Long scheduleID, boolean withDetails) throws DataAccessException {
        DataObject result = new WritableDataObject();
        copyRows(DataAccess.get("Schedule", new Criteria(Column.getColumn("Schedule", "SCHEDULE_ID"), scheduleID, QueryConstants.EQUAL)), "Schedule", result);
        if (withDetails) {
            for (String table : new String[]{"Periodic", "Calendar"}) {
                copyRows(DataAccess.get(table, new Criteria(Column.getColumn(table, "SCHEDULE_ID"), scheduleID, QueryConstants.EQUAL)), table, result);
            }
        }
        return result;
    }

    /** POOL_ID of the named thread pool; the pool row is made when it is not there yet. */
    public static Long getPoolID(String poolName) throws Exception {
        return Scheduler.getInstance().getPoolID(poolName);
    }

    private static Row copyRows(DataObject from, String table, DataObject to) throws DataAccessException {
        Row first = null;
        if (from == null || !from.containsTable(table)) {
            return null;
        }
        Iterator it = from.getRows(table);
        while (it.hasNext()) {
            Row row = (Row) it.next();
            if (first == null) {
                first = row;
            }
            to.addRow(row);
        }
        return first;
    }
}
