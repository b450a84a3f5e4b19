/*
 * Names the AwsLambdaFunctionLogMapping table and its three columns, pairing each column name with
 * a 1-based index that follows declaration order.
 */
package com.adventnet.adap;

public final class AWSLAMBDAFUNCTIONLOGMAPPING {
	private AWSLAMBDAFUNCTIONLOGMAPPING(){}
	public static final String TABLE = "AwsLambdaFunctionLogMapping";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String LOG_GROUP_ARN = "LOG_GROUP_ARN";
	public static final int LOG_GROUP_ARN_IDX = 2;

	public static final String FUNCTION_ARN = "FUNCTION_ARN";
	public static final int FUNCTION_ARN_IDX = 3;


}
