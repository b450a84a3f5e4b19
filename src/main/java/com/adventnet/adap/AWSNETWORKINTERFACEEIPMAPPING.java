/*
 * Names the AwsNetworkInterfaceEIPMapping table and its three columns, UNIQUE_ID, NIC_GEN_ID and
 * EIP_GEN_ID, each with a 1-based index in declaration order.
 */
package com.adventnet.adap;

public final class AWSNETWORKINTERFACEEIPMAPPING {
	private AWSNETWORKINTERFACEEIPMAPPING(){}
	public static final String TABLE = "AwsNetworkInterfaceEIPMapping";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String NIC_GEN_ID = "NIC_GEN_ID";
	public static final int NIC_GEN_ID_IDX = 2;

	public static final String EIP_GEN_ID = "EIP_GEN_ID";
	public static final int EIP_GEN_ID_IDX = 3;


}
