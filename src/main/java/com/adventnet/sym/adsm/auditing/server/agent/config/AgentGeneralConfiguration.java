/*
 * Builds the general configuration JSON sent to a computer agent. It combines the agent's identity
 * and role fields, system parameters, features gated by the agent's build number, non-security log
 * names, an enabled flag and an event bit mask. getConfiguration fills one JSONObject in a fixed
 * order: first updateGeneralConfiguration, which itself ends with updateLogNames and
 * updateEnableStatus, then the shared protocol and server info helpers, the event flag mask, and
 * session monitoring parameters. Any exception stops the remaining steps, and the partly filled
 * object is still returned.
 */
package com.adventnet.sym.adsm.auditing.server.agent.config;

import com.adventnet.sym.adsm.auditing.server.AuditEventAPI;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.nonsecuritylog.AgentNonSecurityLog;
import com.adventnet.sym.adsm.auditing.server.serviceAuditing.ServiceHandler;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.core.ClientIPConstants;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.SMSettingConstants;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatCommonUtil;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;

import org.json.JSONObject;

public class AgentGeneralConfiguration implements AgentSyncConfig {
	
	/**
	 * Bit values summed into EnabledEventConfig; each is a distinct power of two, so adding them
	 * never collides.
	 */
	private static int ntlmEnabled = 1;
	private static int kerberosTicketReqEnabled = 2;
	private static int evnt4648Enabled = 4;
	private static int accountLogoffEnabled = 8;
	private static boolean needToUpgradeAgent = Boolean.parseBoolean(AgentUtil.getAgentSystemParams("NEED_TO_UPGRADE_AGENT"));
	private static boolean updateAgentBuildNumber = Boolean.parseBoolean(AgentUtil.getAgentSystemParams("UPDATE_BUILD_NUMBER_IN_RPC"));
	/**
	 * Read and parsed once when the class loads, so later changes to these system parameters are
	 * not seen by this class while it stays loaded.
	 */
	public static Integer maxEventData = Integer.parseInt(AgentUtil.getAgentSystemParams("MAX_EVENT_DATA_IN_GB"));
	public static Integer noOfEventsPerRequest = Integer.parseInt(AgentUtil.getAgentSystemParams("NO_OF_EVENTS_PER_REQUEST"));

	private void updateGeneralConfiguration(final JSONObject generalConfObj,final ComputerAgent serverAgent) {
		generalConfObj.put("MachineType", ComputerAgentUtil.getMachineType(serverAgent));
		generalConfObj.put("AgentGuid", serverAgent.getServerObjectGuid());
		generalConfObj.put("AgentId", serverAgent.getServerId());
		generalConfObj.put("AgentName", serverAgent.getServerName());
		generalConfObj.put("DomainName", serverAgent.getServerDomainName());
		generalConfObj.put("ServerId", serverAgent.getServerId());
		generalConfObj.put("IsPDC", serverAgent.getServerIsPDC());
		generalConfObj.put("IsGPOWatcher", serverAgent.getServerIsGPOWatcher());
		generalConfObj.put("MaxEventDataSize", maxEventData);
		generalConfObj.put("NoOfEventsPerRequest", noOfEventsPerRequest);
		generalConfObj.put("LogFileId", serverAgent.getNonSecurityLogId());
		generalConfObj.put("replaceVolumePath", Boolean.parseBoolean(ADSMPersUtil.getFileSyMParameter("IS_REPLACE_VOLUMEPATH")));
		generalConfObj.put("IsPrintListener", serverAgent.getIsPrintListener());
		// The build number gates newer keys: builds from 7060 get AgentAuthID, and builds from
		// 7200 also get EventIdTable. An agent with no stored build counts as 7000 and gets
		// neither.
		int agentBuildNumber = AgentSyncConfig.getAgentBuildNumber(serverAgent.getServerObjectGuid());
			if(agentBuildNumber >= 7060) {
				generalConfObj.put("AgentAuthID", ComputerAgentUtil.getAgentUUID(serverAgent.getServerObjectGuid()));
			}
			generalConfObj.put("IsThreatEnabled", ThreatCommonUtil.isThreatEnabled);
		if(agentBuildNumber >= 7200){
			generalConfObj.put("EventIdTable", AuditEventAPI.eventIdTable);
		}
		// ServiceMonitor falls back to 0 when no failure interval is configured, so the key is
		// always present once this line is reached.
		if(ServiceHandler.getFailureTime().has("FailureInterval")) {
			generalConfObj.put("ServiceMonitor", ServiceHandler.getFailureTime().get("FailureInterval"));
		}
		else {
			generalConfObj.put("ServiceMonitor", 0);
		}
		updateLogNames(generalConfObj, serverAgent);
		updateEnableStatus(generalConfObj, serverAgent);
		
	}
	
