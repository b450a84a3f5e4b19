/*
 * Inserts one logon event for a unique user on the WorkGroup domain, exports report 61 as CSV
 * through AlertsExportTest.exported, and checks the file holds that user's row before removing
 * both the file and the event.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.common;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.sql;

import java.io.File;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** A shipped report's export on the WorkGroup (Exporter, reportType report) holds the WorkGroup computers' rows. */
class WorkGroupReportExportTest {

    @Test
    void logonReportExportOnWorkGroupHoldsItsRows() throws Exception {
        DataLayerDb.start();
        long now = System.currentTimeMillis() / 1000;
        // The nanosecond suffix, kept below a million, keeps the user name apart from rows left by
        // other runs.
        String user = "h29export" + System.nanoTime() % 1_000_000;
        // The event is a minute old, inside the 600-second window from now - 600 to now sent as
        // startDate and endDate.
        sql("INSERT INTO AUDLogonLogoffInfo (EVENT_NUMBER, TIME_GENERATED, USERNAME, DOMAIN, SOURCE) VALUES (4624, " + (now - 60) + ", '" + user + "', 'WorkGroup', 'WS29')");
        String request = new JSONObject().put("exportType", "csv").put("domainName", "WorkGroup").put("tabInputParams", new JSONObject().put("cvId", 61)
                .put("displayName", "Logons")).put("inputParams", new JSONObject().put("reportType", "report")
                .put("reportId", 61).put("startDate", now - 600).put("endDate", now).put("reportDetailsMap", new JSONObject().put("DISPLAY_TYPE", "table"))
                .put("tableViewConfig", new JSONObject().put("SORTCOLUMN", "TIME_GENERATED").put("SORTORDER", "DESC"))).toString();
        File csv = AlertsExportTest.exported(request);
        try {
            // A row is matched by its leading cells, user then domain, so the CSV's first two
            // columns must stay in that order.
            assertTrue(Files.readAllLines(csv.toPath()).stream().anyMatch(l -> l.startsWith(user + ",WorkGroup,")), csv.getPath());
        } finally {
            csv.delete();
            sql("DELETE FROM AUDLogonLogoffInfo WHERE USERNAME = '" + user + "'");
        }
    }
}
