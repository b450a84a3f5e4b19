package com.adventnet.sym.adsm.common.server.taskengine;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.Row;
import com.adventnet.taskengine.TaskContext;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * The scheduled import of security answers runs each import of the schedule against its data source and enrolls what it returns;
 * no outside data source is reachable here, so the import reports that it found no users.
 */
class SQAFetcherTest {

    @Test
    void runsTheImportsOfTheSchedule() throws Exception {
        DataLayerDb.start();
        long id = System.nanoTime() % 1000000000L + 6000000000L;
        List<String> messages = new ArrayList<>();
        Handler h = new Handler() {
            public void publish(LogRecord r) {
                messages.add(r.getMessage());
            }
            public void flush() {
            }
            public void close() {
            }
        };
        Logger reportLogger = Logger.getLogger("ReportLogger");
        reportLogger.addHandler(h);
        try {
            HandlerCall.sql("INSERT INTO DataSource (DSID, DSNAME) VALUES (" + id + ", 'hr" + id + "')",
                    "INSERT INTO PolicyConfiguration (POLICY_ID, POLICY_NAME) VALUES (" + id + ", 'p" + id + "')",
                    // the run is the default administrator's: it sees the imports of the policies of its domain that let users enroll
                    "INSERT INTO SSPPolicyDomains (POLICY_ID, DOMAIN_NAME) SELECT " + id + ", DOMAINNAME FROM AaaLogin WHERE LOGIN_ID = 1",
                    "INSERT INTO SSPSecurity (POLICY_ID, ENROLLMENT_ENABLED) VALUES (" + id + ", 1)",
                    "INSERT INTO SSPSQAVerification (VERIFICATION_ID, VERIFICATION_NAME, DSID, POLICY_ID, QUERY, COLUMN_FLAGS, SCHEDULE_ID) VALUES ("
                    + id + ", 'hr', " + id + ", " + id + ", 'select 1', 3, " + id + ")");
            Constructor<TaskContext> c = TaskContext.class.getDeclaredConstructor(Long.class, Long.class, Long.class, String.class, Row.class, List.class);
            c.setAccessible(true);

            new SQAFetcher().executeTask(c.newInstance(1L, id, 1L, "default", null, null));

            assertTrue(messages.contains("StatusMessage : adssp.admin.policies.external_sources.sqa_no_users_found"), messages.toString());
        } finally {
            reportLogger.removeHandler(h);
            HandlerCall.sql("DELETE FROM DataSource WHERE DSID = " + id, "DELETE FROM PolicyConfiguration WHERE POLICY_ID = " + id,
                    "DELETE FROM SSPPolicyDomains WHERE POLICY_ID = " + id, "DELETE FROM SSPSecurity WHERE POLICY_ID = " + id);
        }
    }
}