	/**
	 * Writes IS_ENABLED as lowercase "true"/"false" strings, while AgentServerConfiguration writes
	 * "True"/"False" for the same test.
	 */
	private void updateEnableStatus(final JSONObject generalConfObj,final ComputerAgent serverAgent){
		final boolean isEnabled = AgentServerConfiguration.isServerEnabled(serverAgent);
		if (isEnabled) {
			generalConfObj.put("IS_ENABLED", "true");
		}
		else{
			generalConfObj.put("IS_ENABLED", "false");
		}
	}
	
	private void updateLogNames(final JSONObject generalConfObj,final ComputerAgent serverAgent) {
		JSONObject nonSecurityLogObject = AgentNonSecurityLog.getNonSecurityLogNames(serverAgent);
		// org.json's get throws when NonSecurityLogNames is absent, which ends
		// updateGeneralConfiguration before IS_ENABLED is written.
		generalConfObj.put("NonSecurityLogs", nonSecurityLogObject.get("NonSecurityLogNames"));
	}
	
	@Override
	public JSONObject getConfiguration(final ComputerAgent serverAgent)  {
		 JSONObject generalConfObj=new JSONObject();
		 try {
			 updateGeneralConfiguration(generalConfObj, serverAgent);
			 AgentConfigurationUtil.updateAgentProtocolConfiguration(generalConfObj);
			 AgentConfigurationUtil.updateServerInfo(generalConfObj);
			 enableDisableEventsConfig(generalConfObj);
			 SMSettingConstants.updateSMParams(serverAgent, generalConfObj);
		 }
		 catch (Exception exp) {
			 exp.printStackTrace();
		 }
		 return generalConfObj;
	 }
	
	/**
	 * Sums the flag values for each enabled feature; for example, NTLM and 4648 enabled with the
	 * rest off gives 1 + 4 = 5. The account-logoff flag is added only when the Lucene indexer is
	 * off and client IP updating is on. An exception leaves EnabledEventConfig unset without
	 * failing the caller.
	 */
	private static void enableDisableEventsConfig(JSONObject generalConfObj) {
		try
		{
			boolean isEventsEnabled = AuditEventAPI.isEventsEnabled(new Long[]{4769L,4672L});
			boolean isNTLMEnabled = AuditEventAPI.isEventsEnabled(new Long[]{680L,4776L});
			boolean is4648Enabled = ADSMPersUtil.getSyMParameter("READ_4648_EVENT").equalsIgnoreCase("true");
			int auditEVentFlag = 0;
			auditEVentFlag = isNTLMEnabled ? auditEVentFlag +  ntlmEnabled : auditEVentFlag;
			auditEVentFlag = isEventsEnabled ? auditEVentFlag + kerberosTicketReqEnabled :auditEVentFlag;
			auditEVentFlag = is4648Enabled ?  auditEVentFlag + evnt4648Enabled : auditEVentFlag;
			auditEVentFlag = !ClientIPConstants.useLuceneIndexer && ClientIPConstants.clientIpUpdateStatus ?  auditEVentFlag + accountLogoffEnabled :auditEVentFlag; 
			generalConfObj.put("EnabledEventConfig",auditEVentFlag);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

}
