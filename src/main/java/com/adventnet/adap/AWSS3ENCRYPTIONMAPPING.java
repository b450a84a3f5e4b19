package com.adventnet.adap;

/**
This class is used as an interface to the TABLE AwsS3EncryptionMapping
*/
public final class AWSS3ENCRYPTIONMAPPING
{
	private AWSS3ENCRYPTIONMAPPING()
	{
	}

	/**
	 * Each row pairs an ENCRYPTION_GEN_ID at index 2 with a BUCKET_GEN_ID at index 3, with the
	 * bucket id second.
	 */
	public static final String TABLE = "AwsS3EncryptionMapping";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String ENCRYPTION_GEN_ID = "ENCRYPTION_GEN_ID";
	public static final int ENCRYPTION_GEN_ID_IDX = 2;
	public static final String BUCKET_GEN_ID = "BUCKET_GEN_ID";
	public static final int BUCKET_GEN_ID_IDX = 3;
}
