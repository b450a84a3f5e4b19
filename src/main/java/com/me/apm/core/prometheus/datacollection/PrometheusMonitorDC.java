/*
 * Sends each PromQL query as an HTTP GET to the base URL plus /api/v1/query, with the query
 * URL-encoded as UTF-8. It wraps the status, the parsed JSON and any error text in a
 * PrometheusQueryResult. getData runs the queries one after another and keys the answers by query
 * name. runQuery catches all its exceptions, so one failing query does not stop the rest. A
 * connection or read failure gives response code -1, no JSON and the exception message.
 */
package com.me.apm.core.prometheus.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.me.apm.core.prometheus.model.PrometheusQueryResult;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs PromQL instant queries against a Prometheus server's HTTP API (GET /api/v1/query?query=...).
 */
public class PrometheusMonitorDC {

    /**
     * Connect and read timeouts in milliseconds: 30 seconds each.
     */
    private static final int TIMEOUT = 30000;

    private final String baseUrl;

    public PrometheusMonitorDC(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** The answer to each query, by the query's name. */
    public Map<String, PrometheusQueryResult> getData(Map<String, String> queries) {
        // The answers go into a HashMap, so their order need not follow the order of the queries.
        Map<String, PrometheusQueryResult> results = new HashMap<>();
        for (Map.Entry<String, String> query : queries.entrySet()) {
            results.put(query.getKey(), runQuery(query.getValue()));
        }
        return results;
    }

    private PrometheusQueryResult runQuery(String promQL) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(baseUrl + "/api/v1/query?query=" + URLEncoder.encode(promQL, StandardCharsets.UTF_8.name())).openConnection();//No I18N
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // getResponseCode sends the request. For statuses from 400 up the body is in the error
            // stream, which can be null; the body is then an empty string.
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JsonObject json = null;
            try {
                // An empty body, non-JSON text, or JSON that is not an object leaves json null.
                JsonElement parsed = JsonParser.parseString(body);
                json = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
            } catch (Exception e) {
                AMLog.logPrometheusDC("PrometheusMonitorDC :: not a JSON answer for " + promQL + " :: " + e.getMessage());//No I18N
            }
            String error = null;
            // Any status other than 200 counts as an error. A 400 whose body is {"error":"parse
            // error"} gives that text; a 503 with no JSON gives "HTTP 503" followed by the
            // server's status message.
            if (code != 200) {
                // Prometheus tells what went wrong in the "error" field of its answer.
                error = json != null && json.has("error") ? json.get("error").getAsString() : "HTTP " + code + " " + connection.getResponseMessage();//No I18N
            }
            return new PrometheusQueryResult(code, json, error);
        } catch (Exception e) {
            AMLog.logPrometheusDC("PrometheusMonitorDC :: " + baseUrl + " :: " + promQL + " :: " + e);//No I18N
            return new PrometheusQueryResult(-1, null, e.getMessage());
        } finally {
            // The connection is disconnected on every path, the -1 case included.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
