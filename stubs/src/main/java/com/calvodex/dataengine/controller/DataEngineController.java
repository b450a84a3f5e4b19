// Stands in for the data engine controller (com.calvodex.dataengine.controller.DataEngineController): its state is
// "green" while its nodes are reachable and "red" otherwise.
package com.calvodex.dataengine.controller;

import com.calvodex.dataengine.controller.engine.node.DENode;
import com.calvodex.dataengine.controller.engine.node.DENodes;

import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataEngineController {

    private static final Logger LOGGER = Logger.getLogger("DataEngineLogger");
    private final DENodes nodes;
    private volatile String state = "red";
    private final JSONArray notifications = new JSONArray();

    public DataEngineController(DENodes nodes) {
        this.nodes = nodes;
    }

    public void create() throws Exception {
        DE.DR().reload();
    }

    public void start() throws Exception {
        refreshStateAndNotifications();
        LOGGER.info("DataEngine controller started, state : " + state);
    }

    public void stop() throws Exception {
        state = "red";
    }

    public void destroy() throws Exception {
        state = "red";
    }

    public String getState() {
        return state;
    }

    public DENodes deNodes() {
        return nodes;
    }

    /** {"de_health": "GREEN" or "RED", "de_notifications": [...]} as last found. */
    public synchronized JSONObject getStateAndNotifications() {
        return new JSONObject().put("de_health", state.toUpperCase()).put("de_notifications", new JSONArray(notifications.toString()));
    }

    /**
     * Checks the nodes again, then answers as getStateAndNotifications. The node here is the database, so it is
     * checked for being reachable; the product's check of an installed node's build (DEAdminActions
     * .isNodeCompatible) does not apply to it.
     */
    public synchronized JSONObject refreshStateAndNotifications() throws Exception {
        boolean up = !nodes.nodes().isEmpty();
        for (DENode n : nodes.nodes()) {
            up &= n.isReachable();
        }
        state = up ? "green" : "red";
        return getStateAndNotifications();
    }
}
