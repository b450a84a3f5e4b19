/*
 * Runs RabbitMQDataCollector against a local JDK HttpServer that answers /api/overview with a
 * fixed JSON body, after setting the monitor's ismigrated global config to false. It checks that
 * the output carries the version and queue count from that body and that the config now reads
 * true. The data layer database is started first and the config row deleted afterwards.
 */
package com.adventnet.appmanager.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.appmanager.util.DBUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import testutil.DataLayerDb;

/** A poll of a RabbitMQ server not yet migrated returns its overview and marks the migration done. */
class RabbitMQDataCollectorTest {

    @Test
    void pollReturnsTheOverviewAndCompletesTheMigration() throws Exception {
        DataLayerDb.start();
        // Port 0 lets the system pick a free port, read back later for the Port property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/overview", ex -> {
            byte[] body = "{\"rabbitmq_version\":\"3.12.4\",\"object_totals\":{\"queues\":7}}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // A time-based id keeps this run's config key apart from rows left by others.
        String resourceId = String.valueOf(800000 + System.nanoTime() % 100000);
        String key = "am.rabbitmq.monitor." + resourceId + ".ismigrated";
        try {
            DBUtil.insertOrUpdateGlobalConfigValue(key, "false");
            Properties props = new Properties();
            props.setProperty("resourceid", resourceId);
            props.setProperty("HostName", "127.0.0.1");
            props.setProperty("Port", String.valueOf(server.getAddress().getPort()));

            String data = new RabbitMQDataCollector().callMain(props);

            assertTrue(data.contains("RabbitMQVersion=3.12.4") && data.contains("queues=7"), data);
            assertEquals("true", DBUtil.getGlobalConfigValue(key));
        } finally {
            server.stop(0);
            testutil.HandlerCall.sql("DELETE FROM AM_GLOBALCONFIG WHERE NAME = '" + key + "'");
        }
    }
}
