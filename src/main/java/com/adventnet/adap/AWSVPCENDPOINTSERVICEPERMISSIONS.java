/*
 * Names the AwsVpcEndpointServicePermissions table and its eleven columns, each a String equal to
 * its identifier paired with an int index from 1 to 11 in declaration order. SERVICE_ID,
 * PRINCIPAL_ARN and PRINCIPAL_TYPE take indexes 4 to 6, between the resource name columns and
 * REGION_NAME. The private constructor means the class is never instantiated, and callers read
 * only its static constants.
 */
package com.adventnet.adap;

public final class AWSVPCENDPOINTSERVICEPERMISSIONS
{
	private AWSVPCENDPOINTSERVICEPERMISSIONS()
	{
	}

	public static final String TABLE = "AwsVpcEndpointServicePermissions";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 2;

	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 3;

	public static final String SERVICE_ID = "SERVICE_ID";
	public static final int SERVICE_ID_IDX = 4;

	public static final String PRINCIPAL_ARN = "PRINCIPAL_ARN";
	public static final int PRINCIPAL_ARN_IDX = 5;

	public static final String PRINCIPAL_TYPE = "PRINCIPAL_TYPE";
	public static final int PRINCIPAL_TYPE_IDX = 6;

	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 7;

	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 8;

	public static final String TAG_SET = "TAG_SET";
	public static final int TAG_SET_IDX = 9;

	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 10;

	public static final String JSON_DATA = "JSON_DATA";
	public static final int JSON_DATA_IDX = 11;
}
