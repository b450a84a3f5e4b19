/*
 * Keeps a fixed set of configuration tables on the managed servers in step with this server's
 * rows. A daily or configured-interval Timer runs EEScheduler, which pages each table by ID range.
 * It serialises every page into a "##"/"$$" delimited string and posts it on the shared thread
 * pool to every active managed server. On the receiving side, getMissingConfigDataFromAdmin
 * rebuilds the same string from its own rows for the same range. It then deletes local rows
 * missing from the page and inserts page rows missing locally, so sender and receiver must
 * serialise columns identically.
 */
package com.adventnet.appmanager.server.framework.comm;

import HTTPClient.HTTPResponse;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

public class EEResychSchedulerAdmin {

	/**
	 * Shared by every timer run: all HTTP pushes to managed servers go through these 25 threads.
	 * Since it comes from Executors.newFixedThreadPool, extra tasks wait in an unbounded queue
	 * rather than being rejected.
	 */
	private static ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(25);

    /**
     * Reads scheduling settings from the global config table and starts one Timer that runs
     * EEScheduler at a fixed rate. Any exception is only logged, in which case no resync is
     * scheduled.
     */
    public static void initiateEEScheduler() {
        try {
			// default batch limit of 1000 records
            int limitForConfigurationsQuerySync = 1000;
			// The value read is the "resyncher.disabled" flag, so scheduling continues only when
			// that flag reads false.
			boolean isEEConfigurationDataResyncEnabled = DBUtil
					.getGlobalConfigValueasBoolean("am.ee.configuration.resyncher.disabled");
			AMLog.logResyncDebug("[EEResychSchedulerAdmin] initiateEEScheduler -  isEEConfigurationDataResyncEnabled :"+isEEConfigurationDataResyncEnabled);
			if (!isEEConfigurationDataResyncEnabled) {
				String schedulerInterval = DBUtil.getGlobalConfigValue("am.ee.configuration.scheduler.interval");

				String limit = DBUtil.getGlobalConfigValue("am.ee.config.resync.query.limit");

				String schedulerStartTime = DBUtil.getGlobalConfigValue("am.ee.configuration.scheduler.starttime");
			
				AMLog.logResyncDebug("[EEResychSchedulerAdmin] EEConfigurationDataResyncer : From global table : schedulerInterval :" + schedulerInterval+" schedulerStartTime "+schedulerStartTime + " batch condition limit " +limit);			
				//default set to one days
				long timeperiod = 1 * 24 * 60 * 60 * 1000;
				//default set to 05:00:00 am 
				String defaultSchedulerStartTime = "05:00:00";
				try {
					// The interval setting is taken as minutes and the default stays one day
					// (86,400,000 ms). Example: "30" gives 30 * 60 * 1000 = 1,800,000 ms.
					if((schedulerInterval != null) && !"".equals(schedulerInterval) ) {
                        // trim() allows surrounding spaces, but any non-numeric text throws
                        // NumberFormatException into the catch below, and then no timer is
                        // created.
                        timeperiod = Long.parseLong(schedulerInterval.trim());
                        timeperiod = timeperiod * 60 * 1000;
					} 

					// This parsed limit is only used in the log line here; each run rereads the
					// same setting inside resyncConfigurationData.
					if((limit != null) && !"".equals(limit) ) {
						limitForConfigurationsQuerySync = Integer.parseInt(limit);
					}

					// A non-empty start time replaces "05:00:00" and must have the "HH:mm:ss" form
					// that splitTime expects.
					if((schedulerStartTime != null) && !"".equals(schedulerStartTime) ) {
                        defaultSchedulerStartTime = schedulerStartTime;
					} 
					// The name must begin with "EEConfigurationDataResyncer" because
					// EEScheduler.run only resyncs when it has that prefix.
					EEScheduler EEScheduler =  new EEScheduler("EEConfigurationDataResyncer#"+new Date(),timeperiod);
                    Timer t = new Timer();
					// splitTime returns the next occurrence of the start time, today or tomorrow,
					// so the first run is never in the past.
					Date firstTime = splitTime(defaultSchedulerStartTime);
					AMLog.logResyncDebug("[EEResychSchedulerAdmin] EEConfigurationDataResyncer - First schedule will schedule at :" + firstTime+" min | scheduler interval :"+ TimeUnit.MILLISECONDS.toMinutes(timeperiod) +" min | with limit : "+limitForConfigurationsQuerySync);
					// With scheduleAtFixedRate, runs that fall behind (for example a run slower
					// than the period) are fired back to back to catch up.
					t.scheduleAtFixedRate(EEScheduler,firstTime,timeperiod);
				} catch(Exception e) {
					e.printStackTrace();
					AMLog.logResyncDebug("[EEResychSchedulerAdmin] EEConfigurationDataResyncer - Exception while getting value from db : error :"+e.getMessage());
				}
			}
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.logResyncDebug("[EEResychSchedulerAdmin] initiateEEScheduler : Exception :" + ex.getMessage());
        }
    }

