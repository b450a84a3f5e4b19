/*
 * Pairs a user's earlier event with a later one to build AUDUserActiveTimeInfo rows that hold a
 * start, an end and the elapsed time. getRowsList does the core work. It first looks for a pending
 * start in the caller's last-uncorrelated map, then in the static in-memory map, and otherwise
 * emits a to-row alone. Paired rows may be moved back a day for shift hours, and they are split at
 * day boundaries through splitRowIntoMultiDay, createTempRow and modifyLastRow. The static
 * userCurrentUncorrelatedRowMap is shared by every instance. setUserCurrentUncorrelatedEvent or
 * addUserCurrentUncorrelatedEvent passes its entries to uwhCrunchProcess.addRows and then replaces
 * it with a fresh map.
 */
package com.adventnet.sym.adsm.auditing.server.userworkhours.parser;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.userworkhours.UWHCrunchProcess;
import com.adventnet.sym.adsm.auditing.server.userworkhours.UWHCrunchUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

public abstract class DefaultLogonParser {
	/**
	 * Read once when the class loads; every date string below uses mysqlFormatDate when this
	 * equals "mysql" ignoring case, and otherwise formatDateLocale in the JVM default time zone.
	 */
	private static String dbName=CommonUtil.getDBServerName(); 
	/**
	 * Static, so every instance and subclass shares it. Keys are the lowercased strgValue; each
	 * value is an event map whose TIME_GENERATED (Long) and EVENT_NUMBER are read when pairing. An
	 * empty map marks a key whose pending event was already paired, and the flush methods skip
	 * such values.
	 */
	static HashMap<String, HashMap> userCurrentUncorrelatedRowMap = new HashMap<String, HashMap>();
	String formateString = "yyyy-MM-dd HH:mm:ss";
	
	/* Creates a row with the user, machine and domain details of the given event.*/
	public Row getRow(String dvalue, String resid, String domain, HashMap map) throws Exception {
		// LOGON_ID falls back to "-" when the event map lacks it; the distinguished name and OU
		// GUID are set as found, possibly null.
		String loginID = map.get("LOGON_ID") != null ? map.get("LOGON_ID").toString() : "-";
		Row tone = new Row("AUDUserActiveTimeInfo");
		tone.set("USER_NAME", dvalue);
		tone.set("LOGON_ID", loginID);
		tone.set("MACHINE_NAME", resid);
		tone.set("DOMAIN_NAME", domain);
		tone.set("USER_DISTINGUISH_NAME", map.get("USER_DISTINGUISH_NAME"));
		tone.set("USER_OU_GUID", map.get("USER_OU_GUID"));
		return tone;
	}
	
	/**
	 * Builds the rows for UWH calculation from the current event and the last uncorrelated rows.
	 */
	public abstract ArrayList<Row> getRows(String strgValue, String resid,
			String domain, String logonidvalue, HashMap map, HashMap userLastUncorrelatedRowMap, long lastCorrelatedPairTime,UWHCrunchProcess uwhCrunchProcess ) throws Exception;

