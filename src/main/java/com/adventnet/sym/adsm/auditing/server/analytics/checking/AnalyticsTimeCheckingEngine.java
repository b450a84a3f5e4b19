/*
 * Checks each audit log row against a learned normal working-hour window and raises at most one
 * unusual-time alert per user, report and hour. checkForUnusualTime works out the hour and the
 * identity, then looks up the cached behaviour entry for that report. It tests the hour with
 * hourBetweenStartTimeAndEndTime and, when the hour falls outside the window, sets that hour's
 * flag under a shared lock. It writes the flag back to the cache with updateTimeAnomalyFlag, and
 * sendTimeBreachAlert then builds, stores and dispatches the alert row from setUnusualTimeRow.
 */
package com.adventnet.sym.adsm.auditing.server.analytics.checking;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.analytics.AnalyticsAlertListener;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class AnalyticsTimeCheckingEngine {
	/**
	 * Shared engine instance that supplies the default window hours, the hour-to-label map and the
	 * activity-to-message-key map used when building alerts.
	 */
	public static AnalyticsCheckingEngine analyticsCheckingEngine = new AnalyticsCheckingEngine();
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	public static Logger logger = Logger.getLogger("AnalyticsLogger");
	/**
	 * Guards the check-and-set of per-hour flags, so that concurrent rows for the same user and
	 * hour produce a single alert.
	 */
	private static Object lock = new Object();
	
	/**
	 * Method to handle unusual time for each log row
	 * @param row
	 * @param eventDomainName
	 * @param reportId
	 * @param reportType
	 */
	public static void checkForUnusualTime(Row row,String eventDomainName,Long reportId,String reportType){
		try{
			Long timeGenerated = 0L;
			ArrayList<HashMap> reportList = new ArrayList<HashMap>();
			// Rows that have no TIME_GENERATED column make get throw, so those rows use
			// CREATION_TIME instead.
			try{
				timeGenerated = (Long)row.get("TIME_GENERATED");
			}catch(Exception e){
				timeGenerated = (Long)row.get("CREATION_TIME");
			}
			int hour = TimeUtil.getHourFromTimeGenerated(timeGenerated);
			HashMap sidNameMap = AnalyticsCheckingEngineUtil.getInstance().getNameAndSidFromRow(row);
			// The SID is upper-cased before it is used as a cache key and written into the alert.
			String userSid = ((String)sidNameMap.get("sid")).toUpperCase();
			String name = (String)sidNameMap.get("name");
			// For computer reports built on logon rows, the client host name replaces the user as
			// both key and display name.
			if(reportType.equalsIgnoreCase("computer")){
				String reportTableName = row.getTableName();
				if(reportTableName.equalsIgnoreCase("AUDLogonInfo")){
					userSid = (String)row.get("CLIENT_HOST_NAME");
					name = (String)row.get("CLIENT_HOST_NAME");
					// Strips the ".domain" suffix. For example, "PC1.corp.local" with domain
					// "corp.local" gives 14-(10+1)=3 characters, so "PC1".
					if(userSid.toLowerCase().endsWith(eventDomainName.toLowerCase())){
						userSid = userSid.substring(0, (userSid.length()-(eventDomainName.length()+1)));
					}
					// Address-like hosts, with exactly three dots or seven colons, and the
					// placeholder "-" are skipped and raise no alert.
					if(StringUtils.countMatches(userSid, ".") == 3 || StringUtils.countMatches(userSid, ":") == 7 || userSid.equalsIgnoreCase("-")){
						return;
					}
				}
			}
			// The ALL report type pools every row under one pseudo-SID, so the whole domain shares
			// a single behaviour entry and flag array.
			if(reportType.equalsIgnoreCase("ALL")){
				userSid = "S-ALL";
				name = "All Users";
			}
			// A missing name falls back to the identifier, so the alert message and the row still
			// have a readable value.
			if(name == null || name.equalsIgnoreCase("")){
				logger.log(Level.INFO," Username is null for the row: "+row);
				name = userSid;
			}
			Boolean[] hourlyThresholdFlag = null;
			Boolean sendAlert = false;
			// Maps the Long report id to the Integer index of its entry in the cached list.
			Integer reportID = AnalyticsCache.reportIDMapping.get(reportId);
			reportList = AnalyticsCache.getTimeNormalBehaviorData(eventDomainName,userSid,reportID);
			HashMap normalBehaviourData = (HashMap)reportList.get(reportID);
			hourlyThresholdFlag = (Boolean[])((Boolean[]) normalBehaviourData.get("isThresholdReached"));
			// The result is true when the hour lies inside the normal window. The alert path below
			// runs only when it is false, that is, outside the window.
			Boolean isAnomaly = hourBetweenStartTimeAndEndTime(hour, ((Integer)normalBehaviourData.get("START_TIME")), ((Integer)normalBehaviourData.get("END_TIME")));
			if(normalBehaviourData != null && !isAnomaly){
				// The first read skips the lock for hours that are already flagged. The second
				// read inside the lock makes sure only one thread sets the flag and sends the
				// alert.
				if(!hourlyThresholdFlag[hour]){
					synchronized (lock){
						if(!hourlyThresholdFlag[hour]){
							hourlyThresholdFlag[hour] = true;
							sendAlert = true;
						}
					}
					// The flag goes back to the cache before the alert is sent. Later rows for
					// this user, report and hour then find it set and send nothing.
					if(sendAlert){
						updateTimeAnomalyFlag(eventDomainName,userSid,reportList,reportID,normalBehaviourData,hourlyThresholdFlag);
						sendTimeBreachAlert(eventDomainName,reportId,userSid,name,hour,timeGenerated);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Puts the flag array back into its behaviour map, stores that map at index reportID and
	 * writes the whole list back to the cache under the domain and user.
	 */
	public static void updateTimeAnomalyFlag(String eventDomainName,String userSid,ArrayList<HashMap> reportList,Integer reportID,HashMap normalBehaviourData,Boolean[] hourlyThresholdFlag){
		try{
			normalBehaviourData.put("isThresholdReached", hourlyThresholdFlag);
			reportList.set(reportID, normalBehaviourData);
			AnalyticsCache.putTimeNormalBehaviorData(eventDomainName, userSid, reportList);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * The row is persisted before the alert listener is called. If persistence throws, the
	 * listener never sees the row.
	 */
	public static void sendTimeBreachAlert(String eventDomainName,Long reportId,String userSid,String name,Integer hour,Long timeGenerated){
		try{
			Row unusualTimeRow = setUnusualTimeRow(eventDomainName, reportId, userSid, name, hour, timeGenerated);
			DataObject dataObject =  CommonUtil.getPersistence().constructDataObject();
			dataObject.addRow(unusualTimeRow);
			CommonUtil.getPersistence().add(dataObject);
			AnalyticsAlertListener.getInstance().process(unusualTimeRow);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Method to set the unusual time row
	 * @param eventDomainName
	 * @param reportId
	 * @param userSid
	 * @param name
	 * @param hour
	 * @param timeGenerated
	 * @return
	 */
	public static Row setUnusualTimeRow(String eventDomainName,Long reportId,String userSid,String name,Integer hour,Long timeGenerated){
		// The row is returned even when an exception is caught, possibly only partly filled.
		Row unusualTimeRow = new Row("AUDUnusualTimeReport");
		try{
			// The SID S-1-0-0 gets the fixed label "Bad UserNames" in place of its name.
			if(userSid.equalsIgnoreCase("S-1-0-0")){
				name = "Bad UserNames";
			}
			unusualTimeRow.set("NAME", name);
			unusualTimeRow.set("SID", userSid);
			unusualTimeRow.set("REPORT_ID", reportId);
			unusualTimeRow.set("DOMAIN_NAME", eventDomainName);
			unusualTimeRow.set("UNUSUAL_TIME_HOUR", analyticsCheckingEngine.hourActivityTimeMap.get(hour)); 
			unusualTimeRow.set("TIME_GENERATED", timeGenerated);
			unusualTimeRow.set("ACTIVITY_COUNT", 0L);
			unusualTimeRow.set("NOTES", "");
			int startTime = 0;
			int endTime = 0;
			String startTimeString = "-";
			String endTimeString = "-";
			String normalTableName = "AUDUnusualTimeNormalBehavior";
			String activityType = "";
			Criteria crit = new Criteria(Column.getColumn(normalTableName, "DOMAIN_NAME"), eventDomainName, 0);
			// Identifiers starting with "S-" are matched on SID. Others, such as the host names
			// from the computer path, are matched on the NAME column.
			if(userSid.startsWith("S-")){
				crit = crit.and(new Criteria(Column.getColumn(normalTableName, "SID"), userSid, 0));
			}else{
				crit = crit.and(new Criteria(Column.getColumn(normalTableName, "NAME"), userSid, 0));
			}
			crit = crit.and(new Criteria(Column.getColumn(normalTableName, "REPORT_ID"), (Object)reportId, 0));
			DataObject initialDO = CommonUtil.getPersistence().get(normalTableName, crit);
			int activityId;
			String message;
			// When a learned row exists, its window strings and its localized activity type with
			// the unusual-activity prefix are used. Otherwise the reference table supplies the
			// activity, and the window strings stay "-".
			if (!initialDO.isEmpty()) {
				Row row = initialDO.getFirstRow(normalTableName);
				startTime = (Integer)row.get("START_TIME");
				endTime = (Integer)row.get("END_TIME");
				startTimeString = (String)row.get("START_TIME_STRING");
				endTimeString = (String)row.get("END_TIME_STRING");
				activityId = (int)row.get("ACTIVITY_ID");
			    activityType = rb.getString("adap.adanalytics.unusual_activity")+rb.getString((String)row.get("ACTIVITY_TYPE"));
				unusualTimeRow.set("ACTIVITY_TYPE", activityType);
				message = name+" did a "+activityType;
			}else{
				HashMap activityMap = AnalyticsCheckingEngineUtil.getActivityMapFromReferenceTable(reportId);
				activityId = (int)activityMap.get("activityId");
				activityType = (String)activityMap.get("activityType");
				unusualTimeRow.set("ACTIVITY_TYPE", activityType);
				message = name+" did a "+activityType;
			}
			// The message-key map is loaded lazily on first use.
			if(analyticsCheckingEngine.unusualReportsMessageMap == null){
				AnalyticsCheckingEngineUtil.setunusualReportsMessageMap();
			}
			if(analyticsCheckingEngine.unusualReportsMessageMap != null && analyticsCheckingEngine.unusualReportsMessageMap.size()>0){
				String messageKey = (String)analyticsCheckingEngine.unusualReportsMessageMap.get(activityId);
				// Template arguments go in this order: name, hour label, start string, end string,
				// activity type. If formatting fails, the default "name did a ..." message is
				// kept.
				if(messageKey != null && !messageKey.equals("")){
					try{
						message = rb.handleGetObject(messageKey, new String[] {name,(String)analyticsCheckingEngine.hourActivityTimeMap.get(hour),startTimeString,endTimeString,activityType});
					}catch(Exception ex){
						logger.log(Level.INFO,"messageKey: "+messageKey+" Name: "+name+" Hour: "+hour+" Map: "+(String)analyticsCheckingEngine.hourActivityTimeMap.get(hour)+" startTimeString: "+startTimeString+" endTimeString: "+endTimeString+" activityType: "+activityType);
						ex.printStackTrace();
					}
				}
			}
			unusualTimeRow.set("ACTIVITY_ID", activityId);
			unusualTimeRow.set("MESSAGE", message);
			unusualTimeRow.set("GENERAL_START_TIME", startTimeString);
			unusualTimeRow.set("GENERAL_END_TIME", endTimeString);
			unusualTimeRow.set("NOTES", "");
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return unusualTimeRow;
	}
	
	/**
	 * Checks whether the hour lies within the normal start and end time,
	 * falling back to the default times when none are given
	 * @param hour
	 * @param startTime
	 * @param endTime
	 * @return false if the hour is outside the normal time window
	 */
	public static Boolean hourBetweenStartTimeAndEndTime(Integer hour,Integer startTime,Integer endTime){
		if(startTime == null){
			startTime = analyticsCheckingEngine.getDefaultStartTime().intValue();
		}
		if (endTime == null) {
			endTime = analyticsCheckingEngine.getDefaultEndTime().intValue();
		}
		// When both bounds are 0, no window exists and every hour counts as normal. With start 9
		// and end 18, hour 8 and hour 18 are outside. With a window that wraps midnight, such as
		// start 22 and end 6, hour 3 and hour 23 are inside and hour 10 is outside.
		if(startTime > 0 || endTime > 0){
			if(startTime <= endTime){
				if(hour < startTime || hour >= endTime){
					return false;
				}
			}else{
				if(hour < startTime && hour >= endTime){
					return false;
				}
			}
		}
		return true;
	}
}