    /**
     * TimerTask that holds the task name and period in milliseconds, with the period used only to
     * log when the next run is due.
     */
    private static class EEScheduler extends TimerTask {

        private String name;
        private long period;

        public EEScheduler(String name, long timeperiod) {
            this.name = name;
            this.period = timeperiod;
        }

        @Override
        public void run() {
            // Renames the Timer's thread on each run so log lines and thread dumps show when the
            // current run started.
            Thread.currentThread().setName("Resync$" + "EEConfigurationDataResyncer#" + new Date());
            // The same STATE=1000, ENABLE='TRUE', SERVERSTATUS=1 filter is used in
            // getAdminResponse, so a resync starts only when at least one server would receive it.
            int masCount = DBUtil.getCount("SELECT COUNT(ID) FROM AM_MAS_SERVER WHERE STATE=1000 AND ENABLE='TRUE' AND SERVERSTATUS=1");
            if (0 < masCount) {
                // Always true for the task built in initiateEEScheduler; another name would make
                // the run do nothing.
                if (this.name.startsWith("EEConfigurationDataResyncer")) {
					resyncConfigurationData();
					String nextSchedule = addMilliSecondToCurrentDate(this.period);
					AMLog.logResyncDebug("[EEResychSchedulerAdmin] EEConfigurationDataResyncer : run()  -  next schedule at " + nextSchedule);
                }
            } else {
				AMLog.logResyncDebug("[EEResychSchedulerAdmin] EEConfigurationDataResyncer : run()  -  no managed server available");
            }
        }

