// Stands in for the data engine's admin actions (com.calvodex.dataengine.controller.actions.DEAdminActions):
// node checks and node-wide settings. A product may extend it (DE.plugins.deAdminActions).
package com.calvodex.dataengine.controller.actions;

import com.calvodex.dataengine.controller.engine.node.DENode;

public class DEAdminActions {

    private final AdminNodeActions nodeActions = new AdminNodeActions();

    public AdminNodeActions nodeActions() {
        return nodeActions;
    }

    /** Whether the engine can work with the node; this base accepts any node it can reach. */
    public boolean isNodeCompatible(DENode deNode) throws Exception {
        return deNode.isReachable();
    }
}
