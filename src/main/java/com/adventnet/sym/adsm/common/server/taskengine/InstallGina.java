/*
 * Runs a scheduled install of the logon agent on the computers in the domain OUs configured for a
 * schedule, then waits for per-machine results and produces an audit report. executeTask reads the
 * schedule's OU rows and groups them by domain. It dispatches one MSIPatchUpdate.AgentRunnable per
 * computer on a ServerThreadPool session, then polls AgentAuditActionResult for rows under a new
 * agent audit action id. Only when that count reaches the computer count does it run the logon
 * agent audit report and, if configured, mail the administrator. Any exception, including a failed
 * precondition check, is logged and the method returns without rethrowing.
 */
package com.adventnet.sym.adsm.common.server.taskengine;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.reports.ServerThreadPool;
import com.adventnet.sym.adsm.common.server.util.AgentSchedulerUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.GinaUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;
import com.calvodex.adssp.server.admin.AccessURLHandler;
import com.calvodex.adssp.server.configuration.logonagent.LogonAgentInstallationHandler;
import com.calvodex.adssp.server.db.PersistenceFactory;
import com.calvodex.adssp.server.db.util.DBUtil;
import com.calvodex.adssp.server.exception.ADSSPException;
import com.calvodex.adssp.server.reports.ReportHandler;
import com.calvodex.adssp.server.scheduler.SchedulerHandler;
import com.calvodex.adssp.server.util.ZipUtility;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class InstallGina implements Task {
	
	private static Logger out = Logger.getLogger("ADSAgentInstall");
	public void executeTask(TaskContext taskContext) throws TaskExecutionException {
		DataSet dataSet = null;
		Connection connection = null;
		try {
			out.log(Level.INFO, "InstallGina TaskEngine called");
			Long scheduleId = taskContext.getScheduleID();
			
			// Both checks run before any audit row or query is created. A missing HTTPS access URL
			// or license ends the run with an ADSSPException that the outer catch only logs.
			if(!AccessURLHandler.isHttpsEnabled()) {
				throw new ADSSPException("Please enable HTTPS protocol in the Access URL to install the Login Agent on remote machines.");
			}
			if(!LogonAgentInstallationHandler.isRemoteActionLicensed()) {
				throw new ADSSPException("Insufficient License permissions, restricting agent installation scheduler");
			}
			
			// Every runnable below records its result under this audit action id, and the
			// completion poll counts rows by it.
			Long agentAuditId = GinaUtil.addToAgentAuditActions(new Long(-1), "SCHED_INSTALL_GINA");
			
			String configTableName = new String("SSPASConfiguration");
			Table configTable = new Table(configTableName);
			SelectQuery query = new SelectQueryImpl(configTable);
			Criteria crit = new Criteria(new Column(configTableName, "SCHEDULE_ID"), scheduleId, 0);
			query.setCriteria(crit);
			// Pairs each configuration row of this schedule with its SSPASDomainOUs rows through
			// AGENT_ID, so each result row is one OU of one domain.
			Join configFilterJoin = new Join(configTableName, "SSPASDomainOUs", new String[] {"AGENT_ID"}, new String[] {"AGENT_ID"}, 2);
			query.addJoin(configFilterJoin);
			
			query.addSelectColumn(new Column("SSPASDomainOUs", "DOMAIN_NAME"));
			query.addSelectColumn(new Column("SSPASDomainOUs", "OU_DN"));
			query.addSelectColumn(new Column(configTableName, "AGENT_ID"));
			RelationalAPI rApi = RelationalAPI.getInstance();
			connection = rApi.getConnection();
			dataSet = rApi.executeQuery(query, connection);
			Hashtable ouTable = new Hashtable();
			Long agentId = new Long("-1");
			String domainName = "";
			
			// Groups OU DNs by domain: rows (d1, ouA), (d1, ouB), (d2, ouC) give {d1=[ouA, ouB],
			// d2=[ouC]}. agentId and domainName keep the values of the last row read; they are
			// used later for the audit mapping and the report.
			while(dataSet.next()) {
				agentId = (Long) dataSet.getValue("AGENT_ID");
				domainName = (String) dataSet.getValue("DOMAIN_NAME");
				ArrayList ouList = (ArrayList) ouTable.get(domainName);
				if(ouList == null) {
					ouList = new ArrayList();
				}
				ouList.add((String) dataSet.getValue("OU_DN"));
				ouTable.put(domainName, ouList);
			}
			int computerListSize=0;
			// randId is registered with the pool before any runTask call that passes it, and is
			// removed only after every machine has been queued.
			String randId = MSIPatchUpdate.getUniqueID();
			ServerThreadPool serverPool = ServerThreadPool.getInstance();
			serverPool.addSessionId(randId);
			
			for(Enumeration e = ouTable.keys() ; e.hasMoreElements(); ) {
				String keyName = (String) e.nextElement();
				// Entries 0 and 1 of this list are handed to each runnable as the user name and
				// password for the install.
				ArrayList<String> arrList = CommonUtil.getDomainUserDetails(keyName);
			
				ArrayList compList = AgentSchedulerUtil.getComputerList(keyName, (ArrayList)ouTable.get(keyName));
				computerListSize = compList.size();
				Properties machineProps = new Properties();
				for (int z = 0; z < computerListSize; z++) {
					machineProps = (Properties) compList.get(z);
					out.log(Level.INFO, "INSTALL_NEW :: The machine name is " + machineProps.get("sAMAccountName"));
					// The access key step is called on machineProps before the runnable is built
					// from that same Properties object.
					LogonAgentInstallationHandler.generateAccessKey(machineProps);
					// The four-argument constructor leaves forceUpdate true, so the runnable adds
					// or updates the computer record whatever install status comes back.
					MSIPatchUpdate.AgentRunnable agentRunnable = new MSIPatchUpdate.AgentRunnable(machineProps, arrList.get(0), arrList.get(1), agentAuditId);
					serverPool.runTask(randId, agentRunnable);
				}
			}
			serverPool.removeSessionId(randId);
			Row auditRow = taskContext.getAuditRow();
			Long scheduleAuditId = (Long)auditRow.get("AUDIT_ID");
				// Links the schedule's own audit row to the agent audit action id created at the
				// start.
				AgentSchedulerUtil.mapAgentAuditAction(agentId, scheduleAuditId, agentAuditId);
				
			boolean isCompleted = false;
			int loopCount = 0;
			Criteria agentAuditCrit = new Criteria(Column.getColumn("AgentAuditActionResult", "AGENT_ACTION_ID"), agentAuditId, 0);
			// poll until every machine has reported a result, at most one check per machine
			while (isCompleted != true) {
				try{
					// Each pass counts result rows, then sleeps 120000 ms (two minutes) even when
					// the count already matches. With 5 machines there are at most 5 passes, about
					// 10 minutes. With no machines the loop breaks at once and isCompleted stays
					// false, so no report is produced.
					if(loopCount < computerListSize){	
					long resultCount = DBUtil.getRowsCount("AgentAuditActionResult", agentAuditCrit, new PersistenceFactory.SSPPersistenceBean[0]);
					isCompleted = resultCount == computerListSize ? true : false;
					out.log(Level.INFO, "InstallGina Task Waiting for the agent installation completion...");
					Thread.sleep(120000);
					loopCount = loopCount+1;
				}else{
						break;
					}
				}catch(Exception e1){
					out.log(Level.SEVERE, "Exception in InstallGina Task");
				}
			}
			if (isCompleted) {

				JSONObject scheduleProps = new JSONObject();
				SchedulerHandler.getInstance();
				SchedulerHandler.getSchedulerProps(scheduleId, scheduleProps);

				scheduleProps.put("DOMAIN_NAME", domainName);

				scheduleProps.put("AGENT_ACTION_ID", agentAuditId);

				// Two fixed report ids are requested, and INSTALLED_COUNT and ERROR_COUNT start at
				// 0. The values read back after executeLogonAgentScheduleAuditReport feed the
				// success and failure macros.
				ArrayList reportIds = new ArrayList();
				reportIds.add(Integer.valueOf(401));
				reportIds.add(Integer.valueOf(402));
				scheduleProps.put("SCHEDULED_REPORT_IDS", reportIds);
				scheduleProps.put("SCHEDULE_NAME", "adssp.configuration.admin_tools.gina_install_scheduler_title");

				scheduleProps.put("EXPORT", Boolean.valueOf(true));
				scheduleProps.put("SEND_REPORT_MAIL", Boolean.valueOf(false));

				scheduleProps.put("DIRECTORY_NAME", "ScheduleAgentReports_");
				scheduleProps.put("DIRECTORY_PATH", "");

				scheduleProps.put("INSTALLED_COUNT",
						Integer.valueOf(0));
				scheduleProps.put("ERROR_COUNT",
						Integer.valueOf(0));

				ReportHandler.executeLogonAgentScheduleAuditReport(scheduleProps);

				JSONObject inputParams = (JSONObject) scheduleProps.get("inputParams");

				// NOTIFY_ADMIN comes from inputParams first and falls back to the top-level
				// schedule properties, defaulting to "false". Only the exact string "true"
				// triggers the mail.
				String notifyAdmin = inputParams.optString("NOTIFY_ADMIN", null);
				if (notifyAdmin == null) {
					notifyAdmin = scheduleProps.optString("NOTIFY_ADMIN", "false");
				}
				if ("true".equals(notifyAdmin)) {

					String attachType = scheduleProps.optString("ATTACHMENT_TYPE");
					boolean isRepAvail = scheduleProps.optBoolean("IS_REPORT_AVAILABLE", false);
					// The report directory is zipped only when a report was produced and ZIP
					// attachments are configured.
					if ((isRepAvail) && ("ZIP".equals(attachType))) {
						String dirPath = (String) scheduleProps.get("DIRECTORY_PATH");
						ZipUtility.addtoZip(dirPath, "adssp-reports.zip");
					}

					Hashtable macrosValues = new Hashtable();

					macrosValues.put("attemptedMachineCount", Integer.valueOf(computerListSize));
					macrosValues.put("successMachineCount", scheduleProps.get("INSTALLED_COUNT"));
					macrosValues.put("failureMachineCount", scheduleProps.get("ERROR_COUNT"));

					scheduleProps.put("DOMAIN_LIST", domainName);

					scheduleProps.put("MACRO_KEY_VALUES", macrosValues);

					out.log(Level.INFO, "InstallGina Task :: Initiated Admin Notification task");

					ReportHandler.mailToAdmin(scheduleProps, isRepAvail);
					out.log(Level.INFO, "InstallGina Task :: Completed Admin Notification task");
				}

			}

		} catch (Exception e) {
			out.log(Level.INFO, "InstallGina :: executeTask :: exception - ", e);
		} finally {
			// Closing runs inside its own try, so a close failure is logged instead of escaping
			// the task.
			try {
				if (connection != null) {
					connection.close();
				}
				if(dataSet != null){
					dataSet.close();
				}
			} catch (Exception e) {
				out.log(Level.INFO, "InstallGina :: executeTask :: exception - ", e);
			}
		}
		
	}
	
	public void stopTask() throws TaskExecutionException {

	}
}
