/*
 * Builds the JSON configuration sent to a macOS computer agent. getConfiguration fills one
 * JSONObject in a fixed order: agent identity and class-wide sync settings, then protocol and
 * server details from AgentConfigurationUtil, then the fetch mode from the AUDComputerEventRead
 * row matching the agent's object GUID, then agent details. Every helper writes into the same
 * object, so a failure at any step leaves only the keys written before it.
 */
package com.adventnet.sym.adsm.auditing.server.agent.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import org.json.JSONObject;

public class MACGeneralConfiguration implements AgentSyncConfig
{
	/**
	 * Both values are read once, when the class loads. A missing or non-numeric parameter makes
	 * Integer.parseInt throw, and the class then fails to initialize.
	 */
	static public Integer syncTime = Integer.parseInt(AgentUtil.getAgentSystemParams("MAC_SYNC_TIME_IN_SEC"));
	static public String  eventsToRead = AgentUtil.getAgentSystemParams("MAC_EVENTS_TO_READ");

	public JSONObject getConfiguration(ComputerAgent serverAgent) throws Exception
	{
		JSONObject generalConfObj = new JSONObject();
		try
		{
			updateGeneralConfiguration(generalConfObj, serverAgent);
			AgentConfigurationUtil.updateAgentProtocolConfiguration(generalConfObj);
			AgentConfigurationUtil.updateServerInfo(generalConfObj);
			updateFetchMode(generalConfObj, serverAgent);
			AgentConfigurationUtil.updateAgentDetails(serverAgent, generalConfObj);
		}
		catch(Exception e)
		{
			// Any exception is only printed, so callers always get a JSONObject back, which may be
			// partly filled.
			e.printStackTrace();
		}
		return generalConfObj;
	}

	private void updateFetchMode(JSONObject generalConfObj, ComputerAgent serverAgent)
	{
		Criteria crit = new Criteria(Column.getColumn("AUDComputerEventRead", "OBJECT_GUID"), serverAgent.getServerObjectGuid(), 0);
		try
		{
			DataObject dataObj = CommonUtil.getPersistence().get("AUDComputerEventRead", crit);
			Row row = dataObj.getRow("AUDComputerEventRead");
			// A null EVENT_FETCH_MODE makes the unboxing comparison throw NullPointerException.
			// That exception is not caught here and falls through to getConfiguration's handler.
			// Only mode 3 yields "True".
			Integer eventFetchMode = (Integer)row.get("EVENT_FETCH_MODE");
			if(eventFetchMode == 3)
			{
				generalConfObj.put("IsRealTime", "True");
			}
			else
			{
				generalConfObj.put("IsRealTime", "False");
			}
			// TIME_PERIOD is multiplied by 60, so a stored 5 is sent as 300. The column must hold
			// a Long for the cast to work.
			generalConfObj.put("FetchInterval", ((Long)row.get("TIME_PERIOD"))*60);
		}
		catch (DataAccessException e)
		{
			e.printStackTrace();
		}
	}

	private void updateGeneralConfiguration(JSONObject generalConfObj, ComputerAgent serverAgent)
	{
		generalConfObj.put("AgentGuid", serverAgent.getServerObjectGuid());
		// AgentId and ServerId below both carry getServerId.
		generalConfObj.put("AgentId", serverAgent.getServerId());
		generalConfObj.put("AgentName", serverAgent.getServerName());
		generalConfObj.put("DomainName", serverAgent.getServerDomainName());
		generalConfObj.put("ServerId", serverAgent.getServerId());
		generalConfObj.put("AgentDNSName", serverAgent.getServerDnsName());
		generalConfObj.put("DomainID", serverAgent.getDomainId());
		generalConfObj.put("AgentUID", serverAgent.getServerUID());
		generalConfObj.put("MaxEventDataSize", AgentGeneralConfiguration.maxEventData);
		generalConfObj.put("MachineType", serverAgent.getServerMachineType());
		generalConfObj.put("NumberofEventsPerRequest", AgentGeneralConfiguration.noOfEventsPerRequest);
		generalConfObj.put("SMStatus", "Not supported for macOS");
		generalConfObj.put("SyncTime", syncTime);
		updateEnableStatus(generalConfObj, serverAgent);
		updateLogNames(generalConfObj, serverAgent);
	}	

	private void updateEnableStatus(JSONObject generalConfObj, ComputerAgent serverAgent)
	{
		boolean isEnabled = AgentServerConfiguration.isServerEnabled(serverAgent);
		if(isEnabled)
		{
			// Sent as the lowercase strings "true" and "false", while IsRealTime uses "True" and
			// "False".
			generalConfObj.put("isEnabled", "true");
		}
		else
		{
			generalConfObj.put("isEnabled", "false");
		}
	}

	private void updateLogNames(JSONObject generalConfObj, ComputerAgent serverAgent)
	{
		// The agent argument is not used, so every macOS agent receives the same class-wide value.
		generalConfObj.put("EventsToRead", eventsToRead);
	}
}
