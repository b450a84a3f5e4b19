package com.adventnet.adap;

/**
 * This class represents an <code> AwsAutoScalingGroupConfMapping </code>
 * table.
 */
public final class AWSAUTOSCALINGGROUPCONFMAPPING {

	/**
	 * Constants only. The private constructor stops any instance being created.
	 */
	private AWSAUTOSCALINGGROUPCONFMAPPING() {
	}

	/**
	 * Three columns, indexed 1 to 3. ASG_GEN_ID is at 2 here but at 3 in
	 * AwsAutoScalingNotificationMapping, so positions are not shared between mapping classes.
	 */
	public static final String TABLE = "AwsAutoScalingGroupConfMapping";

	/**
	 * Constant for column <code> UNIQUE_ID </code>
	 */
	public static final String UNIQUE_ID = "UNIQUE_ID";
	/**
	 * Index value of the column <code> UNIQUE_ID </code>
	 */
	public static final int UNIQUE_ID_IDX = 1;
	/**
	 * Constant for column <code> ASG_GEN_ID </code>
	 */
	public static final String ASG_GEN_ID = "ASG_GEN_ID";
	/**
	 * Index value of the column <code> ASG_GEN_ID </code>
	 */
	public static final int ASG_GEN_ID_IDX = 2;
	/**
	 * Constant for column <code> CONFIG_NAME </code>
	 */
	public static final String CONFIG_NAME = "CONFIG_NAME";
	/**
	 * Index value of the column <code> CONFIG_NAME </code>
	 */
	public static final int CONFIG_NAME_IDX = 3;
}
