/*
 * Manages service-account auditing: the AUDServiceAuditComputers list of machines to scan, the
 * scheduler's Task_Input and Periodic rows, and the settings row in AudADUserServicesInfo. The
 * servlet entry points view and save(request, response) read or write these and answer with JSON.
 * save(request, response) refills or clears the machine list, updates the schedule through
 * save(String, boolean, boolean, String), optionally preponing it through runServiceSchedule, and
 * starts a thread that syncs agent configuration. checkScheduleStatus is the shared enabled test,
 * returning 0 for a disabled schedule, and the live run state is read from ServiceCollector's
 * static status field.
 */
package com.adventnet.sym.adsm.auditing.server.serviceAuditing;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentConfig;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTaskUtil;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.AlertMe;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.adventnet.taskengine.internal.SchedulerBean;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * This class takes care of all operations relating to service account auditing.
 */

public class ServiceHandler {

	/**
	 * Logger shared by the scheduling methods for progress messages.
	 */
	private static Logger reportLogger = Logger.getLogger("ReportLogger");
	/**
	 * Default resource bundle, loaded once when the class initialises; view uses a per-request
	 * bundle for some strings, but getLastRunTime still reads this one.
	 */
	static AdventNetResourceBundle rb;
	static {
		rb = ResourceBundleMgr.getInstance().getBundle();
	}

	private volatile static ServiceHandler instance = null;

	/**
	 * Creates the instance lazily on first call; every other method is static and does not use it.
	 */
	public static ServiceHandler getInstance() {

		if (instance == null) {
			instance = new ServiceHandler();
		}

		return instance;
	}

	/**
	 * This method removes the computer with the given object guid from AUDServiceAuditComputers
	 * 
	 * @param objectGuid
	 *            object guid of the computer
	 */
	public static void deleteComputers(String objectGuid) {
		// Deletes every AUDServiceAuditComputers row whose OBJECT_GUID matches; a database failure
		// is only printed and the caller is not told.
		try {
			Criteria crit = new Criteria(
					Column.getColumn("AUDServiceAuditComputers", "OBJECT_GUID"), objectGuid,
					0);
			CommonUtil.getPersistence().delete(crit);
		} catch (DataAccessException e) {
			e.printStackTrace();
		}

	}

	/**
	 * This method removes the all computers from AUDServiceAuditComputers
	 */
	private static void deleteAllComputers() {
		// Empties the whole table; save(request, response) calls this when an enabled schedule is
		// being disabled.
		try {
			DeleteQuery deleteQuery = new DeleteQueryImpl(Table.getTable("AUDServiceAuditComputers"));
			CommonUtil.getPersistence().delete(deleteQuery);
		} catch (DataAccessException e) {
			e.printStackTrace();
		}

	}

	/**
	 * This method inserts the computers into AUDServiceAuditComputers
	 */

	public static void addComputers(Iterator iterator) {

		// Collects all new rows in one DataObject so they are written with a single add call at
		// the end.
		try {
			DataObject dataObj = CommonUtil.getPersistence().constructDataObject();
			Iterator itr = iterator;
			while (itr.hasNext()) {

				// Each incoming row must carry OBJECT_GUID, NAME and DOMAIN_NAME, as the
				// ADSMComputerGeneralDetails rows from addAllMachines do; a null NAME or
				// DOMAIN_NAME throws on toString.
				Row r = (Row) itr.next();

				Row row = new Row("AUDServiceAuditComputers");

				row.set("OBJECT_GUID", r.get("OBJECT_GUID"));
				row.set("MACHINE_NAME", r.get("NAME").toString());
				row.set("DOMAIN_NAME", r.get("DOMAIN_NAME").toString());
				// TIME_READ starts at zero, which getLastRunTime reports as the yet-to-fetch
				// message rather than as a date.
				row.set("TIME_READ", 00000000000000L);
				dataObj.addRow(row);
			}
			CommonUtil.getPersistence().add(dataObj);
		} catch (DataAccessException e) {

			e.printStackTrace();
		}
	}

	/**
	 * This method adds the computers of the given table, joined with "ADSMComputerGeneralDetails",
	 * into AUDServiceAuditComputers
	 */
	public static void addAllMachines(String table, String domainName) {
		// Selects the given table joined on OBJECT_GUID with ADSMComputerGeneralDetails, then
		// passes only the detail rows to addComputers.
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable(table));
			query.addSelectColumn(Column.getColumn(table, "*"));

