/*
 * Inserts rows into the task engine's tables: a task naming AUDWeeklySchedulerTask, a seven-day
 * periodic schedule, the scheduled-task link, and one task input that fell due a second ago. It
 * then starts the Scheduler and waits for that input's Schedule_Audit status to reach COMPLETED.
 * It checks that a ReportLogger message carries both the schedule id and the instance id, and that
 * the input's SCHEDULE_TIME moved to about a week from now. Afterwards the scheduler is stopped,
 * the handler removed and the schedule row deleted.
 */
package com.adventnet.sym.adsm.auditing.server.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.Sql.exec;
import static testutil.Sql.insert;
import static testutil.Sql.value;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.taskengine.Scheduler;
import com.adventnet.taskengine.util.PersistenceUtil;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/** The weekly task, scheduled in the task engine's tables, is run when due with its context and moved a week on. */
class AUDWeeklySchedulerTaskTest {

    @Test
    void runsWhenDueAndIsMovedToItsNextWeek() throws Exception {
        // Set before Scheduler.start, so it is already in place when the scheduler starts.
        System.setProperty("taskengine.poll.millis", "200");
        // Copy-on-write because the handler appends from whichever thread logs while the assertion
        // streams the list on the test thread.
        List<String> logged = new CopyOnWriteArrayList<>();
        Handler capture = new Handler() {
            @Override
            public void publish(LogRecord r) {
                logged.add(r.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // held here: the logging framework keeps loggers only weakly, and a collected one would lose the handler
        Logger reportLogger = Logger.getLogger("ReportLogger");
        reportLogger.addHandler(capture);
        // The pool id fills the task input's POOL_ID.
        Long poolId = PersistenceUtil.getPoolID("AUDWeeklyTestPool");
        long scheduleId;
        long instanceId;
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            // Each insert yields the generated key of the named column, which links the rows that
            // follow.
            long taskId = insert(c, "INSERT INTO TaskEngine_Task (TASK_NAME, CLASS_NAME) VALUES (?, ?)", "task_id",
                    "AUDWeeklyTest" + System.nanoTime(), AUDWeeklySchedulerTask.class.getName());
            scheduleId = insert(c, "INSERT INTO Schedule (SCHEDULE_NAME) VALUES (?)", "schedule_id", "AUDWeeklyTest");
            exec(c, "INSERT INTO Periodic (SCHEDULE_ID, TIME_PERIOD, UNIT_OF_TIME) VALUES (?, 7, 'Days')", scheduleId);
            exec(c, "INSERT INTO Scheduled_Task (SCHEDULE_ID, TASK_ID, ADMIN_STATUS) VALUES (?, ?, 3)", scheduleId, taskId);
            // Due one second in the past, so the input is ready as soon as the scheduler looks.
            instanceId = insert(c, "INSERT INTO Task_Input (SCHEDULE_ID, TASK_ID, SCHEDULE_TIME, POOL_ID) VALUES (?, ?, ?, ?)", "instance_id",
                    scheduleId, taskId, new Timestamp(System.currentTimeMillis() - 1000), poolId);
        }
        try {
            Scheduler.getInstance().start();
            String status = null;
            // Up to 100 checks, 100 ms apart, which is about ten seconds, stopping once the audit
            // row reads COMPLETED.
            for (int i = 0; i < 100 && !"COMPLETED".equals(status); i++) {
                Thread.sleep(100);
                status = value("SELECT TASK_EXECUTION_STATUS FROM Schedule_Audit WHERE TASK_INPUT_ID = ?", instanceId);
            }
            assertEquals("COMPLETED", status);
            // The message must contain "scheduleId:" with the schedule id and end with
            // "InstanceId: " and the instance id. All captured messages are shown if it fails.
            assertTrue(logged.stream().anyMatch(m -> m.contains("scheduleId:" + scheduleId) && m.endsWith("InstanceId: " + instanceId)), logged.toString());
            Timestamp next = value("SELECT SCHEDULE_TIME FROM Task_Input WHERE INSTANCE_ID = ?", instanceId);
            // A week is 7 × 24 × 3600 × 1000 = 604,800,000 ms. The new SCHEDULE_TIME must fall
            // within a minute of now plus that.
            long week = 7L * 24 * 3600 * 1000;
            assertTrue(Math.abs(next.getTime() - (System.currentTimeMillis() + week)) < 60_000L, String.valueOf(next));
        } finally {
            // The scheduler is stopped before the schedule is deleted, so it is no longer running
            // when its rows go.
            Scheduler.getInstance().shutdown();
            reportLogger.removeHandler(capture);
            try (Connection c = RelationalAPI.getInstance().getConnection()) {
                exec(c, "DELETE FROM Schedule WHERE SCHEDULE_ID = ?", scheduleId);
            }
        }
    }
}
