/*
 * Configures, lists and removes Windows file server clusters by combining four tables: the
 * cluster's own row, its access points, its nodes and, for each node, the computer event-read row
 * keyed by the node's OBJECT_GUID. Nodes are added, updated and deleted through MSHandler as
 * member servers of type CLUSTER_NODE. Access-point shares go through
 * AudFileMonitorCriteriaHandler and FileServerHandler. addClusterConfig, updateClusterResources
 * and the delete path of updateClusterNodes then ask ClusterMonitorCriteria to reload the
 * configured clusters.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.cluster;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.fileaudit.FileServerHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.NasConfigRows;
import com.adventnet.sym.adsm.auditing.server.monitor.AudFileMonitorCriteriaHandler;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

/**
 * Windows file server clusters: the clusters (AUDClusterDetails), their access points
 * (AUDClusterCAPConfiguration) and nodes (AUDClusterNodeConfiguration), each node also a
 * configured computer (AUDComputerEventRead by OBJECT_GUID).
 */
public final class ClusterHandler {

    /**
     * The member-server type passed to MSHandler for every node add, update and delete in this
     * class.
     */
    private static final long CLUSTER_NODE = 64L;
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

    private ClusterHandler() {
    }

    /**
     * The configured node's details (its configuration and event-read row: COMPUTER_NAME, OBJECT_GUID,
     * MACHINE_TYPE, ...); null when the node is not configured for event collection.
     */
    public static Properties getConfiguredClusterNodes(Long clusterId, Long nodeConfigId, String nodeName, String objectGuid) throws Exception {
        // Without a GUID the node cannot be matched to a computer row, so it counts as not
        // configured.
        if (objectGuid == null) {
            return null;
        }
        Row eventRead = NasConfigRows.get("AUDComputerEventRead", "OBJECT_GUID", objectGuid);
        if (eventRead == null) {
            return null;
        }
        // Starts from every non-null column of the event-read row, then puts the cluster fields on
        // top.
        Properties node = NasConfigRows.toProperties(eventRead);
        node.put("CLUSTER_ID", clusterId);
        node.put("CLUSTER_NODE_CONFIG_ID", nodeConfigId);
        node.put("CLUSTER_NODE_NAME", nodeName);
        // When MACHINE_TYPE_LONG is set, it replaces whatever MACHINE_TYPE the event-read row
        // gave.
        if (eventRead.get("MACHINE_TYPE_LONG") != null) {
            node.put("MACHINE_TYPE", eventRead.get("MACHINE_TYPE_LONG"));
        }
        return node;
    }

