/*
 * Names the AwsVpc table and its eleven columns, each a String equal to its identifier paired with
 * a 1-based index in declaration order. IS_DEFAULT at 5 and STATE at 8 sit among columns whose
 * names recur in other tables, and the class is used only through these static constants.
 */
package com.adventnet.adap;

public final class AWSVPC
{
	private AWSVPC()
	{
	}
	public static final String TABLE = "AwsVpc";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 2;

	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 3;

	public static final String CIDR_BLOCK = "CIDR_BLOCK";
	public static final int CIDR_BLOCK_IDX = 4;

	public static final String IS_DEFAULT = "IS_DEFAULT";
	public static final int IS_DEFAULT_IDX = 5;

	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 6;

	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 7;

	public static final String STATE = "STATE";
	public static final int STATE_IDX = 8;

	public static final String TAG_SET = "TAG_SET";
	public static final int TAG_SET_IDX = 9;

	public static final String JSON_DATA = "JSON_DATA";
	public static final int JSON_DATA_IDX = 10;

	/**
	 * GEN_ID closes the list at 11, so a column appended after it would take index 12.
	 */
	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 11;

}
