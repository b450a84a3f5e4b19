/*
 * Names the AwsNetInterfaceSecGrpMapping table and its three columns, UNIQUE_ID,
 * NETWORK_INTERFACE_GEN_ID and SECURITY_GROUP_GEN_ID, each paired with a 1-based index that
 * follows the order of declaration.
 */
package com.adventnet.adap;

public final class AWSNETINTERFACESECGRPMAPPING {
	private AWSNETINTERFACESECGRPMAPPING(){}
	public static final String TABLE = "AwsNetInterfaceSecGrpMapping";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String NETWORK_INTERFACE_GEN_ID = "NETWORK_INTERFACE_GEN_ID";
	public static final int NETWORK_INTERFACE_GEN_ID_IDX = 2;

	public static final String SECURITY_GROUP_GEN_ID = "SECURITY_GROUP_GEN_ID";
	public static final int SECURITY_GROUP_GEN_ID_IDX = 3;


}
