/*
 * Builds a file analysis dataset for one share and checks the dashboard API's aggregates, then the
 * effect of running the share's queued first scan. addServer records the share and queues the
 * scan. Four files and one folder are then inserted with fixed sizes, owners, creation times and
 * access ages, and the dashboard JSON is compared field by field. Finally the queued task is made
 * due and the task engine is started, and the test expects the share to end up with no files. Rows
 * for the domain are removed before and after, and clean deletes every AUDFileAnalysisFile row.
 */
package com.adventnet.sym.adsm.auditing.server.fileanalysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.taskengine.Scheduler;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** The file analysis dashboard sums the scanned files through the shipped views; a share's queued scan gets past its file budget and replaces the share's files. */
class FileAnalysisDashboardTest {

    private static final String DOMAIN = "fa900911.test";
    private static final String SHARE = "\\\\FS9\\docs";

    @Test
    void dashboardSumsTheFilesAndTheScanReachesTheShares() throws Exception {
        DataLayerDb.start();
        clean();
        HandlerCall.sql("INSERT INTO ADSMShareGeneralDetails (SHARE_NAME, HOST_COMPUTER, DOMAIN_NAME, LOCATION) VALUES ('docs', 'FS9', '" + DOMAIN + "', '" + SHARE + "')",
                "INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME, DOMAIN_DNS_NAME, DOMAIN_FLAT_NAME) VALUES ('" + DOMAIN + "', '" + DOMAIN + "', 'FA9')",
                "INSERT INTO ADSMDCConfiguration (DOMAIN_CONTROLLER_NAME, DOMAIN_NAME, PRIORITY_ID) VALUES ('dc1." + DOMAIN + "', '" + DOMAIN + "', 1)");
        try {
            FileAnalysisServerHandler.addServer(DOMAIN, "FS9", "fa-900911", new ArrayList<>(List.of(SHARE)), true);
            // addServer created exactly one share link for the domain, so this SHARE_ID is the
            // share that every inserted file row is attached to.
            String share = HandlerCall.sql("SELECT f.SHARE_ID FROM AUDFileAnalysisShare f JOIN AUDShareSaclDetails s ON s.SACL_ID = f.SACL_ID WHERE s.DOMAIN_NAME = '" + DOMAIN + "'").get(0);
            String now = "extract(epoch from now())::bigint";
            // Each VALUES row gives name, size in bytes, owner, created time, days since last
            // access and extension. A NULL extension makes the row a directory, and the last
            // access time is now minus that many days of 86400 seconds.
            HandlerCall.sql("INSERT INTO AUDFileAnalysisFile (SERVER_ID, SHARE_ID, FILE_NAME, FILE_SIZE, FILE_OWNER, CREATED_TIME, LAST_ACCESSED_TIME, FILE_EXTENSION, IS_DIRECTORY)"
                    + " SELECT SERVER_ID, " + share + ", n, s, o, c, " + now + " - a * 86400, e, e IS NULL FROM AUDFileAnalysisShare, (VALUES"
                    + " ('report.docx', 2097152, 'alice', 1622505600, 1, 'docx'), ('budget.xlsx', 5242880, 'bob', 1646092800, 200, 'xlsx'),"
                    + " ('photo.jpg', 3145728, 'alice', 1688169600, 1, 'jpg'), ('song.mp3', 4194304, 'carol', 1688169600, 1, 'mp3'),"
                    + " ('projects', 0, 'alice', 1622505600, 1, NULL)) AS v (n, s, o, c, a, e) WHERE SHARE_ID = " + share);

            JSONObject dashboard = new JSONObject(HandlerCall.api("/FileAnalysis/getFileAnalysisDashboardData"));
            JSONObject summary = dashboard.getJSONObject("storageSummary");
            // Sizes of 2, 5, 3 and 4 MB add up to 14 MB. The four rows with an extension count as
            // files and the one without counts as the folder.
            assertEquals(List.of("14 MB", "4", "1"), List.of(summary.get("TotalAnalyzed"), summary.get("FileCount"), summary.get("FolderCount")));
            // The order of the distribution array is not fixed, so its entries are compared after
            // sorting. Each extension occurs once.
            assertEquals("[{\"name\":\"docx\",\"y\":1},{\"name\":\"jpg\",\"y\":1},{\"name\":\"mp3\",\"y\":1},{\"name\":\"xlsx\",\"y\":1}]",
                    sorted(dashboard.getJSONArray("fileTypeDistributionGraphData")));
            JSONArray users = dashboard.getJSONObject("topUserStorageConsumption").getJSONArray("tableDataList");
            // The number matches each owner's share of the 14 MB cut to a whole number. 4 MB gives
            // 28. 5 MB, whether from one 5 MB file or from files of 2 and 3 MB plus the empty
            // folder, gives 35.
            assertEquals(List.of("carol 28", "alice 35", "bob 35"), List.of(user(users, 0), user(users, 1), user(users, 2)));
            JSONObject years = dashboard.getJSONObject("fileCreationByYear");
            assertEquals(2021, years.getInt("startYear"));
            // The arrays run per year from startYear. Totals count one file in the first year (the
            // folder is left out), the spreadsheet in the second, and the image and audio file in
            // the third. Only the spreadsheet, last accessed 200 days ago, is stale, and only the
            // image and audio file are non-business.
            assertEquals("[1,1,2] [0,1,0] [0,0,2]", years.get("totalYearBased") + " " + years.get("staleYearBased") + " " + years.get("nonbusinessYearBased"));

            // the queued first scan, made due: within the budget it scans the share (nothing to list here) and drops the share's older files
            HandlerCall.sql("UPDATE Task_Input SET SCHEDULE_TIME = LOCALTIMESTAMP WHERE INSTANCE_ID IN (SELECT INSTANCE_ID FROM Default_Task_Input"
                    + " WHERE VARIABLE_NAME = 'domainName' AND VARIABLE_VALUE = '" + DOMAIN + "')");
            // The poll interval is set before the scheduler starts.
            System.setProperty("taskengine.poll.millis", "200");
            Scheduler.getInstance().start();
            // The query returns a row only when the share has no files, so a non-empty result
            // shows that the scan removed the inserted rows.
            assertFalse(HandlerCall.poll("SELECT 1 WHERE NOT EXISTS (SELECT 1 FROM AUDFileAnalysisFile WHERE SHARE_ID = " + share + ")").isEmpty());
        } finally {
            HandlerCall.sql("DELETE FROM Task_Input WHERE INSTANCE_ID IN (SELECT INSTANCE_ID FROM Default_Task_Input WHERE VARIABLE_NAME = 'domainName' AND VARIABLE_VALUE = '" + DOMAIN + "')");
            clean();
        }
    }

