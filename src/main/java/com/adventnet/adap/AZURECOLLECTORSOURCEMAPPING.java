/*
 * Constants for the four columns of the AzureCollectorSourceMapping table, indexed 1 to 4. Its
 * COLLECTOR_ID column reuses the name used by AzureCollectorConfiguration.
 */
package com.adventnet.adap;

public final class AZURECOLLECTORSOURCEMAPPING {
	private AZURECOLLECTORSOURCEMAPPING(){}
	public static final String TABLE="AzureCollectorSourceMapping";
	
	public static final String COLLECTOR_ID="COLLECTOR_ID";
	public static final int COLLECTOR_ID_IDX=1;
	
	public static final String SOURCE_NAME="SOURCE_NAME";
	public static final int SOURCE_NAME_IDX=2;
	
	public static final String SOURCE_TYPE="SOURCE_TYPE";
	public static final int SOURCE_TYPE_IDX=3;
	
	/**
	 * COLLECTION_STOPPED is the last column, at index 4.
	 */
	public static final String COLLECTION_STOPPED="COLLECTION_STOPPED";
	public static final int COLLECTION_STOPPED_IDX=4;
}
