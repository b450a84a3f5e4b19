/*
 * Declares the AzureVnetGatewayMapping table name and its three column names as string constants.
 * Each column is paired with an _IDX position counted from 1 in declaration order. The class holds
 * only constants and has no instances.
 */
package com.adventnet.adap;

public final class AZUREVNETGATEWAYMAPPING{
	private AZUREVNETGATEWAYMAPPING(){} 
	public static final String TABLE                = "AzureVnetGatewayMapping";
	public static final String UNIQUE_ID                                 = "UNIQUE_ID";
	public static final int    UNIQUE_ID_IDX                             = 1;
  public static final String VNET_ID                                   = "VNET_ID";
	public static final int VNET_ID_IDX                                  = 2;
	public static final String ROUTE_TABLE_ID                            = "ROUTE_TABLE_ID";
	public static final int ROUTE_TABLE_ID_IDX                           = 3;
}
