/*
 * Eight tests run shipped reports and pages against the started database, and those that seed rows
 * remove them in finally. Report 57 is run with the input values AuditReportParamsAPI gives for a
 * domain. It is also counted by the summary refresh, charted by the home graph update and looked
 * up in the search list. Report 62 is exported to an Excel file. Two tests cover the custom report
 * builder's column list and a saved custom report, and the technician roles page is read through
 * its API. userNames extracts the USERNAME values from report rows.
 */
package com.adventnet.sym.adsm.auditing.server.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.auditing.server.reports.customreport.CustomReportUtil;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.GraphUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * Shipped reports run as the web client runs them (their inputs' values for the domain, then their view's rows, listed or
 * exported, counted for the summary mail), and a list page filled through its shipped table view.
 */
class ShippedReportsTest {

    @Test
    void logonFailuresReportListsTheDomainsFailedLogonsOfItsDefaultPeriod() throws Exception {
        DataLayerDb.start();
        // Times are in epoch seconds, the unit the TIME_GENERATED values are written in.
        long now = System.currentTimeMillis() / 1000;
        String user = "h21user" + System.nanoTime() % 1_000_000;
        // Of the four rows, only the 4625 event from 60 s ago in REPORTS should appear. The 4624
        // success, the failure 30 days old (outside Last_7_Days) and the failure in OTHER are each
        // left out. ON CONFLICT lets the domain row survive reruns.
        sql("INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME, DOMAIN_DNS_NAME, DOMAIN_FLAT_NAME) VALUES ('reports.test', 'reports.test', 'REPORTS')"
                        + " ON CONFLICT DO NOTHING",
                "INSERT INTO AUDLogonInfo (EVENT_NUMBER, EVENT_TYPE, TIME_GENERATED, USERNAME, DOMAIN) VALUES"
                        + " (4625, 16, " + (now - 60) + ", '" + user + "-failed', 'REPORTS'), (4624, 8, " + (now - 30) + ", '" + user + "-ok', 'REPORTS'),"
                        + " (4625, 16, " + (now - 30 * 86400) + ", '" + user + "-old', 'REPORTS'), (4625, 16, " + (now - 20) + ", '" + user + "-other', 'OTHER')");
        try {
            HashMap<String, Object> input = new HashMap<>();
            input.put("domainName", "reports.test");
            // Report 57's input values for the domain give Last_7_Days as its default period.
            HashMap values = AuditReportParamsAPI.getInputParamsValues(input, 57L);
            assertEquals("Last_7_Days", values.get("inputDays"));
            // FROM and TO come from TimeUtil's period for that label and are stored as strings,
            // the same way the other tests supply them.
            HashMap<String, Long> period = TimeUtil.getTimePeriod((String) values.get("inputDays"));
            values.put("FROM", period.get("FROM").toString());
            values.put("TO", period.get("TO").toString());

            // The USERNAME filter keeps out rows from other runs. Rows come sorted newest first,
            // page 1 of 25.
            ArrayList rows = AuditReportAPI.getInstance().getReportRows(57L, "USERNAME LIKE '" + user + "%'", values, "TIME_GENERATED", "desc", 1, 25, null, 0, false);
            assertEquals(List.of(user + "-failed"), userNames(rows));
        } finally {
            sql("DELETE FROM AUDLogonInfo WHERE USERNAME LIKE '" + user + "%'");
        }
    }

