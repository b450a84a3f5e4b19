/*
 * Names the AwsSecurityGroupRuleMapping table and its three columns, UNIQUE_ID at index 1,
 * GROUP_RULE_GEN_ID at 2 and GROUP_GEN_ID at 3, with no other state or behavior.
 */
package com.adventnet.adap;

public final class AWSSECURITYGROUPRULEMAPPING
{
	private AWSSECURITYGROUPRULEMAPPING()
	{
	}
	public static final String TABLE = "AwsSecurityGroupRuleMapping";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String GROUP_RULE_GEN_ID = "GROUP_RULE_GEN_ID";
	public static final int GROUP_RULE_GEN_ID_IDX = 2;

	public static final String GROUP_GEN_ID = "GROUP_GEN_ID";
	public static final int GROUP_GEN_ID_IDX = 3;
}
