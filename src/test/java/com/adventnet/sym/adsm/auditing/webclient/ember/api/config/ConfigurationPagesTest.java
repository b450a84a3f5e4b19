/*
 * Drives the configuration handlers through HandlerCall.api with a credential for login id 1 set
 * through AuthUtil before each test and cleared after, then checks their effects by querying the
 * tables with HandlerCall.sql. Each test creates rows under a name made unique by System.nanoTime,
 * reads the generated id back by that name, and removes the rows in a finally block or through the
 * handler's own delete call.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.authentication.util.AuthUtil;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** Report profiles, alert profiles, audit actions and exclusion rules as their configuration pages call them. */
class ConfigurationPagesTest {

    @BeforeEach
    void signIn() throws Exception {
        // Starts the database, then sets the credential; signOut clears it so no credential
        // outlives a test.
        DataLayerDb.start();
        WritableCredential admin = new WritableCredential();
        admin.setLoginId(1L);
        AuthUtil.setUserCredential(admin);
    }

    @AfterEach
    void signOut() {
        AuthUtil.setUserCredential(null);
    }

    @Test
    void reportProfileIsListedAsTheUsersOwnAndGoesWithItsActions() throws Exception {
        String name = "Profile " + System.nanoTime();
        JSONObject profile = new JSONObject().put("isSave", true).put("categoryId", 3).put("categoryType", 1).put("name", name)
                .put("description", "bob's changes").put("domainName", "WorkGroup").put("actionsArray", new JSONArray().put(3))
                .put("selectedObjectsArray", new JSONArray().put(new JSONObject().put("objectClass", "user")
                        .put("objects", new JSONArray().put(new JSONObject().put("name", "bob").put("value", "guid-bob")))));
        // The profile selects one user object in category 3 with action 3; saveMonitor must answer
        // success before its id is read back by the unique name.
        assertTrue(new JSONObject(HandlerCall.api("/ReportProfiles/saveMonitor", "data", profile.toString())).getBoolean("success"));
        String id = HandlerCall.sql("SELECT MONITOR_ID FROM AUDMonitor WHERE MONITOR_NAME = '" + name + "'").get(0);

        // The list is asked for all categories of WorkGroup; the new name is expected in the first
        // column of some row.
        JSONArray rows = new JSONObject(HandlerCall.api("/ReportProfiles/viewReportProfiles", "data", "{\"domainName\":\"WorkGroup\",\"categoryId\":\"All\"}"))
                .getJSONObject("tableData").getJSONArray("tableDataList");
        List<Object> shown = new ArrayList<>();
        rows.forEach(row -> shown.add(((JSONObject) row).getJSONArray("columnValues").getJSONObject(0).get("columnValue")));
        assertTrue(shown.contains(name), shown.toString());

        // Deleting through the handler is also the cleanup, and the empty query result proves the
        // monitor's action links go with it.
        assertTrue(new JSONObject(HandlerCall.api("/ReportProfiles/deleteMonitor", "data", "{\"monitorId\":" + id + "}")).getBoolean("success"));
        assertEquals(List.of(), HandlerCall.sql("SELECT 1 FROM AUDMonitorActions WHERE MONITOR_ID = " + id));
    }

