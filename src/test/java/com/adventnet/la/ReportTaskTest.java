/*
 * Points the report exporter at a lib folder holding a compiled template, then seeds a user, a
 * report config, a schedule, a task input, report task input and task details under one id. It
 * runs ReportTask for that schedule through a TaskContext built by reflection. The run finishes
 * out of band, so the test polls SystemStatus, then checks the file name saved in ReportConfig and
 * the file under server.home's ReportHistory. It runs once for pdf and once for csv, and the
 * finally block removes the SystemStatus, Task_Input, ReportConfig, Schedule and AaaUser rows.
 */
package com.adventnet.la;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.adventnet.persistence.Row;
import com.adventnet.taskengine.TaskContext;

import net.sf.jasperreports.engine.JasperCompileManager;

import testutil.DataLayerDb;
import testutil.HandlerCall;

/** A report schedule run fills the report's template into a pdf or a csv file, then records the file and a successful run. */
class ReportTaskTest {

    /**
     * The query returns one row and the detail band prints only the reportName parameter, so the
     * output holds a single line with that name; the csv check expects it to be the profile name
     * Top hosts.
     */
    private static final String JRXML = "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"r\" pageWidth=\"595\""
            + " pageHeight=\"842\" columnWidth=\"555\" leftMargin=\"20\" rightMargin=\"20\" topMargin=\"20\" bottomMargin=\"20\">"
            + "<parameter name=\"reportName\" class=\"java.lang.String\"/><queryString><![CDATA[SELECT 1 AS N]]></queryString>"
            + "<field name=\"N\" class=\"java.lang.Integer\"/><detail><band height=\"20\"><textField><reportElement x=\"0\" y=\"0\" width=\"200\" height=\"20\"/>"
            + "<textFieldExpression><![CDATA[$P{reportName}]]></textFieldExpression></textField></band></detail></jasperReport>";

    @ParameterizedTest
    @ValueSource(strings = {"pdf", "csv"})
    void scheduledReportIsExportedAndRecorded(String format) throws Exception {
        DataLayerDb.start();
        // the exporter takes templates only from the lib folder of the server.dir it first saw
        if (System.getProperty("server.dir") == null) {
            System.setProperty("server.dir", Files.createTempDirectory("la-dir").toString());
        }
        // WHITELISTED_PATHS is read by reflection; its first entry is the lib folder the template
        // jar must go into.
        java.lang.reflect.Field whitelist = com.adventnet.la.Reports.JasperReportExporter.class.getDeclaredField("WHITELISTED_PATHS");
        whitelist.setAccessible(true);
        File lib = new File(((List<String>) whitelist.get(null)).get(0));
        // server.dir is reset to that folder's parent, so the property and the exporter's fixed
        // lib folder agree for this run.
        System.setProperty("server.dir", lib.getParent());
        lib.mkdirs();
        // written once a run: the exporter keeps the jar open, so a rewrite under it reads a broken archive
        if (!new File(lib, "la-reports.jar").exists()) {
            ByteArrayOutputStream compiled = new ByteArrayOutputStream();
            JasperCompileManager.compileReportToStream(new ByteArrayInputStream(JRXML.getBytes(StandardCharsets.UTF_8)), compiled);
            try (JarOutputStream out = new JarOutputStream(new FileOutputStream(new File(lib, "la-reports.jar")))) {
                // The entry name LA-TEST.jasper matches the REPORTTYPE 'LA-TEST' inserted below.
                out.putNextEntry(new ZipEntry("LA-TEST.jasper"));
                out.write(compiled.toByteArray());
            }
        }
        File home = Files.createTempDirectory("la-home").toFile();
        new File(home, "conf").mkdirs();
        Files.copy(new File("server/conf/database_params.conf").toPath(), new File(home, "conf/database_params.conf").toPath());
        // A fresh server home for each run; the report file is expected under it in ReportHistory.
        System.setProperty("server.home", home.getPath());

        // Ids fall between 3,000,000,000 and 3,999,999,999, above the int range, so each column
        // they go into must hold a bigint; nanoTime keeps the pdf and csv runs apart.
        long id = System.nanoTime() % 1000000000L + 3000000000L;
        try {
            HandlerCall.sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (" + id + ", 'reporter')",
                    "INSERT INTO ReportConfig (REPORTID, USERID, PROFILENAME, REPORTFORMAT, REPORTTYPE) VALUES (" + id + ", " + id + ", 'Top hosts', '" + format + "', 'LA-TEST')",
                    "INSERT INTO Schedule (SCHEDULE_ID, SCHEDULE_NAME) VALUES (" + id + ", 'rpt" + id + "')",
                    "INSERT INTO Task_Input (INSTANCE_ID, SCHEDULE_ID, TASK_ID) SELECT " + id + ", " + id + ", TASK_ID FROM TaskEngine_Task WHERE TASK_NAME = 'ReportTask'",
                    "INSERT INTO ReportTaskInput (INSTANCE_ID, REPORTID, SCHEDULETYPE) VALUES (" + id + ", " + id + ", 'daily')",
                    "INSERT INTO TaskDetails (TASKNAME, REPORTID, REPORT_CRITERIA) VALUES ('rpt" + id + "', " + id + ", '2')");
            // The constructor is reached by reflection and made accessible; its first two
            // arguments are both the seeded id.
            Constructor<TaskContext> c = TaskContext.class.getDeclaredConstructor(Long.class, Long.class, Long.class, String.class, Row.class, List.class);
            c.setAccessible(true);
            TaskContext ctx = c.newInstance(id, id, 1L, "default", null, null);

            new ReportTask().executeTask(ctx);

            List<String> status = null;
            // Polls every 500 ms, at most 120 times (60 seconds), until a SystemStatus row for the
            // report appears.
            for (int i = 0; i < 120 && (status == null || status.isEmpty()); i++) {
                Thread.sleep(500);
                status = HandlerCall.sql("SELECT STATUS || '|' || ERRORS FROM SystemStatus WHERE REPORT_ID = " + id);
            }
            // If polling ran out, status is still empty and this check fails.
            assertEquals(List.of("true|Device.Details.Msg -"), status);
            assertEquals(List.of("rpt" + id), HandlerCall.sql("SELECT TASKNAME FROM SystemStatus WHERE REPORT_ID = " + id));
            String saved = HandlerCall.sql("SELECT LAST_GENERATED_REPORT FROM ReportConfig WHERE REPORTID = " + id).get(0);
            // The saved name carries no extension; the next line adds the format to find the file.
            assertTrue(saved.startsWith("Cherry_Report_"), saved);
            File file = new File(home, "ReportHistory/schedule_" + id + "/" + saved + "." + format);
            // ISO-8859-1 maps each byte to one char, so the binary pdf bytes survive the
            // conversion for the prefix check.
            String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            assertTrue("pdf".equals(format) ? content.startsWith("%PDF") : content.equals("Top hosts\n"), content);
        } finally {
            HandlerCall.sql("DELETE FROM SystemStatus WHERE REPORT_ID = " + id, "DELETE FROM Task_Input WHERE INSTANCE_ID = " + id,
                    "DELETE FROM ReportConfig WHERE REPORTID = " + id, "DELETE FROM Schedule WHERE SCHEDULE_ID = " + id,
                    "DELETE FROM AaaUser WHERE USER_ID = " + id);
        }
    }
}
