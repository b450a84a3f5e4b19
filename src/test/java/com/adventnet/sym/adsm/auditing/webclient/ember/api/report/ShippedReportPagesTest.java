/*
 * Runs shipped reports the way the report page does, through an admin session. reportRows fetches
 * a report's input params, puts the test's own values over them, posts them back with the first
 * tab's params, and returns the first cell of each row. Each test inserts rows under a domain or
 * user name of its own, and deletes those rows in finally. Domain rows added to
 * ADSMDomainConfiguration are left in place. The threat test also starts the data engine on its
 * own home before calling the threat handlers.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.service.DataEngineService;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.AdminApiTest;
import testutil.DataLayerDb;

/**
 * Reports that other pages open (file analysis, threats), run as the report page runs them: its inputs, sent back as handed out,
 * then its rows (and, for the logon failures, their count).
 */
class ShippedReportPagesTest extends AdminApiTest {

    @Test
    void fileAnalysisReportsListTheDomainsScannedFiles() throws Exception {
        // Seconds; one file was last accessed 200 days before now, the other two now.
        long now = System.currentTimeMillis() / 1000;
        // ON CONFLICT DO NOTHING lets the insert pass when the domain row already exists.
        sql("INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME, DOMAIN_DNS_NAME, DOMAIN_FLAT_NAME) VALUES ('fa43.test', 'fa43.test', 'FA43') ON CONFLICT DO NOTHING",
                "INSERT INTO AUDFileAnalysisFile (FILE_NAME, FILE_SIZE, FILE_OWNER, CREATED_TIME, LAST_MODIFIED_TIME, LAST_ACCESSED_TIME, FILE_EXTENSION, IS_DIRECTORY, DOMAIN_NAME)"
                        + " VALUES ('old.doc', 10, 'ann', 0, 0, " + (now - 200 * 86400) + ", 'doc', FALSE, 'fa43.test'), ('new.doc', 20, 'ann', 0, 0, " + now
                        + ", 'doc', FALSE, 'fa43.test'), ('dir', 0, 'ann', 0, 0, " + now + ", '', TRUE, 'fa43.test')");
        try {
            JSONObject ids = new JSONObject(api(session, "/FileAnalysis/getFileAnalysisReportIds"));
            List<Object> firstCells = new ArrayList<>();
            // One entry per listed report id, in the handler's order, so the expected list has one
            // cell per report.
            for (Object id : ids.getJSONArray("reportIds")) {
                // get(0) takes the first cell of the first row and throws if a report returns no
                // rows for the domain.
                firstCells.add(reportRows(((Number) id).longValue(), "fa43.test", new JSONObject()).get(0));
            }
            assertEquals(List.of("old.doc", "ann", "doc", 1970, "dir"), firstCells);
        } finally {
            sql("DELETE FROM AUDFileAnalysisFile WHERE DOMAIN_NAME = 'fa43.test'");
        }
    }

