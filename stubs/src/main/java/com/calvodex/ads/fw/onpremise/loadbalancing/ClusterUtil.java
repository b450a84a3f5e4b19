// Stands in for the directory products' load-balancing settings (com.calvodex.ads.fw.onpremise.loadbalancing.ClusterUtil):
// clustering is on when product.conf says IS_CLUSTER_ENABLED=true; this node's name is product.conf CLUSTER_NODE_NAME
// (Node1 is the primary). Values shared by the nodes are rows of ADSClusterParams (PARAM_NAME, PARAM_VALUE) in the
// common database.
package com.calvodex.ads.fw.onpremise.loadbalancing;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.onpremise.loadbalancing.clustering.ClusterManager;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.HashMap;

public class ClusterUtil {

    private static final String PRIMARY_NODE = "Node1";

    public static boolean isClusteringEnabled() {
        return "true".equalsIgnoreCase(CommonUtil.getProductDetails().getProperty("IS_CLUSTER_ENABLED"));
    }

    public static String getCurrNodeName() {
        return CommonUtil.getProductDetails().getProperty("CLUSTER_NODE_NAME", PRIMARY_NODE);
    }

    /** A server that is not clustered is its own primary. */
    public static boolean isPrimaryNode() {
        return !isClusteringEnabled() || PRIMARY_NODE.equalsIgnoreCase(getCurrNodeName());
    }

    /** Clustering is on and this node sees at least one other node. */
    public static boolean isClusteringEnabledAndActive() {
        return isClusteringEnabled() && ClusterManager.getInstance().getMemberCount() > 1;
    }

    /** The request for another node: ACTION, SOURCE_NODE and TIME. */
    public static HashMap<String, Object> constructData(String action) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("ACTION", action);
        data.put("SOURCE_NODE", getCurrNodeName());
        data.put("TIME", System.currentTimeMillis());
        return data;
    }

    public static String getClusterParam(String name) {
        return getClusterParam(name, null);
    }

    /** The shared value, or the default when it is unset or cannot be read. */
    public static String getClusterParam(String name, String defaultValue) {
        try {
            DataObject dataObject = DataAccess.get("ADSClusterParams", new Criteria(Column.getColumn("ADSClusterParams", "PARAM_NAME"), name, 0));
            return dataObject.isEmpty() ? defaultValue : (String) dataObject.getFirstValue("ADSClusterParams", "PARAM_VALUE");
        } catch (Exception e) {
            java.util.logging.Logger.getLogger(ClusterUtil.class.getName()).warning("Cluster value " + name + " not read: " + e);
            return defaultValue;
        }
    }

    public static void setClusterParam(String name, String value) {
        try {
            storeClusterParam(name, value);
        } catch (Exception e) {
            throw new IllegalStateException("Cluster value " + name + " not stored", e);
        }
    }

    private static void storeClusterParam(String name, String value) throws Exception {
        DataObject dataObject = DataAccess.get("ADSClusterParams", new Criteria(Column.getColumn("ADSClusterParams", "PARAM_NAME"), name, 0));
        if (dataObject.isEmpty()) {
            Row row = new Row("ADSClusterParams");
            row.set("PARAM_NAME", name);
            row.set("PARAM_VALUE", value);
            dataObject.addRow(row);
        } else {
            Row row = dataObject.getFirstRow("ADSClusterParams");
            row.set("PARAM_VALUE", value);
            dataObject.updateRow(row);
        }
        DataAccess.update(dataObject);
    }
}
