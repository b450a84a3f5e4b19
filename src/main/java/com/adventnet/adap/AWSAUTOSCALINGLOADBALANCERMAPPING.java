package com.adventnet.adap;

/**
 * This class represents an <code> AwsAutoScalingLoadBalancerMapping </code>
 * table.
 */
public final class AWSAUTOSCALINGLOADBALANCERMAPPING {

	/**
	 * The private constructor keeps this constants holder from being instantiated.
	 */
	private AWSAUTOSCALINGLOADBALANCERMAPPING() {
	}

	/**
	 * ASG_GEN_ID and LB_GEN_ID are the only columns besides UNIQUE_ID, at positions 2 and 3.
	 */
	public static final String TABLE = "AwsAutoScalingLoadBalancerMapping";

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
	 * Constant for column <code> LB_GEN_ID </code>
	 */
	public static final String LB_GEN_ID = "LB_GEN_ID";
	/**
	 * Index value of the column <code> LB_GEN_ID </code>
	 */
	public static final int LB_GEN_ID_IDX = 3;
}
