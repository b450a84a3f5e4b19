/*
 * Reads and writes agent notification and communication settings kept as rows of the
 * AgentSystemParams table, keyed by PARAM_NAME. The getter fetches the fixed list of names, turns
 * each stored string into a boolean, number or label, and returns them under "agentSettings". The
 * setter writes supplied values into matching existing rows and persists them. It then copies the
 * same values into static fields on other agent classes, so running code sees them without a
 * restart. Reading an empty ORG_ACCESS_KEY generates, stores and publishes a new key as a side
 * effect.
 */
package com.adventnet.sym.adsm.auditing.server.agent.notify;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.AutoAddAgent;
import com.adventnet.sym.adsm.auditing.server.agent.config.AgentGeneralConfiguration;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallRetryUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallTaskUtil;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTaskUtil;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentStatusUpdate;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Holds no instance state: every field and worker method is static, so the instance from
 * getInstance adds nothing over calling the statics directly.
 */
public class AgentNotifySettings {
   
	/**
	 * The holder class is initialised only on the first getInstance call, so INSTANCE is built
	 * lazily, and JVM class initialisation builds it once even under concurrent first calls.
	 */
	private static class SingletonHolder {

		public static final AgentNotifySettings INSTANCE = new AgentNotifySettings();
	}

	public static AgentNotifySettings getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private AgentNotifySettings() {

	}

	private static Logger agentlogger = Logger.getLogger("AgentLogger");
	
    /**
     * Only these names are fetched by getAgentNotifySetting. Rows with other names in
     * AgentSystemParams are never returned, even if the setter wrote them.
     */
    private static String[] agentNotifyParams =
    {
    		"NEED_MAIL_ALERT_STATUS_SERVER",
    		"HTTP_ALERT_TIME_FOR_SERVER_MINS",
    		"HTTP_ALERT_TIME_SERVER_MIN_INTERVAL",
    		"NEED_MAIL_ALERT_STATUS_WS",
    		"HTTP_ALERT_TIME_FOR_WS_MINS",
    		"HTTP_ALERT_TIME_WS_MIN_INTERVAL",
    		"RETRY_TO_START_SERVICE",
    		"NO_OF_EVENTS_PER_REQUEST",
    		"MAX_EVENT_DATA_IN_GB",
    		"SUSPEND_HTTP_MAIL_ALERT_FOR_DELETED_SERVER",
    		"SUSPEND_HTTP_MAIL_ALERT_FOR_DISABLED_SERVER",
    		"AGENT_RETRY_JOB_COUNT",
            "NEED_INITIAL_PROFILE_FETCH_ALERT",
            "DISABLE_AUTO_RELOAD",
            "AUTO_ADD_SERVER_REALTIME_MODE",
            "VALIDATE_SSL_CERTIFICATE",
            "AUTO_CONFIGURE_ON_AGENT_INSTALL",
            "ORG_ACCESS_KEY",
            "ALLOW_NON_AUTH_AGENT_COMMUNICATION",
            "ALLOW_NON_AUTH_AGENT_INSTALL",
            "IS_AUTH_NEED_FOR_RECEIVE_DATA"
    };

