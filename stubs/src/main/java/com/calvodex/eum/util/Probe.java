// Stands in for part of the monitoring agent stand-in (com.calvodex.eum): reaching a host and a TCP port, timing the answer.
package com.calvodex.eum.util;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class Probe {
    /** {"script_availability": 1/0, "script_responsetime": ms} of a TCP connection to host:port, or "error" when it fails. */
    public static HashMap tcp(String host, int port, int timeoutMs) {
        HashMap m = new HashMap();
        long t = System.currentTimeMillis();
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(host, port), timeoutMs);
            m.put("script_availability", 1);
            m.put("script_responsetime", System.currentTimeMillis() - t);
        } catch (Exception e) {
            m.put("script_availability", 0);
            m.put("script_responsetime", -1);
            m.put("script_message", e.getMessage());
        }
        m.put("dcstatus", 1);
        return m;
    }

    /** {"script_availability": 1/0, "script_responsetime": ms} of an echo reach of host. */
    public static HashMap ping(String host, int timeoutMs) {
        HashMap m = new HashMap();
        long t = System.currentTimeMillis();
        try {
            boolean up = InetAddress.getByName(host).isReachable(timeoutMs);
            m.put("script_availability", up ? 1 : 0);
            m.put("script_responsetime", up ? System.currentTimeMillis() - t : -1);
        } catch (Exception e) {
            m.put("script_availability", 0);
            m.put("script_responsetime", -1);
            m.put("script_message", e.getMessage());
        }
        m.put("dcstatus", 1);
        return m;
    }

    public static String str(Map<?, ?> m, String... keys) {
        for (String k : keys) {
            if (m.get(k) != null) {
                return m.get(k).toString();
            }
        }
        return null;
    }

    public static int num(Map<?, ?> m, int dflt, String... keys) {
        String s = str(m, keys);
        try {
            return s == null ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
