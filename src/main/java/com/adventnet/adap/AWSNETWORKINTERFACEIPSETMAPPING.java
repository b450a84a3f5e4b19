/*
 * Names the AwsNetworkInterfaceIpSetMapping table and its three columns, UNIQUE_ID,
 * NETWORK_INTERFACE_GEN_ID and NETWORK_INTERFACE_ASSOC_GEN_ID, each paired with a 1-based index
 * that follows declaration order.
 */
package com.adventnet.adap;

public final class AWSNETWORKINTERFACEIPSETMAPPING {
	private AWSNETWORKINTERFACEIPSETMAPPING(){}
	public static final String TABLE = "AwsNetworkInterfaceIpSetMapping";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String NETWORK_INTERFACE_GEN_ID = "NETWORK_INTERFACE_GEN_ID";
	public static final int NETWORK_INTERFACE_GEN_ID_IDX = 2;

	public static final String NETWORK_INTERFACE_ASSOC_GEN_ID = "NETWORK_INTERFACE_ASSOC_GEN_ID";
	public static final int NETWORK_INTERFACE_ASSOC_GEN_ID_IDX = 3;


}
