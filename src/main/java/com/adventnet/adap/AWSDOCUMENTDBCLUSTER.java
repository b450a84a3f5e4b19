/*
 * Names the AwsDocumentDBCluster table and its 16 columns as string constants, each followed by an
 * int giving its position from 1 to 16. The table-specific key, encryption, protection, backup,
 * log and parameter-group columns come first. The columns shared with other classes here (region,
 * resource id and name, owner, gen id, json data) fill positions 11 to 16.
 */
package com.adventnet.adap;

public final class AWSDOCUMENTDBCLUSTER
{
	private AWSDOCUMENTDBCLUSTER()
	{
	}
	/**
	 * The table name's text capitalizes DB, unlike "AwsDocumentdbParameter" and its siblings, so
	 * it has to be copied exactly rather than derived from another class's name.
	 */
	public static final String TABLE = "AwsDocumentDBCluster"; 
	
	public static final String UNIQUE_ID="UNIQUE_ID"  ;
	public static final int UNIQUE_ID_IDX = 1  ;
	
	public static final String KEY_ARN="KEY_ARN"  ;
	public static final int KEY_ARN_IDX = 2  ;
	
	public static final String KEY_ID="KEY_ID"  ;
	public static final int KEY_ID_IDX = 3  ;
	
	public static final String ENCRYPTION="ENCRYPTION"  ;
	public static final int ENCRYPTION_IDX = 4  ;
	
	public static final String DELETION_PROTECTION="DELETION_PROTECTION"  ;
	public static final int DELETION_PROTECTION_IDX = 5  ;
	
	public static final String BACKUP_RETENTION="BACKUP_RETENTION"  ;
	public static final int BACKUP_RETENTION_IDX = 6  ;
	
	public static final String CLOUD_WATCH_LOGS="CLOUD_WATCH_LOGS"  ;
	public static final int CLOUD_WATCH_LOGS_IDX = 7  ;
	
	public static final String PARAMETER_GROUP="PARAMETER_GROUP"  ;
	public static final int PARAMETER_GROUP_IDX = 8  ;
	
	public static final String PARAMETER_GROUP_ARN="PARAMETER_GROUP_ARN"  ;
	public static final int PARAMETER_GROUP_ARN_IDX = 9  ;
	
	/**
	 * CLUSTER_ID at 10 is the last table-specific column; the shared columns start right after it
	 * at 11.
	 */
	public static final String CLUSTER_ID="CLUSTER_ID"  ;
	public static final int CLUSTER_ID_IDX = 10  ;
	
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
