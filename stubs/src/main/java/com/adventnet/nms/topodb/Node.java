/* Stand-in for the framework class com.adventnet.nms.topodb.Node: a managed device of the topology. */
package com.adventnet.nms.topodb;

import java.util.Properties;

public class Node {

    private final String name;
    private final String netmask;
    private String type;
    private String ipAddress;
    private final Properties userProperties = new Properties();

    public Node(String name, String netmask) {
        this.name = name;
        this.netmask = netmask;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setUserProperty(String key, String value) {
        userProperties.setProperty(key, value);
    }
}
