/*
 * Names the AwsS3BucketWebsite table and its twelve columns as string constants, each with a
 * 1-based position constant in declaration order. All values are compile-time constants that are
 * inlined into callers, so any change needs those callers recompiled.
 */
package com.adventnet.adap;

/**
This class is used as an interface to the TABLE AwsS3BucketWebsite
*/
public final class AWSS3BUCKETWEBSITE
{
	/**
	 * The constructor is private and empty, so no instance can be made.
	 */
	private AWSS3BUCKETWEBSITE()
	{
	}

	public static final String TABLE = "AwsS3BucketWebsite";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String ACCOUNT_UID = "ACCOUNT_UID";
	public static final int ACCOUNT_UID_IDX = 2;
	public static final String TIME_MODIFIED = "TIME_MODIFIED";
	public static final int TIME_MODIFIED_IDX = 3;
	public static final String JSON_DATA = "JSON_DATA";
	public static final int JSON_DATA_IDX = 4;
	/**
	 * INDEX_DOC through REDIRECT_RULES occupy positions 5 to 9, which pushes GEN_ID to 10 here,
	 * unlike its position 4 or 5 in several of the other tables.
	 */
	public static final String INDEX_DOC = "INDEX_DOC";
	public static final int INDEX_DOC_IDX = 5;
	public static final String ERROR_DOC = "ERROR_DOC";
	public static final int ERROR_DOC_IDX = 6;
	public static final String REDIRECT_HOSTNAME = "REDIRECT_HOSTNAME";
	public static final int REDIRECT_HOSTNAME_IDX = 7;
	public static final String REDIRECT_PROTOCOL = "REDIRECT_PROTOCOL";
	public static final int REDIRECT_PROTOCOL_IDX = 8;
	public static final String REDIRECT_RULES = "REDIRECT_RULES";
	public static final int REDIRECT_RULES_IDX = 9;
	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 10;
	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 11;
	/**
	 * RESOURCE_ID closes the table at position 12.
	 */
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 12;
}