    public static JSONObject getAgentNotifySetting () 
    {
    	
    	JSONObject resultJSON = new JSONObject();
    	DataObject subQueryDO = null;
    	try 
    	{
			// Selects every AgentSystemParams row whose PARAM_NAME is in agentNotifyParams.
			subQueryDO = DataObjectUtill.getDataObject("AgentSystemParams", "PARAM_NAME", agentNotifyParams, 8);
			
			// When no row matches, "agentSettings" is never added and the caller receives an empty
			// JSON object.
			if(!subQueryDO.isEmpty())
			{
				JSONObject agentSettingObject = new JSONObject();
				Iterator<Row> iterator = subQueryDO.getRows("AgentSystemParams");
				while(iterator.hasNext())
				{
					Row row = iterator.next();
					String paramName = (String) row.get("PARAM_NAME");
					if(paramName.equals("NEED_MAIL_ALERT_STATUS_SERVER"))
					{
						// Boolean.parseBoolean yields true only for "true" in any case, and false
						// for null or any other text, so a missing value reads as false.
						agentSettingObject.put(paramName,Boolean.parseBoolean((String)row.get("PARAM_VALUE")));
					}
					else if(paramName.equals("NEED_MAIL_ALERT_STATUS_WS"))
					{
						agentSettingObject.put(paramName,Boolean.parseBoolean((String)row.get("PARAM_VALUE")));
					}
					else if(paramName.equals("HTTP_ALERT_TIME_FOR_WS_MINS"))
					{
						// Integer division by 60 drops the remainder: a stored "150" is returned
						// as 2 and "59" as 0. The other three alert-time branches convert the same
						// way.
						agentSettingObject.put(paramName,Integer.parseInt((String)row.get("PARAM_VALUE"))/60);
					}
					else if(paramName.equals("HTTP_ALERT_TIME_FOR_SERVER_MINS"))
					{
						agentSettingObject.put(paramName,Integer.parseInt((String)row.get("PARAM_VALUE"))/60);
					}
					else if(paramName.equals("HTTP_ALERT_TIME_WS_MIN_INTERVAL"))
					{
						agentSettingObject.put(paramName,Integer.parseInt((String)row.get("PARAM_VALUE"))/60);
					}
					else if(paramName.equals("HTTP_ALERT_TIME_SERVER_MIN_INTERVAL"))
					{
						agentSettingObject.put(paramName,Integer.parseInt((String)row.get("PARAM_VALUE"))/60);
					}
					else if(paramName.equals("RETRY_TO_START_SERVICE"))
					{
						agentSettingObject.put(paramName,Boolean.parseBoolean((String)row.get("PARAM_VALUE")));
					}
					else if(paramName.equals("MAX_EVENT_DATA_IN_GB"))
					{
						// Integer.parseInt throws on null or non-numeric text. The outer catch
						// then abandons the whole loop, and the result has no "agentSettings" at
						// all rather than a partial set.
						agentSettingObject.put(paramName,Integer.parseInt((String)row.get("PARAM_VALUE")));
					}
					else if(paramName.equals("NO_OF_EVENTS_PER_REQUEST"))
					{
						agentSettingObject.put(paramName,Integer.parseInt((String)row.get("PARAM_VALUE")));
					}
					else if(paramName.equals("SUSPEND_HTTP_MAIL_ALERT_FOR_DELETED_SERVER"))
					{
						agentSettingObject.put(paramName,Boolean.parseBoolean((String)row.get("PARAM_VALUE")));
					}
					else if(paramName.equals("SUSPEND_HTTP_MAIL_ALERT_FOR_DISABLED_SERVER")||paramName.equals("VALIDATE_SSL_CERTIFICATE")||paramName.equals("AUTO_CONFIGURE_ON_AGENT_INSTALL"))
					{
						agentSettingObject.put(paramName,Boolean.parseBoolean((String)row.get("PARAM_VALUE")));
					}
					else if(paramName.equals("AGENT_RETRY_JOB_COUNT"))
					{
						agentSettingObject.put(paramName,Long.parseLong((String)row.get("PARAM_VALUE")));
					}
					else if(paramName.equals("NEED_INITIAL_PROFILE_FETCH_ALERT"))
					{
						agentSettingObject.put(paramName,Boolean.parseBoolean((String)row.get("PARAM_VALUE")));
					}
					else if(paramName.equals("DISABLE_AUTO_RELOAD"))
				        {
					        // Output uses a different key and the inverted value: a stored
					        // DISABLE_AUTO_RELOAD of "true" is returned as ENABLE_AUTO_RELOAD
					        // false.
					        agentSettingObject.put("ENABLE_AUTO_RELOAD",!Boolean.parseBoolean((String)row.get("PARAM_VALUE")));
                                        }
                                        else if(paramName.equals("AUTO_ADD_SERVER_REALTIME_MODE"))
                                        {
                                                // The stored boolean is returned as a mode label
                                                // string, not as a boolean.
                                                if(Boolean.parseBoolean((String)row.get("PARAM_VALUE"))) {
                                                    agentSettingObject.put("AUTO_ADD_SERVER_REALTIME_MODE", "REAL_TIME_MODE");
                                                } else {
                                                    agentSettingObject.put("AUTO_ADD_SERVER_REALTIME_MODE", "EVENT_FETCH_MODE");
                                                }
                                        }
                                        else if(paramName.equals("ORG_ACCESS_KEY"))
					{
					    String orgAccessKey = (String)row.get("PARAM_VALUE");
					    // Null or empty triggers generateOrgAccessKey, which writes a new key to
					    // the table. A read can therefore change stored state.
					    if(orgAccessKey == null || orgAccessKey.isEmpty()){
					      orgAccessKey = generateOrgAccessKey();
					    }
						agentSettingObject.put(paramName,orgAccessKey);
					}
					else if(paramName.equals("ALLOW_NON_AUTH_AGENT_COMMUNICATION")) {
						agentSettingObject.put(paramName,Boolean.parseBoolean((String)row.get("PARAM_VALUE")));
					  }
					else if(paramName.equals("ALLOW_NON_AUTH_AGENT_INSTALL")) {
						agentSettingObject.put(paramName,Boolean.parseBoolean((String)row.get("PARAM_VALUE")));
					  }
				        else if(paramName.equals("IS_AUTH_NEED_FOR_RECEIVE_DATA"))
					 { 
						 agentSettingObject.put(paramName,Boolean.parseBoolean((String)row.get("PARAM_VALUE")));
					 } 
					else
					{
						// Every name in agentNotifyParams has its own branch above, so this
						// raw-value fallback runs only for names outside that list.
						agentSettingObject.put(paramName,row.get("PARAM_VALUE"));
					}
				}
				resultJSON.put("agentSettings", agentSettingObject);
			}
		} catch (Exception ex) 
        {
			// The error is printed and swallowed. Because resultJSON is filled only after the
			// loop, any failure returns an empty object.
			ex.printStackTrace();
		}
    	
    	return resultJSON;
    }
	
