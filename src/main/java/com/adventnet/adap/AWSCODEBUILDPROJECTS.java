/*
 * Names the AwsCodebuildProjects table and 10 columns, each with a 1-based index running from 1 to
 * 10 in declaration order with no gaps.
 */
package com.adventnet.adap;

public final class AWSCODEBUILDPROJECTS {
	private AWSCODEBUILDPROJECTS() {
	}

	public static final String TABLE = "AwsCodebuildProjects";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String KEY_ARN = "KEY_ARN";
	public static final int KEY_ARN_IDX = 2;

	public static final String KEY_ID = "KEY_ID";
	public static final int KEY_ID_IDX = 3;

	/**
	 * PROJECT_NAME is at 4 here and at 6 in AWSCODEBUILDSOURCE, which declares the same column
	 * string.
	 */
	public static final String PROJECT_NAME = "PROJECT_NAME";
	public static final int PROJECT_NAME_IDX = 4;

	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 5;

	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 6;

	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 7;
	
	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 8;
	
	/**
	 * GEN_ID is at 9, near the end, unlike the classes that place it right after the key.
	 */
	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 9;
	
	public static final String JSON_DATA = "JSON_DATA";
	public static final int JSON_DATA_IDX = 10;
	
}
