package com.adventnet.sym.adsm.common.server.ntfs.cluster;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.fileaudit.cluster.ClusterUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Windows failover clusters for file auditing: the cluster, its nodes and its client access
 * points (network name resources) are read from the cluster over WMI and kept in
 * AUDClusterDetails, AUDClusterNodeDetails and AUDClusterCAPDetails, from where the
 * configuration pages list them.
 */
public class ClusterConfigAPI {

    private static Logger logger = Logger.getLogger(ClusterConfigAPI.class.getName());
    private static ClusterConfigAPI api = null;

    public synchronized static ClusterConfigAPI getInstance() {
        if (api == null) {
            api = new ClusterConfigAPI();
        }
        return api;
    }

    /**
     * Checks that the cluster answers in the domain and is not configured yet, and stores it.
     * @return the cluster id
     */
    public static Long validateClusterName(String clusterName, String domainName) throws Exception {
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
        ArrayList<HashMap<String, Object>> clusters = ClusterUtil.getClusterInfo(domainName, clusterName, "MSCluster_Cluster");
        if (clusters == null || clusters.isEmpty()) {
            throw new Exception(rb.getString("adap.ClusterConfigAPI.The_Cluster_is_not_part_of_the_domain"));
        }
        if (ClusterUtil.isClusterConfigured(domainName, clusterName, null, false)) {
            throw new Exception(rb.getString("adap.ClusterConfigAPI.The_cluster_is_already_configured"));
        }
        HashMap<String, Object> clusterProps = clusters.get(0);
        if (clusterProps.get("Name") == null) {
            clusterProps.put("Name", clusterName);
        }
        return ClusterUtil.addClusterDetails(domainName, clusterName, clusterProps);
    }

    /**
     * The nodes of the cluster under "Nodes" (rows of AUDClusterNodeDetails) and an error under
     * "message". With refresh "true", or when none is stored yet, the nodes are read anew from
     * the cluster.
     */
    public Hashtable<String, Object> getClusterNodeInfo(String domainName, String clusterName, Long clusterId, String searchTxt, String refresh) {
        Hashtable<String, Object> result = new Hashtable<>();
        ArrayList<Row> nodes = new ArrayList<>();
        String message = null;
        try {
            if ("true".equalsIgnoreCase(refresh) || listRows("AUDClusterNodeDetails", "CLUSTER_NODE_NAME", clusterId, null, null, null).isEmpty()) {
                ArrayList<HashMap<String, Object>> nodeList = new ArrayList<>();
                for (HashMap<String, Object> node : ClusterUtil.getClusterInfo(domainName, clusterName, "MSCluster_Node")) {
                    String nodeName = (String) node.get("Name");
                    Properties nodeProps = nodeName == null ? null : ClusterUtil.getNodeGuid(domainName, nodeName);
                    if (nodeProps == null) {
                        logger.log(Level.INFO, "Cluster node " + nodeName + " is not a computer of " + domainName);
                        continue;
                    }
                    HashMap<String, Object> props = new HashMap<>();
                    props.put("CLUSTER_NAME", clusterName);
                    props.put("CLUSTER_NODE_NAME", nodeProps.getProperty("nodeName"));
                    props.put("OBJECT_GUID", nodeProps.getProperty("nodeGuid"));
                    nodeList.add(props);
                }
                ClusterUtil.updateClusterNodes(domainName, clusterId, nodeList);
            }
            nodes = listRows("AUDClusterNodeDetails", "CLUSTER_NODE_NAME", clusterId, searchTxt, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            message = e.getMessage();
        }
        if (message != null) {
            result.put("message", message);
        }
        result.put("Nodes", nodes);
        return result;
    }

    /**
     * The client access points of the cluster under "Caps" (rows of AUDClusterCAPDetails, the
     * page from startValue of rangeValue rows when both are given) and an error under "message".
     * With refresh "true", or when none is stored yet, they are read anew from the cluster.
     */
    public Hashtable<String, Object> getClusterResourceInfo(String domainName, String clusterName, Long clusterId, String searchTxt,
            Integer startValue, Integer rangeValue, String refresh) {
        Hashtable<String, Object> result = new Hashtable<>();
        ArrayList<Row> caps = new ArrayList<>();
        String message = null;
        try {
            if ("true".equalsIgnoreCase(refresh) || listRows("AUDClusterCAPDetails", "CLUSTER_CAP_NAME", clusterId, null, null, null).isEmpty()) {
                ArrayList<HashMap<String, Object>> capList = new ArrayList<>();
                for (HashMap<String, Object> resource : ClusterUtil.getClusterInfo(domainName, clusterName, "MSCluster_Resource")) {
                    String capName = networkName(resource);
                    if (capName == null || capName.equalsIgnoreCase(clusterName)) {
                        continue;
                    }
                    HashMap<String, Object> props = new HashMap<>();
                    props.put("CLUSTER_CAP_NAME", capName);
                    capList.add(props);
                }
                ClusterUtil.updateClusterResources(domainName, clusterId, capList);
            }
            caps = listRows("AUDClusterCAPDetails", "CLUSTER_CAP_NAME", clusterId, searchTxt, startValue, rangeValue);
        } catch (Exception e) {
            e.printStackTrace();
            message = e.getMessage();
        }
        if (message != null) {
            result.put("message", message);
        }
        result.put("Caps", caps);
        return result;
    }

    /** The DNS name of a network name resource, from its private properties, else its name. */
    private static String networkName(HashMap<String, Object> resource) {
        Object privateProps = resource.get("PrivateProperties");
        if (privateProps instanceof Map && ((Map) privateProps).get("DnsName") != null) {
            return ((Map) privateProps).get("DnsName").toString();
        }
        return (String) resource.get("Name");
    }

    private static ArrayList<Row> listRows(String tableName, String nameColumn, Long clusterId, String searchTxt, Integer startValue,
            Integer rangeValue) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(Column.getColumn(tableName, "*"));
        Criteria criteria = new Criteria(Column.getColumn(tableName, "CLUSTER_ID"), clusterId, 0);
        if (searchTxt != null && !searchTxt.isEmpty()) {
            criteria = criteria.and(new Criteria(Column.getColumn(tableName, nameColumn), searchTxt, 12, false));
        }
        query.setCriteria(criteria);
        query.addSortColumn(new SortColumn(Column.getColumn(tableName, nameColumn), true));
        if (startValue != null && rangeValue != null) {
            query.setRange(new Range(startValue, rangeValue));
        }
        DataObject dataObject = CommonUtil.getPersistence().get(query);
        ArrayList<Row> rows = new ArrayList<>();
        for (Iterator<Row> it = dataObject.getRows(tableName); it.hasNext();) {
            rows.add(it.next());
        }
        return rows;
    }
}
