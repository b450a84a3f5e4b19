// Stands in for a data engine node (com.calvodex.dataengine.controller.engine.node.DENode). Here the node that
// holds the repositories is the database the data layer connects to; it is up while a connection opens.
package com.calvodex.dataengine.controller.engine.node;

import com.adventnet.db.api.RelationalAPI;
import com.calvodex.dataengine.controller.datarepository.CtlrDataRepositoryActions;

import java.net.URI;
import java.sql.Connection;
import java.sql.DatabaseMetaData;

import org.json.JSONObject;

public class DENode {

    private final CtlrDataRepositoryActions drActions;
    private volatile long downSince;
    private final NodeAdmin admin = new NodeAdmin();

    public DENode(CtlrDataRepositoryActions drActions) {
        this.drActions = drActions;
    }

    public CtlrDataRepositoryActions DR() {
        return drActions;
    }

    public NodeAdmin admin() {
        return admin;
    }

    /** Checks the node and keeps when it went down. */
    public boolean isReachable() {
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            downSince = 0L;
            return c.isValid(5);
        } catch (Exception e) {
            if (downSince == 0L) {
                downSince = System.currentTimeMillis();
            }
            return false;
        }
    }

    /** Milliseconds the node has been down; 0 while it is up. */
    public long getDownTime() {
        return downSince == 0L ? 0L : System.currentTimeMillis() - downSince;
    }

    public String getNodeHost() {
        try {
            String url = RelationalAPI.getDBParams().getProperty("url", "").trim();
            URI u = URI.create(url.startsWith("jdbc:") ? url.substring(5) : url);
            return u.getHost() == null ? "localhost" : u.getHost();
        } catch (Exception e) {
            return "localhost";
        }
    }

    /** Where the node runs: the database is reached over its connection, not installed with the product. */
    public String getLocation() {
        return "remote";
    }

    public String getServiceName() {
        return "database";
    }

    public class NodeAdmin {
        /** The node's product and version, and where it runs. */
        public JSONObject fetchNodeInfo() throws Exception {
            try (Connection c = RelationalAPI.getInstance().getConnection()) {
                DatabaseMetaData md = c.getMetaData();
                return new JSONObject().put("xnode_version", md.getDatabaseProductName() + " (" + md.getDatabaseProductVersion() + ")")
                        .put("xnode_installation_path", "").put("xnode_host", getNodeHost());
            }
        }
    }
}
