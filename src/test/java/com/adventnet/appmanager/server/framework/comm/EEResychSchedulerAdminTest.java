/*
 * Drives EEResychSchedulerAdmin against the shared test database in two ways. The first test seeds
 * mail actions, hands getMissingConfigDataFromAdmin a proxy request carrying the central server's
 * rows, and checks which rows remain. The second seeds a managed server pointing at a local HTTPS
 * endpoint and a scheduler start time two seconds ahead, starts the scheduler, and waits until
 * that endpoint has received both profile tables. Seeded rows use IDs from 7001 to 7101 and are
 * deleted in finally blocks, so runs leave none of them behind.
 */
package com.adventnet.appmanager.server.framework.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;
import testutil.FakeTls;
import testutil.HandlerCall;

/**
 * A managed server takes the central server's mail actions: the ones it lacks are added, the ones the central server no longer has are deleted.
 * The central server's resync posts its threshold and adaptive profiles to each enabled managed server (here an HTTPS server on this machine).
 */
class EEResychSchedulerAdminTest {

    @Test
    void managedServerTakesTheCentralMailActions() throws Exception {
        DataLayerDb.start();
        // Clears the IDs first, then seeds three action profiles and mail rows only for 7001 and
        // 7002; 7003 has a profile but no mail row.
        HandlerCall.sql("DELETE FROM AM_EMAILACTION WHERE ID BETWEEN 7001 AND 7003", "DELETE FROM AM_ACTIONPROFILE WHERE ID BETWEEN 7001 AND 7003",
                "INSERT INTO AM_ACTIONPROFILE (ID, NAME, TYPE) VALUES (7001, 'kept', 1), (7002, 'stray', 1), (7003, 'new', 1)",
                "INSERT INTO AM_EMAILACTION VALUES (7001, 'apm@x.test', 'ops@x.test', 'disk', 'full', 'mail.x.test', 25, 0, 1),"
                        + " (7002, 'apm@x.test', 'old@x.test', 'cpu', 'high', 'mail.x.test', 25, 0, 1)");
        try {
            // tableData holds rows ended by $$ with fields ended by ##, in columnNames order; it
            // carries 7001 and 7003 but not 7002.
            Map<String, String> params = Map.of("tableName", "AM_EMAILACTION", "conditionColumn", "ID", "minId", "7000", "maxId", "7999",
                    "columnNames", "ID,FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE,SMTPSERVER,SMTPPORT,MAILFORMAT,APPENDMESSAGE",
                    "tableData", "7001##apm@x.test##ops@x.test##disk##full##mail.x.test##25##0##1##$$7003##apm@x.test##dba@x.test##db##down##mail.x.test##25##0##1##");
            // The proxy serves getParameter from the map and answers null to every other request
            // method.
            HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                    (p, m, a) -> m.getName().equals("getParameter") ? params.get(a[0]) : null);

            EEResychSchedulerAdmin.getMissingConfigDataFromAdmin(request);

            assertEquals(List.of("ops@x.test", "dba@x.test"), HandlerCall.sql("SELECT TOADDRESS FROM AM_EMAILACTION WHERE ID BETWEEN 7001 AND 7003 ORDER BY ID"));
        } finally {
            HandlerCall.sql("DELETE FROM AM_EMAILACTION WHERE ID BETWEEN 7001 AND 7003", "DELETE FROM AM_ACTIONPROFILE WHERE ID BETWEEN 7001 AND 7003");
        }
    }

    @Test
    void centralProfilesReachTheManagedServersResync() throws Exception {
        DataLayerDb.start();
        // Filled on the HTTPS server's thread and read by the test thread, so a concurrent map is
        // used.
        Map<String, String> posted = new ConcurrentHashMap<>();
        HttpsServer managed = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        managed.setHttpsConfigurator(new HttpsConfigurator(FakeTls.context()));
        managed.createContext("/AppManager/json/ApmAdminServices/getConfigurationData", x -> {
            Map<String, String> form = new ConcurrentHashMap<>();
            // Splits the url-encoded form body on & and each pair on its first =, decoding both
            // halves as UTF-8.
            for (String pair : new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                form.put(URLDecoder.decode(pair.split("=", 2)[0], StandardCharsets.UTF_8), URLDecoder.decode(pair.split("=", 2)[1], StandardCharsets.UTF_8));
            }
            // If a table is posted more than once, its tableData pieces are joined in arrival
            // order.
            posted.merge(form.get("tableName"), form.get("tableData"), String::concat);
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        managed.start();
        String[] cleanup = {"DELETE FROM AM_MAS_SERVER WHERE ID=7100", "DELETE FROM AM_THRESHOLDCONFIG WHERE ID=7101", "DELETE FROM AM_ADAPTIVECONFIG WHERE ID=7101",
                "DELETE FROM AM_GLOBALCONFIG WHERE NAME='am.ee.configuration.scheduler.starttime'"};
        HandlerCall.sql(cleanup);
        // Registers the managed server with the HTTPS port, plus one threshold and one adaptive
        // profile under ID 7101; the start time is formatted with %tT as hours, minutes and
        // seconds two seconds from now.
        HandlerCall.sql("INSERT INTO AM_MAS_SERVER VALUES (7100, 'probe', '127.0.0.1', 0, " + managed.getAddress().getPort() + ", 1000, 'TRUE', 1, 710000000, NULL)",
                "INSERT INTO AM_THRESHOLDCONFIG VALUES (7101, 'CPU high', 1, 'cpu', 'GT', 90, 'cpu critical', 'GT', 80, 'cpu warning', 'LE', 80, 'cpu clear',"
                        + " 1, 1, 1, 1, 1, 1, 0, 0, 0, 0)",
                "INSERT INTO AM_ADAPTIVECONFIG VALUES (7101, 2, '1', 10, '> 2 * baseline', '> 1.5 * baseline', '<= baseline')",
                "INSERT INTO AM_GLOBALCONFIG VALUES ('am.ee.configuration.scheduler.starttime', '" + String.format("%tT", LocalTime.now().plusSeconds(2)) + "')");
        try {
            EEResychSchedulerAdmin.initiateEEScheduler();

            // Polls every 200 ms for at most 100 rounds, about 20 seconds, until both tables have
            // arrived.
            for (int i = 0; i < 100 && !(posted.containsKey("AM_THRESHOLDCONFIG") && posted.containsKey("AM_ADAPTIVECONFIG")); i++) {
                Thread.sleep(200);
            }
            // The threshold name is expected to arrive with " (Central)" appended to it.
            assertTrue(posted.getOrDefault("AM_THRESHOLDCONFIG", "").contains("7101##CPU high (Central)##1##cpu##GT##90##cpu critical##GT##80##cpu warning##LE##80##cpu clear##"
                    + "1##1##1##1##1##1##0##0##0##0##$$"), posted.toString());
            assertTrue(posted.getOrDefault("AM_ADAPTIVECONFIG", "").contains("7101##2##1##10##> 2 * baseline##> 1.5 * baseline##<= baseline##$$"), posted.toString());
        } finally {
            managed.stop(0);
            HandlerCall.sql(cleanup);
        }
    }
}
