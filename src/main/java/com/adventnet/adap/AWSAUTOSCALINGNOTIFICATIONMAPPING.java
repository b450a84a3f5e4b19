package com.adventnet.adap;

/**
 * This class represents an <code> AwsAutoScalingNotificationMapping </code>
 * table.
 */
public final class AWSAUTOSCALINGNOTIFICATIONMAPPING {

	/**
	 * No instance is ever created. The constructor is private.
	 */
	private AWSAUTOSCALINGNOTIFICATIONMAPPING() {
	}

	/**
	 * The order differs from the other auto scaling mapping classes. NOTIFICATION_GEN_ID takes
	 * position 2 and ASG_GEN_ID moves to 3.
	 */
	public static final String TABLE = "AwsAutoScalingNotificationMapping";

	/**
	 * Constant for column <code> UNIQUE_ID </code>
	 */
	public static final String UNIQUE_ID = "UNIQUE_ID";
	/**
	 * Index value of the column <code> UNIQUE_ID </code>
	 */
	public static final int UNIQUE_ID_IDX = 1;
	/**
	 * Constant for column <code> NOTIFICATION_GEN_ID </code>
	 */
	public static final String NOTIFICATION_GEN_ID = "NOTIFICATION_GEN_ID";
	/**
	 * Index value of the column <code> NOTIFICATION_GEN_ID </code>
	 */
	public static final int NOTIFICATION_GEN_ID_IDX = 2;
	/**
	 * Constant for column <code> ASG_GEN_ID </code>
	 */
	public static final String ASG_GEN_ID = "ASG_GEN_ID";
	/**
	 * Index value of the column <code> ASG_GEN_ID </code>
	 */
	public static final int ASG_GEN_ID_IDX = 3;
}
