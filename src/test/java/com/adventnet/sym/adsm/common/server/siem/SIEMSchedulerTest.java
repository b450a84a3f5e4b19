/*
 * Saves a syslog tool that points at a local TCP port, asks for a status check, and reads the
 * STATUS the check writes. The first run uses a listening socket and expects "success". The second
 * run uses a port that was just freed and expects an error text with a ConnectException. The
 * finally block turns forwarding off and resets the tool to port 514 over udp with an empty host.
 */
package com.adventnet.sym.adsm.common.server.siem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/**
 * SIEM forwarding set on its page (SIEM/setData) is stored, and the status check (SIEM/updateStatus runs the SIEMScheduler
 * task) marks a tool whose server answers as "success" and one whose server does not with the error.
 */
class SIEMSchedulerTest {

    @Test
    void savedSyslogServerIsCheckedOnDemand() throws Exception {
        DataLayerDb.start();
        DataLayerDb.home("siem-home");
        String syslogId = HandlerCall.sql("SELECT ID FROM AUDSIEMConfiguration WHERE TYPE = 'syslog'").get(0);
        // A bound ServerSocket is enough: the TCP connect completes through the listen backlog
        // even though accept is never called.
        try (ServerSocket server = new ServerSocket(0)) {
            assertEquals("success", saveAndCheck(syslogId, server.getLocalPort()));
        }
        try {
            int closed;
            // Binding port 0 and closing at once yields a port with, most likely, nothing
            // listening on it, so the connect is refused.
            try (ServerSocket gone = new ServerSocket(0)) {
                closed = gone.getLocalPort();
            }
            assertTrue(saveAndCheck(syslogId, closed).startsWith("Error : 127.0.0.1: java.net.ConnectException"));
        } finally {
            HandlerCall.api("/SIEM/setData", "type", "siem", "data", new JSONObject().put("isSIEMEnabled", false).put("SIEMConfig", new JSONArray()
                    .put(syslog(syslogId, 514).put("isEnabled", false).put("CONFIG_1", "").put("CONFIG_3", "udp"))).toString());
        }
    }

    private static String saveAndCheck(String id, int port) throws Exception {
        String saved = HandlerCall.api("/SIEM/setData", "type", "siem",
                "data", new JSONObject().put("isSIEMEnabled", true).put("SIEMConfig", new JSONArray().put(syslog(id, port))).toString());
        assertTrue(new JSONObject(saved).getBoolean("success"), saved);
        // Confirms that the saved port reached CONFIG_2, where it is stored as text, before the
        // check runs.
        assertEquals("" + port, HandlerCall.sql("SELECT CONFIG_2 FROM AUDSIEMConfiguration WHERE ID = " + id).get(0));
        assertTrue(new JSONObject(HandlerCall.api("/SIEM/updateStatus")).getBoolean("success"));
        // The query matches only once STATUS is non-empty, so the result is the status that this
        // check wrote.
        return HandlerCall.poll("SELECT STATUS FROM AUDSIEMConfiguration WHERE ID = " + id + " AND STATUS <> ''").get(0);
    }

    /**
     * The tool uses tcp so the check makes a real connection attempt, which is what tells an
     * answering server from a closed port.
     */
    private static JSONObject syslog(String id, int port) {
        return new JSONObject().put("id", id).put("name", "Syslog").put("isEnabled", true).put("TYPE", "syslog").put("CONFIG_1", "127.0.0.1")
                .put("CONFIG_2", "" + port).put("CONFIG_3", "tcp").put("CONFIG_4", "").put("data_format", new JSONObject()).put("FOLDER_SIZE", 2);
    }
}
