/*
 * Builds a report in the database from scratch and then queries it. The setup creates an event
 * table with three rows, an AUDReports row, a view in AUDCVConfig and the view mappings
 * HandlerCall supplies. It also adds column settings where only USERNAME is visible. All of this
 * runs in one sql call whose last statement yields the new CV_ID. AuditReportAPI must then count
 * and list only the rows of domain corp, in both sort orders, one row a page and under an extra
 * search clause. The finally block deletes the view, the report and the table.
 */
package com.adventnet.sym.adsm.auditing.server.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.sql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** Report data read back through the report's view: its SQL over the event table, its visible columns, paging and order. */
class AuditReportAPITest {

    @Test
    void rowsAndCountOfTheViewsSqlForTheDomain() throws Exception {
        DataLayerDb.start();
        // nanoTime modulo a million keeps the name short while letting it differ between runs.
        String table = "AUDReportTest" + System.nanoTime() % 1_000_000;
        String view = "(SELECT CV_ID FROM AUDCVConfig WHERE CV_NAME = '" + table + "')";
        // get(0) reads the one row returned by the final SELECT, the CV_ID of the view just made.
        long cvId = Long.parseLong(sql("CREATE TABLE " + table + " (UNIQUE_ID BIGINT, USERNAME VARCHAR(100), ACCOUNT_DOMAIN VARCHAR(100))",
                "INSERT INTO " + table + " VALUES (1, 'alice', 'corp'), (2, 'bob', 'corp'), (3, 'carol', 'lab')",
                "INSERT INTO AUDReports (AUDIT_REPORT_NAME, TITLE) VALUES ('" + table + "', 'Logons')",
                "INSERT INTO AUDCVConfig (CV_NAME) VALUES ('" + table + "')",
                // The file creation reports the product ships, which the report API looks up when it starts.
                "INSERT INTO UVHValues SELECT 'AUDReports', 'AUDReports:audit_report_id:' || p, AUDIT_REPORT_ID FROM AUDReports,"
                        + " (VALUES (10101), (10201), (10301)) AS f (p) WHERE AUDIT_REPORT_NAME = '" + table + "' ON CONFLICT DO NOTHING",
                HandlerCall.reportViewMapping(table),
                HandlerCall.domainViewQuery(table),
                "INSERT INTO AUDColumnConfiguration (CV_ID, COLUMNALIAS, DISPLAYNAME, COLUMNINDEX, VISIBLE) SELECT CV_ID, c, d, i, v"
                        + " FROM AUDCVConfig, (VALUES ('USERNAME', 'User Name', 1, true), ('ACCOUNT_DOMAIN', 'Domain', 2, false)) AS m (c, d, i, v)"
                        + " WHERE CV_NAME = '" + table + "'",
                "SELECT CV_ID FROM AUDCVConfig WHERE CV_NAME = '" + table + "'").get(0));
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("domainName", "corp");
            AuditReportAPI api = AuditReportAPI.getInstance();

            // Of the three rows, only alice and bob have ACCOUNT_DOMAIN corp; carol in lab is left
            // out.
            assertEquals(2, api.getReportCount(cvId, null, params));
            // Each row carries only the visible USERNAME column, since ACCOUNT_DOMAIN is
            // configured hidden, and desc puts bob before alice.
            assertEquals(List.of("bob", "alice"), values(api.getReportRows(cvId, null, params, "USERNAME", "desc", 1, 10, null, 0, false)));
            // One row a page; the search criteria narrows the rows further.
            assertEquals(List.of("alice"), values(api.getReportRows(cvId, null, params, "USERNAME", "asc", 1, 1, null, 0, false)));
            // The criteria combines with the domain filter, so of corp's users only bob, who
            // starts with b, remains.
            assertEquals(List.of("bob"), values(api.getReportRows(cvId, "USERNAME LIKE 'b%'", params, "USERNAME", "asc", 1, 10, null, 0, false)));
        } finally {
            sql("DELETE FROM AUDCVConfig WHERE CV_ID = " + view, "DELETE FROM AUDReports WHERE AUDIT_REPORT_NAME = '" + table + "'",
                    "DROP TABLE " + table);
        }
    }

    /** The value of the visible column of each row. */
    private static List<Object> values(ArrayList rows) {
        // rows is a raw ArrayList. Each row is cast to a List of column HashMaps, so a row of any
        // other shape throws ClassCastException.
        List<Object> out = new ArrayList<>();
        for (Object row : rows) {
            for (Object column : (List<?>) row) {
                out.add(((HashMap<?, ?>) column).get("COLUMN_VALUE"));
            }
        }
        return out;
    }
}
