package com.adventnet.adap;

/**
 * This class represents an <code> AwsAutoScalingLaunchConf </code> table.
 */
public final class AWSAUTOSCALINGLAUNCHCONF {

	/**
	 * Never instantiated. The class exists only to carry constants.
	 */
	private AWSAUTOSCALINGLAUNCHCONF() {
	}

	/**
	 * Columns are numbered 1 to 12 in declaration order. The first six (UNIQUE_ID, JSON_DATA,
	 * GEN_ID, OWNER_ID, RESOURCE_ID, RESOURCE_NAME) take the same positions as in
	 * AwsAutoScalingGroup. The rest differ: REGION_NAME is 12 here and 21 there. Code shared by
	 * both tables cannot assume one index per column name.
	 */
	public static final String TABLE = "AwsAutoScalingLaunchConf";

	/**
	 * Constant for column <code> UNIQUE_ID </code>
	 */
	public static final String UNIQUE_ID = "UNIQUE_ID";
	/**
	 * Index value of the column <code> UNIQUE_ID </code>
	 */
	public static final int UNIQUE_ID_IDX = 1;
	/**
	 * Constant for column <code> JSON_DATA </code>
	 */
	public static final String JSON_DATA = "JSON_DATA";
	/**
	 * Index value of the column <code> JSON_DATA </code>
	 */
	public static final int JSON_DATA_IDX = 2;
	/**
	 * Constant for column <code> GEN_ID </code>
	 */
	public static final String GEN_ID = "GEN_ID";
	/**
	 * Index value of the column <code> GEN_ID </code>
	 */
	public static final int GEN_ID_IDX = 3;
	/**
	 * Constant for column <code> OWNER_ID </code>
	 */
	public static final String OWNER_ID = "OWNER_ID";
	/**
	 * Index value of the column <code> OWNER_ID </code>
	 */
	public static final int OWNER_ID_IDX = 4;
	/**
	 * Constant for column <code> RESOURCE_ID </code>
	 */
	public static final String RESOURCE_ID = "RESOURCE_ID";
	/**
	 * Index value of the column <code> RESOURCE_ID </code>
	 */
	public static final int RESOURCE_ID_IDX = 5;
	/**
	 * Constant for column <code> RESOURCE_NAME </code>
	 */
	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	/**
	 * Index value of the column <code> RESOURCE_NAME </code>
	 */
	public static final int RESOURCE_NAME_IDX = 6;
	/**
	 * Constant for column <code> INSTANCE_PROFILE </code>
	 */
	public static final String INSTANCE_PROFILE = "INSTANCE_PROFILE";
	/**
	 * Index value of the column <code> INSTANCE_PROFILE </code>
	 */
	public static final int INSTANCE_PROFILE_IDX = 7;
	/**
	 * Constant for column <code> IMAGE_ID </code>
	 */
	public static final String IMAGE_ID = "IMAGE_ID";
	/**
	 * Index value of the column <code> IMAGE_ID </code>
	 */
	public static final int IMAGE_ID_IDX = 8;
	/**
	 * Constant for column <code> INSTANCE_TYPE </code>
	 */
	public static final String INSTANCE_TYPE = "INSTANCE_TYPE";
	/**
	 * Index value of the column <code> INSTANCE_TYPE </code>
	 */
	public static final int INSTANCE_TYPE_IDX = 9;
	/**
	 * Constant for column <code> SECURITY_GROUP </code>
	 */
	public static final String SECURITY_GROUP = "SECURITY_GROUP";
	/**
	 * Index value of the column <code> SECURITY_GROUP </code>
	 */
	public static final int SECURITY_GROUP_IDX = 10;
	/**
	 * Constant for column <code> USERDATA </code>
	 */
	public static final String USERDATA = "USERDATA";
	/**
	 * Index value of the column <code> USERDATA </code>
	 */
	public static final int USERDATA_IDX = 11;
	/**
	 * Constant for column <code> REGION_NAME </code>
	 */
	public static final String REGION_NAME = "REGION_NAME";
	/**
	 * Index value of the column <code> REGION_NAME </code>
	 */
	public static final int REGION_NAME_IDX = 12;
}
