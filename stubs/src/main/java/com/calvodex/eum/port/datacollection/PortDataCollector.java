// Stands in for the monitoring agent's TCP port monitor (com.calvodex.eum.port.datacollection.PortDataCollector).
package com.calvodex.eum.port.datacollection;

import com.calvodex.eum.util.Probe;
import java.util.HashMap;
import java.util.Map;

public class PortDataCollector {
    /** {"authentication": "passed"/"failed", "script_availability", "script_responsetime"} for the config's HostName and Port. */
    public HashMap discover(Map config) {
        HashMap m = Probe.tcp(Probe.str(config, "HostName", "hostname", "host"), Probe.num(config, 0, "Port", "port"),
                Probe.num(config, 10, "Timeout", "timeout") * 1000);
        m.put("authentication", Integer.valueOf(1).equals(m.get("script_availability")) ? "passed" : "failed");
        return m;
    }
}
