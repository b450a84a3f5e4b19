// Stands in for the monitoring agent's XenServer host monitor (com.calvodex.eum.xen.xenserver.datacollector.XenServerHostAgentDataCollector):
// only the host's reachability is read, as XenAPI sign-in is not available.
package com.calvodex.eum.xen.xenserver.datacollector;

import com.calvodex.eum.util.Probe;
import java.util.HashMap;
import java.util.Properties;

public class XenServerHostAgentDataCollector {
    public HashMap<String, String> startDatacollection(Properties props) {
        HashMap probe = Probe.tcp(props.getProperty("HostName"), Integer.parseInt(props.getProperty("Port", "443")), 10000);
        HashMap<String, String> m = new HashMap<>();
        for (Object k : probe.keySet()) {
            m.put(k.toString(), String.valueOf(probe.get(k)));
        }
        if (!m.containsKey("script_message")) {
            m.put("script_message", "XenServer sign-in is not available in this build");
        }
        return m;
    }
}