    @Test
    void threatSearchAndABruteForcesRelatedActivityListTheirRows() throws Exception {
        File home = DataLayerDb.home("threat-reports-home", "conf/dataengine");
        Files.copy(new File("server/conf/dataengine/data_repositories.json").toPath(), new File(home, "conf/dataengine/data_repositories.json").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        DataEngineService dataEngine = new DataEngineService();
        dataEngine.create(null);
        dataEngine.start();
        long now = System.currentTimeMillis() / 1000;
        // Two failures in the domain: th43user from the threat's address in ::ffff: form, and
        // th43other from a different address.
        sql("INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME, DOMAIN_DNS_NAME, DOMAIN_FLAT_NAME) VALUES ('th43.test', 'th43.test', 'TH43') ON CONFLICT DO NOTHING",
                "INSERT INTO AUDLogonInfo (EVENT_NUMBER, EVENT_TYPE, TIME_GENERATED, USERNAME, DOMAIN, IP_ADDRESS) VALUES (4771, 16, " + (now - 60)
                        + ", 'th43user', 'th43.test', '::ffff:10.43.0.1'), (4771, 16, " + (now - 60) + ", 'th43other', 'th43.test', '10.43.0.2')");
        // RETURNING makes the new threat's id the one-row result.
        String threatId = sql("INSERT INTO AdapThreat (THREAT_NAME, ACCOUNT_NAME, DOMAIN_NAME, THREAT_SEVERITY, TIME_GENERATED) VALUES"
                + " ('Bruteforce password detection', '10.43.0.1', 'th43.test', 'High', " + (now - 60) + ") RETURNING THREAT_ID").get(0);
        try {
            // The first of the threat search report ids.
            long searchId = new JSONObject(api(session, "/Threat/getThreatSearchReportIds")).getJSONArray("reportIds").getLong(0);
            // Along with the report ids, the handler hands out the start date, end date and
            // machine name to run the related activity report with.
            JSONObject related = new JSONObject(api(session, "/Threat/getRelatedActivityReportIds", "JSONString", new JSONObject().put("threatId", threatId).toString()));
            // The search report's first cell is the threat id as an Integer. The related activity
            // report, run over the handed-out period and machine, should list th43user and not
            // th43other.
            assertEquals(List.of(List.of(Integer.valueOf(threatId)), List.of("th43user")), List.of(reportRows(searchId, "th43.test", new JSONObject()),
                    reportRows(related.getJSONArray("reportIds").getLong(0), "th43.test", new JSONObject().put("chosenServerValue", "customPeriod")
                            .put("startDate", related.get("startDate")).put("endDate", related.get("endDate")).put("threatMachineName", related.get("threatMachineName")))));
        } finally {
            sql("DELETE FROM AdapThreat WHERE THREAT_ID = " + threatId, "DELETE FROM AUDLogonInfo WHERE DOMAIN = 'th43.test'");
        }
    }

    @Test
    void logonFailureAnalyzersAccountLogonTabListsTheUsersFailuresOfThatDay() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // lf43user failed ten minutes ago on pc1 and three days ago on pc2, and logged on
        // successfully on pc3; lf43other failed on pc4. The tab is expected to list only the pc1
        // row.
        sql("INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME, DOMAIN_DNS_NAME, DOMAIN_FLAT_NAME) VALUES ('lf43.test', 'lf43.test', 'LF43') ON CONFLICT DO NOTHING",
                "INSERT INTO AUDLogonInfo (EVENT_NUMBER, EVENT_TYPE, TIME_GENERATED, USERNAME, DOMAIN, CLIENT_HOST_NAME) VALUES (4771, 16, " + (now - 600)
                        + ", 'lf43user', 'LF43', 'pc1'), (4771, 16, " + (now - 3 * 86400) + ", 'lf43user', 'LF43', 'pc2'), (4624, 8, " + (now - 60)
                        + ", 'lf43user', 'LF43', 'pc3'), (4771, 16, " + (now - 60) + ", 'lf43other', 'LF43', 'pc4')");
        try {
            // Built once and extended below for the second call.
            JSONObject request = new JSONObject().put("reportId", 57).put("domainName", "lf43.test")
                    .put("inputParams", new JSONObject().put("userName", "lf43user").put("accountName", "lf43user").put("timeGenerated", String.valueOf(now)));
            // The second tab of the lockout details list supplies the cvId and tabType for the
            // history request.
            JSONObject dc = new JSONObject(api(session, "/SubReport/getLockoutDetailsTabList", "JSONString", request.toString())).getJSONArray("subReportList")
                    .getJSONObject(1).getJSONObject("tabInputParams");
            // put returns its object, so cvId lands on the request and the rest on its
            // inputParams. It asks for the first page of 25 rows with workstation set to -.
            request.put("cvId", dc.get("cvId")).getJSONObject("inputParams").put("tabType", dc.get("tabType")).put("workstation", "-").put("startValue", 1).put("rangeValue", 25);
            JSONObject tab = new JSONObject(api(session, "/SubReport/getLockoutHistoryData", "JSONString", request.toString())).getJSONObject("tabData");
            // One row, with pc1 in its second column.
            assertEquals(List.of(1, "pc1"), List.of(tab.getJSONArray("tableDataList").length(), cell(tab, 0, 1)));
        } finally {
            sql("DELETE FROM AUDLogonInfo WHERE DOMAIN = 'LF43'");
        }
    }

