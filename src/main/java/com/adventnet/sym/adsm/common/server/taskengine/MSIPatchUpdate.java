/*
 * Reinstalls the logon agent on machines whose installed version differs from the server's version
 * for their OS, and switches the patch-update schedule through its Task_Input row. executeTask
 * reads machines with an install or reinstall success status and dispatches an AgentRunnable for
 * each outdated one on a ServerThreadPool session. It then calls disableScheduler with the
 * server's agent versions. AgentRunnable, also used by InstallGina, installs the package on one
 * machine, may update its computer record, and records a result under the shared audit action id.
 * getUniqueID supplies the pool session ids.
 */
package com.adventnet.sym.adsm.common.server.taskengine;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.reports.ServerThreadPool;
import com.adventnet.sym.adsm.common.server.util.AgentSchedulerUtil;
import com.adventnet.sym.adsm.common.server.util.GinaUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;
import com.calvodex.adssp.server.agent.AgentTaskExecutor;
import com.calvodex.adssp.server.configuration.logonagent.LogonAgentInstallationHandler;
import com.calvodex.adssp.server.configuration.mfa.endpoint.MachineMFAHandler;
import com.calvodex.adssp.server.util.CommonUtil;

import java.security.SecureRandom;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MSIPatchUpdate implements Task {
	private static Logger out = Logger.getLogger("ADSAgentInstall");
	/**
	 * Table holding per-machine install status, agent version and identity, read by both queries
	 * in this class.
	 */
	private String tableName = "AgentComputerDetails";

	public void executeTask(TaskContext taskContext) throws TaskExecutionException {
		try {

			out.log(Level.INFO, "Scheduling the Patch Update.");
			Long agentAuditId = GinaUtil.addToAgentAuditActions(new Long(-1), "PATCH_UPDATE_GINA");
			String serverHome = System.getProperty("server.home");
			
			// random session Id for the agent installation threads
			String randId = MSIPatchUpdate.getUniqueID();

			List<String> agentVersionList = new ArrayList<String>();
			// The values of this map become the version array that disableScheduler compares
			// installed versions against.
			HashMap agentVersionDetails = CommonUtil.getAgentVersionDetails();
			String agentVersionArr[] = new String[agentVersionDetails.size()];
			for(Object key: agentVersionDetails.keySet()){
				agentVersionList.add((String) agentVersionDetails.get(key));
			}
			agentVersionArr = agentVersionList.toArray(agentVersionArr);
			
			Table table = new Table(tableName);
			SelectQuery query = new SelectQueryImpl(table);
			// Only machines whose last install or reinstall succeeded are checked for an update.
			Criteria critInstallSuccess = new Criteria(new Column(tableName, "INSTALL_STATUS"),
					"adssp_admin_gina_install_success", 0);
			critInstallSuccess = critInstallSuccess.or(new Criteria(new Column(tableName, "INSTALL_STATUS"),
					"adssp_admin_gina_reinstall_success", 0));
			query.addSelectColumn(new Column(null, "*"));
			query.setCriteria(critInstallSuccess);
			DataObject dataObject = (DataObject) com.adventnet.sym.adsm.common.server.util.CommonUtil.getPersistence().get(query);
			
			ServerThreadPool serverPool = ServerThreadPool.getInstance();
			serverPool.addSessionId(randId);
			
			Iterator iterator = dataObject.getRows(tableName);
			while (iterator.hasNext()){
				Properties properties = new Properties();
				Row row = (Row) iterator.next();
				String clientInstalledVersion = (String) row.get("AGENT_VERSION");
				properties.setProperty("sAMAccountName",(String) row.get("COMPUTER_NAME"));
				properties.setProperty("objectGUID", (String) row.get("OBJECT_GUID"));

				String os = GinaUtil.getOSByCompNameAndDomain((String) row.get("COMPUTER_NAME") , (String) row.get("DOMAIN_NAME"));
				String versionInServer = AgentTaskExecutor.getAgentVersion(os);
				
				// Versions compare case-insensitively; any mismatch triggers a reinstall, and a
				// match is only logged.
				if(!clientInstalledVersion.equalsIgnoreCase(versionInServer)) {
					out.log(Level.INFO, "Version differs for "+os+" host: "+(String) row.get("COMPUTER_NAME"));
					out.log(Level.INFO, "clientInstalledVersion : "+clientInstalledVersion+", versionInServer: "+versionInServer);
					String domainName = (String)row.get("DOMAIN_NAME");
					// Copies the row's domain, DN and OS and marks the action as Reinstall.
					// domainName is also what the runnable uses for its MFA lookup.
					properties.put("domainName", domainName);
					properties.put("COMPUTER_DN", (String)row.get("COMPUTER_DN"));
					properties.put("os", os);
					properties.put("installAction", "Reinstall");
					ArrayList arrList = com.adventnet.sym.adsm.common.server.util.CommonUtil.getDomainUserDetails(domainName);
					LogonAgentInstallationHandler.generateAccessKey(properties);
					// forceUpdate is false here, so the computer record is updated only when the
					// install reports adssp_admin_gina_reinstall_success.
					AgentRunnable agentRunnable = new AgentRunnable(properties, (String) arrList.get(0) , (String) arrList.get(1), agentAuditId, false);
					serverPool.runTask(randId, agentRunnable);
				} else {
					out.log(Level.INFO, "Updated version is present in the client machine "+(String) row.get("COMPUTER_NAME"));
				}
				
			}
			serverPool.removeSessionId(randId);
			out.log(Level.INFO, "The patch update completed");
			// Runs right after the tasks are handed to the pool, so its count reflects the table
			// at that moment.
			disableScheduler(agentVersionArr);
		} catch (Exception e) {
			out.log(Level.SEVERE, "MSIPatchUpdate :: executeTask :: Exception - ", e);
		}
	}
	
	/**
	 * Counts successful installs matching the version criterion over agentsVersion. When the count
	 * is 0, it writes ADMIN_STATUS 4 to the Task_Input row of the schedule named
	 * PatchUpdateScheduler; if no such schedule exists, nothing is updated.
	 */
	public void disableScheduler(String[] agentsVersion){
		int colCount = 0;
		Connection connection = null;
		try{
			Table table = new Table(tableName);
			SelectQuery query = new SelectQueryImpl(table);
			// installed machines whose agent version is not one of the current versions
			Criteria criteria = new Criteria(new Column(tableName, "AGENT_VERSION"),agentsVersion, 9);
			Criteria critInstallSuccess = new Criteria(new Column(tableName, "INSTALL_STATUS"),
					"adssp_admin_gina_install_success", 0);
			critInstallSuccess = critInstallSuccess.or(new Criteria(new Column(tableName, "INSTALL_STATUS"),
					"adssp_admin_gina_reinstall_success", 0));
			criteria =criteria.and(critInstallSuccess);
			Column col = new Column(tableName, "OBJECT_GUID").count();
			query.addSelectColumn(col);
			query.setCriteria(criteria);
			RelationalAPI relAPI  = RelationalAPI.getInstance();
			out.log(Level.INFO, "SQL Query ... : "+relAPI.getSelectSQL(query));
			connection = relAPI.getConnection();
			DataSet dataSet=relAPI.executeQuery(query,connection);
			// The count query yields a single row whose first column is read as an Integer;
			// colCount stays 0 if no row comes back.
			while (dataSet.next())
			{
				colCount=(Integer) dataSet.getValue(1);
			}
			dataSet.close();
			
			out.log(Level.INFO, "colCount :: "+colCount);
			
			if (colCount == 0 ){
				
				Long scheduleId = 0l;
				Criteria crit =new Criteria(new Column("Schedule", "SCHEDULE_NAME"), "PatchUpdateScheduler", 0);
				DataObject obj = com.adventnet.sym.adsm.common.server.util.CommonUtil.getPersistence().get("Schedule", crit);
				if(!obj.isEmpty()){
					Row r = obj.getFirstRow("Schedule");
					UpdateQuery upQuery = new UpdateQueryImpl("Task_Input");
					upQuery.setCriteria(new Criteria(new Column("Task_Input", "SCHEDULE_ID"),r.get("SCHEDULE_ID"), 0));
					upQuery.setUpdateColumn("ADMIN_STATUS", 4);
					DataAccess.update(upQuery);
				}
				out.log(Level.INFO, "Disabling the Scheduler");
			}
			if (connection != null) {
				connection.close();
			}
		}catch (Exception e) {
			out.log(Level.SEVERE, "MSIPatchUpdate :: disableScheduler :: Exception - ", e);
		}
	}

	/**
	 * Writes ADMIN_STATUS 3 to the same Task_Input row that disableScheduler sets to 4, and does
	 * nothing when PatchUpdateScheduler is missing.
	 */
	public static void enableScheduler() {
		out.log(Level.INFO, "enableScheduler is called.");
		try{
			Long scheduleId = 0l;
			Criteria crit =new Criteria(new Column("Schedule", "SCHEDULE_NAME"), "PatchUpdateScheduler", 0);
			DataObject obj = com.adventnet.sym.adsm.common.server.util.CommonUtil.getPersistence().get("Schedule", crit);
			if(!obj.isEmpty()){
				Row r = obj.getFirstRow("Schedule");
				UpdateQuery upQuery = new UpdateQueryImpl("Task_Input");
				upQuery.setCriteria(new Criteria(new Column("Task_Input", "SCHEDULE_ID"),r.get("SCHEDULE_ID"
						), 0));
				upQuery.setUpdateColumn("ADMIN_STATUS", 3);
				DataAccess.update(upQuery);
			}
			out.log(Level.INFO, "Enabled the Scheduler");
		}catch (Exception e) {
			out.log(Level.SEVERE, "MSIPatchUpdate :: enableScheduler :: Exception - ", e);
		}
	}

	public void stopTask() throws TaskExecutionException {
	}

	/**
	 * Builds a 32-character id by drawing each character independently from a 62-symbol alphabet
	 * (26 lowercase, 26 uppercase, 10 digits) with SecureRandom, giving 62^32 possible ids.
	 */
	public static String getUniqueID(){
		int 	NUM_CHARS = 32;
		String  chars = "abcdefghijklmonpqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		SecureRandom r = new SecureRandom();
		char[] buf = new char[NUM_CHARS];
		for (int i = 0; i<buf.length; i++)
		{
			buf[i] = chars.charAt(r.nextInt(chars.length()));
		}
		
		return new String(buf);
	}
	
	/**
	 * Installs the agent on the one machine described by machineProp, using the given credentials;
	 * each instance is built for a single machine and handed to the pool's runTask.
	 */
	static class AgentRunnable implements Runnable {
		
      private Properties machineProp = new Properties();
		String userName = new String();
		String passWord = new String();
		Long actionId   = new Long (-1);
		/**
		 * Defaults to true, which the four-argument constructor keeps; only the five-argument
		 * constructor can set it.
		 */
		boolean forceUpdate=true;

		AgentRunnable(Properties machineProperty, String user, String password, Long actionID ) {
			this.machineProp = machineProperty;
			this.userName = user;
			this.passWord = password;
			this.actionId = actionID;
		}
		
		AgentRunnable(Properties machineProperty, String user, String password, Long actionID , boolean update) {
			this.machineProp = machineProperty;
			this.userName = user;
			this.passWord = password;
			this.actionId = actionID;
			this.forceUpdate=update;
		}
		
		@Override
		public void run() {
							
			String status = new String();
			String objGuid =(String) machineProp.get("objectGUID");
			try{
				Properties defaultCustomProps = GinaUtil.getAgentCustomizationParams();
	    			    	    
		    // The MFA flag is stored in machineProp as the string "true" or "false" before
		    // installPackage receives it.
		    boolean isMachineMFAEnforced = MachineMFAHandler.isEnforced(machineProp.getProperty("sAMAccountName"),machineProp.getProperty("domainName"));
		    machineProp.setProperty("isMachineMFAEnforced", String.valueOf(isMachineMFAEnforced));
            // An INSTALL_WITH value of "1" makes the install address the machine by
            // sAMAccountName; any other value uses dNSHostName.
            String installWith = (((String) defaultCustomProps.get("INSTALL_WITH")).equalsIgnoreCase("1") ? "sAMAccountName" : "dNSHostName");
			GinaUtil.installPackage(machineProp, this.userName,this.passWord, installWith);
			// The outcome is read back from machineProp under installStatus and is null if that
			// key is absent.
			status =(String)machineProp.get("installStatus");
			out.log(Level.INFO, " Agent Runnable....Thread..... installStatus : "+status);
			// && binds tighter than ||, so the record is updated whenever forceUpdate is true,
			// whatever the status, or when the status is reinstall success.
			if(null!=status && status.equalsIgnoreCase("adssp_admin_gina_reinstall_success") || forceUpdate ) {
				GinaUtil.addOrUpdateComputer(machineProp);
			}
			}catch (Exception e) {
				out.log(Level.SEVERE, "MSIPatchUpdate :: AgentRunnable :: run :: Exception - ", e);
			}
			// This call sits outside the try, so a result is recorded under actionId even when the
			// install threw. status is then the empty string, or whatever was read before the
			// failure. InstallGina's wait loop counts AgentAuditActionResult rows for this id.
			AgentSchedulerUtil.addToAuditActionResult(objGuid, this.actionId, status);	
		}		
	}
}
