/*
 * Starts a small HTTP server on a free loopback port that answers the Solr system-info path, then
 * points ApacheSolrDataCollector at it through the HostName and Port properties. Each test gets a
 * fresh server from startSolr and loses it in stopSolr, and the status field chooses whether the
 * path returns its JSON body or an empty error reply.
 */
package com.adventnet.appmanager.server.framework.apacheSolr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ApacheSolrDataCollectorTest {

    private HttpServer solr;
    /**
     * Read on the server's handler thread for each request, hence volatile; a test sets it before
     * calling the collector.
     */
    private volatile int status = 200;

    @BeforeEach
    void startSolr() throws Exception {
        solr = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        solr.createContext("/solr/admin/info/system", x -> {
            byte[] body = "{\"lucene\":{\"solr-spec-version\":\"9.4.0\"},\"jvm\":{\"memory\":{\"used\":\"120 MB\"}}}".getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends the headers with no body, so a 401 reply is empty.
            x.sendResponseHeaders(status, status == 200 ? body.length : -1);
            if (status == 200) {
                x.getResponseBody().write(body);
            }
            x.close();
        });
        solr.start();
    }

    @AfterEach
    void stopSolr() {
        solr.stop(0);
    }

    private Properties monitor() {
        Properties p = new Properties();
        p.setProperty("HostName", "127.0.0.1");
        p.setProperty("Port", String.valueOf(solr.getAddress().getPort()));
        return p;
    }

    @Test
    void collectsTheServersVersion() {
        String result = new ApacheSolrDataCollector().callMain(monitor());
        assertTrue(result.contains("script_availability=1"), result);
        assertTrue(result.contains("SolrVersion=9.4.0"), result);
    }

    @Test
    void failsDiscoveryWhenSolrRefusesTheCredentials() {
        status = 401;
        Properties p = new ApacheSolrDataCollector().CheckAuthentication(monitor());
        assertEquals("failed", p.getProperty("authentication"));
    }
}