		/* Correlates the current event with a pending logon and builds the resulting rows, split per day when enabled */
		public ArrayList<Row> getRowsList(String strgValue,Row row,HashMap map,HashMap userLastUncorrelatedRowMap,long lastCorrelatedPairTime,UWHCrunchProcess uwhCrunchProcess){
			 // Starts empty; if an exception is caught below, it is returned with whatever rows
			 // were added before the failure.
			 ArrayList<Row> list = new ArrayList<Row>();
			 HashMap userLoginLastUncorrelatedRowMap=new HashMap();
			try {	
			   // Keys are lowercased, so lookups ignore the case of strgValue.
			   if(userLastUncorrelatedRowMap.containsKey(strgValue.toLowerCase())) {
				   userLoginLastUncorrelatedRowMap = (HashMap) userLastUncorrelatedRowMap.get(strgValue.toLowerCase());
			   }
			   HashMap prewValMap = userCurrentUncorrelatedRowMap.get(strgValue.toLowerCase());
			   // First branch: the caller's map has an entry for this key whose own LOGON_ID
			   // matches strgValue ignoring case, so that event is the start and the current event
			   // is the end.
			   if(userLoginLastUncorrelatedRowMap!=null && !userLoginLastUncorrelatedRowMap.isEmpty() && strgValue.equalsIgnoreCase(userLoginLastUncorrelatedRowMap.get("LOGON_ID").toString())){
				    Long fromTime = (Long) userLoginLastUncorrelatedRowMap.get("TIME_GENERATED");//last uncorrelated row time
					Long toTime = (Long) map.get("TIME_GENERATED");//Event's time
					int hourOfEvent=TimeUtil.getHourWithTimeZone(fromTime);
					String format = "yyyy-MM-dd HH:mm:ss";
					String toDate = "";
					// TIME_GENERATED values are multiplied by 1000 before formatting, which treats
					// them as seconds; every conversion in this class does the same.
					String fromDate = dbName!=null && dbName.equalsIgnoreCase("mysql") ? TimeUtil.mysqlFormatDate(fromTime*1000,format):TimeUtil.formatDateLocale(fromTime*1000,format,TimeZone.getDefault().getID());
					row.set("FROMDATE", fromDate);
					toDate = dbName!=null && dbName.equalsIgnoreCase("mysql") ? TimeUtil.mysqlFormatDate(toTime*1000,format):TimeUtil.formatDateLocale(toTime*1000,format,TimeZone.getDefault().getID());
					row.set("TODATE", toDate);
					row.set("TIME_GENERATED", fromTime);
					row.set("OUTTIME" , toTime);
					// The raw difference in seconds, e.g. a start of 1000 and an end of 4600 give
					// 3600.
					row.set("TOTALHOURS", toTime - fromTime);
					row.set("LOGON_ID", strgValue);
					row.set("EXTRA_COLUMN1", userLoginLastUncorrelatedRowMap.get("EVENT_NUMBER").toString());
					row.set("EXTRA_COLUMN2", map.get("EVENT_NUMBER").toString());
					int timeDifference = uwhCrunchProcess.getUWHShiftHoursHandler().getTimeDifference(fromTime,  
							lastCorrelatedPairTime);// Time difference between the row start and the last correlated pair time
					// When the start counts as a shift event, the row is booked to the previous
					// day: EXTRA_COLUMN4 becomes fromTime minus 86400 seconds, e.g. 1000000 gives
					// 913600, and EXTRA_COLUMN3 holds the previous day's formatted time.
					if(uwhCrunchProcess.getisShiftHoursEnabled() && uwhCrunchProcess.getUWHShiftHoursHandler().isShiftEvent(hourOfEvent,timeDifference)){
						 long extracolumntime =  TimeUtil.getPreviousDayFromUnixTime(fromTime);
						 row.set("EXTRA_COLUMN3", dbName!=null && dbName.equalsIgnoreCase("mysql") ? TimeUtil.mysqlFormatDate(extracolumntime*1000,format) :TimeUtil.formatDateLocale(extracolumntime*1000,format,TimeZone.getDefault().getID()));
						 row.set("EXTRA_COLUMN4", new Long(fromTime-86400));
					}else{
						row.set("EXTRA_COLUMN3", dbName!=null && dbName.equalsIgnoreCase("mysql") ? TimeUtil.mysqlFormatDate(fromTime*1000,format):TimeUtil.formatDateLocale(fromTime*1000,format,TimeZone.getDefault().getID()));
						row.set("EXTRA_COLUMN4", fromTime);			
					}
					uwhCrunchProcess.updateLastCorrelatedPairTime(toTime);
					// Counts the calendar days between start and end, e.g. 23:00 on one day to
					// 02:00 two days later gives 2.
					Long dayDifference =new Long(TimeUtil.getCurrentDay(toTime) - TimeUtil.getCurrentDay(fromTime));
					if(uwhCrunchProcess.getisDaySplitEnabled() && dayDifference > 0 ){
						row = splitRowIntoMultiDay(fromTime, dayDifference, row, list, strgValue, map, toTime);// Row split into multiple rows for multiple day support
					}
					list.add(row);
					// Dropped after pairing so the same start event cannot be paired again.
					userLastUncorrelatedRowMap.remove(strgValue.toLowerCase());
				}else if(null!=prewValMap && !prewValMap.isEmpty()){
					 Long fromTime = (Long) prewValMap.get("TIME_GENERATED");//Pending row time loaded internally.
					 Long toTime = (Long) map.get("TIME_GENERATED");
					 int hourOfEvent=TimeUtil.getHourWithTimeZone(fromTime);
						String format = "yyyy-MM-dd HH:mm:ss";
						String toDate = "";
						String fromDate = dbName!=null && dbName.equalsIgnoreCase("mysql") ? TimeUtil.mysqlFormatDate(fromTime*1000,format):TimeUtil.formatDateLocale(fromTime*1000,format,TimeZone.getDefault().getID());
						row.set("FROMDATE", fromDate);
						toDate = dbName!=null && dbName.equalsIgnoreCase("mysql") ? TimeUtil.mysqlFormatDate(toTime*1000,format):TimeUtil.formatDateLocale(toTime*1000,format,TimeZone.getDefault().getID());
						row.set("TODATE", toDate);
						row.set("TIME_GENERATED", fromTime);
						row.set("OUTTIME" , toTime);
						row.set("TOTALHOURS", toTime - fromTime);
						 row.set("LOGON_ID", strgValue);
						 row.set("EXTRA_COLUMN1", prewValMap.get("EVENT_NUMBER").toString());
						 row.set("EXTRA_COLUMN2", map.get("EVENT_NUMBER").toString());
						 int timeDifference = uwhCrunchProcess.getUWHShiftHoursHandler().getTimeDifference(fromTime,  lastCorrelatedPairTime);// Time difference between the row start and the last correlated pair time
						 if(uwhCrunchProcess.getisShiftHoursEnabled() && uwhCrunchProcess.getUWHShiftHoursHandler().isShiftEvent(hourOfEvent,timeDifference)){// To check whether it is a shift event or not
							 long extracolumntime =  TimeUtil.getPreviousDayFromUnixTime(fromTime);
							 row.set("EXTRA_COLUMN3", dbName!=null && dbName.equalsIgnoreCase("mysql") ? TimeUtil.mysqlFormatDate(extracolumntime*1000, format):TimeUtil.formatDateLocale(extracolumntime*1000, format,TimeZone.getDefault().getID()));
							 row.set("EXTRA_COLUMN4", new Long(fromTime-86400));
						 }else{
							 row.set("EXTRA_COLUMN3", dbName!=null && dbName.equalsIgnoreCase("mysql") ? TimeUtil.mysqlFormatDate(fromTime*1000, format):TimeUtil.formatDateLocale(fromTime*1000,format,TimeZone.getDefault().getID()));
							 row.set("EXTRA_COLUMN4", fromTime);
						 }
						 uwhCrunchProcess.updateLastCorrelatedPairTime(toTime);
						 Long dayDifference =new Long(TimeUtil.getCurrentDay(toTime) - TimeUtil.getCurrentDay(fromTime));
						 if(uwhCrunchProcess.getisDaySplitEnabled() && dayDifference > 0 ){
							 row = splitRowIntoMultiDay(fromTime, dayDifference, row, list, strgValue, map, toTime);// If row's fall into multiple day, day split will happen
						 }
						 list.add(row);
						 // Set to an empty map rather than removed, so the flush methods skip this
						 // key and the final branch no longer adds a lone to-row for it.
						 userCurrentUncorrelatedRowMap.put(strgValue.toLowerCase(), new HashMap());
				}else{/* Latest event for any logon while last event already correlated */
					// No pending start was found, so getToRow builds a row from the current event
					// alone; it is added only when the static map holds no entry at all for this
					// key.
					Row tone = UWHCrunchUtil.getInstance().getToRow(row, map);
					if(userCurrentUncorrelatedRowMap.get(strgValue.toLowerCase()) == null ){
						list.add(tone);
					}
				}
			} catch (Exception ex) {
			ex.printStackTrace();
			}
			return list;
	}
		