    @Test
    void alertProfileTakesAFilterOnItsOwnRowAndIsCopied() throws Exception {
        String name = "Alert " + System.nanoTime();
        // The alert hangs on the lowest-numbered WorkGroup monitor of category 3 and on that
        // category's CALLER_USER_NAME column, so both must already exist.
        String monitor = HandlerCall.sql("SELECT MIN(MONITOR_ID) FROM AUDMonitor WHERE DOMAIN_NAME = 'WorkGroup' AND CATEGORY_ID = 3").get(0);
        String column = HandlerCall.sql("SELECT COLUMN_ID FROM AUDReportColumns WHERE CATEGORY_ID = 3 AND COLUMN_NAME = 'CALLER_USER_NAME'").get(0);
        JSONObject profile = new JSONObject().put("isSave", true).put("domainName", "WorkGroup").put("monitorList", new JSONArray().put(monitor))
                .put("selectedCategory", "All").put("alertName", name).put("alertDescription", "changes").put("alertMsg", "%FORMAT_MESSAGE%")
                .put("alertSeverity", "2").put("criteriaValue", "").put("thresholdBasedAlert", false).put("thresholdCount", "10")
                .put("thresholdInterval", "5").put("thresholdPeriod", "=").put("thresholdGroupingColumns", new JSONArray()).put("hourBasedAlert", false)
                .put("alertFilter", false);
        // The first save creates the profile with no filter; its id is read back so the second
        // save edits the same row.
        assertTrue(new JSONObject(HandlerCall.api("/AlertProfiles/saveAlertProfile", "data", profile.toString())).getBoolean("success"));
        String id = HandlerCall.sql("SELECT ALERT_PROFILE_ID FROM AUDAlertProfile WHERE ALERT_PROFILE_NAME = '" + name + "'").get(0);
        try {
            // Reuses the same request with isSave false and the profile's id, raising severity to
            // 3 and adding one filter with a single value on that column.
            profile.put("isSave", false).put("alertProfileId", id).put("alertSeverity", "3").put("criteriaValue", "1").put("alertFilter", true)
                    .put("filterList", new JSONArray().put(new JSONObject().put("columnId", column).put("relOperator", 1).put("logOperator", "-")
                            .put("value", new JSONArray().put("bob"))));
            assertTrue(new JSONObject(HandlerCall.api("/AlertProfiles/saveAlertProfile", "data", profile.toString())).getBoolean("success"));
            assertEquals(List.of("3"), HandlerCall.sql("SELECT SEVERITY FROM AUDAlertProfile WHERE ALERT_PROFILE_NAME = '" + name + "'"));
            assertEquals(List.of("bob"), HandlerCall.sql("SELECT VALUE FROM AUDAlertProfileFilterMapping WHERE ALERT_PROFILE_ID = " + id));

            // The copy's answer is not checked; its effect is, by the copy mapping to the
            // original's one monitor.
            HandlerCall.api("/AlertProfiles/copyAlertProfile", "data", new JSONObject().put("alertProfileId", id).put("newName", name + " copy")
                    .put("copyDomains", new JSONArray().put("WorkGroup")).put("domainName", "WorkGroup").toString());
            assertEquals(List.of(monitor), HandlerCall.sql("SELECT m.MONITOR_ID FROM AUDAlertMonitorMap m JOIN AUDAlertProfile p USING (ALERT_PROFILE_ID)"
                    + " WHERE p.ALERT_PROFILE_NAME = '" + name + " copy'"));
        } finally {
            // The LIKE pattern removes the profile and its copy in one statement.
            HandlerCall.sql("DELETE FROM AUDAlertProfile WHERE ALERT_PROFILE_NAME LIKE '" + name + "%'");
        }
    }

    @Test
    void exclusionRuleOnAnEventsVariableIsListed() throws Exception {
        // Event 4720's variables are fetched first; the answer's excludeRuleData is reused as the
        // rule to save, with the chosen variable and a unique value filled in.
        JSONObject offered = new JSONObject(HandlerCall.api("/GlobalExcludeConfig/getEventVariables", "JSONString",
                "{\"eventNumber\":\"4720\",\"excludeTableInputParams\":{}}"));
        assertTrue(offered.getJSONObject("excludeConfigData").getJSONArray("variableList").toString().contains("\"Account Name\""), offered.toString());
        String value = "svc" + System.nanoTime();
        JSONObject rule = offered.getJSONObject("excludeRuleData").put("selectedVariableId", "Account Name").put("ruleValue", value);
        try {
            HandlerCall.api("/GlobalExcludeConfig/saveExcudeConfigData", "JSONString", new JSONObject().put("excludeRuleData", rule)
                    .put("excludeTableInputParams", new JSONObject()).toString());
            JSONArray rows = new JSONObject(HandlerCall.api("/GlobalExcludeConfig/getExcudeConfigData", "JSONString", "{}"))
                    .getJSONObject("excludeTableData").getJSONArray("tableDataList");
            // The rule counts as listed when its value appears as a cell anywhere in the rule
            // table.
            assertTrue(rows.toString().contains("\"columnValue\":\"" + value + "\""), rows.toString());
        } finally {
            HandlerCall.sql("DELETE FROM AUDExcludeRules WHERE VALUE = '" + value + "'");
        }
    }

    @Test
    void alertsExportKeepsTheAlertsOwnColumns() throws Exception {
        JSONObject export = new JSONObject();
        // Calls the export utility directly, with no handler, on the view config stored under key
        // cv_id 15011, and checks the column list keeps both alert columns.
        com.adventnet.sym.adsm.common.server.export.AdapExporterUtil.addColumnList(export,
                com.adventnet.sym.adsm.common.server.util.DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:15011"));
        String columns = export.get("columnList").toString();
        assertTrue(columns.contains("ALERT_MESSAGE") && columns.contains("ALERT_PROFILE_ID"), columns);
    }

    @Test
    void shippedActionOpensWithItsRulesOperators() throws Exception {
        JSONObject action = new JSONObject(HandlerCall.api("/AuditActions/getActionConfig", "data", "{\"actionId\":\"3\",\"categoryId\":\"3\",\"categoryType\":\"1\"}"))
                .getJSONObject("actionTable");
        // The first rule of action 3's first group must come with a non-empty operator list.
        JSONObject rule = action.getJSONArray("ACTION_GROUPS").getJSONObject(0).getJSONArray("GROUP_RULES").getJSONObject(0);
        assertTrue(rule.getJSONArray("OPERATORS").length() > 0, action.toString());
    }
}
