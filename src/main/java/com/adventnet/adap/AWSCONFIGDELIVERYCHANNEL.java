/*
 * Names the AwsConfigDeliveryChannel table and eight columns, each with a 1-based index running
 * from 1 to 8 in declaration order.
 */
package com.adventnet.adap;

public final class AWSCONFIGDELIVERYCHANNEL {
	private AWSCONFIGDELIVERYCHANNEL() {
	}

	public static final String TABLE = "AwsConfigDeliveryChannel";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 2;

	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 3;

	public static final String S3_BUCKET_NAME = "S3_BUCKET_NAME";
	public static final int S3_BUCKET_NAME_IDX = 4;

	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 5;

	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 6;

	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 7;
	
	/**
	 * JSON_DATA is last at 8; a column appended after it takes 9, while inserting one earlier
	 * shifts every later index.
	 */
	public static final String JSON_DATA = "JSON_DATA";
	public static final int JSON_DATA_IDX = 8;
}
