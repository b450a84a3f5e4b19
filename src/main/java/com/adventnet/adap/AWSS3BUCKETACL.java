/*
 * Names the AwsS3BucketAcl table and its eight columns, each paired with a 1-based position
 * constant running from UNIQUE_ID at 1 to REGION_NAME at 8. All fields are compile-time constants,
 * so callers that read them must be recompiled after any change.
 */
package com.adventnet.adap;

/**
This class is used as an interface to the TABLE AwsS3BucketAcl
*/
public final class AWSS3BUCKETACL
{
	/**
	 * The constructor is private, so no instance can be made.
	 */
	private AWSS3BUCKETACL()
	{
	}

	public static final String TABLE = "AwsS3BucketAcl";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String ACCOUNT_UID = "ACCOUNT_UID";
	public static final int ACCOUNT_UID_IDX = 2;
	public static final String TIME_MODIFIED = "TIME_MODIFIED";
	public static final int TIME_MODIFIED_IDX = 3;
	public static final String GEN_ID = "GEN_ID";
	/**
	 * GEN_ID is at position 4 here but at 9 in AWSS3BUCKETACLLIST, so an index from one table
	 * class is never valid for another.
	 */
	public static final int GEN_ID_IDX = 4;
	public static final String JSON_DATA = "JSON_DATA";
	public static final int JSON_DATA_IDX = 5;
	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 6;
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 7;
	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 8;
}