    /**
     * Renders each entry as JSON text and sorts those strings, so the comparison doesn't depend on
     * the order the API returns.
     */
    private static String sorted(JSONArray types) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < types.length(); i++) {
            names.add(types.getJSONObject(i).toString());
        }
        names.sort(null);
        return "[" + String.join(",", names) + "]";
    }

    /**
     * Joins the first and third cells of a table row: the owner and the number checked above.
     */
    private static String user(JSONArray users, int i) {
        JSONArray row = users.getJSONArray(i);
        return row.getJSONObject(0).get("column_value") + " " + row.getJSONObject(2).get("column_value");
    }

    /**
     * Deletes child rows before the rows they are found through. All file rows are removed, not
     * only this domain's.
     */
    private static void clean() throws Exception {
        HandlerCall.sql("DELETE FROM AUDFileAnalysisFile", "DELETE FROM AUDFileAnalysisShare WHERE SACL_ID IN (SELECT SACL_ID FROM AUDShareSaclDetails WHERE DOMAIN_NAME = '" + DOMAIN + "')",
                "DELETE FROM AUDShareSaclDetails WHERE DOMAIN_NAME = '" + DOMAIN + "'", "DELETE FROM AUDFileAnalysisServer WHERE OBJECT_GUID = 'fa-900911'",
                "DELETE FROM ADSMShareGeneralDetails WHERE DOMAIN_NAME = '" + DOMAIN + "'", "DELETE FROM ADSMDCConfiguration WHERE DOMAIN_NAME = '" + DOMAIN + "'",
                "DELETE FROM ADSMDomainConfiguration WHERE DOMAIN_NAME = '" + DOMAIN + "'");
    }
}
