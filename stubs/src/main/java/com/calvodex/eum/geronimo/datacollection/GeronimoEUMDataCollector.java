// Stands in for the monitoring agent's Geronimo monitor (com.calvodex.eum.geronimo.datacollection.GeronimoEUMDataCollector): reads the
// server's attributes over JMX.
package com.calvodex.eum.geronimo.datacollection;

import com.calvodex.eum.util.JmxProbe;
import java.util.HashMap;
import java.util.Properties;
import javax.management.remote.JMXConnector;

public class GeronimoEUMDataCollector {
    /** props with "authentication" passed or failed (and "error"). */
    public Properties CheckAuthentication(Properties props, boolean closeAfter) {
        JMXConnector c = JmxProbe.connect(props);
        if (c != null) {
            props.put("authentication", "passed");
            if (closeAfter) {
                try {
                    c.close();
                } catch (Exception e) {
                    // closing a checked connection
                }
            }
        }
        return props;
    }

    public HashMap startDatacollection(Properties props) {
        return JmxProbe.collect(this, props, "geronimo:j2eeType=J2EEServer,*", new String[]{"serverVersion", "serverVendor"});
    }
}
