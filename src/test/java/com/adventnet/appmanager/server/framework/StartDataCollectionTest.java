/*
 * Checks that URL monitors are polled once the server is up. It starts a local HTTP server whose
 * /health path answers 200 with "status: OK", and registers URL monitor 7001 pointing at it with
 * availability string OK. It sets the three static startup flags and runs StartDataCollection. It
 * then polls AM_URLDATA up to 50 × 200 ms, about 10 seconds, and expects availability 1 and status
 * code 200.
 */
package com.adventnet.appmanager.server.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.sun.net.httpserver.HttpServer;

import testutil.DataLayerDb;

/** Once the server is up, the URL monitors of AM_URL are polled and their outcome recorded. */
class StartDataCollectionTest
{
    @Test
    void urlMonitorIsPolledAndRecorded() throws Exception
    {
        DataLayerDb.start();
        // Port 0 picks a free port, and a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/health", exchange -> {
            byte[] page = "status: OK".getBytes(StandardCharsets.UTF_8);
            // The body length is given up front, so the response is sent with a fixed length of 10
            // bytes.
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(page);
            }
        });
        server.start();
        // The URL data rows are removed before the URL and monitor rows they belong to.
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_URLDATA WHERE URLID=7001");
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_URL WHERE URLID=7001");
        AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ManagedObject WHERE RESOURCEID=7001");
        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ManagedObject (RESOURCEID, RESOURCENAME, DISPLAYNAME, TYPE) VALUES (7001, 'health', 'health', 'UrlMonitor')");
        // The URL takes its port from the running server; "OK" is the string that appears in the
        // page.
        AMConnectionPool.executeUpdateStmt("INSERT INTO AM_URL (URLID, URL, METHOD, AVAILABILITYSTRING, POLLINTERVAL, UNAVAILABILITYSTRING, TIMEOUT, VERIFYERROR, CASESENSITIVE, REGEX, CLIENTCERTENABLED, CMVALUE) VALUES (7001, 'http://127.0.0.1:"
                + server.getAddress().getPort() + "/health', 'G', 'OK', 5, 'FAIL', 10, true, true, false, false, 0)");
        // The three static flags are set so that StartDataCollection treats startup as finished.
        // They are not reset afterwards.
        Constants.NMS_INITIALIZED = true;
        Constants.setEventListenerIntialised(true);
        Constants.confMonitorsSetupOver = true;
        try
        {
            new StartDataCollection().run();
            String availability = null;
            for (int i = 0; i < 50 && availability == null; i++)
            {
                Thread.sleep(200);
                availability = DBUtil.getSingleDataFromDB("SELECT AVAILABILITY FROM AM_URLDATA WHERE URLID=7001");
            }
            assertEquals("1", availability);
            assertEquals("200", DBUtil.getSingleDataFromDB("SELECT STATUSCODE FROM AM_URLDATA WHERE URLID=7001"));
        }
        finally
        {
            // stop(0) closes the server at once, whether the test passed or failed.
            server.stop(0);
        }
    }
}
