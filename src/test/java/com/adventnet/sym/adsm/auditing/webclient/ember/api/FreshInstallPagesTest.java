/*
 * These tests drive admin handlers against the shared database through the session inherited from
 * AdminApiTest. Each test seeds rows with sql, calls a handler by path with api, passing a
 * parameter name and a JSON body, and parses the JSON answer. Each then removes its own rows in a
 * finally block, so a rerun starts from the same state. The tests share only the database and that
 * session, and none needs another to run first. deviceSyncRequest builds a servlet request and
 * session from dynamic proxies, so ADAPAPIAuthorization can be asked about a request without a
 * servlet container.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.common.webclient.api.ADAPAPIAuthorization;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.AdminApiTest;
import testutil.DataLayerDb;

/** The pages a new user opens on a fresh database, with the shipped rows they read, as the signed-in admin calls them. */
class FreshInstallPagesTest extends AdminApiTest {

    @Test
    void homeDashboardShowsTheHomeGraphsOfItsLayout() throws Exception {
        // The leading DELETE clears any dash.test rows a failed earlier run left behind. That
        // leaves the one inserted row, for graph option 57 over 1 day, as the only home graph data
        // the dashboard can read for that domain.
        sql("DELETE FROM AUDHomeGraphsData WHERE DOMAIN_NAME = 'dash.test'",
                "INSERT INTO AUDHomeGraphsData (GRAPH_OPT_ID, DAYS, DOMAIN_NAME, JSON_VALUE) VALUES (57, 1, 'dash.test', '{\"xList\":[\"ann\"],\"yList\":[2]}')");
        try {
            // Tab 101 of domain dash.test is the layout whose first chart row is checked below;
            // the request body goes in the JSONString parameter.
            JSONObject home = new JSONObject(api(session, "/HomeConfig/getDashBoard", "JSONString",
                    "{\"homeInputParams\":{\"tabId\":101},\"domainName\":\"dash.test\"}"));
            JSONArray row = home.getJSONArray("homeChartList").getJSONArray(0);
            // The first chart row holds two graph slots. The first slot's firstGraph must be
            // option 57 with "ann" as its first xList entry, which ties the shown data to the
            // JSON_VALUE seeded above.
            assertEquals(2, row.length());
            JSONObject logonFailures = row.getJSONObject(0).getJSONObject("firstGraph");
            assertEquals(57, logonFailures.getInt("graphOptId"));
            assertEquals("ann", logonFailures.getJSONObject("graphDataValue").getJSONArray("xList").get(0));
            // The returned key set is the failure message, so a missing summaryData shows which
            // keys did come back.
            assertTrue(home.has("summaryData"), home.keySet().toString());
        } finally {
            // Runs even when an assertion fails, so the seeded graph row never outlives the test.
            sql("DELETE FROM AUDHomeGraphsData WHERE DOMAIN_NAME = 'dash.test'");
        }
    }

    @Test
    void workGroupComputersAreListedAndTheirCollectionRunsForTheAdmin() throws Exception {
        // Asks to create two workgroup computers, WG-LIST-1 and WG-LIST-2, in the WorkGroup domain
        // with machine type 16, fetching events every 0 hours 30 minutes. machineType is sent both
        // at the top level and inside inputParams.
        JSONObject add = new JSONObject().put("domainName", "WorkGroup").put("action", "create").put("eventfetchhour", "0")
                .put("eventfetchminutes", "30").put("workgroupName", new JSONArray().put("WG-LIST-1").put("WG-LIST-2")).put("wgUserName", "admin")
                .put("wgPassword", "pw").put("isPolicyNeed", false).put("machineType", 16).put("isSACLSet", false)
                .put("inputParams", new JSONObject().put("machineType", 16));
        try {
            List<Object> names = new ArrayList<>();
            // Each serverData row carries its computer name in the first columnValues cell.
            // Collecting every name and using containsAll lets other WorkGroup computers appear in
            // the list too.
            new JSONObject(api(session, "/ServerConfig/addWGServers", "JSONString", add.toString())).getJSONArray("serverData")
                    .forEach(r -> names.add(((JSONObject) r).getJSONArray("columnValues").getJSONObject(0).get("columnValue")));
            assertTrue(names.containsAll(List.of("WG-LIST-1", "WG-LIST-2")), names.toString());

            // The ids of the computers just added are read back from AUDWorkGroupEventRead by the
            // WG-LIST- prefix. They become selectedObjectIdList for the scheduler run, which is
            // sent with machine type 4194304 rather than 16.
            JSONArray ids = new JSONArray(sql("SELECT COMPUTER_ID FROM AUDWorkGroupEventRead WHERE NAME LIKE 'WG-LIST-%'"));
            JSONObject run = new JSONObject(api(session, "/ServerConfig/runMSEventScheduler", "JSONString",
                    new JSONObject().put("inputParams", new JSONObject().put("machineType", 4194304).put("selectedObjectIdList", ids)).toString()));
            assertEquals("success", run.getJSONObject("inputParams").getString("type"));

            // With the workgroup set up, the proxied device sync request naming admin as a product
            // user must be authorized.
            assertTrue(new ADAPAPIAuthorization().isAuthorized(deviceSyncRequest()));
        } finally {
            // Removes what the add wrote in three tables, matched by name prefix; schedule names
            // are WorkGroup_ followed by the computer name.
            sql("DELETE FROM AUDNonSecurityLogComputers WHERE COMPUTER_NAME LIKE 'WG-LIST-%'",
                    "DELETE FROM Schedule WHERE SCHEDULE_NAME LIKE 'WorkGroup_WG-LIST-%'", "DELETE FROM AUDWorkGroupEventRead WHERE NAME LIKE 'WG-LIST-%'");
        }
    }

