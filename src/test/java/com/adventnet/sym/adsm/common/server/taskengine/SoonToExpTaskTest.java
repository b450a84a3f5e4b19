/*
 * Checks what the soon-to-expire task does when the licence gives only the free edition. It writes
 * a schedule with one domain, a notify setting and a 7-day notice. It queues an asynchronous run
 * of the same task for that schedule through the scheduler, then calls the task directly. The
 * assertions require no report rows for the schedule and the queued run's Task_Input row still in
 * place. The finally block deletes the queued run and every row written for the schedule.
 */
package com.adventnet.sym.adsm.common.server.taskengine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.persistence.Row;
import com.adventnet.taskengine.Scheduler;
import com.adventnet.taskengine.TaskContext;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * The soon-to-expire notice is not part of the free edition without the password self-service module (the licence here): the
 * run is handed to the free edition's task, which generates no report and leaves the schedule's queued run alone.
 */
class SoonToExpTaskTest {

    @Test
    void theFreeEditionSendsNoNotice() throws Exception {
        DataLayerDb.start();
        long id = System.nanoTime() % 1000000000L + 5000000000L;
        // queued stays null if scheduling fails. The cleanup's INSTANCE_ID = null then matches no
        // row instead of deleting something else.
        Long queued = null;
        try {
            HandlerCall.sql("INSERT INTO SSPScheduler (SCHEDULE_ID, SCHEDULE_NAME, TASK_INPUT) VALUES (" + id + ", 'notice', '{\"UpdateDashBoard\":\"false\"}')",
                    "INSERT INTO SSPSchedulerDomainMapping (SCHEDULE_ID, DOMAIN_NAME) VALUES (" + id + ", 'se" + id + ".local')",
                    "INSERT INTO SSPExpiryNotifySettings (SCHEDULE_ID, NOTIFY_TYPE_ID) VALUES (" + id + ", 1)",
                    "INSERT INTO SSPExpiryNotifyDays (SCHEDULE_ID, DAYS_BEFORE_EXPIRY) VALUES (" + id + ", 7)");
            Properties inputs = new Properties();
            inputs.setProperty("SCHEDULE_ID", String.valueOf(id));
            // The queued run's inputs carry the schedule id, so it belongs to the same schedule as
            // the direct call below.
            queued = Scheduler.getInstance().executeAsynchronously(SoonToExpTask.class.getName(), 86400000L, inputs, null, -1);
            Constructor<TaskContext> c = TaskContext.class.getDeclaredConstructor(Long.class, Long.class, Long.class, String.class, Row.class, List.class);
            c.setAccessible(true);

            new SoonToExpTask().executeTask(c.newInstance(1L, id, 1L, "default", null, null));

            assertEquals(Arrays.asList("0"), HandlerCall.sql("SELECT count(*) FROM SSPReportGeneration WHERE SCHEDULE_ID = " + id));
            // Count 1 shows that the handed-over run did not remove or consume the schedule's
            // queued run.
            assertEquals(Arrays.asList("1"), HandlerCall.sql("SELECT count(*) FROM Task_Input WHERE INSTANCE_ID = " + queued));
        } finally {
            HandlerCall.sql("DELETE FROM Task_Input WHERE INSTANCE_ID = " + queued, "DELETE FROM SSPReportGeneration WHERE SCHEDULE_ID = " + id,
                    "DELETE FROM SSPSchedulerDomainMapping WHERE SCHEDULE_ID = " + id, "DELETE FROM SSPScheduler WHERE SCHEDULE_ID = " + id,
                    "DELETE FROM SSPExpiryNotifySettings WHERE SCHEDULE_ID = " + id, "DELETE FROM SSPExpiryNotifyDays WHERE SCHEDULE_ID = " + id);
        }
    }
}
