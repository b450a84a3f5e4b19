// Stands in for the monitoring agent's ping monitor (com.calvodex.eum.ping.datacollection.PingDataCollector).
package com.calvodex.eum.ping.datacollection;

import com.calvodex.eum.util.Probe;
import java.util.HashMap;
import java.util.Map;

public class PingDataCollector {
    /** {"authentication": "passed"/"failed", "script_availability", "script_responsetime"} for the config's HostName. */
    public HashMap discover(Map config) {
        HashMap m = Probe.ping(Probe.str(config, "HostName", "hostname", "host"), Probe.num(config, 3000, "Timeout", "timeout"));
        m.put("authentication", Integer.valueOf(1).equals(m.get("script_availability")) ? "passed" : "failed");
        return m;
    }
}