    /** The configured nodes of the cluster that has this name or access point; null when none. */
    public static ArrayList getConfiguredClusterNodes(String domainName, String serverName) throws Exception {
        Long clusterId = null;
        // First looks for the cluster by its name within the given domain.
        DataObject clusters = CommonUtil.getPersistence().get("AUDClusterDetails",
                new Criteria(Column.getColumn("AUDClusterDetails", "CLUSTER_NAME"), serverName, 0, false)
                        .and(new Criteria(Column.getColumn("AUDClusterDetails", "DOMAIN_NAME"), domainName, 0, false)));
        if (!clusters.isEmpty()) {
            clusterId = (Long) clusters.getFirstValue("AUDClusterDetails", "CLUSTER_ID");
        } else {
            // Falls back to an access point of that name. This lookup does not filter by domain,
            // so the first matching access point decides the cluster.
            DataObject caps = CommonUtil.getPersistence().get("AUDClusterCAPConfiguration",
                    new Criteria(Column.getColumn("AUDClusterCAPConfiguration", "CLUSTER_CAP_NAME"), serverName, 0, false));
            if (!caps.isEmpty()) {
                clusterId = (Long) caps.getFirstValue("AUDClusterCAPConfiguration", "CLUSTER_ID");
            }
        }
        // Null means no cluster matched. A matched cluster with no configured nodes returns an
        // empty list instead.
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
            // Nodes without a GUID or without an event-read row are left out of the list.
            if (node != null) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    /**
     * Configures a cluster ("addnew"), more of its nodes ("addnode"), an access point with its shares ("addcap")
     * or more shares of an access point ("addshare"). Nodes are audited as cluster-node servers (type 64), the
     * access point's shares by the domain's file monitors.
     */
    public static String addClusterConfig(String domainName, String clusterName, Long clusterId, ArrayList<Hashtable<String, Object>> clusterNodeDetails,
                                          String clusterResourceName, ArrayList<String> shareUNCNameList, String operation, String isSacl, String isGpo)
            throws Exception {
        // These values are required for every operation. operation must also be non-null, since it
        // is compared with equals below.
        if (clusterId == null || clusterName == null || clusterName.equals("") || domainName == null || domainName.equals("")) {
            throw new Exception(RB.getString("adap.ClusterHandler.Error_occured_while_adding_cluster"));
        }
        String msg = "";
        if (operation.equals("addnew")) {
            if (ClusterUtil.isClusterConfigured(domainName, clusterName, clusterId, false)) {
                throw new Exception(RB.getString("adap.ClusterHandler.The_Cluster_is_already_configured"));
            }
            // An empty map stores a row that holds only CLUSTER_ID.
            NasConfigRows.save("AUDClusterConfiguration", "CLUSTER_ID", clusterId, new HashMap<String, Object>());
        }
        // Nodes are added for any operation whenever details are given, not only for addnode.
        if (clusterNodeDetails != null && !clusterNodeDetails.isEmpty()) {
            msg = addClusterNodes(domainName, clusterId, clusterNodeDetails);
        }
        if (clusterResourceName != null && !clusterResourceName.equals("")) {
            // addshare never creates the access point. Other operations add its row only when the
            // domain has no access point of this name yet.
            if (!operation.equals("addshare") && !ClusterUtil.isClusterCapConfigured(domainName, clusterResourceName)) {
                DataObject capDO = CommonUtil.getPersistence().constructDataObject();
                Row capRow = new Row("AUDClusterCAPConfiguration");
                capRow.set("CLUSTER_ID", clusterId);
                capRow.set("CLUSTER_CAP_NAME", clusterResourceName);
                capDO.addRow(capRow);
                CommonUtil.getPersistence().add(capDO);
            }
            if (shareUNCNameList != null && !shareUNCNameList.isEmpty()) {
                // The same table goes to three handlers. The file monitors get domainName,
                // serverName and LOCATIONS. setSACL is put in only after that call, so only the
                // two FileServerHandler calls see it. A null or empty isSacl becomes false.
                Hashtable<String, Object> capDetails = new Hashtable<>();
                capDetails.put("domainName", domainName);
                capDetails.put("serverName", clusterResourceName);
                capDetails.put("LOCATIONS", shareUNCNameList);
                AudFileMonitorCriteriaHandler.addFileServersShares(capDetails, false);
                capDetails.put("setSACL", isSacl == null || isSacl.equals("") ? "false" : isSacl);
                FileServerHandler.addFileShares(capDetails, true);
                FileServerHandler.addFileUpdateDetails(capDetails, true);
            }
            // The message from adding nodes wins, and the share message is used only when that one
            // is empty. With no nodes and no access point, the result stays empty.
            if (msg.equals("")) {
                msg = RB.getString("adap.ClusterHandler.Successfully_configured_cluster_file_Shares");
            }
        }
        // Every operation that passes validation reaches this, so the criteria reload even when
        // nothing was changed.
        ClusterMonitorCriteria.getInstance().setConfiguredClusters();
        return msg;
    }

    /** Records the nodes (OBJECT_GUID, NODE_NAME) of the cluster and configures each as a cluster-node server. */
    private static String addClusterNodes(String domainName, Long clusterId, ArrayList<Hashtable<String, Object>> nodes) throws Exception {
        // Loads the cluster's existing node rows once, so each incoming GUID can be checked
        // against them in memory.
        DataObject nodeDO = CommonUtil.getPersistence().get("AUDClusterNodeConfiguration",
                new Criteria(Column.getColumn("AUDClusterNodeConfiguration", "CLUSTER_ID"), clusterId, 0));
        ArrayList<HashMap<String, Object>> servers = new ArrayList<>();
        boolean added = false;
        for (Hashtable<String, Object> node : nodes) {
            String guid = (String) node.get("OBJECT_GUID");
            Criteria nodeCriteria = new Criteria(Column.getColumn("AUDClusterNodeConfiguration", "OBJECT_GUID"), guid, 0);
            // Only GUIDs not yet recorded for the cluster get a new row. Known ones keep their
            // stored node name.
            if (nodeDO.getRow("AUDClusterNodeConfiguration", nodeCriteria) == null) {
                Row nodeRow = new Row("AUDClusterNodeConfiguration");
                nodeRow.set("CLUSTER_ID", clusterId);
                nodeRow.set("CLUSTER_NODE_NAME", node.get("NODE_NAME"));
                nodeRow.set("OBJECT_GUID", guid);
                nodeDO.addRow(nodeRow);
                added = true;
            }
            // Every incoming node, new or already known, is passed on to MSHandler, so known nodes
            // are added or updated as servers again.
            HashMap<String, Object> server = new HashMap<>();
            server.put("OBJECT_GUID", guid);
            servers.add(server);
        }
        // update persists the rows added to the fetched data object. It is skipped when every node
        // was already recorded.
        if (added) {
            CommonUtil.getPersistence().update(nodeDO);
        }
        return MSHandler.addORUpdateServers(domainName, servers, "yes", CLUSTER_NODE, false);
    }

    /** Enables, disables, deletes or reschedules cluster nodes (the member-server action for their type). */
    public static String updateClusterNodes(String domainName, String clusterName, Long clusterId, ArrayList nodeIds, String action,
                                            String timePeriod, String fetchMode) throws Exception {
        // An absent fetch mode means 1. Any other text must parse as an integer, or a
        // NumberFormatException ends the call before any change.
        int mode = fetchMode == null || fetchMode.equals("") ? 1 : Integer.parseInt(fetchMode);
        String message = MSHandler.updateMemberServers(domainName, action, nodeIds, timePeriod, CLUSTER_NODE, mode);
        // Only a delete with a known cluster cleans up node rows and reloads the criteria. Other
        // actions return MSHandler's message alone.
        if ("Delete".equalsIgnoreCase(action) && clusterId != null) {
            // the node's computer rows are gone: drop the cluster's node rows that no longer have one
            for (Row row : NasConfigRows.list("AUDClusterNodeConfiguration", "CLUSTER_ID", clusterId)) {
                if (NasConfigRows.get("AUDComputerEventRead", "OBJECT_GUID", row.get("OBJECT_GUID")) == null) {
                    NasConfigRows.delete("AUDClusterNodeConfiguration", "CLUSTER_NODE_CONFIG_ID", row.get("CLUSTER_NODE_CONFIG_ID"));
                }
            }
            ClusterMonitorCriteria.getInstance().setConfiguredClusters();
        }
        return message;
    }

    /** Deletes access points (by CLUSTER_CAP_CONFIG_ID) with their audited shares. */
    public static String updateClusterResources(String domainName, String clusterName, ArrayList<Long> capIds, String action) throws Exception {
        // Delete is the only action handled here; anything else throws before any row is read.
        if (!"Delete".equalsIgnoreCase(action)) {
            throw new Exception(RB.getString("adap_ServerConfig.error_while_updating_cluster_resources"));
        }
        // The ids are passed as an array, so one query fetches all chosen access points. Ids that
        // match no row simply yield nothing.
        ArrayList<Row> caps = NasConfigRows.list("AUDClusterCAPConfiguration", "CLUSTER_CAP_CONFIG_ID", capIds.toArray(new Long[0]));
        deleteCaps(domainName, caps);
        ClusterMonitorCriteria.getInstance().setConfiguredClusters();
        return RB.getString("adap.ClusterHandler.Successfully_deleted_cluster_resources");
    }

    private static void deleteCaps(String domainName, ArrayList<Row> caps) throws Exception {
        // Returns at once for an empty list, which also keeps empty arrays out of the delete calls
        // below.
        if (caps.isEmpty()) {
            return;
        }
        String[] capNames = new String[caps.size()];
        Long[] capIds = new Long[caps.size()];
        // The name and id arrays are filled at the same index, one entry per access-point row.
        for (int i = 0; i < caps.size(); i++) {
            capNames[i] = (String) caps.get(i).get("CLUSTER_CAP_NAME");
            capIds[i] = (Long) caps.get(i).get("CLUSTER_CAP_CONFIG_ID");
        }
        // Shares are removed by access-point name before the access-point rows themselves are
        // deleted by id.
        FileServerHandler.deleteSharesForServer(capNames, domainName);
        NasConfigRows.delete("AUDClusterCAPConfiguration", "CLUSTER_CAP_CONFIG_ID", capIds);
    }

    /** Stops auditing the cluster's nodes and forgets them. */
    public static void deleteClusterNodes(String domainName, String clusterName, Long clusterId) throws Exception {
        ArrayList<Long> computerIds = new ArrayList<>();
        // Collects the computer id of each node that still has an event-read row. Nodes without
        // one only lose their node row below.
        for (Row row : NasConfigRows.list("AUDClusterNodeConfiguration", "CLUSTER_ID", clusterId)) {
            Row eventRead = NasConfigRows.get("AUDComputerEventRead", "OBJECT_GUID", row.get("OBJECT_GUID"));
            if (eventRead != null) {
                computerIds.add((Long) eventRead.get("COMPUTER_ID"));
            }
        }
        if (!computerIds.isEmpty()) {
            // Deletes the computers as cluster-node member servers with no time period and mode 1,
            // the same mode updateClusterNodes uses when none is given.
            MSHandler.updateMemberServers(domainName, "Delete", computerIds, null, CLUSTER_NODE, 1);
        }
        // All node rows of the cluster are deleted, whether or not a computer was found for them.
        NasConfigRows.delete("AUDClusterNodeConfiguration", "CLUSTER_ID", clusterId);
    }

    /** Removes the cluster's access points and their audited shares. */
    public static void deleteClusterResources(String domainName, String clusterName, Long clusterId) throws Exception {
        // Lists the cluster's access points by CLUSTER_ID and removes them with their shares.
        // Nothing happens when there are none.
        deleteCaps(domainName, NasConfigRows.list("AUDClusterCAPConfiguration", "CLUSTER_ID", clusterId));
    }

    /** Removes the cluster's configuration (its nodes and access points are removed first by the caller). */
    public static String deleteCluster(String domainName, String clusterName, String clusterId) throws Exception {
        // clusterId arrives as text and must parse as a long; otherwise a NumberFormatException is
        // thrown and nothing is deleted.
        NasConfigRows.delete("AUDClusterConfiguration", "CLUSTER_ID", Long.valueOf(clusterId));
        return RB.getString("adap.ClusterHandler.Successfully_deleted_cluster");
    }
}
