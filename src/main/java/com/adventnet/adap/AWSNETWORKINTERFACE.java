/*
 * Supplies the AwsNetworkInterface table name and twenty-four column names as string constants,
 * each paired with an int index; the indexes run from 1 to 24 in declaration order without gaps,
 * so each index gives the column's place in the list.
 */
package com.adventnet.adap;

public final class AWSNETWORKINTERFACE {
	/**
	 * The private constructor keeps the class from being instantiated; every field is a static
	 * final constant.
	 */
	private AWSNETWORKINTERFACE(){}
	public static final String TABLE = "AwsNetworkInterface";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	/**
	 * Indexes are 1-based, so UNIQUE_ID is 1 and ATTACHMENT_ID is 2.
	 */
	public static final int UNIQUE_ID_IDX = 1;

	public static final String ATTACHMENT_ID = "ATTACHMENT_ID";
	public static final int ATTACHMENT_ID_IDX = 2;

	public static final String ATTACHMENT_TIME = "ATTACHMENT_TIME";
	public static final int ATTACHMENT_TIME_IDX = 3;

	/**
	 * ATTACHMENT_INDEX names a column; the constant ATTACHMENT_INDEX_IDX, set to 4, is that
	 * column's position in this list.
	 */
	public static final String ATTACHMENT_INDEX = "ATTACHMENT_INDEX";
	public static final int ATTACHMENT_INDEX_IDX = 4;

	public static final String INSTANCE_ID = "INSTANCE_ID";
	public static final int INSTANCE_ID_IDX = 5;

	public static final String INSTANCE_OWNER_ID = "INSTANCE_OWNER_ID";
	public static final int INSTANCE_OWNER_ID_IDX = 6;

	public static final String AVAILABILITY_ZONE = "AVAILABILITY_ZONE";
	public static final int AVAILABILITY_ZONE_IDX = 7;

	public static final String DENY_ALL_IGW_TRAFFIC = "DENY_ALL_IGW_TRAFFIC";
	public static final int DENY_ALL_IGW_TRAFFIC_IDX = 8;

	public static final String INTERFACE_TYPE = "INTERFACE_TYPE";
	public static final int INTERFACE_TYPE_IDX = 9;

	public static final String IPV6_ONLY = "IPV6_ONLY";
	public static final int IPV6_ONLY_IDX = 10;

	public static final String MAC_ADDRESS = "MAC_ADDRESS";
	public static final int MAC_ADDRESS_IDX = 11;

	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 12;

	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 13;

	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 14;

	public static final String SOURCE_DEST_CHECK = "SOURCE_DEST_CHECK";
	public static final int SOURCE_DEST_CHECK_IDX = 15;

	public static final String STATUS = "STATUS";
	public static final int STATUS_IDX = 16;

	public static final String IPV4_PREFIXES = "IPV4_PREFIXES";
	public static final int IPV4_PREFIXES_IDX = 17;

	public static final String IPV6_PREFIXES = "IPV6_PREFIXES";
	public static final int IPV6_PREFIXES_IDX = 18;

	public static final String SUBNET_ID = "SUBNET_ID";
	public static final int SUBNET_ID_IDX = 19;

	public static final String VPC_ID = "VPC_ID";
	public static final int VPC_ID_IDX = 20;

	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 21;

	public static final String TAG_SET = "TAG_SET";
	public static final int TAG_SET_IDX = 22;

	/**
	 * JSON_DATA is not the last column in this table; GEN_ID follows it, so the highest index here
	 * belongs to GEN_ID.
	 */
	public static final String JSON_DATA = "JSON_DATA";
	public static final int JSON_DATA_IDX = 23;

	/**
	 * GEN_ID ends the list, so its index of 24 is also the column count.
	 */
	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 24;


}
