/*
 * Runs the scheduled unlock task once against rows the test writes itself and checks which user it
 * reports. One schedule is mapped to one domain, and the users are set up so that only one should
 * qualify. The first user is in that domain with a lockout time. The second is in it with lockout
 * time 0. The third has a lockout time but sits in a domain whose name only adds a leading x. The
 * task is called directly with a context built by reflection, and the finally block removes the
 * setup's rows and the report rows found by the same id.
 */
package com.adventnet.sym.adsm.common.server.taskengine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.persistence.Row;
import com.adventnet.taskengine.TaskContext;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * The scheduled unlock reports, for each domain of the schedule, exactly the domain's users whose lockout time is set, under the
 * schedule; the unlock itself needs a domain controller.
 */
class LockedOutTaskTest {

    @Test
    void reportsTheLockedOutUsersOfTheScheduledDomain() throws Exception {
        DataLayerDb.start();
        // For a non-negative nanoTime the id falls in [1000000000, 2000000000). For example,
        // 12345678901234 gives 678901234 + 1000000000 = 1678901234. Each test class adds its own
        // offset so their rows keep apart, and the same id serves as schedule id and policy id.
        long id = System.nanoTime() % 1000000000L + 1000000000L;
        String domain = "lo" + id + ".local";
        try {
            HandlerCall.sql("INSERT INTO SSPScheduler (SCHEDULE_ID, SCHEDULE_NAME, POLICY_ID, TASK_INPUT) VALUES (" + id + ", 'unlock', " + id
                    + ", '{\"UpdateDashBoard\":\"false\"}')",
                    "INSERT INTO SSPSchedulerDomainMapping (SCHEDULE_ID, DOMAIN_NAME) VALUES (" + id + ", '" + domain + "')",
                    "INSERT INTO ADSMUserGeneralDetails (OBJECT_GUID, SAM_ACCOUNT_NAME, DOMAIN_NAME, LOCKOUT_TIME) VALUES ('" + id + "a', 'locked', '"
                    + domain + "', 133500000000000000), ('" + id + "b', 'free', '" + domain + "', 0), ('" + id + "c', 'other', 'x" + domain
                    + "', 133500000000000000)");
            // setAccessible lets the test call this constructor whatever its access; the test's id
            // goes in as the context's second value.
            Constructor<TaskContext> c = TaskContext.class.getDeclaredConstructor(Long.class, Long.class, Long.class, String.class, Row.class, List.class);
            c.setAccessible(true);

            new LockedOutTask().executeTask(c.newInstance(1L, id, 1L, "default", null, null));

            // Exactly one row is expected: report id 1, the schedule's domain and the locked
            // user's guid. Neither the user with lockout 0 nor the user of the x-prefixed domain
            // may appear.
            assertEquals(Arrays.asList("1|" + domain + "|" + id + "a"), HandlerCall.sql("SELECT g.REPORT_ID || '|' || g.DOMAIN_NAME || '|' || u.OBJECT_GUID"
                    + " FROM SSPReportGeneration g JOIN SSPReportGenerationUsers u ON u.GENERATION_ID = g.GENERATION_ID WHERE g.SCHEDULE_ID = " + id));
        } finally {
            // Report users are deleted before their report rows, because the first delete finds
            // them through SSPReportGeneration. LIKE with id followed by _ matches exactly the
            // three one-letter suffixes a, b and c.
            HandlerCall.sql("DELETE FROM SSPReportGenerationUsers WHERE GENERATION_ID IN (SELECT GENERATION_ID FROM SSPReportGeneration WHERE SCHEDULE_ID = " + id + ")",
                    "DELETE FROM SSPReportGeneration WHERE SCHEDULE_ID = " + id, "DELETE FROM SSPSchedulerDomainMapping WHERE SCHEDULE_ID = " + id,
                    "DELETE FROM SSPScheduler WHERE SCHEDULE_ID = " + id, "DELETE FROM ADSMUserGeneralDetails WHERE OBJECT_GUID LIKE '" + id + "_'");
        }
    }
}
