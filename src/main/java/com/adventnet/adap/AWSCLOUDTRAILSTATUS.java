/*
 * Names the AwsCloudTrailStatus table and 17 columns, each paired with a 1-based index running
 * from 1 to 17 in declaration order with no gaps. Besides the key, account, time, id, region,
 * owner and JSON columns, it lists error and time columns in pairs.
 */
package com.adventnet.adap;

public final class AWSCLOUDTRAILSTATUS {
	private AWSCLOUDTRAILSTATUS() {
	}

	public static final String TABLE = "AwsCloudTrailStatus";

	// Columns of the table
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String ACCOUNT_UID = "ACCOUNT_UID";
	public static final int ACCOUNT_UID_IDX = 2;

	public static final String TIME_MODIFIED = "TIME_MODIFIED";
	public static final int TIME_MODIFIED_IDX = 3;

	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 4;

	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 5;

	public static final String IS_LOGGING = "IS_LOGGING";
	public static final int IS_LOGGING_IDX = 6;

	/**
	 * Each ERROR column is followed by its matching TIME column, so the pairs sit at 7–8, 9–10 and
	 * 11–12; inserting a column inside a pair shifts every later index.
	 */
	public static final String LOG_DELIVERY_ERROR = "LOG_DELIVERY_ERROR";
	public static final int LOG_DELIVERY_ERROR_IDX = 7;

	public static final String LOG_DELIVERY_TIME = "LOG_DELIVERY_TIME";
	public static final int LOG_DELIVERY_TIME_IDX = 8;

	public static final String DELIVERY_ERROR = "DELIVERY_ERROR";
	public static final int DELIVERY_ERROR_IDX = 9;

	public static final String DELIVERY_TIME = "DELIVERY_TIME";
	public static final int DELIVERY_TIME_IDX = 10;

	public static final String NOTIFICATION_ERROR = "NOTIFICATION_ERROR";
	public static final int NOTIFICATION_ERROR_IDX = 11;

	public static final String NOTIFICATION_TIME = "NOTIFICATION_TIME";
	public static final int NOTIFICATION_TIME_IDX = 12;

	/**
	 * The two logging times at 13 and 14 stand alone, with no error column beside them.
	 */
	public static final String START_LOGGING_TIME = "START_LOGGING_TIME";
	public static final int START_LOGGING_TIME_IDX = 13;

	public static final String STOP_LOGGING_TIME = "STOP_LOGGING_TIME";
	public static final int STOP_LOGGING_TIME_IDX = 14;

	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 15;

	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 16;

	/**
	 * JSON_DATA is last at 17; a column appended here takes 18.
	 */
	public static final String JSON_DATA = "JSON_DATA";
	public static final int JSON_DATA_IDX = 17;

}
