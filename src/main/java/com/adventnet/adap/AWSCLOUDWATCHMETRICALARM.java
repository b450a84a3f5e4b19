/*
 * Names the AwsCloudWatchMetricAlarm table and 13 columns, with 1-based indexes from 1 to 13 in
 * declaration order.
 */
package com.adventnet.adap;

public final class AWSCLOUDWATCHMETRICALARM {
	private AWSCLOUDWATCHMETRICALARM() {
	}

	public static final String TABLE = "AwsCloudWatchMetricAlarm";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String JSON_DATA = "JSON_DATA";
	public static final int JSON_DATA_IDX = 2;

	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 3;

	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 4;

	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 5;

	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 6;

	public static final String ACTION_ENABLED  = "ACTION_ENABLED";
	public static final int ACTION_ENABLED_IDX = 7;

	public static final String ALARM_ACTION = "ALARM_ACTION";
	public static final int ALARM_ACTION_IDX = 8;

	/**
	 * From 9 on, the layout holds OPERATOR, DIMENSIONS and METRIC_NAME where
	 * AWSCLOUDWATCHCOMPOSITEALARM has ALARM_RULE, so STATE_VALUE is at 12 here but at 10 there.
	 */
	public static final String OPERATOR = "OPERATOR";
	public static final int OPERATOR_IDX = 9;

	public static final String DIMENSIONS = "DIMENSIONS";
	public static final int DIMENSIONS_IDX = 10;

	public static final String METRIC_NAME = "METRIC_NAME";
	public static final int METRIC_NAME_IDX = 11; 

	public static final String STATE_VALUE = "STATE_VALUE";
	public static final int STATE_VALUE_IDX = 12;

	/**
	 * OWNER_ID closes the list at 13; a column appended after it takes 14, and inserting one
	 * earlier would renumber every later index.
	 */
	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 13;

	}
