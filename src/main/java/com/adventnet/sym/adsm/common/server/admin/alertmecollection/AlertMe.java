/*
 * Loads the configured alert actions from the database into a shared static map, then uses that
 * map to decide which alert mails go out. It also builds scheduled status-report workbooks for
 * each configured domain and for the product, and updates failure thresholds for each machine.
 * updateConfiguredActions fills configuredActions, keyed by action id. sendMail, updateThreshold
 * and the status-report path read that map, and disableActions clears both the table and the map,
 * so readers check the map for null before use. Report building turns Csv objects into Sheet
 * objects, then into MultiSheetXlsImpl workbooks whose file names are returned, and the temporary
 * CSV files are deleted afterwards.
 */
package com.adventnet.sym.adsm.common.server.admin.alertmecollection;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSEventFetch;
import com.adventnet.sym.adsm.auditing.server.reports.ReportSchedulerHandler;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.admin.ConfigureDiskSpace;
import com.adventnet.sym.adsm.common.server.admin.DiskSpaceScheduler;
import com.adventnet.sym.adsm.common.server.admin.EventErrorAlert;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.alertmefailurealert.AzureADFailureAlert;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.alertmefailurealert.CommonFailureAlert;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.alertmefailurealert.DCFailureAlert;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.alertmefailurealert.EventCollectionFailure;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.alertmefailurealert.FSFailureAlert;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.alertmefailurealert.HuaweiOceanStorFailureAlert;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.alertmefailurealert.MSFailureAlert;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.alertmefailurealert.WGFailureAlert;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.alertmefailurealert.WSFailureAlert;
import com.adventnet.sym.adsm.common.server.dataengine.DEStatusTask;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.preserve.archive.ArchiveMailer;
import com.adventnet.sym.adsm.common.server.siem.SIEMConfigUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import com.adventnet.sym.adsm.common.server.wengine.AlertMeTask;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to configure various events like sending alerts, report scheduling, member server down alerts, etc.
 */
public class AlertMe {
	/**
     * Holds the lazily created singleton instance
     */
	private static class SingletonHelper {
		/**
		 * The holder class is initialized only on the first getInstance call, so the JVM creates
		 * the single instance lazily and exactly once without explicit locking.
		 */
		private static final AlertMe INSTANCE = new AlertMe();
	}

	public static AlertMe getInstance() {
		return SingletonHelper.INSTANCE;
	}

	static HashMap<String, Long> memberServerTime = null;
	static Map<String, Long> fileServerTime = null;
	static Map<String, Long> workStationTime = null;
	static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
	/**
	 * The working directory has each backslash-bin sequence replaced by backslash-webapps, then
	 * adap/alertme_export and a trailing separator are appended. For example, C:\app\bin becomes
	 * C:\app\webapps\adap\alertme_export\. deleteStatusFiles prunes this folder.
	 */
	public static final String SAVEFOLDER = System.getProperty("user.dir").replaceAll("\\\\bin", "\\\\webapps") + File.separator + "adap" + File.separator + "alertme_export" + File.separator;

	/**
	 * Keyed by the stored ALERT_ACTION_ID. Each value holds VARIABLE_ID, OPERATOR, INPUT_TYPE,
	 * INPUT_VALUE and THRESHOLD, and null values are absent because JSONObject.put with null
	 * removes the key. The map is null until updateConfiguredActions first runs and again after
	 * disableActions.
	 */
	public static Map<Long, JSONObject> configuredActions = null;
	protected static HashMap<Long, EventCollectionFailure> eventCollectionFailureInstanceMap = null;
	protected static Logger logger = Logger.getLogger(AlertMe.class.toString());

