/*
 * Names the AwsVpcEndpoint table and its thirteen columns, each a String equal to its identifier
 * with an int index running 1 to 13 in declaration order. CREATION_TIME takes index 2, which
 * pushes RESOURCE_ID and RESOURCE_NAME to 3 and 4, so their indexes differ from those in AWSVPC
 * even though the names are the same.
 */
package com.adventnet.adap;

public final class AWSVPCENDPOINT
{
	private AWSVPCENDPOINT()
	{
	}

	public static final String TABLE = "AwsVpcEndpoint";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String CREATION_TIME = "CREATION_TIME";
	public static final int CREATION_TIME_IDX = 2;

	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 3;

	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 4;

	public static final String ENDPOINT_TYPE = "ENDPOINT_TYPE";
	public static final int ENDPOINT_TYPE_IDX = 5;

	public static final String SUBNET_IDS = "SUBNET_IDS";
	public static final int SUBNET_IDS_IDX = 6;

	public static final String VPC_ID = "VPC_ID";
	public static final int VPC_ID_IDX = 7;

	public static final String STATE = "STATE";
	public static final int STATE_IDX = 8;

	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 9;

	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 10;

	public static final String TAG_SET = "TAG_SET";
	public static final int TAG_SET_IDX = 11;

	/**
	 * GEN_ID at 12 comes before JSON_DATA at 13, the reverse of AWSVPC, where JSON_DATA is 10 and
	 * GEN_ID is 11.
	 */
	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 12;

	public static final String JSON_DATA = "JSON_DATA";
	public static final int JSON_DATA_IDX = 13;
}
