/*
 * Builds one user's normal working-hours model and stores it. createUnusualTimeModel passes the
 * user's hour list to KMeansHelper, which returns JSON with startTime and endTime; an empty result
 * stores nothing. The row in AUDUnusualTimeNormalBehavior for the SID and REPORT_ID is updated if
 * it exists and added otherwise. getHourString turns the hours into 12-hour display text for the
 * string columns.
 */
package com.adventnet.sym.adsm.auditing.server.analytics.modeling;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.analytics.modeling.classification.KMeansHelper;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Creates time model for unusual time and inserts it into Normal behavior table.
 * 
 */
public class AnalyticsTimeModelingEngine {

	public static Logger logger = Logger.getLogger("AnalyticsLogger");
	/**
	 * Resource bundle used for the localized "activity for 24 hrs" text.
	 */
	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	
    /**
     * Create time model for normal behavior table
     * @param hourListforUnusualTime
     * @param tableName
     * @param userSid
     * @param userName
     * @param reportId
     * @param domainName
     * @param reportObjectGroup
     */
	public static void createUnusualTimeModel(ArrayList hourListforUnusualTime, String tableName, String userSid, String userName, Long reportId, String domainName, String reportObjectGroup, int reportingMonthPeriod, int activityId, String activityType ){
		try {
			String normalBehaviourTable = "AUDUnusualTimeNormalBehavior";
			JSONObject timeActivityJson = KMeansHelper.getInstance().getGeneralActivityTime(hourListforUnusualTime);
			// An empty JSON means no model could be derived, so any existing row is left
			// untouched.
			if(timeActivityJson.length() == 0){
				return;
			}
			Row tableRow = new Row(normalBehaviourTable);
			Boolean insertNewRow = true;
			// Matched by SID and REPORT_ID only; DOMAIN_NAME is written but takes no part in the
			// match, and only the first matching row is updated.
			Criteria crit =  new Criteria(Column.getColumn(normalBehaviourTable,"SID"),userSid,0);
			crit= crit.and( new Criteria(Column.getColumn(normalBehaviourTable,"REPORT_ID"),reportId,
			                0));
			DataObject normalBehaviorDO = CommonUtil.getPersistence().get(normalBehaviourTable, crit);
			if(!normalBehaviorDO.isEmpty()){
				insertNewRow = false;
				Iterator<Row> iter = normalBehaviorDO.getRows(normalBehaviourTable);
				tableRow = iter.next(); 
			}
			tableRow.set("REPORT_ID", reportId); 
        	tableRow.set("SID", userSid);
        	tableRow.set("REPORT_TYPE", reportObjectGroup);
        	tableRow.set("DOMAIN_NAME",domainName);
        	tableRow.set("NAME", userName);
        	tableRow.set("MONTH_PERIOD",reportingMonthPeriod);
        	Integer startTime = timeActivityJson.getInt("startTime");
        	Integer endTime = timeActivityJson.getInt("endTime");
        	tableRow.set("START_TIME",startTime);
        	tableRow.set("END_TIME",endTime);
        	// When both hours are zero or below, both string columns show "- (<localized 24-hour
        	// message>)" instead of clock text.
        	if(startTime <= 0 && endTime <= 0){
        		tableRow.set("START_TIME_STRING","- (" + rb.getString("adap.adanalytics.message.has_activity_for_24_hrs") + ")");
            	tableRow.set("END_TIME_STRING","- (" + rb.getString("adap.adanalytics.message.has_activity_for_24_hrs") + ")");
        	}else{
        		tableRow.set("START_TIME_STRING",getHourString(startTime));
            	tableRow.set("END_TIME_STRING",getHourString(endTime));
        	}
        	tableRow.set("ACTIVITY_ID",activityId);
        	tableRow.set("ACTIVITY_TYPE",activityType);
        	// A new row needs add(), while a fetched row is changed in place and persisted with
        	// update().
        	if(insertNewRow){
        		normalBehaviorDO.addRow(tableRow);
        		CommonUtil.getPersistence().add(normalBehaviorDO);
        	}else{
        		normalBehaviorDO.updateRow(tableRow);
        		CommonUtil.getPersistence().update(normalBehaviorDO);
        	}
		} catch (Exception e) {
			// Failures are logged at INFO with the user's SID and not rethrown.
			logger.log(Level.INFO,"analytics:exception while creating unusual time model for userSid:"+userSid);
			e.printStackTrace();
		}
	}
	
	/**
	 * Converts a 0-23 hour to 12-hour text: 0 gives "12 AM", 9 gives "9 AM", 12 gives "12 PM", and
	 * 15 gives "3 PM".
	 */
	public static String getHourString(Integer hour) {
		String hourString = "";
		if(hour == 0){
			hourString = "12";
		}else if(hour<=12){
			hourString = hour.toString();
		}else{
			hourString = Integer.toString(hour - 12);
		}
		if(hour<12){
			hourString = hourString + " AM";
		}else{
			hourString = hourString + " PM";
		}
		return hourString;
	}
	
}
