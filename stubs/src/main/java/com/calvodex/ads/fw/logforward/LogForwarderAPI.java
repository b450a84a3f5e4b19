// Stands in for the directory products' log forwarding (com.calvodex.ads.fw.logforward.LogForwarderAPI): each audit
// record is sent to every enabled forwarder (LogForwardHandler) as a syslog line (RFC 5424 header, then key/value pairs
// written with the forwarder's keyPrefix, keyValueSeparator and valueSuffix) over UDP, or TCP when its protocol is tcp.
package com.calvodex.ads.fw.logforward;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogForwarderAPI {

    private static final Logger LOGGER = Logger.getLogger(LogForwarderAPI.class.getName());
    private static final LogForwarderAPI INSTANCE = new LogForwarderAPI();
    private static final int FACILITY_LOCAL0 = 16;

    public static LogForwarderAPI getInstance() {
        return INSTANCE;
    }

    public void sendMessage(JSONObject log) {
        LogForwardHandler handler = LogForwardHandler.getInstance();
        JSONArray forwarders;
        try {
            forwarders = handler.getAllConfigs();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Forwarders not read", e);
            return;
        }
        for (int i = 0; i < forwarders.length(); i++) {
            JSONObject forwarder = forwarders.getJSONObject(i);
            if (!"true".equalsIgnoreCase(String.valueOf(forwarder.opt("IS_ENABLED")))) {
                continue;
            }
            HashMap config = handler.getLogForwarderConfig(forwarder.getString("FORWARDER_NAME"));
            try {
                send(config, line(config, log));
            } catch (Exception e) {
                LOGGER.log(Level.INFO, "Log not forwarded to " + config.get("HOST"), e);
            }
        }
    }

    private static String value(HashMap config, String key, String fallback) {
        Object value = config.get(key);
        return value == null ? fallback : String.valueOf(value);
    }

    private static String line(HashMap config, JSONObject log) throws Exception {
        int severity = Integer.parseInt(value(config, "severity", "6").replaceAll("[^0-9]", "").isEmpty() ? "6" : value(config, "severity", "6").replaceAll("[^0-9]", ""));
        StringBuilder line = new StringBuilder();
        line.append('<').append(FACILITY_LOCAL0 * 8 + severity).append(">1 ").append(Instant.now()).append(' ')
                .append(InetAddress.getLocalHost().getHostName()).append(' ').append(value(config, "PRODUCT_NAME", "ADAP")).append(" - - - ");
        String prefix = value(config, "keyPrefix", "");
        String separator = value(config, "keyValueSeparator", "=");
        String suffix = value(config, "valueSuffix", "");
        boolean first = true;
        for (String key : log.keySet()) {
            if (!first) {
                line.append(' ');
            }
            first = false;
            line.append(prefix).append(key).append(separator).append(log.get(key)).append(suffix);
        }
        return line.toString();
    }

    private static void send(HashMap config, String line) throws Exception {
        String host = value(config, "HOST", "");
        int port = Integer.parseInt(value(config, "PORT", "514"));
        byte[] bytes = line.getBytes(StandardCharsets.UTF_8);
        if ("tcp".equalsIgnoreCase(value(config, "protocol", "udp"))) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, port), 10000);
                OutputStream out = socket.getOutputStream();
                out.write((bytes.length + " ").getBytes(StandardCharsets.US_ASCII));
                out.write(bytes);
                out.flush();
            }
        } else {
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(host), port));
            }
        }
    }
}
