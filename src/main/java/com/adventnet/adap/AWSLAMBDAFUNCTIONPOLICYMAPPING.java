/*
 * Names the AwsLambdaFunctionPolicyMapping table and its three columns, UNIQUE_ID, GEN_ID and
 * FUNCTION_ARN, each with a 1-based index in declaration order.
 */
package com.adventnet.adap;

public final class AWSLAMBDAFUNCTIONPOLICYMAPPING {
	private AWSLAMBDAFUNCTIONPOLICYMAPPING(){}
	public static final String TABLE = "AwsLambdaFunctionPolicyMapping";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 2;

	public static final String FUNCTION_ARN = "FUNCTION_ARN";
	public static final int FUNCTION_ARN_IDX = 3;


}
