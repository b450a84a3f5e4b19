/*
 * Constants naming the AzureCosmosPGSQLFirewall table and its nine columns. They open with
 * UNIQUE_ID, ACCOUNT_UID and TIME_MODIFIED at 1 to 3 and close with JSON_DATA at 9.
 */
package com.adventnet.adap;

public final class AZURECOSMOSPGSQLFIREWALL {
	private AZURECOSMOSPGSQLFIREWALL(){}
	public static final String TABLE="AzureCosmosPGSQLFirewall";
	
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
	 * This column is named PROVISION_STATE, while some other tables here use PROVISIONING_STATE,
	 * and the two strings differ.
	 */
	public static final String PROVISION_STATE="PROVISION_STATE";
	public static final int PROVISION_STATE_IDX=6;
	
	/**
	 * START_IP and END_IP take indexes 7 and 8, between PROVISION_STATE and JSON_DATA.
	 */
	public static final String START_IP="START_IP";
	public static final int START_IP_IDX=7;
	
	public static final String END_IP="END_IP";
	public static final int END_IP_IDX=8;
	
	public static final String JSON_DATA="JSON_DATA";
	public static final int JSON_DATA_IDX=9;
}
