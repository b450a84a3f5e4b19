/*
 * Names the AwsSecurityGroupRule table and its 23 columns, each a String constant whose value
 * equals its own identifier, paired with an int index. Indexes run 1 through 23 in declaration
 * order with no gaps, so inserting a column anywhere but the end means renumbering every later
 * index. The class holds no state and is only read through its static fields.
 */
package com.adventnet.adap;

public final class AWSSECURITYGROUPRULE
{
	private AWSSECURITYGROUPRULE()
	{
	}
	/**
	 * The table name is mixed case while every column name is upper case, so the two kinds of name
	 * are not interchangeable text.
	 */
	public static final String TABLE = "AwsSecurityGroupRule";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String ACCOUNT_UID = "ACCOUNT_UID";
	public static final int ACCOUNT_UID_IDX = 2;

	public static final String TIME_MODIFIED = "TIME_MODIFIED";
	public static final int TIME_MODIFIED_IDX = 3;

	public static final String PORTS = "PORTS";
	public static final int PORTS_IDX = 4;

	public static final String IP_PROTOCOL = "IP_PROTOCOL";
	public static final int IP_PROTOCOL_IDX = 5;

	public static final String IS_EGRESS = "IS_EGRESS";
	public static final int IS_EGRESS_IDX = 6;

	public static final String CIDR_IPV4 = "CIDR_IPV4";
	public static final int CIDR_IPV4_IDX = 7;

	public static final String CIDR_IPV6 = "CIDR_IPV6";
	public static final int CIDR_IPV6_IDX = 8;

	public static final String PREFIX_LIST_ID = "PREFIX_LIST_ID";
	public static final int PREFIX_LIST_ID_IDX = 9;

	/**
	 * The five REF_GROUP_ columns take indexes 10 to 14 as one contiguous run, and GROUP_ID
	 * follows at 16 after DESCRIPTION.
	 */
	public static final String REF_GROUP_OWNER_ID = "REF_GROUP_OWNER_ID";
	public static final int REF_GROUP_OWNER_ID_IDX = 10;

	public static final String REF_GROUP_ID = "REF_GROUP_ID";
	public static final int REF_GROUP_ID_IDX = 11;

	public static final String REF_GROUP_VPC_ID = "REF_GROUP_VPC_ID";
	public static final int REF_GROUP_VPC_ID_IDX = 12;

	public static final String REF_GROUP_VPC_PEER_CON_ID = "REF_GROUP_VPC_PEER_CON_ID";
	public static final int REF_GROUP_VPC_PEER_CON_ID_IDX = 13;

	public static final String REF_GROUP_PEER_STATUS = "REF_GROUP_PEER_STATUS";
	public static final int REF_GROUP_PEER_STATUS_IDX = 14;

	public static final String DESCRIPTION = "DESCRIPTION";
	public static final int DESCRIPTION_IDX = 15;

	public static final String GROUP_ID = "GROUP_ID";
	public static final int GROUP_ID_IDX = 16;

	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 17;

	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 18;

	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 19;

	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 20;

	public static final String TAG_SET = "TAG_SET";
	public static final int TAG_SET_IDX = 21;

	public static final String JSON_DATA = "JSON_DATA";
	public static final int JSON_DATA_IDX = 22;

	/**
	 * GEN_ID is the last column at 23. Its text matches the GEN_ID constant in the other table
	 * classes, but each class declares its own copy.
	 */
	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 23;
}
