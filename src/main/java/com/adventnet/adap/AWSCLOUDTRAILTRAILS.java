/*
 * Names the AwsCloudTrailTrails table and 18 columns, each with a 1-based index running from 1 to
 * 18 in declaration order. Unlike the status and event-selector tables, it has a RESOURCE_NAME
 * column and no ACCOUNT_UID or TIME_MODIFIED column.
 */
package com.adventnet.adap;

public final class AWSCLOUDTRAILTRAILS {
	private AWSCLOUDTRAILTRAILS() {
	}

	public static final String TABLE = "AwsCloudTrailTrails";
	// Columns of the table
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 2;

	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 3;

	/**
	 * GEN_ID is at 4 here, after RESOURCE_ID and RESOURCE_NAME, and its position differs from
	 * class to class, so look the index up in the class for that table.
	 */
	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 4;

	public static final String LOG_GROUP_ARN = "LOG_GROUP_ARN";
	public static final int LOG_GROUP_ARN_IDX = 5;

	public static final String ROLE_ARN = "ROLE_ARN";
	public static final int ROLE_ARN_IDX = 6;

	public static final String CUSTOM_EVENT_SELECTOR = "CUSTOM_EVENT_SELECTOR";
	public static final int CUSTOM_EVENT_SELECTOR_IDX = 7;

	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 8;

	public static final String MULTI_REGION = "MULTI_REGION";
	public static final int MULTI_REGION_IDX = 9;

	public static final String KMS_KEY_ID = "KMS_KEY_ID";
	public static final int KMS_KEY_ID_IDX = 10;

	public static final String LOGFILE_VALIDATION = "LOGFILE_VALIDATION";
	public static final int LOGFILE_VALIDATION_IDX = 11;

	/**
	 * S3_BUCKET_NAME uses the same column string as in AWSCONFIGDELIVERYCHANNEL, where its index
	 * is 4 rather than 12.
	 */
	public static final String S3_BUCKET_NAME = "S3_BUCKET_NAME";
	public static final int S3_BUCKET_NAME_IDX = 12;

	public static final String S3_KEY_PREFIX = "S3_KEY_PREFIX";
	public static final int S3_KEY_PREFIX_IDX = 13;

	public static final String SNS_TOPIC_ARN = "SNS_TOPIC_ARN";
	public static final int SNS_TOPIC_ARN_IDX = 14;

	public static final String TAG_SET = "TAG_SET";
	public static final int TAG_SET_IDX = 15;

	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 16;

	public static final String JSON_DATA = "JSON_DATA";
	public static final int JSON_DATA_IDX = 17;

	/**
	 * GLOBAL_SERVICE_EVENTS comes after JSON_DATA, at 18, so JSON_DATA does not hold the last
	 * index in this class.
	 */
	public static final String GLOBAL_SERVICE_EVENTS = "GLOBAL_SERVICE_EVENTS";
	public static final int GLOBAL_SERVICE_EVENTS_IDX = 18;

}
