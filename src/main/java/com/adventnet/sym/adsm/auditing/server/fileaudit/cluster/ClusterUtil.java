/*
 * Reads and writes cluster audit configuration: it checks whether a cluster or one of its CAP
 * names is configured, looks up computer and monitor rows, and replaces the stored node and CAP
 * lists of a cluster. Two builders return raw SQL strings that filter AUDComputerEventRead by
 * machine-type bit masks, while the other lookups go through the persistence Criteria and
 * DataObject API or through QueryUtil and RelationalAPI. getClusterInfo builds a WQL query for one
 * cluster class and passes it, with the domain's stored credentials, to ADHandler.
 * addClusterDetails finds or creates a cluster row, and its id keys the node and CAP rows that
 * updateClusterNodes and updateClusterResources rewrite by deleting and re-adding them; these
 * three writers are synchronized on the class.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.cluster;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClusterUtil {
    private static Logger logger = Logger.getLogger("ReportLogger");
    public static final String EVENT_DETAILS_TABLE = "AUDComputerEventRead";
    public static final String AGENT_DETAILS_TABLE = "AUDAgentMSIDetails";
    public static final String COMP_DETAILS_TABLE = "ADSMComputerGeneralDetails";

    /**
     * TABLE_NAMES and COLUMN_NAMES are parallel arrays of 18 entries: buildClusterQuery pairs
     * entry i of one with entry i of the other to form "Table.COLUMN". Entries 0 to 13 come from
     * the event table, 14 and 15 from the computer table, and 16 and 17 from the agent table. Both
     * arrays must keep the same length and order, because the loop runs over TABLE_NAMES.length
     * and indexes COLUMN_NAMES with the same i.
     */
    private static final String[] TABLE_NAMES = {
            EVENT_DETAILS_TABLE,
            EVENT_DETAILS_TABLE,
            EVENT_DETAILS_TABLE,
            EVENT_DETAILS_TABLE,
            EVENT_DETAILS_TABLE,
            EVENT_DETAILS_TABLE,
            EVENT_DETAILS_TABLE,
            EVENT_DETAILS_TABLE,
            EVENT_DETAILS_TABLE,
            EVENT_DETAILS_TABLE,
            EVENT_DETAILS_TABLE,
            EVENT_DETAILS_TABLE,
            EVENT_DETAILS_TABLE,
            EVENT_DETAILS_TABLE,
            COMP_DETAILS_TABLE,
            COMP_DETAILS_TABLE,
            AGENT_DETAILS_TABLE,
            AGENT_DETAILS_TABLE
    };

    //This array is used to provide the column names for constructing the query.
    private static final String[] COLUMN_NAMES = {
            "RECENT_EVENT_TIME",
            "SCHEDULE_ID",
            "STATUS",
            "TIME_PERIOD",
            "TIME_READ",
            "COMPUTER_ID",
            "MESSAGE",
            "MACHINE_TYPE",
            "ISINHERITED",
            "IS_AGENT",
            "UNIT_OF_TIME",
            "EVENT_FETCH_MODE",
            "OBJECT_GUID",
            "MACHINE_TYPE_LONG",
            "DOMAIN_NAME",
            "NAME",
            "JOB_STATUS",
            "AGENT_STATUS"
    };

    /**
     * Picks the check by whether clusterId is present. With an id, it counts configured syslog
     * server rows by name when isIsilon is true, or cluster configuration rows by id otherwise.
     * Without an id, it resolves the cluster through its domain and name instead. isIsilon must be
     * non-null whenever clusterId is given, because unboxing a null Boolean in the if throws
     * NullPointerException.
     */
    public static boolean isClusterConfigured(String domainName, String clusterName, Long clusterId, Boolean isIsilon) throws Exception {
        boolean isConfigured = false;
        if (clusterId != null) {
            String query = new String();
            CommonUtil.getDBServerName();
                if (isIsilon) {
                    // The cluster name is bound as a statement parameter here, so the name is not
                    // spliced into the SQL text.
                    query = "SELECT COUNT(*) FROM AUDSyslogServerDetails WHERE IS_CONFIGURED=1 AND SERVER_NAME=?";
                    if(QueryUtil.getRowsCountPS(query, Arrays.asList(new Object[]{clusterName})) > 0){
                        isConfigured = true;
                    }
                }
                else {
                    query = "SELECT COUNT(*) FROM AUDClusterConfiguration WHERE CLUSTER_ID="+clusterId;
                    if(QueryUtil.getRowsCount(query) > 0){
                        isConfigured = true;
                    }
            }
        }
        else {
            // With no id, this joins the configuration table to AUDClusterDetails on CLUSTER_ID
            // and filters by both DOMAIN_NAME and CLUSTER_NAME. The cluster counts as configured
            // if the fetched DataObject holds any row.
            SelectQuery query = new SelectQueryImpl(Table.getTable("AUDClusterConfiguration"));
            query.addSelectColumn(Column.getColumn(null, "*"));
            Join clusterConfigJoin = new Join("AUDClusterConfiguration","AUDClusterDetails",new String[]{"CLUSTER_ID"},new String[]{"CLUSTER_ID"},2);
            query.addJoin(clusterConfigJoin);
            Criteria cri = new Criteria(Column.getColumn("AUDClusterDetails","DOMAIN_NAME"),domainName,0);
            Criteria cri1 = new Criteria(Column.getColumn("AUDClusterDetails","CLUSTER_NAME"),clusterName,0);
            cri = cri.and(cri1);
            query.setCriteria(cri);
            DataObject dataObject = CommonUtil.getPersistence().get(query);
            if (dataObject.isEmpty()) {
                logger.log(Level.FINE,"No data found for ClusteName:"+clusterName+" of domainName:"+domainName);
                isConfigured = false;
            }
            else{
                isConfigured = true;
            }
        }
        return isConfigured;
    }

    /**
     * Builds a SELECT of the 18 paired columns over the event table joined to computer details,
     * with agent details left-outer-joined so that computers without an agent row still appear.
     * The WHERE clause ORs one bit test per machine type, and each test needs every bit of that
     * value to be set. For example, types {4, 8} give "(AUDComputerEventRead.MACHINE_TYPE_LONG&4=4
     * OR AUDComputerEventRead.MACHINE_TYPE_LONG&8=8)". With an empty array the parentheses stay
     * empty.
     */
    public static String buildClusterQuery(String objectGuid, long[] machineTypes) {
        StringBuilder queryBuilder = new StringBuilder();
        
        queryBuilder.append("SELECT ");
        
        for (int i = 0; i < TABLE_NAMES.length; i++) {
            if (i > 0) {
                queryBuilder.append(", ");
            }
            queryBuilder.append(TABLE_NAMES[i]);
            queryBuilder.append(".");
            queryBuilder.append(COLUMN_NAMES[i]);
        }
        
        queryBuilder.append(" FROM AUDComputerEventRead JOIN ADSMComputerGeneralDetails ON AUDComputerEventRead.OBJECT_GUID = ADSMComputerGeneralDetails.OBJECT_GUID");
        queryBuilder.append(" LEFT OUTER JOIN AUDAgentMSIDetails on AUDComputerEventread.OBJECT_GUID = AUDAgentMSIDetails.OBJECT_GUID");
       
        queryBuilder.append(" WHERE");

        queryBuilder.append(" (");

        for (int i = 0; i < machineTypes.length; i++) {
            if (i > 0) {
            	queryBuilder.append(" OR ");
            }
            
            queryBuilder.append("AUDComputerEventRead.MACHINE_TYPE_LONG&");
            queryBuilder.append(machineTypes[i]);
            queryBuilder.append("=");
            queryBuilder.append(machineTypes[i]);
        }

        queryBuilder.append(") ");

        // A null objectGuid leaves the query over all matching computers; otherwise it is narrowed
        // to that one GUID.
        if (null != objectGuid) {
            queryBuilder.append(" AND (AUDComputerEventRead.OBJECT_GUID='");
            // escape quotes so the value stays inside the SQL literal
            queryBuilder.append(objectGuid.replace("'", "''"));
            queryBuilder.append("')");
        }

        return queryBuilder.toString();
    }

    /**
     * Removes every AUDClusterCAPDetails row for clusterId. Any exception is printed and turned
     * into false rather than rethrown. updateClusterResources relies on that boolean to decide
     * whether to insert the new rows.
     */
    public static boolean deleteClusterResourcesForCluster(String domainName, Long clusterId) throws Exception{
        boolean isDeleted = false;
        try{
            Criteria criteria1 = new Criteria(Column.getColumn("AUDClusterCAPDetails", "CLUSTER_ID"), clusterId, 0);
            CommonUtil.getPersistenceLite().delete(criteria1);
            isDeleted = true;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return isDeleted;
    }

    /**
     * Same pattern as the CAP delete, applied to AUDClusterNodeDetails. A true result means the
     * delete call returned; it says nothing about how many rows were removed.
     */
    public static boolean deleteClusterNodesForCluster(String domainName, Long clusterId) throws Exception{
        boolean isDeleted = false;
        try{
            Criteria criteria1 = new Criteria(Column.getColumn("AUDClusterNodeDetails", "CLUSTER_ID"), clusterId, 0);
            CommonUtil.getPersistenceLite().delete(criteria1);
            isDeleted = true;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return isDeleted;
    }
    
    /**
     * Counts the configuration rows that are joined to both cluster details and CAP configuration
     * and that match the domain and CAP name. The count is aliased count_alias and typed INTEGER
     * so it can be read back as a Number. Any failure is printed and yields false.
     */
    public static boolean isClusterCapConfigured(String domainName, String capName) {
        boolean isConfigured = false;
        int count=0;
        DataSet dataSet = null;
        Connection conn = null;
        Table table = Table.getTable("AUDClusterConfiguration");
        SelectQuery sq=new SelectQueryImpl(table);
        try{
            Column function = Column.createFunction("COUNT",new Object[]{"*"});
            function.setDataType("INTEGER");
            function.setColumnAlias("count_alias");
            sq.addSelectColumn(function);
            
            //join AUDClusterConfiguration with AUDClusterDetails
            Join sqJoin1 = new Join("AUDClusterConfiguration","AUDClusterDetails",new String[]{"CLUSTER_ID"},new String[]{"CLUSTER_ID"},2);
            sq.addJoin(sqJoin1);        
            //join AUDClusterConfiguration with AUDClusterCAPConfiguration
            Join sqJoin2 = new Join("AUDClusterConfiguration","AUDClusterCAPConfiguration",new String[]{"CLUSTER_ID"},new String[]{"CLUSTER_ID"},2);
            sq.addJoin(sqJoin2);
            
            Criteria crit=new Criteria(Column.getColumn("AUDClusterDetails", "DOMAIN_NAME"), domainName, 0);
            
            crit = crit.and(new Criteria(Column.getColumn("AUDClusterCAPConfiguration", "CLUSTER_CAP_NAME"), capName, 0));
           
            sq.setCriteria(crit);
            
            // The query runs on a connection taken directly from RelationalAPI, so this method
            // owns the connection and must close it in the finally block below.
            conn = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(sq,conn); 
    
            // COUNT returns a single row, and the loop leaves count holding the value of the last
            // row read, or 0 if there is none.
            while(dataSet.next()){ 
                count = ((Number)dataSet.getValue("count_alias")).intValue();
            }
            if(count>0){
                isConfigured = true;                
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{ 
            // The DataSet and the connection are closed in separate try blocks, so a failure while
            // closing the DataSet still lets the connection close.
            try{
                if(dataSet != null)
                    dataSet.close();
            }
            catch(Exception e){
                e.printStackTrace();
            }
            try{
                if(conn != null)
                    conn.close();
            }
            catch(SQLException se){
                se.printStackTrace();
            }
        }
        return isConfigured;
    }   
    
    /**
     * Builds a SELECT * of cluster node configuration rows joined to their event rows, using the
     * same OR of machine-type bit tests as buildClusterQuery. For example, clusterId 7 and types
     * {2} end with "WHERE(AUDComputerEventRead.MACHINE_TYPE_LONG&2=2) AND
     * (AUDClusterNodeConfiguration.CLUSTER_ID=7)". A null clusterId drops the id filter, so the
     * query covers nodes of all clusters.
     */
    public static String buildClusterDeleteQuery(String domainName, String clusterName, Long clusterId, long[] machineTypes) throws Exception {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("SELECT *");
        queryBuilder.append(" FROM AUDClusterNodeConfiguration JOIN AUDComputerEventRead ON AUDClusterNodeConfiguration.OBJECT_GUID = AUDComputerEventRead.OBJECT_GUID WHERE");
        queryBuilder.append("(");

        for (int i = 0; i < machineTypes.length; i++) {
            if (i > 0) {
            	queryBuilder.append(" OR ");
            }
            queryBuilder.append("AUDComputerEventRead.MACHINE_TYPE_LONG&");
            queryBuilder.append(machineTypes[i]);
            queryBuilder.append("=");
            queryBuilder.append(machineTypes[i]);
        }
        queryBuilder.append(")");

        if (null != clusterId) {
            queryBuilder.append(" AND (AUDClusterNodeConfiguration.CLUSTER_ID=");
            queryBuilder.append(clusterId);
            queryBuilder.append(")");
        }   
        
        return queryBuilder.toString();
    }


    /**
     * Chooses the WQL text by cluster class. Only MSCluster_Cluster is filtered by name, and that
     * name goes through escapeWqlString first. Any other class string leaves the builder empty,
     * and an empty query is passed on.
     */
    public static ArrayList<HashMap<String,Object>> getClusterInfo (String domainName, String clusterName, String clusterClass) throws Exception{

        StringBuilder wmiQuery = new StringBuilder();
        if(clusterClass.equals("MSCluster_Resource")){
            wmiQuery.append("select * from MSCluster_Resource where Type='Network Name'");
        }else if(clusterClass.equals("MSCluster_Node")){
            wmiQuery.append("Select * from MSCluster_Node"); 
        }
        else if(clusterClass.equals("MSCluster_Cluster")){
           wmiQuery.append("select * from MSCluster_Cluster");
           wmiQuery.append(" where Name='");
           wmiQuery.append(escapeWqlString(clusterName));
           wmiQuery.append("'");
        }
        
        
        logger.log(Level.INFO,"Wmi Query for "+clusterClass+" of clusterName:"+clusterName+" is:"+wmiQuery);
        // The domain's stored settings must contain IS_AUTHENTICATION_REQUIRED; if that property
        // is missing, calling equalsIgnoreCase on null throws. Credentials are read only when the
        // value is anything other than "false" in any letter case; otherwise null user name and
        // password are passed.
        Properties domainDetails = DomainHandler.getConfiguredValues(domainName,Long.valueOf(1));
        String userName = null;
        String passwd = null;
        if(!((String)domainDetails.getProperty("IS_AUTHENTICATION_REQUIRED")).equalsIgnoreCase("false")){
            logger.log(Level.INFO,"Inside setting username details..");
            userName = (String)domainDetails.get("USER_NAME");
            passwd = (String)domainDetails.get("PASSWORD");
        }
        
        String[] prop = new String[] { "Name", "Description", "PrivateProperties"};
        String serverToQuery = (String)domainDetails.getProperty("DOMAIN_NAME");
        // clusterName is passed as the first argument, together with the property list Name,
        // Description and PrivateProperties and the built query. The result is returned as is.
        ArrayList<HashMap<String,Object>> clusterDetails = ADHandler.getWindowsDirectory(clusterName, domainName, userName, passwd, prop,wmiQuery.toString(),null,0,0);
        logger.log(Level.INFO,"WMI Return :"+clusterDetails);
        return clusterDetails;
    }
    
    /**
     * Backslashes are doubled before quotes are escaped. The order matters: escaping quotes first
     * would let the second replace double the backslash it just added. For example, O'Brien
     * becomes O\'Brien, and a\b becomes a\\b.
     */
    private static String escapeWqlString(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
    
    /**
     * Matches a computer whose NAME or DNS_NAME equals name, and only within domainName. Returns
     * null when nothing matches; otherwise it reads one row from the DataObject. NAME, OBJECT_GUID
     * and OPERATING_SYSTEM must be non-null in that row, because Properties, being a Hashtable,
     * throws on null values.
     */
    public static Properties getNodeGuid(String domainName, String name) throws Exception {
        Properties nodeProps = null;
        Criteria criteria = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "NAME"), name, 0);
        Criteria criteria1 = criteria.or(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DNS_NAME"), name, 0));
        Criteria criteria2 = criteria1.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"), domainName, 0));
        DataObject dataObj = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", criteria2);
        if (dataObj.isEmpty()) {
            logger.log(Level.INFO, "No data found for  Name:" + name);
            return null;
        }
        
        nodeProps = new Properties();
        Row guidRow = dataObj.getRow("ADSMComputerGeneralDetails");
        nodeProps.setProperty("nodeName", (String) guidRow.get("NAME"));
        nodeProps.setProperty("nodeGuid", (String) guidRow.get("OBJECT_GUID"));
        nodeProps.setProperty("osName", (String) guidRow.get("OPERATING_SYSTEM"));
        
        return nodeProps;
    }
    
    /**
     * Find-or-create for a cluster row, keyed by domain and cluster name, with false passed as the
     * case-sensitivity flag on both criteria. Synchronizing on the class keeps two callers from
     * both seeing no row and both inserting one.
     */
    synchronized public static Long addClusterDetails(String domainName, String clusterName, HashMap<String,Object> clusterNameProps) throws Exception{
        Long clusterId=null;
        Boolean caseSensitivity = false;
        Criteria crit = new Criteria(Column.getColumn("AUDClusterDetails", "DOMAIN_NAME"), domainName, 0, caseSensitivity);
        Criteria criteria = crit.and(new Criteria(Column.getColumn("AUDClusterDetails", "CLUSTER_NAME"), clusterName, 0, caseSensitivity));
        DataObject clusterNameDO = CommonUtil.getPersistence().get("AUDClusterDetails",criteria);
        Row clusterNameRow = null;
        if (clusterNameDO.isEmpty()) {
            clusterNameDO = CommonUtil.getPersistence().constructDataObject();
            clusterNameRow = new Row("AUDClusterDetails");
            // The new row takes its CLUSTER_NAME from the map's "Name" entry, not from the
            // clusterName argument used in the lookup. The MESSAGE value is a resource key string.
            clusterNameRow.set("CLUSTER_NAME",clusterNameProps.get("Name"));
            clusterNameRow.set("DOMAIN_NAME",domainName);
            clusterNameRow.set("MESSAGE","adap.common.text.status_msg.success");
            clusterNameDO.addRow(clusterNameRow);
            CommonUtil.getPersistence().add(clusterNameDO);
            // CLUSTER_ID is never set here; it is read back from the same row after add returns.
            clusterId=(Long)clusterNameRow.get("CLUSTER_ID");
        } else {
            clusterNameRow = clusterNameDO.getRow("AUDClusterDetails");
            clusterId = (Long)clusterNameRow.get("CLUSTER_ID");
        }
        return clusterId;
    }

    /**
     * Replaces all node rows of a cluster: it deletes the old ones, then adds one
     * AUDClusterNodeDetails row per map. Nothing changes when clusterId is null or the list is
     * null or empty, and an empty DataObject is returned.
     */
    synchronized public static DataObject updateClusterNodes(String domainName, Long clusterId,
                                                    ArrayList<HashMap<String,Object>> clusterNodeList){
        Row clusterNodeRow = null;
        String clusterName = null;
        String clusterNodeName = null;
        String clusterNodeGuid = null;
        
        DataObject clusterNodeDO = null;
        try {
            clusterNodeDO = CommonUtil.getPersistence().constructDataObject();
            if(clusterId != null && clusterNodeList != null && !clusterNodeList.isEmpty() && clusterNodeList.size() > 0){
                boolean result = deleteClusterNodesForCluster(domainName,clusterId);
                if(result){
                    // Each map must hold non-null CLUSTER_NAME, CLUSTER_NODE_NAME and OBJECT_GUID,
                    // or toString throws. The exception is then printed, and because the delete
                    // has already run, the cluster is left with no node rows. CLUSTER_NAME is read
                    // but not stored.
                    for (HashMap<String,Object> object : clusterNodeList){
                        clusterNodeRow = new Row("AUDClusterNodeDetails");
                        HashMap<String,Object> properties = object;
                        clusterName = properties.get("CLUSTER_NAME").toString();
                        clusterNodeName = properties.get("CLUSTER_NODE_NAME").toString();
                        clusterNodeGuid = properties.get("OBJECT_GUID").toString();
                        clusterName = properties.get("CLUSTER_NAME").toString();
                        clusterNodeRow.set("CLUSTER_ID",clusterId);
                        clusterNodeRow.set("CLUSTER_NODE_NAME",clusterNodeName);
                        clusterNodeRow.set("OBJECT_GUID",clusterNodeGuid);
                        clusterNodeDO.addRow(clusterNodeRow);
                    }
                    CommonUtil.getPersistence().add(clusterNodeDO);
                }
            }    
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clusterNodeDO;
    }

    

    /**
     * Same delete-then-add replacement for CAP rows, applied when the list is non-empty. clusterId
     * is not checked for null here. A map without CLUSTER_CAP_NAME yields a row with a null name,
     * not an exception.
     */
    synchronized public static DataObject updateClusterResources(String domainName, Long clusterId,
                                                    ArrayList<HashMap<String,Object>> clusterResourceList){
        Row clusterNodeRow = null;
        String clusterNodeName = null;
        DataObject clusterNodeDO = null;
        try {
            clusterNodeDO = CommonUtil.getPersistence().constructDataObject();
            if(clusterResourceList != null && !clusterResourceList.isEmpty()){
                boolean result = deleteClusterResourcesForCluster(domainName,clusterId);
                if(result){
                    for (HashMap<String,Object> object : clusterResourceList){
                        clusterNodeRow = new Row("AUDClusterCAPDetails");
                        HashMap<String,Object> properties = object;
                        clusterNodeName = (String)properties.get("CLUSTER_CAP_NAME");
                        clusterNodeRow.set("CLUSTER_ID",clusterId);
                        clusterNodeRow.set("CLUSTER_CAP_NAME",clusterNodeName);
                        clusterNodeDO.addRow(clusterNodeRow);
                    }
                    CommonUtil.getPersistence().add(clusterNodeDO);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clusterNodeDO;
    }

    /**
     * Builds one criterion from SERVERNAME and the whole CAP list as an array, then collects
     * MONITOR_ID from every matching AUDFileMonitorServers row. Any exception, including a null
     * list, is printed, and whatever was collected so far is returned, which is empty when the
     * failure happens before the loop.
     */
    public static ArrayList<Long> getMonitorIdsForCluster (ArrayList<String> clusterCapList){
        ArrayList<Long> monitorIdList = new ArrayList<Long>();
        try {
            Criteria criteria = new Criteria(Column.getColumn("AUDFileMonitorServers", "SERVERNAME"), clusterCapList.toArray(), 8);
            DataObject dataObject = CommonUtil.getPersistence().get("AUDFileMonitorServers",criteria);
            if(!dataObject.isEmpty()){    
                for (Iterator<Row> criObjIterator = dataObject.getRows("AUDFileMonitorServers"); criObjIterator.hasNext();){
                    Row row = criObjIterator.next();
                    monitorIdList.add((Long)row.get("MONITOR_ID"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return monitorIdList;
    }
}
