/*
 * Names the AwsDynamodbCluster table and its ten columns as string constants, each paired with an
 * int position from 1 to 10. Three table-specific columns at 2 to 4 are followed by the region,
 * resource, owner, gen id and json columns at 5 to 10.
 */
package com.adventnet.adap;

public final class AWSDYNAMODBCLUSTER
{
	private AWSDYNAMODBCLUSTER()
	{
	}
	public static final String TABLE = "AwsDynamodbCluster"; 
	
	public static final String UNIQUE_ID="UNIQUE_ID"  ;
	public static final int UNIQUE_ID_IDX = 1  ;
	
	/**
	 * Each name constant's text matches its identifier; ENCRYPTION_STATUS differs from the
	 * ENCRYPTION column of AWSDOCUMENTDBCLUSTER, so the two cannot stand in for each other.
	 */
	public static final String ENCRYPTION_STATUS="ENCRYPTION_STATUS"  ;
	public static final int ENCRYPTION_STATUS_IDX = 2  ;
	
	public static final String ENDPOINT_ENCRYPTION_TYPE="ENDPOINT_ENCRYPTION_TYPE"  ;
	public static final int ENDPOINT_ENCRYPTION_TYPE_IDX = 3  ;
	
	public static final String CLUSTER_NAME="CLUSTER_NAME"  ;
	public static final int CLUSTER_NAME_IDX = 4  ;
	
	public static final String REGION_NAME="REGION_NAME"  ;
	public static final int REGION_NAME_IDX = 5  ;
	
	public static final String RESOURCE_ID="RESOURCE_ID"  ;
	public static final int RESOURCE_ID_IDX = 6  ;
	
	public static final String RESOURCE_NAME="RESOURCE_NAME"  ;
	public static final int RESOURCE_NAME_IDX = 7  ;
	
	public static final String OWNER_ID="OWNER_ID"  ;
	public static final int OWNER_ID_IDX = 8  ;
	
	public static final String GEN_ID="GEN_ID"  ;
	public static final int GEN_ID_IDX = 9  ;
	
	public static final String JSON_DATA="JSON_DATA"  ;
	public static final int JSON_DATA_IDX = 10  ;
}
