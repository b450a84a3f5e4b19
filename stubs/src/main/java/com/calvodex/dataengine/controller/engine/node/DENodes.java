// Stands in for the data engine's node list (com.calvodex.dataengine.controller.engine.node).
package com.calvodex.dataengine.controller.engine.node;

import java.util.ArrayList;
import java.util.List;

public class DENodes {

    private final List<DENode> nodes = new ArrayList<>();

    public DENodes(List<DENode> nodes) {
        this.nodes.addAll(nodes);
    }

    public List<DENode> nodes() {
        return nodes;
    }

    /** The node installed with the product; none here, since the node is the database. */
    public DENode localNode() {
        for (DENode n : nodes) {
            if ("native".equals(n.getLocation())) {
                return n;
            }
        }
        return null;
    }
}
