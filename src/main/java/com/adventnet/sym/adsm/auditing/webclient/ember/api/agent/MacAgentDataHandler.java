/*
 * Serves two HTTP endpoints for macOS agents through a lazily created singleton. syncmacdata reads
 * a JSON body and identifies the agent in one of two ways: by its GUID checked against
 * AgentAuthID, or, for a manual install, by the OrgAccessKey header and the name fields. It then
 * records installation, running status and the reported properties, and loads the Mac general
 * configuration. Agent sync and communication times are stamped, and the configuration is written
 * back, from the finally block, so both happen even when an earlier step throws. downloadMacZip
 * asks MacOsAccessUtil to build the agent archive and streams it as a zip attachment.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.agent;

import com.adventnet.sym.adsm.auditing.server.agent.AgentStatus;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.config.AgentConfigurationUtil;
import com.adventnet.sym.adsm.auditing.server.agent.macos.access.MacOsAccessUtil;
import com.adventnet.sym.adsm.auditing.server.agent.macos.access.MacOsConstants;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentConfig;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentProprty;
import com.adventnet.sym.adsm.auditing.server.agent.rpc.SyncAgent;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentCommunicationUtil;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTaskUtil;
import com.adventnet.sym.adsm.auditing.server.agent.util.AgentStatusUpdate;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSEventParser;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class MacAgentDataHandler {
	
	/**
	 * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
	 * object to other threads.
	 */
	private static volatile MacAgentDataHandler instance=null;
	
	/**
	 * The outer null test skips the lock once the instance exists. The inner test stops two
	 * threads that both saw null from creating two objects.
	 */
	public static MacAgentDataHandler getInstance(){
		if(instance==null){
			synchronized(MacAgentDataHandler.class){
				if(instance==null){
					instance=new MacAgentDataHandler();
				}
			}
		}
		return instance;
	}
	
	private static Logger logger = Logger.getLogger("AgentLogger");
	
	public void syncmacdata(HttpServletRequest request, HttpServletResponse response){
		JSONObject resultantJson = new JSONObject();
		ComputerAgent serverAgent = null;
		boolean manualInstall = false;
		JSONObject macConf=new JSONObject();
		try {
			InputStream in = null;
			in = request.getInputStream();
			String body = null;
			body = IOUtils.toString(in);
			Object eventObject = body;
			JSONObject configData = new JSONObject(body);	
			// A missing or empty AgentGuid sends the request down the manual-install branch.
			String objectGuid = configData.has("AgentGuid") ? configData.getString("AgentGuid") : null;
			if(objectGuid != null && !objectGuid.isEmpty()) {
				serverAgent = ComputerAgentUtil.getServerAgent(objectGuid, false, false, "guid");
				// The timestamp is sent in seconds, and appending "000" turns it into
				// milliseconds: "1700000000" becomes 1700000000000 before formatting.
				logger.log(Level.INFO, "Agent=> {0} read Events Upto=> {1}", new Object[]{serverAgent.getServerName(), configData.has("TimestampOfLastEvent")?TimeUtil.formatDefaultTimeZoneDate(Long.parseLong(configData.get("TimestampOfLastEvent").toString()+"000")):0});
        		// The request is rejected unless AgentAuthID equals the ID stored for this GUID. A
        		// GUID with no stored ID compares against "0".
        		if(!configData.has("AgentAuthID") || (configData.has("AgentAuthID") && !configData.getString("AgentAuthID").equals(ComputerAgentUtil.agentUUID.getOrDefault(objectGuid, "0")))) {
					throw new Exception("AgentAuthID is null or mismatched");
				}
			}else {
				// Agent installed manually - create the server from the fields sent by the agent
				logger.log(Level.INFO, "Agent manually installed in the server :: {0} ", configData.getString("AgentName"));
				// A manual install has no GUID to check, so the OrgAccessKey header must match the
				// server's key instead.
				if(request.getHeader("OrgAccessKey") == null || !request.getHeader("OrgAccessKey").equals(AgentStatusUpdate.orgAccessKey)){
					throw new Exception("OrgAccessKey is null or mismatched");
				} else {
					// Falls back to AgentName when no DNS name is sent.
					String serverDNSName = configData.has("AgentDNSName")?configData.getString("AgentDNSName"):null;
					if(serverDNSName == null){
						serverDNSName = configData.getString("AgentName");
					}
					String serverDomainName = configData.getString("DomainName");
					// An empty domain is recorded as the workgroup "WorkGroup".
					if(serverDomainName.isEmpty()){
						serverDomainName = "WorkGroup";
					}
		        	AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request); 
		        	serverAgent = ComputerAgentUtil.getServerMacAgentObject(configData.getString("AgentName") , serverDomainName, true, serverDNSName, rb);
		        	manualInstall = true;
				}
			}
			// Status updates and configuration happen only for a resolved server with an ID.
			// Otherwise macConf stays empty and "{}" is returned.
			if(serverAgent != null && serverAgent.getServerId() != null) {
				AgentStatusUpdate.updateInstallationStatus(serverAgent, "installAgent", true);
				AgentStatusUpdate.updateAgentServiceStatus(serverAgent, AgentStatus.AGENT_RUNNING.toValue().toString());
				
				// The whole request body, converted to a map, is stored as this agent's
				// "AUDAgentProperties".
				ManageAgentProprty.addOrUpdateAgentRegEditProperties(CDSEventParser.jsonToMap(configData), "AUDAgentProperties" ,serverAgent);
				
		        AgentStatusUpdate.updateAgentMessage(serverAgent);
 		       
				macConf=AgentConfigurationUtil.getAgentSyncConfiguration(SyncAgent.agentNotificationID.MAC_GENERAL_CONF, serverAgent, false);
			
				// An absent or zero ScheduleRunAt leaves the stored read time unchanged.
				long scheduleTime=configData.has("ScheduleRunAt")?configData.getLong("ScheduleRunAt"):0L;
				if(scheduleTime!=0L){
					MacOsAccessUtil.updateTimeRead(serverAgent.getServerName(), serverAgent.getServerObjectGuid(), scheduleTime);
				}
				// Only manually installed agents, which passed the OrgAccessKey check instead of
				// AgentAuthID, get RecentEventTimeMillis from the Security section and their
				// AgentAuthID (default "0") added to the reply.
				if (manualInstall) {
					String timeConf = AgentConfigurationUtil.getRecentEventTimeConf(serverAgent);
					macConf.put("RecentEventTimeMillis", new JSONObject(timeConf).getJSONObject("Security").get("RECENT_EVENT_TIME_MILLIS"));
					macConf.put("AgentAuthID", ComputerAgentUtil.agentUUID.getOrDefault(serverAgent.getServerObjectGuid(), "0"));
				}
			}
			resultantJson.put("MacAgentConf", macConf.toString());
			}catch(Exception e){
				// Errors are only printed. Control still reaches finally, which replies with
				// whatever macConf held at that point.
				e.printStackTrace();
			}finally {
				try {
					// Runs whenever an agent object was obtained, even if a later step threw.
					// Failures here are swallowed so the reply below is still sent.
					if(serverAgent != null){
		                //Updating agent communication status	
		                AgentSyncTaskUtil.getInstance().updateSyncTime(ManageAgentConfig.MAC_GENERAL_CONF, System.currentTimeMillis(), 0, true, serverAgent);
		                AgentCommunicationUtil.getInstance().updateLastCommunicationStatus(serverAgent, ManageAgentConfig.HTTP_COMMUNICATION, System.currentTimeMillis(), Boolean.TRUE);
		            } 
				}catch(Exception e) {	
				}
				// The reply body is macConf serialized; a failure before the configuration load
				// yields "{}".
				JsonResponse.getInstance().sendResponse(response, macConf.toString());
			}
	}
	
	
	public void downloadMacZip(HttpServletRequest request, HttpServletResponse response){
	    java.net.URL exportFile = null;
	    java.net.URLConnection urlConn = null;
	    ServletOutputStream stream = null;
	    BufferedInputStream buf = null;
	    String fileName = "MACAgent";
	    try {
	    	String contentType = "application/zip";
	    	// When generateZipFile returns false nothing is written and the response has no body.
	    	if(MacOsAccessUtil.generateZipFile()){
			    fileName = fileName + ".zip" ;
			    exportFile = new java.net.URL("file:////" + MacOsConstants.AGENT_FOLDER + fileName);
			    stream = response.getOutputStream();
			    // URL-encoded for the header; "MACAgent.zip" contains no characters that change.
			    fileName = URLEncoder.encode(fileName, "UTF-8");
			    response.setContentType(contentType);
			    response.addHeader("Content-Disposition", "attachment;  filename=\"" + fileName + "\"");
			    urlConn = exportFile.openConnection();
			    response.setContentLength(urlConn.getContentLength());
			    buf = new BufferedInputStream(urlConn.getInputStream());
			    int readBytes = 0;
			    // Copies one byte per call. The BufferedInputStream keeps this from reading the
			    // file once per byte.
			    while ((readBytes = buf.read()) != -1) {
			        stream.write(readBytes);
			    }
	    	}
	    } catch(Exception ex) {
	        ex.printStackTrace();
	    } finally {
	        // Output is closed before input, each in its own try, so a failure closing one still
	        // lets the other be closed.
	        if (stream != null) {
	            try {
	                stream.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        if (buf != null) {
	            try {
	                buf.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	}

}
