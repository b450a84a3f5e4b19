/*
 * Names the AwsEBSSnapshot table and its 16 columns as string constants, each paired with an int
 * position from 1 to 16. OWNER_ID, RESOURCE_ID and RESOURCE_NAME come early at 4 to 6, and GEN_ID
 * is last at 16, after JSON_DATA at 15. This layout therefore differs from the other 16-column
 * classes, and its positions cannot be borrowed from them.
 */
package com.adventnet.adap;

public final class AWSEBSSNAPSHOT
{
	private AWSEBSSNAPSHOT()
	{
	}
	public static final String TABLE = "AwsEBSSnapshot"; 
	
	public static final String UNIQUE_ID="UNIQUE_ID"  ;
	public static final int UNIQUE_ID_IDX = 1  ;
	
	public static final String DATA_ENCRYPTION_KEY_ID="DATA_ENCRYPTION_KEY_ID"  ;
	public static final int DATA_ENCRYPTION_KEY_ID_IDX = 2  ;
	
	public static final String ENCRYPTION_ENABLED="ENCRYPTION_ENABLED"  ;
	public static final int ENCRYPTION_ENABLED_IDX = 3  ;
	
	public static final String OWNER_ID="OWNER_ID"  ;
	public static final int OWNER_ID_IDX = 4  ;
	
	public static final String RESOURCE_ID="RESOURCE_ID"  ;
	public static final int RESOURCE_ID_IDX = 5  ;
	
	public static final String RESOURCE_NAME="RESOURCE_NAME"  ;
	public static final int RESOURCE_NAME_IDX = 6  ;
	
	public static final String START_TIME="START_TIME"  ;
	public static final int START_TIME_IDX = 7  ;
	
	public static final String SNAPSHOT_STATUS="SNAPSHOT_STATUS"  ;
	public static final int SNAPSHOT_STATUS_IDX = 8  ;
	
	public static final String STATUS_MESSAGE="STATUS_MESSAGE"  ;
	public static final int STATUS_MESSAGE_IDX = 9  ;
	
	/**
	 * CREATE_PERMISSION_GROUPS at 10 and CREATE_PERMISSION_USERS at 11 are separate columns; these
	 * constants fix only their names and positions, not how their values are stored.
	 */
	public static final String CREATE_PERMISSION_GROUPS="CREATE_PERMISSION_GROUPS"  ;
	public static final int CREATE_PERMISSION_GROUPS_IDX = 10  ;
	
	public static final String CREATE_PERMISSION_USERS="CREATE_PERMISSION_USERS"  ;
	public static final int CREATE_PERMISSION_USERS_IDX = 11  ;
	
	public static final String TAG_SET="TAG_SET"  ;
	public static final int TAG_SET_IDX = 12  ;
	
	public static final String VOLUME_ID="VOLUME_ID"  ;
	public static final int VOLUME_ID_IDX = 13  ;
	
	public static final String REGION_NAME="REGION_NAME"  ;
	public static final int REGION_NAME_IDX = 14  ;
	
	/**
	 * JSON_DATA is not the final column here, since GEN_ID follows it at 16.
	 */
	public static final String JSON_DATA="JSON_DATA"  ;
	public static final int JSON_DATA_IDX = 15  ;
	
	public static final String GEN_ID="GEN_ID"  ;
	public static final int GEN_ID_IDX = 16  ;
}
