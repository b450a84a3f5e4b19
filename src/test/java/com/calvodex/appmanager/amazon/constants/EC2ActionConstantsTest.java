/*
 * Checks that starting an EC2 instance sends a StartInstances action signed with AWS Signature
 * Version 4, and that the returned XML is mapped to current and previous state names. A local
 * HttpServer records the request's query plus body and its Authorization header, then answers with
 * a fixed StartInstancesResponse. Two global config values point the client at that server over
 * plain HTTP, and both are deleted afterwards.
 */
package com.calvodex.appmanager.amazon.constants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import com.adventnet.appmanager.util.DBUtil;
import com.sun.net.httpserver.HttpServer;

import testutil.DataLayerDb;

/** Starting an EC2 instance sends a signed StartInstances request and reads the state change back. */
class EC2ActionConstantsTest
{
    @Test
    void startSendsSignedRequestAndReturnsStates() throws Exception
    {
        DataLayerDb.start();
        AtomicReference<String> query = new AtomicReference<>();
        AtomicReference<String> auth = new AtomicReference<>();
        // Port 0 lets the OS choose a free port, which getAddress reads back when the endpoint
        // host is stored.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The action may arrive in the query string or in a form body, so both are joined
            // before the check.
            query.set(exchange.getRequestURI().getRawQuery() + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            auth.set(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] answer = ("<StartInstancesResponse><instancesSet><item><instanceId>i-1</instanceId>"
                    + "<currentState><name>pending</name></currentState><previousState><name>stopped</name></previousState>"
                    + "</item></instancesSet></StartInstancesResponse>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/xml;charset=UTF-8");
            // The length comes from the byte array rather than the string, because Content-Length
            // counts bytes.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(answer);
            }
        });
        server.start();
        DBUtil.insertOrUpdateGlobalConfigValue("am.amazon.endpoint.host", "127.0.0.1:" + server.getAddress().getPort());
        DBUtil.insertOrUpdateGlobalConfigValue("am.cloud.api.http", "true");
        try
        {
            // The credentials array holds the access key id first and the secret second; the
            // Authorization check expects the first element in the Credential scope.
            Map<String, String> result = new EC2ActionConstants().getResponseForAction(new String[] {"AKIDEXAMPLE", "secret"}, "us-east-1", "start", "i-1");
            assertEquals("pending", result.get("currentState"));
            assertEquals("stopped", result.get("previousState"));
            assertTrue(query.get().contains("Action=StartInstances"), query.get());
            // Only the algorithm and key id prefix are checked, because the rest of the signature
            // depends on the request time.
            assertTrue(auth.get().startsWith("AWS4-HMAC-SHA256 Credential=AKIDEXAMPLE/"), auth.get());
        }
        finally
        {
            server.stop(0);
            DBUtil.deleteGlobalConfigValue("am.amazon.endpoint.host");
            DBUtil.deleteGlobalConfigValue("am.cloud.api.http");
        }
    }
}
