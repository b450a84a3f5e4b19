/*
 * Inserts an alert created a minute ago, exports the alert report as csv filtered by a search on
 * its unique message, and checks that line. The line must contain ",WorkGroup,", must not contain
 * the raw seconds, and must contain the year, showing the time was written as a date. exported is
 * shared with the profile configuration export test: it wraps the request JSON in proxied servlet
 * objects, starts the export task and waits for its first file.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.common;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static testutil.HandlerCall.sql;

import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.export.AdapExporter;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;

/** The alerts page's export (Exporter, reportType alert) writes an alert's creation time as a date. */
class AlertsExportTest {

    @Test
    void alertsCsvShowsTheCreationTimeAsADate() throws Exception {
        DataLayerDb.start();
        // CREATION_TIME is stored in seconds here, one minute before now.
        long time = System.currentTimeMillis() / 1000 - 60;
        String message = "export alert " + System.nanoTime();
        sql("INSERT INTO AUDAlert (SEVERITY, ALERT_MESSAGE, SOURCE, DOMAIN_NAME, CREATION_TIME) VALUES (3, '" + message + "', 'WS1', 'WorkGroup', " + time + ")");
        String request = new JSONObject().put("exportType", "csv").put("alertProfileId", "All").put("tabInputParams", new JSONObject().put("cvId", 15011))
                .put("inputParams", new JSONObject().put("reportType", "alert").put("searchColumnsList", new String[] {"ALERT_MESSAGE"})
                        .put("searchValuesList", new String[] {message})).toString();
        File csv = exported(request);
        try {
            String line = Files.readAllLines(csv.toPath()).stream().filter(l -> l.contains(message)).findFirst().orElse("");
            // The year is taken in the JVM's default time zone; with the raw-seconds check it
            // shows the time was converted to a date.
            String year = String.valueOf(java.time.Instant.ofEpochSecond(time).atZone(java.time.ZoneId.systemDefault()).getYear());
            assertTrue(line.contains(",WorkGroup,") && !line.contains(String.valueOf(time)) && line.contains(year), line);
        } finally {
            csv.delete();
            sql("DELETE FROM AUDAlert WHERE ALERT_MESSAGE = '" + message + "'");
        }
    }

    /** The first file that the export of the page's request (JSONString) writes, as the signed-in admin. */
    static File exported(String request) throws Exception {
        // The proxied session answers only getAttribute, from an immutable map holding the admin's
        // auth object.
        Map<String, Object> session = Map.of("ADAP_AUTH_OBJ", new ADAPAuthObject(1L, 1L));
        HttpSession httpSession = (HttpSession) Proxy.newProxyInstance(AlertsExportTest.class.getClassLoader(), new Class<?>[] {HttpSession.class},
                (p, m, a) -> "getAttribute".equals(m.getName()) ? session.get(a[0]) : null);
        // getParameter answers only for JSONString; every other parameter and method yields null
        // except getSession.
        HttpServletRequest httpRequest = (HttpServletRequest) Proxy.newProxyInstance(AlertsExportTest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
                (p, m, a) -> "getParameter".equals(m.getName()) && "JSONString".equals(a[0]) ? request : "getSession".equals(m.getName()) ? httpSession : null);
        JSONObject export = Exporter.getExportObjectFromRequest(httpRequest);
        // The export object gains exportedFiles as the task runs. The loop checks for that key at
        // most 60 times, 500 ms apart, about 30 seconds in all. If the key never appears,
        // getJSONArray below throws.
        new AdapExporter().addExportTask(null, export);
        for (int i = 0; i < 60 && !export.has("exportedFiles"); i++) {
            Thread.sleep(500);
        }
        return new File(export.getString("saveFolder"), export.getJSONArray("exportedFiles").getString(0));
    }
}
