// Stands in for part of the monitoring agent stand-in (com.calvodex.eum): JMX connections and attribute reads.
package com.calvodex.eum.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class JmxProbe {
    /** A connection to HostName:Port (UserName / Password when given); null when it fails, with "error" set in props. */
    public static JMXConnector connect(Properties props) {
        try {
            return open(props);
        } catch (Exception e) {
            props.put("error", e.getMessage() == null ? e.toString() : e.getMessage());
            props.put("authentication", "failed");
            return null;
        }
    }

    /** A connection to HostName:Port (UserName / Password when given); the failure is thrown as the JMX client gives it. */
    public static JMXConnector open(Properties props) throws IOException {
        JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + props.getProperty("HostName") + ":" + props.getProperty("Port") + "/jmxrmi");
        Map<String, Object> env = new HashMap<>();
        if (props.getProperty("UserName") != null && !props.getProperty("UserName").isEmpty()) {
            env.put(JMXConnector.CREDENTIALS, new String[]{props.getProperty("UserName"), props.getProperty("Password")});
        }
        return JMXConnectorFactory.connect(url, env);
    }

    public static MBeanServerConnection connection(JMXConnector c) {
        try {
            return c.getMBeanServerConnection();
        } catch (Exception e) {
            return null;
        }
    }

    /** {"script_availability", "script_responsetime", attribute: value ...} of the first MBean matching the pattern. */
    public static HashMap collect(Object collector, Properties props, String pattern, String[] attributes) {
        HashMap m = new HashMap();
        long t = System.currentTimeMillis();
        JMXConnector c = connect(props);
        try {
            java.lang.reflect.Field f = collector.getClass().getField("jmxcon");
            f.set(collector, c);
        } catch (Exception e) {
            // the collector keeps no connection field
        }
        if (c == null) {
            m.put("script_availability", 0);
            m.put("script_message", props.getProperty("error"));
            return m;
        }
        try {
            MBeanServerConnection s = c.getMBeanServerConnection();
            Set<ObjectName> names = s.queryNames(new ObjectName(pattern), null);
            m.put("script_availability", 1);
            m.put("script_responsetime", System.currentTimeMillis() - t);
            if (!names.isEmpty()) {
                ObjectName n = names.iterator().next();
                for (String a : attributes) {
                    try {
                        m.put(a, s.getAttribute(n, a));
                    } catch (Exception e) {
                        // attribute not offered by this version
                    }
                }
            }
        } catch (Exception e) {
            m.put("script_availability", 0);
            m.put("script_message", e.getMessage());
        }
        return m;
    }
}
