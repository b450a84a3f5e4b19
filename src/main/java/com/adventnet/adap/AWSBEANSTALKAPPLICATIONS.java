package com.adventnet.adap;

/**
 * This class represents an <code> AwsBeanstalkApplications </code> table.
 */
public final class AWSBEANSTALKAPPLICATIONS {

	/**
	 * The private constructor keeps this holder of static constants from being instantiated.
	 */
	private AWSBEANSTALKAPPLICATIONS() {
	}

	/**
	 * Indexes run 1 to 15. There is no ACCOUNT_UID or TIME_MODIFIED column. GEN_ID sits at 2 and
	 * RESOURCE_NAME at 3, ahead of RESOURCE_ID at 4, the reverse of the order in the auto scaling
	 * tables. The age settings take 8 to 10 (MAX_AGE_ENABLED, MAX_AGE, DELETE_AFTER_MAX_AGE) and
	 * the count settings take 11 to 13 (MAX_COUNT_ENABLED, MAX_COUNT, DELETE_OLDER_VERSION).
	 * REGION_NAME and OWNER_ID close the list at 14 and 15.
	 */
	public static final String TABLE = "AwsBeanstalkApplications";

	/**
	 * Constant for column <code> UNIQUE_ID </code>
	 */
	public static final String UNIQUE_ID = "UNIQUE_ID";
	/**
	 * Index value of the column <code> UNIQUE_ID </code>
	 */
	public static final int UNIQUE_ID_IDX = 1;
	/**
	 * Constant for column <code> GEN_ID </code>
	 */
	public static final String GEN_ID = "GEN_ID";
	/**
	 * Index value of the column <code> GEN_ID </code>
	 */
	public static final int GEN_ID_IDX = 2;
	/**
	 * Constant for column <code> RESOURCE_NAME </code>
	 */
	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	/**
	 * Index value of the column <code> RESOURCE_NAME </code>
	 */
	public static final int RESOURCE_NAME_IDX = 3;
	/**
	 * Constant for column <code> RESOURCE_ID </code>
	 */
	public static final String RESOURCE_ID = "RESOURCE_ID";
	/**
	 * Index value of the column <code> RESOURCE_ID </code>
	 */
	public static final int RESOURCE_ID_IDX = 4;
	/**
	 * Constant for column <code> JSON_DATA </code>
	 */
	public static final String JSON_DATA = "JSON_DATA";
	/**
	 * Index value of the column <code> JSON_DATA </code>
	 */
	public static final int JSON_DATA_IDX = 5;
	/**
	 * Constant for column <code> LAST_UPDATED_ON </code>
	 */
	public static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";
	/**
	 * Index value of the column <code> LAST_UPDATED_ON </code>
	 */
	public static final int LAST_UPDATED_ON_IDX = 6;
	/**
	 * Constant for column <code> TEMPLATE_NAME </code>
	 */
	public static final String TEMPLATE_NAME = "TEMPLATE_NAME";
	/**
	 * Index value of the column <code> TEMPLATE_NAME </code>
	 */
	public static final int TEMPLATE_NAME_IDX = 7;
	/**
	 * Constant for column <code> MAX_AGE_ENABLED </code>
	 */
	public static final String MAX_AGE_ENABLED = "MAX_AGE_ENABLED";
	/**
	 * Index value of the column <code> MAX_AGE_ENABLED </code>
	 */
	public static final int MAX_AGE_ENABLED_IDX = 8;
	/**
	 * Constant for column <code> MAX_AGE </code>
	 */
	public static final String MAX_AGE = "MAX_AGE";
	/**
	 * Index value of the column <code> MAX_AGE </code>
	 */
	public static final int MAX_AGE_IDX = 9;
	/**
	 * Constant for column <code> DELETE_AFTER_MAX_AGE </code>
	 */
	public static final String DELETE_AFTER_MAX_AGE = "DELETE_AFTER_MAX_AGE";
	/**
	 * Index value of the column <code> DELETE_AFTER_MAX_AGE </code>
	 */
	public static final int DELETE_AFTER_MAX_AGE_IDX = 10;
	/**
	 * Constant for column <code> MAX_COUNT_ENABLED </code>
	 */
	public static final String MAX_COUNT_ENABLED = "MAX_COUNT_ENABLED";
	/**
	 * Index value of the column <code> MAX_COUNT_ENABLED </code>
	 */
	public static final int MAX_COUNT_ENABLED_IDX = 11;
	/**
	 * Constant for column <code> MAX_COUNT </code>
	 */
	public static final String MAX_COUNT = "MAX_COUNT";
	/**
	 * Index value of the column <code> MAX_COUNT </code>
	 */
	public static final int MAX_COUNT_IDX = 12;
	/**
	 * Constant for column <code> DELETE_OLDER_VERSION </code>
	 */
	public static final String DELETE_OLDER_VERSION = "DELETE_OLDER_VERSION";
	/**
	 * Index value of the column <code> DELETE_OLDER_VERSION </code>
	 */
	public static final int DELETE_OLDER_VERSION_IDX = 13;
	/**
	 * Constant for column <code> REGION_NAME </code>
	 */
	public static final String REGION_NAME = "REGION_NAME";
	/**
	 * Index value of the column <code> REGION_NAME </code>
	 */
	public static final int REGION_NAME_IDX = 14;
	/**
	 * Constant for column <code> OWNER_ID </code>
	 */
	public static final String OWNER_ID = "OWNER_ID";
	/**
	 * Index value of the column <code> OWNER_ID </code>
	 */
	public static final int OWNER_ID_IDX = 15;
}
