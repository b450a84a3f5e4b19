// Stands in for the directory products' help desk integration (com.calvodex.ads.fw.common.incident.IncidentManagementUtil):
// creates a ticket in the configured help desk by posting the ticket fields as JSON to the tool's server
// (ADSIncidentToolConfiguration: PROTOCOL, SERVER_NAME, PORT, API_URL; headers from ADSIncidentToolConfigurationHeaders:
// HEADER_NAME, HEADER_VALUE), and keeps the configuration in a server cache.
package com.calvodex.ads.fw.common.incident;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.incident.IncidentManagementStatus.IncidentManagementServerStatus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class IncidentManagementUtil {

    private static final Logger LOGGER = Logger.getLogger(IncidentManagementUtil.class.getName());
    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    public static Object getFromCache(String key) {
        return CACHE.get(key);
    }

    public static void saveInCache(String key, Object value) {
        if (value != null) {
            CACHE.put(key, value);
        }
    }

    public static void removeFromCache(String key) {
        CACHE.remove(key);
    }

    /**
     * Posts the ticket to the configured tool. The answer: STATUS (an IncidentManagementServerStatus) and, on success,
     * integration_data {id, tool_id, details} with the ticket id the tool gave (its "id", "ticket.id" or
     * "result.sys_id"), and the tool's whole answer under RESPONSE.
     */
    public static JSONObject createTicket(JSONObject ticketFields, String requestId, IncidentManagementTicketDetailsAdapter adapter, DataObject config, boolean store) {
        JSONObject result = new JSONObject();
        try {
            if (config == null || config.isEmpty() || !config.containsTable("ADSIncidentToolConfiguration")) {
                return result.put("STATUS", IncidentManagementServerStatus.STATUS_NOT_CONFIGURED);
            }
            Row tool = config.getFirstRow("ADSIncidentToolConfiguration");
            Object toolId = config.containsTable("ADSIncidentToolVsConfig") ? config.getFirstValue("ADSIncidentToolVsConfig", "TOOL_ID") : null;
            String protocol = tool.get("PROTOCOL") == null ? "https" : String.valueOf(tool.get("PROTOCOL"));
            String port = tool.get("PORT") == null ? "" : ":" + tool.get("PORT");
            String path = tool.get("API_URL") == null ? "" : String.valueOf(tool.get("API_URL"));
            HttpURLConnection connection = (HttpURLConnection) new URL(protocol + "://" + tool.get("SERVER_NAME") + port + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            if (config.containsTable("ADSIncidentToolConfigurationHeaders")) {
                Iterator headers = config.getRows("ADSIncidentToolConfigurationHeaders");
                while (headers.hasNext()) {
                    Row header = (Row) headers.next();
                    connection.setRequestProperty(String.valueOf(header.get("HEADER_NAME")), String.valueOf(header.get("HEADER_VALUE")));
                }
            }
            if (adapter != null && adapter.getAuthentication() != null) {
                connection.setRequestProperty("Authorization", adapter.getAuthentication());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(ticketFields.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(body);
                }
            }
            String text = body.toString(StandardCharsets.UTF_8.name()).trim();
            JSONObject answer = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
            Object ticketId = answer.has("id") ? answer.get("id")
                    : answer.optJSONObject("ticket") != null ? answer.getJSONObject("ticket").opt("id")
                    : answer.optJSONObject("result") != null ? answer.getJSONObject("result").opt("sys_id") : null;
            if (status >= 400 || ticketId == null) {
                LOGGER.log(Level.INFO, "The help desk refused the ticket: HTTP {0} {1}", new Object[] {status, text});
                return result.put("STATUS", IncidentManagementServerStatus.STATUS_FAILURE).put("RESPONSE", answer);
            }
            JSONObject integration = new JSONObject().put("id", ticketId).put("tool_id", toolId == null ? JSONObject.NULL : toolId)
                    .put("details", "[" + ticketFields.toString() + "]");
            return result.put("STATUS", IncidentManagementServerStatus.STATUS_SUCCESS).put("integration_data", integration).put("RESPONSE", answer);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Ticket not created", e);
            return result.put("STATUS", IncidentManagementServerStatus.STATUS_FAILURE);
        }
    }
}