    @Test
    void fileAnalysisListsTheServerWhoseShareWasAdded() throws Exception {
        // Seeds computer FATEST with GUID fa-test-guid and one share, docs, at \\FATEST\docs; the
        // Java literals double each backslash.
        sql("INSERT INTO ADSMComputerGeneralDetails (OBJECT_GUID, NAME, DOMAIN_NAME, IS_DELETED) VALUES ('fa-test-guid', 'FATEST', 'fatest.test', 0)",
                "INSERT INTO ADSMShareGeneralDetails (SHARE_NAME, HOST_COMPUTER, DOMAIN_NAME, LOCATION) VALUES ('docs', 'FATEST', 'fatest.test', '\\\\FATEST\\docs')");
        try {
            // hostName and hostGuid point at the seeded computer, and selectedObjectIdList names
            // the share by its location.
            JSONObject page = new JSONObject().put("domainName", "fatest.test").put("pageInputParams", new JSONObject().put("hostName", "FATEST")
                    .put("hostGuid", "fa-test-guid").put("selectedObjectIdList", new JSONArray().put("\\\\FATEST\\docs")));
            api(session, "/FileAnalysis/addFileShares", "JSONString", page.toString());
            // fatest.test holds only the seeded server, so the first serverData row is that
            // server.
            JSONObject server = new JSONObject(api(session, "/FileAnalysis/getFileServers", "JSONString", "{\"domainName\":\"fatest.test\",\"inputParams\":{}}"))
                    .getJSONArray("serverData").getJSONObject(0);
            // The third columnValues cell holds the host name, and SHARE_LIST carries the added
            // share's location.
            assertEquals("FATEST", server.getJSONArray("columnValues").getJSONObject(2).get("columnValue"));
            assertEquals("\\\\FATEST\\docs", server.getJSONArray("SHARE_LIST").getJSONObject(0).get("LOCATION"));
        } finally {
            // Children go before parents: shares are found by a server-id subquery and deleted
            // before their server row, then the SACL rows, the seeded share and the computer.
            sql("DELETE FROM AUDFileAnalysisShare WHERE SERVER_ID IN (SELECT SERVER_ID FROM AUDFileAnalysisServer WHERE OBJECT_GUID = 'fa-test-guid')",
                    "DELETE FROM AUDFileAnalysisServer WHERE OBJECT_GUID = 'fa-test-guid'", "DELETE FROM AUDShareSaclDetails WHERE HOST_COMPUTER = 'FATEST'",
                    "DELETE FROM ADSMShareGeneralDetails WHERE HOST_COMPUTER = 'FATEST'", "DELETE FROM ADSMComputerGeneralDetails WHERE OBJECT_GUID = 'fa-test-guid'");
        }
    }

    @Test
    void brandingPageShowsTheShippedBranding() throws Exception {
        // The expected values are read from the Rebranding table at run time, so the test follows
        // whatever branding rows are installed rather than fixed literals.
        JSONObject page = new JSONObject(api(session, "/ChangePasswordAction/showRebrandingPage"));
        assertTrue(page.getBoolean("success"));
        assertEquals(sql("SELECT VALUE FROM Rebranding WHERE NAME = 'New_ME_AD'").get(0), page.getString("companyname"));
        assertEquals(sql("SELECT VALUE FROM Rebranding WHERE NAME = 'ChangeImage3'").get(0), page.getString("ChangeImage3"));
    }

