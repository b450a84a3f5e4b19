/*
 * Declares the AzureVnetSubnetMapping table name and three column names with 1-based _IDX
 * positions. UNIQUE_ID is at 1, SUBNET_RESOURCE_ID at 2 and VNET_RESOURCE_ID at 3, so the subnet
 * column comes before the VNet column.
 */
package com.adventnet.adap;

public final class AZUREVNETSUBNETMAPPING{
	private AZUREVNETSUBNETMAPPING(){} 
	public static final String TABLE                = "AzureVnetSubnetMapping";
	public static final String UNIQUE_ID                                 = "UNIQUE_ID";
	public static final int    UNIQUE_ID_IDX                             = 1;
  public static final String SUBNET_RESOURCE_ID                        = "SUBNET_RESOURCE_ID";
	public static final int SUBNET_RESOURCE_ID_IDX                       = 2;
	public static final String VNET_RESOURCE_ID                          = "VNET_RESOURCE_ID";
	public static final int VNET_RESOURCE_ID_IDX                         = 3;
}
