/*
 * Gives the AwsLambdaFunctionPolicy table name and sixteen column names as string constants, each
 * with an int index; the indexes run from 1 to 16 without gaps, in the order the columns are
 * declared.
 */
package com.adventnet.adap;

public final class AWSLAMBDAFUNCTIONPOLICY {
	/**
	 * The private constructor keeps the class from being instantiated, so its constants are
	 * reached only through the class name.
	 */
	private AWSLAMBDAFUNCTIONPOLICY(){}
	public static final String TABLE = "AwsLambdaFunctionPolicy";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	/**
	 * Indexes start at 1, not 0, and each later column's index is one more than the previous
	 * one's.
	 */
	public static final int UNIQUE_ID_IDX = 1;

	public static final String ACCOUNT_UID = "ACCOUNT_UID";
	public static final int ACCOUNT_UID_IDX = 2;

	public static final String TIME_MODIFIED = "TIME_MODIFIED";
	public static final int TIME_MODIFIED_IDX = 3;

	public static final String FUNCTION_ARN = "FUNCTION_ARN";
	public static final int FUNCTION_ARN_IDX = 4;

	public static final String SID = "SID";
	public static final int SID_IDX = 5;

	public static final String PRINCIPAL_SPLIT = "PRINCIPAL_SPLIT";
	public static final int PRINCIPAL_SPLIT_IDX = 6;

	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 7;

	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 8;

	public static final String EFFECT = "EFFECT";
	public static final int EFFECT_IDX = 9;

	public static final String ACTION = "ACTION";
	public static final int ACTION_IDX = 10;

	public static final String RESOURCE = "RESOURCE";
	public static final int RESOURCE_IDX = 11;

	public static final String CONDITION = "CONDITION";
	public static final int CONDITION_IDX = 12;

	public static final String PRINCIPAL = "PRINCIPAL";
	public static final int PRINCIPAL_IDX = 13;

	public static final String DOCUMENT = "DOCUMENT";
	public static final int DOCUMENT_IDX = 14;

	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 15;

	public static final String JSON_DATA = "JSON_DATA";
	/**
	 * JSON_DATA is the last column, so its index of 16 also equals the number of columns listed.
	 */
	public static final int JSON_DATA_IDX = 16;


}
