/*
 * Holds the name of the AwsSecurityGroup table and its eleven column names, each paired with a
 * 1-based index constant that follows declaration order from UNIQUE_ID at 1 to
 * IP_PERMISSION_EGRESS at 11. The class has no state or behavior, and callers read the constants
 * directly.
 */
package com.adventnet.adap;

public final class AWSSECURITYGROUP
{
	/**
	 * Private, so the class serves only as a holder of static constants and is never instantiated.
	 */
	private AWSSECURITYGROUP()
	{
	}
	public static final String TABLE = "AwsSecurityGroup";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 2;

	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 3;

	public static final String VPC_ID = "VPC_ID";
	public static final int VPC_ID_IDX = 4;

	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 5;

	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 6;

	public static final String TAG_SET = "TAG_SET";
	public static final int TAG_SET_IDX = 7;

	public static final String JSON_DATA = "JSON_DATA";
	public static final int JSON_DATA_IDX = 8;

	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 9;

	public static final String IP_PERMISSION = "IP_PERMISSION";
	public static final int IP_PERMISSION_IDX = 10;

	public static final String IP_PERMISSION_EGRESS = "IP_PERMISSION_EGRESS";
	public static final int IP_PERMISSION_EGRESS_IDX = 11;
}
