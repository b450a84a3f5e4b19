/*
 * Checks end to end that saving a report schedule with "test now" set exports its report to a CSV
 * file and mails that file. It starts the database and makes a temporary server home holding a
 * copy of the database settings, then points both server.home and server.dir at it. An in-memory
 * SMTP server is started on a free port, and that port is written into the mail server settings
 * row. A throwaway table, a report and that report's view, sort and column rows are seeded, and
 * the schedule is then posted through the web API under an admin credential. The finally block
 * clears the credential, stops the mail server, deletes the rows that refer to the schedule before
 * the schedule itself, and drops the table.
 */
package com.adventnet.sym.adsm.auditing.server.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.authentication.util.AuthUtil;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;
import javax.mail.internet.MimeMessage;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * A report schedule saved through the report scheduler's web API with "test now" runs its ReportScheduler task: the
 * schedule's report is exported by the exporter (ExportParams use_new_export) to a file and mailed, as an attachment, to the
 * schedule's address.
 */
class ScheduledReportMailTest {

    @Test
    void savedScheduleExportsTheReportAndMailsIt() throws Exception {
        // The database has to be running before HandlerCall.sql can seed rows.
        DataLayerDb.start();
        File home = Files.createTempDirectory("sched-home").toFile();
        new File(home, "conf").mkdirs();
        // The new home gets the checked-in database settings in its own conf folder, so it has the
        // same layout as the server directory.
        Files.copy(Path.of("server/conf/database_params.conf"), home.toPath().resolve("conf/database_params.conf"), StandardCopyOption.REPLACE_EXISTING);
        // Both properties name the temporary home, so files the schedule writes, such as the
        // export under webapps/adap/schedule-reports, land there and are read back below.
        System.setProperty("server.home", home.getPath());
        System.setProperty("server.dir", home.getPath());
        // Port 0 lets the system pick a free port, which avoids clashes with other runs.
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        // The server must be started before the seed SQL, because the port it bound is read
        // through smtp.getSmtp().getPort() into MAIL_SERVER_SETTINGS.
        smtp.start();
        // The suffix is a value below 1,000,000 that keeps the name unique per run, for example
        // AUDSchedTest123456. The same name serves as table, report, view and schedule name, and
        // the cleanup finds every row by it.
        String table = "AUDSchedTest" + System.nanoTime() % 1_000_000;
        // The statements run in order, and element 0 of the returned list is the AUDIT_REPORT_ID
        // from the final SELECT. The mail settings insert upserts, so an existing row is replaced.
        // The sort and column rows look up CV_ID from AUDCVConfig by the table name, so the
        // AUDCVConfig insert has to come first.
        String reportId = HandlerCall.sql("CREATE TABLE " + table + " (UNIQUE_ID BIGINT, USERNAME VARCHAR(100), ACCOUNT_DOMAIN VARCHAR(100))",
                "INSERT INTO " + table + " VALUES (1, 'alice', 'corp'), (2, 'bob', 'corp')",
                "INSERT INTO SystemParams (PARAM_NAME, PARAM_VALUE) VALUES ('MAIL_SERVER_SETTINGS', '{\"SERVER_NAME\":\"127.0.0.1\",\"PORT\":\""
                        + smtp.getSmtp().getPort() + "\",\"FROM_MAIL_ID\":\"audit@localhost\"}') ON CONFLICT (PARAM_NAME) DO UPDATE SET PARAM_VALUE = EXCLUDED.PARAM_VALUE",
                "INSERT INTO AUDReports (AUDIT_REPORT_NAME, TITLE, DESCRIPTION, DISPLAY_TYPE, TILE_NAME, REPORT_CATEGORY_TYPE) VALUES ('" + table + "', 'Logons', 'Logons', 'table', 'report', 1)",
                // The product's cloud and GPO views, which the export tells apart (none here).
                "INSERT INTO UVHValues VALUES ('AUDCVConfig', 'AUDCVConfig:cv_id:41007', 0), ('AUDCVConfig', 'AUDCVConfig:cv_id:7016', 0) ON CONFLICT DO NOTHING",
                "INSERT INTO AUDCVConfig (CV_NAME) VALUES ('" + table + "')",
                HandlerCall.reportViewMapping(table),
                HandlerCall.domainViewQuery(table),
                "INSERT INTO AUDTableViewConfig (CV_ID, SORTCOLUMN, SORTORDER) SELECT CV_ID, 'USERNAME', 'asc' FROM AUDCVConfig WHERE CV_NAME = '" + table + "'",
                "INSERT INTO AUDColumnConfiguration (CV_ID, COLUMNALIAS, DISPLAYNAME, COLUMNINDEX, VISIBLE) SELECT CV_ID, 'USERNAME', 'User Name', 1, true"
                        + " FROM AUDCVConfig WHERE CV_NAME = '" + table + "'",
                "SELECT AUDIT_REPORT_ID FROM AUDReports WHERE AUDIT_REPORT_NAME = '" + table + "'").get(0);
        // The folder the schedule names; this host's paths turn into a name under the working folder that is too long
        // to make, so the files go to the default folder under server.dir.
        File folder = new File(home, "a".repeat(200) + "/" + "b".repeat(200));
        folder.mkdirs();
        // The credential with login id 1 is set before the API call and reset to null in finally,
        // so it does not outlive this test.
        WritableCredential admin = new WritableCredential();
        admin.setLoginId(1L);
        AuthUtil.setUserCredential(admin);
        try {
            // The only report selected is the seeded one, by the id parsed from the SQL result.
            // Format csv, sending option ATTACHMENT and isZipFile false are what let the checks
            // below find a plain Logons.csv on disk and by name in the mail.
            JSONObject data = new JSONObject().put("isSave", true).put("testNow", true).put("scheduleName", table).put("description", "Logons")
                    .put("reportType", "daily").put("forValue", "Last 7 days").put("hoursValue", "1").put("minsValue", "0")
                    .put("domainName", "corp").put("formatValue", "csv").put("fileStoragePath", folder.getPath()).put("isMailNotify", true)
                    .put("mailAddress", "admin@corp.test").put("mailSubject", "Scheduled logons").put("mailContent", "Reports attached.%link%")
                    .put("sendingOptions", "ATTACHMENT").put("isZipFile", false).put("isReportsEmpty", true).put("BUSINESS_HOUR", "false")
                    .put("isSingleFolder", false).put("dontSendEmptyMail", false).put("selectedReportCategories", new JSONArray()
                            .put(new JSONObject().put("reports", new JSONArray().put(new JSONObject().put("AUDIT_REPORT_ID", Long.parseLong(reportId))))));
            // The reply is JSON text, and it doubles as the failure message so a failing save
            // shows what the handler returned.
            String reply = HandlerCall.api("/ScheduleReports/saveScheduleReport", "data", data.toString());
            assertTrue(new JSONObject(reply).getBoolean("success"), reply);

            // waitForIncomingEmail returns false if one message has not arrived within 30,000 ms,
            // which fails the test instead of hanging it.
            assertTrue(smtp.waitForIncomingEmail(30_000, 1));
            MimeMessage mail = smtp.getReceivedMessages()[0];
            // Only the first recipient and the subject are compared, against the form's
            // mailAddress and mailSubject.
            assertEquals("admin@corp.test", mail.getAllRecipients()[0].toString());
            assertEquals("Scheduled logons", mail.getSubject());
            // The exporter writes the report's CSV (its rows under its header), which the mail carries.
            try (Stream<Path> files = Files.walk(home.toPath().resolve("webapps/adap/schedule-reports"))) {
                List<Path> csvs = files.filter(p -> p.toString().endsWith(".csv")).toList();
                // Exactly one CSV is expected, and it is named Logons, not after the table.
                assertEquals(List.of("Logons.csv"), csvs.stream().map(p -> p.getFileName().toString()).toList());
                // bob is a data row, so finding it shows rows were written and not just the
                // header.
                assertTrue(Files.readString(csvs.get(0)).contains("bob"));
                // The raw message text is searched for the attachment's filename parameter.
                assertTrue(GreenMailUtil.getWholeMessage(mail).contains("filename=Logons.csv"));
            }
        } finally {
            AuthUtil.setUserCredential(null);
            smtp.stop();
            // This subquery text finds the schedule's id by its name and is pasted into each
            // delete below.
            String schedule = "(SELECT SCHEDULE_ID FROM Schedule WHERE SCHEDULE_NAME = '" + table + "')";
            // The rows that refer to the schedule's audits and the schedule go first, then the
            // Schedule row. After that come the mail settings, the AUDCVConfig placeholder rows in
            // UVHValues with GENVALUES 0, the view and report, and last the table itself.
            HandlerCall.sql("DELETE FROM AUDSchedulerAuditMapping WHERE AUDIT_ID IN (SELECT AUDIT_ID FROM Schedule_Audit WHERE SCHEDULE_ID IN " + schedule + ")",
                    "DELETE FROM Schedule_Audit WHERE SCHEDULE_ID IN " + schedule, "DELETE FROM AUDSchedulerInputMap WHERE SCHEDULE_ID IN " + schedule,
                    "DELETE FROM AUDReportSchedulerMap WHERE SCHEDULE_ID IN " + schedule, "DELETE FROM AUDScheduler WHERE SCHEDULE_ID IN " + schedule,
                    "DELETE FROM Schedule WHERE SCHEDULE_NAME = '" + table + "'",
                    "DELETE FROM SystemParams WHERE PARAM_NAME = 'MAIL_SERVER_SETTINGS'", "DELETE FROM UVHValues WHERE GENVALUES = 0 AND TABLE_NAME = 'AUDCVConfig'",
                    "DELETE FROM AUDCVConfig WHERE CV_NAME = '" + table + "'", "DELETE FROM AUDReports WHERE AUDIT_REPORT_NAME = '" + table + "'",
                    "DROP TABLE " + table);
        }
    }
}
