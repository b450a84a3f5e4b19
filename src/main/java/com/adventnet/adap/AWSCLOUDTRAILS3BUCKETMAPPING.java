/*
 * Holds constants for a three-column table whose two non-key columns both end in GEN_ID, at
 * indexes 2 and 3 after UNIQUE_ID at 1.
 */
package com.adventnet.adap;

public final class AWSCLOUDTRAILS3BUCKETMAPPING {
	private AWSCLOUDTRAILS3BUCKETMAPPING(){}

	public static final String TABLE = "AwsCloudTrailS3BucketMapping";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String TRAIL_GEN_ID = "TRAIL_GEN_ID";
	public static final int TRAIL_GEN_ID_IDX = 2;

	public static final String BUCKET_GEN_ID = "BUCKET_GEN_ID";
	public static final int BUCKET_GEN_ID_IDX = 3;

}
