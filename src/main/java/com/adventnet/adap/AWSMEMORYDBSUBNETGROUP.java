/*
 * Holds the AwsMemoryDBSubnetGroup table name and ten column names as string constants, each with
 * an int index from 1 to 10 that follows declaration order.
 */
package com.adventnet.adap;

public final class AWSMEMORYDBSUBNETGROUP {
	/**
	 * The private constructor stops instantiation, so the fields are read statically.
	 */
	private AWSMEMORYDBSUBNETGROUP(){}
	public static final String TABLE = "AwsMemoryDBSubnetGroup";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 2;

	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 3;

	/**
	 * NAME is a separate column from RESOURCE_NAME, which sits at index 3.
	 */
	public static final String NAME = "NAME";
	public static final int NAME_IDX = 4;

	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 5;

	public static final String SUBNETS = "SUBNETS";
	public static final int SUBNETS_IDX = 6;

	public static final String VPC_ID = "VPC_ID";
	public static final int VPC_ID_IDX = 7;

	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 8;

	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 9;

	public static final String JSON_DATA = "JSON_DATA";
	/**
	 * JSON_DATA is last, so its index of 10 equals the column count.
	 */
	public static final int JSON_DATA_IDX = 10;


}
