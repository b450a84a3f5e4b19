/*
 * Runs the scheduled password reset task once and checks that it reports only the user whose
 * password is older than its settings object allows. One schedule maps to one domain, which has a
 * single password settings object with a 30-day maximum age. Two users point at that object: one
 * set 60 days ago and one set 1 day ago. Password times are written in the directory's time scale
 * through directoryTime, and every row made by the setup or the run is removed afterwards.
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
 * The scheduled reset reports, for each domain of the schedule, the users whose password is older than the maximum age of their
 * password settings object; the reset itself needs a domain controller.
 */
class PwdExpiredTaskTest {

    /**
     * Epoch milliseconds for daysAgo days before now are shifted by a fixed offset and multiplied
     * by 10000, turning milliseconds into 100-nanosecond units. For daysAgo 60 the subtraction is
     * 60 × 86400000 = 5184000000 ms before the shift.
     */
    private static long directoryTime(long daysAgo) {
        return (System.currentTimeMillis() - daysAgo * 86400000L + 11644473600000L) * 10000L;
    }

    @Test
    void reportsTheUsersWhosePasswordIsOlderThanTheirMaximumAge() throws Exception {
        DataLayerDb.start();
        // The offset 2000000000 keeps these ids apart from the other task tests; the id also names
        // the domain and the settings object.
        long id = System.nanoTime() % 1000000000L + 2000000000L;
        String domain = "pe" + id + ".local";
        String pso = "CN=pso" + id;
        try {
            // Multiplication binds before string concatenation, so the maximum age is written as
            // the number 2592000000, 30 days in milliseconds. Against it, the user set 60 days ago
            // is past the age and the user set 1 day ago is not.
            HandlerCall.sql("INSERT INTO SSPScheduler (SCHEDULE_ID, SCHEDULE_NAME, POLICY_ID, TASK_INPUT) VALUES (" + id + ", 'reset', " + id
                    + ", '{\"UpdateDashBoard\":\"false\"}')",
                    "INSERT INTO SSPSchedulerDomainMapping (SCHEDULE_ID, DOMAIN_NAME) VALUES (" + id + ", '" + domain + "')",
                    "INSERT INTO ADSMPasswordSettingObjects (DOMAIN_NAME, DISTINGUISHED_NAME, MAX_PWD_AGE) VALUES ('" + domain + "', '" + pso + "', "
                    + 30 * 86400000L + ")",
                    "INSERT INTO ADSMUserGeneralDetails (OBJECT_GUID, SAM_ACCOUNT_NAME, DOMAIN_NAME, PWD_LAST_SET, RESULTANT_PSO) VALUES ('" + id + "a', 'old', '"
                    + domain + "', " + directoryTime(60) + ", '" + pso + "'), ('" + id + "b', 'recent', '" + domain + "', " + directoryTime(1) + ", '" + pso + "')");
            Constructor<TaskContext> c = TaskContext.class.getDeclaredConstructor(Long.class, Long.class, Long.class, String.class, Row.class, List.class);
            c.setAccessible(true);

            new PwdExpiredTask().executeTask(c.newInstance(1L, id, 1L, "default", null, null));

            // Exactly one row is expected: report id 3, the domain and the guid of the old user
            // only.
            assertEquals(Arrays.asList("3|" + domain + "|" + id + "a"), HandlerCall.sql("SELECT g.REPORT_ID || '|' || g.DOMAIN_NAME || '|' || u.OBJECT_GUID"
                    + " FROM SSPReportGeneration g JOIN SSPReportGenerationUsers u ON u.GENERATION_ID = g.GENERATION_ID WHERE g.SCHEDULE_ID = " + id));
        } finally {
            // Report users go first because their delete reaches them through SSPReportGeneration.
            // The settings object is found by its domain, and the users by id plus one suffix
            // letter.
            HandlerCall.sql("DELETE FROM SSPReportGenerationUsers WHERE GENERATION_ID IN (SELECT GENERATION_ID FROM SSPReportGeneration WHERE SCHEDULE_ID = " + id + ")",
                    "DELETE FROM SSPReportGeneration WHERE SCHEDULE_ID = " + id, "DELETE FROM SSPSchedulerDomainMapping WHERE SCHEDULE_ID = " + id,
                    "DELETE FROM SSPScheduler WHERE SCHEDULE_ID = " + id, "DELETE FROM ADSMPasswordSettingObjects WHERE DOMAIN_NAME = '" + domain + "'",
                    "DELETE FROM ADSMUserGeneralDetails WHERE OBJECT_GUID LIKE '" + id + "_'");
        }
    }
}
