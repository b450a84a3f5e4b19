/*
 * Names the AwsDynamodbTable table and its 16 columns as string constants paired with int
 * positions from 1 to 16. Positions 2 to 10 hold the table-specific columns, ending with
 * TABLE_NAME. The shared region, resource, owner, gen id and json columns fill 11 to 16, in the
 * same order and at the same positions as in AWSDOCUMENTDBCLUSTER.
 */
package com.adventnet.adap;

public final class AWSDYNAMODBTABLE
{
	private AWSDYNAMODBTABLE()
	{
	}
	/**
	 * TABLE holds the table's own name while TABLE_NAME further down is a column name; the two are
	 * distinct constants that are easy to confuse.
	 */
	public static final String TABLE = "AwsDynamodbTable"; 
	
	public static final String UNIQUE_ID="UNIQUE_ID"  ;
	public static final int UNIQUE_ID_IDX = 1  ;
	
	public static final String ITEM_COUNT="ITEM_COUNT"  ;
	public static final int ITEM_COUNT_IDX = 2  ;
	
	public static final String KMS_ENCRYPTION_STATUS="KMS_ENCRYPTION_STATUS"  ;
	public static final int KMS_ENCRYPTION_STATUS_IDX = 3  ;
	
	public static final String KEY_ARN="KEY_ARN"  ;
	public static final int KEY_ARN_IDX = 4  ;
	
	public static final String SSE_TYPE="SSE_TYPE"  ;
	public static final int SSE_TYPE_IDX = 5  ;
	
	public static final String DELETION_PROTECTION="DELETION_PROTECTION"  ;
	public static final int DELETION_PROTECTION_IDX = 6  ;
	
	public static final String PITR_STATUS="PITR_STATUS"  ;
	public static final int PITR_STATUS_IDX = 7  ;
	
	public static final String BACKUP_STATUS="BACKUP_STATUS"  ;
	public static final int BACKUP_STATUS_IDX = 8  ;
	
	public static final String TAG_SET="TAG_SET"  ;
	public static final int TAG_SET_IDX = 9  ;
	
	public static final String TABLE_NAME="TABLE_NAME"  ;
	public static final int TABLE_NAME_IDX = 10  ;
	
	public static final String REGION_NAME="REGION_NAME"  ;
	public static final int REGION_NAME_IDX = 11  ;
	
	public static final String RESOURCE_ID="RESOURCE_ID"  ;
	public static final int RESOURCE_ID_IDX = 12  ;
	
	public static final String RESOURCE_NAME="RESOURCE_NAME"  ;
	public static final int RESOURCE_NAME_IDX = 13  ;
	
	public static final String OWNER_ID="OWNER_ID"  ;
	public static final int OWNER_ID_IDX = 14  ;
	
	public static final String GEN_ID="GEN_ID"  ;
	public static final int GEN_ID_IDX = 15  ;
	
	public static final String JSON_DATA="JSON_DATA"  ;
	public static final int JSON_DATA_IDX = 16  ;
}
