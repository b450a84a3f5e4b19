/*
 * Holds the AwsLogsGroup table name and thirteen column names as string constants, each with an
 * int index; the indexes count from 1 to 13 in declaration order, skipping none.
 */
package com.adventnet.adap;

public final class AWSLOGSGROUP {
	/**
	 * The private constructor means the class is never instantiated and is only read for its
	 * static constants.
	 */
	private AWSLOGSGROUP(){}
	public static final String TABLE = "AwsLogsGroup";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	/**
	 * Indexes are 1-based, so the first column, UNIQUE_ID, is 1.
	 */
	public static final int UNIQUE_ID_IDX = 1;

	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 2;

	public static final String CREATION_TIME = "CREATION_TIME";
	public static final int CREATION_TIME_IDX = 3;

	public static final String KMS_KEY_ID = "KMS_KEY_ID";
	public static final int KMS_KEY_ID_IDX = 4;

	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 5;

	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 6;

	public static final String METRIC_FILTER_COUNT = "METRIC_FILTER_COUNT";
	public static final int METRIC_FILTER_COUNT_IDX = 7;

	public static final String RETENTION_IN_DAYS = "RETENTION_IN_DAYS";
	public static final int RETENTION_IN_DAYS_IDX = 8;

	public static final String STORED_BYTES = "STORED_BYTES";
	public static final int STORED_BYTES_IDX = 9;

	public static final String FUNCTION_ARN = "FUNCTION_ARN";
	public static final int FUNCTION_ARN_IDX = 10;

	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 11;

	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 12;

	public static final String JSON_DATA = "JSON_DATA";
	/**
	 * JSON_DATA is the final column, and its index of 13 also equals the number of columns.
	 */
	public static final int JSON_DATA_IDX = 13;


}
