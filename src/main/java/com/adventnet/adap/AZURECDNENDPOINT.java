/*
 * Holds the table name and column constants for the AzureCDNEndpoint table. Each column has a
 * String whose value equals its own identifier and an int index counting from 1 in declaration
 * order, from UNIQUE_ID at 1 to JSON_DATA at 11.
 */
package com.adventnet.adap;

public final class AZURECDNENDPOINT {
	/**
	 * The private constructor and the final class keep this a pure constant holder with no
	 * instances and no subclasses.
	 */
	private AZURECDNENDPOINT(){}
	public static final String TABLE="AzureCDNEndpoint";
	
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
	
	public static final String PROVISION_STATE="PROVISION_STATE";
	public static final int PROVISION_STATE_IDX=6;
	
	public static final String RESOURCE_STATE="RESOURCE_STATE";
	public static final int RESOURCE_STATE_IDX=7;
	
	public static final String COMPRESSION_ENABLE="COMPRESSION_ENABLE";
	public static final int COMPRESSION_ENABLE_IDX=8;
	
	public static final String HTTP_ALLOWED="HTTP_ALLOWED";
	public static final int HTTP_ALLOWED_IDX=9;
	
	public static final String HTTPS_ALLOWED="HTTPS_ALLOWED";
	public static final int HTTPS_ALLOWED_IDX=10;
	
	public static final String JSON_DATA="JSON_DATA";
	public static final int JSON_DATA_IDX=11;
}
