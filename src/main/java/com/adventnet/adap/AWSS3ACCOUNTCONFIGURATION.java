/*
 * Names the AwsS3AccountConfiguration table and its twelve columns as string constants, and pairs
 * each column with an int constant holding its 1-based position. Callers use these constants
 * instead of literal strings. Every field is a static final compile-time constant, so Java copies
 * its value into each calling class. A changed name or position therefore reaches those callers
 * only after they are recompiled.
 */
package com.adventnet.adap;

/**
This class is used as an interface to the TABLE AwsS3AccountConfiguration
*/
public final class AWSS3ACCOUNTCONFIGURATION
{
	/**
	 * The constructor is private and empty, so the class cannot be instantiated and serves only as
	 * a holder for constants.
	 */
	private AWSS3ACCOUNTCONFIGURATION()
	{
	}

	public static final String TABLE = "AwsS3AccountConfiguration";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	/**
	 * Positions start at 1 and rise by one per column in declaration order, ending at 12 for
	 * JSON_DATA. When a column is added or moved, keep each *_IDX constant in step with its name.
	 */
	public static final int UNIQUE_ID_IDX = 1;
	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 2;
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 3;
	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 4;
	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 5;
	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 6;
	public static final String BLOCK_ACL = "BLOCK_ACL";
	/**
	 * The five public-access columns sit at 7 to 11 here, but at 9 to 13 in AWSS3BUCKETS, so each
	 * index must come from the class of the table being read.
	 */
	public static final int BLOCK_ACL_IDX = 7;
	public static final String IGNORE_ACL = "IGNORE_ACL";
	public static final int IGNORE_ACL_IDX = 8;
	public static final String BLOCK_POLICY = "BLOCK_POLICY";
	public static final int BLOCK_POLICY_IDX = 9;
	public static final String RESTRICT_PUBLIC_BUCKETS = "RESTRICT_PUBLIC_BUCKETS";
	public static final int RESTRICT_PUBLIC_BUCKETS_IDX = 10;
	public static final String PUBLIC_ACCESS_BLOCK_ENABLED = "PUBLIC_ACCESS_BLOCK_ENABLED";
	public static final int PUBLIC_ACCESS_BLOCK_ENABLED_IDX = 11;
	public static final String JSON_DATA = "JSON_DATA";
	public static final int JSON_DATA_IDX = 12;
}
