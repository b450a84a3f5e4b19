/*
 * Adds a file server with one share through FileAnalysisServerHandler.addServer twice and checks
 * in the database that the share is linked to the server only once and that exactly one delayed
 * initial scan is queued for it. A general share row is seeded first. The scan count is read
 * before the first call, so tasks queued earlier don't change the result. Rows for this domain and
 * server GUID are removed before and after the test.
 */
package com.adventnet.sym.adsm.auditing.server.fileanalysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** A server added for file analysis gets its shares recorded and their first scan queued; a share already added is not queued again. */
class FileAnalysisAddServerTest {

    private static final String DOMAIN = "fa900907.test";
    private static final String SHARE = "\\\\FS1\\docs";

    @Test
    void addedSharesAreRecordedAndTheirScanQueuedOnce() throws Exception {
        DataLayerDb.start();
        clean();
        HandlerCall.sql("INSERT INTO ADSMShareGeneralDetails (SHARE_NAME, HOST_COMPUTER, DOMAIN_NAME, LOCATION) VALUES ('docs', 'FS1', '" + DOMAIN + "', '" + SHARE + "')");
        // Counts queued FileAnalysisInitialScanTask inputs whose serverName is FS1 and whose
        // schedule lies more than four minutes ahead, so only a scan queued with a delay is
        // counted.
        String scans = "SELECT count(*) FROM Task_Input i JOIN TaskEngine_Task t ON t.TASK_ID = i.TASK_ID JOIN Default_Task_Input d ON d.INSTANCE_ID = i.INSTANCE_ID"
                + " WHERE t.CLASS_NAME = '" + FileAnalysisInitialScanTask.class.getName() + "' AND d.VARIABLE_NAME = 'serverName' AND d.VARIABLE_VALUE = 'FS1'"
                + " AND i.SCHEDULE_TIME > LOCALTIMESTAMP + INTERVAL '4 minutes'";
        try {
            int before = Integer.parseInt(HandlerCall.sql(scans).get(0));
            FileAnalysisServerHandler.addServer(DOMAIN, "FS1", "fa-900907", new ArrayList<>(List.of(SHARE)), true);
            assertEquals(List.of(SHARE), HandlerCall.sql("SELECT s.LOCATION FROM AUDShareSaclDetails s JOIN AUDFileAnalysisShare f ON f.SACL_ID = s.SACL_ID"
                    + " JOIN AUDFileAnalysisServer v ON v.SERVER_ID = f.SERVER_ID WHERE v.OBJECT_GUID = 'fa-900907'"));
            assertEquals(before + 1, Integer.parseInt(HandlerCall.sql(scans).get(0)));

            FileAnalysisServerHandler.addServer(DOMAIN, "FS1", "fa-900907", new ArrayList<>(List.of(SHARE)), true);
            assertEquals(before + 1, Integer.parseInt(HandlerCall.sql(scans).get(0)));
            // A single share link for the domain after two calls shows that the second call added
            // no duplicate.
            assertTrue(HandlerCall.sql("SELECT 1 FROM AUDFileAnalysisShare f JOIN AUDShareSaclDetails s ON s.SACL_ID = f.SACL_ID WHERE s.DOMAIN_NAME = '" + DOMAIN + "'").size() == 1);
        } finally {
            // The queued task's inputs also carry the domain name, which is how its Task_Input
            // rows are found and removed.
            HandlerCall.sql("DELETE FROM Task_Input WHERE INSTANCE_ID IN (SELECT INSTANCE_ID FROM Default_Task_Input WHERE VARIABLE_NAME = 'domainName' AND VARIABLE_VALUE = '" + DOMAIN + "')");
            clean();
        }
    }

    private static void clean() throws Exception {
        // Link rows are deleted first, since they are found through the domain's SACL rows, which
        // are deleted next.
        HandlerCall.sql("DELETE FROM AUDFileAnalysisShare WHERE SACL_ID IN (SELECT SACL_ID FROM AUDShareSaclDetails WHERE DOMAIN_NAME = '" + DOMAIN + "')",
                "DELETE FROM AUDShareSaclDetails WHERE DOMAIN_NAME = '" + DOMAIN + "'", "DELETE FROM AUDFileAnalysisServer WHERE OBJECT_GUID = 'fa-900907'",
                "DELETE FROM ADSMShareGeneralDetails WHERE DOMAIN_NAME = '" + DOMAIN + "'");
    }
}
