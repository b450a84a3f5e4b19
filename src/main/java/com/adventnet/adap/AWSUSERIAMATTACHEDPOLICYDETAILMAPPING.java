/*
 * Names the AwsUserIAMAttachedPolicyDetailMapping table and its three columns, UNIQUE_ID at 1,
 * GEN_ID at 2 and POLICY_ARN at 3, as constants only with no behavior.
 */
package com.adventnet.adap;

public final class AWSUSERIAMATTACHEDPOLICYDETAILMAPPING
{
	private AWSUSERIAMATTACHEDPOLICYDETAILMAPPING()
	{
	}
	public static final String TABLE = "AwsUserIAMAttachedPolicyDetailMapping";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 2;

	public static final String POLICY_ARN = "POLICY_ARN";
	public static final int POLICY_ARN_IDX = 3;
}