    /**
     * Gets a key from AgentInstallTaskUtil.generateAgentUUID, saves it as ORG_ACCESS_KEY, then
     * assigns it to AgentStatusUpdate.orgAccessKey, so the stored and in-memory copies match.
     */
    public static String generateOrgAccessKey()
    {
        String orgAccessKey = AgentInstallTaskUtil.generateAgentUUID("ADAUDITPLUS");
        AgentUtil.setAgentSystemParams("ORG_ACCESS_KEY", orgAccessKey);
        AgentStatusUpdate.orgAccessKey = orgAccessKey;
        return orgAccessKey;
    }
    
	/**
	 * Map keys are parameter names. Only rows that already exist are updated: unknown names are
	 * not inserted. The returned JSON object is always empty, on success or failure.
	 */
	public static JSONObject setAgentNotifySetting (HashMap<String, Object>  agentNotifyMap) 
    {
		JSONObject resultJSON = new JSONObject();
		try 
		{
			// The key set is copied so it can be passed to the query as an array of names.
			List listofKeys = new ArrayList(agentNotifyMap.keySet());
			DataObject agentParamsObject = DataObjectUtill.getDataObject("AgentSystemParams", "PARAM_NAME", listofKeys.toArray(), 8);
			if(!agentParamsObject.isEmpty())
			{
				Iterator<Row> iterator = agentParamsObject.getRows("AgentSystemParams");
				while(iterator.hasNext())
				{
					Row row = iterator.next();
					// The map value is stored as given, with no unit or type conversion. The same
					// objects are later cast in updateAgentNotifyConstants.
					row.set("PARAM_VALUE", agentNotifyMap.get(row.get("PARAM_NAME")));
					agentParamsObject.updateRow(row);
				}
                // All changed rows are written in a single persistence update after the loop.
                CommonUtil.getPersistence().update(agentParamsObject);
                // Static fields are refreshed only after the database update returns without
                // throwing, and only when at least one row matched.
                updateAgentNotifyConstants(agentNotifyMap);
            }
		}catch (Exception ex) 
        {
			ex.printStackTrace();
		}
    	
    	return resultJSON;
    }
    
