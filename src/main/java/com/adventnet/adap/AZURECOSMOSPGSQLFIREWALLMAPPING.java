/*
 * Constants for the AzureCosmosPGSQLFirewallMapping table. Its three columns, UNIQUE_ID,
 * COSMOS_PGSQL_RESOURCE_ID and FIREWALL_RESOURCE_ID, take indexes 1 to 3.
 */
package com.adventnet.adap;

public final class AZURECOSMOSPGSQLFIREWALLMAPPING {
	private AZURECOSMOSPGSQLFIREWALLMAPPING() {}
	public static final String TABLE="AzureCosmosPGSQLFirewallMapping";

	public static final String UNIQUE_ID="UNIQUE_ID";
	public static final int UNIQUE_ID_IDX=1;
	
	public static final String COSMOS_PGSQL_RESOURCE_ID="COSMOS_PGSQL_RESOURCE_ID";
	public static final int COSMOS_PGSQL_RESOURCE_ID_IDX=2;
	
	public static final String FIREWALL_RESOURCE_ID="FIREWALL_RESOURCE_ID";
	public static final int FIREWALL_RESOURCE_ID_IDX=3;
	
}
