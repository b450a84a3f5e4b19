/*
 * Names the AwsS3LifecycleSettings table and its eleven columns, each with a 1-based position
 * constant from UNIQUE_ID at 1 to NONCURRENT_EXPIRATION at 11. The values are compile-time
 * constants, so callers see an edit only after they are recompiled.
 */
package com.adventnet.adap;

/**
This class is used as an interface to the TABLE AwsS3LifecycleSettings
*/
public final class AWSS3LIFECYCLESETTINGS
{
	/**
	 * The constructor is private, so the class only holds constants.
	 */
	private AWSS3LIFECYCLESETTINGS()
	{
	}

	public static final String TABLE = "AwsS3LifecycleSettings";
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
	 * ID at 8 is a column separate from UNIQUE_ID at 1 and GEN_ID at 5.
	 */
	public static final String ID = "ID";
	public static final int ID_IDX = 8;
	public static final String STATUS = "STATUS";
	public static final int STATUS_IDX = 9;
	/**
	 * NONCURRENT_TRANSITION and NONCURRENT_EXPIRATION take the last two positions, 10 and 11.
	 */
	public static final String NONCURRENT_TRANSITION = "NONCURRENT_TRANSITION";
	public static final int NONCURRENT_TRANSITION_IDX = 10;
	public static final String NONCURRENT_EXPIRATION = "NONCURRENT_EXPIRATION";
	public static final int NONCURRENT_EXPIRATION_IDX = 11;
}
