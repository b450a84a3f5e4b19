// Stands in for the directory products' schedule switches (com.calvodex.ads.fw.onpremise.scheduler.util.SchedulerUtil):
// the ADMIN_STATUS (3 on, 4 off) of the Task_Input rows of the schedule of that name (Schedule.SCHEDULE_NAME), through
// the data layer.
package com.calvodex.ads.fw.onpremise.scheduler.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;

public class SchedulerUtil {

    private static DataObject inputs(String scheduleName) throws Exception {
        DataObject schedule = DataAccess.get("Schedule", new Criteria(Column.getColumn("Schedule", "SCHEDULE_NAME"), scheduleName, 0));
        if (schedule.isEmpty()) {
            return null;
        }
        return DataAccess.get("Task_Input", new Criteria(Column.getColumn("Task_Input", "SCHEDULE_ID"), schedule.getFirstValue("Schedule", "SCHEDULE_ID"), 0));
    }

    /** The schedule's status, or -1 when it has none. */
    public static int getTaskInputAdminStatus(String scheduleName) throws Exception {
        DataObject inputs = inputs(scheduleName);
        if (inputs == null || inputs.isEmpty()) {
            return -1;
        }
        return ((Number) inputs.getFirstValue("Task_Input", "ADMIN_STATUS")).intValue();
    }

    public static void setTaskInputAdminStatus(String scheduleName, int status) throws Exception {
        DataObject inputs = inputs(scheduleName);
        if (inputs == null || inputs.isEmpty()) {
            throw new IllegalArgumentException("No schedule " + scheduleName);
        }
        Iterator it = inputs.getRows("Task_Input");
        while (it.hasNext()) {
            Row row = (Row) it.next();
            row.set("ADMIN_STATUS", status);
            inputs.updateRow(row);
        }
        DataAccess.update(inputs);
    }
}
