/*
 * Names the AwsS3BucketEncryption table and its ten columns as string constants, each with a
 * 1-based position constant. Positions follow declaration order, from UNIQUE_ID at 1 to KMS_KEY_ID
 * at 10. As compile-time constants, the values are copied into callers when those callers are
 * compiled.
 */
package com.adventnet.adap;

/**
This class is used as an interface to the TABLE AwsS3BucketEncryption
*/
public final class AWSS3BUCKETENCRYPTION
{
	/**
	 * The constructor is private, so the class cannot be instantiated.
	 */
	private AWSS3BUCKETENCRYPTION()
	{
	}

	public static final String TABLE = "AwsS3BucketEncryption";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String ACCOUNT_UID = "ACCOUNT_UID";
	public static final int ACCOUNT_UID_IDX = 2;
	public static final String TIME_MODIFIED = "TIME_MODIFIED";
	public static final int TIME_MODIFIED_IDX = 3;
	public static final String JSON_DATA = "JSON_DATA";
	public static final int JSON_DATA_IDX = 4;
	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 5;
	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 6;
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 7;
	/**
	 * KEY_ENABLED, SSE_ALGORITHM and KMS_KEY_ID are the last three columns, at 8, 9 and 10.
	 * Inserting a column before them shifts all three positions.
	 */
	public static final String KEY_ENABLED = "KEY_ENABLED";
	public static final int KEY_ENABLED_IDX = 8;
	public static final String SSE_ALGORITHM = "SSE_ALGORITHM";
	public static final int SSE_ALGORITHM_IDX = 9;
	public static final String KMS_KEY_ID = "KMS_KEY_ID";
	public static final int KMS_KEY_ID_IDX = 10;
}
