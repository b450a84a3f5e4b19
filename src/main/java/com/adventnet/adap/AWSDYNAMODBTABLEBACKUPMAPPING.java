/*
 * Names the AwsDynamodbTableBackupMapping table and its three columns, UNIQUE_ID, BACKUP_GEN_ID
 * and TABLE_GEN_ID, at positions 1 to 3, in a class that cannot be instantiated.
 */
package com.adventnet.adap;

public final class AWSDYNAMODBTABLEBACKUPMAPPING
{
	private AWSDYNAMODBTABLEBACKUPMAPPING()
	{
	}
	public static final String TABLE = "AwsDynamodbTableBackupMapping"; 
	
	public static final String UNIQUE_ID="UNIQUE_ID"  ;
	public static final int UNIQUE_ID_IDX = 1  ;
	
	public static final String BACKUP_GEN_ID="BACKUP_GEN_ID"  ;
	public static final int BACKUP_GEN_ID_IDX = 2  ;
	
	public static final String TABLE_GEN_ID="TABLE_GEN_ID"  ;
	public static final int TABLE_GEN_ID_IDX = 3  ;
}
