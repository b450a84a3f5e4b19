// Stands in for the monitoring agent's Resin monitor (com.calvodex.eum.resin.datacollection.ResinASDataCollector): reads the
// server's attributes over JMX.
package com.calvodex.eum.resin.datacollection;

import com.calvodex.eum.util.JmxProbe;
import java.util.HashMap;
import java.util.Properties;
import javax.management.remote.JMXConnector;

public class ResinASDataCollector {
    public JMXConnector jmxcon;

    public Object getMBeanServerConnection(Properties props) throws Exception {
        jmxcon = JmxProbe.open(props);
        return jmxcon.getMBeanServerConnection();
    }

    public HashMap startDatacollection(Properties props) {
        return JmxProbe.collect(this, props, "resin:type=Server",
                new String[]{"ThreadActiveCount", "ThreadIdleCount", "RuntimeMemory", "RuntimeMemoryFree", "RequestCountTotal"});
    }
}
