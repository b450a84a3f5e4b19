package com.adventnet.adap;

/**
This class is used as an interface to the TABLE AwsS3AclMapping
*/
public final class AWSS3ACLMAPPING
{
	private AWSS3ACLMAPPING()
	{
	}

	/**
	 * Each row pairs an ACL_GEN_ID at index 2 with a BUCKET_GEN_ID at index 3.
	 */
	public static final String TABLE = "AwsS3AclMapping";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String ACL_GEN_ID = "ACL_GEN_ID";
	public static final int ACL_GEN_ID_IDX = 2;
	public static final String BUCKET_GEN_ID = "BUCKET_GEN_ID";
	public static final int BUCKET_GEN_ID_IDX = 3;
}