	/**
	* Updates configuredActions hashmap with details from db.
	* Key is Action Id, Value is the details
	*/
	public static void updateConfiguredActions() {
		// The map is replaced before the query runs, so if the query fails, readers see an empty
		// map rather than the previous contents.
		configuredActions = new HashMap<>();
		Table configTable = Table.getTable("AUDConfiguredAlertMeActions");
		Table actionTable = Table.getTable("AUDAlertMeActions");
		DataSet configDs = null;
		SelectQueryImpl configQuery = new SelectQueryImpl(configTable);
		RelationalAPI configRelationalAPI = RelationalAPI.getInstance();
		Connection configConnection = null;

		try {
			configConnection = configRelationalAPI.getConnection();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		configQuery.addSelectColumn(Column.getColumn("AUDConfiguredAlertMeActions", "*"));
		configQuery.addSelectColumn(Column.getColumn("AUDAlertMeActions", "*"));

		// Restricts the joined rows by comparing the action table's REPORT_TYPE with FAILURE, so
		// only matching actions are put in the map.
		Criteria criteria = new Criteria(Column.getColumn("AUDAlertMeActions", "REPORT_TYPE"), "FAILURE", 0);
		configRelationalAPI = RelationalAPI.getInstance();
		// join type 2
		Join shareJoin = new Join(configTable, actionTable, new String[] { "ALERT_ACTION_ID" }, new String[] { "ALERT_ACTION_ID" }, 2);
		configQuery.addJoin(shareJoin);
		configQuery.setCriteria(criteria);
		try {
			configDs = configRelationalAPI.executeQuery(configQuery, configConnection);
			while (configDs.next()) {
				JSONObject configuredValues = new JSONObject();
				// indexOf guards against a column that is absent from the result set. An absent or
				// null column leads to a null put, which leaves that key out of the JSON object.
				configuredValues.put("VARIABLE_ID", configDs.indexOf("VARIABLE_ID") != -1 ? configDs.getValue("VARIABLE_ID") : null);
				configuredValues.put("OPERATOR", configDs.indexOf("OPERATOR") != -1 ? configDs.getValue("OPERATOR") : null);
				configuredValues.put("INPUT_TYPE", configDs.indexOf("INPUT_TYPE") != -1 ? configDs.getValue("INPUT_TYPE") : null);
				configuredValues.put("INPUT_VALUE", configDs.indexOf("INPUT_VALUE") != -1 ? configDs.getValue("INPUT_VALUE") : null);
				configuredValues.put("THRESHOLD", configDs.indexOf("THRESHOLD") != -1 ? configDs.getValue("THRESHOLD") : null);
				// A duplicate action id overwrites the earlier entry, so the map keeps the last
				// row returned for each id.
				configuredActions.put(configDs.getLong("ALERT_ACTION_ID"), configuredValues);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Closed in finally so that the connection is released even when the query or a row
			// read throws.
			if (configConnection != null) {
				try {
					configConnection.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			try {
				if (configDs != null) {
					configDs.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Builds the product level report workbook for the given schedule
	 * 
	 * @param scheduleId
	 */
	public static List<String> sendReport(Long scheduleId) {
		// Each Csv built for the product name and schedule is written out, and only those with
		// records become sheets. The workbook is created only when at least one sheet exists, so
		// the returned list holds zero or one file name.
		List<String> fileList = new ArrayList<String>();
		String fileName = "";
		try {
			DBObjectUtil.getUVHValues("AUDAlertMeActions", "AUDAlertMeActions:alert_action_id:17");
			ArrayList<Csv> csvObject = new Csv.CsvBuilder().build("ADAuditPlus", scheduleId);
			List<Sheet> pdtObjectList = new ArrayList<>();

			for (Csv object : csvObject) {
				object.copytocsv();
				if (object.numberOfRecords > 0) {
					Sheet sheet = new Sheet(object);
					pdtObjectList.add(sheet);
					fileName += Csv.tempfolder + object.fileName;
				}
			}

			if (pdtObjectList.size() > 0) {
				MultiSheetXlsImpl domainObj = new MultiSheetXlsImpl(pdtObjectList, "ADAuditPlus");
				// create the sheets in the xls
				domainObj.createXls("ADAuditPlus");
				fileList.add(domainObj.fileNameString);
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		// This runs after the try block, so it is attempted even when building the workbook threw
		// a DataAccessException.
		CommonUtil.deleteFile(fileName + "_temp.csv");
		return fileList;
	}

	/**
	 * Builds the status report workbooks for every configured domain
	 * 
	 * @throws DataAccessException
	 * @throws JSONException
	 */
	public static List<String> sendStatusReports(Long scheduleId) throws DataAccessException, JSONException {
		// The flag is raised before any work. It is also cleared when a domain or the product
		// workbook fails, and cleared again before returning.
		AlertMeTask.isRunning = true;
		logger.log(Level.INFO, "Starting to send status report");
		ArrayList<String> filesList = new ArrayList<String>();
		// Reloads configuredActions from the database so that this run sees the current
		// configuration.
		updateConfiguredActions();
		ArrayList<Csv> csvObject = new ArrayList<>();
		List<Sheet> domainObjectList = null, pdtObjectList = null;
		List<String> commonList = new ArrayList<>();
		// Each domain starts with fresh sheet lists. Domain-based sheets go into a per-domain
		// workbook, and the others are collected for the product workbook.
		for (String domainName : DomainDetailsAPI.getConfiguredDomainList()) {
			try {
				domainObjectList = new ArrayList<>();
				pdtObjectList = new ArrayList<>();
				csvObject = new Csv.CsvBuilder().build(domainName, scheduleId);

				for (Csv object : csvObject) {
					// Only objects with a non-zero cvId and a non-JSON report type are written to
					// CSV. JSON-type objects are added to the product sheets directly.
					if (object.cvId != 0L && !object.reportType.equals("JSON")) {
						object.copytocsv();
					}
					if (object.reportType.equals("JSON")) {
						Sheet sheetobj = new Sheet(object);
						pdtObjectList.add(sheetobj);
					}
					// numberOfRecords is checked for null before unboxing. Only objects with at
					// least one record become sheets, and their file base names are kept in
					// commonList for cleanup.
					if (object.numberOfRecords != null && object.numberOfRecords > 0) {
						Sheet sheetobj = new Sheet(object);
						if (object.isDomainBased) {
							domainObjectList.add(sheetobj);
							commonList.add(Csv.tempfolder + object.fileName);
						} else {
							pdtObjectList.add(sheetobj);
							commonList.add(Csv.tempfolder + object.fileName);
						}
					}
				}
				// A workbook named after the domain is written only when the domain produced at
				// least one domain-based sheet.
				if (!domainObjectList.isEmpty()) {
					logger.log(Level.INFO, "Starting to Form XLS");
					MultiSheetXlsImpl domainObj = new MultiSheetXlsImpl(domainObjectList, domainName);
					domainObj.createXls(domainName);
					filesList.add(domainObj.fileNameString);
				}
			} catch (Exception e) {
				AlertMeTask.isRunning = false;
				e.printStackTrace();
			}
		}

		try {
			// The product workbook is built once, after all domains, under the product name.
			if (!pdtObjectList.isEmpty()) {
				MultiSheetXlsImpl pdtObj = new MultiSheetXlsImpl(pdtObjectList, "ADAuditPlus");
				pdtObj.createXls("ADAuditPlus");
				filesList.add(pdtObj.fileNameString);
			}
		} catch (Exception e) {
			AlertMeTask.isRunning = false;
			e.printStackTrace();
		}
		// Each recorded base name gets the same _temp.csv suffix used in sendReport, and that file
		// is deleted after all workbooks exist.
		for (String fileName : commonList) {
			String pathToCsv = fileName + "_temp.csv";
			CommonUtil.deleteFile(pathToCsv);
		}
		AlertMeTask.isRunning = false;
		return filesList;
	}

	/**
	 * sendMail() function intended to send mail to active user(s) based on
	 * condition
	 * 
	 * @param type
	 */
	public void sendMail(String type) {
		// Delegates with no SIEM type, which only the two SIEM cases pass on.
		sendMail(type, null);
	}

	/**
	 * Each case looks up its action id by key and acts only when configuredActions is loaded and
	 * contains that id. The disk space case checks no configuration at all. Exceptions from any
	 * case are caught and printed, so callers get no failure signal.
	 */
	public void sendMail(String type, String siemType) {
		Long actionId = 0L;
		logger.log(Level.INFO, "Checking mail for {0}", type);
		try {
			switch (type) {
				case "syslog":
					actionId = DBObjectUtil.getUVHValues("AUDAlertMeActions", "AUDAlertMeActions:alert_action_id:9");
					if (configuredActions != null && configuredActions.containsKey(actionId)) {
						EventErrorAlert.sendMailSyslog();
					}
					break;
				case "diskfreespace":
					// A non-empty table triggers the mail. Both values are treated as megabytes
					// and multiplied by 1024 twice to get bytes before formatting, so 500 becomes
					// 524288000.
					Hashtable<String, Long> diskSettings = ConfigureDiskSpace.isLowDiskSpace();
					if (!diskSettings.isEmpty()) {
						Long freeSizeinMB = diskSettings.get("FREE_DISK_SPACE");
						String freeSpaceString = CommonUtil.getSizeStr(freeSizeinMB * 1024L * 1024L);
						Long configuredSpaceInMB = diskSettings.get("CONFIGURE_SPACE");
						String configuredSpaceString = CommonUtil.getSizeStr(configuredSpaceInMB * 1024L * 1024L);
						ConfigureDiskSpace.sendAlertMail(configuredSpaceString, freeSpaceString);
					}
					break;
				case "licenseexpiry":
					actionId = DBObjectUtil.getUVHValues("AUDAlertMeActions", "AUDAlertMeActions:alert_action_id:8");
					if (configuredActions != null && configuredActions.containsKey(actionId)) {
						LicenseUtil.sendLicenseExpiryAlert();
					}
					break;
				case "siemfailure":
					actionId = DBObjectUtil.getUVHValues("AUDAlertMeActions", "AUDAlertMeActions:alert_action_id:11");
					if (configuredActions != null && configuredActions.containsKey(actionId)) {						
						SIEMConfigUtil.sendMail(CommonUtil.getSysParams("EmailAddress"), type, siemType);
					}
					break;
				case "siemDisable":
					actionId = DBObjectUtil.getUVHValues("AUDAlertMeActions", "AUDAlertMeActions:alert_action_id:11");
					if (configuredActions != null && configuredActions.containsKey(actionId)) {
						Boolean status = SIEMConfigUtil.sendMail(CommonUtil.getSysParams("EmailAddress"), type, siemType);
						// A false status becomes an exception, which the outer catch prints, so
						// only success is logged at INFO.
						if (status) {
							logger.log(Level.INFO, "SIEM forwarding has been disabled temporarily because of reaching the Threshold");
						} else {
							throw new Exception("Error while sending SIEM failure mail");
						}
					}
					break;
				case "dataenginedown":
					actionId = DBObjectUtil.getUVHValues("AUDAlertMeActions", "AUDAlertMeActions:alert_action_id:13");
					if (configuredActions != null && configuredActions.containsKey(actionId)) {

						// INPUT_VALUE is read as hours and converted to minutes. With the default
						// of 2 from setDefaultAlertMeConfiguration, a mail goes out only once at
						// least 120 minutes have passed since the last one.
						int configuredInterval = Integer.parseInt(configuredActions.get(actionId).get("INPUT_VALUE").toString());
						long configuredIntervalInMins = configuredInterval * 60l;
						long lastMailSentElapseInMins = DEStatusTask.getLastMailSentElapseMins();
						if (lastMailSentElapseInMins >= configuredIntervalInMins) {
							DEStatusTask.sendAlertMail();
						}
					}
					break;
				case "eventCollectionFailure":
					actionId = DBObjectUtil.getUVHValues("AUDAlertMeActions", "AUDAlertMeActions:alert_action_id:18");
					if (configuredActions != null && configuredActions.containsKey(actionId)) {
						// The failure flag and time on EventCollectionFailureAlert are cleared
						// only after the report is sent. If sending throws, they stay set.
						boolean sendMail = EventCollectionFailureAlert.checkMailStatus(actionId);
						if (sendMail) {
							ReportSchedulerHandler.sendStatusReport(DiskSpaceScheduler.scheduleId);
							EventCollectionFailureAlert.failureCondition = false;
							EventCollectionFailureAlert.failureTime = null;
						}
					}
					break;
				case "directorySize":
					boolean condition;
					actionId = DBObjectUtil.getUVHValues("AUDAlertMeActions", "AUDAlertMeActions:alert_action_id:19");
					if (configuredActions != null && configuredActions.containsKey(actionId)) {
						try {
							// The configured value is taken as whole gigabytes and passed to
							// getEventDataDirSize. A NullPointerException is logged as an
							// unconfigured directory size, and other errors are printed.
							int configuredSize = Integer.valueOf(configuredActions.get(actionId).get("INPUT_VALUE").toString());
							condition = getEventDataDirSize(configuredSize);
							if (condition) {
								ReportSchedulerHandler.sendAlertMail(String.valueOf(configuredSize));
							}
						} catch (NullPointerException e) {
							logger.log(Level.INFO, "Not Configured Raw or Processed Directoty Size");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case "archivedeleted":
					actionId = DBObjectUtil.getUVHValues("AUDAlertMeActions", "AUDAlertMeActions:alert_action_id:20");
					if (configuredActions != null && configuredActions.containsKey(actionId)) {
						logger.info("Sending archive deleted mail");
						// true is passed for the mail about archives already deleted, and false
						// for the mail about archives to be deleted.
						ArchiveMailer.sendArchiveMail(true);
					}
					break;
				case "archivetodelete":
					actionId = DBObjectUtil.getUVHValues("AUDAlertMeActions", "AUDAlertMeActions:alert_action_id:21");
					if (configuredActions != null && configuredActions.containsKey(actionId)) {
						logger.info("Sending archive to be deleted mail");
						ArchiveMailer.sendArchiveMail(false);
					}
					break;
				default:
					logger.log(Level.INFO, "Report Type not supported");
					break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method to update Threshold value of the audited server
	 * and sends an alert mail due to server failure
	 * 
	 * @param domainName
	 * @param machineName
	 * @param message
	 * @param machineType
	 * @param reset
	 *            to reset the value if mail not sent
	 * 
	 */
	public static Boolean updateThreshold(String domainName, String machineName, String message, long machineType, Boolean reset) {
		// Returns true when the action is configured and the machine type qualifies, whether or
		// not a mail was sent. Returns false when the action is not configured, the type does not
		// qualify, or an exception occurs.
		boolean status = false;
		try {
			Long actionId = DBObjectUtil.getUVHValues("AUDAlertMeActions", "AUDAlertMeActions:alert_action_id:7");
			// Loads the action map if nothing has loaded it yet, so this method can run before any
			// status report has been built.
			if (configuredActions == null) {
				updateConfiguredActions();
			}
			if (configuredActions != null && configuredActions.containsKey(actionId) && configuredActions.get(actionId).has("INPUT_VALUE")) {
				String configuredThreshold = String.valueOf(configuredActions.get(actionId).get("INPUT_VALUE").toString());
				// THRESHOLD holds a bit mask of selected machine types and defaults to 1 when
				// absent. The machine type is ANDed with it: type 16 with mask 17 gives 16 and
				// selects that handler, while type 4 with mask 17 gives 0.
				long configuredMachineTypes = configuredActions.get(actionId).has("THRESHOLD") ? Long.parseLong(configuredActions.get(actionId).get("THRESHOLD").toString()) : 1;
				HashMap<String, Long> thresholdMap = EventCollectionFailureAlert.getIndividualThreshold(configuredThreshold);
				// A type also qualifies when checkMachineTypeExists accepts it against the listed
				// types, even if it is outside the mask. In that case the masked value can be 0,
				// which selects CommonFailureAlert in getEventCollectionFailureInstance.
				if ((machineType & configuredMachineTypes) != 0 || MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(256L, 524288L, 131072L, 64L, 1024L, 17179869184L))) {
					boolean sendMail = false;
					// Azure AD
					if (machineType == 134217728L) {
						// This type uses the cloud details map from CDSEventFetch instead of the
						// per-domain map. Its handler is chosen by the full type, not the masked
						// one.
						sendMail = getEventCollectionFailureInstance(134217728L).updateThreshold(CDSEventFetch.cdsDetailsMap, thresholdMap, machineName, reset);
					} else {
						// The handler receives the domain's entry from
						// EventDataUtil.domainDetailsMap, the parsed thresholds and the reset
						// flag, and returns whether a mail is due.
						HashMap<Object, Object> eventMap = (HashMap) EventDataUtil.domainDetailsMap.get(domainName);
						sendMail = getEventCollectionFailureInstance(machineType & configuredMachineTypes).updateThreshold(eventMap, thresholdMap, machineName, reset);
					}
					if (sendMail) {
						EventErrorAlert.sendMail(domainName, machineName, message, machineType);
					}
					status = true;
				}
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Failed to update server failure threshold for {0}", machineName);
			e.printStackTrace();
		}
		return status;
	}

	public static Long checkAlertMeSchedule() {
		// Returns the SCHEDULE_ID of the schedule named AlertmeStatus, or 0 when no such row
		// exists or the lookup fails. When several rows match, only the first is used.
		Long scheduleId = 0L;
		try {

			DataObject dobj = DataObjectUtill.getDataObject("Schedule", "SCHEDULE_NAME", "AlertmeStatus", 0);

			if (!dobj.isEmpty()) {
				Row row = dobj.getFirstRow("Schedule");
				scheduleId = Long.valueOf(row.get("SCHEDULE_ID").toString());
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		return scheduleId;
	}

	/**
	 * Reads the AUDAlertMeScheduler rows matched by the IS_STATUS_ALERT criteria and returns their
	 * values as JSON, with " Hours" appended to SCHEDULED_TIME, so 6 becomes "6 Hours". Returns
	 * null when no row matches or on any error.
	 */
	public static JSONObject checkStatusSchedule() {
		Table configParamsTable = Table.getTable("AUDAlertMeScheduler");
		String scheduledTime = null;
		String mailAddress = null;
		Long scheduleId = 0L;
		Boolean isZipFile = true;
		int rowCount = 0;
		SelectQuery query = new SelectQueryImpl(configParamsTable);
		query.addSelectColumn(Column.getColumn("AUDAlertMeScheduler", "*"));
		Criteria criteria = new Criteria(Column.getColumn("AUDAlertMeScheduler", "IS_STATUS_ALERT"), true, 0);
		query.setCriteria(criteria);

		Connection connections = null;
		DataSet dataSet = null;
		try {
			RelationalAPI relationalAPI = RelationalAPI.getInstance();
			connections = relationalAPI.getConnection();
			dataSet = relationalAPI.executeQuery(query, connections);
			// With several rows, each one overwrites the previous values, so the result reflects
			// the last row read.
			while (dataSet.next()) {
				rowCount++;
				scheduleId = (Long) dataSet.getValue("SCHEDULE_ID");
				scheduledTime = (String) dataSet.getValue("SCHEDULED_TIME");
				mailAddress = (String) dataSet.getValue("TO_MAIL_ADDRESS");
				isZipFile = (Boolean) dataSet.getValue("IS_ZIP_FILE");
			}

			if (rowCount == 0) {
				return null;
			}

			scheduledTime += " Hours";
			JSONObject  data = new JSONObject();
			data.put("SCHEDULE_ID", scheduleId);
			data.put("SCHEDULED_TIME", scheduledTime);
			data.put("TO_MAIL_ADDRESS", mailAddress);
			data.put("IS_ZIP_FILE", isZipFile);

			return data;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			// The finally block runs on both return paths, after the return value is computed, so
			// the data set and the connection are always closed.
			try {
				if (dataSet != null) {
					dataSet.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				if (connections != null) {
					connections.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public static void deleteStatusFiles() {
		// Removes aged files from SAVEFOLDER by passing -7 to CommonUtil.deleteFilesOlderThan.
		CommonUtil.deleteFilesOlderThan(SAVEFOLDER, -7);
	}
	
	
	public void disableActions () {
		// A delete query without criteria removes every configured action row. The map is then set
		// to null, so sendMail sends nothing until updateConfiguredActions runs again, while
		// updateThreshold reloads the map on its next call.
		DeleteQuery deleteQuery = new DeleteQueryImpl("AUDConfiguredAlertMeActions");
		try {
			CommonUtil.getPersistence().delete(deleteQuery);
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		configuredActions = null;
	}
	
	
	/**
	 * configuredSize is in gigabytes and is converted to bytes as a long (1024 cubed times the
	 * size), so 5 gives 5368709120 without int overflow. Returns true only when the raw or the
	 * processed size is strictly greater than that value.
	 */
	public boolean getEventDataDirSize (int configuredSize) {
		String dir = "";
		boolean condition = false;
		long rawDirSize = ReportSchedulerHandler.getDirectorySize("raw");
		long processedDirSize = ReportSchedulerHandler.getDirectorySize("processed");
		long configuredGB = 1024L * 1024L * 1024L;
		configuredGB *= (long) configuredSize;
		
		if (rawDirSize > configuredGB || processedDirSize > configuredGB ) {
			condition = true;
		}
		return condition;
	}
	
	/**
	 * Seeds defaults for the action keys 8, 10, 13, 20 and 21. setConfiguration inserts only
	 * missing rows, so existing settings are kept. Key 13 is the one sendMail reads as hours, so
	 * its default of 2 means 120 minutes.
	 */
	public static void setDefaultAlertMeConfiguration() {
		setConfiguration(8L, "30");
		setConfiguration(10L, "1000");
		setConfiguration(13L, "2");
		setConfiguration(20L, null);
		setConfiguration(21L, null);
	}
	
	/**
	 * The key is built from alertActionId and resolved to the stored action id. A row is added
	 * only when none exists for that id, and INPUT_VALUE stays unset when value is null. A
	 * DataAccessException is printed, not rethrown.
	 */
	public static void setConfiguration(Long alertActionId, String value) {
		try {
			Long actionId = DBObjectUtil.getUVHValues("AUDAlertMeActions", "AUDAlertMeActions:alert_action_id:"+alertActionId);
			DataObject dobj = DataObjectUtill.getDataObject("AUDConfiguredAlertMeActions", "ALERT_ACTION_ID", actionId, 0);
			if (dobj.isEmpty()) {
				Row row =new Row ("AUDConfiguredAlertMeActions");
				row.set("ALERT_ACTION_ID", actionId);
				if (value != null) {
					row.set("INPUT_VALUE", value);
				}
				dobj.addRow(row);
				CommonUtil.getPersistence().add(dobj);
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches on the decimal string of the type, so only exact values match. Any other value,
	 * including 0 or a combination of bits, gets CommonFailureAlert. Each call creates a new
	 * instance.
	 */
	public static EventCollectionFailure getEventCollectionFailureInstance(Long machineType) {
		switch (machineType.toString()) {
			case "1": // Domain Controller
				return new DCFailureAlert();
			case "4096":
				return new WSFailureAlert();
			case "16": // Member Server
				return new MSFailureAlert();
			case "4": // File Server
				return new FSFailureAlert();
			case "4194304":
				return new WGFailureAlert();
			case "17179869184": // Huawei OceanStor Account
				return new HuaweiOceanStorFailureAlert();
			case "134217728": // Azure AD Account
				return new AzureADFailureAlert();
			default:
				return new CommonFailureAlert();
		}
	}
	
	
}
