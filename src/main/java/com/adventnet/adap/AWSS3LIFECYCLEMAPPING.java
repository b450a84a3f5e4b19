package com.adventnet.adap;

/**
This class is used as an interface to the TABLE AwsS3LifecycleMapping
*/
public final class AWSS3LIFECYCLEMAPPING
{
	private AWSS3LIFECYCLEMAPPING()
	{
	}

	/**
	 * Each row pairs a LIFECYCLE_GEN_ID at index 2 with a BUCKET_GEN_ID at index 3, with the
	 * bucket id second.
	 */
	public static final String TABLE = "AwsS3LifecycleMapping";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String LIFECYCLE_GEN_ID = "LIFECYCLE_GEN_ID";
	public static final int LIFECYCLE_GEN_ID_IDX = 2;
	public static final String BUCKET_GEN_ID = "BUCKET_GEN_ID";
	public static final int BUCKET_GEN_ID_IDX = 3;
}
