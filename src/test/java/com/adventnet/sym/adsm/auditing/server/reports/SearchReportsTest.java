/*
 * Seeds a three-row table along with its report, view, sort, domain query and one visible column.
 * It then saves the search USERNAME LIKE 'b%' over that report as a new report in category 900940.
 * The new report's rows are read through its own view, and only the two names beginning with b are
 * expected. Cleanup removes views named after the table or mapped to the saved report, all reports
 * of category 900940, the table and the placeholder value row.
 */
package com.adventnet.sym.adsm.auditing.server.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** A search over a report saved as a report of its own: the new report's view shows only the rows that the search matched. */
class SearchReportsTest {

    @Test
    void savedSearchReportShowsOnlyTheMatchingRows() throws Exception {
        DataLayerDb.start();
        String table = "AUDSearchTest" + System.nanoTime() % 1_000_000;
        // Of alice, bob and bert, two match 'b%' and one does not. The final SELECT supplies the
        // source report's id.
        String report = sql("CREATE TABLE " + table + " (UNIQUE_ID BIGINT, USERNAME VARCHAR(100), ACCOUNT_DOMAIN VARCHAR(100))",
                "INSERT INTO " + table + " VALUES (1, 'alice', 'corp'), (2, 'bob', 'corp'), (3, 'bert', 'corp')",
                "INSERT INTO AUDReports (AUDIT_REPORT_NAME, TITLE, REPORT_CATEGORY_ID, REPORT_CATEGORY_TYPE, DISPLAY_TYPE) VALUES ('" + table + "', 'Logons', 900940, 1, 'TABLE')",
                "INSERT INTO AUDCVConfig (CV_NAME) VALUES ('" + table + "')",
                // A view of the product's that the save tells apart (shown as a table); here none of the report's.
                "INSERT INTO UVHValues VALUES ('AUDCVConfig', 'AUDCVConfig:cv_id:15092', -15092) ON CONFLICT DO NOTHING",
                HandlerCall.reportViewMapping(table),
                "INSERT INTO AUDTableViewConfig (CV_ID, SORTCOLUMN, SORTORDER) SELECT CV_ID, 'USERNAME', 'asc' FROM AUDCVConfig WHERE CV_NAME = '" + table + "'",
                HandlerCall.domainViewQuery(table),
                "INSERT INTO AUDColumnConfiguration (CV_ID, COLUMNALIAS, DISPLAYNAME, COLUMNINDEX, VISIBLE) SELECT CV_ID, 'USERNAME', 'User Name', 1, true"
                        + " FROM AUDCVConfig WHERE CV_NAME = '" + table + "'",
                "SELECT AUDIT_REPORT_ID FROM AUDReports WHERE AUDIT_REPORT_NAME = '" + table + "'").get(0);
        // saved is declared outside the try so finally can use it. If the save throws, it stays
        // null, and AUDIT_REPORT_ID = null in the cleanup matches no row.
        Long saved = null;
        try {
            // The returned value is used below as the new report's AUDIT_REPORT_ID to find its
            // view.
            saved = SearchReports.getInstance().saveSearchReportsResult(900940L, table + " b-users", null, Long.valueOf(report),
                    "USERNAME LIKE 'b%'", 1L, ResourceBundleMgr.getInstance().getBundle());
            long cvId = Long.parseLong(sql("SELECT CV_ID FROM AUDReportCVMapping WHERE AUDIT_REPORT_ID = " + saved).get(0));
            HashMap<String, Object> params = new HashMap<>();
            params.put("domainName", "corp");
            // Rows are sorted by USERNAME ascending, page 1 of size 10, so bert comes before bob.
            assertEquals(List.of("bert", "bob"), values(AuditReportAPI.getInstance().getReportRows(cvId, null, params, "USERNAME", "asc", 1, 10, null, 0, false)));
        } finally {
            sql("DELETE FROM AUDCVConfig WHERE CV_NAME LIKE '" + table + "%' OR CV_ID IN (SELECT CV_ID FROM AUDReportCVMapping WHERE AUDIT_REPORT_ID = "
                            + saved + ")", "DELETE FROM AUDReports WHERE REPORT_CATEGORY_ID = 900940", "DROP TABLE " + table,
                    "DELETE FROM UVHValues WHERE GENVALUES = -15092");
        }
    }

    /** The value of the visible column of each row. */
    private static List<Object> values(ArrayList rows) {
        // Each row is a list of column maps, and COLUMN_VALUE is taken from each map, so one
        // visible column gives one value per row.
        List<Object> out = new ArrayList<>();
        for (Object row : rows) {
            for (Object column : (List<?>) row) {
                out.add(((HashMap<?, ?>) column).get("COLUMN_VALUE"));
            }
        }
        return out;
    }
}
