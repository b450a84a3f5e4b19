/*
 * Sets up a server home and a lib folder holding a compiled template in a jar. It builds a
 * ReportExportData from the jar URL, the export parameters, a ReportStatusUpdater and a callback,
 * and puts it on the shared ReportsExQueueImpl queue. A latch released by the callback tells the
 * test that the export ended, after which the pdf's path and content and the updater's status are
 * checked.
 */
package com.adventnet.la.Reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;

import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.authentication.util.AuthUtil;

import net.sf.jasperreports.engine.JasperCompileManager;

import testutil.DataLayerDb;

/** A queued export is filled from its template in the server's lib folder, written as PDF by the format's exporter, then called back. */
class ReportsExQueueImplTest {

    /**
     * The query yields two rows, first and second, each printed by the detail band.
     */
    private static final String JRXML = "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"t\" pageWidth=\"595\""
            + " pageHeight=\"842\" columnWidth=\"555\" leftMargin=\"20\" rightMargin=\"20\" topMargin=\"20\" bottomMargin=\"20\">"
            + "<queryString><![CDATA[SELECT 'first' AS NAME UNION ALL SELECT 'second']]></queryString>"
            + "<field name=\"NAME\" class=\"java.lang.String\"/>"
            + "<detail><band height=\"20\"><textField><reportElement x=\"0\" y=\"0\" width=\"200\" height=\"20\"/>"
            + "<textFieldExpression><![CDATA[$F{NAME}]]></textFieldExpression></textField></band></detail></jasperReport>";

    @Test
    void queuedExportWritesThePdfAndCallsBack() throws Exception {
        DataLayerDb.start();
        File home = Files.createTempDirectory("la-home").toFile();
        new File(home, "conf").mkdirs();
        Files.copy(new File("server/conf/database_params.conf").toPath(), new File(home, "conf/database_params.conf").toPath());
        // getFilePath is later compared with an absolute path, so the home is set as an absolute
        // path.
        System.setProperty("server.home", home.getAbsolutePath());
        // the exporter takes templates only from the lib folder of the server.dir it first saw
        if (System.getProperty("server.dir") == null) {
            System.setProperty("server.dir", home.getAbsolutePath());
        }
        java.lang.reflect.Field whitelist = JasperReportExporter.class.getDeclaredField("WHITELISTED_PATHS");
        whitelist.setAccessible(true);
        // The jar goes into the exporter's first whitelisted folder, which is the lib of whatever
        // server.dir the exporter first saw in this JVM and need not lie under the home made
        // above.
        File lib = new File(((java.util.List<String>) whitelist.get(null)).get(0));
        lib.mkdirs();
        ByteArrayOutputStream compiled = new ByteArrayOutputStream();
        JasperCompileManager.compileReportToStream(new ByteArrayInputStream(JRXML.getBytes(StandardCharsets.UTF_8)), compiled);
        File jar = new File(lib, "reports.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new ZipEntry("t.jasper"));
            out.write(compiled.toByteArray());
        }

        HashMap params = new HashMap();
        params.put("JREPORTFORMAT", "pdf");
        // The pdf is expected at JSREDEFINEDPATH joined with JSREDEFINEDFILENAME and the pdf
        // format's extension, here out/Logons.pdf.
        params.put("JSREDEFINEDPATH", new File(home, "out").getAbsolutePath());
        params.put("JSREDEFINEDFILENAME", "Logons");
        params.put("JSREPORTUSERID", 1L);
        WritableCredential user = new WritableCredential();
        user.setUserId(1L);
        // The credential carries user 1, the same id as JSREPORTUSERID.
        AuthUtil.setUserCredential(user);
        ReportStatusUpdater updater = new ReportStatusUpdater();
        // findJasperExportFile gets the params before the updater itself is added to them.
        updater.findJasperExportFile(params);
        params.put("STATUSUPDATER", updater);
        CountDownLatch done = new CountDownLatch(1);
        ReportExportData data = new ReportExportData();
        // The jar: URL names the t.jasper entry inside the jar just written.
        data.setJasPertemplate(new URL("jar:" + jar.toURI() + "!/t.jasper"));
        data.setParams(params);
        // The callback ignores its arguments and only releases the latch.
        data.setCallBack(args -> {
            done.countDown();
            return null;
        });

        ReportsExQueueImpl.getInstance().put(data);

        // Waits at most 60 seconds for the queue to finish the export; a timeout returns false and
        // fails the test.
        assertTrue(done.await(60, TimeUnit.SECONDS));
        File pdf = new File(home, "out/Logons.pdf");
        assertEquals(pdf.getAbsolutePath(), updater.getFilePath());
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        assertEquals(3, updater.getStatus());
    }
}
