/*
 * Drives UDPPortMonitorDatacollector with the host, port, timeout and command properties built by
 * config. One test runs a loopback socket on a free port whose thread answers a single datagram
 * with pong to its sender, and expects the collector to report availability; the other expects a
 * timeout of 46 to fail the check.
 */
package com.adventnet.appmanager.server.portmonitoring.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class UDPPortMonitorDatacollectorTest {

    private static Properties config(int port, String timeout) {
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("timeout", timeout);
        p.setProperty("command", "ping");
        return p;
    }

    @Test
    void pollsAUdpServiceThatAnswers() throws Exception {
        try (DatagramSocket echo = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            Thread t = new Thread(() -> {
                try {
                    byte[] buf = new byte[512];
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    echo.receive(p);
                    // The reply goes to the sender's own address and port, read from the received
                    // packet.
                    echo.send(new DatagramPacket("pong".getBytes(), 4, p.getSocketAddress()));
                } catch (Exception ignored) {
                    // the socket closes when the test ends
                }
            });
            t.start();
            String result = new UDPPortMonitorDatacollector().callMain(config(echo.getLocalPort(), "5"));
            // Waits at most five seconds for the answering thread before the socket closes.
            t.join(5000);
            assertTrue(result.contains("script_availability=1"), result);
        }
    }

    @Test
    void refusesATimeoutOutsideOneToFortyFive() {
        Properties p = new UDPPortMonitorDatacollector().CheckAuthentication(config(9, "46"));
        assertEquals("failed", p.getProperty("authentication"));
    }
}
