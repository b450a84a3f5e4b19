// Stands in for the monitoring agent's ActiveMQ monitor (com.calvodex.eum.activemq.datacollection.ApacheActiveMQEUMDataCollector): reads
// the broker's attributes over JMX (service:jmx:rmi:///jndi/rmi://HostName:Port/jmxrmi).
package com.calvodex.eum.activemq.datacollection;

import com.calvodex.eum.util.JmxProbe;
import java.util.HashMap;
import java.util.Properties;
import javax.management.remote.JMXConnector;

public class ApacheActiveMQEUMDataCollector {
    public JMXConnector jmxcon;

    public Object getMBeanServerConnection(Properties props) throws Exception {
        jmxcon = JmxProbe.open(props);
        return jmxcon.getMBeanServerConnection();
    }

    /** The props to try when the first broker is down: FailoverHostName / FailoverPort in place of HostName / Port. */
    public Properties failoverProperties(Properties props) {
        Properties p = (Properties) props.clone();
        if (props.getProperty("FailoverHostName") != null) {
            p.setProperty("HostName", props.getProperty("FailoverHostName"));
        }
        if (props.getProperty("FailoverPort") != null) {
            p.setProperty("Port", props.getProperty("FailoverPort"));
        }
        return p;
    }

    public HashMap startDatacollection(Properties props) {
        return JmxProbe.collect(this, props, "org.apache.activemq:type=Broker,brokerName=*",
                new String[]{"TotalEnqueueCount", "TotalDequeueCount", "TotalConsumerCount", "TotalMessageCount", "MemoryPercentUsage"});
    }
}
