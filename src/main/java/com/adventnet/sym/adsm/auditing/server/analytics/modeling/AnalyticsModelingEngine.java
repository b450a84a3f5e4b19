/*
 * Builds per-user, per-computer or whole-domain behaviour models from weekly crunched audit data,
 * run as a scheduled task. Each run walks every configured domain, loads its analytics reference
 * rows joined with their initial configuration, and for each enabled profile pages through the
 * distinct entities in the weekly crunch table. Each entity's hourly input rows become either an
 * hour-to-counts table or a list of active hours, handed to the count or time modelling engines.
 * Once a week, judged by a saved timestamp, crunched data is moved to archive tables. Timing and
 * per-report details accumulate in shared static fields until the next run clears them.
 */
package com.adventnet.sym.adsm.auditing.server.analytics.modeling;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.analytics.AnalyticsServerHandler;
import com.adventnet.sym.adsm.auditing.server.analytics.checking.AnalyticsCache;
import com.adventnet.sym.adsm.auditing.server.analytics.checking.AnalyticsCheckingEngineUtil;
import com.adventnet.sym.adsm.auditing.server.analytics.crunching.AnalyticsInputEngine;
import com.adventnet.sym.adsm.auditing.server.util.MoveRecreateTableHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.sql.QueryUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.EscapeUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs as a task-engine job; the static settings below are shared by every instance and every run.
 */
public class AnalyticsModelingEngine implements Task {

	/**
	 * Volatile so the double-checked locking in getInstance sees a fully built object.
	 */
	private static volatile AnalyticsModelingEngine instance = null;

	public static Logger logger = Logger.getLogger("AnalyticsLogger");

	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance()
			.getBundle();

	/**
	 * Minimum number of hour samples for an unusual-time model; the check in the per-entity method
	 * is strictly greater, so with 15 at least 16 samples are needed.
	 */
	private static int dataMinLimit = 15;

	/**
	 * Start, end and total of the last modelling run, taken from System.currentTimeMillis() /
	 * 1000.
	 */
	public static long startTimeForModelling = 0L;
	public static long endTimeForModelling = 0L;
	public static long totalTimeForModelling = 0L;
	public static Boolean analyticsCheckingEnabled = true;
	public static Boolean analyticsModellingEnabled = true;
	public static Boolean isTestingMode = false;
	/**
	 * Per-report log text appended during a run and cleared at the start of the next one.
	 */
	public static StringBuilder reportwiseModellingDetails = new StringBuilder();

	public static AnalyticsModelingEngine getInstance() {
		if (instance == null) {
			synchronized (AnalyticsModelingEngine.class) {
				if (instance == null) {
					instance = new AnalyticsModelingEngine();
				}
			}
		}
		return instance;
	}

	static {
		// If parsing fails partway, flags not yet reached keep their defaults and only
		// dataMinLimit is reset; for example, a missing unusualTimeListMinSize makes parseInt
		// throw, so checking and modelling stay enabled and testing mode stays off.
		try {
			dataMinLimit = Integer.parseInt(AnalyticsServerHandler.getInstance()
					.getAnalyticsParams("common", "unusualTimeListMinSize"));
			analyticsCheckingEnabled = Boolean.parseBoolean(AnalyticsServerHandler.getInstance()
					.getAnalyticsParams("common", "analyticsCheckerEnabled"));
			analyticsModellingEnabled = Boolean.parseBoolean(AnalyticsServerHandler.getInstance()
					.getAnalyticsParams("common", "analyticsModellingEnabled"));
			isTestingMode = Boolean.parseBoolean(AnalyticsServerHandler.getInstance()
					.getAnalyticsParams("common", "testingMode"));
		} catch (Exception e) {
			e.printStackTrace();
			dataMinLimit = 15;
		}
	}

