/*
 * Constants naming the AzureCollectorConfiguration table and its nine columns. The columns start
 * with COLLECTOR_ID at index 1 rather than a UNIQUE_ID, and each later index counts up by one in
 * declaration order, ending with COLLECTOR_STATUS at 9.
 */
package com.adventnet.adap;

public final class AZURECOLLECTORCONFIGURATION {
	private AZURECOLLECTORCONFIGURATION(){}
	public static final String TABLE="AzureCollectorConfiguration";
	
	/**
	 * COLLECTOR_ID shares its name string with the COLLECTOR_ID column of
	 * AzureCollectorSourceMapping.
	 */
	public static final String COLLECTOR_ID="COLLECTOR_ID";
	public static final int COLLECTOR_ID_IDX=1;
	
	public static final String COLLECTOR_NAME="COLLECTOR_NAME";
	public static final int COLLECTOR_NAME_IDX=2;
	
	public static final String EVENT_HUB_NAME="EVENT_HUB_NAME";
	public static final int EVENT_HUB_NAME_IDX=3;
	
	/**
	 * These constants hold only column names; the connection string values are not stored in this
	 * class.
	 */
	public static final String EVENT_HUB_CONNECTION_STRING="EVENT_HUB_CONNECTION_STRING";
	public static final int EVENT_HUB_CONNECTION_STRING_IDX=4;
	
	public static final String EVENT_HUB_CONSUMER_GROUP="EVENT_HUB_CONSUMER_GROUP";
	public static final int EVENT_HUB_CONSUMER_GROUP_IDX=5;
	
	public static final String STORAGE_CONNECTION_STRING="STORAGE_CONNECTION_STRING";
	public static final int STORAGE_CONNECTION_STRING_IDX=6;
	
	public static final String EVENT_COLLECTION_TYPE="EVENT_COLLECTION_TYPE";
	public static final int EVENT_COLLECTION_TYPE_IDX=7;
	
	public static final String LAST_EVENT_READ_TIME="LAST_EVENT_READ_TIME";
	public static final int LAST_EVENT_READ_TIME_IDX=8;
	
	public static final String COLLECTOR_STATUS="COLLECTOR_STATUS";
	public static final int COLLECTOR_STATUS_IDX=9;
}
