package com.adventnet.adap;

/**
This class is used as an interface to the TABLE AwsS3AclListMapping
*/
public final class AWSS3ACLLISTMAPPING
{
	private AWSS3ACLLISTMAPPING()
	{
	}

	/**
	 * Each row pairs an ACL_GEN_ID at index 2 with an ACL_LIST_GEN_ID at index 3.
	 */
	public static final String TABLE = "AwsS3AclListMapping";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String ACL_GEN_ID = "ACL_GEN_ID";
	public static final int ACL_GEN_ID_IDX = 2;
	public static final String ACL_LIST_GEN_ID = "ACL_LIST_GEN_ID";
	public static final int ACL_LIST_GEN_ID_IDX = 3;
}
