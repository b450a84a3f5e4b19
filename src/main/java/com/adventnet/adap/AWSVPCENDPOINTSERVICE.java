/*
 * Names the AwsVpcEndpointService table and its nine columns with 1-based indexes in declaration
 * order. ACCEPTANCE comes last at 9, after JSON_DATA at 8 and the other columns whose names recur
 * in other tables, so a column appended to this class would take index 10.
 */
package com.adventnet.adap;

public final class AWSVPCENDPOINTSERVICE
{
	private AWSVPCENDPOINTSERVICE()
	{
	}

	public static final String TABLE = "AwsVpcEndpointService";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 2;

	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 3;

	public static final String TAG_SET = "TAG_SET";
	public static final int TAG_SET_IDX = 4;

	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 5;

	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 6;

	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 7;

	public static final String JSON_DATA = "JSON_DATA";
	public static final int JSON_DATA_IDX = 8;

	public static final String ACCEPTANCE = "ACCEPTANCE";
	public static final int ACCEPTANCE_IDX = 9;
}