	/**
	 * Returns the live static map; once a flush reassigns the field, a reference taken earlier
	 * still points to the old map.
	 */
	public HashMap<String, HashMap> getUserCurrentUncorrelatedRowMap() {
		return userCurrentUncorrelatedRowMap;
	}
	
	/**
	 * Each loop pass adds a row from the current start to the end of that day, then moves the
	 * start to the next day. After dayDifference passes the start falls on the final day, and
	 * modifyLastRow reuses row for the rest up to toTime. Returns null if an exception is caught.
	 */
	public Row splitRowIntoMultiDay(Long fromTime, Long dayDifference, Row row, ArrayList<Row> list, String logonIdvalue,HashMap currentEvtMap,Long toTime) {
		Row tempRow=null;
		try{
			Long modifiedStartDate = fromTime;
			Long counter = 0L;
			Long modifiedEndDate = 0L;
			while (counter < dayDifference) {
				modifiedEndDate = TimeUtil.getEndOfCurrentDay(modifiedStartDate);
				Row dayRow = createTempRow(row, modifiedStartDate, modifiedEndDate, logonIdvalue,currentEvtMap);
				list.add(dayRow);
				modifiedStartDate = TimeUtil.getStartOfNextDay(modifiedStartDate);
				counter++;
			}
			// OUTTIME and TODATE of row already hold toTime, so only the start-related fields are
			// changed.
			tempRow = modifyLastRow(row, modifiedStartDate, toTime);
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return tempRow;
	}

	// Adds a from-row for every pending event in userCurrentUncorrelatedRowMap, then clears the map.
	public void setUserCurrentUncorrelatedEvent(String userName,
			String resid,
			String domain,UWHCrunchProcess uwhCrunchProcess) {
		// Each non-empty pending event becomes a from-row built by getRow and getFromRow, using
		// the given user, machine and domain and the LOGON_ID from the event map. Each row goes to
		// addRows alone, with a null processed-event table.
		try {
			if (!userCurrentUncorrelatedRowMap.isEmpty()) {
				Iterator<String> removeIter = userCurrentUncorrelatedRowMap.keySet().iterator();

				while (removeIter.hasNext()) {
					String key = removeIter.next();
					HashMap valMap = userCurrentUncorrelatedRowMap
							.get(key);
					if (valMap != null && (!valMap.isEmpty())) {
						Row inrow = getRow(userName,resid,domain,valMap);	
						inrow =  UWHCrunchUtil.getInstance().getFromRow(inrow, valMap);
						ArrayList list = new ArrayList();
						list.add(inrow);
						HashMap<String,Object> procesedEventTable=null;
						uwhCrunchProcess.addRows(list, domain,procesedEventTable);
					}
				}

			}
			// Reassigns the static field, discarding pending events and empty markers alike; this
			// runs even when the map was already empty, but not after a caught exception.
			userCurrentUncorrelatedRowMap = new HashMap<String, HashMap>();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Flushes the same way as setUserCurrentUncorrelatedEvent, except that the uncorrelated data
	 * handler's setUncorrelatedRow turns each pending event into a row, in place of getRow and
	 * getFromRow.
	 */
	public void addUserCurrentUncorrelatedEvent(String userName,
			String resid,
			String domain,UWHCrunchProcess uwhCrunchProcess) {
		try {
			if (!userCurrentUncorrelatedRowMap.isEmpty()) {
				Iterator<String> removeIter = userCurrentUncorrelatedRowMap.keySet().iterator();

				while (removeIter.hasNext()) {
					String key = removeIter.next();
					HashMap valMap = userCurrentUncorrelatedRowMap
							.get(key);
					if (valMap != null && (!valMap.isEmpty())) {
						Row inrow = uwhCrunchProcess.getUWHUncorrelatedDataHandler().setUncorrelatedRow(userName,resid,domain,valMap);
						ArrayList list = new ArrayList();
						list.add(inrow);
						HashMap<String,Object> procesedEventTable=null;
						uwhCrunchProcess.addRows(list, domain,procesedEventTable);
					}
				}

			}
			userCurrentUncorrelatedRowMap = new HashMap<String, HashMap>();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Moves the start of the last row to the given start date and recalculates its total hours,
	 * so that the part of a row falling on the last day is saved for that day.
	 */
	public Row modifyLastRow(Row row,Long modifiedStartDate,Long toTime) {
		// An alias, not a copy: the caller's row is changed in place and returned.
		Row tempRow = row;
		tempRow.set("TIME_GENERATED", modifiedStartDate);
		String format = "yyyy-MM-dd HH:mm:ss";
		String fromDate = dbName!=null && dbName.equalsIgnoreCase("mysql") ? TimeUtil.mysqlFormatDate(modifiedStartDate*1000,format):TimeUtil.formatDateLocale(modifiedStartDate*1000,format,TimeZone.getDefault().getID());
		tempRow.set("FROMDATE", fromDate);
		tempRow.set("TOTALHOURS", toTime - modifiedStartDate);
		// EXTRA_COLUMN3 and EXTRA_COLUMN4 follow the new start, so a previous-day shift set in
		// getRowsList does not survive on the last split row.
		tempRow.set("EXTRA_COLUMN3", dbName!=null && dbName.equalsIgnoreCase("mysql") ? TimeUtil.mysqlFormatDate(modifiedStartDate*1000,format):TimeUtil.formatDateLocale(modifiedStartDate*1000,format,TimeZone.getDefault().getID()));
		tempRow.set("EXTRA_COLUMN4", modifiedStartDate);
		return tempRow;
	}
	
	/**
	 * Creates a row for one day by copying values from the given row.
	 */
	public Row createTempRow(Row row,Long fromTime,Long toTime,String logonidvalue,HashMap currentEvtMap) {
		// Identity fields are copied from row and the times come from the arguments; if an
		// exception is caught, the partly filled row is still returned.
		Row tempRow = new Row("AUDUserActiveTimeInfo");
		try{
			tempRow.set("USER_NAME", row.get("USER_NAME"));
			tempRow.set("LOGON_ID", row.get("LOGON_ID"));
			tempRow.set("MACHINE_NAME", row.get("MACHINE_NAME"));
			tempRow.set("DOMAIN_NAME", row.get("DOMAIN_NAME"));
			tempRow.set("USER_DISTINGUISH_NAME", row.get("USER_DISTINGUISH_NAME"));
			tempRow.set("USER_OU_GUID", row.get("USER_OU_GUID"));
			String fromDate = null;
			String toDate = null;
			String format = "yyyy-MM-dd HH:mm:ss";
			fromDate = dbName!=null && dbName.equalsIgnoreCase("mysql") ? TimeUtil.mysqlFormatDate(fromTime*1000,format):TimeUtil.formatDateLocale(fromTime*1000,format,TimeZone.getDefault().getID());
			tempRow.set("FROMDATE", fromDate);
			toDate = dbName!=null && dbName.equalsIgnoreCase("mysql") ? TimeUtil.mysqlFormatDate(toTime*1000,format):TimeUtil.formatDateLocale(toTime*1000,format,TimeZone.getDefault().getID());
			tempRow.set("TODATE", toDate);
			tempRow.set("TIME_GENERATED", fromTime);
			tempRow.set("OUTTIME" , toTime);
			tempRow.set("TOTALHOURS", toTime - fromTime);
			
			// Replaces the LOGON_ID copied from row above with the given value.
			tempRow.set("LOGON_ID", logonidvalue);
			// EXTRA_COLUMN1 keeps the start event's number from row, while EXTRA_COLUMN2 takes the
			// current event's number.
			tempRow.set("EXTRA_COLUMN1", row.get("EXTRA_COLUMN1").toString());
			tempRow.set("EXTRA_COLUMN2", currentEvtMap.get("EVENT_NUMBER").toString());
			fromDate = dbName!=null && dbName.equalsIgnoreCase("mysql") ? TimeUtil.mysqlFormatDate(fromTime*1000,format):TimeUtil.formatDateLocale(fromTime*1000,format,TimeZone.getDefault().getID());
			tempRow.set("EXTRA_COLUMN3",fromDate);
			// This day's own start fills EXTRA_COLUMN3 and EXTRA_COLUMN4, so no shift offset
			// applies to the per-day rows.
			tempRow.set("EXTRA_COLUMN4", fromTime);
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return tempRow;
	}
	
}
