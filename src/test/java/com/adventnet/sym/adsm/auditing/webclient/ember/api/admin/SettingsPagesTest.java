/*
 * Four independent tests each start the data layer, call a handler by path through HandlerCall.api
 * and check its JSON answer or the rows it wrote. Two read shipped settings only. The schedule and
 * role tests save rows under a name made unique with System.nanoTime and delete them in finally,
 * children before parents.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.authentication.util.AuthUtil;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * The technicians' password policy page and the report/alert settings page show the settings as shipped; the scheduled
 * reports page lists a schedule saved to the shipped folder; the role form offers the actions and saves a role.
 */
class SettingsPagesTest {

    @Test
    void passwordPolicyPageShowsTheShippedRule() throws Exception {
        DataLayerDb.start();
        JSONObject policy = new JSONObject(HandlerCall.api("/PasswordPolicySettings/viewPasswordPolicy")).getJSONObject("passwordPolicy");
        // The shipped policy is expected to have simple complexity and a minimum length of 1.
        assertEquals("simple", policy.getString("complexity"));
        assertEquals(1, policy.getInt("minPassLength"));
    }

    @Test
    void reportAlertSettingsPageShowsTheWarnings() throws Exception {
        DataLayerDb.start();
        JSONObject page = new JSONObject(HandlerCall.api("/ReportAlertSettings/showSettingsPage"));
        assertTrue(page.getBoolean("objectLevelAuditAlert"));
        assertTrue(page.getBoolean("privilegedDomainUserAlert"));
    }

    @Test
    void scheduleSavedToTheShippedFolderIsListed() throws Exception {
        DataLayerDb.start();
        // The nanoTime suffix keeps the name distinct across reruns, so the listing and cleanup
        // match only this run's schedule.
        String name = "Schedule " + System.nanoTime();
        WritableCredential admin = new WritableCredential();
        admin.setLoginId(1L);
        // The save runs under a credential with login id 1. It is cleared in finally, so later
        // code does not inherit it.
        AuthUtil.setUserCredential(admin);
        // A daily schedule at 1:00 covering the last 7 days, written as csv to
        // server/ScheduledReports resolved against the working directory, for the single report id
        // 57.
        JSONObject schedule = new JSONObject().put("isSave", true).put("scheduleName", name).put("description", "logons").put("reportType", "daily")
                .put("forValue", "Last 7 days").put("hoursValue", "1").put("minsValue", "0").put("domainName", "WorkGroup").put("formatValue", "csv")
                .put("fileStoragePath", new java.io.File("server/ScheduledReports").getAbsolutePath()).put("isMailNotify", false).put("mailAddress", "")
                .put("mailSubject", "Logons").put("mailContent", "").put("sendingOptions", "ATTACHMENT").put("isZipFile", false).put("isReportsEmpty", true)
                .put("BUSINESS_HOUR", "false").put("isSingleFolder", false).put("dontSendEmptyMail", false)
                .put("selectedReportCategories", new org.json.JSONArray().put(new JSONObject().put("reports", new org.json.JSONArray()
                        .put(new JSONObject().put("AUDIT_REPORT_ID", 57)))));
        try {
            assertTrue(new JSONObject(HandlerCall.api("/ScheduleReports/saveScheduleReport", "data", schedule.toString())).getBoolean("success"));
            org.json.JSONArray rows = new JSONObject(HandlerCall.api("/ScheduleReports/getList", "data", "{}")).getJSONObject("tableData")
                    .getJSONArray("tableDataList");
            // The listing must contain a cell whose value is the saved name.
            assertTrue(rows.toString().contains("\"columnValue\":\"" + name + "\""), rows.toString());
        } finally {
            AuthUtil.setUserCredential(null);
            // The Schedule-id subquery is reused for the three mapping tables, which are emptied
            // before the Schedule row itself.
            String id = "(SELECT SCHEDULE_ID FROM Schedule WHERE SCHEDULE_NAME = '" + name + "')";
            HandlerCall.sql("DELETE FROM AUDSchedulerInputMap WHERE SCHEDULE_ID IN " + id, "DELETE FROM AUDReportSchedulerMap WHERE SCHEDULE_ID IN " + id,
                    "DELETE FROM AUDScheduler WHERE SCHEDULE_ID IN " + id,
                    "DELETE FROM Schedule WHERE SCHEDULE_NAME = '" + name + "'");
        }
    }

    @Test
    void roleFormOffersTheActionsAndSavesARole() throws Exception {
        DataLayerDb.start();
        String name = "Role " + System.nanoTime();
        // With action create, the handler returns the role form, which must offer ACTION_ID 101.
        JSONObject form = new JSONObject(HandlerCall.api("/TechnicianConfiguration/createRole", "params", "{\"action\":\"create\"}"));
        assertTrue(form.getJSONArray("roleActionsList").toString().contains("\"ACTION_ID\":101"), form.toString());
        try {
            // selectedActions lists id::value pairs separated by commas. The query then expects
            // exactly the mapping rows for actions 1 and 101, in ascending order.
            HandlerCall.api("/TechnicianConfiguration/createRole", "params", new JSONObject().put("action", "save").put("roleName", name)
                    .put("roleDescription", "reports").put("selectedActions", "1::1,101::1").toString());
            assertEquals(List.of("1", "101"), HandlerCall.sql("SELECT m.ACTION_ID FROM ADAPRoleActionMapping m JOIN ADAPUserRoles r USING (ROLE_ID)"
                    + " WHERE r.NAME = '" + name + "' ORDER BY 1"));
        } finally {
            HandlerCall.sql("DELETE FROM ADAPRoleActionMapping WHERE ROLE_ID IN (SELECT ROLE_ID FROM ADAPUserRoles WHERE NAME = '" + name + "')",
                    "DELETE FROM ADAPUserRoles WHERE NAME = '" + name + "'");
        }
    }
}
