/*
 * Names a three-column table, with UNIQUE_ID at 1, EVENT_SELECTOR_GEN_ID at 2 and TRAIL_ARN at 3;
 * it declares none of the RESOURCE_ID, REGION_NAME or JSON_DATA columns.
 */
package com.adventnet.adap;

public final class AWSCLOUDTRAILEVENTSELECTORSMAPPING {
	private AWSCLOUDTRAILEVENTSELECTORSMAPPING() {
	}

	public static final String TABLE = "AwsCloudTrailEventSelectorsMapping";
	// Columns of the table
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String EVENT_SELECTOR_GEN_ID = "EVENT_SELECTOR_GEN_ID";
	public static final int EVENT_SELECTOR_GEN_ID_IDX = 2;

	public static final String TRAIL_ARN = "TRAIL_ARN";
	public static final int TRAIL_ARN_IDX = 3;

}