    /**
     * The casts expect Integer, Boolean, Long and String values. A value of another type, such as
     * the String "true" for a Boolean key, throws ClassCastException. That exception reaches the
     * caller's catch after the database has been updated, leaving the fields below it unchanged.
     */
    private static void updateAgentNotifyConstants(HashMap<String, Object>  agentNotifyMap){
    	agentlogger.info("Agent constants update started");
    	AgentSyncTaskUtil.httpAlertStatusServerMin = (Integer) agentNotifyMap.get("HTTP_ALERT_TIME_FOR_SERVER_MINS");
    	AgentSyncTaskUtil.needMailAlertStatusForServer = (Boolean) agentNotifyMap.get("NEED_MAIL_ALERT_STATUS_SERVER");
        AgentSyncTaskUtil.needInitialProfileFetchAlert = (Boolean) agentNotifyMap.get("NEED_INITIAL_PROFILE_FETCH_ALERT");
    	AgentStatusUpdate.httpAlertMinIntervalForSever = (Integer) agentNotifyMap.get("HTTP_ALERT_TIME_SERVER_MIN_INTERVAL");
    	AgentSyncTaskUtil.httpAlerStatusWSMin = (Integer) agentNotifyMap.get("HTTP_ALERT_TIME_FOR_WS_MINS");
    	AgentSyncTaskUtil.needMailAlertStatusForWS = (Boolean) agentNotifyMap.get("NEED_MAIL_ALERT_STATUS_WS");
    	AgentStatusUpdate.httpAlertMinIntervalForWS = (Integer) agentNotifyMap.get("HTTP_ALERT_TIME_WS_MIN_INTERVAL");
    	AgentStatusUpdate.suspendHTTPMailAlertDisabledServer = (Boolean) agentNotifyMap.get("SUSPEND_HTTP_MAIL_ALERT_FOR_DISABLED_SERVER");
    	AgentStatusUpdate.suspendHTTPMailAlertDeletedServer = (Boolean) agentNotifyMap.get("SUSPEND_HTTP_MAIL_ALERT_FOR_DELETED_SERVER");
        AgentStatusUpdate.orgAccessKey  = (String) agentNotifyMap.get("ORG_ACCESS_KEY");
    	AgentStatusUpdate.allowNonAuthAgentCommunication = (Boolean) agentNotifyMap.get("ALLOW_NON_AUTH_AGENT_COMMUNICATION");
    	AgentStatusUpdate.allowNonAuthAgentInstall = (Boolean) agentNotifyMap.get("ALLOW_NON_AUTH_AGENT_INSTALL");
    	// Unlike the other assignments, this value is read back through
    	// AgentUtil.getAgentSystemParams, not taken from the map.
    	AgentStatusUpdate.receiveDataAuthentication =
    	      Boolean.parseBoolean(AgentUtil.getAgentSystemParams("IS_AUTH_NEED_FOR_RECEIVE_DATA"));
    	AgentGeneralConfiguration.maxEventData = (Integer) agentNotifyMap.get("MAX_EVENT_DATA_IN_GB");
    	AgentGeneralConfiguration.noOfEventsPerRequest = (Integer) agentNotifyMap.get("NO_OF_EVENTS_PER_REQUEST");
    	AgentInstallRetryUtil.agentRetryJobCount = (Long) agentNotifyMap.get("AGENT_RETRY_JOB_COUNT");
    	// The raw DISABLE_AUTO_RELOAD value is stored here, whereas the getter reports its inverse
    	// as ENABLE_AUTO_RELOAD.
    	AgentUtil.disableAutoReload = (Boolean) agentNotifyMap.get("DISABLE_AUTO_RELOAD");
        // A Boolean is expected here, although the getter returns this key as a mode label string.
        // Passing that label back in throws ClassCastException.
        AutoAddAgent.autoAddServerWithRealtime = (Boolean) agentNotifyMap.get("AUTO_ADD_SERVER_REALTIME_MODE");
        AutoAddAgent.autoConfigureServer = (Boolean) agentNotifyMap.get("AUTO_CONFIGURE_ON_AGENT_INSTALL");
    	agentlogger.info("Agent constants update finished");
    	// This assignment comes after the "finished" log line, so that message appears even if
    	// this cast fails.
    	AgentStatusUpdate.retryToStartService = (Boolean) agentNotifyMap.get("RETRY_TO_START_SERVICE");
    }
    
}
