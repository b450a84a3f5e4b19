/*
 * Names a three-column table with UNIQUE_ID at 1, METRIC_GEN_ID at 2 and LOG_ARN at 3; no other
 * columns are declared.
 */
package com.adventnet.adap;

public final class AWSCLOUDWATCHLOGSMETRICMAPPING {
	private AWSCLOUDWATCHLOGSMETRICMAPPING() {
	}

	public static final String TABLE = "AwsCloudWatchLogsMetricMapping";
	// Columns of the table
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String METRIC_GEN_ID = "METRIC_GEN_ID";
	public static final int METRIC_GEN_ID_IDX = 2;

	public static final String LOG_ARN = "LOG_ARN";
	public static final int LOG_ARN_IDX = 3;
	
}
