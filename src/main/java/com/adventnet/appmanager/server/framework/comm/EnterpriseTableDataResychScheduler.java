/*
 * Keeps selected tables consistent between a managed server and the admin server through periodic
 * comparison. On the managed side, initiateEEScheduler reads the enabled rows of
 * AM_RESYNC_TABLE_DETAILS and starts one Timer per row, each running an EEScheduler task. Each run
 * walks the table's rows in this server's distributed resource-ID range in batches and posts every
 * batch to the admin server. It stores the rows the admin reports missing in
 * EnterpriseUtil.getResyncTableDatas(). On the admin side, getMissingTableDataFromAdmin compares a
 * posted batch with its own rows in the same range and can delete rows the batch lacks; both sides
 * serialize rows identically.
 */
package com.adventnet.appmanager.server.framework.comm;

import HTTPClient.HTTPResponse;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.net.HttpURLConnection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;

public class EnterpriseTableDataResychScheduler
{
	public static int querySynclimit = 1000;
	public static int exceptionLimit = 3;
	/**
	 * Minutes of stagger per managed server index; addMinutesToTimeString shifts a start time by
	 * (index - 1) times this value, so index 3 starts 6 minutes later.
	 */
	public static int delayBetweenScheduler = 3;// in mins
	/**
	 * Only logs when this server's resource IDs have already reached the end of its distributed
	 * range. Otherwise each enabled row gets its own Timer, and a failure on one row is logged
	 * while the loop moves on to the next row.
	 */
	public static void initiateEEScheduler() {
		ResultSet rs = null;
		// Fallback start time, midnight shifted by this server's stagger; it is reassigned
		// whenever a row has a start time, so a later row without one reuses the last assigned
		// value.
		String defaultSchedulerStartTime = addMinutesToTimeString("00:00:00");
		try{
			if(!isOutOfRange()) {
				String query = "SELECT ID,TABLENAME,STARTTIME,INTERVAL FROM AM_RESYNC_TABLE_DETAILS WHERE RESYNCENABLE='TRUE'";
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next() ) {
					try {
						int schedulerInterval = rs.getInt("INTERVAL");// InMins
						int id = rs.getInt("ID");
						String schedulerStartTime = addMinutesToTimeString(rs.getString("STARTTIME"));
						String tableName = rs.getString("TABLENAME");
						AMLog.logResyncDebug("["+EnterpriseTableDataResychScheduler.class.getSimpleName()+"]: Table name :"+tableName+" schedulerInterval :"+schedulerInterval+" schedulerStartTime "+schedulerStartTime);
						// Rows with INTERVAL zero or negative run once a day; otherwise INTERVAL
						// is in minutes, e.g. 30 becomes 1,800,000 ms.
						long defaultTimeperiod = 24*60*60*1000;// 24 hours default
						try {
							if (schedulerInterval > 0) {
								// The 60L makes the multiplication long, so large minute counts do
								// not overflow int.
								long timeperiod = schedulerInterval * 60L * 1000;// converted into milli sec
								defaultTimeperiod = timeperiod;
							}
							if (schedulerStartTime != null && !schedulerStartTime.isEmpty()){
								defaultSchedulerStartTime = schedulerStartTime;
							}
							// The task name encodes id and table name as id$table#date, and run()
							// splits it back on '#' and '$', so the table name must not contain
							// either character.
							EEScheduler eeScheduler = new EEScheduler(id+"$"+tableName+"#"+new Date(), defaultTimeperiod);
							Timer t = new Timer();
							Date firstTime = splitTime(defaultSchedulerStartTime);

							AMLog.logResyncDebug("["+EnterpriseTableDataResychScheduler.class.getSimpleName()+"] - First schedule will schedule at :"+firstTime+" min | scheduler interval :"+ TimeUnit.MILLISECONDS.toMinutes(defaultTimeperiod)+ " min");
							// Runs are timed at a fixed rate from firstTime, not from the end of
							// the previous run.
							t.scheduleAtFixedRate(eeScheduler, firstTime , defaultTimeperiod);
						} catch (Exception e){
							e.printStackTrace();
							AMLog.logResyncDebug("["+EnterpriseTableDataResychScheduler.class.getSimpleName()+"] Table name :"+tableName+" - Exception while getting value from db : error :"+e.getMessage());
						}
					} catch (Exception w) {
						w.printStackTrace();
					}
				}
			} else {
				AMLog.logResyncDebug("["+EnterpriseTableDataResychScheduler.class.getSimpleName()+"] - initiateEEScheduler() -  AM_ManagedObject table id out of range");
			}
		} catch(Exception ex ) {
			ex.printStackTrace();
			AMLog.logResyncDebug("["+EnterpriseTableDataResychScheduler.class.getSimpleName()+"] initiateEEScheduler : Exception :"+ex.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * TimerTask that performs one resync pass for a single AM_RESYNC_TABLE_DETAILS row;
	 * schedulerInterval is kept only to log when the next pass is due.
	 */
	private static class EEScheduler extends TimerTask {
		private String threadName;
		private long schedulerInterval;
		public EEScheduler(String threadName, long timeperiod) {
			this.threadName = threadName;
			this.schedulerInterval=timeperiod;
		}

		@Override
		public void run() {
			// Example: the name '12$T#<date>' gives resyncTableID '12$T' and resyncTableName
			// ['12', 'T'].
			String resyncTableID = threadName.split("#")[0];
			String resyncTableName[] = resyncTableID.split("\\$");
			Thread.currentThread().setName("Resync$"+resyncTableID+"#"+new Date());
			ResultSet rs = null;
			ResultSet rs1 = null;
			PreparedStatement ps = null; 
			try 
			{
				// The configuration is re-read on every run, so changes to QUERYLIMIT, the columns
				// or DELETESTRAYENTRY take effect at the next pass without rescheduling.
				String query="SELECT ID,TABLENAME,QUERYLIMIT,DELETESTRAYENTRY,COLUMNNAME,STARTID,CONDITIONCOLUMN FROM AM_RESYNC_TABLE_DETAILS WHERE ID=? AND TABLENAME=?";
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setInt(1, Integer.parseInt(resyncTableName[0]));
				ps.setString(2, resyncTableName[1]);
				rs = ps.executeQuery();
				List<String> list = null;
				try {
					if (rs.next()) {
						// Names read from the database go through AMSecurityUtil pattern checks
						// before they are concatenated into the SQL below.
						String tableName = AMSecurityUtil.matchTableNamePattern(rs.getString("TABLENAME"));
						String columnNames = AMSecurityUtil.matchColumnNamesPattern(rs.getString("COLUMNNAME"));
						String conditionColumn = AMSecurityUtil.matchTableNamePattern(rs.getString("CONDITIONCOLUMN"));
						// Each pass starts at the lower bound of this server's distributed
						// resource-ID range; only IDs strictly above it are compared.
						long minValue = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());
						int queryLimit = rs.getInt("QUERYLIMIT");
						Boolean deleteStrayEntry = rs.getBoolean("DELETESTRAYENTRY");
						String columns[] = columnNames.split(",");
						HTTPResponse rsp = null;
						list = new ArrayList<>();
						int count = 0;
						long maxID;
						// Walks the range in batches: each iteration covers IDs in (minValue,
						// maxID], then moves minValue up to maxID. With queryLimit 1000, the first
						// batch ends at the 1000th ID above the start, and a batch of fewer than
						// 1000 rows is the last one.
						while(true) {
							// maxID is the largest condition-column value among the first
							// queryLimit values above minValue; a null or empty result means no
							// rows remain, so the loop ends without posting.
							String maxIdString = DBUtil.getSingleDataFromDB("SELECT MAX("+conditionColumn+") FROM (" + DBQueryUtil.getTopNValues("SELECT "+conditionColumn+" FROM "+tableName+" WHERE "+conditionColumn+" > "+minValue+" ORDER BY "+conditionColumn+" ASC", queryLimit) + ") AS TOPID");
							if(maxIdString == null || maxIdString.isEmpty()) {
								break;
							}
							maxID =  Long.parseLong(maxIdString);
							String qry = "SELECT " + columnNames + " FROM " + tableName + " WHERE "+conditionColumn+" > "+minValue+" AND "+conditionColumn+" <= "+maxID+" ORDER BY "+conditionColumn+" ASC";
							AMLog.logResyncDebug("["+EnterpriseTableDataResychScheduler.class.getSimpleName()+"] - run() resync table name : "+resyncTableName[1]+" Query : "+qry);
							AMConnectionPool.closeResultSet(rs1);
							rs1 = AMConnectionPool.executeQueryStmt(qry);
							StringBuilder output = new StringBuilder();
							count = 0;
							// Each column value is followed by '#' and each row ends with '$';
							// columns A,B with values 5 and x give '5#x#$'.
							// getMissingTableDataFromAdmin builds the same form, so rows are
							// compared as exact strings.
							while (rs1.next()) {
								for(String col : columns ) {
									output.append(rs1.getString(col)).append("#");
								}
								output.append("$");
								count++;
							}
							// On the last, short batch the upper bound is widened to the end of
							// the distributed range, so the admin also checks its own rows above
							// the last ID present here.
							if(count < queryLimit ) {
								maxID =  EnterpriseUtil.getDistributedEndResourceId() ;
							}
							String requestUri = "/AppManager/json/ApmAdminServices/enterpriseResync";
							Map<String, String> paramMap = new HashMap<>();
							paramMap.put("minId", String.valueOf(minValue));
							paramMap.put("maxId", String.valueOf(maxID));
							paramMap.put("tableData", output.toString());
							paramMap.put("tableName", tableName);
							paramMap.put("conditionColumn", conditionColumn);
							paramMap.put("columnNames", columnNames);
							paramMap.put("deleteStrayEntry", deleteStrayEntry.booleanValue() ? "TRUE" : "FALSE");
							// The admin answers with a JSON array of serialized rows it lacks; an
							// empty body is treated as no mismatches.
							rsp = EnterpriseUtil.getResponseFromAdminUsingPostMethod(requestUri, paramMap);
							if (rsp != null && rsp.getStatusCode() == HttpURLConnection.HTTP_OK) {
								String res = new String(rsp.getData());
								if (res.isEmpty() || res.equals("\n")) {
									AMLog.logResyncDebug("["+EnterpriseTableDataResychScheduler.class.getSimpleName()+"] - run() resync table name : "+resyncTableName[1]+" admin server response is empty");
									res = "[]";
								}
								JSONArray misMatchData = new JSONArray(res);
								AMLog.logResyncDebug("["+EnterpriseTableDataResychScheduler.class.getSimpleName()+"] - run() resync table name : "+resyncTableName[1]+" misMatchData :"+misMatchData.toString());
								for (int i = 0; i < misMatchData.length(); i++) {
									list.add(misMatchData.getString(i));
								}
							} else {
								// A missing or non-200 response stops the pass; mismatches
								// gathered from earlier batches are still stored below.
								AMLog.logResyncDebug("["+EnterpriseTableDataResychScheduler.class.getSimpleName()+"] - run() resync table name : "+resyncTableName[1]+" The central and probe connection lost.");
								break;
							}
							// Checked after the post so that the final, short batch is still sent.
							if(count < queryLimit ) {
								break;
							}
							minValue = maxID;
						}
						// Results are stored only when something is missing, so a pass that finds
						// nothing leaves any earlier entry for this key in place.
						if (!list.isEmpty()) {
							EnterpriseUtil.getResyncTableDatas().put(resyncTableID, list);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}catch(Exception e) {
				e.printStackTrace();
			}finally {
				// Runs after success or failure; the computed time is only logged and does not
				// affect the Timer.
				String nextSchedule = addMilliSecondToCurrentDate(schedulerInterval);
				AMLog.logResyncDebug("["+EnterpriseTableDataResychScheduler.class.getSimpleName()+"] - Table name : "+resyncTableName[1]+" Next schedule at : " + nextSchedule);
				AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
				AMConnectionPool.closeResultSet(rs1);
			}
		}
	}

	/**
	 * Turns 'HH:mm:ss' into the next occurrence of that time: today if it is still ahead,
	 * otherwise tomorrow, e.g. at 10:00 '02:03:00' gives 02:03 tomorrow. The string needs three
	 * numeric parts or parsing throws.
	 */
	private static Date splitTime(String strTime){
		Date firstTime = null;
		String[] splitTime = strTime.split(":"); 
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, Integer.parseInt(splitTime[0]));
		today.set(Calendar.MINUTE, Integer.parseInt(splitTime[1]));
		today.set(Calendar.SECOND, Integer.parseInt(splitTime[2]));
		firstTime = today.getTime();
		if(firstTime.before(new Date())) {
			today.add(Calendar.DATE, 1);
			firstTime = today.getTime();
		}
		return firstTime;
	}

	/**
	 * True when the highest RESOURCEID in AM_ManagedObject has reached the end of the distributed
	 * range. Only the first row is read; an empty table yields null, which fails parsing, is
	 * logged and gives false.
	 */
	public static boolean isOutOfRange() {
		boolean ret = false;
		PreparedStatement ps = null;
		ResultSet data = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select max(RESOURCEID) from AM_ManagedObject");
			data = AMConnectionPool.executeQuery(ps);
			while (data.next()) {
				String valueFromManagedObject = data.getString(1);
				long maxValue = Long.parseLong(valueFromManagedObject);
				if (maxValue >= EnterpriseUtil.getDistributedEndResourceId()) {
					ret = true;
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logResyncDebug("["+EnterpriseTableDataResychScheduler.class.getSimpleName()+"] id out of range check failed -  Error : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(data, ps);
		}
		return ret;
	}
	
	/**
	 * Staggers start times per managed server: index 1 keeps the time and index n adds
	 * (n-1)*delayBetweenScheduler minutes, e.g. index 3 turns '00:00:00' into '00:06:00'. Only
	 * HH:mm:ss is kept, so the sum wraps past midnight; a null or unparsable input is returned
	 * unchanged.
	 */
	private static String addMinutesToTimeString(String myTime) {
		String returnString = myTime;
		int masId = EnterpriseUtil.getManagedServerIndex();
		if(masId == 1) { // condition for mas-1
			return myTime;
		}
		try {
			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
			Date d = df.parse(myTime);
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			cal.add(Calendar.MINUTE, (masId*delayBetweenScheduler)-delayBetweenScheduler);
			returnString = df.format(cal.getTime());
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.logResyncDebug("["+EnterpriseTableDataResychScheduler.class.getSimpleName()+"] addMinutesToTimeString : myTime "+myTime+" Exception : "+e.getMessage());
		}
		return returnString;
	}

	/**
	 * Formats the current time plus the given period as 'dd-MM-yyyy HH:mm' for logging; returns
	 * null if that fails.
	 */
	private static String addMilliSecondToCurrentDate(long milliseconds) {
		String nextSchedule = null;
		try {
			Calendar calendar = Calendar.getInstance();
			Date today = calendar.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
			AMLog.debug("["+EnterpriseTableDataResychScheduler.class.getSimpleName()+"] Current Time: " + sdf.format(today));
			// The period is narrowed to int, so values above Integer.MAX_VALUE milliseconds (about
			// 24.8 days) wrap.
			calendar.add(Calendar.MILLISECOND, new Long(milliseconds).intValue());
			Date addMilliSeconds = calendar.getTime();

			nextSchedule = sdf.format(addMilliSeconds);
			AMLog.logResyncDebug("["+EnterpriseTableDataResychScheduler.class.getSimpleName()+"] addMilliSecondToCurrentDate : Time after " + milliseconds + " milliseconds: " + nextSchedule);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logResyncDebug("["+EnterpriseTableDataResychScheduler.class.getSimpleName()+"] addMilliSecondToCurrentDate : Exception : "+e.getMessage());
		}
		return nextSchedule;
	}

	/**
	 * Admin-side counterpart of EEScheduler.run: returns the managed server's serialized rows in
	 * (minId, maxId] that this database lacks, or null when the request parameters cannot be
	 * parsed.
	 */
	public static JSONArray getMissingTableDataFromAdmin(HttpServletRequest request) {
		JSONArray arr = null;
		try {
			long minId = Long.parseLong(request.getParameter("minId"));
			long maxId = Long.parseLong(request.getParameter("maxId"));
			String tableData = request.getParameter("tableData");
			String tableName = AMSecurityUtil.matchTableNamePattern(request.getParameter("tableName"));
			String conditionColumn = AMSecurityUtil.matchTableNamePattern(request.getParameter("conditionColumn"));
			String columnNames = AMSecurityUtil.matchColumnNamesPattern(request.getParameter("columnNames"));
			boolean deleteStrayEntry = Boolean.parseBoolean(request.getParameter("deleteStrayEntry"));
			String qry = "SELECT " + columnNames + " FROM " + tableName + " WHERE "+conditionColumn+" > "+minId+" AND "+conditionColumn+" <= "+maxId+" ORDER BY "+conditionColumn+" ASC";
			AMLog.logResyncDebug("EnterpriseTableDataResychScheduler : getMissingTableDataFromAdmin() |  query :"+qry);
			ResultSet rs = null;
			PreparedStatement deletePs = null;
			try {
				// Splitting on '$' drops the trailing empty piece left by the final row
				// terminator; the set also collapses duplicate rows.
				Set<String> idListInManagedServer = new HashSet<>(Arrays.asList(tableData.split("\\$")));
				List<Object[]> stayEntries = new ArrayList<>();
				String columnNamesList[] = columnNames.split(",");
				rs = AMConnectionPool.executeQueryStmt(qry);
				while (rs.next()) {
					StringBuilder output = new StringBuilder();
					Object[] rowValues = new Object[columnNamesList.length];
					boolean hasNullValue = false;
					for (int c = 0; c < columnNamesList.length; c++) {
						output.append(rs.getString(columnNamesList[c])).append("#");
						rowValues[c] = rs.getObject(columnNamesList[c]);
						if (rowValues[c] == null) {
							hasNullValue = true;
						}
					}
					// Matched rows are removed, so the set ends up holding only the rows missing
					// here. Rows found only here become delete candidates unless a column is NULL,
					// because a column=? condition cannot match NULL.
					if (idListInManagedServer.contains(output.toString())) {
						idListInManagedServer.remove(output.toString());
					} else if (!hasNullValue) {
						stayEntries.add(rowValues);
					}
				}
				// Built before any delete, so the mismatch list is still returned when the delete
				// fails.
				arr = new JSONArray(idListInManagedServer);
				//deleteStrayEntry - delete stray entries in admin server that are not present in the managed server
				if(deleteStrayEntry && !stayEntries.isEmpty()) {
					StringBuilder deleteQuery = new StringBuilder();
					// Builds one parenthesized AND group per stray row, joined by OR; columns A,B
					// and two rows give DELETE FROM T WHERE (A=? AND B=?) OR (A=? AND B=?).
					deleteQuery.append("DELETE FROM ").append(tableName).append(" WHERE (");
					int valueCount = 0;
					int columnCount = 0;
					for (Object[] columnValue : stayEntries) {
						columnCount = 0;
						for (String column : columnNamesList) {
							deleteQuery.append(column).append("=?");
							columnCount++;
							if(columnCount<columnNamesList.length) {
								deleteQuery.append(" AND ");
							}
						}
						valueCount++;
						deleteQuery.append((valueCount < stayEntries.size()) ? ") OR (" : ")");
					}
					AMLog.logResyncDebug("["+EnterpriseTableDataResychScheduler.class.getSimpleName()+"] : getMissingTableDataFromAdmin() :  delete stray entries : "+deleteQuery.toString());
					deletePs = AMConnectionPool.getPreparedStatement(deleteQuery.toString());
					int paramIndex = 1;
					// Values are bound row by row in column order, matching the placeholder order
					// built above.
					for (Object[] columnValue : stayEntries) {
						for (Object value : columnValue) {
							deletePs.setObject(paramIndex++, value);
						}
					}
					deletePs.executeUpdate();
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.logResyncDebug("["+EnterpriseTableDataResychScheduler.class.getSimpleName()+"] : getMissingTableDataFromAdmin() |  Error while resync table data to admin server "+" error :" + e.getMessage()+" table name:"+tableName);
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, deletePs);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logResyncDebug("["+EnterpriseTableDataResychScheduler.class.getSimpleName()+"] : getMissingTableDataFromAdmin() |  Error while resync table data to admin server "+" error :" + e.getMessage());
		}
		return arr;
	}
}
