/*
 * Returns only the shared protocol and server info settings for an agent; unlike the other
 * configurations, exceptions from these helpers reach the caller.
 */
package com.adventnet.sym.adsm.auditing.server.agent.config;

import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;

import org.json.JSONObject;

public class AgentProtocolConfiguration implements AgentSyncConfig {

	@Override
	public JSONObject getConfiguration(final ComputerAgent serverAgent) throws Exception {
		JSONObject protocolObject=new JSONObject();
		AgentConfigurationUtil.updateAgentProtocolConfiguration(protocolObject);
		AgentConfigurationUtil.updateServerInfo(protocolObject);
		return protocolObject;
	}

}
