/*
 * Inserts one crunched session row for a unique user on WS29 and asks the logon sub-report handler
 * for that user and computer. It checks the first row's first three cells and the tab's column
 * count.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.sql;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** The logon sub-report lists a user's sessions on a computer, as the work-hours crunch made them, with their times and length. */
class LogonSubReportTest {

    @Test
    void logonSubReportShowsTheCrunchedSessions() throws Exception {
        DataLayerDb.start();
        // The nanosecond suffix, cut to six digits, gives this run's user a name of its own for
        // the lookup and the cleanup.
        String user = "h29sub" + System.nanoTime() % 1_000_000;
        // The two epoch values differ by 5400 seconds, matching TOTALHOURS, which the report shows
        // as 1 hr 30 mins. The logon and logoff event codes go in the extra columns.
        sql("INSERT INTO AUDUserActiveTimeInfo (USER_NAME, LOGON_ID, MACHINE_NAME, DOMAIN_NAME, FROMDATE, TODATE, TIME_GENERATED, OUTTIME, TOTALHOURS,"
                + " EXTRA_COLUMN1, EXTRA_COLUMN2) VALUES ('" + user + "', '0x5A1', 'WS29', 'WorkGroup', '2026-01-05 09:00:00', '2026-01-05 10:30:00',"
                + " 1767603600, 1767609000, 5400, '4624', '4634')");
        try {
            JSONObject tab = new JSONObject(HandlerCall.api("/SubReport/getLogonSubReports", "JSONString", new JSONObject().put("inputParams",
                    new JSONObject().put("userName", user).put("sourceName", "WS29")).toString())).getJSONArray("subReportList").getJSONObject(0)
                    .getJSONObject("tabData");
            List<Object> cells = new ArrayList<>();
            JSONArray row = tab.getJSONArray("tableDataList").getJSONObject(0).getJSONArray("columnValues");
            // Only the first three of the four columns are compared.
            for (int i = 0; i < 3; i++) {
                cells.add(row.getJSONObject(i).get("columnValue"));
            }
            // The session's start, end and length, followed by the number of columns.
            assertEquals(List.of("2026-01-05 09:00:00", "2026-01-05 10:30:00", "1 hr 30 mins", 4), List.of(cells.get(0), cells.get(1), cells.get(2),
                    tab.getJSONArray("tableColumnList").length()));
        } finally {
            sql("DELETE FROM AUDUserActiveTimeInfo WHERE USER_NAME = '" + user + "'");
        }
    }
}
