/*
 * Names the AwsVpcDhcpOptionConfigurationMapping table and its three columns, UNIQUE_ID at 1,
 * DHCP_GEN_ID at 2 and DHCP_CONFIG_GEN_ID at 3, with no other state or behavior.
 */
package com.adventnet.adap;

public final class AWSVPCDHCPOPTIONCONFIGURATIONMAPPING
{
	private AWSVPCDHCPOPTIONCONFIGURATIONMAPPING()
	{
	}

	public static final String TABLE = "AwsVpcDhcpOptionConfigurationMapping";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String DHCP_GEN_ID = "DHCP_GEN_ID";
	public static final int DHCP_GEN_ID_IDX = 2;

	public static final String DHCP_CONFIG_GEN_ID = "DHCP_CONFIG_GEN_ID";
	public static final int DHCP_CONFIG_GEN_ID_IDX = 3;

}