    @Test
    void workHoursDrillDownListsTheUsersSessionsOfTheDay() throws Exception {
        // Two sessions of one user on WS43, of 5400 and 3600 seconds; the second ends with a
        // different event code.
        sql("INSERT INTO AUDUserActiveTimeInfo (USER_NAME, LOGON_ID, MACHINE_NAME, DOMAIN_NAME, FROMDATE, TODATE, TIME_GENERATED, OUTTIME, TOTALHOURS,"
                + " EXTRA_COLUMN1, EXTRA_COLUMN2) VALUES ('wh43user', '0x1', 'WS43', 'WorkGroup', '2026-01-05 09:00:00', '2026-01-05 10:30:00', 1767603600,"
                + " 1767609000, 5400, '4624', '4634'), ('wh43user', '0x2', 'WS43', 'WorkGroup', '2026-01-05 11:00:00', '2026-01-05 12:00:00', 1767610800,"
                + " 1767614400, 3600, '4624', '4647')");
        try {
            JSONObject tab = new JSONObject(api(session, "/SubReport/getActiveHoursSubReports", "JSONString", new JSONObject().put("domainName", "WorkGroup")
                    .put("inputParams", new JSONObject().put("userName", "wh43user").put("sourceName", "WS43").put("dayString", "2026-01-05")).toString()))
                    .getJSONArray("subReportList").getJSONObject(0).getJSONObject("tabData");
            // Two rows. The first row's first cell joins its start time with its logon event code,
            // and its third cell is its 5400 seconds. Its sixth cell, 00:30:00, equals the half
            // hour between the end of the first session and the start of the second.
            assertEquals(List.of(2, "2026-01-05 09:00:00 4624", 5400, "00:30:00"), List.of(tab.getJSONArray("tableDataList").length(), cell(tab, 0, 0),
                    cell(tab, 0, 2), cell(tab, 0, 5)));
        } finally {
            sql("DELETE FROM AUDUserActiveTimeInfo WHERE USER_NAME = 'wh43user'");
        }
    }

    @Test
    void logonFailuresRunWithTheHandedOutParams() throws Exception {
        String user = "rt" + System.nanoTime();
        // The unique name serves as the WorkGroup computer name, the user name and the event
        // source.
        sql("INSERT INTO AUDWorkGroupEventRead (NAME) VALUES ('" + user + "')",
                "INSERT INTO AUDLogonInfo (EVENT_NUMBER, EVENT_TYPE, TIME_GENERATED, USERNAME, DOMAIN, SOURCE) VALUES (4625, 16, "
                        + (System.currentTimeMillis() / 1000 - 1) + ", '" + user + "', 'WorkGroup', '" + user + "')");
        try {
            // Report 57's inputs as the page receives them.
            JSONObject handedOut = new JSONObject(api(session, "/Report/getReportInputParams", "data", "{\"reportId\":57,\"domainName\":\"WorkGroup\"}"));
            // The inputs are sent back unchanged, with the first tab's params.
            JSONObject run = new JSONObject().put("reportId", 57).put("domainName", "WorkGroup").put("cvId", 57)
                    .put("reportInputParams", handedOut.getJSONObject("inputParams"))
                    .put("tabInputParams", handedOut.getJSONArray("tabList").getJSONObject(0).getJSONObject("tabInputParams"));
            JSONObject data = new JSONObject(api(session, "/Report/getReportData", "data", run.toString()));
            int rows = data.getJSONArray("reportData").length();
            assertTrue(data.toString().contains(user), data.toString());
            int count = new JSONObject(api(session, "/Report/getReportDataCount", "data", run.toString())).getJSONObject("tabInputParams").getInt("totalCount");
            // The total may exceed the rows returned on one page but cannot be smaller, and at
            // least one row must come back.
            assertTrue(count >= rows && rows > 0, count + " of " + rows);
        } finally {
            sql("DELETE FROM AUDLogonInfo WHERE USERNAME = '" + user + "'", "DELETE FROM AUDWorkGroupEventRead WHERE NAME = '" + user + "'");
        }
    }

    /**
     * Reads the cell at the given row and column index of a tab's table.
     */
    private static Object cell(JSONObject tabData, int row, int column) {
        return tabData.getJSONArray("tableDataList").getJSONObject(row).getJSONArray("columnValues").getJSONObject(column).get("columnValue");
    }

    /** The first cell of each row of the report's first tab, its inputs as getReportInputParams gives them, with the given ones put over them. */
    private List<Object> reportRows(long reportId, String domainName, JSONObject inputs) throws Exception {
        // The report's default inputs for the domain.
        JSONObject page = new JSONObject(api(session, "/Report/getReportInputParams", "data",
                new JSONObject().put("reportId", reportId).put("domainName", domainName).toString()));
        // The domain is put into the inputs too; then each given key replaces the matching
        // default.
        JSONObject input = page.getJSONObject("inputParams").put("domainName", domainName);
        for (String key : inputs.keySet()) {
            input.put(key, inputs.get(key));
        }
        // The first tab's params go back exactly as handed out.
        JSONObject data = new JSONObject(api(session, "/Report/getReportData", "data", new JSONObject().put("reportId", reportId).put("domainName", domainName)
                .put("reportInputParams", input).put("tabInputParams", page.getJSONArray("tabList").getJSONObject(0).getJSONObject("tabInputParams")).toString()));
        List<Object> cells = new ArrayList<>();
        for (Object row : data.getJSONArray("reportData")) {
            cells.add(((JSONObject) row).getJSONArray("columnValues").getJSONObject(0).get("columnValue"));
        }
        return cells;
    }
}
