/*
 * Finds a free UDP port and saves connection settings that turn the syslog listener on at that
 * port. It then checks that the response has no port message, that both values are in
 * SystemParams, and that the port is now taken. The finally block switches the listener off and
 * sets the port back to 514.
 */
package com.adventnet.sym.adsm.common.server.syslog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import testutil.DataLayerDb;
import testutil.HandlerCall;

/** The syslog listener, switched on from the connection settings page, listens on the port set there and stores both. */
class SyslogListenerTest {

    @Test
    void connectionSettingsSwitchTheListenerOnAtTheirPort() throws Exception {
        DataLayerDb.start();
        int port;
        // Binding port 0 and closing the socket yields a port that was free a moment ago.
        try (DatagramSocket free = new DatagramSocket(0)) {
            port = free.getLocalPort();
        }
        try {
            JSONObject saved = new JSONObject(HandlerCall.api("/ChangePasswordAction/saveConnection", "settingsDetails",
                    new JSONObject().put("syslogStatus", true).put("syslogPort", String.valueOf(port)).toString()));
            // The syslogportmessage key would carry a complaint about the port, and the response
            // is printed if it appears.
            assertFalse(saved.has("syslogportmessage"), saved.toString());
            // ORDER BY 1 sorts the concatenated strings, so SyslogPort comes before SyslogStatus,
            // and SyslogStatus is stored as 1.
            assertEquals(List.of("SyslogPort=" + port, "SyslogStatus=1"), HandlerCall.sql(
                    "SELECT PARAM_NAME || '=' || PARAM_VALUE FROM SystemParams WHERE PARAM_NAME IN ('SyslogPort', 'SyslogStatus') ORDER BY 1"));
            // Binding the same port fails because the listener now holds it.
            assertThrows(SocketException.class, () -> new DatagramSocket(port).close());
        } finally {
            HandlerCall.api("/ChangePasswordAction/saveConnection", "settingsDetails",
                    new JSONObject().put("syslogStatus", false).put("syslogPort", "514").toString());
        }
    }
}
