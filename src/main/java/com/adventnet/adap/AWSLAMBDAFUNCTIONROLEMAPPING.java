/*
 * Names the AwsLambdaFunctionRoleMapping table and its three columns, each paired with a 1-based
 * index that follows the order of declaration.
 */
package com.adventnet.adap;

public final class AWSLAMBDAFUNCTIONROLEMAPPING {
	private AWSLAMBDAFUNCTIONROLEMAPPING(){}
	public static final String TABLE = "AwsLambdaFunctionRoleMapping";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 2;

	public static final String ROLE_ARN = "ROLE_ARN";
	public static final int ROLE_ARN_IDX = 3;


}
