/*
 * Names the AwsVpcEndpointPolicyStatement table and its seven columns with indexes 1 to 7 in
 * declaration order. ACCOUNT_UID and TIME_MODIFIED at 2 and 3 follow the same layout as
 * AWSVPCDHCPOPTIONCONFIGURATION, and POLICY_EFFECT and POLICY_PRINCIPAL come next at 4 and 5.
 */
package com.adventnet.adap;

public final class AWSVPCENDPOINTPOLICYSTATEMENT
{
	private AWSVPCENDPOINTPOLICYSTATEMENT()
	{
	}

	public static final String TABLE = "AwsVpcEndpointPolicyStatement";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String ACCOUNT_UID = "ACCOUNT_UID";
	public static final int ACCOUNT_UID_IDX = 2;

	public static final String TIME_MODIFIED = "TIME_MODIFIED";
	public static final int TIME_MODIFIED_IDX = 3;

	public static final String POLICY_EFFECT = "POLICY_EFFECT";
	public static final int POLICY_EFFECT_IDX = 4;

	public static final String POLICY_PRINCIPAL = "POLICY_PRINCIPAL";
	public static final int POLICY_PRINCIPAL_IDX = 5;

	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 6;

	public static final String JSON_DATA = "JSON_DATA";
	public static final int JSON_DATA_IDX = 7;
}
