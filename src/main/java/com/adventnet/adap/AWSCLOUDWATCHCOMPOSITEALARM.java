/*
 * Names the AwsCloudWatchCompositeAlarm table and 11 columns, with 1-based indexes from 1 to 11 in
 * declaration order.
 */
package com.adventnet.adap;

public final class AWSCLOUDWATCHCOMPOSITEALARM {
	private AWSCLOUDWATCHCOMPOSITEALARM() {
	}

	public static final String TABLE = "AwsCloudWatchCompositeAlarm";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	/**
	 * JSON_DATA is at 2 here, straight after the key, rather than near the end as in most of the
	 * other classes with that column.
	 */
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

	public static final String ACTION_ENABLED = "ACTION_ENABLED";
	public static final int ACTION_ENABLED_IDX = 7;

	public static final String ALARM_ACTION = "ALARM_ACTION";
	public static final int ALARM_ACTION_IDX = 8;

	/**
	 * ALARM_RULE at 9 is where this layout departs from AWSCLOUDWATCHMETRICALARM, whose columns 1
	 * to 8 carry the same names in the same order.
	 */
	public static final String ALARM_RULE = "ALARM_RULE";
	public static final int ALARM_RULE_IDX = 9;

	public static final String STATE_VALUE = "STATE_VALUE";
	public static final int STATE_VALUE_IDX = 10;

	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 11;

}
