/*
 * Constants naming the AzureDefenderAutoProvisioning table and its seven columns. They begin with
 * UNIQUE_ID, ACCOUNT_UID and TIME_MODIFIED at indexes 1 to 3 and end with JSON_DATA at 7.
 */
package com.adventnet.adap;

public final class AZUREDEFENDERAUTOPROVISIONING {
	private AZUREDEFENDERAUTOPROVISIONING(){}
	public static final String TABLE="AzureDefenderAutoProvisioning";
	
	public static final String UNIQUE_ID="UNIQUE_ID";
	public static final int UNIQUE_ID_IDX=1;
	
	public static final String ACCOUNT_UID="ACCOUNT_UID";
	public static final int ACCOUNT_UID_IDX=2;
	
	public static final String TIME_MODIFIED="TIME_MODIFIED";
	public static final int TIME_MODIFIED_IDX=3;
	
	public static final String RESOURCE_ID="RESOURCE_ID";
	public static final int RESOURCE_ID_IDX=4;
	
	public static final String RESOURCE_NAME="RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX=5;
	
	/**
	 * AUTO_PROVISION is the only column between RESOURCE_NAME and JSON_DATA.
	 */
	public static final String AUTO_PROVISION="AUTO_PROVISION";
	public static final int AUTO_PROVISION_IDX=6;
	
	public static final String JSON_DATA="JSON_DATA";
	public static final int JSON_DATA_IDX=7;
}
