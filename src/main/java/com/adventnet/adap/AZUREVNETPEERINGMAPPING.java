/*
 * Declares the AzureVnetPeeringMapping table name and three column names, each with a 1-based _IDX
 * position. UNIQUE_ID is first, then VNET_PEERING_ID at 2 and VNET_ID at 3.
 */
package com.adventnet.adap;

public final class AZUREVNETPEERINGMAPPING{
	private AZUREVNETPEERINGMAPPING(){} 
	public static final String TABLE                = "AzureVnetPeeringMapping";
	public static final String UNIQUE_ID                                 = "UNIQUE_ID";
	public static final int    UNIQUE_ID_IDX                             = 1;
  public static final String VNET_PEERING_ID                           = "VNET_PEERING_ID";
	public static final int VNET_PEERING_ID_IDX                      = 2;
	public static final String VNET_ID                                   = "VNET_ID";
	public static final int VNET_ID_IDX                                  = 3;
}
