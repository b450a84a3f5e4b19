/*
 * Creates two schedules, A and B, through saveScheduleReport with test now set, then runs A a
 * second time by editing it. HandlerCall.poll waits until AUDSchedulerAuditMapping holds two runs
 * for A and one for B. viewReportsHistory for A must list its audit ids newest first, with the
 * later schedule time on top. For B it must list only its own run, with the status and message
 * recorded for its audit id and a file path under schedule-reports. The session comes from
 * AdminApiTest, and all schedule names share a per-run prefix so cleanup finds them with LIKE.
 */
package com.adventnet.sym.adsm.auditing.server.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.AdminApiTest;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** A schedule's history (viewReportsHistory) lists its own runs, newest first, with what each run recorded for its audit id. */
class ScheduledReportHistoryTest extends AdminApiTest {

    @Test
    void historyListsEachSchedulesOwnRunsNewestFirst() throws Exception {
        File home = DataLayerDb.home("sched-history");
        // A folder whose name this host can't make, so the runs write under server.dir's default folder.
        File folder = new File(home, "a".repeat(200) + "/" + "b".repeat(200));
        // The mkdirs result is ignored; the path check at the end expects the runs under
        // schedule-reports either way.
        folder.mkdirs();
        String name = "Hist" + System.nanoTime() % 1_000_000;
        try {
            String a = runNow(name + "A", folder, null);
            String b = runNow(name + "B", folder, null);
            // This waits for A's first run to be recorded before A is run again, so a count of 2
            // below means two separate runs.
            HandlerCall.poll(recorded(a, 1));
            // Passing A's id makes this an edit, with isSave false, that runs A once more.
            runNow(name + "A", folder, a);
            // The HAVING clause yields a row only once the count is exactly right, so this row
            // also confirms the value is 2.
            assertEquals(List.of("2"), HandlerCall.poll(recorded(a, 2)));
            assertEquals(List.of("1"), HandlerCall.poll(recorded(b, 1)));

            JSONArray runs = history(a);
            // The first two history entries must match A's two audit ids in descending order.
            assertEquals(HandlerCall.sql("SELECT AUDIT_ID FROM Schedule_Audit WHERE SCHEDULE_ID = " + a + " ORDER BY AUDIT_ID DESC"),
                    List.of(runs.getJSONObject(0).get("auditId").toString(), runs.getJSONObject(1).get("auditId").toString()));
            // Newest first also shows in scheduleTime: the first entry is later than the second.
            assertTrue(runs.getJSONObject(0).getLong("scheduleTime") > runs.getJSONObject(1).getLong("scheduleTime"));
            JSONArray bRuns = history(b);
            assertEquals(1, bRuns.length());
            JSONObject run = bRuns.getJSONObject(0);
            // B's single entry must carry the status and message that the mapping stored for its
            // audit id.
            assertEquals(HandlerCall.sql("SELECT AUDIT_ID || STATUS || MESSAGE FROM AUDSchedulerAuditMapping JOIN Schedule_Audit USING (AUDIT_ID)"
                    + " WHERE SCHEDULE_ID = " + b), List.of(run.get("auditId") + run.getString("status") + run.getString("message")));
            // The run's path starts with the domain corp and then the schedule's own name, not the
            // folder that was passed in.
            assertTrue(run.getString("fileStoragePath").startsWith("schedule-reports/corp/" + name + "B/"), run.toString());
        } finally {
            // The prefix match covers both A and B.
            String schedules = "(SELECT SCHEDULE_ID FROM Schedule WHERE SCHEDULE_NAME LIKE '" + name + "%')";
            // Mappings are found through Schedule_Audit, so they are removed before it, and
            // AUDScheduler rows before the Schedule rows.
            HandlerCall.sql("DELETE FROM AUDSchedulerAuditMapping WHERE AUDIT_ID IN (SELECT AUDIT_ID FROM Schedule_Audit WHERE SCHEDULE_ID IN " + schedules + ")",
                    "DELETE FROM Schedule_Audit WHERE SCHEDULE_ID IN " + schedules, "DELETE FROM AUDScheduler WHERE SCHEDULE_ID IN " + schedules,
                    "DELETE FROM Schedule WHERE SCHEDULE_ID IN " + schedules);
        }
    }

    /** Saves the schedule (or, given its id, edits it) with "test now"; its id. */
    private String runNow(String name, File folder, String scheduleId) throws Exception {
        // isSave is true only for a new schedule. JSONObject.put with a null value removes the
        // key, so a new schedule is sent with no scheduleId.
        JSONObject data = new JSONObject().put("isSave", scheduleId == null).put("testNow", true).put("scheduleName", name).put("description", "")
                .put("reportType", "daily").put("forValue", "Last 7 days").put("hoursValue", "1").put("minsValue", "0").put("domainName", "corp")
                .put("formatValue", "csv").put("fileStoragePath", folder.getPath()).put("isMailNotify", false).put("mailAddress", "").put("mailSubject", "")
                .put("mailContent", "").put("sendingOptions", "ATTACHMENT")
                .put("isZipFile", false).put("isReportsEmpty", true).put("BUSINESS_HOUR", "false").put("isSingleFolder", false)
                .put("dontSendEmptyMail", false).put("selectedReportCategories", new JSONArray()).put("scheduleId", scheduleId);
        // The session is the one AdminApiTest holds for the admin user.
        String reply = HandlerCall.api(session, "/ScheduleReports/saveScheduleReport", "data", data.toString());
        // The reply is the assertion message, so a failure shows the server's answer.
        assertTrue(new JSONObject(reply).getBoolean("success"), reply);
        // Edits keep the name, so for A this returns the same id each time, as long as the name is
        // unique.
        return HandlerCall.sql("SELECT SCHEDULE_ID FROM Schedule WHERE SCHEDULE_NAME = '" + name + "'").get(0);
    }

    private static String recorded(String scheduleId, int runs) {
        // The HAVING clause makes the query return no row until exactly runs audits are mapped,
        // then a single row with that count.
        return "SELECT COUNT(*) FROM AUDSchedulerAuditMapping JOIN Schedule_Audit USING (AUDIT_ID) WHERE SCHEDULE_ID = " + scheduleId
                + " HAVING COUNT(*) = " + runs;
    }

    private JSONArray history(String scheduleId) throws Exception {
        // The schedule id is inserted as a bare JSON number, and only the reportsList array of the
        // reply is returned.
        return new JSONObject(HandlerCall.api(session, "/ScheduleReports/viewReportsHistory", "data", "{\"scheduleId\":" + scheduleId + "}"))
                .getJSONArray("reportsList");
    }
}
