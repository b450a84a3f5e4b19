/*
 * Constants for the two-column AzureCloudLocation table, with CLOUD_LOCATION_ID at index 1 and
 * CLOUD_LOCATION_NAME at index 2.
 */
package com.adventnet.adap;

public final class AZURECLOUDLOCATION {
	private AZURECLOUDLOCATION(){}
	public static final String TABLE="AzureCloudLocation";
	
	public static final String CLOUD_LOCATION_ID="CLOUD_LOCATION_ID";
	public static final int CLOUD_LOCATION_ID_IDX=1;
	
	public static final String CLOUD_LOCATION_NAME="CLOUD_LOCATION_NAME";
	public static final int CLOUD_LOCATION_NAME_IDX=2;
}
