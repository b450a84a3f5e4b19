/*
 * Sets up two test domains with one controller each, runs DailyUpdateTask once, and checks that
 * event-log property rows now exist for both controllers. All test rows share the daily-%.test
 * name pattern, so one LIKE clause finds them. The same cleanup runs both before the inserts and
 * in the finally block.
 */
package com.adventnet.sym.adsm.common.server.wengine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.taskengine.TaskContext;
import java.util.List;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** The daily update runs its per-domain steps (here the event-log settings of each domain's controllers) for every configured domain. */
class DailyUpdateTaskTest {

    @Test
    void runsTheDomainStepsForEachDomain() throws Exception {
        DataLayerDb.start();
        // This delete must run before the controller rows are removed, since its subquery reaches
        // the event-log rows through those controllers.
        String cleanUp = "DELETE FROM AUDDCEventLogProps WHERE DOMAIN_CONTROLLER_ID IN (SELECT DOMAIN_CONTROLLER_ID FROM ADSMDCConfiguration"
                + " WHERE DOMAIN_NAME LIKE 'daily-%.test')";
        // Leftovers from an interrupted run are cleared before inserting, so the expected list
        // holds exactly the two controllers.
        HandlerCall.sql(cleanUp, "DELETE FROM ADSMDCConfiguration WHERE DOMAIN_NAME LIKE 'daily-%.test'",
                "DELETE FROM ADSMDomainConfiguration WHERE DOMAIN_NAME LIKE 'daily-%.test'",
                "INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME, DOMAIN_FLAT_NAME, DEFAULT_NAMING_CONTEXT) VALUES"
                        + " ('daily-a.test', 'DAILY-A', 'DC=daily-a,DC=test'), ('daily-b.test', 'DAILY-B', 'DC=daily-b,DC=test')",
                "INSERT INTO ADSMDCConfiguration (DOMAIN_CONTROLLER_NAME, DOMAIN_NAME) VALUES ('dc.daily-a.test', 'daily-a.test'),"
                        + " ('dc.daily-b.test', 'daily-b.test')");
        try {
            new DailyUpdateTask().executeTask(new TaskContext());
            // ORDER BY 1 sorts by controller name, so the result compares to the list in a fixed
            // order.
            assertEquals(List.of("dc.daily-a.test", "dc.daily-b.test"), HandlerCall.sql("SELECT c.DOMAIN_CONTROLLER_NAME FROM AUDDCEventLogProps p"
                    + " JOIN ADSMDCConfiguration c ON c.DOMAIN_CONTROLLER_ID = p.DOMAIN_CONTROLLER_ID WHERE c.DOMAIN_NAME LIKE 'daily-%.test'"
                    + " ORDER BY 1"));
        } finally {
            HandlerCall.sql(cleanUp, "DELETE FROM ADSMDCConfiguration WHERE DOMAIN_NAME LIKE 'daily-%.test'",
                    "DELETE FROM ADSMDomainConfiguration WHERE DOMAIN_NAME LIKE 'daily-%.test'");
        }
    }
}
