/*
 * Supplies the AwsLambdaFunctionUrl table name and its twelve column names as string constants,
 * each paired with an int index running from 1 to 12 in declaration order.
 */
package com.adventnet.adap;

public final class AWSLAMBDAFUNCTIONURL {
	/**
	 * The private constructor prevents instantiation, so callers use the constants through the
	 * class name.
	 */
	private AWSLAMBDAFUNCTIONURL(){}
	public static final String TABLE = "AwsLambdaFunctionUrl";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	/**
	 * Indexing starts at 1, not 0, so UNIQUE_ID is the first position.
	 */
	public static final int UNIQUE_ID_IDX = 1;

	public static final String ACCOUNT_UID = "ACCOUNT_UID";
	public static final int ACCOUNT_UID_IDX = 2;

	public static final String TIME_MODIFIED = "TIME_MODIFIED";
	public static final int TIME_MODIFIED_IDX = 3;

	public static final String AUTH_TYPE = "AUTH_TYPE";
	public static final int AUTH_TYPE_IDX = 4;

	public static final String FUNCTION_ARN = "FUNCTION_ARN";
	public static final int FUNCTION_ARN_IDX = 5;

	public static final String PROCESSED_ARN = "PROCESSED_ARN";
	public static final int PROCESSED_ARN_IDX = 6;

	public static final String FUNCTION_URL = "FUNCTION_URL";
	public static final int FUNCTION_URL_IDX = 7;

	public static final String CREATION_TIME = "CREATION_TIME";
	public static final int CREATION_TIME_IDX = 8;

	public static final String LAST_MODIFIED = "LAST_MODIFIED";
	public static final int LAST_MODIFIED_IDX = 9;

	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 10;

	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 11;

	public static final String JSON_DATA = "JSON_DATA";
	/**
	 * As the last column, JSON_DATA has index 12, which also equals the column count.
	 */
	public static final int JSON_DATA_IDX = 12;


}
