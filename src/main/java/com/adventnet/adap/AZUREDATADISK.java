/*
 * Constants naming the AzureDataDisk table and its nine columns, each paired with an index that
 * counts from 1 in declaration order, from UNIQUE_ID to JSON_DATA.
 */
package com.adventnet.adap;

public final class AZUREDATADISK {
	private AZUREDATADISK(){}
	public static final String TABLE="AzureDataDisk";
	
	public static final String UNIQUE_ID="UNIQUE_ID";
	public static final int UNIQUE_ID_IDX=1;
	
	public static final String RESOURCE_ID="RESOURCE_ID";
	public static final int RESOURCE_ID_IDX=2;
	
	public static final String RESOURCE_NAME="RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX=3;
	
	/**
	 * VIRTUALMACHINE_ID is written as one word in both the identifier and the string value.
	 */
	public static final String VIRTUALMACHINE_ID="VIRTUALMACHINE_ID";
	public static final int VIRTUALMACHINE_ID_IDX=4;
	
	public static final String ENCRYPTION_TYPE="ENCRYPTION_TYPE";
	public static final int ENCRYPTION_TYPE_IDX=5;
	
	public static final String DISK_STATE="DISK_STATE";
	public static final int DISK_STATE_IDX=6;
	
	public static final String OS_TYPE="OS_TYPE";
	public static final int OS_TYPE_IDX=7;
	
	/**
	 * TAGS at index 8 is a separate column from JSON_DATA at index 9.
	 */
	public static final String TAGS="TAGS";
	public static final int TAGS_IDX=8;
	
	public static final String JSON_DATA="JSON_DATA";
	public static final int JSON_DATA_IDX=9;
}
