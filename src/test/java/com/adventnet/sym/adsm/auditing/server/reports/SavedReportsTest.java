/*
 * Runs three report flows against the test database, each on rows it inserts itself under a
 * per-run name, so counts and cleanups touch only those rows. The first saves a search from report
 * category 2 over AUDLogonLogoffInfo and opens it through ReportHandlerUtil. The second removes a
 * favourite of shipped report 57 through two delete endpoints. The third saves a custom report
 * over AUDLogonLogoffInfo and AUDLogonInfo with two event-number filters, then lists and counts
 * its rows.
 */
package com.adventnet.sym.adsm.auditing.server.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.auditing.webclient.ember.api.report.ReportHandlerUtil;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * Reports the user makes from the shipped ones on WorkGroup computers' logons: a saved search opens with the period of
 * the report it came from, a custom report over both logon tables lists and counts the rows of its filter, and removing a
 * favourite of a shipped report leaves the report.
 */
class SavedReportsTest {

    @Test
    void savedSearchOpensWithItsPeriodAndListsItsRows() throws Exception {
        DataLayerDb.start();
        long now = System.currentTimeMillis() / 1000;
        String user = "h29search" + System.nanoTime() % 1_000_000;
        // Three rows are inserted: the user's logon a minute ago, the user's logon ten days ago
        // (outside a seven-day period), and a minute-old logon of the user name plus x, which the
        // exact USERNAME criteria below excludes.
        sql("INSERT INTO AUDLogonLogoffInfo (EVENT_NUMBER, TIME_GENERATED, USERNAME, DOMAIN) VALUES (4624, " + (now - 60) + ", '" + user + "', 'WorkGroup'),"
                + " (4624, " + (now - 10 * 86400) + ", '" + user + "', 'WorkGroup'), (4624, " + (now - 60) + ", '" + user + "x', 'WorkGroup')");
        // This is read before saving, because the new report is expected to take the category's
        // highest priority plus one. sql returns it as a String.
        String priority = sql("SELECT MAX(PRIORITY) + 1 FROM AUDReports WHERE REPORT_CATEGORY_ID = 2").get(0);
        // The criteria string limits the saved report to this run's user.
        Long saved = SearchReports.getInstance().saveSearchReportsResult(2L, user, null, 61L, "USERNAME = '" + user + "'", 1L,
                ResourceBundleMgr.getInstance().getBundle());
        try {
            // Every method of this proxy returns null. Any request method that returns a primitive
            // would therefore throw NullPointerException, so this works only while getInputParams
            // calls methods that return objects.
            HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class},
                    (p, m, a) -> null);
            HashMap<String, Object> input = ReportHandlerUtil.getInstance().getInputParams(saved, request);
            // With no request values, the period is Last_7_Days, the one the saved search took
            // from its source report.
            assertEquals("Last_7_Days", input.get("inputDays"));
            input.put("domainName", "WorkGroup");
            // The saved report's own view, found through its CV mapping.
            long cvId = Long.parseLong(sql("SELECT CV_ID FROM AUDReportCVMapping WHERE AUDIT_REPORT_ID = " + saved).get(0));
            ArrayList rows = AuditReportAPI.getInstance().getReportRows(cvId, null, AuditReportParamsAPI.getInputParamsValues(input, saved), "TIME_GENERATED",
                    "desc", 1, 25, null, 0, false);
            // One row is expected, because the ten-day-old logon falls outside the period and the
            // x-suffixed user fails the criteria. rows.size() is an int and priority a String,
            // matching the two kinds of values on the left.
            assertEquals(List.of(1, priority), List.of(rows.size(), sql("SELECT PRIORITY FROM AUDReports WHERE AUDIT_REPORT_ID = " + saved).get(0)));
        } finally {
            // LIKE with the suffix pattern also removes the x-suffixed row.
            sql("DELETE FROM AUDLogonLogoffInfo WHERE USERNAME LIKE '" + user + "%'",
                    "DELETE FROM AUDCVConfig WHERE CV_ID IN (SELECT CV_ID FROM AUDReportCVMapping WHERE AUDIT_REPORT_ID = " + saved + ")",
                    "DELETE FROM AUDReports WHERE AUDIT_REPORT_ID = " + saved);
        }
    }

    @Test
    void removingAFavouriteOfAShippedReportKeepsTheReport() throws Exception {
        DataLayerDb.start();
        // One statement with chained CTEs creates a favourite category for login 1, a favourite
        // report in it and that report's reportId parameter 57. It returns the new FAV_REP_ID.
        String fav = sql("WITH c AS (INSERT INTO ADSMyFavCategory (CATEGORY_NAME, LOGIN_ID) VALUES ('h29fav', 1) RETURNING CATEGORY_ID),"
                + " r AS (INSERT INTO ADSMyFavReports (CATEGORY_ID, DISPLAY_NAME, REPORT_TYPE, PRODUCT_ID) SELECT CATEGORY_ID, 'h29fav', 'AuditReports.do?', 3"
                + " FROM c RETURNING FAV_REP_ID) INSERT INTO ADSMyFavReportParams (FAV_REP_ID, PARAM_NAME, PARAM_VALUE) SELECT FAV_REP_ID, 'reportId', '57'"
                + " FROM r RETURNING FAV_REP_ID").get(0);
        try {
            // Both delete endpoints get the same favourite id, so the check below covers what
            // either of them removes.
            HandlerCall.api("/Report/deleteReport", "JSONString", new JSONObject().put("favRepId", fav).put("domainName", "WorkGroup").toString());
            HandlerCall.api("/TabConfig/deleteReport", "JSONString", new JSONObject().put("favRepId", fav).toString());
            // Counts are joined into one string: report 57 must still exist (1) and the favourite
            // must be gone (0).
            assertEquals(List.of("1|0"), sql("SELECT (SELECT COUNT(*) FROM AUDReports WHERE AUDIT_REPORT_ID = 57) || '|'"
                    + " || (SELECT COUNT(*) FROM ADSMyFavReports WHERE FAV_REP_ID = " + fav + ")"));
        } finally {
            // The favourite rows are deleted again in case an endpoint failed. Parameters go
            // first, then the report, then the category.
            sql("DELETE FROM ADSMyFavReportParams WHERE FAV_REP_ID = " + fav, "DELETE FROM ADSMyFavReports WHERE FAV_REP_ID = " + fav,
                    "DELETE FROM ADSMyFavCategory WHERE CATEGORY_NAME = 'h29fav'");
        }
    }

    @Test
    void customReportOverBothLogonTablesWithEventNumberFiltersJoinedByOrListsAndCountsOnlyThoseEventsOfItsDomain() throws Exception {
        DataLayerDb.start();
        long now = System.currentTimeMillis() / 1000;
        String name = "h29filter" + System.nanoTime() % 1_000_000;
        // AUDLogonLogoffInfo gets a 4624, a 4634 and a 4625 in WorkGroup, plus a 4625 in OTHER.
        // AUDLogonInfo gets one more 4625 in WorkGroup.
        sql("INSERT INTO AUDLogonLogoffInfo (EVENT_NUMBER, TIME_GENERATED, USERNAME, DOMAIN) VALUES (4624, " + (now - 90) + ", '" + name + "', 'WorkGroup'),"
                + " (4634, " + (now - 60) + ", '" + name + "', 'WorkGroup'), (4625, " + (now - 30) + ", '" + name + "', 'WorkGroup'),"
                + " (4625, " + (now - 30) + ", '" + name + "', 'OTHER')",
                "INSERT INTO AUDLogonInfo (EVENT_NUMBER, TIME_GENERATED, USERNAME, DOMAIN) VALUES (4625, " + (now - 20) + ", '" + name + "', 'WorkGroup')");
        try {
            // Both filters are on column 5, one for 4634 and one for 4625, with different
            // logOperator values. Each expected row below holds two values, the user name and the
            // event number, one for each selected column.
            JSONObject report = new JSONObject().put("reportName", name).put("selectedModuleId", 1).put("selectedSubModules", new JSONArray().put(1).put(2))
                    .put("selectedColumns", new JSONArray().put(1).put(5)).put("reportTypeId", 1).put("reportType", new JSONObject().put("reportTypeId", 1))
                    .put("fileStoragePath", new File("target").getAbsolutePath()).put("selectedDateLabel", "Last_7_Days").put("selectedFolder", 7)
                    .put("filterList", new JSONArray().put(new JSONObject().put("columnId", 5).put("relOperator", "1").put("logOperator", 101)
                            .put("value", new JSONArray().put("4634"))).put(new JSONObject().put("columnId", 5).put("relOperator", "1")
                            .put("logOperator", 102).put("value", new JSONArray().put("4625"))));
            // The custom report is created with action new for WorkGroup, and CRReportData carries
            // the definition built above.
            HandlerCall.api("/CustomReportConfig/saveCustomReport", "data", new JSONObject().put("inputParams", new JSONObject().put("action", "new"))
                    .put("domainName", "WorkGroup").put("CRConfigData", new JSONObject()).put("CRReportData", report).toString());
            // One query returns the report id and its view's CV_ID joined by a space, and split
            // turns them into ids[0] and ids[1].
            String[] ids = sql("SELECT AUDIT_REPORT_ID || ' ' || CV_ID FROM AUDReportCVMapping JOIN AUDReports USING (AUDIT_REPORT_ID) WHERE AUDIT_REPORT_NAME = '"
                    + name + "'").get(0).split(" ");
            HashMap<String, Object> input = new HashMap<>();
            input.put("domainName", "WorkGroup");
            // These are the values the report API takes for this report with WorkGroup as the
            // domain.
            HashMap values = AuditReportParamsAPI.getInputParamsValues(input, Long.valueOf(ids[0]));
            ArrayList rows = AuditReportAPI.getInstance().getReportRows(Long.valueOf(ids[1]), "USERNAME = '" + name + "'", values, "EVENT_NUMBER", "asc", 1, 25, null, 0, false);
            // The expected rows are the two WorkGroup 4625 logons, one from each table, then 4634,
            // in event number order. The 4624 row matches neither filter, and the OTHER row lies
            // outside the domain.
            assertEquals(List.of(List.of(name, 4625), List.of(name, 4625), List.of(name, 4634)), rows.stream().map(row -> ((List<?>) row).stream()
                    .map(column -> ((HashMap<?, ?>) column).get("COLUMN_VALUE")).toList()).toList());
            // The count must agree with the three listed rows.
            assertEquals(3, AuditReportAPI.getInstance().getReportCount(Long.valueOf(ids[1]), "USERNAME = '" + name + "'", values));
        } finally {
            // The filter mappings are found through the report name, so they are removed before
            // the AUDReports row they join to.
            sql("DELETE FROM AUDLogonLogoffInfo WHERE USERNAME = '" + name + "'", "DELETE FROM AUDLogonInfo WHERE USERNAME = '" + name + "'",
                    "DELETE FROM AUDCVConfig WHERE CV_NAME = '" + name + "'",
                    "DELETE FROM AUDCustomReportFilterMapping WHERE CUSTOM_REPORT_ID IN (SELECT CUSTOM_REPORT_ID FROM AUDCustomReports JOIN AUDReports"
                            + " USING (AUDIT_REPORT_ID) WHERE AUDIT_REPORT_NAME = '" + name + "')",
                    "DELETE FROM AUDReports WHERE AUDIT_REPORT_NAME = '" + name + "'");
        }
    }
}
