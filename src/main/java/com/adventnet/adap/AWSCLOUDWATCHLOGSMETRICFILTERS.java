/*
 * Names the AwsCloudWatchLogsMetricFilters table and 12 columns, each with a 1-based index running
 * from 1 to 12 in declaration order.
 */
package com.adventnet.adap;

public final class AWSCLOUDWATCHLOGSMETRICFILTERS {
	private AWSCLOUDWATCHLOGSMETRICFILTERS() {
	}

	public static final String TABLE = "AwsCloudWatchLogsMetricFilters";
	// Columns of the table
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String ACCOUNT_UID = "ACCOUNT_UID";
	public static final int ACCOUNT_UID_IDX = 2;

	public static final String TIME_MODIFIED = "TIME_MODIFIED";
	public static final int TIME_MODIFIED_IDX = 3;

	/**
	 * The first four columns match AWSCLOUDTRAILEVENTSELECTORS and AWSCLOUDTRAILSTATUS in name and
	 * index, so UNIQUE_ID, ACCOUNT_UID, TIME_MODIFIED and GEN_ID sit at 1 to 4 in all three
	 * classes.
	 */
	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 4;

	public static final String CREATION_TIME = "CREATION_TIME";
	public static final int CREATION_TIME_IDX = 5;

	public static final String FILTER_NAME = "FILTER_NAME";
	public static final int FILTER_NAME_IDX = 6;

	public static final String FILTER_PATTERN = "FILTER_PATTERN";
	public static final int FILTER_PATTERN_IDX = 7;

	public static final String LOG_GROUP_NAME = "LOG_GROUP_NAME";
	public static final int LOG_GROUP_NAME_IDX = 8;

	public static final String METRIC_TRANSFORMATION = "METRIC_TRANSFORMATION";
	public static final int METRIC_TRANSFORMATION_IDX = 9;

	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 10;

	public static final String JSON_DATA = "JSON_DATA";
	public static final int JSON_DATA_IDX = 11;

	/**
	 * REGION_NAME comes last, at 12, after JSON_DATA at 11, and no OWNER_ID column is declared.
	 */
	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 12;

}
