/*
 * Names the GCPBucketInfo table and its sixteen columns as string constants, each followed by an
 * int giving its position, numbered 1 through 16 in declaration order. The class holds no state
 * and has a private constructor, so it cannot be instantiated and callers only read its constants.
 */
package com.adventnet.adap;

public final class GCPBUCKETINFO
{
	private GCPBUCKETINFO()
	{
	}
	/**
	 * TABLE is a compile-time constant, so code that reads it gets the value copied in when that
	 * code is compiled; changing the string means recompiling those callers too.
	 */
	public static final String TABLE = "GCPBucketInfo";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String PROJECT_ID = "PROJECT_ID";
	public static final int PROJECT_ID_IDX = 2;
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 3;
	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 4;
	public static final String REGION = "REGION";
	public static final int REGION_IDX = 5;
	public static final String ID = "ID";
	public static final int ID_IDX = 6;
	public static final String LABELS = "LABELS";
	public static final int LABELS_IDX = 7;
	public static final String LOG_BUCKET = "LOG_BUCKET";
	public static final int LOG_BUCKET_IDX = 8;
	public static final String LOG_OBJECT_PREFIX = "LOG_OBJECT_PREFIX";
	public static final int LOG_OBJECT_PREFIX_IDX = 9;
	public static final String IS_UNIFORMBUCKETLEVELACCESS = "IS_UNIFORMBUCKETLEVELACCESS";
	public static final int IS_UNIFORMBUCKETLEVELACCESS_IDX = 10;
	public static final String IS_VERSIONING = "IS_VERSIONING";
	public static final int IS_VERSIONING_IDX = 11;
	public static final String DEFAULT_KMS_KEY_NAME = "DEFAULT_KMS_KEY_NAME";
	public static final int DEFAULT_KMS_KEY_NAME_IDX = 12;
	public static final String RETENTION_PERIOD = "RETENTION_PERIOD";
	public static final int RETENTION_PERIOD_IDX = 13;
	public static final String RETENTION_EFFECTIVE_TIME = "RETENTION_EFFECTIVE_TIME";
	public static final int RETENTION_EFFECTIVE_TIME_IDX = 14;
	public static final String RETENTION_IS_LOCKED = "RETENTION_IS_LOCKED";
	public static final int RETENTION_IS_LOCKED_IDX = 15;
	/**
	 * JSON_DATA takes the last position, 16, so the highest index equals the column count; a
	 * column added after it would take 17.
	 */
	public static final String JSON_DATA = "JSON_DATA";
	public static final int JSON_DATA_IDX = 16;
}
