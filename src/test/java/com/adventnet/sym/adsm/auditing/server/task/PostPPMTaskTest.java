/*
 * Creates a fresh table registered in AUDMetaTable as an archived lookup table of AUDLDAPAuditInfo
 * and fills it with rows that share a time and record number. It sets the PostPPM parameter to two
 * steps. The first run removes the duplicates and keeps only the step that did not complete, with
 * the schedule's input still at status 3. A second run with only the duplicate step empties the
 * list and sets status 4. The finally block restores the parameter and both statuses and drops the
 * table.
 */
package com.adventnet.sym.adsm.auditing.server.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.sql;

import com.adventnet.taskengine.TaskContext;
import java.util.List;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * The post-upgrade steps: duplicate events are removed from the archived LDAP audit tables; a step that does not complete
 * stays pending with the schedule on, and once none is pending the schedule is switched off.
 */
class PostPPMTaskTest {

    @Test
    void doneStepsLeaveTheListAndTheScheduleStopsWhenNoneIsPending() throws Exception {
        DataLayerDb.start();
        // nanoTime modulo a million keeps the table name short and different between runs.
        String table = "AUDLDAPAuditInfo_ppm" + System.nanoTime() % 1_000_000;
        String schedule = "(SELECT GENVALUES FROM UVHValues WHERE PATTERN = 'Schedule:schedule_id:UVH@3562')";
        // Rows 5, 7 and 9 share time 100 and record 1, so only 5 is expected to remain. Row 11 has
        // record 2 and stays.
        sql("CREATE TABLE " + table + " (UNIQUE_ID BIGINT, TIME_GENERATED BIGINT, RECORD_NUMBER BIGINT)",
                "INSERT INTO " + table + " VALUES (5, 100, 1), (7, 100, 1), (9, 100, 1), (11, 100, 2)",
                "INSERT INTO AUDMetaTable (TABLE_NAME, LOOKUP_TABLENAME, STATUS) VALUES ('AUDLDAPAuditInfo', '" + table + "', 'SUCCESS')",
                "UPDATE SystemParams SET PARAM_VALUE = 'delete_duplicate_rows;noSuchStep' WHERE PARAM_NAME = 'PostPPM'");
        try {
            new PostPPMTask().executeTask(new TaskContext());
            assertEquals(List.of("5", "11"), sql("SELECT UNIQUE_ID FROM " + table + " ORDER BY UNIQUE_ID"));
            // Joins the parameter to the schedule's Task_Input, giving one row that reads
            // remaining steps|admin status.
            assertEquals(List.of("noSuchStep|3"), sql("SELECT p.PARAM_VALUE || '|' || t.ADMIN_STATUS FROM SystemParams p, Task_Input t"
                    + " WHERE p.PARAM_NAME = 'PostPPM' AND t.SCHEDULE_ID = " + schedule));

            sql("UPDATE SystemParams SET PARAM_VALUE = 'delete_duplicate_rows' WHERE PARAM_NAME = 'PostPPM'");
            new PostPPMTask().executeTask(new TaskContext());
            // An empty step list leaves nothing before the bar, and status 4 is the schedule
            // switched off.
            assertEquals(List.of("|4"), sql("SELECT p.PARAM_VALUE || '|' || t.ADMIN_STATUS FROM SystemParams p, Task_Input t"
                    + " WHERE p.PARAM_NAME = 'PostPPM' AND t.SCHEDULE_ID = " + schedule));
        } finally {
            sql("UPDATE SystemParams SET PARAM_VALUE = '' WHERE PARAM_NAME = 'PostPPM'", "UPDATE Task_Input SET ADMIN_STATUS = 3 WHERE SCHEDULE_ID = " + schedule,
                    "UPDATE Scheduled_Task SET ADMIN_STATUS = 3 WHERE SCHEDULE_ID = " + schedule,
                    "DELETE FROM AUDMetaTable WHERE LOOKUP_TABLENAME = '" + table + "'", "DROP TABLE " + table);
        }
    }
}
