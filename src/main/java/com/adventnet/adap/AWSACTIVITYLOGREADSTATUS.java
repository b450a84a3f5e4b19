/*
 * Names the AwsActivityLogReadStatus table and its eight columns as string constants, each paired
 * with an index that counts from 1 in column order.
 */
package com.adventnet.adap;

public final class AWSACTIVITYLOGREADSTATUS
{
	/**
	 * The private constructor keeps the class from being instantiated; every member is a static
	 * constant.
	 */
	private AWSACTIVITYLOGREADSTATUS(){}
	public static final String TABLE="AwsActivityLogReadStatus";

	/*
	* Column Name: UNIQUE_ID
	*/
	public static final String UNIQUE_ID="UNIQUE_ID";
	/**
	 * Indexes run from 1 to 8 without gaps, so adding or reordering a column means renumbering the
	 * IDX constants that follow it.
	 */
	public static final int UNIQUE_ID_IDX=1;

	/*
	* Column Name: REGION_NAME
	*/
	public static final String REGION_NAME="REGION_NAME";
	public static final int REGION_NAME_IDX=2;

	/*
	* Column Name: ACCOUNT_ID
	*/
	public static final String ACCOUNT_ID="ACCOUNT_ID";
	public static final int ACCOUNT_ID_IDX=3;

	/*
	* Column Name: LAST_READ_EVENT_TIME
	*/
	public static final String LAST_READ_EVENT_TIME="LAST_READ_EVENT_TIME";
	public static final int LAST_READ_EVENT_TIME_IDX=4;

	/*
	* Column Name: PREVIOUS_START_TIME
	*/
	public static final String PREVIOUS_START_TIME="PREVIOUS_START_TIME";
	public static final int PREVIOUS_START_TIME_IDX=5;

	/*
	* Column Name: PREVIOUS_END_TIME
	*/
	public static final String PREVIOUS_END_TIME="PREVIOUS_END_TIME";
	public static final int PREVIOUS_END_TIME_IDX=6;

	/*
	* Column Name: LAST_SEEN_EVENT_TIME
	*/
	public static final String LAST_SEEN_EVENT_TIME="LAST_SEEN_EVENT_TIME";
	public static final int LAST_SEEN_EVENT_TIME_IDX=7;

	/*
	* Column Name: IS_RUNNING
	*/
	public static final String IS_RUNNING="IS_RUNNING";
	public static final int IS_RUNNING_IDX=8;

}
