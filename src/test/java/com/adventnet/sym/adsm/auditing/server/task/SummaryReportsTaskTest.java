/*
 * Adds the configured domain nzsummary.test and one logon event, event 4625, dated yesterday at
 * noon, and sets the summary mail address to 'no'. It finds the task class of the UVH@10004
 * schedule through the task engine tables and runs it by reflection. Summary report 57 must then
 * count one row for the domain, and the home page's refresh call through the API must return
 * nextScheduleRunAt in its summaryInputParams. The added rows are removed and the mail address
 * restored afterwards.
 */
package com.adventnet.sym.adsm.auditing.server.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.api;
import static testutil.HandlerCall.sql;

import com.adventnet.taskengine.Task;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/**
 * The summary reports' schedule (UVH@10004): its task counts each configured domain's report rows of yesterday, and the
 * home page's summary refresh answers with that schedule's next run.
 */
class SummaryReportsTaskTest {

    @Test
    void scheduledSummaryCountsYesterdayAndRefreshShowsNextRun() throws Exception {
        DataLayerDb.start();
        // Today's midnight UTC minus twelve hours, which is yesterday at noon UTC. For example,
        // now 1,700,000,000 gives 1,699,920,000 and then 1,699,876,800.
        long yesterday = System.currentTimeMillis() / 1000 / 86400 * 86400 - 43200;
        // Saved for the finally block, with a null read back as 'no'.
        String mailAddress = sql("SELECT COALESCE(MAIL_ADDRESS, 'no') FROM AUDSummaryViewConfiguration").get(0);
        // ON CONFLICT DO NOTHING keeps the domain insert from failing when the row already exists.
        sql("DELETE FROM AUDLogonInfo WHERE USERNAME = 'nzsummary'", "UPDATE AUDSummaryViewConfiguration SET MAIL_ADDRESS = 'no'",
                "INSERT INTO ADSMDomainConfiguration (DOMAIN_NAME, DOMAIN_DNS_NAME, DOMAIN_FLAT_NAME) VALUES ('nzsummary.test', 'nzsummary.test', 'NZSUMMARY')"
                        + " ON CONFLICT DO NOTHING",
                "INSERT INTO AUDLogonInfo (EVENT_NUMBER, EVENT_TYPE, TIME_GENERATED, USERNAME, DOMAIN) VALUES (4625, 16, " + yesterday + ", 'nzsummary', 'NZSUMMARY')");
        try {
            // The class is read from the schedule's rows, so whichever task the seeded schedule
            // points to is the one tested.
            String taskClass = sql("SELECT t.CLASS_NAME FROM UVHValues u JOIN Scheduled_Task s ON s.SCHEDULE_ID = u.GENVALUES"
                    + " JOIN TaskEngine_Task t ON t.TASK_ID = s.TASK_ID WHERE u.PATTERN = 'Schedule:schedule_id:UVH@10004'").get(0);
            ((Task) Class.forName(taskClass).getDeclaredConstructor().newInstance()).executeTask(null);
            assertEquals(List.of("1"), sql("SELECT SUMMARY_RESULT_COUNT FROM AUDSummaryReports WHERE DOMAIN_NAME = 'nzsummary.test' AND SUMMARY_REPORT_ID = 57"));
            JSONObject refreshed = new JSONObject(api("/HomeConfig/refreshSummaryReports", "JSONString",
                    "{\"homeInputParams\":{\"tabId\":1},\"summaryInputParams\":{},\"domainName\":\"nzsummary.test\"}"));
            assertTrue(refreshed.getJSONObject("summaryInputParams").has("nextScheduleRunAt"), refreshed.toString());
        } finally {
            sql("DELETE FROM AUDLogonInfo WHERE USERNAME = 'nzsummary'", "DELETE FROM AUDSummaryReports WHERE DOMAIN_NAME = 'nzsummary.test'",
                    "DELETE FROM ADSMDomainConfiguration WHERE DOMAIN_NAME = 'nzsummary.test'", "UPDATE AUDSummaryViewConfiguration SET MAIL_ADDRESS = '" + mailAddress.replace("'", "''") + "'");
        }
    }
}
