// Stands in for the self-service product's schedules (com.calvodex.adssp.server.scheduler.SchedulerHandler): a schedule's settings are
// its row of SSPScheduler (SCHEDULE_ID, SCHEDULE_NAME, DOMAIN_NAME, POLICY_ID, TASK_INPUT json ...), read through the data
// layer.
package com.calvodex.adssp.server.scheduler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import org.json.JSONObject;

public class SchedulerHandler {
    private static final SchedulerHandler INSTANCE = new SchedulerHandler();

    public static SchedulerHandler getInstance() {
        return INSTANCE;
    }

    private static Row row(Long scheduleId) throws Exception {
        DataObject d = DataAccess.get("SSPScheduler", new Criteria(Column.getColumn("SSPScheduler", "SCHEDULE_ID"), scheduleId, 0));
        return d.isEmpty() ? null : d.getFirstRow("SSPScheduler");
    }

    /** The schedule's TASK_INPUT as an object; empty when none. */
    public static JSONObject getSchedulerDefaultTaskInputs(Long scheduleId) throws Exception {
        Row r = row(scheduleId);
        return r == null || r.get("TASK_INPUT") == null ? new JSONObject() : new JSONObject(r.get("TASK_INPUT").toString());
    }

    /** Puts the schedule's other columns into props. */
    public static void getSchedulerProps(Long scheduleId, JSONObject props) throws Exception {
        getSchedulerProps(scheduleId, props, false);
    }

    public static void getSchedulerProps(Long scheduleId, JSONObject props, boolean withDomains) throws Exception {
        Row r = row(scheduleId);
        if (r == null) {
            return;
        }
        for (String c : r.getColumns()) {
            if (!"TASK_INPUT".equals(c) && r.get(c) != null) {
                props.put(c, r.get(c));
            }
        }
    }

    public static void deleteScheduleDomainMapping(Long scheduleId) throws Exception {
        DataAccess.delete("SSPSchedulerDomainMapping", new Criteria(Column.getColumn("SSPSchedulerDomainMapping", "SCHEDULE_ID"), scheduleId, 0));
    }
}