    @Test
    void auditActionsListTheShippedActionsAndOneSaved() throws Exception {
        // MIN reduces several EventCode variables, if present, to one id.
        String variable = sql("SELECT MIN(VARIABLE_ID) FROM AUDRuleVariables WHERE VARIABLE_NAME = 'EventCode'").get(0);
        // Saves a custom action in category 3 with one group, g1, whose single rule compares the
        // EventCode variable with 4720; the body goes in the data parameter. Operator codes "101"
        // and "1" are sent as they stand.
        api(session, "/AuditActions/saveAction", "data", "{\"isSave\": true, \"ACTION_NAME\": \"Helpdesk user creations\", \"ACTION_DESCRIPTION\": \"mine\","
                + " \"CATEGORY_ID\": 3, \"USE_ADV_CORRELATIONS\": false, \"ACTION_GROUPS\": {\"1\": {\"GROUP_NAME\": \"g1\", \"OPERATOR\": \"101\","
                + " \"GROUP_RULES\": {\"r1\": {\"REL_OPERATOR\": \"1\", \"VARIABLE_ID\": \"" + variable + "\", \"VALUE\": \"4720\"}}}}}");
        try {
            // Walks every category but collects action names only from the one with categoryId 3.
            JSONArray categories = new JSONObject(api(session, "/AuditActions/viewAuditActions")).getJSONObject("auditActions").getJSONArray("categories");
            List<Object> userManagement = new ArrayList<>();
            for (Object category : categories) {
                if (((JSONObject) category).getInt("categoryId") == 3) {
                    ((JSONObject) category).getJSONObject("tableData").getJSONArray("tableDataList")
                            .forEach(r -> userManagement.add(((JSONObject) r).get("ACTION_NAME")));
                }
            }
            // Both the shipped action, listed by its resource key, and the saved one must appear
            // in that category.
            assertTrue(userManagement.containsAll(List.of("adap.AUDCategories.category_name.User_Management", "Helpdesk user creations")), userManagement.toString());
        } finally {
            // Rules go first, then groups, then the action, each found through subqueries on the
            // action name.
            sql("DELETE FROM AUDRule WHERE GROUP_ID IN (SELECT GROUP_ID FROM AUDGroup WHERE ACTION_ID IN (SELECT ACTION_ID FROM AUDAction WHERE ACTION_NAME = 'Helpdesk user creations'))",
                    "DELETE FROM AUDGroup WHERE ACTION_ID IN (SELECT ACTION_ID FROM AUDAction WHERE ACTION_NAME = 'Helpdesk user creations')",
                    "DELETE FROM AUDAction WHERE ACTION_NAME = 'Helpdesk user creations'");
        }
    }

    @Test
    void scheduleFormOffersEachFrequencysPeriodsWithItsDefault() throws Exception {
        // Called with the label schedule-form-home and the ScheduledReports folder name before the
        // form is requested.
        DataLayerDb.home("schedule-form-home", "ScheduledReports");
        JSONObject form = new JSONObject(api(session, "/ScheduleReports/getScheduleReportConfig", "data", "{\"domainName\":\"WorkGroup\"}"))
                .getJSONObject("configData");
        // For each frequency, the default forValue must be among that frequency's "for" options.
        // For example, "Weekly" reads freqWeeklyData and freqDefaultValues.weekly, and the check
        // looks for "value":"<default>" in the options' JSON text.
        for (String freq : List.of("Hourly", "Daily", "Weekly", "Monthly")) {
            String periods = form.getJSONObject("freq" + freq + "Data").getJSONArray("for").toString();
            String def = form.getJSONObject("freqDefaultValues").getJSONObject(freq.toLowerCase()).getString("forValue");
            assertTrue(periods.contains("\"value\":\"" + def + "\""), freq + ": " + periods);
        }
        // The weekly "on" list must offer 7 entries and the form 4 file formats.
        assertEquals(7, form.getJSONObject("freqWeeklyData").getJSONArray("on").length());
        assertEquals(4, form.getJSONArray("fileFormats").length());
    }

    /** The suite console's device sync call as it comes, naming the product's admin. */
    private static HttpServletRequest deviceSyncRequest() {
        // attributes backs the fake session, so a value stored with setAttribute comes back from
        // getAttribute. The request proxy answers only getRequestURI with a fixed path,
        // getParameter from params, and getSession with that session; every other method yields
        // null.
        Map<String, Object> attributes = new HashMap<>();
        Map<String, String> params = Map.of("userName", "admin", "isProductUser", "true", "operation", "getInheritedDeviceSyncSettings");
        HttpSession httpSession = (HttpSession) Proxy.newProxyInstance(FreshInstallPagesTest.class.getClassLoader(), new Class<?>[]{HttpSession.class},
                (p, m, a) -> m.getName().equals("setAttribute") ? attributes.put((String) a[0], a[1]) : m.getName().equals("getAttribute") ? attributes.get(a[0]) : null);
        return (HttpServletRequest) Proxy.newProxyInstance(FreshInstallPagesTest.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (p, m, a) -> m.getName().equals("getRequestURI") ? "/api/json/log360DeviceManagement/execute"
                        : m.getName().equals("getParameter") ? params.get(a[0]) : m.getName().equals("getSession") ? httpSession : null);
    }
}
