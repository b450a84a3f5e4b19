/*
 * Builds a task-engine schedule by hand over a JDBC connection. It creates a task, an hourly
 * Periodic schedule, a disabled Scheduled_Task and one Task_Input due five hours and one minute
 * ago. It also adds two audit rows for that input, one PROCESSING and one COMPLETED. After one
 * checkSchedulerStatus call, the input must have moved forward by whole hours to within the next
 * hour. Exactly one SKIPPED audit row must exist, and the COMPLETED row must remain.
 */
package com.adventnet.sym.adsm.common.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.Sql.exec;
import static testutil.Sql.insert;
import static testutil.Sql.value;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.taskengine.util.PersistenceUtil;

import java.sql.Connection;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/** A run left PROCESSING by a stop is marked SKIPPED and its schedule moved to its next time after now. */
class ScheduleHandlerTest {

    @Test
    void stuckRunIsSkippedAndRescheduledAfterNow() throws Exception {
        PersistenceUtil.getPoolID("ScheduleHandlerTestPool");
        long hour = 3600_000L;
        // Five hours and one minute back: with a one-hour period the first slot after now is
        // stuckAt + 6 h, about 59 minutes ahead, inside the window asserted later.
        long stuckAt = System.currentTimeMillis() - 5 * hour - 60_000L;
        long scheduleId;
        long instanceId;
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            // insert returns the generated key of the named column, which links the rows that
            // follow.
            long taskId = insert(c, "INSERT INTO TaskEngine_Task (TASK_NAME, CLASS_NAME) VALUES (?, ?)", "task_id",
                    "ScheduleHandlerTest" + System.nanoTime(), "none.NoTask");
            scheduleId = insert(c, "INSERT INTO Schedule (SCHEDULE_NAME) VALUES (?)", "schedule_id", "ScheduleHandlerTest");
            exec(c, "INSERT INTO Periodic (SCHEDULE_ID, TIME_PERIOD, UNIT_OF_TIME) VALUES (?, 1, 'Hours')", scheduleId);
            // disabled in the engine, so only ScheduleHandler touches it
            exec(c, "INSERT INTO Scheduled_Task (SCHEDULE_ID, TASK_ID, ADMIN_STATUS) VALUES (?, ?, 4)", scheduleId, taskId);
            instanceId = insert(c, "INSERT INTO Task_Input (SCHEDULE_ID, TASK_ID, SCHEDULE_TIME) VALUES (?, ?, ?)", "instance_id",
                    scheduleId, taskId, new Timestamp(stuckAt));
            exec(c, "INSERT INTO Schedule_Audit (SCHEDULE_ID, TASK_INPUT_ID, TASK_EXECUTION_STATUS) VALUES (?, ?, 'PROCESSING')", scheduleId, instanceId);
            exec(c, "INSERT INTO Schedule_Audit (SCHEDULE_ID, TASK_INPUT_ID, TASK_EXECUTION_STATUS) VALUES (?, ?, 'COMPLETED')", scheduleId, instanceId);
        }
        try {
            ScheduleHandler.checkSchedulerStatus();

            long next = ((Timestamp) value("SELECT SCHEDULE_TIME FROM Task_Input WHERE INSTANCE_ID = ?", instanceId)).getTime();
            long now = System.currentTimeMillis();
            // The five-second slack below now allows for time passing between the handler's
            // reschedule and this read.
            assertTrue(next > now - 5_000L && next <= now + hour, "next run " + new Timestamp(next));
            // A zero remainder shows the new time was reached by adding whole periods to the old
            // one, not by taking now plus one hour.
            assertEquals(0, (next - stuckAt) % hour, "steps of the period");
            assertEquals(1L, (long) value("SELECT COUNT(*) FROM Schedule_Audit WHERE TASK_INPUT_ID = ? AND TASK_EXECUTION_STATUS = 'SKIPPED'", instanceId));
            assertEquals(1L, (long) value("SELECT COUNT(*) FROM Schedule_Audit WHERE TASK_INPUT_ID = ? AND TASK_EXECUTION_STATUS = 'COMPLETED'", instanceId));
        } finally {
            try (Connection c = RelationalAPI.getInstance().getConnection()) {
                exec(c, "DELETE FROM Schedule_Audit WHERE SCHEDULE_ID = ?", scheduleId);
                exec(c, "DELETE FROM Schedule WHERE SCHEDULE_ID = ?", scheduleId);
            }
        }
    }
}
