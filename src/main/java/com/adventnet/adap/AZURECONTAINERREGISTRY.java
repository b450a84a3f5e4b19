/*
 * Constants naming the AzureContainerRegistry table and its eleven columns. Each String equals its
 * own identifier, and each _IDX value runs from 1 for UNIQUE_ID to 11 for JSON_DATA.
 */
package com.adventnet.adap;

public final class AZURECONTAINERREGISTRY {
	/**
	 * The private constructor means this class only carries static constants and is never
	 * instantiated.
	 */
	private AZURECONTAINERREGISTRY(){}
	public static final String TABLE="AzureContainerRegistry";
	
	public static final String UNIQUE_ID="UNIQUE_ID";
	public static final int UNIQUE_ID_IDX=1;
	
	public static final String RESOURCE_ID="RESOURCE_ID";
	public static final int RESOURCE_ID_IDX=2;
	
	public static final String RESOURCE_NAME="RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX=3;
	
	public static final String SKU_NAME="SKU_NAME";
	public static final int SKU_NAME_IDX=4;
	
	public static final String PROVISIONING_STATE="PROVISIONING_STATE";
	public static final int PROVISIONING_STATE_IDX=5;
	
	/**
	 * PUBLIC_NETWORK_ACCESS and DEFAULT_ACTION sit next to each other at indexes 6 and 7.
	 * Inserting a column before JSON_DATA means renumbering the later _IDX values to keep the
	 * sequence unbroken.
	 */
	public static final String PUBLIC_NETWORK_ACCESS="PUBLIC_NETWORK_ACCESS";
	public static final int PUBLIC_NETWORK_ACCESS_IDX=6;
	
	public static final String DEFAULT_ACTION="DEFAULT_ACTION";
	public static final int DEFAULT_ACTION_IDX=7;
	
	public static final String ENCRYPTION_STATUS="ENCRYPTION_STATUS";
	public static final int ENCRYPTION_STATUS_IDX=8;
	
	public static final String DEDICATED_GROUP="DEDICATED_GROUP";
	public static final int DEDICATED_GROUP_IDX=9;
	
	public static final String ADMIN_USER_ENABLED="ADMIN_USER_ENABLED";
	public static final int ADMIN_USER_ENABLED_IDX=10;
	
	public static final String JSON_DATA="JSON_DATA";
	public static final int JSON_DATA_IDX=11;
}
