package com.adventnet.adap;

/**
 * This class represents an <code> AwsAutoScalingGroup </code> table.
 */
public final class AWSAUTOSCALINGGROUP {

	/**
	 * The private, empty constructor means no instance is ever made. Callers read only the static
	 * constants, and the final modifier stops a subclass from getting round that.
	 */
	private AWSAUTOSCALINGGROUP() {
	}

	/**
	 * The table name is mixed case while every column name is upper case, so the two are not
	 * interchangeable. Column indexes run from 1 to 21 with no gaps, in declaration order, ending
	 * with REGION_NAME at 21. Inserting a constant in the middle means renumbering every later
	 * index. An index for a common name such as STATUS or JSON_DATA belongs to this table only.
	 * STATUS is 17 here but 6 in AwsBeanstalkEnvironments, so code must not reuse it across
	 * tables.
	 */
	public static final String TABLE = "AwsAutoScalingGroup";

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
	 * Constant for column <code> ARN_CUSTOM </code>
	 */
	public static final String ARN_CUSTOM = "ARN_CUSTOM";
	/**
	 * Index value of the column <code> ARN_CUSTOM </code>
	 */
	public static final int ARN_CUSTOM_IDX = 7;
	/**
	 * Constant for column <code> AVAILABILITY_ZONE </code>
	 */
	public static final String AVAILABILITY_ZONE = "AVAILABILITY_ZONE";
	/**
	 * Index value of the column <code> AVAILABILITY_ZONE </code>
	 */
	public static final int AVAILABILITY_ZONE_IDX = 8;
	/**
	 * Constant for column <code> MULTI_AZ </code>
	 */
	public static final String MULTI_AZ = "MULTI_AZ";
	/**
	 * Index value of the column <code> MULTI_AZ </code>
	 */
	public static final int MULTI_AZ_IDX = 9;
	/**
	 * Constant for column <code> COOLDOWN_TIME </code>
	 */
	public static final String COOLDOWN_TIME = "COOLDOWN_TIME";
	/**
	 * Index value of the column <code> COOLDOWN_TIME </code>
	 */
	public static final int COOLDOWN_TIME_IDX = 10;
	/**
	 * Constant for column <code> HEALTH_CHECK_TYPE </code>
	 */
	public static final String HEALTH_CHECK_TYPE = "HEALTH_CHECK_TYPE";
	/**
	 * Index value of the column <code> HEALTH_CHECK_TYPE </code>
	 */
	public static final int HEALTH_CHECK_TYPE_IDX = 11;
	/**
	 * Constant for column <code> INSTANCE </code>
	 */
	public static final String INSTANCE = "INSTANCE";
	/**
	 * Index value of the column <code> INSTANCE </code>
	 */
	public static final int INSTANCE_IDX = 12;
	/**
	 * Constant for column <code> LAUNCH_CONFIG_NAME </code>
	 */
	public static final String LAUNCH_CONFIG_NAME = "LAUNCH_CONFIG_NAME";
	/**
	 * Index value of the column <code> LAUNCH_CONFIG_NAME </code>
	 */
	public static final int LAUNCH_CONFIG_NAME_IDX = 13;
	/**
	 * Constant for column <code> LAUNCH_TEMPLATE_NAME </code>
	 */
	public static final String LAUNCH_TEMPLATE_NAME = "LAUNCH_TEMPLATE_NAME";
	/**
	 * Index value of the column <code> LAUNCH_TEMPLATE_NAME </code>
	 */
	public static final int LAUNCH_TEMPLATE_NAME_IDX = 14;
	/**
	 * Constant for column <code> LOAD_BALANCER </code>
	 */
	public static final String LOAD_BALANCER = "LOAD_BALANCER";
	/**
	 * Index value of the column <code> LOAD_BALANCER </code>
	 */
	public static final int LOAD_BALANCER_IDX = 15;
	/**
	 * Constant for column <code> MAX_LIFETIME </code>
	 */
	public static final String MAX_LIFETIME = "MAX_LIFETIME";
	/**
	 * Index value of the column <code> MAX_LIFETIME </code>
	 */
	public static final int MAX_LIFETIME_IDX = 16;
	/**
	 * Constant for column <code> STATUS </code>
	 */
	public static final String STATUS = "STATUS";
	/**
	 * Index value of the column <code> STATUS </code>
	 */
	public static final int STATUS_IDX = 17;
	/**
	 * Constant for column <code> TAG_SET </code>
	 */
	public static final String TAG_SET = "TAG_SET";
	/**
	 * Index value of the column <code> TAG_SET </code>
	 */
	public static final int TAG_SET_IDX = 18;
	/**
	 * Constant for column <code> TAG_KEY </code>
	 */
	public static final String TAG_KEY = "TAG_KEY";
	/**
	 * Index value of the column <code> TAG_KEY </code>
	 */
	public static final int TAG_KEY_IDX = 19;
	/**
	 * Constant for column <code> SUSPENDED_PROCESS </code>
	 */
	public static final String SUSPENDED_PROCESS = "SUSPENDED_PROCESS";
	/**
	 * Index value of the column <code> SUSPENDED_PROCESS </code>
	 */
	public static final int SUSPENDED_PROCESS_IDX = 20;
	/**
	 * Constant for column <code> REGION_NAME </code>
	 */
	public static final String REGION_NAME = "REGION_NAME";
	/**
	 * Index value of the column <code> REGION_NAME </code>
	 */
	public static final int REGION_NAME_IDX = 21;
}
