/*
 * Names the AwsDynamodbTableBackup table and its 14 columns as string constants, each with an int
 * position from 1 to 14. Backup columns occupy 2 to 6, TABLE_ID and TABLE_NAME take 7 and 8, and
 * the shared region, resource, owner, gen id and json columns follow at 9 to 14.
 */
package com.adventnet.adap;

public final class AWSDYNAMODBTABLEBACKUP
{
	private AWSDYNAMODBTABLEBACKUP()
	{
	}
	public static final String TABLE = "AwsDynamodbTableBackup"; 
	
	public static final String UNIQUE_ID="UNIQUE_ID"  ;
	public static final int UNIQUE_ID_IDX = 1  ;
	
	public static final String BACKUP_NAME="BACKUP_NAME"  ;
	public static final int BACKUP_NAME_IDX = 2  ;
	
	public static final String BACKUP_STATUS="BACKUP_STATUS"  ;
	public static final int BACKUP_STATUS_IDX = 3  ;
	
	public static final String BACKUP_CREATION_DATETIME="BACKUP_CREATION_DATETIME"  ;
	public static final int BACKUP_CREATION_DATETIME_IDX = 4  ;
	
	public static final String BACKUP_EXPIRY_DATETIME="BACKUP_EXPIRY_DATETIME"  ;
	public static final int BACKUP_EXPIRY_DATETIME_IDX = 5  ;
	
	public static final String BACKUP_TYPE="BACKUP_TYPE"  ;
	public static final int BACKUP_TYPE_IDX = 6  ;
	
	/**
	 * TABLE_ID and TABLE_NAME are columns of this table, distinct from TABLE, which holds
	 * "AwsDynamodbTableBackup"; TABLE_NAME is at 8 here but 10 in AWSDYNAMODBTABLE.
	 */
	public static final String TABLE_ID="TABLE_ID"  ;
	public static final int TABLE_ID_IDX = 7  ;
	
	public static final String TABLE_NAME="TABLE_NAME"  ;
	public static final int TABLE_NAME_IDX = 8  ;
	
	public static final String REGION_NAME="REGION_NAME"  ;
	public static final int REGION_NAME_IDX = 9  ;
	
	public static final String RESOURCE_ID="RESOURCE_ID"  ;
	public static final int RESOURCE_ID_IDX = 10  ;
	
	public static final String RESOURCE_NAME="RESOURCE_NAME"  ;
	public static final int RESOURCE_NAME_IDX = 11  ;
	
	public static final String OWNER_ID="OWNER_ID"  ;
	public static final int OWNER_ID_IDX = 12  ;
	
	public static final String GEN_ID="GEN_ID"  ;
	public static final int GEN_ID_IDX = 13  ;
	
	public static final String JSON_DATA="JSON_DATA"  ;
	public static final int JSON_DATA_IDX = 14  ;
}
