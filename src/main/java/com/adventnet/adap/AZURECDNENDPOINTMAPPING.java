/*
 * Names the AzureCDNEndpointMapping table and its three columns, UNIQUE_ID, CDN_RESOURCE_ID and
 * ENDPOINT_RESOURCE_ID, which take indexes 1 to 3.
 */
package com.adventnet.adap;

public final class AZURECDNENDPOINTMAPPING {
	private AZURECDNENDPOINTMAPPING(){}
	public static final String TABLE="AzureCDNEndpointMapping";
	
	public static final String UNIQUE_ID="UNIQUE_ID";
	public static final int UNIQUE_ID_IDX=1;
	
	public static final String CDN_RESOURCE_ID="CDN_RESOURCE_ID";
	public static final int CDN_RESOURCE_ID_IDX=2;
	
	public static final String ENDPOINT_RESOURCE_ID="ENDPOINT_RESOURCE_ID";
	public static final int ENDPOINT_RESOURCE_ID_IDX=3;
}
