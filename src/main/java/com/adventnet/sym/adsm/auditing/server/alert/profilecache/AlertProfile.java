/*
 * Holds one alert profile's settings for the alert engine: notification switches and recipient
 * lists, filter maps, business-hour values, threshold and throttle settings, and message and
 * ticket text. Most members store and return the given references unchanged. The three Row-based
 * setters copy interval and count columns from a database row. They also turn a comma-separated
 * list of column IDs into a comma-separated list of column names through AuditCategoryHandler's
 * columns map, keeping both forms.
 */
package com.adventnet.sym.adsm.auditing.server.alert.profilecache;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.monitor.AuditCategoryHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Filled through setters; only setFilterDetails checks its input, replacing null with an empty
 * map.
 */
public final class AlertProfile {

	private Long id= 0l;
	private String name = null;
	private boolean isMailEnabled = false;
	private boolean isSMSEnabled = false;
	private boolean isScriptEnabled = false;
	private boolean isThresholdEnabled = false;
	private boolean isThrottleEnabled = false;
	/**
	 * Kept as an int rather than a boolean, so its setter and getter trade numbers.
	 */
	private int isBusinessHourEnabled = 0;
	private boolean isTicketEnabled = false;
	private boolean isTicketThrottleEnabled = false;	
	private ArrayList<Long> smsNotificationIdList = new ArrayList<Long>();
	private ArrayList<Long> emailNotificationIdList = new ArrayList<Long>();
	/**
	 * Same type as the map AlertFilterManager.getFilterDetails builds, keyed by PRIORITY_ID; it is
	 * never null.
	 */
	private LinkedHashMap<Integer,HashMap<String,Object>> filterDetails = new LinkedHashMap<Integer,HashMap<String,Object>>();
	private HashMap<String,String> businessAlertValue = new HashMap<String,String>();
	private int thresholdInterval = 0;
	private int thresholdCount = 0;
	/**
	 * The grouping strings and threshold period have package access. The Row setters reset and
	 * rebuild them.
	 */
	String thresholdGroupingColumns="";
	String thresholdPeriod = "=";
	String thresholdGroupingColIds="";
	private int throttleInterval = 0;
	private int ticketThrottleInterval = 0;
	String throttleGroupingColumns="";
	String throttleGroupingColIds="";
	String ticketThrottleGroupingColumns="";
	String ticketThrottleGroupingColIds="";
	private String filterPattern = null;
	private String alertMessage = null;
	private String scriptLocation = null;
	private Integer severity = null;
	private String description = null;
	private String ticketShortDesc = null;
	private String ticketDesc= null;

	public void setName(String name){
		this.name = name;
	}

	public String getName(){
		return this.name;
	}
	
	public void setDescription(String description){
		this.description = description;
	}

	public String getDescription(){
		return this.description;
	}
	
	/**
	 * Stores the caller's list itself, so later changes to that list show through
	 * getEmailNotificationIdList; the SMS setter behaves the same.
	 */
	public void setEmailNotificationIdList(ArrayList<Long> notificationIdList){
		this.emailNotificationIdList = notificationIdList;
	}
	public void setSMSNotificationIdList(ArrayList<Long> notificationIdList){
		this.smsNotificationIdList = notificationIdList;
	}

	public ArrayList<Long> getEmailNotificationIdList(){
		return this.emailNotificationIdList;
	}	

	public ArrayList<Long> getSMSNotificationIdList(){
		return this.smsNotificationIdList;
	}
	
	public void setId(Long id){
		this.id = id;;
	}
	
	public Long getId(){
		return this.id;
	}
	
	public void setIsMailEnabled(boolean isMailEnabled){
		this.isMailEnabled = isMailEnabled;
	}
	public void setIsSMSEnabled(boolean isSMSEnabled){
		this.isSMSEnabled = isSMSEnabled;
	}
	public void setIsScriptEnabled(boolean isScriptEnabled){
		this.isScriptEnabled = isScriptEnabled;
	}

	public boolean getIsMailEnabled(){
		return isMailEnabled;
	}

	public boolean getIsSMSEnabled(){
		return isSMSEnabled;
	}

