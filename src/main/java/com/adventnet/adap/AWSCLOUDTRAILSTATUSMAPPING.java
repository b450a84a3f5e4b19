/*
 * Names a three-column table, with UNIQUE_ID at 1, TRAIL_STATUS_GEN_ID at 2 and TRAIL_ARN at 3. It
 * has the same layout as AWSCLOUDTRAILEVENTSELECTORSMAPPING, with the second column renamed.
 */
package com.adventnet.adap;

public final class AWSCLOUDTRAILSTATUSMAPPING {
	private AWSCLOUDTRAILSTATUSMAPPING() {
	}

	public static final String TABLE = "AwsCloudTrailStatusMapping";
	// Columns of the table
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String TRAIL_STATUS_GEN_ID = "TRAIL_STATUS_GEN_ID";
	public static final int TRAIL_STATUS_GEN_ID_IDX = 2;

	public static final String TRAIL_ARN = "TRAIL_ARN";
	public static final int TRAIL_ARN_IDX = 3;

}
