/*
 * Builds the tables behind the agent management view for one server agent. Property rows and
 * configuration rows each come from a base table joined to a per-agent reference table. The loop
 * looks up each base row's reference row in the fetched result and tolerates its absence. A
 * BOOLEAN column records whether agent and server values agree, or whether a configuration change
 * has been synced. getAgentStatus reuses ManageAgentConfig.getAllAgentStatusMessage and reshapes
 * its install and running flags into two labelled rows, returned alongside the full status map.
 */
package com.adventnet.sym.adsm.auditing.server.agent.manageagent;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentCommunicationUtil;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentNATSetting;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

public class ManageAgentConfigUtil {

     /**
      * Same lazy holder idiom as ManageAgentConfig; every method in this class is static.
      */
     private static class SingletonHolder {

        public static final ManageAgentConfigUtil INSTANCE = new ManageAgentConfigUtil();
    }

    public static ManageAgentConfigUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    private static Logger logger = Logger.getLogger(AgentCommunicationUtil.class.getName());

    /**
     * Compares each agent property as reported by the agent with the value the server expects.
     * Server-side values come from ManageAgentProprty.getAgentPropertyDetails, keyed by
     * PROPERTY_ID. Agent-side values come from AUDAgentProperties rows for this server's object
     * GUID.
     */
    public static ArrayList<HashMap<String, Object>> getServerAndAgentPropertyList(ComputerAgent serverAgent) throws DataAccessException {

        ArrayList<HashMap<String, Object>> agentTableData = new ArrayList<HashMap<String, Object>>();

        HashMap<Object, Object> agentPropertyInServer = ManageAgentProprty.getAgentPropertyDetails(serverAgent.getServerId(), serverAgent.getServerObjectGuid(), serverAgent.getServerIsDC(), serverAgent.getServerIsWG());
        String baseTable = "AUDAgentPropertyName";
        String referenceTable = "AUDAgentProperties";

        Table table = new Table(baseTable);
        Row baseRow = null;
        Row referenceRow = null;
        SelectQuery selectQuery = new SelectQueryImpl(table);
        Criteria serverCriteria = new Criteria(Column.getColumn(referenceTable, "OBJECT_GUID"), serverAgent.getServerObjectGuid(), 0);
        // When NAT is off, NAT parameters are filtered twice: here in the join criteria, and again
        // by name inside the loop below.
        if(!AgentNATSetting.isNATEnabled){
            // exclude the NAT parameters from the joined properties
            serverCriteria = serverCriteria.and(new Criteria(Column.getColumn(baseTable, "PROPERTY_NAME_SERVER"), AgentNATSetting.paramList, 9));
        }
        
        Join join = new Join(baseTable, referenceTable, new String[]{"PROPERTY_ID"}, new String[]{"PROPERTY_ID"}, 1);
        join.setCriteria(serverCriteria);
        selectQuery.addJoin(join);
        // Ascending PROPERTY_ID order fixes the row order of the returned table.
        SortColumn sortColumn = new SortColumn("AUDAgentPropertyName", "PROPERTY_ID", true);
        selectQuery.addSortColumn(sortColumn);
        Column column = Column.getColumn(null, "*");
        selectQuery.addSelectColumn(column);
        DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);

