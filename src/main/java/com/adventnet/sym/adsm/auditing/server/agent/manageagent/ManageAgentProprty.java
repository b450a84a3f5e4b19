/*
 * Reads an agent's settings from a remote server's registry and stores them as one row per
 * property in AUDAgentProperties, and also builds a map of property IDs to values for one agent.
 * getAgentRegEditProperities reads the main and session-monitoring keys, merges them and passes
 * the result to addOrUpdateAgentRegEditProperties. That method inserts or updates a row for each
 * agent-side property name cached by ManageAgentProprtyUtil, then posts a status message when the
 * agent points at a different server. getAgentPropertyDetails keys values by PROPERTY_ID, taking
 * connection details from AgentConfigurationUtil and identity and build data from the MSI details
 * table. Every method is static, so the lazily created singleton holds no state.
 */
package com.adventnet.sym.adsm.auditing.server.agent.manageagent;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.config.AgentConfigurationUtil;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentNATSetting;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentStatusUpdate;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ManageAgentProprty {
	
	/**
	 * Registry key holding the main agent values.
	 */
	private static final String REG_EDIT_PATH = "SOFTWARE\\CalvoDex\\ADAP";
	/**
	 * Subkey holding the session-monitoring values; its values are merged in only when it reads
	 * without error.
	 */
	private static final String SM_REG_EDIT_PATH = "SOFTWARE\\CalvoDex\\ADAP\\SessionMonitoring";
	
	private ManageAgentProprty() {
	}

	/**
	 * The JVM initialises this holder only on the first getInstance call, so the instance is
	 * created lazily and exactly once.
	 */
	private static class SingletonHolder {
	  	public static final ManageAgentProprty INSTANCE = new ManageAgentProprty();
	}

	public static ManageAgentProprty getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * Shared bundle used to build the localised server-name mismatch message.
	 */
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	private static Logger agentlogger = Logger.getLogger("AgentLogger");
	
	/**
	 * Returns the success key, the failure key when the main key read gave nothing, or the raw
	 * Error value from that read (for example "5"). Database failures while storing are only
	 * logged, so the caller still gets the success key.
	 */
	public static String getAgentRegEditProperities(ComputerAgent serverAgent) {
		String serverName = serverAgent.getServerName();
		String userName = null;
		String password = null;
		userName = serverAgent.getServerUserName();
		password = serverAgent.getServerPassword();
		String domainName = serverAgent.getUserDomainName();
		// The "\\\\" prefix makes the host a \\serverName path for the remote read.
		ArrayList agentDetails = ADHandler.getAgentRegistry("\\\\" + serverName, userName, password, REG_EDIT_PATH, domainName); //for getting main agent details
		ArrayList smRegistryDetails = ADHandler.getAgentRegistry("\\\\" + serverName, userName, password, SM_REG_EDIT_PATH, domainName); //for getting SM enabled
		if (agentDetails == null || agentDetails.isEmpty()) {
			return "adap.agent.registry_action_failure";
		}
		HashMap<String, Object> agentDetail = (HashMap)agentDetails.get(0);
		// An absent Error or "0" counts as success; any other value is returned as the result.
		if(agentDetail.get("Error") != null && !((String)agentDetail.get("Error")).equals("0")) {
			agentlogger.log(Level.INFO, "Exception While getting Agent registry data from Server {0}: {1} ", new Object[]{serverAgent.getServerName(),agentDetail.get("Error")});
			return (String)agentDetail.get("Error");
		}
		agentlogger.log(Level.FINE, "Getting registry data for server : {0} ", serverAgent.getServerName());
		try {
			HashMap<String, Object> agentSMDetail = (HashMap)smRegistryDetails.get(0);
			// A session-monitoring read error does not abort the update; it records SMStatus false
			// instead. On success its entries are merged in and replace any same-named main
			// entries.
			if(agentSMDetail.get("Error") != null && !((String)agentSMDetail.get("Error")).equals("0")) {
				agentDetail.put("SMStatus", false);
			} else {
				agentDetail.putAll(agentSMDetail);
			}
			addOrUpdateAgentRegEditProperties(agentDetail, "AUDAgentProperties", serverAgent);
		} catch (Exception e) {
			agentlogger.log(Level.SEVERE, "Error while updating agent registry properties for server {0} : {1}", new Object[]{serverAgent.getServerName(), e});
			e.printStackTrace();
		}
		return "adap.agent.registry_action_success";
	}

	/**
	 * tableName names the row and its PROPERTY_ID column, but the lookup always reads
	 * AUDAgentProperties by the server's OBJECT_GUID. Missing values are stored as "-", and the
	 * method returns TRUE whenever it finishes.
	 */
	public static  Boolean addOrUpdateAgentRegEditProperties(HashMap<String,Object> agentDetails,String tableName,ComputerAgent serverAgent) throws DataAccessException {
		HashMap <String,Long> agentPropertyName = ManageAgentProprtyUtil.getAgentPropertyName ();
		String serverNameInAgent = null, serverIPInAgent = null, serverFQDNInAgent = null;
		for(String agentKeyName: agentPropertyName.keySet()) {
			// update the Row
			Criteria serverIdCriteria = new Criteria ( Column.getColumn("AUDAgentProperties", "OBJECT_GUID"),serverAgent.getServerObjectGuid(), 0);
			Criteria criteria= serverIdCriteria.and(new Criteria(Column.getColumn(tableName,"PROPERTY_ID"),agentPropertyName.get(agentKeyName), 0));
			DataObject dbj = CommonUtil.getPersistence().get("AUDAgentProperties",criteria);
			Row row = null;
			Boolean status = Boolean.TRUE;
			// status TRUE means insert. A returned DataObject switches it to update, and it
			// switches back to insert when that object holds no row for tableName.
			if(dbj != null){
				row = dbj.getRow(tableName);
				status = Boolean.FALSE;
			}

			if(row == null) {
				row = new Row(tableName);
				status = Boolean.TRUE;
			}
			row.set("SERVER_ID", serverAgent.getServerId());
			row.set("OBJECT_GUID", serverAgent.getServerObjectGuid());
			row.set("PROPERTY_ID", agentPropertyName.get(agentKeyName));
			// Keeps the agent-reported name, IP and FQDN for the mismatch check after the loop.
			if(agentKeyName.equals("ServerName")) {
				serverNameInAgent = (String)agentDetails.get(agentKeyName);
			} 
			if (agentKeyName.equals("ServerIP")){
				serverIPInAgent = (String)agentDetails.get(agentKeyName);
			}
			if (agentKeyName.equals("ServerFQDN")) {
				serverFQDNInAgent = (String)agentDetails.get(agentKeyName);
			}
			row.set("PROPERTY_VALUE", (agentDetails.get(agentKeyName) != null ? String.valueOf(agentDetails.get(agentKeyName)) : "-" ));
			// The ServerId property is filled from the agent's AgentId value, replacing the value
			// set just above.
			if(agentKeyName.equals("ServerId")) {
				row.set("PROPERTY_VALUE", (agentDetails.get("AgentId") != null ? String.valueOf(agentDetails.get("AgentId")) : "-" ));
			}

			// Each property is saved in its own add or update, so a DataAccessException partway
			// leaves the earlier properties written and reaches the caller.
			if(status){
				dbj.addRow(row);
				CommonUtil.getPersistence().add(dbj);
			}else{
				dbj.updateRow(row);
				CommonUtil.getPersistence().update(dbj);
			}


		}
		try {
			JSONObject serverInfo = new JSONObject();
			AgentConfigurationUtil.updateServerInfo(serverInfo); //Get Server Name
			// The message is posted only when the agent reported a name and its name, IP and FQDN
			// all differ from this server's. For example, an agent with an old name but the same
			// IP gets no message.
			if(serverNameInAgent != null  && (!serverNameInAgent.equals(serverInfo.get("ServerName")) && !serverIPInAgent.equals(serverInfo.get("ServerIP")) && !serverFQDNInAgent.equals(serverInfo.get("ServerFQDN"))  )){
				String message = rb.getString("adap.agent.status.servername_mismatch") + " : " +  serverNameInAgent;  
				AgentStatusUpdate.updateAgentStatusUtil(serverAgent, message, true, false, false);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}

		return Boolean.TRUE;

	}
	
	/**
	 * Agent properties here consist only of the connector details.
	 */
	private static void addAgentProperty (HashMap<Object, Object> agentDetails, HashMap<String, Long> agentParamsProps) throws Exception {
		addConnectorDetails(agentDetails, agentParamsProps);
	}
	/**
	 * Keys are PROPERTY_IDs looked up by server-side name, and values come from this server's
	 * protocol and server configuration. Port and AgentPort are parsed to Integer, so a
	 * non-numeric value throws to the caller. The NAT values are added only while NAT is enabled.
	 */
	private static void addConnectorDetails (HashMap<Object, Object> agentDetails, HashMap<String, Long> agentParamsProps) throws Exception {
		JSONObject serverDetails = new JSONObject();
		AgentConfigurationUtil.updateAgentProtocolConfiguration(serverDetails);
		AgentConfigurationUtil.updateServerInfo(serverDetails); 
		agentDetails.put(agentParamsProps.get("SERVER_IP"), serverDetails.get("ServerIP"));
		agentDetails.put(agentParamsProps.get("SERVER_NAME"), serverDetails.get("ServerName"));
		agentDetails.put(agentParamsProps.get("SERVER_DNS_NAME"), serverDetails.get("ServerFQDN"));
		agentDetails.put(agentParamsProps.get("PROTOCOL"), serverDetails.get("Protocol"));
		agentDetails.put(agentParamsProps.get("PORT_NUMBER"), Integer.valueOf(serverDetails.getString("Port")));
		agentDetails.put(agentParamsProps.get("AGENT_PROTOCOL"), serverDetails.get("AgentProtocol"));
		agentDetails.put(agentParamsProps.get("AGENT_PORT_NUMBER"), Integer.valueOf(serverDetails.getString("AgentPort")));
		if(AgentNATSetting.isNATEnabled) {
			agentDetails.put(agentParamsProps.get("NAT_DEVICE_SERVER_PORT"), serverDetails.getString("NATPort"));
			agentDetails.put(agentParamsProps.get("NAT_DEVICE_SERVER_PROTOCOL"), serverDetails.getString("NATProtocol"));
			agentDetails.put(agentParamsProps.get("NAT_DEVICE_SERVER_NAME"), serverDetails.getString("NATServerName"));
		}
		// "1:NAT" is chosen when the server details contain a NATServerName other than "-";
		// otherwise "2:AgentConnector" is used.
		agentDetails.put(agentParamsProps.get("COMMUNICATION_TYPE"), serverDetails.has("NATServerName") && !serverDetails.get("NATServerName").equals("-") ? "1:NAT" : "2:AgentConnector"); //No I18N
	}
	
	/**
	 * The returned map is keyed by PROPERTY_ID. Any exception is printed and the map filled so far
	 * is returned, so the result is never null but may be partial.
	 */
	public static HashMap<Object,Object> getAgentPropertyDetails (Long serverId, String objectGuid,boolean isDC, boolean isWG ) {
		HashMap<Object,Object> agentDetail = null;
		try {
			agentDetail =  new HashMap<>();
			HashMap<String, Long> agentParamsProps = new HashMap<>(); 
			Criteria criteria = null;
			// With NAT enabled, the criteria stays null and every property name is loaded.
			if(!AgentNATSetting.isNATEnabled) {
				// exclude the NAT-only properties
				criteria = DataObjectUtill.generateCriteria("AUDAgentPropertyName", "PROPERTY_NAME_SERVER", AgentNATSetting.paramList, 9);
			}
			DataObject dobj =  CommonUtil.getPersistence().get ("AUDAgentPropertyName",criteria);
			Iterator<Row> rows = dobj.getRows("AUDAgentPropertyName");
			while(rows.hasNext()) {
				Row row = rows.next();
				agentParamsProps.put((String)row.get("PROPERTY_NAME_SERVER"), (Long)row.get("PROPERTY_ID"));
			}
			// AGENT_ID and SERVER_ID both receive serverId.
			agentDetail.put(agentParamsProps.get("AGENT_ID"), serverId);
			agentDetail.put(agentParamsProps.get("SERVER_ID"),serverId);
			addAgentProperty(agentDetail, agentParamsProps);
			Table table = new Table("AUDAgentMSIDetails"); //No i18n
			SelectQuery selectQuery = new SelectQueryImpl(table);
	
	        Join join=null;
	        
	        // The event-read table joined depends on the flags. isDC takes priority, workgroup
	        // machines match on MACHINE_GUID, and everything else joins the computer table.
	        if(isDC) {
	        	join = new Join("AUDAgentMSIDetails", "AUDDCEventRead", new String[] { "OBJECT_GUID" }, new String[] { "OBJECT_GUID" }, 1);
	        }else if(isWG){
	        	join = new Join("AUDAgentMSIDetails", "AUDWorkGroupEventRead", new String[] { "OBJECT_GUID" }, new String[] { "MACHINE_GUID" }, 1);
	        }else {
	        	join = new Join("AUDAgentMSIDetails", "AUDComputerEventRead", new String[] {"OBJECT_GUID"}, new String[] {"OBJECT_GUID"}, 1); //No i18n
	        }
	        Criteria crit = new Criteria(Column.getColumn("AUDAgentMSIDetails","OBJECT_GUID"),objectGuid,0);//No i18n
	        selectQuery.setCriteria(crit);
	        selectQuery.addJoin(join);
	        
			Column column = Column.getColumn(null, "*");
			selectQuery.addSelectColumn(column);
	        DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
	        ComputerAgent clone = null;
	        // Without an MSI details row for this GUID, the identity, machine type,
	        // session-monitoring and build-number keys are left out.
	        if(!dataObject.isEmpty()) {
	        	Row msiRow = dataObject.getRow("AUDAgentMSIDetails");
		        agentDetail.put(agentParamsProps.get("AGENT_UID"), msiRow.get("AGENT_UID"));
		        agentDetail.put(agentParamsProps.get("AGENT_GUID"), msiRow.get("OBJECT_GUID") );
			    ComputerAgent serverAgent = new ComputerAgent (objectGuid,isDC,isWG,"guid");
	        	agentDetail.put(agentParamsProps.get("MACHINE_TYPE"), serverAgent.getServerMachineType());
	        	agentDetail.put(agentParamsProps.get("SM_STATUS"), serverAgent.isSessionRecordingEnabled());
			    clone = serverAgent;
	        	// IS_MAC is parsed from its string form, so only "true" in any case selects the
	        	// Mac build number; a null IS_MAC throws and ends the method early.
	        	agentDetail.put(agentParamsProps.get("BUILD_NUMBER"), Boolean.parseBoolean(msiRow.get("IS_MAC").toString()) ? AgentStatusUpdate.macAgentBuildNumber : AgentStatusUpdate.agentBuildNumber);
	        }	       
					
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return agentDetail;
	}

}