	public boolean getIsScriptEnabled(){
		return isScriptEnabled;
	}

	/**
	 * The threshold and throttle flags have no direct setters: only setThresholdValues and
	 * setThrottleValues make them true, and nothing sets them back to false.
	 */
	public boolean getIsThresholdEnabled(){
		return isThresholdEnabled;
	}
	public boolean getIsThrottleEnabled(){
		return isThrottleEnabled;
	}
	public void setIsBusinessHourEnabled(int businessHourEnabled){
		this.isBusinessHourEnabled = businessHourEnabled;
	}
	public int getIsBusinessHourEnabled(){
		return isBusinessHourEnabled;
	}
	/**
	 * Returns the stored map itself, typed as a raw HashMap.
	 */
	public HashMap getBusinessHourValue(){
		return this.businessAlertValue;
	}
	public void setBusinessHourValue(HashMap<String,String> businessAlertValue){
		this.businessAlertValue = businessAlertValue;
	}
	
	public void setFilterDetails(LinkedHashMap<Integer,HashMap<String,Object>> filterDetails){
		this.filterDetails = filterDetails == null?new LinkedHashMap<Integer, HashMap<String,Object>>():filterDetails;
	}

	public LinkedHashMap<Integer,HashMap<String,Object>> getFilterDetails(){
		return this.filterDetails;
	}	

	public void setFilterPattern(String pattern){
		this.filterPattern = pattern;
	}

	public String getFilterPattern(){
		return this.filterPattern;
	}

	/**
	 * Copies THRES_COUNT, TIME_INTERVAL and THRES_PERIOD from the row; a null count or interval
	 * fails when unboxed to int. IDs such as "3,7" are kept as given and mapped to their
	 * COLUMN_NAME values joined by ','. An ID that does not parse or is missing from the columns
	 * map throws. That leaves the names partly built and THRES_PERIOD not applied.
	 */
	public void setThresholdValues(Row thresholdRow){
		this.isThresholdEnabled=true;
		thresholdCount=(Integer)thresholdRow.get("THRES_COUNT");
		thresholdInterval=(Integer) thresholdRow.get("TIME_INTERVAL");
		// Reset first, so a second call rebuilds the names instead of appending to the previous
		// ones.
		thresholdGroupingColumns="";
		thresholdGroupingColIds="";
		String columnIds=(String)thresholdRow.get("THRESHOLD_GROUPING_COLUMNS");
		if(columnIds!=null && !columnIds.isEmpty()){
			thresholdGroupingColIds=columnIds;
			String columnIdArray[] = columnIds.split(",");
			HashMap<Long,HashMap> columnMap=AuditCategoryHandler.getInstance().getColumnsMap();
			for(int i=0;i<columnIdArray.length;i++){
				if (i != 0) {
					thresholdGroupingColumns += ",";
				}
				HashMap columnDetails=columnMap.get(Long.parseLong(columnIdArray[i]));
				thresholdGroupingColumns+=columnDetails.get("COLUMN_NAME");
			}
		}else{
			thresholdGroupingColIds = "";
		}
		thresholdPeriod = (String)thresholdRow.get("THRES_PERIOD");
	}

	public void setEmailConfig(){
	}

	public void setSMSConfig(){
	}

	/**
	 * Handles THROTTLE_GROUPING_COLUMNS the same way setThresholdValues handles its IDs, taking
	 * TIME_INTERVAL as the throttle interval. An unparsable or unknown ID throws partway through.
	 */
	public void setThrottleValues(Row throttleRow){
		this.isThrottleEnabled=true;
		throttleInterval=(Integer) throttleRow.get("TIME_INTERVAL");
		throttleGroupingColumns="";
		throttleGroupingColIds="";
		String columnIds=(String)throttleRow.get("THROTTLE_GROUPING_COLUMNS");
		if(columnIds!=null && !columnIds.isEmpty()){
			throttleGroupingColIds=columnIds;
			String columnIdArray[] = columnIds.split(",");
			HashMap<Long,HashMap> columnMap=AuditCategoryHandler.getInstance().getColumnsMap();
			for(int i=0;i<columnIdArray.length;i++){
				if (i != 0) {
					throttleGroupingColumns += ",";
				}
				HashMap columnDetails=columnMap.get(Long.parseLong(columnIdArray[i]));
				throttleGroupingColumns+=columnDetails.get("COLUMN_NAME");
			}
		}else{
			throttleGroupingColIds = "";
		}
	}

