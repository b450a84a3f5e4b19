/*
 * Maintenance job that runs a long fixed sequence of cleanup and refresh steps covering files,
 * alerts, scheduled reports, the license, DC and PDC details, caches, per-domain schema,
 * non-security logs, agent shares, Isilon IPs and alert scripts. All of these steps sit in one try
 * block, so an exception in any step skips every step after it. Such an exception is logged and
 * printed rather than rethrown, and the completion line is still written with the schedule, task
 * and instance IDs.
 */
package com.adventnet.sym.adsm.auditing.server.task;

import com.adventnet.sym.adsm.auditing.server.DNSResolver;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTaskUtil;
import com.adventnet.sym.adsm.auditing.server.alert.actions.AlertScriptHandler;
import com.adventnet.sym.adsm.auditing.server.gpo.GPODCDetailsAPI;
import com.adventnet.sym.adsm.auditing.server.gpo.PDCHandler;
import com.adventnet.sym.adsm.auditing.server.reports.ReportSchedulerUtil;
import com.adventnet.sym.adsm.auditing.server.util.FileAuditIpResolverUtil;
import com.adventnet.sym.adsm.auditing.server.util.NonSecurityLogUtil;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.AlertMe;
import com.adventnet.sym.adsm.common.server.backgroundtasks.BgTaskManager;
import com.adventnet.sym.adsm.common.server.export.AdapExporter;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.schema.SchemaUpdate;
import com.adventnet.sym.adsm.common.server.syslog.parser.IsilonDataHandler;
import com.adventnet.sym.adsm.common.server.util.AlertSchedulerUtil;
import com.adventnet.sym.adsm.common.server.util.CleanUpUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;
import com.adventnet.sym.adsm.common.server.validation.NonConfiguredDCDetails;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ClearAlertsTask implements Task{
	
	private static Logger reportLogger = Logger.getLogger("ReportLogger");
	
	public void executeTask(TaskContext taskContext) throws TaskExecutionException 
	{
		reportLogger.log(Level.INFO,"Build Number : " + CommonUtil.getBuildNumber());
		reportLogger.log(Level.INFO, "Scheduling the Alert Deleting Task.......scheduleId:"+
				taskContext.getScheduleID() +", taskId:  "+taskContext.getTaskID()+", InstanceId: "+taskContext.getID());
		boolean isAnyTaskRunning = true;
		try{
			// The status query has its own catch, so a failure there is printed and the cleanup
			// steps below still run.
			try {
            	JSONObject bgTaskListObj = BgTaskManager.getInstance().getCurrentTaskDetails(1l,2000);
            	isAnyTaskRunning = bgTaskListObj.optBoolean("isAnyTaskRunning",false);
            }  catch (Exception e) {
            	e.printStackTrace();
            }
			reportLogger.log(Level.INFO,"Start to delete thread dump files.....");
			CleanUpUtil.deleteThreadDumpFiles();
			reportLogger.log(Level.INFO,"Start to Copy the Pgsql Logs.....");
			CleanUpUtil.copyPgSQLLogFiles();
			reportLogger.log(Level.INFO, "Clearing Alerts");
			AlertSchedulerUtil.deleteAlerts();
			reportLogger.log(Level.INFO, "Clearing scheduled Reports");
			// The status text returned by the report deletion is only used in the next log line.
			String stat = ReportSchedulerUtil.delReports(" From Scheduler");
            reportLogger.log(Level.INFO, "Clearing scheduled Reports " + stat);
			LicenseUtil.validateLicense ();
			GPODCDetailsAPI.getInstance().setPrefDCPropeties();
			DNSResolver.getInstance().clearCache();
			ADAPObjectCacheAPI.getInstance().checkCacheStatus();
			reportLogger.log(Level.INFO, "Going to clean share access info tables");
			FileAuditIpResolverUtil.cleanShareAccessInfoTable();
			reportLogger.log(Level.INFO, "Going to get product folder size details");
			// The list is created fresh on each run and is not read again in this method after the
			// folder size call.
			ArrayList<String> fileList = new ArrayList<String>();
	        NonConfiguredDCDetails.getFolderSizeDetails("",fileList);
			CleanUpUtil.UpdateMachineDetails();
			reportLogger.log(Level.INFO, "Updating PDC details");
			PDCHandler.getInstance().updatePDC();
			// Each configured domain gets its own SchemaUpdate, built with the domain name, which
			// is also passed to updateSchema; an exception for one domain ends the loop and skips
			// every later step.
			List<String> domainNameList = DomainDetailsAPI.getConfiguredDomainList();
			for(String domainName : domainNameList){
			reportLogger.log(Level.INFO, "Updating Schema and attribute details for domain : " + domainName);
			SchemaUpdate schemaUpdate = new SchemaUpdate(domainName);
			schemaUpdate.updateSchema(domainName);
			}
			reportLogger.info("Updating Non-Security Log Details ");
            // Entries are added or updated first and the duplicate DC entries are removed second,
            // in this fixed order.
            NonSecurityLogUtil.addOrUpdateNonSecurityLogEntries();
            NonSecurityLogUtil.deleteDuplicateDCEntries();
            reportLogger.info("Agent file share finalpathname sync started");
	        // The regular share configuration is synced before the workgroup variant; because both
	        // share the outer try, a failure in the first skips the second.
	        AgentSyncTaskUtil.synAgentFileShareConfiguration();
	        AgentSyncTaskUtil.synAgentFileShareConfigurationForWG();
            reportLogger.info("Agent file share finalpathname sync finished");
            reportLogger.info("Deleting status reports");
            // Status files and exporter temp files are removed together, and the finished line
            // below is logged only if both calls return normally.
            AlertMe.deleteStatusFiles();
            AdapExporter.deleteAllTempFiles();
            reportLogger.info("Deleting status report finished");
            reportLogger.info("Updating Isilon IP addresses");
            IsilonDataHandler.updateSyslogIpsSchedule();
            reportLogger.info("Updating Isilon IP addresses finished");
            reportLogger.log(Level.INFO, "Validating Alert Scripts");
            AlertScriptHandler.checkAlertScriptPaths();
            reportLogger.info("Alert Script Validation finished");
		}
		catch(Exception ex ){
			reportLogger.log(Level.INFO, "DBG:: Exception while Alert Deleting task..");
			ex.printStackTrace();
		}
		
		reportLogger.log(Level.INFO, "Completed the Alert Deleting Scheduler Task.......scheduleId:"+
				taskContext.getScheduleID() +", taskId:  "+taskContext.getTaskID()+", InstanceId: "+taskContext.getID());
		
	
		
	}
	
	/**
	 * Has no effect, so a running sequence always continues to its end or to the first exception.
	 */
	public void stopTask() throws TaskExecutionException 
	{
		
	}
	
	public String toString()
	{
		return "EventUpdateTask";
	}
	
}
