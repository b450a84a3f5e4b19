/*
 * Builds the JSON configuration payloads sent to audit agents, and holds the server connection
 * settings that go into them. The static initializer maps each agent notification ID to a
 * configuration class name and creates one instance of each class by reflection into
 * agentSyncConfMap. It then fills serverProtocols from the SSL, agent-port and NAT settings.
 * getAgentSyncConfiguration looks up the instance for an ID, asks it for its JSON and can add the
 * agent's UID. resetServerProtocolInfo rebuilds the shared protocol settings, records a
 * protocol-configuration change and starts a background thread that pushes the change to agents.
 */
package com.adventnet.sym.adsm.auditing.server.agent.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallUninstallUtil;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentConfig;
import com.adventnet.sym.adsm.auditing.server.agent.nonsecuritylog.AgentNonSecurityLog;
import com.adventnet.sym.adsm.auditing.server.agent.rpc.SyncAgent;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTaskUtil;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentNATSetting;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentTimeUtil;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.start.util.SDInstallUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONObject;

public class AgentConfigurationUtil {
    /**
     * Maps each notification ID to a simple class name in this package; setAgentSyncConfMap reads
     * it, so it must be filled before that call.
     */
    private static HashMap<SyncAgent.agentNotificationID, String> agentConfigClass = null;
    /**
     * Holds one instance per notification ID, created at class load and shared by every later
     * call; an ID with no entry makes getAgentSyncConfiguration throw a NullPointerException.
     */
    private static HashMap<SyncAgent.agentNotificationID, AgentSyncConfig> agentSyncConfMap  = null;
    public static Properties serverProperties = null;
    /**
     * Holds the protocol, port and NAT settings that every agent's protocol payload copies; it
     * stays null until updateProtocolInformation runs, and resetServerProtocolInfo sets it back to
     * null before rebuilding it.
     */
    public static  Properties serverProtocols = null;
    
