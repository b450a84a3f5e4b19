package com.calvodex.apm.pns;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** Runs the sample push of main() against a push endpoint on this machine. */
class AMGcmDispatcherTest
{
    @Test
    void mainPostsSampleMessageWithKey() throws Exception
    {
        AtomicReference<String> auth = new AtomicReference<>();
        AtomicReference<JSONObject> body = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gcm/send", exchange -> {
            auth.set(exchange.getRequestHeaders().getFirst("Authorization"));
            body.set(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            byte[] answer = "{\"multicast_id\":1,\"success\":0,\"failure\":0,\"canonical_ids\":0,\"results\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(answer);
            }
        });
        server.start();
        System.setProperty("gcm.send.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/gcm/send");
        try
        {
            AMGcmDispatcher.main(new String[0]);
        }
        finally
        {
            System.clearProperty("gcm.send.url");
            server.stop(0);
        }
        assertEquals("key=YOUR_GCM_API_KEY", auth.get());
        assertEquals("AppManager", body.get().getString("collapse_key"));
        assertEquals(45, body.get().getInt("time_to_live"));
        assertEquals("Hello, This is a sample message....!", body.get().getJSONObject("data").getString("message"));
        assertEquals("100", body.get().getJSONObject("data").getString("messageType"));
    }
}
