/*
 * Inserts two WorkGroup logon rows, forces a first-refresh crunch, and reads the crunched count
 * for report 9001 in the window. It then checks that the full summary CSV pairs the report's name
 * with that count, and that the per-day CSV pairs the events' day with it.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.sql;

import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** The aggregate summary exports write, once crunched, the WorkGroup's logon/logoff count per report and that report's count per day. */
class AggregateSummaryExportTest {

    @Test
    void summaryExportsWriteTheCrunchedCounts() throws Exception {
        DataLayerDb.start();
        long now = System.currentTimeMillis() / 1000;
        try {
            sql("UPDATE SystemParams SET PARAM_VALUE = 'true' WHERE PARAM_NAME = 'firstRefreshCrunch'",
                    "INSERT INTO AUDLogonLogoffInfo (EVENT_NUMBER, TIME_GENERATED, USERNAME, DOMAIN, SOURCE) VALUES (4624, " + (now - 30)
                            + ", 'aggx', 'WorkGroup', 'WS900982'), (4634, " + (now - 20) + ", 'aggx', 'WorkGroup', 'WS900982')");
            api("/AggregateReport/refreshCrunch");
            // The expected value is read from the crunch table itself, so other WorkGroup rows in
            // the window change both sides alike.
            String sum = sql("SELECT SUM(ADAPCOUNT) FROM AUDAggregateCrunch WHERE DOMAIN_KEY = 'WorkGroup' AND AUDIT_REPORT_ID = 9001 AND TIME_GENERATED BETWEEN "
                    + (now - 60) + " AND " + (now + 60)).get(0);
            // Alternating names and values passed to api as request parameters; both exports take
            // the same set.
            String[] params = {"domainName", "WorkGroup", "timePeriod", "7", "chosenServerValue", "7", "startTime", String.valueOf(now - 60), "endTime",
                    String.valueOf(now + 60), "categoryType", "5", "reportType", "csv", "cvId", "9001", "sortColumnExport", "ADAPCOUNT", "sortOrderExport", "DESC"};
            String full = api("/AggregateReport/exportFullSummaryReport", params);
            // Cells are double-quoted and comma-separated, so the report name and the count must
            // be adjacent cells.
            assertTrue(full.contains("\"adap.AUDReports.audit_report_name.Logon_Logoff_Activity\",\"" + sum + "\""), full);
            // The database formats the day of the first row's time, so its time zone, not the
            // JVM's, decides the expected day.
            String day = sql("SELECT to_char(to_timestamp(" + (now - 30) + "), 'YYYY-MM-DD')").get(0);
            String rows = api("/AggregateReport/exportSummaryReport", params);
            assertTrue(rows.contains("\"" + day + "\",\"" + sum + "\""), rows);
        } finally {
            sql("DELETE FROM AUDLogonLogoffInfo WHERE SOURCE = 'WS900982'");
        }
    }
}
