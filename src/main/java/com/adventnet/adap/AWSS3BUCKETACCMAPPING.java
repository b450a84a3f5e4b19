package com.adventnet.adap;

/**
This class is used as an interface to the TABLE AwsS3BucketAccMapping
*/
public final class AWSS3BUCKETACCMAPPING
{
	private AWSS3BUCKETACCMAPPING()
	{
	}

	/**
	 * Each row pairs a BUCKET_GEN_ID at index 2 with a CONF_GEN_ID at index 3.
	 */
	public static final String TABLE = "AwsS3BucketAccMapping";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String BUCKET_GEN_ID = "BUCKET_GEN_ID";
	public static final int BUCKET_GEN_ID_IDX = 2;
	public static final String CONF_GEN_ID = "CONF_GEN_ID";
	public static final int CONF_GEN_ID_IDX = 3;
}
