/* Stand-in for the framework class com.adventnet.nms.eventdb.Event: a fault event (entity, category, severity, text ...). */
package com.adventnet.nms.eventdb;

import java.util.Properties;

public class Event {

    private final Properties properties = new Properties();

    public void setProperties(Properties props) {
        properties.clear();
        properties.putAll(props);
    }

    public Properties getProperties() {
        return properties;
    }
}
