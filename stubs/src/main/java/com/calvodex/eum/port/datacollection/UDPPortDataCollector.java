// Stands in for the monitoring agent's UDP port monitor (com.calvodex.eum.port.datacollection.UDPPortDataCollector): a datagram is
// sent and an answer awaited; an ICMP port-unreachable or silence counts as down.
package com.calvodex.eum.port.datacollection;

import com.calvodex.eum.util.Probe;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Hashtable;

public class UDPPortDataCollector {
    public HashMap startDatacollection(Hashtable config) {
        HashMap m = new HashMap();
        String host = Probe.str(config, "HostName", "hostname", "host");
        int port = Probe.num(config, 0, "Port", "port");
        String payload = Probe.str(config, "Command", "command");
        long t = System.currentTimeMillis();
        try (DatagramSocket s = new DatagramSocket()) {
            s.setSoTimeout(Probe.num(config, 10, "Timeout", "timeout") * 1000);
            s.connect(InetAddress.getByName(host), port);
            byte[] out = (payload == null ? "" : payload).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            s.send(new DatagramPacket(out, out.length));
            byte[] in = new byte[2048];
            DatagramPacket p = new DatagramPacket(in, in.length);
            s.receive(p);
            m.put("script_availability", 1);
            m.put("script_responsetime", System.currentTimeMillis() - t);
            m.put("Response", new String(p.getData(), 0, p.getLength(), java.nio.charset.StandardCharsets.UTF_8));
        } catch (Exception e) {
            m.put("script_availability", 0);
            m.put("script_responsetime", -1);
            m.put("failedString", e.getMessage() == null ? e.toString() : e.getMessage());
            m.put("script_message", m.get("failedString"));
        }
        m.put("dcstatus", 1);
        return m;
    }

    public HashMap discover(Hashtable config) {
        HashMap m = startDatacollection(config);
        m.put("authentication", Integer.valueOf(1).equals(m.get("script_availability")) ? "passed" : "failed");
        return m;
    }
}
