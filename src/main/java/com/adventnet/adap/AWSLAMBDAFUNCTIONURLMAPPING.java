/*
 * Names the AwsLambdaFunctionUrlMapping table and its three columns, UNIQUE_ID, FUNCTION_URL and
 * FUNCTION_ARN, each with a 1-based index in declaration order.
 */
package com.adventnet.adap;

public final class AWSLAMBDAFUNCTIONURLMAPPING {
	private AWSLAMBDAFUNCTIONURLMAPPING(){}
	public static final String TABLE = "AwsLambdaFunctionUrlMapping";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String FUNCTION_URL = "FUNCTION_URL";
	public static final int FUNCTION_URL_IDX = 2;

	public static final String FUNCTION_ARN = "FUNCTION_ARN";
	public static final int FUNCTION_ARN_IDX = 3;


}
