/*
 * Names the AwsS3PolicyStatementMapping table and its three columns with their 1-based positions.
 * POLICY_STATEMENT_GEN_ID has the same name here as in AWSS3POLICYCONDITIONMAPPING but sits at
 * position 3 rather than 2.
 */
package com.adventnet.adap;

/**
This class is used as an interface to the TABLE AwsS3PolicyStatementMapping
*/
public final class AWSS3POLICYSTATEMENTMAPPING
{
	/**
	 * The constructor is private, so the class serves only as a holder for constants.
	 */
	private AWSS3POLICYSTATEMENTMAPPING()
	{
	}

	public static final String TABLE = "AwsS3PolicyStatementMapping";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String POLICY_GEN_ID = "POLICY_GEN_ID";
	public static final int POLICY_GEN_ID_IDX = 2;
	public static final String POLICY_STATEMENT_GEN_ID = "POLICY_STATEMENT_GEN_ID";
	public static final int POLICY_STATEMENT_GEN_ID_IDX = 3;
}
