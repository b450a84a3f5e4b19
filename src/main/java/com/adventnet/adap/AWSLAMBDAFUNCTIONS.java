/*
 * Gives the AwsLambdaFunctions table name and fourteen column names as string constants, each with
 * a matching int index; the indexes run from 1 to 14 in declaration order, with none skipped.
 */
package com.adventnet.adap;

public final class AWSLAMBDAFUNCTIONS {
	/**
	 * The private constructor stops instances from being made; every field is a static constant.
	 */
	private AWSLAMBDAFUNCTIONS(){}
	public static final String TABLE = "AwsLambdaFunctions";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	/**
	 * Positions are 1-based: the first column takes 1, and each following column adds 1.
	 */
	public static final int UNIQUE_ID_IDX = 1;

	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 2;

	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 3;

	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 4;

	public static final String IS_ENCRYPTED = "IS_ENCRYPTED";
	public static final int IS_ENCRYPTED_IDX = 5;

	public static final String RUNTIME = "RUNTIME";
	public static final int RUNTIME_IDX = 6;

	public static final String TRACING_MODE = "TRACING_MODE";
	public static final int TRACING_MODE_IDX = 7;

	public static final String ROLE_NAME = "ROLE_NAME";
	public static final int ROLE_NAME_IDX = 8;

	public static final String VPC = "VPC";
	public static final int VPC_IDX = 9;

	public static final String SECURITY_GROUP_ID = "SECURITY_GROUP_ID";
	public static final int SECURITY_GROUP_ID_IDX = 10;

	public static final String TAG_SET = "TAG_SET";
	public static final int TAG_SET_IDX = 11;

	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 12;

	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 13;

	public static final String JSON_DATA = "JSON_DATA";
	/**
	 * JSON_DATA closes the list, so its index of 14 is also the column count.
	 */
	public static final int JSON_DATA_IDX = 14;


}
