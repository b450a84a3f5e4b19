/*
 * Checks that the Prometheus framework collector polls a monitor through the server's
 * /api/v1/query endpoint, using the queries, attributes and tables in a type's XML file under
 * server.home. A local HttpServer answers three queries built for job node and instance h1:9100,
 * and returns an empty vector for anything else. Two monitors share one Prometheus row. Monitor
 * 7101 matches the served job and must yield the Kernel attribute, the Disks table rows and
 * availability 0. Monitor 7102, whose job is gone, gets only empty results and must report
 * availability 1 with no attributes. Database rows and server.home are restored afterwards.
 */
package com.me.apm.core.prometheus.datacollection.framework;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testutil.DataLayerDb;

/** A Prometheus monitor is polled through the server's query API, as its type's framework file says. */
class PrometheusFrameworkDataCollectorTest {

    @TempDir
    Path home;

    @Test
    void collectsTheTypesAttributesAndTables() throws Exception {
        DataLayerDb.start();
        HttpServer prometheus = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        prometheus.createContext("/api/v1/query", x -> {
            // The query text is taken after "query=" and URL-decoded, so the comparisons below see
            // the filter as the collector expanded it.
            String q = URLDecoder.decode(x.getRequestURI().getRawQuery().substring("query=".length()), StandardCharsets.UTF_8);
            String result = "[]";
            // The check query must match exactly, with APM_QUERY_FILTER expanded to the job and
            // instance labels; the other two are matched by prefix.
            if (q.equals("up{job=\"node\",instance=\"h1:9100\"}")) {
                result = "[{\"metric\":{\"job\":\"node\"},\"value\":[1700000000,\"1\"]}]";
            } else if (q.startsWith("node_uname_info{job=\"node\"")) {
                result = "[{\"metric\":{\"release\":\"6.1.0\"},\"value\":[1700000000,\"1\"]}]";
            } else if (q.startsWith("node_filesystem_size_bytes{job=\"node\"")) {
                // Two series with different mountpoint labels give two table rows; mountpoint is
                // the table's primary column.
                result = "[{\"metric\":{\"mountpoint\":\"/boot\"},\"value\":[1,\"1024\"]},{\"metric\":{\"mountpoint\":\"/home\"},\"value\":[1,\"2048\"]}]";
            }
            // Every reply is a success envelope with resultType vector; only the result array
            // differs.
            byte[] body = ("{\"status\":\"success\",\"data\":{\"resultType\":\"vector\",\"result\":" + result + "}}").getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            // close ends the exchange after the body is written, because the response stream is
            // not closed on its own.
            x.close();
        });
        prometheus.start();
        // Rows for these ids are deleted first, so rows left from an interrupted run cannot block
        // the inserts.
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PROMETHEUS WHERE PROMETHEUSID=7101");
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PROMETHEUS_MONITORS WHERE RESOURCEID IN (7101, 7102)");
        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PROMETHEUS (PROMETHEUSID, HOST, PORT) VALUES (7101, '127.0.0.1', " + prometheus.getAddress().getPort() + ")");
        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PROMETHEUS_MONITORS (RESOURCEID, PROMETHEUSID, JOB, INSTANCE) VALUES (7101, 7101, 'node', 'h1:9100'), (7102, 7101, 'gone', 'h2:9100')");
        Files.createDirectories(home.resolve("conf/prometheus"));
        // database_params.conf is copied from the current server.home, defaulting to "server", so
        // the temporary home still holds the database settings once server.home is switched.
        Files.copy(Paths.get(System.getProperty("server.home", "server"), "conf/database_params.conf"), home.resolve("conf/database_params.conf"));
        // Each Query's text carries APM_QUERY_FILTER, which the handler above receives expanded.
        // An Attribute's mapping names the metric label whose value is written out, for example
        // release gives Kernel=6.1.0.
        Files.writeString(home.resolve("conf/prometheus/NodeExporter.xml"), "<PrometheusFramework>"
                + "<Query name=\"CHECKAUTH_QUERY\">up{APM_QUERY_FILTER}</Query>"
                + "<Query name=\"UNAME\">node_uname_info{APM_QUERY_FILTER}</Query>"
                + "<Query name=\"FS\">node_filesystem_size_bytes{APM_QUERY_FILTER}</Query>"
                + "<Attribute name=\"Kernel\" query=\"UNAME\" source=\"metric\" mapping=\"release\"/>"
                + "<Table name=\"Disks\"><Attribute name=\"Mount\" query=\"FS\" source=\"metric\" mapping=\"mountpoint\" primaryColumn=\"mountpoint\"/></Table>"
                + "</PrometheusFramework>");
        String before = System.getProperty("server.home");
        System.setProperty("server.home", home.toString());
        try {
            String data = new PrometheusFrameworkDataCollector().callMain(monitor(7101));
            // Plain attributes come first, followed by each table between its start and end
            // markers, headed by its column names.
            assertTrue(data.startsWith("Kernel=6.1.0\n<--table Disks starts-->\nMount\n"), data);
            assertTrue(data.contains("\n/boot\n") && data.contains("\n/home\n"), data);
            // (?s) lets .* cross line breaks; the response time is matched as any digits because
            // it is measured.
            assertTrue(data.matches("(?s).*<--table Disks ends-->\nscript_responsetime=\\d+\nscript_availability=0\n.*"), data);

            String gone = new PrometheusFrameworkDataCollector().callMain(monitor(7102));
            assertTrue(gone.contains("script_availability=1\n"), gone);
            // No Kernel line shows that empty query results produce no attribute at all.
            assertFalse(gone.contains("Kernel="), gone);
        } finally {
            prometheus.stop(0);
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PROMETHEUS_MONITORS WHERE RESOURCEID IN (7101, 7102)");
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PROMETHEUS WHERE PROMETHEUSID=7101");
            if (before == null) {
                System.clearProperty("server.home");
            } else {
                System.setProperty("server.home", before);
            }
        }
    }

    private static Properties monitor(long resourceId) {
        Properties props = new Properties();
        props.setProperty("RESOURCETYPE", "NodeExporter");
        props.setProperty("resourceid", String.valueOf(resourceId));
        return props;
    }
}
