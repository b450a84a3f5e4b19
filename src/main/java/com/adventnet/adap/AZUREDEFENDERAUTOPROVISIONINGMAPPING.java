/*
 * Constants for the AzureDefenderAutoProvisioningMapping table. Its three columns put DEFENDER_ID
 * and AUTO_PROVISIONING_ID beside UNIQUE_ID, indexed 1 to 3.
 */
package com.adventnet.adap;

public final class AZUREDEFENDERAUTOPROVISIONINGMAPPING {
	private AZUREDEFENDERAUTOPROVISIONINGMAPPING() {}
	public static final String TABLE="AzureDefenderAutoProvisioningMapping";
	
	public static final String UNIQUE_ID="UNIQUE_ID";
	public static final int UNIQUE_ID_IDX=1;
	
	public static final String DEFENDER_ID="DEFENDER_ID";
	public static final int DEFENDER_ID_IDX=2;
	
	public static final String AUTO_PROVISIONING_ID="AUTO_PROVISIONING_ID";
	public static final int AUTO_PROVISIONING_ID_IDX=3;
}
