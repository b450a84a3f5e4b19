/*
 * Names the AwsCloudTrailEventSelectors table and its 12 columns, each with a 1-based int index
 * running from 1 to 12 in declaration order.
 */
package com.adventnet.adap;

public final class AWSCLOUDTRAILEVENTSELECTORS {
	private AWSCLOUDTRAILEVENTSELECTORS() {
	}

	public static final String TABLE = "AwsCloudTrailEventSelectors";
	// Columns of the table
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String ACCOUNT_UID = "ACCOUNT_UID";
	public static final int ACCOUNT_UID_IDX = 2;

	public static final String TIME_MODIFIED = "TIME_MODIFIED";
	public static final int TIME_MODIFIED_IDX = 3;

	/**
	 * GEN_ID sits at 4 here but at 2 in AWSCLOUDFRONTDISTRIBUTION, so an index taken from one
	 * class must not be used with another class's table.
	 */
	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 4;

	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 5;

	/**
	 * TRAIL_ARN also appears in AWSCLOUDTRAILEVENTSELECTORSMAPPING under the same string, at index
	 * 3 there and 6 here.
	 */
	public static final String TRAIL_ARN = "TRAIL_ARN";
	public static final int TRAIL_ARN_IDX = 6;

	public static final String DATA_RESOURCES = "DATA_RESOURCES";
	public static final int DATA_RESOURCES_IDX = 7;

	public static final String INCLUDE_MANAGEMENT_EVENTS = "INCLUDE_MANAGEMENT_EVENTS";
	public static final int INCLUDE_MANAGEMENT_EVENTS_IDX = 8;

	public static final String READ_WRITE_TYPE = "READ_WRITE_TYPE";
	public static final int READ_WRITE_TYPE_IDX = 9;

	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 10;

	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 11;

	public static final String JSON_DATA = "JSON_DATA";
	public static final int JSON_DATA_IDX = 12;
}