        /**
         * Returns the current time plus the given milliseconds, formatted as "dd-MM-yyyy HH:mm".
         * The amount is narrowed to int, so it adds as given only up to Integer.MAX_VALUE ms
         * (about 24.8 days). Returns null if anything throws.
         */
        private static String addMilliSecondToCurrentDate(long milliseconds) {
            String nextSchedule = null;
            try {
                //Get the instance of Calendar
                Calendar calendar = Calendar.getInstance();

                //Get the current Date
                Date today = calendar.getTime();

                //Creating an object of SimpleDateFormat class
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                AMLog.debug("[EEResychSchedulerAdmin] Current Time: " + sdf.format(today));

                //Adding milliseconds to the present date
                calendar.add(Calendar.MILLISECOND, new Long(milliseconds).intValue());

                Date addMilliSeconds = calendar.getTime();

                nextSchedule = sdf.format(addMilliSeconds);

                AMLog.logResyncDebug("[EEResychSchedulerAdmin] addMilliSecondToCurrentDate : Time after " + milliseconds + " milliseconds: " + nextSchedule);
            } catch (Exception e) {
                e.printStackTrace();
				AMLog.logResyncDebug("[EEResychSchedulerAdmin] addMilliSecondToCurrentDate : Exception : " + e.getMessage());
            }
            return nextSchedule;
        }
           /**
            * 
            * EE Edition only
            * this function collect the configuration data from DB and store it in local map  ex. resyncTablesDetailsList
            * and get the response from EE managed server
            * this function quearies using min max id range to avoid the big query execution
            * this function collects columns : and store into output string  and call getAdminResponse
            */
        private void resyncConfigurationData() {
            // Each table descriptor gives the table, the ID column used for paging, and the
            // ordered column list that both sides serialise.
            AMLog.logResyncDebug("[EEResychSchedulerAdmin] EEConfigurationDataResyncer - started at : " + new Date());
            ResultSet rs = null;
            PreparedStatement ps = null;
            PreparedStatement ps1 = null;
            // Order matters only for logging; each table is paged and pushed independently, and a
            // failure in one table is caught so the next is still processed.
            List<Map<String, String>> resyncTablesDetailsList = new ArrayList<>();

            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("tableName", "AM_THRESHOLDCONFIG");
			paramMap.put("conditionColumn", "ID");
			paramMap.put("columnNames", "ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY,BEHAVIOURAL_TYPE,BUSINESSHOURS_TYPE,BUSINESSHOURS_ID,ISDEFAULT");
            resyncTablesDetailsList.add(paramMap);
            paramMap = new HashMap<>();
            paramMap.put("tableName", "AM_PATTERNMATCHERCONFIG");
			paramMap.put("conditionColumn", "ID");
            paramMap.put("columnNames", "ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE");
            resyncTablesDetailsList.add(paramMap);
            paramMap = new HashMap<>();
            paramMap.put("tableName", "AM_ACTIONPROFILE");
			paramMap.put("conditionColumn", "ID");
            paramMap.put("columnNames", "ID,NAME,TYPE,ENABLE");
            resyncTablesDetailsList.add(paramMap);
            paramMap = new HashMap<>();
            paramMap.put("tableName", "AM_EMAILACTION");
			paramMap.put("conditionColumn", "ID");
            paramMap.put("columnNames", "ID,FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE,SMTPSERVER,SMTPPORT,MAILFORMAT,APPENDMESSAGE");
            resyncTablesDetailsList.add(paramMap);
            paramMap = new HashMap<>();
            paramMap.put("tableName", "AM_FLOAT_THRESHOLDCONFIG");
			paramMap.put("conditionColumn", "ID");
			paramMap.put("columnNames", "ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE");
            resyncTablesDetailsList.add(paramMap);

            paramMap = new HashMap<>();
            paramMap.put("tableName", "AM_ADAPTIVECONFIG");
			paramMap.put("conditionColumn", "ID");
			paramMap.put("columnNames", "ID,BASETYPE,BASEWEEK,PERCENTAGE,CRITICALTHRESHOLDVALUE_CE,WARNINGTHRESHOLDVALUE_CE,INFOTHRESHOLDVALUE_CE");
            resyncTablesDetailsList.add(paramMap);

            // Read once per run. Skipping uses String.contains, so any table whose name appears as
            // a substring of this setting is skipped.
            String skiptablelist = DBUtil.getGlobalConfigValue("am.ee.resync.config.skiptablelist");

			for (Map<String, String> params : resyncTablesDetailsList) {
				try {
					String tableName = params.get("tableName");
					// If the setting came back null, this call would throw inside the per-table
					// try, and that table would only be printed as a stack trace.
					if (skiptablelist.contains(tableName)) {
						AMLog.logResyncDebug("[EEResychSchedulerAdmin] resyncConfigurationData - : The table skipped from the resync scheduler : tablename :" + tableName);
						continue;
					}
					String columnNames = params.get("columnNames");
					String conditionColumn = params.get("conditionColumn");

					// Paging starts above ID 1000 and every query also caps IDs below 10000000, so
					// only IDs 1001..9999999 take part.
					long minID = 1000L;
					long maxID = 0;
					String limit = DBUtil.getGlobalConfigValue("am.ee.config.resync.query.limit");
					// An empty setting means 1000 rows per page. A null or non-numeric value
					// throws here and skips the whole table.
					int limitForConfigurationsQuerySync = ("".equals(limit)) ? 1000 : Integer.parseInt(limit);

					String[] columns = columnNames.split(",");
					int count = 0;
					// Example with limit 1000 and IDs 1001..2500: the first pass finds maxID 2000,
					// reads 1000 rows and sends (1000,2000]. The second finds 2500, reads 500
					// rows, widens maxID to 10000000, sends (2000,10000000] and stops.
					do {
						String maxIdString = null;
						if ("AM_EMAILACTION".equals(tableName)) {
							// Finds the highest ID in the next limit-sized slice above minID. That
							// becomes the inclusive upper bound of this page. E-mail actions are
							// limited to those joined with TYPE=1 action profiles.
							maxIdString = DBUtil.getSingleDataFromDB("SELECT MAX(" + conditionColumn + ") FROM (" + DBQueryUtil.getTopNValues("SELECT AM_EMAILACTION." + conditionColumn + " FROM AM_ACTIONPROFILE,AM_EMAILACTION where AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.TYPE=1 AND AM_EMAILACTION." + conditionColumn + " > " + minID + " AND AM_EMAILACTION." + conditionColumn + " < 10000000 AND AM_ACTIONPROFILE.TYPE=1 ORDER BY AM_EMAILACTION." + conditionColumn + " ASC", limitForConfigurationsQuerySync) + ") AS TOPID");
						} else if ("AM_ACTIONPROFILE".equals(tableName)) {
							maxIdString = DBUtil.getSingleDataFromDB("SELECT MAX(" + conditionColumn + ") FROM (" + DBQueryUtil.getTopNValues("SELECT " + conditionColumn + " FROM AM_ACTIONPROFILE WHERE " + conditionColumn + " > " + minID + " AND " + conditionColumn + " < 10000000 AND TYPE=1 ORDER BY " + conditionColumn + " ASC", limitForConfigurationsQuerySync) + ") AS TOPID");
						} else {
							maxIdString = DBUtil.getSingleDataFromDB("SELECT MAX(" + conditionColumn + ") FROM (" + DBQueryUtil.getTopNValues("SELECT " + conditionColumn + " FROM " + tableName + " WHERE " + conditionColumn + " > " + minID + " AND " + conditionColumn + " < 10000000 ORDER BY " + conditionColumn + " ASC", limitForConfigurationsQuerySync) + ") AS TOPID");
						}

						// No IDs above minID means nothing to send, so the table ends without any
						// request. This happens right away for a table with no rows in range.
						if ((maxIdString == null) || (maxIdString.isEmpty())) {
							break;
						}
						maxID = Long.parseLong(maxIdString);

						String qry = "";
						if ("AM_EMAILACTION".equals(tableName)) {
							// For the two joined tables the page is bounded by ID only and selects
							// all columns, but only the names in columnNames are read below.
							qry = "SELECT AM_EMAILACTION.* FROM AM_ACTIONPROFILE,AM_EMAILACTION WHERE AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.TYPE=1 AND AM_EMAILACTION." + conditionColumn + " > " + minID + " AND AM_EMAILACTION." + conditionColumn + " <= " + maxID + " AND AM_EMAILACTION." + conditionColumn + " < 10000000 ORDER BY AM_EMAILACTION." + conditionColumn + " ASC";
						} else if ("AM_ACTIONPROFILE".equals(tableName)) {
							qry = "SELECT * FROM AM_ACTIONPROFILE WHERE AM_ACTIONPROFILE.TYPE=1 AND " + conditionColumn + " > " + minID + " AND " + conditionColumn + " <= " + maxID + " AND " + conditionColumn + " < 10000000 ORDER BY " + conditionColumn + " ASC";
						} else {
							qry = DBQueryUtil.getTopNValues("SELECT " + columnNames + " FROM " + tableName + " WHERE " + conditionColumn + " > " + minID + " AND " + conditionColumn + " <= " + maxID + " AND " + conditionColumn + " < 10000000 ORDER BY " + conditionColumn + " ASC", limitForConfigurationsQuerySync);
						}

						// Closes the previous page's result set before reusing the variable; the
						// last one is closed in finally.
						AMConnectionPool.closeResultSet(rs);
						rs = AMConnectionPool.executeQueryStmt(qry);
						StringBuilder output = new StringBuilder();
						count = 0;
						// Each row becomes its column values in columnNames order, each followed
						// by "##", and the row ends with "$$". Example: ID 5, values 1.0, 2.0, 3.0
						// gives "5##1.0##2.0##3.0##$$".
						while (rs.next()) {
							for (String col : columns) {
								String displayName = rs.getString(col);
								// Names from these two tables get a " (Central)" suffix before
								// sending, so the stored copies on managed servers carry the
								// suffix. The receiver compares against those stored names without
								// adding it.
								if (("AM_ACTIONPROFILE".equals(tableName) && "NAME".equals(col)) || ("AM_THRESHOLDCONFIG".equals(tableName) && "NAME".equals(col))) {
									displayName = displayName + " (Central)";
								}
								// Null or empty adaptive values are sent as a marker so an empty
								// field cannot be confused with a missing one. The receiver turns
								// the marker back into "" on insert.
								if (("AM_ADAPTIVECONFIG".equals(tableName)) && ((displayName == null) || "".equals(displayName))) {
									displayName = "(admin-null)";
								}
								// Re-formats float thresholds through Float so both sides produce
								// the same text for the same number. A value that fails to parse
								// is sent unchanged.
								if (("AM_FLOAT_THRESHOLDCONFIG".equals(tableName)) && "CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE".contains(col)) {
									try {
										displayName = String.valueOf(Float.parseFloat(displayName));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}	
								output.append(displayName).append("##"); 
							}
							output.append("$$");
							count++;
						}

						// A short page means the table is exhausted. Widening maxID to 10000000
						// lets the receiver also reconcile (and so delete) its rows above the last
						// real ID. If the last page is exactly full, the next pass breaks instead,
						// and the range sent keeps the real maxID.
						if(count < limitForConfigurationsQuerySync) { // here count is the number of rows cuerrentlyt fetched where the limit is the max number of rows which is to be fetched
							maxID = 10000000;
						}
						printThreadPoolDetails("EEResychSchedulerAdmin] EEConfigurationDataResyncer() :: Thread status :");
						// Returns as soon as the pushes are queued, so pages of one table may
						// reach a server in any order and may still be in flight when the next
						// page is built.
						getAdminResponse(minID, maxID, output.toString(), tableName, conditionColumn, columnNames);
						// The next page starts strictly above this bound, because queries use ">
						// minID".
						minID = maxID;
					}
					while (count >= limitForConfigurationsQuerySync);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Closes the result set left over from the last page of this table.
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
					AMConnectionPool.closePreparedStatement(ps1);
				}
			}
        }

        /**
            * 
            * EE Edition only
            * this function collect the managed server information from DB 
            * get the response concurrenlty usign runable
            * 
            */
		private void getAdminResponse(long minID, long maxID, String output, String tableName, String conditionColumn,  String columnNames) {
			HTTPResponse rsp = null;
			ResultSet rs = null;
			try {
				// Each active managed server's ALLOTED_GLOBAL_RANGE is used as the key that
				// EnterpriseUtil resolves to that server.
				String masList  = "SELECT ALLOTED_GLOBAL_RANGE FROM AM_MAS_SERVER WHERE STATE=1000 AND ENABLE='TRUE' AND SERVERSTATUS=1";
				rs = AMConnectionPool.executeQueryStmt(masList);
				while (rs.next()) {
					// Copied into a local so the lambda can capture it; a non-numeric value throws
					// and stops queuing for the remaining servers.
					long masRange = Long.parseLong(rs.getString("ALLOTED_GLOBAL_RANGE"));
					// One task per server, run on the shared pool. Failures inside a task are only
					// logged and do not affect other servers or later pages.
					executor.submit(() -> {
						long range = masRange;
						try {
							String requestUri="/AppManager/json/ApmAdminServices/getConfigurationData";
							HashMap<String, String> paramMap = new HashMap<String, String>();
							paramMap.put("minId", String.valueOf(minID));
							paramMap.put("maxId", String.valueOf(maxID));
							paramMap.put("tableData", output);
							paramMap.put("tableName", tableName);
							paramMap.put("conditionColumn", conditionColumn);
							paramMap.put("columnNames", columnNames);
							// Posts the page and its range to the managed server's
							// getConfigurationData service, with 60000 as the request timeout
							// argument.
							HashMap<String, Object> apiResponse = EnterpriseUtil.getManagedServerResponseUsingSyncKey(range, requestUri, paramMap, 60000);
							// A missing response or any status other than 200 is logged as a lost
							// connection. The page is not retried, so the next scheduled run is
							// the only repeat.
							if (apiResponse == null || Integer.parseInt((String) apiResponse.get("responsecode")) != 200) {
								AMLog.logResyncDebug("[EEResychSchedulerAdmin] EEConfigurationDataResyncer - getAdminResponse() : The central and probe connection lost.");	
							}
						} catch (Exception e) {
							e.printStackTrace();
							AMLog.logResyncDebug("[EEResychSchedulerAdmin] getAdminResponse() : Exception : " + e.getMessage());
						}
			
					});
				}		
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logResyncDebug("[EEResychSchedulerAdmin] getAdminResponse() : Exception : " + e.getMessage());
			} finally {
				AMConnectionPool.closeResultSet(rs);
	
				try {
					if (rsp != null) {
						rsp.getInputStream().close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
    }

    /**
     * Expects "HH:mm:ss". Fewer than three parts or non-numeric parts throw, which
     * initiateEEScheduler catches, and then nothing is scheduled. Milliseconds keep the current
     * value.
     */
    private static Date splitTime(String strTime) {
        Date firstTime = null;
        String[] splitTime = strTime.split(":");
        Calendar today = Calendar.getInstance();

        today.set(Calendar.HOUR_OF_DAY, Integer.parseInt(splitTime[0]));
        today.set(Calendar.MINUTE, Integer.parseInt(splitTime[1]));
        today.set(Calendar.SECOND, Integer.parseInt(splitTime[2]));
        firstTime = today.getTime();

        // Example: at 10:00 with "05:00:00" the time has passed, so the first run moves to
        // 05:00:00 tomorrow.
        if (firstTime.before(new Date())) {
            today.add(Calendar.DATE, 1);
            firstTime = today.getTime();
        }
        return firstTime;
    }
    /**
     * EE Edition only
     *  this function called by servlet call 
     *  then get the paramiter for the request
     *  calls private function to make a query and compare the both date and update if the data is not available.
     */ 
    public static String getMissingConfigDataFromAdmin(HttpServletRequest request) {
        try {
			// Table and column names are passed through AMSecurityUtil pattern checks before being
			// concatenated into SQL in the private overload.
			String tableName = AMSecurityUtil.matchTableNamePattern(request.getParameter("tableName"));
            String conditionColumn= AMSecurityUtil.matchTableNamePattern(request.getParameter("conditionColumn"));
            String columnNames= AMSecurityUtil.matchColumnNamesPattern(request.getParameter("columnNames"));
			// Missing or non-numeric range values throw, are caught below, and nothing is changed.
			long minId = Long.parseLong(request.getParameter("minId"));
            long maxId = Long.parseLong(request.getParameter("maxId"));
            String tableData = request.getParameter("tableData");
			getMissingConfigDataFromAdmin(tableName, conditionColumn, columnNames, minId, maxId, tableData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always answers with an empty string, whether the reconcile succeeded or not.
        return "";
    }

    /**
     * Reconciles this server's rows in (minId, maxId] of one table with the page received. Local
     * rows with no identical serialised entry are deleted by ID, then received entries with no
     * identical local row are inserted. A changed row is therefore replaced: its old version is
     * deleted and its new version inserted.
     */
    private static void getMissingConfigDataFromAdmin(String tableName, String conditionColumn, String columnNames, long minId, long maxId, String tableData) {

        // INSERT statements list no columns, so each table's physical column order must match the
        // order of columnNames that the sender used.
        Map<String, Map<String, String>> resyncTablesDetailsList = new HashMap<>();

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("deleteQuery", "DELETE FROM AM_FLOAT_THRESHOLDCONFIG WHERE ID=?");
        paramMap.put("insertQuery", "INSERT INTO AM_FLOAT_THRESHOLDCONFIG VALUES(?,?,?,?)");
        resyncTablesDetailsList.put("AM_FLOAT_THRESHOLDCONFIG", paramMap);

        paramMap = new HashMap<>();
        paramMap.put("deleteQuery", "DELETE FROM AM_ADAPTIVECONFIG WHERE ID=?");
        paramMap.put("insertQuery", "INSERT INTO AM_ADAPTIVECONFIG VALUES(?,?,?,?,?,?,?)");
		resyncTablesDetailsList.put("AM_ADAPTIVECONFIG", paramMap);
		
        paramMap = new HashMap<>();
        paramMap.put("deleteQuery", "DELETE FROM AM_THRESHOLDCONFIG WHERE ID=?");
        paramMap.put("insertQuery", "INSERT INTO AM_THRESHOLDCONFIG VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        resyncTablesDetailsList.put("AM_THRESHOLDCONFIG", paramMap);
        paramMap = new HashMap<>();
        paramMap.put("deleteQuery", "DELETE FROM AM_PATTERNMATCHERCONFIG WHERE ID=?");
        paramMap.put("insertQuery", "INSERT INTO AM_PATTERNMATCHERCONFIG VALUES(?,?,?,?)");
        resyncTablesDetailsList.put("AM_PATTERNMATCHERCONFIG", paramMap);           
        paramMap = new HashMap<>();
        paramMap.put("deleteQuery", "DELETE FROM AM_EMAILACTION WHERE ID=?");
        paramMap.put("insertQuery", "INSERT INTO AM_EMAILACTION VALUES(?,?,?,?,?,?,?,?,?)");
		resyncTablesDetailsList.put("AM_EMAILACTION", paramMap);
		
        paramMap = new HashMap<>();
        paramMap.put("deleteQuery", "DELETE FROM AM_ACTIONPROFILE WHERE ID=?");
        paramMap.put("insertQuery", "INSERT INTO AM_ACTIONPROFILE VALUES(?,?,?,?)");
        resyncTablesDetailsList.put("AM_ACTIONPROFILE", paramMap);

		ResultSet rs = null;
        PreparedStatement ps = null;
        PreparedStatement ps1 = null;
		try {
			// Splitting on "$$" drops trailing empty entries. An empty tableData still yields one
			// empty entry, so it passes the check below, and the insert step then throws parsing
			// "" after any deletes have run.
			List<String> idListFromAdminServer = new ArrayList<>(Arrays.asList(tableData.split("\\$\\$")));

			if(idListFromAdminServer.isEmpty() ){
				return;
			}
			String qry = null;
			// Must select the same rows as the sender's page query for the same range, or rows
			// seen only here would be deleted.
			if("AM_EMAILACTION".equals(tableName)) {
				qry = "SELECT AM_EMAILACTION.* FROM AM_ACTIONPROFILE,AM_EMAILACTION WHERE AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.TYPE=1 AND AM_EMAILACTION." + conditionColumn + " > " + minId + " AND AM_EMAILACTION." + conditionColumn + " <= " + maxId + " AND AM_EMAILACTION." + conditionColumn + " < 10000000 ORDER BY AM_EMAILACTION." + conditionColumn + " ASC";
			} else if ("AM_ACTIONPROFILE".equals(tableName)) {
				qry = "SELECT * FROM AM_ACTIONPROFILE WHERE AM_ACTIONPROFILE.TYPE=1 AND " + conditionColumn + " > " + minId + " AND " + conditionColumn + " <= " + maxId + " AND " + conditionColumn + " < 10000000 ORDER BY " + conditionColumn + " ASC";
			} else {
				qry = "SELECT " + columnNames	+ " FROM " + tableName + " WHERE " + conditionColumn + " > " + minId	+ " AND " + conditionColumn + " <= " + maxId + " AND " + conditionColumn  + " < 10000000" + " ORDER BY " + conditionColumn + " ASC";	
			}
			AMLog.logResyncDebug("[EEResychSchedulerAdmin] : getMissingConfigDataFromAdmin() |  query :" + qry	);
			rs = null;
			List<String> stayEntriesConfigData = new ArrayList<>();
			try {
				String[] columns = columnNames.split(",");

				rs = AMConnectionPool.executeQueryStmt(qry);
				// Builds each local row with the same "##" layout, marker and float formatting as
				// the sender so identical rows compare equal as strings.
				while (rs.next()) {

					StringBuilder output = new StringBuilder();
					for (String col : columns) {
						String displayName = rs.getString(col);
						if (("AM_ADAPTIVECONFIG".equals(tableName)) && ((displayName == null) || "".equals(displayName))) {
							displayName = "(admin-null)";
						}
						if (("AM_FLOAT_THRESHOLDCONFIG".equals(tableName))&& "CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE".contains(col)) {
							try {
								displayName = String.valueOf(Float.parseFloat(displayName));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						output.append(displayName).append("##");  
					}
					// remove takes out only one matching entry, so duplicate rows are matched one
					// for one.
					if (idListFromAdminServer.contains(output.toString())) {
						idListFromAdminServer.remove(output.toString());
					} else {
						stayEntriesConfigData.add(output.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logResyncDebug("[EEResychSchedulerAdmin] getMissingConfigDataFromAdmin() : Exception : " + e.getMessage());
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}
			// Deletes run before inserts, so a changed row's old version is gone before its new
			// version is added with the same ID.
			if (!stayEntriesConfigData.isEmpty()) {
                // A table not in the map gives null here and throws, and the outer catch logs it.
                ps = AMConnectionPool.getPreparedStatement(resyncTablesDetailsList.get(tableName).get("deleteQuery"));
				for(String MissingEntriesEntries : stayEntriesConfigData){	
					String[] values = MissingEntriesEntries.split("##");
					
					// Every branch binds the ID from the first field, because columnNames always
					// starts with ID.
					if("AM_ADAPTIVECONFIG".equals(tableName)) {
						ps.setLong(1, Long.parseLong(values[0]));
					}else if("AM_FLOAT_THRESHOLDCONFIG".equals(tableName)) {
						ps.setLong(1, Long.parseLong(values[0]));
					}else if("AM_THRESHOLDCONFIG".equals(tableName)) {
						ps.setLong(1, Long.parseLong(values[0]));
					}else if("AM_PATTERNMATCHERCONFIG".equals(tableName)) {
						ps.setLong(1, Long.parseLong(values[0]));
					}else if("AM_ACTIONPROFILE".equals(tableName)) {
						ps.setLong(1, Long.parseLong(values[0]));
					}else if("AM_EMAILACTION".equals(tableName)) {
						ps.setLong(1, Long.parseLong(values[0]));
					}
					ps.addBatch();
					AMLog.logResyncDebug("[EEResychSchedulerAdmin] getMissingConfigDataFromAdmin() :  tableName : " + tableName + "  stayEntriesConfigData : " + MissingEntriesEntries + " - delete missing config entries : " + ps.toString());
				}
                AMConnectionPool.executeBatchandClose(ps);
			}
			// What remains are received rows this server lacks, including new versions of changed
			// rows.
			if (!idListFromAdminServer.isEmpty()) {
				ps1 = AMConnectionPool.getPreparedStatement(resyncTablesDetailsList.get(tableName).get("insertQuery"));

                for (String MissingEntriesEntries : idListFromAdminServer) {
					String[] values = MissingEntriesEntries.split("##");
					// Fields 4 to 6 turn the "(admin-null)" marker back into an empty string so
					// the stored value matches the sender's original.
					if("AM_ADAPTIVECONFIG".equals(tableName)) {
						ps1.setLong(1, Long.parseLong(values[0]));
						ps1.setInt(2, Integer.parseInt(values[1])); 
						ps1.setString(3, values[2]); 
						ps1.setInt(4, Integer.parseInt(values[3])); 
						ps1.setString(5, ("(admin-null)".equals(values[4])) ? "" : values[4]); 
						ps1.setString(6, ("(admin-null)".equals(values[5])) ? "" : values[5]); 
						ps1.setString(7, ("(admin-null)".equals(values[6])) ? "" : values[6]);
						// Refreshes the adaptive cache entry for each inserted ID. This happens
						// while binding, so it runs even if the batch later fails.
						AMCacheHandler.addAdaptiveDetailsIntoCache(Integer.parseInt(values[0]));
					} else if("AM_FLOAT_THRESHOLDCONFIG".equals(tableName)) {
						ps1.setLong(1, Long.parseLong(values[0]));
						ps1.setFloat(2, Float.parseFloat(values[1])); 
						ps1.setFloat(3, Float.parseFloat(values[2])); 
						ps1.setFloat(4, Float.parseFloat(values[3])); 
					} else if("AM_THRESHOLDCONFIG".equals(tableName)) {
						// Binding follows the 23 columns of columnNames in order. Numeric fields
						// are parsed, so a literal "null" value from the sender throws and stops
						// the whole insert batch.
						ps1.setLong(1, Long.parseLong(values[0]));
						ps1.setString(2, values[1]);
						ps1.setLong(3, Long.parseLong(values[2]));
						ps1.setString(4, values[3]);
						ps1.setString(5, values[4]);
						ps1.setLong(6, Long.parseLong(values[5]));
						ps1.setString(7, values[6]);
						ps1.setString(8, values[7]);
						ps1.setLong(9, Long.parseLong(values[8]));
						ps1.setString(10, values[9]);
						ps1.setString(11, values[10]);
						ps1.setLong(12, Long.parseLong(values[11]));
						ps1.setString(13, values[12]);
						ps1.setLong(14, Long.parseLong(values[13]));
						ps1.setLong(15, Long.parseLong(values[14]));
						ps1.setLong(16, Long.parseLong(values[15]));
						ps1.setLong(17, Long.parseLong(values[16]));
						ps1.setLong(18, Long.parseLong(values[17]));
						ps1.setLong(19, Long.parseLong(values[18]));
						ps1.setLong(20, Long.parseLong(values[19]));
						ps1.setLong(21, Long.parseLong(values[20]));
						ps1.setLong(22, Long.parseLong(values[21]));
						ps1.setLong(23, Long.parseLong(values[22]));
					} else if("AM_PATTERNMATCHERCONFIG".equals(tableName)) {
						ps1.setLong(1, Long.parseLong(values[0]));
						ps1.setString(2, values[1]);
						ps1.setString(3, values[2]);
						ps1.setString(4, values[3]);
					} else if("AM_ACTIONPROFILE".equals(tableName)) {
						ps1.setLong(1, Long.parseLong(values[0]));
						ps1.setString(2, values[1]);
						ps1.setLong(3, Long.parseLong(values[2]));
						ps1.setInt(4, Integer.parseInt(values[3]));
					} else if("AM_EMAILACTION".equals(tableName)) {
						ps1.setLong(1, Long.parseLong(values[0]));
						ps1.setString(2, values[1]);
						ps1.setString(3, values[2]);
						ps1.setString(4, values[3]);
						ps1.setString(5, values[4]);
						ps1.setString(6, values[5]);
						ps1.setLong(7, Long.parseLong(values[6]));
						ps1.setLong(8, Long.parseLong(values[7]));
						ps1.setLong(9, Long.parseLong(values[8]));
					}
					ps1.addBatch();
					AMLog.logResyncDebug("[EEResychSchedulerAdmin] getMissingConfigDataFromAdmin() :  tableName : " + tableName + "  MissingEntriesEntries : " + MissingEntriesEntries + " insert missing config entries : " + ps1.toString());
                }
                
                // Runs all inserts in one batch; an exception here is caught below after the
                // deletes have already been applied.
                AMConnectionPool.executeBatchandClose(ps1);
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.logResyncDebug("[EEResychSchedulerAdmin] getMissingConfigDataFromAdmin() : Exception : " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(ps1);
		}
    }
    
    /**
     * Logs pool size, active, completed and total task counts. The caller's text becomes part of
     * the format string, so a "%" in it would be read as a format specifier.
     */
    public static void printThreadPoolDetails(String obj) {
		AMLog.logResyncDebug(String.format(obj + " - [RESYNC_CONF] [%d/%d] Active: %d, Completed: %d, Task: %d, isShutdown: %s, isTerminated: %s",
				executor.getPoolSize(),executor.getCorePoolSize(), executor.getActiveCount(), executor.getCompletedTaskCount(), executor.getTaskCount(),
				executor.isShutdown(), executor.isTerminated()));
	}
}