	public void executeTask(TaskContext arg0) throws TaskExecutionException {
		logger.log(Level.INFO,
				"Analytics:AnalyticsModelingEngine:analytics model creation task");
		// Saved stats are cleared just before the new run, so the log at clear time shows the
		// previous run.
		if (analyticsModellingEnabled) {
			clearModellingSavedTime();
			analyticModelCreation();
		}
		// Runs even when modelling is disabled, so the cache is reloaded from whatever models are
		// stored.
		if (analyticsCheckingEnabled) {
		    // Update the new modelling stats in RAM, so that the checking engine works in sync with the parameters.   	
            try {
                // Marks the cache as not ready while it reloads; on any failure it is left marked
                // false rather than true.
                AnalyticsCache.updateCacheStatus("false");	
                AnalyticsCache.setNormalBehaviorData();	
                AnalyticsCache.updateCacheStatus("true");	
            } catch (Exception ex) {	
                AnalyticsCache.updateCacheStatus("false");	
                logger.log(Level.INFO, "Unable to update cache successfully during modelling");	
                ex.printStackTrace();	
            }
		}
	}

	public void stopTask() throws TaskExecutionException {

	}

	public void analyticModelCreation() {
		logger.log(Level.INFO, "Analytics:analyticModelCreation");
		startTimeForModelling = System.currentTimeMillis() / 1000L;

		HashMap<String, ArrayList<String>> domainMap = DomainHandler
				.getConfiguredDomainsList();
		// The three lists are read with the same index, so entry i of each must describe the same
		// domain.
		ArrayList<String> DomainNameList = (ArrayList) domainMap.get("DomainNameList");
		ArrayList<String> DomainDnsNameList = (ArrayList) domainMap
				.get("domainDnsNameList");
		ArrayList<String> DomainFlatNameList = (ArrayList) domainMap
				.get("DomainFlatNameList");

		for (int i = 0; i < DomainNameList.size(); i++) {
			// Caught per domain, so one failing domain does not stop the loop over the rest.
			try {
				// Domains that fail the days-since-added check are skipped for this run.
				if (AnalyticsInputEngine.getInstance().domainAddedAfterDaysCheckSatsified(DomainNameList.get(i))) {
					SelectQuery sq = getAnalyticsJoinQuery(DomainNameList.get(i));
					DataObject dob = CommonUtil.getPersistence().get(sq);
					if (!dob.isEmpty()) {
						// One row per reference entry from the joined query; the matching
						// configuration row is looked up in the same DataObject by CONF_ID.
						Iterator iter = dob.getRows("AUDAnalyticsReference",(Criteria) null);

						while (iter.hasNext()) {
							Row referenceTablerow = (Row) iter.next();
							logger.log(Level.INFO,"Analytics:model:referenceTablerow:" + referenceTablerow);

							long reportId = (Long) referenceTablerow.get("REPORT_CV_ID");
							

							// checking initial conf is present or not
							Column col2 = Column.getColumn(
									"AUDAnalyticsInitialConf", "CONF_ID");
							Criteria criteria2 = new Criteria(col2,
									(Long) referenceTablerow.get("CONF_ID"), 0);
							Iterator iter2 = dob.getRows(
									"AUDAnalyticsInitialConf", criteria2);

							// Reference rows with no matching configuration row are skipped
							// silently.
							if (iter2.hasNext()) {
								Row initialConfRow = (Row) iter2.next();
								
								// Caught per reference, so one failing report does not stop the
								// other reports of the domain.
								try {
									if (AnalyticsInputEngine.getInstance().isProfileEnabled((Long) referenceTablerow.get("REF_UNIQUE_ID"))) {
										reportwiseModellingDetails.append("\n DomainName: " + DomainNameList.get(i) + " ");
										analyticModelCreationForReport(DomainNameList.get(i),
											DomainFlatNameList.get(i),
											DomainDnsNameList.get(i),
											referenceTablerow, initialConfRow);
									}
								} catch (Exception e) {
									e.printStackTrace();
									logger.log(Level.INFO,
										"analytics:exception while deletion/creating reports for report id:"
														+ reportId);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		endTimeForModelling = System.currentTimeMillis() / 1000L;
		totalTimeForModelling = endTimeForModelling - startTimeForModelling;
		logger.log(Level.INFO, "Analytics:analyticModelCreation Completed");
	}

	/**
	 * Models one report of one domain: counts the crunch rows, pages through distinct entities,
	 * models each, archives the crunch table if a week has passed, and always records a status
	 * message in the settings table.
	 */
	public void analyticModelCreationForReport(String domainName,
			String domainFlatName, String domainDnsName,
			Row referenceTablerow, Row initialConfRow) {
		// Starts as success; any later error replaces it, and the last error seen is what gets
		// stored.
		String statusMessage = rb.getString("adap.adanalytics.status.modelling_success");
		int activityId = (Integer) initialConfRow.get("ACTIVITY_ID");
		ResultSet resultSet = null;
		Statement statement = null;
		Connection connection = null;
		long startTime = System.currentTimeMillis();
		long reportId = ((Long) referenceTablerow.get("REPORT_CV_ID")).longValue();
		String tableName = (String) referenceTablerow.get("TABLE_NAME");
		String reportObjectGroup = (String) initialConfRow.get("REPORT_OBJECT_GROUP");
		String anomalyType = (String) initialConfRow.get("ANOMALY_TYPE");
		int reportingMonthPeriod = ((Integer)referenceTablerow.get("REPORTING_MONTH_PERIOD")).intValue();
		String activityType = rb.getString((String)initialConfRow.get("ACTIVITY_TYPE"));
		String referenceTableName = (String) initialConfRow.get("REFERENCE_TABLE");
		long confId = ((Long) initialConfRow.get("CONF_ID"));
		String lastTransferedTimeString = AnalyticsServerHandler.getInstance().getAnalyticsParams(tableName,"lastTransferedTime");
		// A null, literal "null" or empty saved value counts as 0.
		Long lastTransferedTime = ((lastTransferedTimeString != null) && !"null".equals(lastTransferedTimeString) && !lastTransferedTimeString.isEmpty()) ? Long.parseLong(lastTransferedTimeString) : 0L;
		// Both sides come from TimeUtil.getFromFloor(0), since the same value is saved after each
		// transfer; with a saved value of 0 the difference is the whole current value, so transfer
		// is on for the first run.
		Boolean transferFromTable = new Boolean(TimeUtil.getFromFloor(0) - lastTransferedTime >= 604800L);
		try {
			logger.log(Level.INFO, "Analytics:lastTransferedTime:"+ lastTransferedTime + " ,transferFromTable:"+ transferFromTable);

			String weeklyCrunchTableName = (String) referenceTablerow.get("TABLE_NAME");
			int rowCount = 0;

			// The row count must use the same object-group flags as the paging query so the loop
			// covers all its rows.
			if (reportObjectGroup != null
					&& (reportObjectGroup.equalsIgnoreCase("HOST") || reportObjectGroup
							.equalsIgnoreCase("COMPUTER"))) {
				rowCount = AnalyticsCheckingEngineUtil.getRowCountOfAnalyticsTable(weeklyCrunchTableName,null, true,
						false);
			} else if (reportObjectGroup != null
					&& reportObjectGroup.equalsIgnoreCase("ALL")) {
				rowCount = AnalyticsCheckingEngineUtil.getRowCountOfAnalyticsTable(weeklyCrunchTableName,null, false,
						false);
			} else {
				rowCount = AnalyticsCheckingEngineUtil.getRowCountOfAnalyticsTable(weeklyCrunchTableName,null, true,
						true);
			}

			reportwiseModellingDetails.append("\n\t CONF_ID: " + confId);
			reportwiseModellingDetails.append("\n\t ROW_COUNT: " + rowCount);

			// Ranges start at 1 and advance by 10000 per page.
			int startRange = 1;
			SelectQuery squery = getAnalyticsUserComputerModellingQuery(weeklyCrunchTableName, domainName,referenceTableName,reportObjectGroup);

			logger.log(Level.INFO, "Analytics: Modelling starts for: "+ reportId + " Conf ID: " + confId + " Activity Type: " + activityType + " ReportType: " + reportObjectGroup + " for domain: " + domainName);
			connection = RelationalAPI.getInstance().getConnection();
			statement = connection.createStatement();

			reportwiseModellingDetails.append("\n\t START_TIME: " + System.currentTimeMillis()/1000L);
			Long userCount = 0L;

			// For 25000 rows the pages start at 1, 10001 and 20001, and the loop stops at 30001; a
			// count of 0 runs no query.
			while (startRange <= rowCount) {
				try {
					Range range = new Range(startRange, 10000);
					squery.setRange(range);
					logger.log(Level.INFO,"Analytics Modelling; executed query for  domain:" + domainName + " Range is:" + startRange+ " " + (startRange + 10000));
					startRange += 10000;
					long startTimeQuery = System.currentTimeMillis();
					String sql = RelationalAPI.getInstance().getSelectSQL(squery);
					// On MSSQL, double quotes and the &quot; entity are removed from the generated
					// SQL before running it.
					if (CommonUtil.getDBServerName().equalsIgnoreCase("mssql")) {
						sql = sql.replace("\"", "").replace("&quot;", "");
					}
					logger.log(Level.INFO, "Analytics Modelling; executing query for:"+ sql);
					resultSet = QueryUtil.executeQuery("Weekly crunched data for modelling",statement, sql);
					long elapsedTime = System.currentTimeMillis() - startTimeQuery;
					logger.log(Level.INFO, "Analytics: Query elapsedTime: "+ elapsedTime);
					// Each result row is one entity; userCount totals them across all pages.
					while (resultSet.next()) {
						userCount = Long.valueOf(userCount.longValue() + 1L);
						analyticModelCreationForReportBasedOnUserComputer(resultSet,anomalyType,tableName,referenceTableName,reportObjectGroup,transferFromTable,domainName,reportId,reportingMonthPeriod,activityId,activityType);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					statusMessage = rb.getString("adap.adanalytics.status.modelling_user_error")
							+ e.getMessage();
				} finally {
					// The result set is closed after every page because the next page reuses the
					// same variable and statement.
					try {
						if (resultSet != null) {
							resultSet.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
						statusMessage = rb.getString("adap.adanalytics.status.modelling_error") + e.getMessage();
					}
				}
			}
			logger.log(Level.INFO,"Analytics Modelling completed for  domain: "+ domainName +" User Count is: " + userCount);
			// Done only after every page is modelled, since the per-entity step reads and archives
			// the same crunch data.
			if (transferFromTable) {
				moveCrunchTablestoArchive(tableName, reportId, anomalyType);
			}
			long elapsedTime = System.currentTimeMillis() - startTime;
			logger.log(Level.INFO, "Analytics:elapsedTime: " + elapsedTime +" for domain:" + domainName);
			logger.log(Level.INFO, "Analytics: Modelling completed for: "+ reportId + " Conf ID: " + confId + " ReportType: " + reportObjectGroup + " for domain: " + domainName);
		} catch (Exception e) {
			e.printStackTrace();
			statusMessage = rb.getString("adap.adanalytics.status.modelling_error") + e.getMessage();
		} finally {
			// Statement and connection are shared by all pages and closed once here.
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (statement != null) {
					statement.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				statusMessage = rb.getString("adap.adanalytics.status.modelling_error") + e.getMessage();
			}
		}
		// Reached on success and on error, so the settings table always gets this run's status.
		AnalyticsModelingEngineUtils.updateSettingsTable(domainName, activityId, statusMessage);
		reportwiseModellingDetails.append("\n\t END_TIME: " + System.currentTimeMillis()/1000L);
	}

	/**
	 * Models one entity from the current result row: loads its hourly input rows, then builds an
	 * unusual-count or unusual-time model, archiving this week's hours for time models when a
	 * transfer is due.
	 */
	public void analyticModelCreationForReportBasedOnUserComputer(ResultSet resultSet,String anomalyType,String tableName,String referenceTableName,String reportObjectGroup,Boolean transferFromTable,String domainName,long reportId,int reportingMonthPeriod,int activityId,String activityType) {
		try {
			String userSid = resultSet.getString("ACCOUNT_SID");
			String userName = resultSet.getString("NAME");
			String hostNameValue = resultSet.getString("NAME");

			// Host and computer rows carry the joined computer SID and DNS name; "ALL" reports use
			// the fixed SID "S-ALL", so the whole domain is modelled as one entity.
			if (reportObjectGroup != null && (reportObjectGroup.equalsIgnoreCase("HOST") || reportObjectGroup.equalsIgnoreCase("COMPUTER"))) {
				userName = resultSet.getString("NAME");
				userSid = resultSet.getString("SID_STRING");
				hostNameValue = resultSet.getString("DNS_NAME");
			} else if (reportObjectGroup.equalsIgnoreCase("ALL")) {
				userSid = "S-ALL";
			}
			userSid = AnalyticsServerHandler.sidFormatChecker(userSid);
			ArrayList userModelInput = new ArrayList();

			// Host and computer input is fetched by escaped name and host value; other groups by
			// SID and reference table.
			if (reportObjectGroup.equalsIgnoreCase("HOST")
					|| reportObjectGroup.equalsIgnoreCase("COMPUTER")) {	//Create model for COMPUTER and HOST
				AnalyticsModelingEngineUtils.getDataFromInputTablebyName(tableName,EscapeUtil.escSplCharsAsSQL(userName),EscapeUtil.escSplCharsAsSQL(hostNameValue),userModelInput);
			} else {
				AnalyticsModelingEngineUtils.getDataFromInputTable(tableName,userSid, 
						userModelInput, referenceTableName);
			}
			Hashtable userHourBasedCount = new Hashtable();
			ArrayList hourListforUnusualTime = new ArrayList();
			for (int j = 0; j < userModelInput.size(); j++) {
				Row inputRow = (Row) userModelInput.get(j);
				long hourKey = ((Long) inputRow.get("HOUR")).longValue();
				// For count models, builds hour to list of counts; rows (hour 9, count 4) and
				// (hour 9, count 6) give {9: [4, 6]}.
				if (anomalyType.equalsIgnoreCase("UNUSUAL COUNT")) {
					ArrayList userHourCount = new ArrayList();
					if (userHourBasedCount.containsKey(Long.valueOf(hourKey))) {
						userHourCount = (ArrayList) userHourBasedCount
								.get(Long.valueOf(hourKey));
					}
					userHourCount.add((Long) inputRow.get("COUNT"));
					// The put is needed when the hour is new, because the list was created fresh
					// rather than taken from the table.
					userHourBasedCount.put(Long.valueOf(hourKey), userHourCount);
				} else if (anomalyType.equalsIgnoreCase("UNUSUAL TIME")) {
					// For time models, each input row adds its hour once, as a Double, to the
					// sample list.
					hourListforUnusualTime.add(Double.valueOf(hourKey));
				}
			}

			//For Reporting month period
			Long reportingMonthUnixTime = AnalyticsModelingEngineUtils.getUnixTimeForTheMonthPeriod(reportingMonthPeriod);
			
			if (anomalyType.equalsIgnoreCase("UNUSUAL COUNT")) { // For Unusual Count
				AnalyticsCountModelingEngine.createUnusualCountModel(userHourBasedCount, tableName, userSid, userName,reportId,domainName,transferFromTable,reportObjectGroup,reportingMonthPeriod,reportingMonthUnixTime,activityId,activityType);
			}
			if (anomalyType.equalsIgnoreCase("UNUSUAL TIME")) { // For Unusual Time
				
				// Copy of only this week's hours, taken before archived hours are merged in, so
				// only new data is archived below.
				ArrayList weeklyHourListforUnusualTime = new ArrayList();
				for (int k = 0; k < hourListforUnusualTime.size(); k++) {
					weeklyHourListforUnusualTime.add(hourListforUnusualTime.get(k));
				}
				
				// Archived hours from within the reporting month period are merged with this
				// week's before the size check.
				ArrayList archivedHourList = AnalyticsModelingEngineUtils.getArchivedArrayListFromTable(userSid,tableName,reportingMonthUnixTime,reportId);
				if ((archivedHourList.size() > 0) || (weeklyHourListforUnusualTime.size() > 0)) {
					hourListforUnusualTime.addAll(archivedHourList);
				} 
				
				// With dataMinLimit 15, 15 samples build no model and 16 do.
				if (hourListforUnusualTime.size() > dataMinLimit) {
					AnalyticsTimeModelingEngine.createUnusualTimeModel(hourListforUnusualTime, tableName, userSid, 
							userName,reportId,domainName,reportObjectGroup,reportingMonthPeriod,activityId,activityType);
				}
				
				// Stored under the same floored time used for the transfer check, so next run's
				// archive holds this week's hours.
				if (transferFromTable && (weeklyHourListforUnusualTime.size() >0)) {
					AnalyticsModelingEngineUtils.addListToAnalyticsArchiveTable(userSid, tableName,weeklyHourListforUnusualTime, TimeUtil.getFromFloor(0), reportId);
				}	
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the distinct-entity query on the weekly crunch table; its selected column names must
	 * match those read in the per-entity method.
	 */
	public SelectQuery getAnalyticsUserComputerModellingQuery(String weeklyCrunchTableName,String domainName,String referenceTableName, String reportObjectGroup) {
		SelectQuery squery = new SelectQueryImpl(Table.getTable(weeklyCrunchTableName));
		try {
			// Day of week minus one, wrapping 0 to 7: day 1 gives 7 and day 3 gives 2.
			int previousday = TimeUtil.getDayOfWeek(System.currentTimeMillis() / 1000L) - 1;
			previousday = previousday == 0 ? 7 : previousday;
			
			String distinctByColumnName = "";
			String generalColumnName = ""; 
			Criteria crit ;
			
			// Host and computer reports join computer details to get SID and DNS name, and are
			// distinct by NAME.
			if (reportObjectGroup != null && (reportObjectGroup.equalsIgnoreCase("HOST") || reportObjectGroup.equalsIgnoreCase("COMPUTER"))) {
				Join join = new Join(weeklyCrunchTableName, "ADSMComputerGeneralDetails", new String[] { "NAME" },
						new String[] { "NAME", "DNS_NAME" }, 2);
				Criteria critDomain = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"),
						domainName, 0);
				squery.setCriteria(critDomain);
				squery.addJoin(join);
				
				squery.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "SID_STRING"));
				squery.addSelectColumn(Column.getColumn("ADSMComputerGeneralDetails", "DNS_NAME"));
				distinctByColumnName = "NAME";
				generalColumnName = "ACCOUNT_SID";
			} else {
				distinctByColumnName = "ACCOUNT_SID";
				generalColumnName = "NAME";
			}
			
			// File audit and user logon reports take the user NAME from user details joined on
			// SID, so the crunch table's own second column is then not selected.
			if(referenceTableName.equalsIgnoreCase("AUDFileAuditInfo") || (referenceTableName.equalsIgnoreCase("AUDLogonInfo") && reportObjectGroup.equalsIgnoreCase("USER"))) {	//GET USER NAME FOR USER BASED REPORT
				Join join = new Join(weeklyCrunchTableName,"ADSMUserGeneralDetails" ,new String[] { "ACCOUNT_SID" },
					new String[] { "SID_STRING" }, 2);
				Criteria critDomain = new Criteria(Column.getColumn("ADSMUserGeneralDetails", "DOMAIN_NAME"), domainName, 0);
				squery.setCriteria(critDomain);
				squery.addJoin(join);
				squery.addSelectColumn(Column.getColumn("ADSMUserGeneralDetails", "NAME"));
				generalColumnName = "";
			}
			Column distinctCol1 = Column.getColumn(weeklyCrunchTableName, distinctByColumnName);
			distinctCol1.distinct();
			squery.addSelectColumn(distinctCol1);
			if(!generalColumnName.isEmpty()) {
				squery.addSelectColumn(Column.getColumn(weeklyCrunchTableName, generalColumnName));
			}
			squery.setDistinct(true);
			// Outside testing mode only rows for the previous day of week are modelled.
			if (!isTestingMode) {
				crit = new Criteria(Column.getColumn(weeklyCrunchTableName, "DAYOFWEEK"),
						Integer.valueOf(previousday), 0);
				squery.setCriteria(crit);
			}
			// On MSSQL the result is sorted on the distinct column, so ranged pages come from an
			// ordered result.
			if (CommonUtil.getDBServerName().equalsIgnoreCase("mssql")) {
				SortColumn sortColumn = new SortColumn(weeklyCrunchTableName,distinctByColumnName, false);
				squery.addSortColumn(sortColumn);
				}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return squery;
	}

	/**
	 * Selects the domain's reference rows with their initial configuration, limited to the two
	 * anomaly types this engine models.
	 */
	public SelectQuery getAnalyticsJoinQuery(String domainName) {
		SelectQuery sq = new SelectQueryImpl(
				Table.getTable("AUDAnalyticsReference"));
		try {
			Join join = new Join("AUDAnalyticsReference",
					"AUDAnalyticsInitialConf", new String[] { "CONF_ID" },
					new String[] { "CONF_ID" }, 2);
			sq.addJoin(join);
			Column col = Column.getColumn("AUDAnalyticsReference",
					"DOMAIN_NAME");
			Criteria criteria = new Criteria(col, domainName, 0);

			Criteria crit2 = new Criteria(Column.getColumn(
					"AUDAnalyticsInitialConf", "ANOMALY_TYPE"),
					"UNUSUAL COUNT", 0);
			crit2 = crit2.or(new Criteria(Column.getColumn(
					"AUDAnalyticsInitialConf", "ANOMALY_TYPE"),
					"UNUSUAL TIME", 0));
			criteria = criteria.and(crit2);
			sq.setCriteria(criteria);
			sq.addSelectColumn(Column.getColumn("AUDAnalyticsReference", "*"));
			sq.addSelectColumn(Column.getColumn("AUDAnalyticsInitialConf", "*"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sq;
	}

	/**
	 * Weekly transfer: prunes old archive data, moves and recreates the crunch table, empties it,
	 * removes its meta entries and saves the current floored time as lastTransferedTime.
	 */
	public void moveCrunchTablestoArchive(String tableName, long reportId,
			String anomalyType) {
		try {
			String archiveTableName = null;
			// Archive name is anomaly type plus report id; report 42 with "UNUSUAL TIME" gives
			// AUDUnusualTimeArchive_42. Other types skip the prune but still transfer.
			if (anomalyType.equalsIgnoreCase("UNUSUAL COUNT")) {
				archiveTableName = "AUDUnusualCountArchive_" + reportId;
			} else if (anomalyType.equalsIgnoreCase("UNUSUAL TIME")) {
				archiveTableName = "AUDUnusualTimeArchive_" + reportId;
			}
			if (archiveTableName != null) {
				logger.log(Level.INFO,
						"Analytics:looking for deletion in archive table:"
								+ archiveTableName);
				AnalyticsModelingEngineUtils.deleteOldArchiveData(archiveTableName,
						reportId);
			}
			MoveRecreateTableHandler.getInstance().moveRecreateTable(tableName);
			AnalyticsModelingEngineUtils.deleteAllEntriesFromTable(tableName);
			AnalyticsModelingEngineUtils.deleteFromMetaTables(tableName,reportId);
			// This saved time is what the seven-day check in the per-report method reads on later
			// runs.
			AnalyticsServerHandler.getInstance().insertOrUpdateAnalyticsParams(
					tableName, "lastTransferedTime", TimeUtil.getFromFloor(0)
							.toString());

			logger.log(Level.INFO, "Analytics: Transfer processes completed ");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Logs the previous run's totals and per-report details, then zeroes them for the new run.
	 */
	public void clearModellingSavedTime() {
		logger.log(Level.INFO,"Analytics: Modelling: StartTime: "+startTimeForModelling+" EndTime: "+endTimeForModelling+" TotalTime "+totalTimeForModelling);
		logger.log(Level.INFO,"Analytics: Modelling: ReportWise: " + reportwiseModellingDetails);
		startTimeForModelling = 0L;
		endTimeForModelling = 0L;
		totalTimeForModelling = 0L;
		reportwiseModellingDetails.setLength(0);
	}
	
	/**
	 * Returns the shared timing fields; values are zero while a new run is in progress until it
	 * finishes.
	 */
	public String getModellingSavedTime() {
		String modellingTimeDetails = "";
		modellingTimeDetails = "Modelling: \n\tStartTime: "+startTimeForModelling+" \n\tEndTime: "+endTimeForModelling+" \n\tTotalTime "+totalTimeForModelling;
		return modellingTimeDetails;
	}
	
	public String getReportwiseModellingSavedTime() {
		return reportwiseModellingDetails.toString();
	}
}