        if (dataObject != null) {
            Iterator baseItrerator = dataObject.getRows(baseTable);
            while (baseItrerator.hasNext()) {
                HashMap<String, Object> tableRow = new HashMap<String, Object>();
                baseRow = (Row) baseItrerator.next();
                // Finds the matching reference row by PROPERTY_ID within the DataObject already
                // fetched, without a new query.
                Criteria criteria = new Criteria(Column.getColumn(referenceTable, "PROPERTY_ID"), baseRow.get("PROPERTY_ID"), 0);
                referenceRow = dataObject.getRow(referenceTable, criteria);

                tableRow.put("PROPERTY_NAME", rb.getObject((String) baseRow.get("PROPERTY_DISPLAY_NAME")));
                // Defaults: the agent value shows as "-" and BOOLEAN is false. The server value is
                // whatever getAgentPropertyDetails holds for the ID, possibly null.
                tableRow.put("IN_AGENT", "-");
                tableRow.put("IN_SERVER", agentPropertyInServer.get(baseRow.get("PROPERTY_ID")));
                tableRow.put("BOOLEAN", Boolean.FALSE);

                if (referenceRow != null) {
                    tableRow.put("IN_AGENT", referenceRow.get("PROPERTY_VALUE"));
                    // The comparison uses the server value's toString and ignores case. A server
                    // Integer 389 and an agent string "389" match, as do "true" and "TRUE". If
                    // either side is null, BOOLEAN stays false.
                    if ((agentPropertyInServer.get(baseRow.get("PROPERTY_ID")) != null) && (referenceRow.get("PROPERTY_VALUE") != null)) {
                        if (agentPropertyInServer.get(baseRow.get("PROPERTY_ID")).toString().equalsIgnoreCase((String) referenceRow.get("PROPERTY_VALUE"))) {
                            tableRow.put("BOOLEAN", Boolean.TRUE);
                        } else {
                            tableRow.put("BOOLEAN", Boolean.FALSE);
                        }
                    }
                   // An agent DOMAIN_ID of "0" counts as a match whatever the server holds, and
                   // the server column then shows 0.
                   if ((baseRow.get("PROPERTY_NAME_SERVER").equals("DOMAIN_ID") && (referenceRow.get("PROPERTY_VALUE") != null) && (referenceRow.get("PROPERTY_VALUE").equals("0")))){
                        tableRow.put("IN_SERVER", 0);
                        tableRow.put("BOOLEAN", Boolean.TRUE);
                    }
                }
                String serverParamName = (String) baseRow.get("PROPERTY_NAME_SERVER");
                if(AgentNATSetting.isNATEnabled){
                    agentTableData.add(tableRow);
                }else{
                    // Drops the three NAT server parameters by name, ignoring case, when NAT is
                    // disabled.
                    if ((!serverParamName.equalsIgnoreCase("NAT_DEVICE_SERVER_PORT")) && (!serverParamName.equalsIgnoreCase("NAT_DEVICE_SERVER_NAME")) && (!serverParamName.equalsIgnoreCase("NAT_DEVICE_SERVER_PROTOCOL"))) {
                        agentTableData.add(tableRow);
                    }
                }

            }
        }
        return agentTableData;

    }

    /**
     * Lists each agent configuration with its last modification time and last sync time. Reference
     * rows are joined when they match the server's object GUID or have a null SERVER_ID.
     */
    public static ArrayList<HashMap<String, Object>> getConfigModificationAndSyncDetails(ComputerAgent serverAgent) throws DataAccessException {

        ArrayList<HashMap<String, Object>> configTableData = new ArrayList<HashMap<String, Object>>();
        String baseTable = "AUDAgentConfigurations";
        String referenceTable = "AUDAgentSyncConfigDetails";

        Table table = new Table(baseTable);
        Row baseRow = null;
        Row referenceRow = null;
        SelectQuery selectQuery = new SelectQueryImpl(table);
        Criteria serverCriteria = new Criteria(Column.getColumn(referenceTable, "OBJECT_GUID"), serverAgent.getServerObjectGuid(), 0);
        serverCriteria = serverCriteria.or(new Criteria(Column.getColumn(referenceTable, "SERVER_ID"), null, 0));
        // The two branches differ only in the comparison code applied against MAC_GENERAL_CONF, so
        // Windows and non-Windows agents get different configuration sets.
        if (serverAgent.getIsWindows()) {
            serverCriteria = serverCriteria.and(new Criteria(Column.getColumn(baseTable, "CONFIG_ID"), ManageAgentConfig.MAC_GENERAL_CONF, 1));
        } else {
            serverCriteria = serverCriteria.and(new Criteria(Column.getColumn(baseTable, "CONFIG_ID"), ManageAgentConfig.MAC_GENERAL_CONF, 0));
        }

        Join join = new Join(baseTable, referenceTable, new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, 2);
        join.setCriteria(serverCriteria);
        selectQuery.addJoin(join);
        SortColumn sortColumn = new SortColumn("AUDAgentConfigurations", "CONFIG_ID", true);
        selectQuery.addSortColumn(sortColumn);
        Column column = Column.getColumn(null, "*");
        selectQuery.addSelectColumn(column);
        DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);

        if (dataObject != null) {
            Iterator baseItrerator = dataObject.getRows(baseTable);
            while (baseItrerator.hasNext()) {
                HashMap<String, Object> tableRow = new HashMap<String, Object>();
                baseRow = (Row) baseItrerator.next();
                Criteria criteria = new Criteria(Column.getColumn(referenceTable, "CONFIG_ID"), baseRow.get("CONFIG_ID"), 0);
                referenceRow = dataObject.getRow(referenceTable, criteria);

                // ACTIONS holds the raw CONFIG_ID, which can be compared with the
                // ManageAgentConfig constants.
                tableRow.put("ACTIONS", baseRow.get("CONFIG_ID"));
                tableRow.put("CONFIGURATION", rb.getObject((String) baseRow.get("CONFIGURATION_DISPLAY_NAME")));
                tableRow.put("LAST_MODIFIED_TIME", null);
                tableRow.put("LAST_SYNC_TIME", null);
                tableRow.put("BOOLEAN", Boolean.FALSE);

                if (referenceRow != null) {
                    tableRow.put("LAST_MODIFIED_TIME", referenceRow.get("LAST_MODIFIED_TIME"));
                    tableRow.put("LAST_SYNC_TIME", referenceRow.get("LAST_SYNC_TIME"));
                    // BOOLEAN is true only when both times exist and the modification is not later
                    // than the sync. Example: modified 500 and synced 700 gives true; modified 900
                    // and synced 700 gives false; equal times count as synced.
                    if (((Long)referenceRow.get("LAST_MODIFIED_TIME")) != null && ((Long)referenceRow.get("LAST_SYNC_TIME")) != null) {
                        if ((Long) referenceRow.get("LAST_MODIFIED_TIME") <= (Long) referenceRow.get("LAST_SYNC_TIME")) {
                            tableRow.put("BOOLEAN", Boolean.TRUE);
                        }
                    }
                }
                configTableData.add(tableRow);
            }
        }
        return configTableData;
    }

    /**
     * Returns a map with agentData, two labelled rows for installed and running, and
     * overallStatus, the whole map from getAllAgentStatusMessage.
     */
    public static HashMap<String, Object> getAgentStatus(ComputerAgent serverAgent) {

        HashMap<String, Object> allStatusMessages = new HashMap<String, Object>();
        
        ArrayList<HashMap<String, Object>> agentData = new ArrayList<HashMap<String, Object>>();
        
        HashMap<String, Object> configurationNames = ManageAgentConfig.getAllAgentStatusMessage(serverAgent);

        HashMap<String, Object> tableRow = new HashMap<String, Object>();
        tableRow= new HashMap<String, Object>();
        tableRow.put("PROPERTIES",rb.getObject("adap.config.manage_agent.agent.installed"));
        // Unboxing needs installStatus and AgentRunning to be present. getAllAgentStatusMessage
        // sets both right after its first query, but if it failed before that point, this line
        // throws.
        tableRow.put("BOOLEAN",((Boolean)configurationNames.get("installStatus")).booleanValue() ? Boolean.TRUE : Boolean.FALSE);
        agentData.add(tableRow);
        
        tableRow= new HashMap<String, Object>();
        tableRow.put("PROPERTIES",rb.getObject("adap.common.text.status_msg.running"));
        tableRow.put("BOOLEAN",((Boolean)configurationNames.get("AgentRunning")).booleanValue() ? Boolean.TRUE : Boolean.FALSE);
        agentData.add(tableRow);
        
         allStatusMessages.put("agentData",agentData);
         allStatusMessages.put("overallStatus",configurationNames);
         
        return allStatusMessages;
    }
}
