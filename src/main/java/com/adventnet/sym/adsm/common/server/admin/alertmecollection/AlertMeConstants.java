/*
 * Holds the shared names for the alert-notification tables, their columns and two input-type
 * codes, so that query-building code such as Csv.CsvBuilder.build can refer to them in one place.
 */
package com.adventnet.sym.adsm.common.server.admin.alertmecollection;

public class AlertMeConstants {
	
	public static final int SELECT_BOX = 0;
	
	public static final int INPUT_FIELD = 1;
	
	/**
	 * Csv.CsvBuilder.build joins this table and SHEET_INFO to CONFIGURED_ACTION_TABLE on ACTION_ID
	 * to pick the sheets to export.
	 */
	public static final String ACTION_TABLE = "AUDAlertMeActions";
	
	public static final String CONFIGURED_ACTION_TABLE = "AUDConfiguredAlertMeActions";
	
	public static final String SCHEDULER_TABLE = "AUDAlertMeScheduler";
	
	public static final String SHEET_INFO = "AUDAlertMeSheetInfo";
	
	public static final String ACTION_ID = "ALERT_ACTION_ID";
	
	public static final String VARIABLE_ID = "VARIABLE_ID";
	
	public static final String OPERATOR = "OPERATOR";
	
	public static final String INPUT_TYPE = "INPUT_TYPE";
	
	public static final String INPUT_VALUE = "INPUT_VALUE";
	
	public static final String THRESHOLD = "THRESHOLD";
	
	public static final String MAIL_COLUMN = "EmailAddress";
	
	public static final String ACTION_NAME = "NAME";
	
	public static final String SCHEDULE_ID = "UNIQUE_ID";
	
	public static final String SCHEDULE_TIME = "SCHEDULED_TIME";
	
	public static final String TO_MAIL_ADDRESS = "TO_MAIL_ADDRESS";
	
	public static final String REPORT_TYPE = "REPORT_TYPE";
	
	public static final String IS_SCHEDULE = "IS_SCHEDULE";
	
	public static final String IS_ZIP_FILE = "IS_ZIP_FILE";
	
	/**
	 * A private constructor keeps the class from being instantiated, so it is used only through
	 * its static fields.
	 */
	private AlertMeConstants() {
		
	}

}
