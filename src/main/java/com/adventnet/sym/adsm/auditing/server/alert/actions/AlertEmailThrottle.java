/*
 * Decides whether an alert email for an event should be held back because a matching event was
 * already let through within the profile's throttle interval. checkThrottle builds a key from the
 * profile's throttle columns and first prunes old entries through clearThrottleMap. It then looks
 * up the last recorded time in a static three-level map keyed by alert profile ID, event source
 * and that column key. RLOCK entries are taken on the profile ID string and then on the source
 * string, and each is released in a finally block.
 */
package com.adventnet.sym.adsm.auditing.server.alert.actions;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfile;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfileManager;
import com.adventnet.sym.adsm.auditing.server.monitor.Monitor;
import com.adventnet.sym.adsm.auditing.server.monitor.MonitorManager;
import com.adventnet.sym.adsm.auditing.server.monitor.RLock;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AlertEmailThrottle {

	private static AlertEmailThrottle alertEmailThrottle = null;
	private static final RLock <String> RLOCK = new RLock<String>();
	/**
	 * Maps profile ID to source to throttle-column key to the TIME_GENERATED of the last event
	 * that was let through; checkThrottle is the only place that adds entries and clearThrottleMap
	 * the only place that removes them.
	 */
	private static volatile HashMap<Long, HashMap<String,HashMap<String,Long>>> lastAlertIdTimeMap = new HashMap<Long, HashMap<String,HashMap<String,Long>>>();
	
	public static AlertEmailThrottle getInstance() {
		if(alertEmailThrottle == null) {
			synchronized(AlertEmailThrottle.class) {
				alertEmailThrottle = new AlertEmailThrottle();
			}
		}
		return alertEmailThrottle;
	}
	
	/**
	 * Returns false only when a stored time exists for the same profile, source and key and lies
	 * within throttleInterval*60 of this event's TIME_GENERATED; any exception along the way
	 * leaves the result true.
	 */
	public Boolean checkThrottle(AlertProfile alertProfile, Row eventRow) {
		Boolean sendMail = true;
		int fetchMode = 0;
		
		RLock.LockEntry profileLock = null;
		RLock.LockEntry sourceLock = null;
		try {
			Monitor monitor = MonitorManager.getInstance().getMonitor((Long) eventRow.get("MONITOR_ID"));
			String columnName = AlertProfileManager.getInstance().getColumnNameFromRow(eventRow); 
			String source = (String) eventRow.get(columnName);
			fetchMode = EventDataUtil.getEventFetchMode(source,monitor.getDomainName());
			Long alertProfileId = alertProfile.getId();
			Integer throttleTime = alertProfile.getThrottleInterval();
			String throttleCols = "";
			String throttleCol = alertProfile.getThrottleColumns();
			// The key joins the named column values with no separator, so columns A,B with values
			// x and y give the key xy; a null column value throws here and the event is not
			// throttled.
			if (throttleCol != null && throttleCol.length() > 0) {
				String[] throttleGroupingColumns = throttleCol.split(",");
				for(int i=0;i<throttleGroupingColumns.length;i++) {
					throttleCols += eventRow.get(throttleGroupingColumns[i]).toString();
				}
			}
			else {
				throttleCols = "none";
			}
			profileLock = RLOCK.lock(alertProfileId.toString());
			source = (String) eventRow.get(columnName);
			clearThrottleMap(alertProfileId, throttleTime, eventRow.get("TIME_GENERATED").toString(),source,fetchMode);
			HashMap<String,HashMap<String,Long>> sourceAlertTimeMap = lastAlertIdTimeMap.get(alertProfileId);
			if(sourceAlertTimeMap == null) {
				sourceAlertTimeMap = new HashMap<String,HashMap<String,Long>>();
				lastAlertIdTimeMap.put(alertProfileId, sourceAlertTimeMap);
			}
			sourceLock = RLOCK.lock(source);
			HashMap<String,Long> colTimeMap = sourceAlertTimeMap.get(source);
			if(colTimeMap == null) {
				colTimeMap = new HashMap<String,Long>();
				sourceAlertTimeMap.put(source, colTimeMap);
			}
			Long time = colTimeMap.get(throttleCols);
			Long dif = null;
			if(time != null) {
				dif = Long.valueOf(eventRow.get("TIME_GENERATED").toString()) - time; 
				// In fetch mode 1 an event older than the stored one is measured by absolute
				// distance; in other modes a negative difference always counts as within any
				// non-negative interval.
				if(fetchMode == 1 && dif < 0) {
					dif = dif*-1;
				}
			}
			// Example: an interval of 5 gives 300; with 1000 stored, an event at 1200 gives 200,
			// so mail is held back and 1000 stays stored, while an event at 1400 gives 400, sends,
			// and stores 1400.
			if(!(time != null && dif <= throttleTime*60)) {
				colTimeMap.put(throttleCols, Long.valueOf(eventRow.get("TIME_GENERATED").toString()));
			}
			else {
				sendMail = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			RLOCK.unLock(profileLock);
			RLOCK.unLock(sourceLock);
		}
		return sendMail;
	}
	
	/**
	 * Removes each key for one profile and source whose stored time is more than
	 * throttleTime*60+600 away from lastEventTime, for example more than 900 for an interval of 5.
	 * The keys are copied into a list first so removals do not disturb iteration over the key set.
	 */
	public void clearThrottleMap(Long alertProfileId,Integer throttleTime,String lastEventTime,String source,int fetchMode) {
		RLock.LockEntry sourceLock = null;
		try {
			Long eventTime = Long.parseLong(lastEventTime);
			HashMap<String,HashMap<String,Long>> sourceAlertTimeMap = lastAlertIdTimeMap.get(alertProfileId);
			if (sourceAlertTimeMap != null) {
				sourceLock = RLOCK.lock(source);
				HashMap<String,Long> colTimeMap = sourceAlertTimeMap.get(source);
				if(colTimeMap != null) {
					ArrayList <String> throttleColsList = new ArrayList<String>(colTimeMap.keySet());
					for(int i = 0;i < throttleColsList.size();i++) {
						String throttleCol =  throttleColsList.get(i);
						Long time = colTimeMap.get(throttleCol);
						Long dif = eventTime - time;
						if (fetchMode == 1 && dif < 0) {
							dif = dif*-1;
						}
						// Entries are dropped once they are older than the throttle interval plus ten minutes
						if(dif > (throttleTime*60)+(10*60)) {
							colTimeMap.remove(throttleCol);
						}
					}
				}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		finally{
			RLOCK.unLock(sourceLock);
		}
	}
}
