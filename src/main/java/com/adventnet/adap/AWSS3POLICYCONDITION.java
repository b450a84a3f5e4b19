/*
 * Names the AwsS3PolicyCondition table and its eleven columns as string constants, each with a
 * 1-based position constant in declaration order. Because every field is a compile-time constant
 * inlined into callers, renaming or renumbering a column requires rebuilding every class that uses
 * it.
 */
package com.adventnet.adap;

/**
This class is used as an interface to the TABLE AwsS3PolicyCondition
*/
public final class AWSS3POLICYCONDITION
{
	/**
	 * The constructor is private and empty, so the class cannot be instantiated.
	 */
	private AWSS3POLICYCONDITION()
	{
	}

	public static final String TABLE = "AwsS3PolicyCondition";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String ACCOUNT_UID = "ACCOUNT_UID";
	public static final int ACCOUNT_UID_IDX = 2;
	public static final String TIME_MODIFIED = "TIME_MODIFIED";
	public static final int TIME_MODIFIED_IDX = 3;
	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 4;
	public static final String JSON_DATA = "JSON_DATA";
	public static final int JSON_DATA_IDX = 5;
	public static final String SECURE_TRANSFER = "SECURE_TRANSFER";
	public static final int SECURE_TRANSFER_IDX = 6;
	/**
	 * SERVER_ENCRYPTION_NULL at 7 and SERVER_ENCRYPTION at 8 are distinct columns even though one
	 * name starts with the other, so a match on a name prefix would pick up both.
	 */
	public static final String SERVER_ENCRYPTION_NULL = "SERVER_ENCRYPTION_NULL";
	public static final int SERVER_ENCRYPTION_NULL_IDX = 7;
	public static final String SERVER_ENCRYPTION = "SERVER_ENCRYPTION";
	public static final int SERVER_ENCRYPTION_IDX = 8;
	public static final String SERVER_ENCRYPTION_KEY = "SERVER_ENCRYPTION_KEY";
	public static final int SERVER_ENCRYPTION_KEY_IDX = 9;
	/**
	 * STRING_NOT_EQUALS at 10 comes before STRING_EQUALS at 11. Swapping the two declarations does
	 * not change their positions, since the *_IDX values are set explicitly.
	 */
	public static final String STRING_NOT_EQUALS = "STRING_NOT_EQUALS";
	public static final int STRING_NOT_EQUALS_IDX = 10;
	public static final String STRING_EQUALS = "STRING_EQUALS";
	public static final int STRING_EQUALS_IDX = 11;
}
