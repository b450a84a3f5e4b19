/*
 * Names the AwsVpcEndpointPolicyStatementMapping table and its three columns, UNIQUE_ID at 1,
 * ENDPOINT_ID at 2 and POLICY_ID at 3, with no behavior beyond the constants.
 */
package com.adventnet.adap;

public final class AWSVPCENDPOINTPOLICYSTATEMENTMAPPING
{
	private AWSVPCENDPOINTPOLICYSTATEMENTMAPPING()
	{
	}

	public static final String TABLE = "AwsVpcEndpointPolicyStatementMapping";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String ENDPOINT_ID = "ENDPOINT_ID";
	public static final int ENDPOINT_ID_IDX = 2;

	public static final String POLICY_ID = "POLICY_ID";
	public static final int POLICY_ID_IDX = 3;
}
