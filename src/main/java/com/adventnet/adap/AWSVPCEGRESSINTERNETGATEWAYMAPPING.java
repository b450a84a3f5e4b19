/*
 * Names the AwsVpcEgressInternetGatewayMapping table and its three columns, UNIQUE_ID at 1,
 * EIGW_GEN_ID at 2 and VPC_GEN_ID at 3, exposed only as static constants.
 */
package com.adventnet.adap;

public final class AWSVPCEGRESSINTERNETGATEWAYMAPPING
{
	private AWSVPCEGRESSINTERNETGATEWAYMAPPING()
	{
	}
	public static final String TABLE = "AwsVpcEgressInternetGatewayMapping";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String EIGW_GEN_ID = "EIGW_GEN_ID";
	public static final int EIGW_GEN_ID_IDX = 2;

	public static final String VPC_GEN_ID = "VPC_GEN_ID";
	public static final int VPC_GEN_ID_IDX = 3;

}
