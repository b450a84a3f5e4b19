/*
 * Answers two HTTP requests from agents through a holder-class singleton, each gated by header
 * credentials. getServerInfo returns protocol and server settings when the AgentAuthID header
 * matches the ID stored for the agent's GUID, or when that header is missing and non-authenticated
 * agents are allowed. getProfilesForAgent applies the same pattern to OrgAccessKey. It then
 * resolves or creates the agent's server record, marks it installed and running, and builds one
 * JSON reply from several sync configurations chosen by build number and machine type. Its finally
 * block refreshes the computer's details once a server name was recorded, even if building the
 * reply failed.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.agent;

import com.adventnet.sym.adsm.auditing.server.agent.ADAPAgentConstants;
import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.config.AgentConfigurationUtil;
import com.adventnet.sym.adsm.auditing.server.agent.config.AgentFileShareConfiguration;
import com.adventnet.sym.adsm.auditing.server.agent.rpc.SyncAgent;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTaskUtil;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentStatusUpdate;
import com.adventnet.sym.adsm.auditing.server.eventcollection.realtime.RealTimeEventController;
import com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.SMClientAgentHandler;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportProfileAgentHandler {
	private static Logger logger = Logger.getLogger("AgentLogger");

	/**
	 * The JVM initializes this class on the first getInstance call, giving lazy, thread-safe
	 * creation without explicit locking.
	 */
	private static class SingletonHolder {

		public static final ReportProfileAgentHandler INSTANCE = new ReportProfileAgentHandler();
	}

	public static ReportProfileAgentHandler getInstance() {

		return SingletonHolder.INSTANCE;
	}
	
	public void getServerInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
		boolean isDC = false;
		boolean isWG = false;
		JSONObject protocolConfig = new JSONObject(); 
		try {
			String objectGuid = request.getHeader("AgentGuid");
			// The flag is true when the AgentAuthID header is absent.
			boolean AgentAuthenticationIDPresent = request.getHeader("AgentAuthID")==null;;
			if(AgentAuthenticationIDPresent){
				logger.log(Level.FINE, "Machine {0} :: {1}  => Serverinfo => non-auth agent", new Object[] { request.getHeader("AgentName"), request.getHeader("DomainName") });
			}
			
			// Two cases pass. One is a missing header while allowNonAuthAgentCommunication is set.
			// The other is a header equal to the stored ID for AgentGuid, where an unknown GUID
			// compares against "0", so a header of "abc" for an unregistered GUID fails.
			if((AgentAuthenticationIDPresent && AgentStatusUpdate.allowNonAuthAgentCommunication)
				||(!AgentAuthenticationIDPresent && request.getHeader("AgentAuthID").equals(ComputerAgentUtil.agentUUID.getOrDefault(objectGuid, "0")))){
				AgentConfigurationUtil.updateAgentProtocolConfiguration(protocolConfig);
				AgentConfigurationUtil.updateServerInfo(protocolConfig);
			} else {
				logger.log(Level.FINE, "Machine {0} :: {1}  => Serverinfo => failed", new Object[] { request.getHeader("AgentName"), request.getHeader("DomainName") });
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A reply is always written; a rejected or failed request gets "{}".
		JsonResponse.getInstance().sendResponse(response, protocolConfig.toString());
	}
	
	public void getProfilesForAgent(HttpServletRequest request, HttpServletResponse response) throws Exception {
		boolean isDC = false;
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		boolean isWG = false;
		String serverName = "";
		String domainName = "";
		boolean manualInstall = false;
		// 7003 is the build assumed when the Build header is absent.
		int build_num = 7003;
		try {
			// A non-numeric Build header throws here and is caught below, so no reply body is
			// sent.
			build_num = (request.getHeader("Build") != null) ? Integer.parseInt(request.getHeader("Build")): 7003;
			ComputerAgent serverAgent = null;
			String objectGuid = request.getHeader("AgentGuid");
			// A missing OrgAccessKey header marks the agent as non-authenticated.
			Boolean isNonAuthAgent = (request.getHeader("OrgAccessKey") == null);
			if(isNonAuthAgent){
				logger.log(Level.INFO, "Machine {0} :: {1}  => Profile fetch => non-auth agent", new Object[] { request.getHeader("AgentName"), request.getHeader("DomainName") });
			}
			if((isNonAuthAgent && AgentStatusUpdate.allowNonAuthAgentCommunication)||(!isNonAuthAgent && request.getHeader("OrgAccessKey").equals(AgentStatusUpdate.orgAccessKey))){
				logger.log(Level.INFO, "Requesting agent to get profiles from server :: agenntServerName  :: {0}", request.getHeader("AgentName"));
				// The manual-install path needs no AgentGuid and an AgentInstalledManually header
				// exactly equal to "True".
				if(objectGuid == null && request.getHeader("AgentInstalledManually") != null && request.getHeader("AgentInstalledManually").equals("True")) {
					// Agent installed manually - create the server from the fields sent by the agent
					logger.log(Level.INFO, "Agent manually installed in the server :: {0} ", request.getHeader("AgentName"));
					String serverDNSName = request.getHeader("AgentDNSName");
					if(serverDNSName == null){
						serverDNSName = request.getHeader("AgentName");
					}
					String serverDomainName = request.getHeader("DomainName");
					if(serverDomainName.isEmpty()){
						serverDomainName = "WorkGroup";
					}
					String build_number = (request.getHeader("Build") != null) ? request.getHeader("Build") : "7003";
					serverAgent = ComputerAgentUtil.getServerAgentObject(request.getHeader("AgentName"), serverDomainName, true, serverDNSName, build_number, rb);
					manualInstall = true;
				} else {
					Long machineType = Long.parseLong(request.getHeader("MachineType"));
					// Bit 1 or bit 2 marks a domain controller: MachineType 2 or 3 gives isDC
					// true, 4 gives false.
					if (((machineType & 1) == 1) || (machineType & 2) == 2) {
						isDC = true;
					}
					// "WorkGroup" in any case, or an empty domain, counts as a workgroup machine.
					if (request.getHeader("DomainName").equalsIgnoreCase("WorkGroup") || request.getHeader("DomainName").isEmpty()) {
						isWG = true;
					}
					serverAgent = ComputerAgentUtil.getServerAgent(objectGuid, isDC, isWG, "guid");
				}
				// The reply below is built and sent only for a resolved server with an ID.
				// Otherwise the request ends with no body.
				if(serverAgent != null && serverAgent.getServerId() != null) {
					serverName = serverAgent.getServerName();
					domainName = serverAgent.getServerDomainName();
					AgentStatusUpdate.updateInstallationStatus(serverAgent, "installAgent", true);
					AgentStatusUpdate.getInstance().updateAgentStatus(serverAgent, true, false);
					if(manualInstall && serverAgent.getServerIsDC()) {
						Integer fetchmode = AgentUtil.getFetchMode(serverAgent);
						// For a manually installed domain controller in fetch mode 3, the
						// real-time controller keyed "dc" + server ID is stopped, e.g. "dc42" for
						// server 42.
						if(fetchmode == 3) {
							RealTimeEventController.getInstance().stop("dc"+serverAgent.getServerId().toString(), true);
						}
					}
					SMClientAgentHandler.enableSMOnAgentInstall(serverAgent.getServerObjectGuid(), serverAgent.getServerIsDC());
					JSONObject resultantJson = new JSONObject();
					JSONObject excludeConf = AgentConfigurationUtil.getAgentSyncConfiguration(SyncAgent.agentNotificationID.EXCLUDE_CONF, serverAgent, false);
					resultantJson.put("ExcludeConf", excludeConf.toString());
					JSONObject parserConf = AgentConfigurationUtil.getAgentSyncConfiguration(SyncAgent.agentNotificationID.PARSER_CONF, serverAgent, false);
					resultantJson.put("parserConf", parserConf.toString());
					JSONObject generalConf = AgentConfigurationUtil.getAgentSyncConfiguration(SyncAgent.agentNotificationID.GENERAL_CONF, serverAgent, true);
					// Newer agents get extra fields by build number. Build 7003 gets neither
					// block, 7100 gets AgentAuthID only, and 7300 gets both the product fields and
					// AgentAuthID.
					if(build_num > 7250){
						generalConf.put("ProductName",ADAPAgentConstants.pgm_PRODUCT_NAME);
						generalConf.put("HelpLink",ADAPAgentConstants.pgm_HELP_LINK);
						generalConf.put("URLInfoAbout",ADAPAgentConstants.pgm_SUPPORT_LINK);
						generalConf.put("Comments",ADAPAgentConstants.pgm_COMMENT);
					}
					if(build_num >= 7060) {
						generalConf.put("AgentAuthID", ComputerAgentUtil.getAgentUUID(serverAgent.getServerObjectGuid()));
						
					}
					resultantJson.put("GeneralConf", generalConf.toString());
					String timeConf = AgentConfigurationUtil.getRecentEventTimeConf(serverAgent);
					resultantJson.put("recentEventTimeConf", timeConf);
					JSONObject scheduleTimeConf = AgentConfigurationUtil.getAgentSyncConfiguration(SyncAgent.agentNotificationID.SCHEDULE_TIME_CONF,serverAgent, false);
					resultantJson.put("scheduleTimeConf", scheduleTimeConf.toString());
					JSONObject protocolConf = AgentConfigurationUtil.getAgentSyncConfiguration(SyncAgent.agentNotificationID.PROTOCOL_CONF, serverAgent, false);
					resultantJson.put("protocolConf", protocolConf.toString());
					// The machine type here comes from the stored server record, not from the
					// MachineType header.
					Long machineType = Long.valueOf(serverAgent.getServerMachineType());
					JSONObject fileShareConf = null;
					// The cluster configuration takes priority. The 4/8 file-share configuration
					// is consulted only when the 64/128 check fails.
					if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(64L, 128L))) {
						fileShareConf = AgentFileShareConfiguration.getClusterConfiguration(AgentSyncTaskUtil.getClusterCapList(serverAgent));
					} else if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4L, 8L))) {
						fileShareConf = AgentConfigurationUtil.getAgentSyncConfiguration(SyncAgent.agentNotificationID.GET_FILE_SHARES_FINAL_PATH, serverAgent, false);
					}
					// For type 16384, the FIM entries are appended to any existing SHARES array,
					// or become the only SHARES when no file-share configuration was chosen.
					if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(16384L))) {
						JSONArray fimConf = AgentFileShareConfiguration.getFIMConfiguration(serverAgent);
						if(fileShareConf != null) {
							// The existing shares come first and the FIM entries follow. The array
							// is rebuilt from the merged list and put back under the same key.
							JSONArray shares = (JSONArray) fileShareConf.remove("SHARES");
							List<Object> list = shares.toList();
							list.addAll(fimConf.toList());
							fileShareConf.put("SHARES", new JSONArray(list));
						} else {
							fileShareConf = new JSONObject().put("SHARES", fimConf);
						}
					}
					// FileShareConf is left out of the reply when no machine-type rule produced
					// one.
					if(fileShareConf != null) {
						resultantJson.put("FileShareConf", fileShareConf.toString());
					}
					resultantJson.put("success", true);
					resultantJson.put("message", "Successfully profiled updated");
					JsonResponse.getInstance().sendResponse(response, resultantJson.toString());
				}
			} else {
				// A rejected credential is only logged; no response body is written.
				logger.log(Level.INFO, "Machine {0} ::  {1} => Profile fetch => failed", new Object[] { request.getHeader("AgentName"), request.getHeader("DomainName") });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// serverName is set only after a server was resolved, so computer details are
				// refreshed only for a known machine, and any error there is printed and ignored.
				if(!serverName.equals("")){
					EventDataUtil.getComputerDetails(domainName, serverName);
				}
			} catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

}
