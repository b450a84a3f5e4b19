/*
 * Names the AwsS3PolicyStatement table and its twelve columns as string constants, each with a
 * 1-based position constant from UNIQUE_ID at 1 to PRINCIPAL_AWS at 12. The values are
 * compile-time constants, so callers pick up changes only when they are recompiled.
 */
package com.adventnet.adap;

/**
This class is used as an interface to the TABLE AwsS3PolicyStatement
*/
public final class AWSS3POLICYSTATEMENT
{
	/**
	 * The constructor is private and empty, so the class only holds constants.
	 */
	private AWSS3POLICYSTATEMENT()
	{
	}

	public static final String TABLE = "AwsS3PolicyStatement";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String ACCOUNT_UID = "ACCOUNT_UID";
	public static final int ACCOUNT_UID_IDX = 2;
	public static final String TIME_MODIFIED = "TIME_MODIFIED";
	public static final int TIME_MODIFIED_IDX = 3;
	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 4;
	public static final String SID = "SID";
	public static final int SID_IDX = 5;
	public static final String EFFECT = "EFFECT";
	public static final int EFFECT_IDX = 6;
	public static final String ACTION = "ACTION";
	public static final int ACTION_IDX = 7;
	/**
	 * RESOURCE at 8 is a different column name from the RESOURCE_ID used in the other table
	 * classes.
	 */
	public static final String RESOURCE = "RESOURCE";
	public static final int RESOURCE_IDX = 8;
	public static final String CONDITION = "CONDITION";
	public static final int CONDITION_IDX = 9;
	/**
	 * PRINCIPAL, PRINCIPAL_SERVICE and PRINCIPAL_AWS are three separate columns at 10, 11 and 12.
	 */
	public static final String PRINCIPAL = "PRINCIPAL";
	public static final int PRINCIPAL_IDX = 10;
	public static final String PRINCIPAL_SERVICE = "PRINCIPAL_SERVICE";
	public static final int PRINCIPAL_SERVICE_IDX = 11;
	public static final String PRINCIPAL_AWS = "PRINCIPAL_AWS";
	public static final int PRINCIPAL_AWS_IDX = 12;
}
