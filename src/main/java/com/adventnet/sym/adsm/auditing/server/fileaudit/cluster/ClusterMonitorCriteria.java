/*
 * Builds and caches a static map from domain name to the list of configured clusters, then answers
 * which CAPs belong to the cluster containing a given node. The lazily created singleton loads the
 * map in its constructor through setConfiguredClusters, which can be called again to rebuild it.
 * getClusterCaps and getConfiguredClustersMap read that static field, so the map is null until the
 * instance exists. Each cluster entry is a HashMap holding CLUSTER_NAME, DOMAIN_NAME, CLUSTER_ID,
 * CLUSTER_CAPS (maps with lowercased cap names) and CLUSTER_NODES (maps converted from
 * ClusterHandler properties).
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.cluster;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ClusterMonitorCriteria {

    private static Logger logger = Logger.getLogger("ReportLogger");
    private static ClusterMonitorCriteria filesHandler = null;
    /**
     * A new empty map is assigned at the start of each successful reload and then filled in place,
     * domain by domain.
     */
    private static HashMap<String, ArrayList<HashMap>> domainCluster = null;    

    /**
     * The first call creates the instance, and creating it runs the full cluster load from the
     * database.
     */
    public static ClusterMonitorCriteria getInstance() {
        if (filesHandler == null) {
            synchronized (ClusterMonitorCriteria.class) {
                if (filesHandler == null) {
                    filesHandler = new ClusterMonitorCriteria();
                }
            }
        }
        return filesHandler;
    }  
    
    private ClusterMonitorCriteria() {
        setConfiguredClusters();       
    } 
    
    public static HashMap<String, ArrayList<HashMap>> getConfiguredClustersMap(){
        return domainCluster;
    }

    public void setConfiguredClusters() {        
        try {
            //This returns all clusters
            SelectQuery selectQuery = new SelectQueryImpl(
                    Table.getTable("AUDClusterConfiguration"));
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            Join clusterConfigJoin = new Join("AUDClusterConfiguration",
                    "AUDClusterDetails", new String[]{"CLUSTER_ID"}, new String[]{"CLUSTER_ID"}, 2);
            selectQuery.addJoin(clusterConfigJoin);
            
            // Clusters are taken from the AUDClusterDetails rows of the joined result, and each
            // row yields one cluster map.
            DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
            domainCluster = new HashMap<String, ArrayList<HashMap>>(); 
            Iterator<Row> it = dataObject.getRows("AUDClusterDetails");
            while (it.hasNext()) {
                Row r = it.next(); 
                String domainName = (String) r.get("DOMAIN_NAME");
                Long clusterId = (Long) r.get("CLUSTER_ID");
                HashMap p = new HashMap();
                p.put("CLUSTER_NAME",(String) r.get("CLUSTER_NAME"));
                p.put("DOMAIN_NAME",domainName);
                p.put("CLUSTER_ID",clusterId); 
                //Fetch associated caps
                Criteria cri2 = new Criteria(Column.getColumn("AUDClusterCAPConfiguration", "CLUSTER_ID"), clusterId,0);
                ArrayList<HashMap> clusterCaps = new ArrayList<HashMap>();
                DataObject capDataObj = CommonUtil.getPersistence().get("AUDClusterCAPConfiguration", cri2);
                Iterator ite = capDataObj.getRows("AUDClusterCAPConfiguration", cri2);
                while (ite.hasNext()) {
                    Row rw = (Row) ite.next();
                    //Get these elements
                    String clusterCapName = (String) rw.get("CLUSTER_CAP_NAME");
                    //Save the cap properties as hash map
                    HashMap capProps = new HashMap();
                    capProps.put("CLUSTER_CAP_CONFIG_ID", (Long) rw.get("CLUSTER_CAP_CONFIG_ID"));
                    capProps.put("CLUSTER_ID", (Long) rw.get("CLUSTER_ID"));
                    // Cap names are stored lowercased, so any comparison against CLUSTER_CAP_NAME
                    // sees only lowercase text.
                    capProps.put("CLUSTER_CAP_NAME",clusterCapName.toLowerCase());
                    //Add cap Props to an array list
                    clusterCaps.add(capProps);
                }
                p.put("CLUSTER_CAPS",clusterCaps);
                //Fetch associated Cluster Nodes              
                Criteria cri3 = new Criteria(Column.getColumn("AUDClusterNodeConfiguration", "CLUSTER_ID"), clusterId,0);
                ArrayList<HashMap> clusterNodes = new ArrayList<HashMap>();
                DataObject nodeDataObj = CommonUtil.getPersistence().get("AUDClusterNodeConfiguration", cri3);
                Iterator iter = nodeDataObj.getRows("AUDClusterNodeConfiguration", cri3);
                while (iter.hasNext()) {
                    Row row = (Row) iter.next();
                    //Get these elements
                    Long clusterNodeId = (Long) row.get("CLUSTER_NODE_CONFIG_ID");
                    Long clusterIdNode = (Long) row.get("CLUSTER_ID");
                    String clusterNodeName = (String) row.get("CLUSTER_NODE_NAME");
                    String nodeGuid = (String) row.get("OBJECT_GUID"); 
                    // Get the node properties if available
                    Properties nodeProps = ClusterHandler.getConfiguredClusterNodes(
                            clusterIdNode, clusterNodeId, clusterNodeName.toLowerCase(), nodeGuid);
                    if (nodeProps != null) {
                        //Convert imported properties to hashmap
                        HashMap nodeMap = convertProptoHashMap(nodeProps);
                        clusterNodes.add(nodeMap);
                    }
                }
                p.put("CLUSTER_NODES",clusterNodes);
                //Place all cluster properties into corresponding domain
                ArrayList<HashMap> arrayList = domainCluster.get(domainName);
                if(arrayList == null){
                    arrayList = new ArrayList<HashMap>();
                }
                arrayList.add(p);
                domainCluster.put(domainName, arrayList);
            }
        } catch (Exception ex) {            
            ex.printStackTrace();
        }           
        logger.log(Level.INFO,"Cluster Criteria changed:"+domainCluster);             
    }   
    //Utility to convert properties to hashMap
    public HashMap<String, String> convertProptoHashMap(Properties prop){
        // Keys and values go through String.valueOf, so non-string property values are stored as
        // their text form.
        HashMap<String,String> retMap = new HashMap();
        for (Map.Entry<Object, Object> entry : prop.entrySet()) {                 
            retMap.put(String.valueOf(entry.getKey()),String.valueOf(entry.getValue()));
        }
        return retMap;
    }   

    /**
     * Scans the clusters of eventDomainName in list order and returns the CLUSTER_CAPS list of the
     * first one with a node whose COMPUTER_NAME equals eventNodeName exactly, including case. The
     * list returned is the one held in the cached map, so changes to it alter the cache. It
     * returns null when the domain is missing or no cluster holds the node.
     */
    public  ArrayList<HashMap> getClusterCaps(String eventDomainName,String eventNodeName) {
      ArrayList<HashMap>  clusterCapList = null;      
        ArrayList<HashMap> clusterList = domainCluster.get(eventDomainName);
        if (clusterList != null) {
            for (int i = 0; i < clusterList.size(); i++) {
                Boolean isFound = false;
                HashMap p = clusterList.get(i);
                ArrayList<HashMap> clusterNodeList = (ArrayList) p.get("CLUSTER_NODES");
                //Search for given node in this cluster
                for (int j = 0; j < clusterNodeList.size(); j++) {
                    HashMap nodeProps = clusterNodeList.get(j);
                    String nodeName = (String) nodeProps.get("COMPUTER_NAME");
                    //check the node name with eventnodename
                    if(eventNodeName.equals(nodeName)){
                        isFound = true;
                        break;
                    }
                }
                //Cluster Found get its caps 
                if(isFound){                    
                    clusterCapList = (ArrayList) p.get("CLUSTER_CAPS");
                    return clusterCapList;
                } 
            }
            //No cluster for given Node
            return clusterCapList;            
        }        
        //No domain present
        logger.log(Level.FINE,"No cluster For domain or error in setConfiguredClusters:"+eventDomainName);
        // Reached only when the domain has no entry, which includes a load that failed before
        // reaching that domain.
        return clusterCapList;
}    
}
