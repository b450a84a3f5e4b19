/*
 * Names the AwsConfigRecorderStatus table and its 13 columns as string constants, each followed by
 * an int index giving the column's position from 1 to 13. Column names that also occur in
 * AWSCONFIGRECORDER sit at different positions here, so an index constant is only valid for its
 * own class.
 */
package com.adventnet.adap;

public final class AWSCONFIGRECORDERSTATUS
{
	/**
	 * The private constructor blocks instances; the class exists only for its static constants.
	 */
	private AWSCONFIGRECORDERSTATUS()
	{
	}
	public static final String TABLE = "AwsConfigRecorderStatus"; 
	
	public static final String UNIQUE_ID="UNIQUE_ID"  ;
	public static final int UNIQUE_ID_IDX = 1  ;
	
	public static final String ACCOUNT_UID="ACCOUNT_UID"  ;
	public static final int ACCOUNT_UID_IDX = 2  ;
	
	public static final String TIME_MODIFIED="TIME_MODIFIED"  ;
	public static final int TIME_MODIFIED_IDX = 3  ;
	
	public static final String RESOURCE_NAME="RESOURCE_NAME"  ;
	public static final int RESOURCE_NAME_IDX = 4  ;
	
	public static final String LAST_START_TIME="LAST_START_TIME"  ;
	public static final int LAST_START_TIME_IDX = 5  ;
	
	public static final String LAST_STATUS="LAST_STATUS"  ;
	public static final int LAST_STATUS_IDX = 6  ;
	
	public static final String LAST_STATUS_CHANGE_TIME="LAST_STATUS_CHANGE_TIME"  ;
	public static final int LAST_STATUS_CHANGE_TIME_IDX = 7  ;
	
	public static final String RECORDING="RECORDING"  ;
	public static final int RECORDING_IDX = 8  ;
	
	public static final String RESOURCE_ID="RESOURCE_ID"  ;
	public static final int RESOURCE_ID_IDX = 9  ;
	
	public static final String RECORDER_ARN="RECORDER_ARN"  ;
	public static final int RECORDER_ARN_IDX = 10  ;
	
	/**
	 * REGION_NAME is 11 here but 8 in AWSCONFIGRECORDER, so reading this shared column by position
	 * needs this class's constant.
	 */
	public static final String REGION_NAME="REGION_NAME"  ;
	public static final int REGION_NAME_IDX = 11  ;
	
	public static final String OWNER_ID="OWNER_ID"  ;
	public static final int OWNER_ID_IDX = 12  ;
	
	public static final String JSON_DATA="JSON_DATA"  ;
	public static final int JSON_DATA_IDX = 13  ;
}
