package com.adventnet.adap;

/**
 * This class represents an <code> AwsAutoScalingNotificationConf </code>
 * table.
 */
public final class AWSAUTOSCALINGNOTIFICATIONCONF {

	/**
	 * Only static constants are used, so the constructor is private and empty.
	 */
	private AWSAUTOSCALINGNOTIFICATIONCONF() {
	}

	/**
	 * Unlike AwsAutoScalingGroup, this table puts ACCOUNT_UID and TIME_MODIFIED at 2 and 3. That
	 * pushes JSON_DATA to 4 and GEN_ID to 5, against 2 and 3 in the group table. Indexes run 1 to
	 * 10 without gaps. Code that moves values between the two tables has to look up each index in
	 * its own class.
	 */
	public static final String TABLE = "AwsAutoScalingNotificationConf";

	/**
	 * Constant for column <code> UNIQUE_ID </code>
	 */
	public static final String UNIQUE_ID = "UNIQUE_ID";
	/**
	 * Index value of the column <code> UNIQUE_ID </code>
	 */
	public static final int UNIQUE_ID_IDX = 1;
	/**
	 * Constant for column <code> ACCOUNT_UID </code>
	 */
	public static final String ACCOUNT_UID = "ACCOUNT_UID";
	/**
	 * Index value of the column <code> ACCOUNT_UID </code>
	 */
	public static final int ACCOUNT_UID_IDX = 2;
	/**
	 * Constant for column <code> TIME_MODIFIED </code>
	 */
	public static final String TIME_MODIFIED = "TIME_MODIFIED";
	/**
	 * Index value of the column <code> TIME_MODIFIED </code>
	 */
	public static final int TIME_MODIFIED_IDX = 3;
	/**
	 * Constant for column <code> JSON_DATA </code>
	 */
	public static final String JSON_DATA = "JSON_DATA";
	/**
	 * Index value of the column <code> JSON_DATA </code>
	 */
	public static final int JSON_DATA_IDX = 4;
	/**
	 * Constant for column <code> GEN_ID </code>
	 */
	public static final String GEN_ID = "GEN_ID";
	/**
	 * Index value of the column <code> GEN_ID </code>
	 */
	public static final int GEN_ID_IDX = 5;
	/**
	 * Constant for column <code> OWNER_ID </code>
	 */
	public static final String OWNER_ID = "OWNER_ID";
	/**
	 * Index value of the column <code> OWNER_ID </code>
	 */
	public static final int OWNER_ID_IDX = 6;
	/**
	 * Constant for column <code> RESOURCE_ID </code>
	 */
	public static final String RESOURCE_ID = "RESOURCE_ID";
	/**
	 * Index value of the column <code> RESOURCE_ID </code>
	 */
	public static final int RESOURCE_ID_IDX = 7;
	/**
	 * Constant for column <code> NOTIFICATION_TYPE </code>
	 */
	public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
	/**
	 * Index value of the column <code> NOTIFICATION_TYPE </code>
	 */
	public static final int NOTIFICATION_TYPE_IDX = 8;
	/**
	 * Constant for column <code> TOPIC_ARN </code>
	 */
	public static final String TOPIC_ARN = "TOPIC_ARN";
	/**
	 * Index value of the column <code> TOPIC_ARN </code>
	 */
	public static final int TOPIC_ARN_IDX = 9;
	/**
	 * Constant for column <code> REGION_NAME </code>
	 */
	public static final String REGION_NAME = "REGION_NAME";
	/**
	 * Index value of the column <code> REGION_NAME </code>
	 */
	public static final int REGION_NAME_IDX = 10;
}
