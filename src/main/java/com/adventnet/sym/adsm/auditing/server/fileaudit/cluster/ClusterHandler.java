package com.adventnet.sym.adsm.auditing.server.fileaudit.cluster;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.fileaudit.NasConfigRows;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/**
 * Windows file server clusters: the clusters (AUDClusterDetails), their access points
 * (AUDClusterCAPConfiguration) and nodes (AUDClusterNodeConfiguration), each node also a
 * configured computer (AUDComputerEventRead by OBJECT_GUID).
 */
public final class ClusterHandler {

    private static final long CLUSTER_NODE = 64L;

    private ClusterHandler() {
    }

    /**
     * The configured node's details (its configuration and event-read row: COMPUTER_NAME, OBJECT_GUID,
     * MACHINE_TYPE, ...); null when the node is not configured for event collection.
     */
    public static Properties getConfiguredClusterNodes(Long clusterId, Long nodeConfigId, String nodeName, String objectGuid) throws Exception {
        if (objectGuid == null) {
            return null;
        }
        Row eventRead = NasConfigRows.get("AUDComputerEventRead", "OBJECT_GUID", objectGuid);
        if (eventRead == null) {
            return null;
        }
        Properties node = NasConfigRows.toProperties(eventRead);
        node.put("CLUSTER_ID", clusterId);
        node.put("CLUSTER_NODE_CONFIG_ID", nodeConfigId);
        node.put("CLUSTER_NODE_NAME", nodeName);
        if (eventRead.get("MACHINE_TYPE_LONG") != null) {
            node.put("MACHINE_TYPE", eventRead.get("MACHINE_TYPE_LONG"));
        }
        return node;
    }

    /** The configured nodes of the cluster that has this name or access point; null when none. */
    public static ArrayList getConfiguredClusterNodes(String domainName, String serverName) throws Exception {
        Long clusterId = null;
        DataObject clusters = CommonUtil.getPersistence().get("AUDClusterDetails",
                new Criteria(Column.getColumn("AUDClusterDetails", "CLUSTER_NAME"), serverName, 0, false)
                        .and(new Criteria(Column.getColumn("AUDClusterDetails", "DOMAIN_NAME"), domainName, 0, false)));
        if (!clusters.isEmpty()) {
            clusterId = (Long) clusters.getFirstValue("AUDClusterDetails", "CLUSTER_ID");
        } else {
            DataObject caps = CommonUtil.getPersistence().get("AUDClusterCAPConfiguration",
                    new Criteria(Column.getColumn("AUDClusterCAPConfiguration", "CLUSTER_CAP_NAME"), serverName, 0, false));
            if (!caps.isEmpty()) {
                clusterId = (Long) caps.getFirstValue("AUDClusterCAPConfiguration", "CLUSTER_ID");
            }
        }
        if (clusterId == null) {
            return null;
        }
        ArrayList<Properties> nodes = new ArrayList<>();
        DataObject nodeDO = CommonUtil.getPersistence().get("AUDClusterNodeConfiguration",
                new Criteria(Column.getColumn("AUDClusterNodeConfiguration", "CLUSTER_ID"), clusterId, 0));
        for (Iterator<?> it = nodeDO.getRows("AUDClusterNodeConfiguration"); it.hasNext();) {
            Row row = (Row) it.next();
            Properties node = getConfiguredClusterNodes(clusterId, (Long) row.get("CLUSTER_NODE_CONFIG_ID"),
                    (String) row.get("CLUSTER_NODE_NAME"), (String) row.get("OBJECT_GUID"));
            if (node != null) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    /** Enables, disables, deletes or reschedules cluster nodes (the member-server action for their type). */
    public static String updateClusterNodes(String domainName, String clusterName, String clusterId, ArrayList nodeIds, String action,
                                            String timePeriod, Integer fetchMode) throws Exception {
        return MSHandler.updateMemberServers(domainName, action, nodeIds, timePeriod, CLUSTER_NODE, fetchMode == null ? 1 : fetchMode);
    }
}
