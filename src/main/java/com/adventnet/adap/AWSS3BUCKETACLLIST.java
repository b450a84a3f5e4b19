/*
 * Names the AwsS3BucketAclList table and its nine columns, each with a 1-based position constant
 * in declaration order. The values are inlined compile-time constants, so any change needs a
 * rebuild of every class that reads them.
 */
package com.adventnet.adap;

/**
This class is used as an interface to the TABLE AwsS3BucketAclList
*/
public final class AWSS3BUCKETACLLIST
{
	/**
	 * The constructor is private and empty, so the class only holds constants.
	 */
	private AWSS3BUCKETACLLIST()
	{
	}

	public static final String TABLE = "AwsS3BucketAclList";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String ACCOUNT_UID = "ACCOUNT_UID";
	public static final int ACCOUNT_UID_IDX = 2;
	public static final String TIME_MODIFIED = "TIME_MODIFIED";
	public static final int TIME_MODIFIED_IDX = 3;
	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 4;
	/**
	 * URI, TYPE, DISPLAY_NAME and PERMISSION take consecutive positions 5 to 8, which places
	 * GEN_ID last, at 9.
	 */
	public static final String URI = "URI";
	public static final int URI_IDX = 5;
	public static final String TYPE = "TYPE";
	public static final int TYPE_IDX = 6;
	public static final String DISPLAY_NAME = "DISPLAY_NAME";
	public static final int DISPLAY_NAME_IDX = 7;
	public static final String PERMISSION = "PERMISSION";
	public static final int PERMISSION_IDX = 8;
	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 9;
}
