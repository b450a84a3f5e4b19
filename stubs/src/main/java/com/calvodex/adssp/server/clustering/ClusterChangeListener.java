// Stands in for the self-service product's cluster listener (com.calvodex.adssp.server.clustering.ClusterChangeListener): notes nodes
// that join the cluster.
package com.calvodex.adssp.server.clustering;

import java.util.logging.Logger;

public class ClusterChangeListener {
    private static final Logger LOGGER = Logger.getLogger(ClusterChangeListener.class.getName());

    public void onMessage(Object message) {
        LOGGER.info("Cluster nodes joined : " + message);
    }
}
