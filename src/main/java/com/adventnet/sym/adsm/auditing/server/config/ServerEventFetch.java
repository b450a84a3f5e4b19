/*
 * Reads per-machine-type fetch intervals from the AUDFetchInterval table and applies a new event
 * fetch period and mode to computer or workgroup event-read rows. updateEventFetchMode drives the
 * flow: getMinTime supplies the agentless floor, and getTimePeriod walks every row of the chosen
 * table. It writes TIME_PERIOD through updateServersEventFetch or setEventFetchTime and collects
 * schedule ids into an agent list and an agentless list. The DataObject is then persisted, and
 * only afterwards are the collected schedules changed through updatePeriodicScheduler. getTime and
 * getTimeOptions separately turn the same interval lookup into JSON-style hour and minute option
 * lists.
 */
package com.adventnet.sym.adsm.auditing.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.eventcollection.realtime.RealTimeEventUtil;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrinterEventUtil;
import com.adventnet.sym.adsm.common.server.DCHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import com.adventnet.sym.adsm.common.server.util.SchedulerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class ServerEventFetch {
	/**
	 * Used only to localize the success message in updateEventFetchMode.
	 */
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

	/**
	 * Returns the AUDFetchInterval row for a machine type, or null if neither lookup finds one;
	 * persistence errors propagate to the caller.
	 */
	private static Row getFetchIntervalRow(Long machineType) throws Exception {
		Row row = null;
		Criteria crit;
		// Types that checkMachineTypeExists matches against 16/32 or 4/8 are looked up under the
		// single key 16 or 4.
		if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{16L, 32L}))){
			machineType = 16L;
		} else if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{4L, 8L}))) {
			machineType = 4L;
		}
		crit = new Criteria(Column.getColumn("AUDFetchInterval", "MACHINE_TYPE"),
				machineType, 0);
		DataObject dob = CommonUtil.getPersistence().get("AUDFetchInterval",
				crit);
		if (!dob.isEmpty()) {
			row = dob.getFirstRow("AUDFetchInterval");
		}
		
		// One fallback only: the key is shifted right by one bit and queried again, so 64 finds
		// the row stored under 32 and 16 finds the row under 8.
		if(row == null){
			machineType = machineType>>1;
			crit = new Criteria(Column.getColumn("AUDFetchInterval", "MACHINE_TYPE"),
					machineType, 0);
			dob = CommonUtil.getPersistence().get("AUDFetchInterval",
					crit);
			if (!dob.isEmpty()) {
				row = dob.getFirstRow("AUDFetchInterval");
			}
		}
		return row;
	}

	/**
	 * Minimum fetch interval in minutes, taken from AGENT_INTERVAL or AGENTLESS_INTERVAL; it stays
	 * 30 when no row exists or the lookup throws.
	 */
	public static Long getMinTime(Long machineType, Boolean agent) {
		Long i = 30L;
		try {
			Row row = getFetchIntervalRow(machineType);
			if (row != null) {
				if (agent) {
					i = (Long) row.get("AGENT_INTERVAL");
				} else {
					i = (Long) row.get("AGENTLESS_INTERVAL");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Reads AGENT_AVAIL for the machine type; false when no row exists or the lookup fails.
	 */
	public static Boolean getAgentAvail(Long machineType) {
		Boolean isAgentAvail = false;
		try {
			Row row = getFetchIntervalRow(machineType);
			if (row != null) {
				isAgentAvail = (Boolean) row.get("AGENT_AVAIL");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAgentAvail;
	}

	/**
	 * Builds a JSON array text of name/value pairs from start to maxTime inclusive; an interval of
	 * 0 becomes 1 for the hour list (maxTime 23) and 30 for the minute list.
	 */
	private static String getTimeOptions(int start, int interval, int maxTime) {
		if (interval == 0) {
			if (maxTime == 23) {
				interval = 1;
			} else {
				interval = 30;
			}
		}
		String time = "[";
		// The do-while always emits the first value, even when start already exceeds maxTime.
		do {
			if (!time.equalsIgnoreCase("[")) {
				time += ",";
			}
			time += "{\"name\":\"" + start + "\",\"value\":\"" + start + "\"}";
			start += interval;

		} while (start <= maxTime);
		time += "]";

		return time;

	}
	/**
	 * For an interval of 90, the hours run 1..23 (90 / 60) and the minutes step by 30 (90 % 60),
	 * giving 0 and 30; for 60 the minute step is 0, so it falls back to 30.
	 */
	public static Properties getTime(Long machineType, Boolean agent) {
		Properties timePeriod = new Properties();
		Long interval = getMinTime(machineType, agent);
		timePeriod.put("hours", getTimeOptions(interval.intValue() / 60, 1, 23));
		timePeriod.put("minutes",getTimeOptions(0, interval.intValue() % 60, 59));
		return timePeriod;
	}

	/**
	 * Changes the row only inside dataObj; nothing is written to the database until the caller
	 * persists the DataObject.
	 */
	public static void setEventFetchTime(DataObject dataObj,
			Long timePeriod, Row row, ArrayList scheduleIdList) throws Exception {
		row.set("TIME_PERIOD", timePeriod);
		dataObj.updateRow(row);
		scheduleIdList.add((Long)row.get("SCHEDULE_ID"));
	}

	/**
	 * Returns a resource key or localized text, or an empty string if any step throws, including a
	 * timePeriodText that is not a number.
	 */
	public static String updateEventFetchMode(DataObject dataObj, String timePeriodText, Long mType, Integer fetchMode, Boolean flag) {
		String tableName = "AUDComputerEventRead";
		if (mType.compareTo(4194304L) == 0) {
			tableName = "AUDWorkGroupEventRead";
		}
		String message = "";
		try {
			ArrayList agentScheduleIdList = new ArrayList();
			ArrayList agentLessScheduleIdList = new ArrayList();
			// The agentless interval acts as the floor for agentless rows and as the cap for their
			// schedules.
			Long minTime = getMinTime(mType, false);
			HashMap map = getTimePeriod(fetchMode, timePeriodText, mType, minTime, dataObj, tableName,
					agentScheduleIdList, agentLessScheduleIdList);
			Long timePeriod = (Long) map.get("timePeriod");
			Boolean agent = (Boolean) map.get("agent");
			
			// The DataObject is persisted before the schedulers change, so a persistence failure
			// skips every scheduler update.
			if(flag!=null){
				CommonUtil.getPersistence(flag).update(dataObj);
			} else {
				CommonUtil.getPersistence().update(dataObj);
			}
			
			// A minTime of -1 turns off capping, so agent schedules get the requested period
			// unchanged.
			updatePeriodicScheduler(agentScheduleIdList, timePeriod, -1L);
			updatePeriodicScheduler(agentLessScheduleIdList, timePeriod, minTime);
			// agent is false when at least one agentless row was raised to minTime; that key is
			// returned without a lookup in rb.
			if (!agent) {
				message = "adap.MSHandler.agentless_servers_fetch_interval_changed_install_agent";
			} else {
				message = rb.getString("adap.MSHandler.Successfully_Changed_the_Event_Fetch");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * Applies the period and mode to each row of tableName in dataObj and fills the two
	 * schedule-id lists; it returns the starting period and whether any agentless row was raised
	 * to minTime.
	 */
	private static HashMap getTimePeriod(Integer fetchMode, String timePeriodText, Long mType,
			Long minTime, DataObject dataObj, String tableName, ArrayList agentScheduleIdList,
			ArrayList agentLessScheduleIdList) throws Exception {
		Long timePeriod = 0L;
		Boolean agent = true;
		HashMap retMap = new HashMap();
		if (fetchMode != null && fetchMode == 3) {
			timePeriod = minTime;
		} else {
			// A NumberFormatException here reaches updateEventFetchMode's catch.
			timePeriod = Long.parseLong(timePeriodText);
		}

		Long timePeriodCopy = timePeriod;
		Integer fetchModeCopy = fetchMode;
		Iterator iter = dataObj.getRows(tableName);
		while (iter.hasNext()) {
			Row row = (Row) iter.next();
			Boolean isAgent = (Boolean) row.get("IS_AGENT");
			// Example: with minTime 30 and a requested 10 in mode 2, an agentless row is written
			// with 30 while agent rows keep 10; mode 3 always forces minTime and is applied to
			// that row as mode 1.
			if (!isAgent) {
				if (timePeriod.compareTo(minTime) < 0 || (fetchMode != null && fetchMode == 3)) {
					timePeriod = minTime;
					agent = false;
					// With no mode, the row only gets its time and schedule id, and the
					// mode-change step is skipped.
					if (fetchMode == null) {
						setEventFetchTime(dataObj, timePeriod, row, agentLessScheduleIdList);
						timePeriod = timePeriodCopy;
						fetchMode = fetchModeCopy;
						continue;
					} else if (fetchMode == 3) {
						fetchMode = 1;
					}
				}
				updateServersEventFetch(dataObj, fetchMode, timePeriod, row, agentLessScheduleIdList,
						0L);
			} else {
				// Only for machine type 4 is the matching domain-controller row looked up; its
				// schedule id joins the agent list.
				if (mType.compareTo(4L) == 0) {
					Long dcId = isDC(row, agentScheduleIdList);
					updateServersEventFetch(dataObj, fetchMode, timePeriod, row, agentScheduleIdList, dcId);
				} else {
					updateServersEventFetch(dataObj, fetchMode, timePeriod, row, agentScheduleIdList,
							0L);
				}
				
				updatePrintServerFetchMode(row, fetchMode);
				
			}
			// Each row's changes to timePeriod and fetchMode are undone so the next row starts
			// from the requested values.
			timePeriod = timePeriodCopy;
			fetchMode = fetchModeCopy;
		}

		retMap.put("timePeriod", timePeriod);
		retMap.put("agent", agent);
		return retMap;
	}

	/**
	 * Outside mode 3, writes TIME_PERIOD and queues the schedule id; then, if DCHandler reports
	 * the mode differs, pushes the new mode to the server and to dcId through RealTimeEventUtil.
	 */
	private static void updateServersEventFetch(DataObject dataObj, Integer fetchMode, Long timePeriod,
			Row row, ArrayList scheduleIdList, Long dcId) throws Exception {

		String tableName = row.getTableName();
		Long computerId = (Long) row.get("COMPUTER_ID");
		if (!(fetchMode != null && fetchMode == 3)) {
			row.set("TIME_PERIOD", timePeriod);
			dataObj.updateRow(row);
			
			// Only these machine types have their schedule passed to the periodic scheduler
			long machineType = (Long)row.get("MACHINE_TYPE_LONG");
			if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{4L, 8L, 64L, 128L}))) {
				scheduleIdList.add((Long) row.get("SCHEDULE_ID"));	
			}
			
			// A nonzero dcId means the server is a domain controller, and its mode is forced to 2.
			if (dcId.compareTo(0L) != 0) {
				fetchMode = 2;
			}
		}
		
		// A null mode never reaches DCHandler or RealTimeEventUtil.
		boolean changeMode = (fetchMode != null);
		if (changeMode) {
			changeMode = DCHandler.isEventFetchChangeForServer(computerId, fetchMode, tableName);
		}
		
		if (changeMode) {
			RealTimeEventUtil.getInstance().changeFetchModeForServer(computerId, fetchMode, tableName);
			RealTimeEventUtil.getInstance().changeDcFetchMode(dcId, fetchMode);
			RealTimeEventUtil.getInstance().checkAndUpdate(dcId, fetchMode);
		}
	}

	/**
	 * Returns the DOMAIN_CONTROLLER_ID whose OBJECT_GUID matches the row and adds its SCHEDULE_ID
	 * to the list; 0 if none is found or the query throws.
	 */
	private static Long isDC(Row row, ArrayList scheduleIdList) {
		Long dcId = 0L;
		try {
			Criteria crit1 = new Criteria(Column.getColumn("AUDDCEventRead",
					"OBJECT_GUID"), (String) row.get("OBJECT_GUID"),
					0);
			DataObject dobj = CommonUtil.getPersistence().get(
					"AUDDCEventRead", crit1);
			Row dcRow = dobj.getRow("AUDDCEventRead");
			if (dcRow != null) {
				dcId = (Long) dcRow.get("DOMAIN_CONTROLLER_ID");
				scheduleIdList.add((Long) dcRow.get("SCHEDULE_ID"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dcId;
	}

	/**
	 * Sends the smaller of timePeriod and minTime, in minutes, for all listed schedules in one
	 * call; an empty list makes no call.
	 */
	private static void updatePeriodicScheduler(ArrayList scheduleIdList, Long timePeriod, Long minTime) {
		if (minTime.compareTo(-1L) != 0 && (minTime < timePeriod)) {
			timePeriod = minTime;
		}

		if (scheduleIdList.size() > 0) {
			HashMap map = new HashMap();
			map.put("TIME_PERIOD", timePeriod);
			map.put("UNIT_OF_TIME", "Minutes");
			map.put("SCHEDULE_ID", scheduleIdList.toArray(new Long[scheduleIdList.size()]));
			SchedulerUtil.updatePeriodicScheduler(map);
		}
	}
	
	
	/**
	 * Only rows whose MACHINE_TYPE_LONG matches one of the two print-server types are touched;
	 * every exception is printed and swallowed.
	 */
	public static void updatePrintServerFetchMode(Row row, int fetchMode) {
		try {
			Long machineType = (Long) row.get("MACHINE_TYPE_LONG");
			if (MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{68719476736L, 137438953472L}))) {
				HashMap<String, String> psDetails = PrinterEventUtil.getPrintServerDetails((String)row.get("OBJECT_GUID"));
				int printFetchMode = PrinterEventUtil.getPrintFetchMode(psDetails.get("NAME"), psDetails.get("DOMAIN_NAME"));
				// A print fetch mode of 5 is left as it is.
				if(printFetchMode != 5) {
					PrinterEventUtil.updatePrintFetchMode((String)row.get("OBJECT_GUID"), fetchMode);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
