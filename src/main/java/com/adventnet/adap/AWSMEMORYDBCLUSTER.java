/*
 * Provides the AwsMemoryDBCluster table name and twenty column names as string constants, each
 * paired with an int index; the indexes run from 1 to 20 in declaration order without gaps, so a
 * column's index is its place in the list.
 */
package com.adventnet.adap;

public final class AWSMEMORYDBCLUSTER {
	/**
	 * The private constructor prevents instantiation; every field here is a static final constant.
	 */
	private AWSMEMORYDBCLUSTER(){}
	public static final String TABLE = "AwsMemoryDBCluster";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	/**
	 * Counting starts at 1: UNIQUE_ID is 1, ACL_NAME is 2, and each following column adds one.
	 */
	public static final int UNIQUE_ID_IDX = 1;

	public static final String ACL_NAME = "ACL_NAME";
	public static final int ACL_NAME_IDX = 2;

	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 3;

	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 4;

	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 5;

	public static final String AVAILABILITY_MODE = "AVAILABILITY_MODE";
	public static final int AVAILABILITY_MODE_IDX = 6;

	public static final String ENGINE_VERSION = "ENGINE_VERSION";
	public static final int ENGINE_VERSION_IDX = 7;

	public static final String KMS_KEY_ID = "KMS_KEY_ID";
	public static final int KMS_KEY_ID_IDX = 8;

	public static final String NODE_TYPE = "NODE_TYPE";
	public static final int NODE_TYPE_IDX = 9;

	/**
	 * NO_OF_SHARDS holds only a column name; the 10 beside it is that column's position, not a
	 * number of shards.
	 */
	public static final String NO_OF_SHARDS = "NO_OF_SHARDS";
	public static final int NO_OF_SHARDS_IDX = 10;

	public static final String STATUS = "STATUS";
	public static final int STATUS_IDX = 11;

	public static final String SECURITY_GROUP = "SECURITY_GROUP";
	public static final int SECURITY_GROUP_IDX = 12;

	public static final String SNS_TOPIC_ARN = "SNS_TOPIC_ARN";
	public static final int SNS_TOPIC_ARN_IDX = 13;

	public static final String SNS_TOPIC_STATUS = "SNS_TOPIC_STATUS";
	public static final int SNS_TOPIC_STATUS_IDX = 14;

	public static final String SUBNET_GROUP_NAME = "SUBNET_GROUP_NAME";
	public static final int SUBNET_GROUP_NAME_IDX = 15;

	public static final String SUBNET_GROUP_ARN = "SUBNET_GROUP_ARN";
	public static final int SUBNET_GROUP_ARN_IDX = 16;

	public static final String TLS_ENABLED = "TLS_ENABLED";
	public static final int TLS_ENABLED_IDX = 17;

	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 18;

	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 19;

	public static final String JSON_DATA = "JSON_DATA";
	/**
	 * JSON_DATA ends the list, so its index of 20 is also the column count.
	 */
	public static final int JSON_DATA_IDX = 20;


}
