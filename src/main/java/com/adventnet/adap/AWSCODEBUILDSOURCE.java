/*
 * Names the AwsCodebuildSource table and 12 columns, with 1-based indexes from 1 to 12 in
 * declaration order.
 */
package com.adventnet.adap;

public final class AWSCODEBUILDSOURCE {
	private AWSCODEBUILDSOURCE() {
	}

	public static final String TABLE = "AwsCodebuildSource";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	/**
	 * ACCOUNT_UID and TIME_MODIFIED at 2 and 3 match their positions in
	 * AWSCLOUDTRAILEVENTSELECTORS, though GEN_ID here falls to 11 rather than 4.
	 */
	public static final String ACCOUNT_UID = "ACCOUNT_UID";
	public static final int ACCOUNT_UID_IDX = 2;

	public static final String TIME_MODIFIED = "TIME_MODIFIED";
	public static final int TIME_MODIFIED_IDX = 3;

	/**
	 * LOCATION and SOURCE_TYPE, like ACCOUNT_UID and TIME_MODIFIED, have no counterpart in
	 * AWSCODEBUILDPROJECTS; the other eight column names appear in both classes.
	 */
	public static final String LOCATION = "LOCATION";
	public static final int LOCATION_IDX = 4;

	public static final String SOURCE_TYPE = "SOURCE_TYPE";
	public static final int SOURCE_TYPE_IDX = 5;

	public static final String PROJECT_NAME = "PROJECT_NAME";
	public static final int PROJECT_NAME_IDX = 6;
	
	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 7;

	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 8;
	
	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 9;
	
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 10;
	
	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 11;
	
	public static final String JSON_DATA = "JSON_DATA";
	public static final int JSON_DATA_IDX = 12;

}