			Join join = new Join(table, "ADSMComputerGeneralDetails", new String[] { "OBJECT_GUID" },
					new String[] { "OBJECT_GUID" }, 2);

			query.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "*"));

			query.addJoin(join);
			// A null domainName leaves the query without criteria, so machines of every domain are
			// added.
			if (domainName != null) {
				Criteria crit = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"),
						domainName, 0);
				query.setCriteria(crit);
			}
			DataObject dataObject = CommonUtil.getPersistence().get(query);

			if (!dataObject.isEmpty()) {
				Iterator iterator = dataObject.getRows("ADSMComputerGeneralDetails");
				addComputers(iterator);
			}
		} catch (DataAccessException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Returns true when at least one AUDServiceAuditComputers row has this OBJECT_GUID.
	 */
	public static boolean isComputerExist(String objectGuid) {
		DataObject dobj = null;
		try {
			Criteria crit = new Criteria(Column.getColumn("AUDServiceAuditComputers", "OBJECT_GUID"), objectGuid,
					0);
			dobj = CommonUtil.getPersistenceLite().get("AUDServiceAuditComputers", crit);
		} catch (DataAccessException e) {

			e.printStackTrace();
		}
		return !dobj.isEmpty();
	}

	/**
	 * Builds the "last run" text: with the schedule enabled it formats TIME_READ from the first
	 * AudADUserServicesInfo row, otherwise it reports the latest TIME_READ among the audited
	 * computers; when there is nothing to read it returns the localized yet-to-fetch message, and
	 * on an exception it returns an empty string.
	 */
	public static String getLastRunTime() {
		String retString = "";
		try {
			if (checkScheduleStatus() != 0) {
				DataObject dobj = CommonUtil.getPersistence().get("AudADUserServicesInfo", (Criteria) null);
				if (!dobj.isEmpty()) {
					Row r = dobj.getFirstRow("AudADUserServicesInfo");
					// TIME_READ holds epoch milliseconds, parsed from its string form.
					Date dateObj = new Date(Long.valueOf(r.get("TIME_READ").toString()));
					retString = TimeUtil.getSimpleDateFormat(new Timestamp(dateObj.getTime()));
				} else {
					retString = rb.getString("adap.common.text.status_msg.yet_to_fetch_event_data");
				}
			} else {
				DataObject dataObject = CommonUtil.getPersistence().get("AUDServiceAuditComputers", (Criteria) null);
				if (!dataObject.isEmpty()) {
					// Ascending is false, so after sorting the first row carries the largest
					// TIME_READ, the most recent read among all computers.
					SortColumn sortCol = new SortColumn("AUDServiceAuditComputers", "TIME_READ", false);
					dataObject.sortRows("TIME_READ", new SortColumn[] { sortCol });
					Row r = dataObject.getFirstRow("AUDServiceAuditComputers");
					// A TIME_READ of 0 means no computer has been read yet; otherwise, for
					// example, a value of 0 ms would print as the epoch in "MMM dd,yyyy hh:mm:ss
					// a" form, such as "Jan 01,1970 12:00:00 AM" in UTC.
					retString = r.get("TIME_READ").toString().equals("0") ? rb
							.getString("adap.common.text.status_msg.yet_to_fetch_event_data") : new SimpleDateFormat("MMM dd,yyyy hh:mm:ss a").format(
							new Date(Long.valueOf(r.get("TIME_READ").toString())));
				} else {
					retString = rb.getString("adap.common.text.status_msg.yet_to_fetch_event_data");

				}
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return retString;

	}

	/**
	 * Writes the schedule settings as JSON: isServiceEnabled always, and when enabled also the
	 * last run time, schedule and failure intervals, status and the label of the action button.
	 */
	public static void view(HttpServletRequest request, HttpServletResponse response) {
		JSONObject retObj = new JSONObject();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		boolean isEnabled = checkScheduleStatus() != 0;
		try (PrintWriter out = response.getWriter()) {
			retObj.put("isServiceEnabled", isEnabled);
			if (isEnabled) {
				// getFailureTime returns an empty object when no settings row exists, so the
				// optString reads below give empty strings.
				JSONObject data = getFailureTime();
				retObj.put("lastRunTime", getLastRunTime());
				retObj.put("ScheduleTime", isEnabled ? data.optString("ScheduleTime") : rb.handleGetObject("adap.service_audit.hours", new String[] { "6" }));
				retObj.put("failureInterval", data.optString("FailureInterval").toString());

				retObj.put("TimeInterval", rb.getString("adap_AdminController_ServiceAudit_runTime")
						.replace("{0}", data.optString("FailureInterval").toString()));

				// The collector's in-memory status wins; the stored STATUS is used only while
				// ServiceCollector.status is null.
				retObj.put("Status", ServiceCollector.status == null ? data.get("status") : ServiceCollector.status);

				// Only the exact string "Running" counts as a run in progress and switches the
				// button to the stop label.
				boolean isRunning = "Running".equals(ServiceCollector.status);
				retObj.put("isRunning", isRunning);
				retObj.put("action", isRunning ? rb.getString("adap.common.button.stop")
						: rb.getString("adap.AUDColumnConfiguration.displayname.Schedule_Now"));

			} else {

				retObj.put("isServiceEnabled", isEnabled);
				// With the schedule disabled, the response carries a fixed six-hour schedule text
				// instead of stored values.
				retObj.put("ScheduleTime", "6 Hours");
			}
			StringBuilder sb = new StringBuilder();
			response.setContentType("application/json");
			sb.append(retObj.toString());
			out.println(sb);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the AUDServiceAuditComputers rows joined on OBJECT_GUID with tableName, filtered
	 * either to an enabled scheduled task or by machine type; it returns null if the query fails.
	 */
	public static Iterator constructQuery(String tableName, Long[] machineTypes, Long lastFetchTime, boolean isDc) {
		Iterator itr = null;
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("AUDServiceAuditComputers"));

			Join join = new Join("AUDServiceAuditComputers", tableName, new String[] { "OBJECT_GUID" },
					new String[] { "OBJECT_GUID" }, 2);

			query.addSelectColumn(Column.getColumn("AUDServiceAuditComputers", "*"));
			query.addJoin(join);

			Criteria criteria1 = null;
			// For domain controllers, tableName is joined to Scheduled_Task by SCHEDULE_ID and
			// rows are kept only where its ADMIN_STATUS is 3, the value save stores for an enabled
			// schedule.
			if (isDc) {
				Join scheduleJoin = new Join(tableName, "Scheduled_Task", new String[] { "SCHEDULE_ID" },
						new String[] { "SCHEDULE_ID" }, 2);

				query.addJoin(scheduleJoin);

				criteria1 = new Criteria(Column.getColumn("Scheduled_Task", "ADMIN_STATUS"), 3, 0);
			} else {
				query.addSelectColumn(Column.getColumn(tableName, "MACHINE_TYPE_LONG"));
				// For other machines the filter matches MACHINE_TYPE_LONG against the whole
				// machineTypes array.
				criteria1 = new Criteria(Column.getColumn(tableName, "MACHINE_TYPE_LONG"), machineTypes, 8);
			}

			// A lastFetchTime of 0 skips the TIME_READ condition; any other value is ANDed to the
			// criteria as a comparison against TIME_READ.
			if (lastFetchTime != 0) {
				criteria1 = criteria1.and(Column.getColumn("AUDServiceAuditComputers", "TIME_READ"), lastFetchTime,
						7);
			}
			query.setCriteria(criteria1);
			DataObject dobj = CommonUtil.getPersistence().get(query);

			itr = dobj.getRows("AUDServiceAuditComputers");

		} catch (DataAccessException e) {

			e.printStackTrace();
		}

		return itr;
	}

	/**
	 * Pulls the service schedule forward to run at once; it returns an empty string on success and
	 * the localized "not enabled" message when no TASK_INPUT row matches.
	 */
	public static String runServiceSchedule() {
		String err = "";
		try {
			SchedulerBean sb = new SchedulerBean();
			// checkScheduleStatus gives 0 for a disabled schedule, so this lookup then normally
			// finds no row and the error path is taken.
			DataObject dataObject = DataObjectUtill.getDataObject("TASK_INPUT", "SCHEDULE_ID", checkScheduleStatus(), 0);
			if (!dataObject.isEmpty()) {
				Row r = dataObject.getFirstRow("TASK_INPUT");
				Long temp = (Long) r.get("INSTANCE_ID");
				reportLogger.log(Level.INFO, "Schedule Started For AgentLess machines....");
				// The flag is set before preponeTask so the collector can tell this run was
				// started on demand.
				ServiceCollector.isRunnow = true;
				sb.preponeTask(temp);
			}

			else {
				err = rb.getString("adap.reports.service_not_enabled");
			}
			reportLogger.log(Level.INFO, "Schedule Started For Agent Machines...");
		} catch (DataAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return err;

	}

	/**
	 * Updates the three schedule rows that share the service SCHEDULE_ID in one update call;
	 * nothing is written when the joined query finds no rows, and any exception is printed and
	 * dropped.
	 */
	public static void save(String value, boolean isEnabled, boolean isRunow, String failureTime) {
		DataObject dataObject = null;
		try {
			// value is sanitized before it is stored as SCHEDULE_TIME in AudADUserServicesInfo.
			value = CommonUtil.sanitizeInputUsingCrit(value, true, true, false);
			Long scheduleId = getServiceScheduleId();
			SelectQuery sq = new SelectQueryImpl(Table.getTable("Task_Input"));
			Join join = new Join("Task_Input", "Periodic", new String[] { "SCHEDULE_ID" },
					new String[] { "SCHEDULE_ID" }, 2);

			Join schedulerJoin = new Join("Task_Input", "AudADUserServicesInfo",
					new String[] { "SCHEDULE_ID" }, new String[] { "SCHEDULE_ID" }, 2);
			Criteria criteria = new Criteria(Column.getColumn("Task_Input", "SCHEDULE_ID"), scheduleId,
					0);
			sq.addSelectColumn(Column.getColumn("Task_Input", "*"));
			sq.addSelectColumn(Column.getColumn("Periodic", "*"));
			sq.addSelectColumn(Column.getColumn("AudADUserServicesInfo", "*"));
			sq.addJoin(join);
			sq.addJoin(schedulerJoin);
			sq.setCriteria(criteria);
			dataObject = CommonUtil.getPersistence().get(sq);
			if (!dataObject.isEmpty()) {

				Row taskInputRow = dataObject.getFirstRow("Task_Input");
				// ADMIN_STATUS 3 marks the schedule enabled and 4 disabled; checkScheduleStatus
				// tests for 3.
				taskInputRow.set("ADMIN_STATUS", isEnabled ? 3 : 4);
				// The next run is now for run-now, otherwise failureTime hours ahead: for "6" that
				// is 6 * 60 * 60 * 1000 = 21,600,000 ms later; a non-numeric failureTime throws
				// here and the catch drops the whole update.
				Date dateObj = new Date(isRunow ? System.currentTimeMillis() : System.currentTimeMillis() + (Long.parseLong(failureTime) * 60 * 60 * 1000));
				taskInputRow.set("SCHEDULE_TIME", new Timestamp(dateObj.getTime()));
				dataObject.updateRow(taskInputRow);

				Row periodicRow = dataObject.getFirstRow("Periodic");
				// The same interval string is stored as the periodic task's TIME_PERIOD and as
				// FAILURE_SCHEDULE_INTERVAL below.
				periodicRow.set("TIME_PERIOD", failureTime);
				dataObject.updateRow(periodicRow);

				Row schedulerRow = dataObject.getFirstRow("AudADUserServicesInfo");
				schedulerRow.set("SCHEDULE_TIME", value);
				schedulerRow.set("FAILURE_SCHEDULE_INTERVAL", failureTime);
				schedulerRow.set("STATUS", "Success");
				dataObject.updateRow(schedulerRow);
				CommonUtil.getPersistence().update(dataObject);
			}
			// The run-now request is issued only after the new schedule has been written, so
			// runServiceSchedule sees the updated ADMIN_STATUS.
			if (isRunow) {
				runServiceSchedule();
			}

			reportLogger.log(Level.INFO, "Successfully Created Schedule For User Services ..... ScheduleId " + checkScheduleStatus());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the settings row into JSON under ScheduleTime, FailureInterval and status;
	 * FailureInterval is left out when the column is null, and an empty object is returned when
	 * there is no row.
	 */
	public static JSONObject getFailureTime() {
		JSONObject jobj = new JSONObject();
		try {
			DataObject dobj = CommonUtil.getPersistenceLite().get("AudADUserServicesInfo", (Criteria) null);
			if (!dobj.isEmpty()) {
				Row r = dobj.getFirstRow("AudADUserServicesInfo");
				jobj.put("ScheduleTime", r.get("SCHEDULE_TIME").toString());
				if (r.get("FAILURE_SCHEDULE_INTERVAL") != null)
					jobj.put("FailureInterval", r.get("FAILURE_SCHEDULE_INTERVAL").toString());
				jobj.put("status", r.get("STATUS"));
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		return jobj;
	}

	/**
	 * Reads the JSONString request parameter and either stops a running collection or applies new
	 * settings, then answers with JSON holding status, action, TimeInterval, lastRunTime and
	 * message.
	 */
	public static void save(HttpServletRequest request, HttpServletResponse response) {
		JSONObject retObj = new JSONObject();
		String message = "";
		try (PrintWriter out = response.getWriter()) {
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			boolean isStopAction = Boolean.parseBoolean(reportReqData.optString("isStopAction"));
			String failureInterval = reportReqData.optString("failureInterval");
			if (!isStopAction) {
				boolean isEnabled = Boolean.parseBoolean(reportReqData.optString("isEnabled"));
				String scheduleTime = reportReqData.optString("scheduleTime");
				boolean isRunnow = Boolean.parseBoolean(reportReqData.optString("isRunNow"));
				// While the schedule is not enabled, the computer list is refilled from both
				// event-read tables before saving; an enabled schedule that is being turned off
				// has its list cleared instead.
				if (checkScheduleStatus() == 0) {
					addAllMachines("AUDDCEventRead", null);
					addAllMachines("AUDComputerEventRead", null);
				} else if (!isEnabled) {
					deleteAllComputers();
				}
				save(scheduleTime, isEnabled, isRunnow, failureInterval);
				if (isRunnow) {
					retObj.put("status", rb.getString("adap.common.text.status_msg.running"));
				} else {
					retObj.put("status", rb.getString("adap.common.text.status_msg.success"));
				}
				message = isEnabled ? rb.getString("adap.domain_settings.policy_status.statusmsg.successfully_configured") : rb
						.getString("adap.admin.service_aduit.successfully_disabled");

				// Agent configuration sync runs on its own thread so the HTTP response does not
				// wait for it.
				Thread generalConfigThread = new Thread(new Runnable() {
					public void run() {
						AgentSyncTaskUtil.synAgentConfiguration(ManageAgentConfig.GENERAL_CONF);
					}
				});
				generalConfigThread.setName("generalExcludeSyncAgentThread");
				generalConfigThread.start();
			} else {
				// The stop branch changes no stored settings; it only asks the collector to stop
				// and reports its status.
				ServiceCollector.stopSchedule();
				retObj.put("status", ServiceCollector.status);
				message = rb.getString("adap.admin.serviceaccount.audit.stop_request_initiated");
			}
			retObj.put("action",
					"Running".equals(ServiceCollector.status) ? rb.getString("adap.common.button.stop")
							: rb.getString("adap.AUDColumnConfiguration.displayname.Schedule_Now"));
			// TimeInterval substitutes the request's failureInterval for the {0} placeholder in
			// the localized text.
			retObj.put("TimeInterval", rb.getString("adap_AdminController_ServiceAudit_runTime").replace("{0}", failureInterval));
			retObj.put("lastRunTime", getLastRunTime());
			retObj.put("message", message);
			StringBuilder sb = new StringBuilder();
			response.setContentType("application/json");
			sb.append(retObj.toString());
			out.println(sb);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the OBJECT_GUIDs of computers whose STATUS equals the localized "running" text, so
	 * the match depends on the default bundle's wording.
	 */
	public static ArrayList<String> runningMachines() {
		ArrayList<String> list = new ArrayList<String>();
		try {
			Criteria criteria = new Criteria(Column.getColumn("AUDServiceAuditComputers", "STATUS"),
					rb.getString("adap.common.text.status_msg.running"), 0);
			DataObject dataObject = CommonUtil.getPersistence().get("AUDServiceAuditComputers", criteria);
			Iterator iterator = dataObject.getRows("AUDServiceAuditComputers");
			while (iterator.hasNext()) {
				Row row = (Row) iterator.next();
				list.add(row.get("OBJECT_GUID").toString());
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		return list;

	}

	/**
	 * Each entry is split on ";;;" into name and GUID: "DC01;;;g1" gives MACHINE_NAME "DC01" and
	 * OBJECT_GUID "g1"; an entry without the separator throws ArrayIndexOutOfBoundsException,
	 * which this catch does not handle.
	 */
	public static void addDC(ArrayList<String> dcList, String domainName) {
		try {
			DataObject dobj = CommonUtil.getPersistenceLite().constructDataObject();
			for (String val : dcList) {
				String[] detail = val.split(";;;");
				Row row = new Row("AUDServiceAuditComputers");
				row.set("MACHINE_NAME", detail[0]);
				row.set("OBJECT_GUID", detail[1]);
				row.set("DOMAIN_NAME", domainName);
				dobj.addRow(row);
			}
			CommonUtil.getPersistence().add(dobj);
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the service schedule id when its Task_Input row has ADMIN_STATUS 3 and 0 when the
	 * row exists with another status; when no Task_Input row matches, the id from
	 * getServiceScheduleId is returned unchanged.
	 */
	public static Long checkScheduleStatus() {
		Long scheduleId = getServiceScheduleId();
		try {
			Criteria crit = new Criteria(Column.getColumn("Task_Input", "SCHEDULE_ID"), scheduleId, 0);
			DataObject dObj = CommonUtil.getPersistence().get("Task_Input", crit);
			if (!dObj.isEmpty()) {
				Row r = dObj.getFirstRow("Task_Input");
				// The stored value is compared with the boxed Integer 3, so this holds only when
				// the column is read back as an Integer.
				if (r.get("ADMIN_STATUS").equals(3)) {
					scheduleId = Long.parseLong(r.get("SCHEDULE_ID").toString());
				} else {
					scheduleId = (long) 0;
				}
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		return scheduleId;
	}

	/**
	 * Creates the alert-mail row for the service schedule on first use with fixed defaults,
	 * otherwise updates only the recipient, zip flag and matching mail body.
	 */
	public static void updateAlertMeScheduler(String toAddress, boolean isZip, AdventNetResourceBundle rb) {
		try {
			Long scheduleId = getServiceScheduleId();
			Row row;
			if (isNewEntry()) {
				DataObject dobj = CommonUtil.getPersistenceLite().constructDataObject();
				row = new Row("AUDAlertMeScheduler");
				row.set("SCHEDULE_ID", scheduleId);
				row.set("FILE_FORMAT", "xls");
				row.set("FILE_STORAGE_PATH", AlertMe.SAVEFOLDER);
				row.set("TO_MAIL_ADDRESS", toAddress);
				row.set("MAIL_SUBJECT", rb.getString("adap.alertme.status_report.mail_subject"));
				if (isZip) {
					row.set("MAIL_CONTENT", rb.getString("adap.alertme.status_report.mail_zipped_content"));
				} else {
					row.set("MAIL_CONTENT", rb.getString("adap.alertme.status_report.mail_unzipped_content"));
				}
				row.set("IS_ZIP_FILE", isZip);
				row.set("BUSINESS_HOUR", "false");
				// New entries start with a SCHEDULED_TIME of 6, matching the six-hour default
				// shown by view.
				row.set("SCHEDULED_TIME", 6);
				row.set("IS_STATUS_ALERT", false);

				dobj.addRow(row);
				CommonUtil.getPersistence().add(dobj);
			} else {
				DataObject dataObject = DataObjectUtill.getDataObject("AUDAlertMeScheduler", "SCHEDULE_ID", scheduleId, 0);
				if (!dataObject.isEmpty()) {
					row = dataObject.getFirstRow("AUDAlertMeScheduler");
					row.set("TO_MAIL_ADDRESS", toAddress);
					row.set("IS_ZIP_FILE", isZip);
					if (isZip) {
						row.set("MAIL_CONTENT", rb.getString("adap.alertme.status_report.mail_zipped_content"));
					} else {
						row.set("MAIL_CONTENT", rb.getString("adap.alertme.status_report.mail_unzipped_content"));
					}
					dataObject.updateRow(row);
				}
				CommonUtil.getPersistence().update(dataObject);

			}
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when no alert-mail scheduler row exists yet for the service schedule id.
	 */
	public static boolean isNewEntry() {
		DataObject dobj = DataObjectUtill.getDataObject("AUDALERTMESCHEDULER", "SCHEDULE_ID", getServiceScheduleId(), 0);
		return dobj.isEmpty();
	}

	/**
	 * Resolves the service schedule's SCHEDULE_ID from its unique value key; all schedule lookups
	 * here start from this id.
	 */
	public static Long getServiceScheduleId() {
		return DBObjectUtil.getUVHValues("Schedule", "Schedule:schedule_id:UVH@3576");
	}

}
