/*
 * Runs a list of named upkeep jobs stored as the semicolon-separated "PostPPM" parameter, and
 * writes back only the names that did not report success, so a later run of the task retries them.
 * Each name is matched case-insensitively and handed to a helper class or to one of the two
 * private helpers here. Once the pending list comes out empty, the task disables a schedule looked
 * up by a UVH key. Any exception outside the per-job handlers skips the write-back, so the stored
 * list stays as it was.
 */
package com.adventnet.sym.adsm.auditing.server.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.analytics.AnalyticsServerHandler;
import com.adventnet.sym.adsm.auditing.server.fileanalysis.FileAnalysisManager;
import com.adventnet.sym.adsm.auditing.server.userworkhours.UWHCrunchUtil;
import com.adventnet.sym.adsm.auditing.server.util.ADcustomQuery.ADAPFilterCustomQueryHandler;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.objects.ObjectUpdateHandler;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.PostPPMTaskUtil;
import com.adventnet.sym.adsm.common.server.util.SchedulerUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PostPPMTask implements Task {

	private static final Logger REPORT_LOGGER = Logger.getLogger("ReportLogger");

	@Override
	public void executeTask(TaskContext taskContext) throws TaskExecutionException {
		REPORT_LOGGER.log(Level.INFO, "PPM tasks ");
		try {
			String postPPMTasks = ADSMPersUtil.getSyMParameter("PostPPM");
			String[] tasks = new String[0];
			// An empty parameter leaves tasks empty, so the loop is skipped and the scheduler is
			// disabled. Otherwise postPPMTasks is cleared and reused to collect the pending names.
			if(!postPPMTasks.isEmpty()) {
				tasks = postPPMTasks.split(";");
				postPPMTasks = "";
			}
			for(int i=0; i < tasks.length; i++ ) {
				// Starts false, so a name matching no branch is kept in the pending list.
				Boolean completed = false;
				if (tasks[i].equalsIgnoreCase("publishExistingTechnicianData")) {
					completed = CommonUtil.syncTechnicianSyncModules();
				} else if (tasks[i].equalsIgnoreCase("customReportQueryHandling")) {
					completed = customReportQueryHandling();
				} else if (tasks[i].equalsIgnoreCase("createAnalyticConfiguration")) {
					completed = AnalyticsServerHandler.getInstance().createAnalyticConfiguration();
				} else if (tasks[i].equalsIgnoreCase("normalizeAnalyticsSid")) {
					completed = AnalyticsServerHandler.normalizeAnalyticsSid();
				} else if (tasks[i].equalsIgnoreCase("truncateAnalyticsAdminActivityTables")) {
					completed = AnalyticsServerHandler.getInstance().truncateAnalyticsAdminActivityTables();
				} else if (tasks[i].equalsIgnoreCase("updateOldColumnData")) {
					completed = UWHCrunchUtil.getInstance().updateOldColumnData();
				} else if (tasks[i].equalsIgnoreCase("ADSDBSync")) {
					completed = MSHandler.synchronizeExistingData("Publish existing data", false);
				} else if(tasks[i].equalsIgnoreCase("RegenerateGPOXML")) {
					REPORT_LOGGER.log(Level.INFO, "Into RegenerateGPOXML task");
					// runDailyReport takes a list of tables, each keyed by "report_id"; here the
					// list holds a single entry.
					ArrayList reportIds = new ArrayList();
					Hashtable reportTable = new Hashtable();
					reportTable.put("report_id", 503);
					reportIds.add(reportTable);
					Hashtable domains = DomainHandler.getConfiguredDomains();
					REPORT_LOGGER.log(Level.INFO, "Domains : "+domains);
					for(Enumeration e = domains.keys(); e.hasMoreElements();){
						try{
							// The flag is set again for every domain, so each domain's wait below
							// sees its own run and not the previous domain's. The poll has no time
							// limit and sleeps 200 ms between reads.
							ADSMPersUtil.updateSyMParameter("REGENERATE_XML", "true");
							String dn = (String)e.nextElement();
							Properties p = (Properties)domains.get(dn);
							String domainName = p.getProperty("DOMAIN_NAME");
							REPORT_LOGGER.info("Started GPO XML regeneration tasks for domain : "+domainName);
							ObjectUpdateHandler.runDailyReport(domainName,1L,reportIds);
							REPORT_LOGGER.info("regenerateXml :"+ADSMPersUtil.getSyMParameter("REGENERATE_XML"));
							// Wait until the daily report run clears the regeneration flag
							while(ADSMPersUtil.getSyMParameter("REGENERATE_XML").equalsIgnoreCase("true")){
								try {
									Thread.sleep(200l);
								}catch(Exception te){
									te.printStackTrace();
								}
							}
							REPORT_LOGGER.info("Completed GPO XML regeneration tasks for domain : "+domainName);
						}catch(Exception ex){
							completed = false;
							ex.printStackTrace();
						}
						// Each domain iteration ends with completed set to true. With no
						// configured domains the loop body never runs, so the job stays pending.
						completed = true;
					}
				} else if (tasks[i].equalsIgnoreCase("fileAnalysisTask")) {
					REPORT_LOGGER.log(Level.INFO, "Executing file analysis task in PostPPMTask");
					FileAnalysisManager.configureFileAuditServersForFileAnalysis();
					completed = true;
				} else if (tasks[i].equalsIgnoreCase("delete_duplicate_rows")) {
					REPORT_LOGGER.log(Level.INFO, "Executing file analysis task in PostPPMTask");
					// Duplicates are rows sharing TIME_GENERATED and RECORD_NUMBER.
					// deleteDuplicateRows handles its own errors, so this job always counts as
					// done.
					deleteDuplicateRows(new String[] {"AUDLDAPAuditInfo", "AUDComputerAuditInfo"}, "TIME_GENERATED,RECORD_NUMBER", "UNIQUE_ID");
					completed = true;
				} else if(tasks[i].equalsIgnoreCase("updateProductVersion")) {
					REPORT_LOGGER.log(Level.INFO, "Executing update product version task in PostPPMTask");
					completed = PostPPMTaskUtil.updateProductVersion();
				} else if(tasks[i].equalsIgnoreCase("regenerate_service_monitor")) {
					REPORT_LOGGER.log(Level.INFO, "Executing regenerate_service_monitor task in PostPPMTask");
					// With monitoring switched off there is nothing to regenerate, so the job is
					// marked complete without calling setMail.
					if(CommonUtil.getSysParams("isServiceMonitoringEnabled").equalsIgnoreCase("no")) {
						completed = true;
					} else {
						try {
							// The path passed is the parent of the process working directory.
							ADHandler.setMail(System.getProperty("user.dir") + File.separator + "..");
							completed = true;
						} catch (Exception e) {
							completed = false;
							e.printStackTrace();
						}
					}
				} else if(tasks[i].equalsIgnoreCase("recreateFileAuditImportTable")) {
					REPORT_LOGGER.log(Level.INFO, "Going to Re-create AUDFILEAUDITINFO_0 in PostPPMTask");
					completed = PostPPMTaskUtil.recreateFileAuditImportTable();
				}

				if(!completed) {
					// The separator goes only between entries. For example, if jobs a, b and c run
					// and a and c fail, the stored value becomes "a;c".
					if(!postPPMTasks.isEmpty()) {
						postPPMTasks+=";";
					}
					postPPMTasks+=tasks[i];
				}
			}
			// Empty here means every job succeeded or none were listed.
			if(postPPMTasks.isEmpty()){
				Long scheduleId = DBObjectUtil.getUVHValues("Schedule", "Schedule:schedule_id:UVH@3562");
				SchedulerUtil.enableDisableScheduler(scheduleId, "Disable");
			}
			ADSMPersUtil.updateSyMParameter("PostPPM", postPPMTasks);
		} catch (Exception ex) {
			REPORT_LOGGER.log(Level.INFO, "PPM Task end here : ");
			ex.printStackTrace();
		}
	}

	@Override
	public void stopTask() throws TaskExecutionException {
	}

	@Override
	public String toString() {
		return "PostPPMTask";
	}
	/**
	 * Looks up AUDMetaTable rows that match the given base table names and have STATUS "SUCCESS".
	 * For each row's LOOKUP_TABLENAME it deletes every row whose uniqueCol is not the minimum of
	 * its groupBy group. For example, ids 5 and 9 with the same TIME_GENERATED and RECORD_NUMBER
	 * leave only 5. Exceptions are printed and not rethrown, so callers cannot see a failure.
	 */
	public void deleteDuplicateRows(String[] baseTableName, String groupBy, String uniqueCol) {
		try {
			Criteria crit = new Criteria(Column.getColumn("AUDMetaTable", "TABLE_NAME"),baseTableName,8);
			crit = crit.and(new Criteria(Column.getColumn("AUDMetaTable", "STATUS"),"SUCCESS",0));
			DataObject dObj = CommonUtil.getPersistence().get("AUDMetaTable",crit);
			Iterator iter = dObj.getRows("AUDMetaTable");
			while(iter.hasNext()) {
				Row row = (Row)iter.next();
				String lookupTableName = (String)row.get("LOOKUP_TABLENAME");
				REPORT_LOGGER.info("Table Name      :: "+lookupTableName);
				String query = "delete from "+lookupTableName+" where "+uniqueCol+" not in (select min("+uniqueCol+") from "+lookupTableName+
				" group by "+groupBy+")";
				REPORT_LOGGER.info("Query to delete :: "+query);
				QueryUtil.executeSingleQuery("Delete Duplicate Rows ",query);
			}
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads every filter mapping row and rebuilds the union query once for each distinct
	 * CUSTOM_REPORT_ID. A failure for one id sets the result to false but the loop goes on with
	 * the rest, so the job is retried on the next run.
	 */
	private Boolean customReportQueryHandling() {
		Boolean done=true;
		try {
			ArrayList customReportIds = new ArrayList();
			DataObject d = CommonUtil.getPersistence().get("AUDCustomReportFilterMapping", (Criteria) null);
			for (Iterator<Row> iter = d.getRows("AUDCustomReportFilterMapping"); iter.hasNext(); ) {
				Row row = iter.next();
				Long customReportId = (Long)row.get("CUSTOM_REPORT_ID");
				// Several mapping rows can share a report id; this list keeps each id from being
				// rebuilt twice.
				if(!customReportIds.contains(customReportId)) {
					customReportIds.add(customReportId);
					try {
						ADAPFilterCustomQueryHandler.updateUnionQuery(customReportId);
					} catch (Exception e) {
						e.printStackTrace();
						done = false;
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			done = false;
		}
		return done;
	}
}
