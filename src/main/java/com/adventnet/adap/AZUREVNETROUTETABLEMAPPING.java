/*
 * Declares the AzureVnetRouteTableMapping table name and three column names, each paired with a
 * 1-based _IDX position. Its column names and positions are the same as AzureVnetGatewayMapping's,
 * under a different table name.
 */
package com.adventnet.adap;

public final class AZUREVNETROUTETABLEMAPPING{
	private AZUREVNETROUTETABLEMAPPING(){} 
	public static final String TABLE                = "AzureVnetRouteTableMapping";
	public static final String UNIQUE_ID                                 = "UNIQUE_ID";
	public static final int    UNIQUE_ID_IDX                             = 1;
  public static final String VNET_ID                                   = "VNET_ID";
	public static final int VNET_ID_IDX                                  = 2;
	public static final String ROUTE_TABLE_ID                            = "ROUTE_TABLE_ID";
	public static final int ROUTE_TABLE_ID_IDX                           = 3;
}