	public int getThrottleInterval(){
		return this.throttleInterval;
	}
	
	public String getThrottleColumns(){
		return this.throttleGroupingColumns;
	}
	public String getThrottleColIds(){
		return this.throttleGroupingColIds;
	}


	public void setIsTicketEnabled(boolean isTicketEnabled){
		this.isTicketEnabled = isTicketEnabled;	
	}

	public void setIsTicketThrottleEnabled(boolean isTicketThrottleEnabled){
		this.isTicketThrottleEnabled = isTicketThrottleEnabled;	
	}
	
	public boolean getIsTicketThrottleEnabled(){
		return isTicketThrottleEnabled;
	}
	
	public boolean getIsTicketEnabled(){
		return isTicketEnabled;
	}

	/**
	 * Does not switch ticket throttling on; isTicketThrottleEnabled changes only through
	 * setIsTicketThrottleEnabled. A null TICKET_THROTTLE_TIME_INTERVAL fails when unboxed to int.
	 */
	public void setTicketThrottleValues(Row throttleRow){
		ticketThrottleInterval=(Integer) throttleRow.get("TICKET_THROTTLE_TIME_INTERVAL");
		ticketThrottleGroupingColumns="";
		ticketThrottleGroupingColIds="";
		String columnIds=(String)throttleRow.get("TICKET_THROTTLE_GROUPING_COLUMNS");
		if(columnIds!=null && !columnIds.isEmpty()){
			ticketThrottleGroupingColIds=columnIds;
			String columnIdArray[] = columnIds.split(",");
			HashMap<Long,HashMap> columnMap=AuditCategoryHandler.getInstance().getColumnsMap();
			for(int i=0;i<columnIdArray.length;i++){
				if (i != 0) {
					ticketThrottleGroupingColumns += ",";
				}
				HashMap columnDetails=columnMap.get(Long.parseLong(columnIdArray[i]));
				ticketThrottleGroupingColumns+=columnDetails.get("COLUMN_NAME");
			}
		}else{
			ticketThrottleGroupingColIds = "";
		}
	}
	
	public int getTicketThrottleInterval(){
		return this.ticketThrottleInterval;
	}
	
	public String getTicketThrottleColumns(){
		return this.ticketThrottleGroupingColumns;
	}
	public String getTicketThrottleColIds(){
		return this.ticketThrottleGroupingColIds;
	}

	/**
	 * Returns "=" until setThresholdValues replaces it with the row's THRES_PERIOD.
	 */
	public String getThresholdPeriod(){
		return this.thresholdPeriod;
	}

	public int getThresholdCount(){
		return this.thresholdCount;
	}

	public int getThresholdInterval(){
		return this.thresholdInterval;
	}

	/**
	 * Names in the same order as the IDs from getThresholdColIds, both empty until
	 * setThresholdValues finds grouping columns.
	 */
	public String getThresholdColumns(){
		return this.thresholdGroupingColumns;
	}
	public String getThresholdColIds(){
		return this.thresholdGroupingColIds;
	}
	
	public String getAlertMessage() {
		return alertMessage;
	}
	public void setAlertMessage(String alertMessage) {
		this.alertMessage = alertMessage;
	}
	public String getScriptLocation() {
		return scriptLocation;
	}
	public void setScriptLocation(String scriptLocation) {
		this.scriptLocation = scriptLocation;
	}
	public Integer getSeverity() {
		return severity;
	}
	public void setSeverity(Integer severity) {
		this.severity = severity;
	}
	public void setTicketShortDesc(String ticketShortDesc){
		this.ticketShortDesc = ticketShortDesc;
	}

	public String getTicketShortDesc(){
		return this.ticketShortDesc;
	}

	public void setTicketDesc(String ticketDesc){
		this.ticketDesc = ticketDesc;
	}


	public String getTicketDesc(){
		return this.ticketDesc;
	}


}
