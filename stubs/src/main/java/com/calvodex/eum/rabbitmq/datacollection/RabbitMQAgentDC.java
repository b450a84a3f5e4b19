// Stands in for the monitoring agent's RabbitMQ monitor (com.calvodex.eum.rabbitmq.datacollection.RabbitMQAgentDC): reads the
// management API's /api/overview over HTTP(S).
package com.calvodex.eum.rabbitmq.datacollection;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Properties;
import org.json.JSONObject;

public class RabbitMQAgentDC {
    private static JSONObject overview(Properties props) throws Exception {
        String scheme = "true".equalsIgnoreCase(props.getProperty("SSL")) ? "https" : "http";
        HttpURLConnection c = (HttpURLConnection) new URL(scheme + "://" + props.getProperty("HostName") + ":" + props.getProperty("Port") + "/api/overview").openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(20000);
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                (props.getProperty("UserName", "") + ":" + props.getProperty("Password", "")).getBytes(StandardCharsets.UTF_8)));
        if (c.getResponseCode() != 200) {
            throw new Exception("HTTP " + c.getResponseCode());
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Checks the connection; on failure props gets "error". */
    public void getConnection(Properties props) {
        try {
            overview(props);
        } catch (Exception e) {
            props.put("error", e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    public HashMap startDatacollection(Properties props) {
        HashMap m = new HashMap();
        long t = System.currentTimeMillis();
        try {
            JSONObject o = overview(props);
            m.put("script_availability", 1);
            m.put("script_responsetime", System.currentTimeMillis() - t);
            m.put("RabbitMQVersion", o.optString("rabbitmq_version"));
            JSONObject totals = o.optJSONObject("object_totals");
            if (totals != null) {
                for (String k : totals.keySet()) {
                    m.put(k, totals.get(k));
                }
            }
            m.put("isMigrationComplete", true);
        } catch (Exception e) {
            m.put("script_availability", 0);
            m.put("script_message", e.getMessage());
        }
        return m;
    }
}
