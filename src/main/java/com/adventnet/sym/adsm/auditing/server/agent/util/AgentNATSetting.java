/*
 * Reads, tests, saves and clears the NAT device settings that agents use to reach this server. The
 * settings are stored as agent system parameters. A static flag mirrors whether NAT is on: it is
 * loaded at class initialization and changed only by setAgentNATSettings. getAgentNATSettings
 * returns the five stored values, or blanks with an HTTPS default when NAT is off.
 * setAgentNATSettings probes the NAT address through the server-status servlet before saving
 * anything. After enabling or disabling NAT, it resets protocol info and updates the common Mac
 * agent configuration with the current time.
 */
package com.adventnet.sym.adsm.auditing.server.agent.util;

import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.config.AgentConfigurationUtil;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallUninstallUtil;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentConfig;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentConfigSyncByHTTP;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AgentNATSetting {

	private static Logger logger=Logger.getLogger(AgentNATSetting.class.getName());
	
	private static AdventNetResourceBundle rb=ResourceBundleMgr.getInstance().getBundle();

	/**
	 * Boolean.valueOf gives false when the parameter is missing or is anything other than "true"
	 * (case ignored).
	 */
	public static boolean isNATEnabled = false;
	/**
	 * The same five names are used both to read the stored values and to write them back through
	 * setAgentSystemParams.
	 */
	public static String[] paramList = { "IS_NAT_CONFIGURED", "NAT_DEVICE_SERVER_NAME", "NAT_DEVICE_SERVER_PORT",
			"NAT_DEVICE_SERVER_PROTOCOL", "NAT_DEVICE_SERVER_IP" };
	
	static {
		isNATEnabled = Boolean.valueOf(AgentUtil.getAgentSystemParams("IS_NAT_CONFIGURED"));
	}
	
	private static void fillNATSettings(JSONObject natSetting, String[] paramNames,
			HashMap<String, String> agentParamMap) {
		for (int i = 0; i < paramNames.length; i++) {
			natSetting.put(paramNames[i], agentParamMap.get(paramNames[i]));
		}
	}
	
	private static void fillEmptyNATSettings(JSONObject natSetting,String[] paramNames)
	{
		for (int i = 0; i < paramNames.length; i++) {
			natSetting.put(paramNames[i], "");
		}
	}
	public static JSONObject getAgentNATSettings() throws Exception {

		JSONObject natSetting = new JSONObject();
		HashMap<String, String> agentParamMap = AgentUtil.getAgentSystemParams(paramList);
		
		// A missing or non-"true" flag takes the else branch. There, all five keys become empty
		// strings, except the protocol, which defaults to HTTPS.
		if (Boolean.valueOf(agentParamMap.get("IS_NAT_CONFIGURED"))) {
			fillNATSettings(natSetting, paramList, agentParamMap);
			
		}
		else
		{ 
			fillEmptyNATSettings(natSetting, paramList);
			natSetting.put("NAT_DEVICE_SERVER_PROTOCOL", "HTTPS");
			
		}
		// Replaces the string value (or the empty string) with a Boolean, so callers always get a
		// JSON boolean for this key.
		natSetting.put("IS_NAT_CONFIGURED",Boolean.valueOf(agentParamMap.get("IS_NAT_CONFIGURED")));
		return natSetting;
	}


	/**
	 * Adds this server's own FQDN, a fixed HTTPS protocol and the configured agent port to the
	 * given object in place.
	 */
	public static void getServerDetails(JSONObject natSetting) throws Exception
	{
		Properties localServerProps = AgentInstallUninstallUtil.getLocalServerProperties();
		natSetting.put("ADAP_SERVER_IP",localServerProps.get("SERVERFQDN")); 
		natSetting.put("ADAP_SERVER_PROTOCOL","HTTPS"); 
		natSetting.put("ADAP_SERVER_PORT",AgentConfigurationUtil.serverProtocols.get("AgentPort"));
	}
	
	private static void setNATParams(HashMap<String,String> natParams,String serverName,String port,String protocol,String isNatConfigured)
	{
		 natParams.put("IS_NAT_CONFIGURED",isNatConfigured);
		 natParams.put("NAT_DEVICE_SERVER_NAME",serverName);
		 natParams.put("NAT_DEVICE_SERVER_PORT",port);
		 natParams.put("NAT_DEVICE_SERVER_PROTOCOL",protocol);
		 // The IP key receives the same value as the server name; no separate address is taken.
		 natParams.put("NAT_DEVICE_SERVER_IP",serverName);
	}
	
	
	private static String testNATAccessURL(String protocol,String serverName,String port) throws Exception{
		String serverAccessURL = protocol + "://" + serverName + ":" + port + "/servlet/ADSMServerStatus";
		return AgentConfigSyncByHTTP.getServerRunningStatus(serverAccessURL);
	}
	
	/**
	 * Returns JSON with "success" and "message". The message is a localized string or, for
	 * unexpected exceptions, the exception message. Only the save path with a running server and
	 * the disable path change stored state.
	 */
	public static JSONObject setAgentNATSettings(JSONObject natSettings) throws Exception {

		JSONObject resultantJson = new JSONObject();
		String message = null;
		try {
			if (natSettings.getBoolean("IS_NAT_CONFIGURED")) {
				String serverName = natSettings.getString("NAT_DEVICE_SERVER_NAME");
				String protocol = natSettings.getString("NAT_DEVICE_SERVER_PROTOCOL");
				String servletResponse = null;
				// getInt needs a numeric port. A missing or non-numeric value throws and ends in
				// the generic catch, and its message is returned.
				String port = String.valueOf(natSettings.getInt("NAT_DEVICE_SERVER_PORT"));
				
				// Test mode only probes and reports; nothing is stored and the flag is left
				// unchanged.
				if (natSettings.getBoolean("TEST_NAT_SETTING")) {
					servletResponse = testNATAccessURL(protocol,serverName,port); 
					if (servletResponse.equalsIgnoreCase("ADSMServerRunning")){
						resultantJson.put("success", true);
						message = rb.getString("adap_agent_nat_connection_established_successfully");
					}
					else{
					  resultantJson.put("success", false);
					  message = rb.getString("adap_agent_nat_connection_establishment_failed");
					}
				}
				else {
					// Save mode also probes first and stores the settings only when the reply
					// equals "ADSMServerRunning", case ignored.
					servletResponse = testNATAccessURL(protocol,serverName,port);
					if (servletResponse.equalsIgnoreCase("ADSMServerRunning")) {
						resultantJson.put("success", true);
						HashMap<String, String> natParams = new HashMap<String, String>();
						
						setNATParams(natParams, 
								     serverName, 
								     port, 
								     protocol,
								     "true");
						
						AgentUtil.setAgentSystemParams(natParams, paramList);
						message = rb.getString("adap_agent_nat_configured_successfully");
						
						// The flag is set only after the parameters have been persisted, so a
						// failed write leaves it unchanged.
						isNATEnabled= true;
						
						AgentConfigurationUtil.resetServerProtocolInfo();
						AgentUtil.updateAgentConfigTableCommonConf(new ArrayList<>(),
								ManageAgentConfig.MAC_GENERAL_CONF, System.currentTimeMillis());
					}
					else {
						resultantJson.put("success", false);
						message = rb.getString("adap_agent_nat_configuration_failed");
					}
				}
			}

			else
			{
				// Disabling needs no probe. Only IS_NAT_CONFIGURED is rewritten to "false", so the
				// stored device name, port and protocol remain, though getAgentNATSettings hides
				// them while the flag is false.
				isNATEnabled = false;
				AgentConfigurationUtil.resetServerProtocolInfo();
				AgentUtil.updateAgentConfigTableCommonConf(new ArrayList<>(), ManageAgentConfig.MAC_GENERAL_CONF,
						System.currentTimeMillis());
				
				resultantJson.put("success", true);
				
				AgentUtil.setAgentSystemParams("IS_NAT_CONFIGURED","false");
				
				message = rb.getString("adap_agent_nat_removed_successfully");
			}
			
		}
		catch (UnknownHostException unException) {
			unException.printStackTrace();
			resultantJson.put("success", false);
			message = rb.getString("adap.CloudAuditConfigHandler.Unable_Connect_Server");
		}
		catch (Exception ex) {
			ex.printStackTrace();
			resultantJson.put("success", false);
			message = ex.getMessage();

		}
		// Both branches and both catches reach this line, so the result always carries a "message"
		// key next to "success".
		resultantJson.put("message", message);
		return resultantJson;
	}
}
