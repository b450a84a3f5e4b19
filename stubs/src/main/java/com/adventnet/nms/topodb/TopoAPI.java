/* Stand-in for the framework class com.adventnet.nms.topodb.TopoAPI: the topology of the network management host,
   kept in memory here (the host is not part of this server). */
package com.adventnet.nms.topodb;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TopoAPI {

    private final Map<String, Node> nodes = new ConcurrentHashMap<String, Node>();

    /** Adds the node; the reply says whether it was added. */
    public String addObject(Node node, boolean notify, boolean discover) {
        return nodes.putIfAbsent(node.getName(), node) == null ? "Successfully Added to Database" : node.getName() + " already exists";
    }

    public Node getNode(String name) {
        return nodes.get(name);
    }

    /** The name of the node with that address; null when none has it. */
    public String getNodeNameByIP(String ipAddress) {
        for (Node n : nodes.values()) {
            if (ipAddress.equals(n.getIpAddress())) {
                return n.getName();
            }
        }
        return null;
    }
}