    /**
     * Names the keys that updateInfo copies into each protocol payload; a key missing from
     * serverProtocols (NATPort when NAT is off) yields null, which org.json treats as removing the
     * key, so the payload omits it.
     */
    private static String[] protocolPropNames = new String[]{"Protocol","Port","AgentProtocol","AgentPort","NATProtocol","NATPort"};
    
    
    static
    {
    	// The inner try keeps a failure in loading server properties or protocol settings from
    	// affecting the two maps; a failure in the outer part, such as a class that cannot be
    	// loaded, is only printed and can leave agentSyncConfMap partly filled.
    	try
    	{
	        agentConfigClass = new HashMap<SyncAgent.agentNotificationID, String>();
	        agentConfigClass.put(SyncAgent.agentNotificationID.SERVER_CONF,"AgentServerConfiguration");
	        agentConfigClass.put(SyncAgent.agentNotificationID.EXCLUDE_CONF,"AgentExcludeConfiguration");
	        agentConfigClass.put(SyncAgent.agentNotificationID.SCHEDULE_TIME_CONF,"AgentScheduleTimeConfiguration");
	        agentConfigClass.put(SyncAgent.agentNotificationID.PARSER_CONF,"AgentParserConfiguration");
	        agentConfigClass.put(SyncAgent.agentNotificationID.PROTOCOL_CONF,"AgentProtocolConfiguration");
	        agentConfigClass.put(SyncAgent.agentNotificationID.GENERAL_CONF,"AgentGeneralConfiguration");
	        agentConfigClass.put(SyncAgent.agentNotificationID.GET_FILE_SHARES_FINAL_PATH,"AgentFileShareConfiguration");
	        agentConfigClass.put(SyncAgent.agentNotificationID.MAC_GENERAL_CONF,"MACGeneralConfiguration");
	        
	        // Has to run after every put above, because it builds one instance for each entry
	        // already in agentConfigClass.
	        setAgentSyncConfMap();
	        try {
	            // Its return value is discarded here.
	            AgentInstallUninstallUtil.getServerPropertiesForAgent();
	            updateProtocolInformation();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
    
    
    private AgentConfigurationUtil() {
    }

    /**
     * Loads each mapped class from this package and calls its no-argument constructor; a class
     * that does not implement AgentSyncConfig fails the cast, which ends the loop and leaves the
     * remaining IDs without an instance.
     */
    private static void setAgentSyncConfMap() throws Exception{
    	agentSyncConfMap = new HashMap<SyncAgent.agentNotificationID, AgentSyncConfig>();
    	Set<Map.Entry<SyncAgent.agentNotificationID,String>> entrySet = agentConfigClass.entrySet();
    	for(Map.Entry entry :  entrySet){
			Class cls = Class.forName("com.adventnet.sym.adsm.auditing.server.agent.config."+agentConfigClass.get(entry.getKey()));
			Object obj = cls.newInstance();
			agentSyncConfMap.put(((SyncAgent.agentNotificationID)entry.getKey()), ((AgentSyncConfig)obj));
    	}
    }
    
    /**
     * Falls back to "AgentGeneralConfiguration" only when the map itself is null; when the map
     * exists but has no entry for the ID, it returns null.
     */
    private static String getAgentConfigClass(SyncAgent.agentNotificationID confId) {
       String confClass = "AgentGeneralConfiguration";
       if(agentConfigClass != null)
       {
    	   confClass = agentConfigClass.get(confId);
       }
       return confClass;
    }

    /**
     * The empty object created first is replaced by whatever the shared config instance returns;
     * when needServerInfo is true, AgentUID is added to that same returned object.
     */
    public static JSONObject getAgentSyncConfiguration(SyncAgent.agentNotificationID syncConfId, ComputerAgent serverAgent, boolean needServerInfo) throws Exception{
    	JSONObject syncObject = new JSONObject();
    	AgentSyncConfig syncConfig = agentSyncConfMap.get(syncConfId);
    	syncObject = syncConfig.getConfiguration(serverAgent);
    	if(needServerInfo){
    		updateAgentDetails(serverAgent, syncObject);
    	}
    	return syncObject;
    }
    
    /**
     * Caches the UID on the agent: if none is set yet, it reads the AUDAgentMSIDetails row whose
     * OBJECT_GUID matches, stores AGENT_UID on the agent and puts it in the payload; with no such
     * row, no AgentUID is added, and any exception is only printed.
     */
    public static void updateAgentDetails(ComputerAgent serverAgent , JSONObject syncObject){
    	 try{
	    	 	if(serverAgent.getServerUID() == null){
	    	 		DataObject dataObject = DataObjectUtill.getDataObject("AUDAgentMSIDetails","OBJECT_GUID", serverAgent.getServerObjectGuid(),0);
	    	 		if(!dataObject.isEmpty()){
	    	 			Row msiRow = dataObject.getRow("AUDAgentMSIDetails");
	    	 			Long agentUID = (Long) msiRow.get("AGENT_UID");
	    	 			serverAgent.setServerUID(agentUID);
	    	 			syncObject.put("AgentUID",serverAgent.getServerUID());
	    	 		}
	    		}else{
	    			syncObject.put("AgentUID",serverAgent.getServerUID());
	    		}
        }catch (Exception e) {
        	e.printStackTrace();
		}
    }

    /**
     * Returns, as a JSON string, how far event reading has got on the agent's machine. The table
     * is chosen by machine kind: AUDDCEventRead for a DC, AUDWorkGroupEventRead (matched on
     * MACHINE_GUID) for a workgroup machine, and AUDComputerEventRead otherwise. The DC check
     * comes first when both flags are set. On an exception, whatever has been built so far is
     * returned.
     */
    public static String getRecentEventTimeConf(ComputerAgent serverAgent) {
        JSONObject eventTimeObj = new JSONObject();
        boolean isDC = false;
        boolean isWG = false;
        Long objectValue=0L;
        boolean isRealTime = false;
        try {
            isDC = serverAgent.getServerIsDC();
            isWG = serverAgent.getServerIsWG();
            if (isDC) {
                Criteria crit = new Criteria(Column.getColumn("AUDDCEventRead", "OBJECT_GUID"), serverAgent.getServerObjectGuid(), 0);
                DataObject dataObj = CommonUtil.getPersistence().get("AUDDCEventRead", crit);
                String timeString = null;
                Row row = null;
                if (!dataObj.isEmpty()) {
                    row = dataObj.getRow("AUDDCEventRead");
                    JSONObject securityObject = new JSONObject();
                    if (row != null) {
                        // The stored time is treated as seconds: it is multiplied by 1000 to
                        // format it as a date, then divided back. For example, 5 becomes 5000 ms
                        // for the text field, while RECENT_EVENT_TIME_MILLIS still gets 5.
                        objectValue = (Long) row.get("RECENT_EVENT_TIME");
                        objectValue = objectValue*1000;
                        timeString = AgentTimeUtil.convertMillisToDate(objectValue);
                        securityObject.put("RECENT_EVENT_TIME", timeString);
                        securityObject.put("RECENT_EVENT_TIME_MILLIS", objectValue/1000L);
                        
                        objectValue  = (Long) row.get("EVENT_READ");
                        securityObject.put("RECORD_ID", objectValue);
                       
                        Integer eventFetchMode = (Integer) row.get("EVENT_FETCH_MODE");
                        // Fetch mode 3 is reported as IS_REAL_TIME "True", and it also sets
                        // isRealTime, which is passed to the non-security log step at the end.
                        if(eventFetchMode == 3)
                        {
                             securityObject.put("IS_REAL_TIME", "True");
                             isRealTime = true;
                        }
                        else
                        {
                             securityObject.put("IS_REAL_TIME",  "False");
                        }
                        
                        
                        eventTimeObj.put("Security", securityObject);
                    }

                }

            } else if (isWG) {
                // Workgroup rows are keyed by MACHINE_GUID, but they are matched against the
                // agent's object GUID, the same value the other two branches use.
                Criteria crit = new Criteria(Column.getColumn("AUDWorkGroupEventRead", "MACHINE_GUID"), serverAgent.getServerObjectGuid(), 0);
                DataObject dataObj = CommonUtil.getPersistence().get("AUDWorkGroupEventRead", crit);
                String timeString = null;
                Row row = null;
                if (!dataObj.isEmpty()) {
                    row = dataObj.getRow("AUDWorkGroupEventRead");
                    JSONObject securityObject = new JSONObject();
                    if (row != null) {
                        objectValue = (Long) row.get("RECENT_EVENT_TIME");
                        objectValue = objectValue*1000;
                        timeString = AgentTimeUtil.convertMillisToDate(objectValue);
                        securityObject.put("RECENT_EVENT_TIME", timeString);
                        securityObject.put("RECENT_EVENT_TIME_MILLIS", objectValue/1000L);
                        
                        objectValue  = (Long) row.get("EVENT_READ");
                        securityObject.put("RECORD_ID", objectValue);
                        
                        Integer eventFetchMode = (Integer) row.get("EVENT_FETCH_MODE");
                        if(eventFetchMode == 3)
                        {
                             securityObject.put("IS_REAL_TIME", "True");
                             isRealTime = true;
                        }
                        else
                        {
                             securityObject.put("IS_REAL_TIME",  "False");
                        }
                        
                        eventTimeObj.put("Security", securityObject);
                    }

                }

            } else {
                Criteria crit = new Criteria(Column.getColumn("AUDComputerEventRead", "OBJECT_GUID"), serverAgent.getServerObjectGuid(), 0);
                DataObject dataObj = CommonUtil.getPersistence().get("AUDComputerEventRead", crit);
                String timeString = null;
                Row row = null;
                if (!dataObj.isEmpty()) {
                    row = dataObj.getRow("AUDComputerEventRead");
                    JSONObject securityObject = new JSONObject();
                    if (row != null) {
                        objectValue = (Long) row.get("RECENT_EVENT_TIME");
                        objectValue = objectValue*1000;
                        timeString = AgentTimeUtil.convertMillisToDate(objectValue);
                        securityObject.put("RECENT_EVENT_TIME", timeString);
                        securityObject.put("RECENT_EVENT_TIME_MILLIS", objectValue/1000L);
                        
                        objectValue  = (Long) row.get("EVENT_READ");
                        securityObject.put("RECORD_ID", objectValue);
                        
                        Integer eventFetchMode = (Integer) row.get("EVENT_FETCH_MODE");
                        if(eventFetchMode == 3)
                        {
                             securityObject.put("IS_REAL_TIME", "True");
                             isRealTime = true;
                        }
                        else
                        {
                             securityObject.put("IS_REAL_TIME",  "False");
                        }
                        
                        eventTimeObj.put("Security", securityObject);
                    }

                }
            }
            
            // Runs for every machine kind, even when no row was found, in which case isRealTime is
            // still false; its results are added to the same eventTimeObj.
            AgentNonSecurityLog.getNonSecurityLogEventDetails(serverAgent, eventTimeObj, isRealTime);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return eventTimeObj.toString();
    }

    /**
     * Copies four server identity properties; any that is missing is put as null, which org.json
     * drops from the object.
     */
    public static void updateServerInfo(JSONObject serverObject) throws Exception {
        Properties properties = AgentInstallUninstallUtil.getServerPropertiesForAgent();
        serverObject.put("ServerName", properties.getProperty("SERVERNAME"));
        serverObject.put("ServerFQDN", properties.getProperty("SERVERFQDN"));
        serverObject.put("ServerIP", properties.getProperty("SERVERIP"));
        serverObject.put("NATServerName", properties.getProperty("NATSERVERNAME"));
    }

    /**
     * The agent-facing connector is fixed to HTTPS on the agent SSL port, whatever the web
     * server's SSL setting is.
     */
    private static void updateAgentConnectorInfo() throws Exception {
        serverProtocols.put("AgentProtocol","HTTPS");
        serverProtocols.put("AgentPort",Integer.toString(SDInstallUtil.getAgentSSLPort()));
    }
    
    /**
     * Sets NATProtocol to HTTPS by default and overwrites protocol and port only when NAT is
     * enabled, so NATPort exists only in that case; serverProtocols must already be non-null.
     */
    public static void updateNATInfo() throws Exception {
        serverProtocols.put("NATProtocol","HTTPS");
        if(AgentNATSetting.isNATEnabled){
            JSONObject natSetting = AgentNATSetting.getAgentNATSettings();
            serverProtocols.put("NATProtocol",natSetting.get("NAT_DEVICE_SERVER_PROTOCOL"));
            serverProtocols.put("NATPort",natSetting.get("NAT_DEVICE_SERVER_PORT"));
        }
    }

    private static void updateServerConnectorInfo() throws Exception {
        boolean enableSSL = ADSMPersUtil.checkSSL();
        if (enableSSL) {
            serverProtocols.put("Protocol", "HTTPS");
            Integer sslPort = SDInstallUtil.getSSLPort();
            // A result of -1 from getSSLPort makes the code derive the SSL port from the web
            // server port instead.
            if(sslPort==-1)
            {
                sslPort = SDInstallUtil.getSSLPortForWebServerPort(SDInstallUtil.getWebServerPort());
            }
            serverProtocols.put("Port", sslPort.toString());//No I18N   
        } else {
            serverProtocols.put("Protocol", "HTTP");//No I18N
            serverProtocols.put("Port", Integer.toString(SDInstallUtil.getWebServerPort()));//No I18N
        }
    }
    
    private static void updateInfo(JSONObject protocolConfig) {
		for (String keyName : protocolPropNames) {
			protocolConfig.put(keyName, serverProtocols.get(keyName));
		}
	}

    /**
     * Starts from a fresh Properties object so that keys from an earlier build (such as NATPort
     * after NAT is switched off) do not carry over; the three steps write separate keys.
     */
    private static void updateProtocolInformation() throws Exception {
        serverProtocols = new Properties();
        updateServerConnectorInfo();
        updateAgentConnectorInfo();
        updateNATInfo();
	}
    
    /**
     * Builds the settings lazily when the initializer failed or a reset left them null.
     */
    public static void updateAgentProtocolConfiguration(JSONObject protocolConfig) throws Exception {
		if(serverProtocols == null){
			updateProtocolInformation();
		}
		
		updateInfo(protocolConfig);
	}
    
    /**
     * If any step throws, the later steps are skipped and the exception is only printed;
     * serverProtocols may then stay null until updateAgentProtocolConfiguration rebuilds it.
     */
    public static void resetServerProtocolInfo() {
			try {
				serverProperties = null;
				serverProtocols = null;
				AgentInstallUninstallUtil.getServerPropertiesForAgent();
				updateProtocolInformation();
				// Records the protocol-configuration change with the current time before the sync
				// thread starts, so the agents are synced after the change is stored.
				AgentUtil.updateAgentConfigTableCommonConf(new ArrayList<>(),ManageAgentConfig.PROTOCOL_CONF,System.currentTimeMillis());
				Thread thread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						AgentSyncTaskUtil.synAgentConfiguration(ManageAgentConfig.PROTOCOL_CONF);
					}
				});
				// The push to agents runs on its own thread, so the caller returns without waiting
				// for it.
				thread.setName("natSettingSyncAgentThread");
				thread.start();
			} 
			catch (Exception ex) {
				ex.printStackTrace();
			}
	}
}