    @Test
    void userManagementReportExportsItsRowsAsAnExcelSheet() throws Exception {
        DataLayerDb.start();
        long now = System.currentTimeMillis() / 1000;
        String user = "h21export" + System.nanoTime() % 1_000_000;
        sql("INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME, DOMAIN_DNS_NAME, DOMAIN_FLAT_NAME) VALUES ('reports.test', 'reports.test', 'REPORTS')"
                        + " ON CONFLICT DO NOTHING",
                "INSERT INTO AUDUserMgmt (EVENT_NUMBER, TIME_GENERATED, ACCOUNT_NAME, ACCOUNT_DOMAIN) VALUES (4720, " + now + ", '" + user + "', 'REPORTS')");
        try {
            HashMap<String, Object> input = new HashMap<>();
            input.put("domainName", "reports.test");
            // These are the input values for report 62. The window below is now ±60 s, which
            // brackets the seeded row's time.
            HashMap values = AuditReportParamsAPI.getInputParamsValues(input, 62L);
            values.put("FROM", String.valueOf(now - 60));
            values.put("TO", String.valueOf(now + 60));
            File folder = new File("target", "h21-export");
            // exportReport is expected to return 0, and the workbook is then read from the folder
            // under user plus .xlsx.
            assertEquals(0, ExportUtil.exportReport(62L, values, new HashMap<>(), "ACCOUNT_NAME = '" + user + "'", "reports.test", user, null, "xlsx",
                    folder.getPath(), false, null));
            try (Workbook book = WorkbookFactory.create(new File(folder, user + ".xlsx"))) {
                // Row 0 is the header, so cell 0 of row 1 is the first data row's first column and
                // must hold the account name.
                assertEquals(user, book.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
            }
        } finally {
            sql("DELETE FROM AUDUserMgmt WHERE ACCOUNT_NAME = '" + user + "'");
        }
    }

    @Test
    void summaryRefreshCountsTheDomainsRowsOfEachShippedReport() throws Exception {
        DataLayerDb.start();
        long now = System.currentTimeMillis() / 1000;
        // the mail goes out after the counts unless its address is 'no' (a database made before that seed holds none)
        String mailAddress = sql("SELECT COALESCE(MAIL_ADDRESS, 'no') FROM AUDSummaryViewConfiguration").get(0);
        // Leftover rows from an earlier run are deleted first, so the count below starts from
        // zero.
        sql("DELETE FROM AUDLogonInfo WHERE USERNAME = 'h21summary'", "DELETE FROM AUDSummaryReports WHERE DOMAIN_NAME = 'summary.test'",
                "UPDATE AUDSummaryViewConfiguration SET MAIL_ADDRESS = 'no'",
                "INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME, DOMAIN_DNS_NAME, DOMAIN_FLAT_NAME) VALUES ('summary.test', 'summary.test', 'SUMMARY')"
                        + " ON CONFLICT DO NOTHING",
                "INSERT INTO AUDLogonInfo (EVENT_NUMBER, EVENT_TYPE, TIME_GENERATED, USERNAME, DOMAIN) VALUES (4625, 16, " + (now - 60) + ", 'h21summary', 'SUMMARY')");
        try {
            // twfourhours is the period the refresh counts over, and the seeded row from 60 s ago
            // falls inside it.
            AUDSummaryReports.fillSummaryReports("twfourhours");
            // Only summary.test's count for report 57 is checked, and it must be 1.
            assertEquals(List.of("1"), sql("SELECT SUMMARY_RESULT_COUNT FROM AUDSummaryReports WHERE DOMAIN_NAME = 'summary.test' AND SUMMARY_REPORT_ID = 57"));
        } finally {
            sql("DELETE FROM AUDLogonInfo WHERE USERNAME = 'h21summary'", "DELETE FROM AUDSummaryReports WHERE DOMAIN_NAME = 'summary.test'",
                    "DELETE FROM ADSMDomainConfiguration WHERE DOMAIN_NAME = 'summary.test'",
                    "UPDATE AUDSummaryViewConfiguration SET MAIL_ADDRESS = '" + mailAddress.replace("'", "''") + "'");
        }
    }

    @Test
    void homeGraphUpdateKeepsTheLogonFailuresChartOfEachDomainAndItsSliceListsThatUsersRows() throws Exception {
        DataLayerDb.start();
        long now = System.currentTimeMillis() / 1000;
        // ann has two failures and ben one; cy's 4624 is a success and stays out of the chart.
        sql("DELETE FROM AUDLogonInfo WHERE DOMAIN = 'GRAPH'", "DELETE FROM AUDHomeGraphsData WHERE DOMAIN_NAME = 'graph.test'",
                "INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME, DOMAIN_DNS_NAME, DOMAIN_FLAT_NAME) VALUES ('graph.test', 'graph.test', 'GRAPH')"
                        + " ON CONFLICT DO NOTHING",
                "INSERT INTO AUDLogonInfo (EVENT_NUMBER, EVENT_TYPE, TIME_GENERATED, USERNAME, DOMAIN) VALUES (4625, 16, " + (now - 60) + ", 'ann', 'GRAPH'),"
                        + " (4625, 16, " + (now - 50) + ", 'ann', 'GRAPH'), (4625, 16, " + (now - 40) + ", 'ben', 'GRAPH'), (4624, 8, " + (now - 30) + ", 'cy', 'GRAPH')");
        try {
            GraphUtil.runHomeGraphUpdate();
            // The chart for graph 57 over one day lists users in xList with their failure counts
            // in yList.
            assertEquals(List.of("{\"xList\":[\"ann\",\"ben\"],\"yList\":[2,1]}"),
                    sql("SELECT JSON_VALUE FROM AUDHomeGraphsData WHERE GRAPH_OPT_ID = 57 AND DAYS = 1 AND DOMAIN_NAME = 'graph.test'"));
            // Requesting the pie slice titled ann should list only ann's rows.
            JSONObject slice = new JSONObject(HandlerCall.api("/HomeConfig/homeGraphData", "JSONString", new JSONObject().put("domainName", "graph.test")
                    .put("cvId", 57).put("inputParams", new JSONObject().put("graphOptId", 57).put("duration", 1).put("graphType", "pie3d").put("title", "ann")).toString()));
            List<Object> users = new ArrayList<>();
            for (Object row : slice.getJSONArray("reportData")) {
                users.add(((JSONObject) row).getJSONArray("columnValues").getJSONObject(0).get("columnValue"));
            }
            // Both values sit in one assertion, so a failure shows the total and the user list
            // together.
            assertEquals(List.of(2, List.of("ann", "ann")), List.of(slice.getJSONObject("inputParams").getInt("totalCount"), users));
        } finally {
            sql("DELETE FROM AUDLogonInfo WHERE DOMAIN = 'GRAPH'", "DELETE FROM AUDHomeGraphsData WHERE DOMAIN_NAME = 'graph.test'",
                    "DELETE FROM ADSMDomainConfiguration WHERE DOMAIN_NAME = 'graph.test'");
        }
    }

    @Test
    void reportSearchListReadsTheReportNamesAsTranslatedText() throws Exception {
        DataLayerDb.start();
        // setReportsDetails has to run first, since it fills the list that getReportsDetails
        // returns.
        AuditReportAPI.getInstance().setReportsDetails();
        for (Object report : AuditReportAPI.getInstance().getReportsDetails()) {
            HashMap<?, ?> details = (HashMap<?, ?>) report;
            if (Long.valueOf(57).equals(details.get("AUDIT_REPORT_ID"))) {
                // The name is compared through strCompare instead of equals, and LABELS must be
                // empty.
                assertEquals(List.of(true, ""), List.of(CommonUtil.strCompare(details.get("AUDIT_REPORT_NAME").toString(), "logon failures"), details.get("LABELS")));
                return;
            }
        }
        // This is reached only if no entry has AUDIT_REPORT_ID 57.
        throw new AssertionError("report 57 is not in the search list");
    }

    @Test
    void customReportBuilderOffersTheLogonTablesColumns() throws Exception {
        DataLayerDb.start();
        List<Object> names = new ArrayList<>();
        // The builder is asked for module 1's columns for submodule list [1].
        for (Object column : CustomReportUtil.getColumnListEmber(1L, new ArrayList<>(List.of(1L)), ResourceBundleMgr.getInstance().getBundle())) {
            names.add(((HashMap<?, ?>) column).get("COLUMN_NAME"));
        }
        // Both the names and their order are checked.
        assertEquals(List.of("USERNAME", "DOMAIN", "CLIENT_HOST_NAME", "SOURCE", "EVENT_NUMBER", "TIME_GENERATED"), names);
    }

    @Test
    void savedCustomReportListsTheChosenColumnsOfTheDomainsRows() throws Exception {
        DataLayerDb.start();
        long now = System.currentTimeMillis() / 1000;
        String name = "h21custom" + System.nanoTime() % 1_000_000;
        // The same user is seeded in two domains, but only the REPORTS row, with host pc1, should
        // be listed.
        sql("INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME, DOMAIN_DNS_NAME, DOMAIN_FLAT_NAME) VALUES ('reports.test', 'reports.test', 'REPORTS')"
                        + " ON CONFLICT DO NOTHING",
                "INSERT INTO AUDLogonInfo (EVENT_NUMBER, EVENT_TYPE, TIME_GENERATED, USERNAME, DOMAIN, CLIENT_HOST_NAME) VALUES (4624, 8, " + (now - 60)
                        + ", '" + name + "', 'REPORTS', 'pc1'), (4624, 8, " + (now - 60) + ", '" + name + "', 'OTHER', 'pc2')");
        try {
            // Column ids 1 and 3 are expected below to give the user name and the client host.
            JSONObject report = new JSONObject().put("reportName", name).put("selectedModuleId", 1).put("selectedSubModules", new JSONArray().put(1))
                    .put("selectedColumns", new JSONArray().put(1).put(3)).put("reportTypeId", 1).put("reportType", new JSONObject().put("reportTypeId", 1))
                    .put("fileStoragePath", new File("target").getAbsolutePath()).put("selectedDateLabel", "Last_7_Days");
            HandlerCall.api("/CustomReportConfig/saveCustomReport", "data", new JSONObject().put("inputParams", new JSONObject().put("action", "new"))
                    .put("domainName", "reports.test").put("CRConfigData", new JSONObject()).put("CRReportData", report).toString());
            // The saved report's view id is found by joining on its report name.
            long cvId = Long.parseLong(sql("SELECT CV_ID FROM AUDReportCVMapping JOIN AUDReports USING (AUDIT_REPORT_ID) WHERE AUDIT_REPORT_NAME = '" + name + "'").get(0));
            HashMap<String, Object> input = new HashMap<>();
            input.put("domainName", "reports.test");
            HashMap values = AuditReportParamsAPI.getInputParamsValues(input, Long.valueOf(sql("SELECT AUDIT_REPORT_ID FROM AUDReports WHERE AUDIT_REPORT_NAME = '" + name + "'").get(0)));
            // The 600 s window covers the row stamped 60 s ago.
            values.put("FROM", String.valueOf(now - 600));
            values.put("TO", String.valueOf(now));
            ArrayList rows = AuditReportAPI.getInstance().getReportRows(cvId, null, values, "USERNAME", "asc", 1, 25, null, 0, false);
            // Each row is mapped to its column values, so the single REPORTS row gives [name,
            // pc1].
            assertEquals(List.of(List.of(name, "pc1")), rows.stream().map(row -> ((List<?>) row).stream().map(column -> ((HashMap<?, ?>) column).get("COLUMN_VALUE")).toList()).toList());
        } finally {
            sql("DELETE FROM AUDLogonInfo WHERE USERNAME = '" + name + "'", "DELETE FROM AUDCVConfig WHERE CV_NAME = '" + name + "'",
                    "DELETE FROM AUDReports WHERE AUDIT_REPORT_NAME = '" + name + "'");
        }
    }

    @Test
    void technicianRolesPageListsTheRolesInItsShippedView() throws Exception {
        DataLayerDb.start();
        JSONObject page = new JSONObject(HandlerCall.api("/TechnicianConfiguration/viewTechnicianRoles"));
        JSONArray rows = page.getJSONObject("roleListTableData").getJSONArray("tableDataList");
        // The first row's first column must be Admin.
        assertEquals("Admin", rows.getJSONObject(0).getJSONArray("columnValues").getJSONObject(0).get("columnValue"));
    }

    /**
     * Only columns whose COLUMNALIAS is USERNAME are taken, so a row without one adds nothing.
     */
    private static List<Object> userNames(ArrayList rows) {
        List<Object> out = new ArrayList<>();
        for (Object row : rows) {
            for (Object column : (List<?>) row) {
                if ("USERNAME".equals(((HashMap<?, ?>) column).get("COLUMNALIAS"))) {
                    out.add(((HashMap<?, ?>) column).get("COLUMN_VALUE"));
                }
            }
        }
        return out;
    }
}
