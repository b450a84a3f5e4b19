/*
 * Constants for the AzureClusterProfileMapping table, whose three columns UNIQUE_ID, CLUSTER_ID
 * and PROFILE_ID take indexes 1, 2 and 3.
 */
package com.adventnet.adap;

public final class AZURECLUSTERPROFILEMAPPING {
	private AZURECLUSTERPROFILEMAPPING(){}
	public static final String TABLE="AzureClusterProfileMapping";
	
	public static final String UNIQUE_ID="UNIQUE_ID";
	public static final int UNIQUE_ID_IDX=1;
	
	public static final String CLUSTER_ID="CLUSTER_ID";
	public static final int CLUSTER_ID_IDX=2;
	
	public static final String PROFILE_ID="PROFILE_ID";
	public static final int PROFILE_ID_IDX=3;
}
