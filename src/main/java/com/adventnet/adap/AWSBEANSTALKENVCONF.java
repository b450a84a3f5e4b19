package com.adventnet.adap;

/**
 * This class represents an <code> AwsBeanstalkEnvConf </code> table.
 */
public final class AWSBEANSTALKENVCONF {

	/**
	 * Never instantiated. The private constructor leaves only the static constants usable.
	 */
	private AWSBEANSTALKENVCONF() {
	}

	/**
	 * Indexes run 1 to 14. ACCOUNT_UID and TIME_MODIFIED sit at 2 and 3, as in
	 * AwsAvailabilityZone, but GEN_ID is at 12 rather than near the start. LAST_UPDATED_ON (5) and
	 * TIME_MODIFIED (3) are two separate columns. TIER_NAME and TIER_TYPE sit at 10 and 11, the
	 * same positions they take in AwsBeanstalkEnvironments.
	 */
	public static final String TABLE = "AwsBeanstalkEnvConf";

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
	 * Constant for column <code> LAST_UPDATED_ON </code>
	 */
	public static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";
	/**
	 * Index value of the column <code> LAST_UPDATED_ON </code>
	 */
	public static final int LAST_UPDATED_ON_IDX = 5;
	/**
	 * Constant for column <code> DEPLOYMENT_STATUS </code>
	 */
	public static final String DEPLOYMENT_STATUS = "DEPLOYMENT_STATUS";
	/**
	 * Index value of the column <code> DEPLOYMENT_STATUS </code>
	 */
	public static final int DEPLOYMENT_STATUS_IDX = 6;
	/**
	 * Constant for column <code> PLATFORM_ARN </code>
	 */
	public static final String PLATFORM_ARN = "PLATFORM_ARN";
	/**
	 * Index value of the column <code> PLATFORM_ARN </code>
	 */
	public static final int PLATFORM_ARN_IDX = 7;
	/**
	 * Constant for column <code> RESOURCE_ID </code>
	 */
	public static final String RESOURCE_ID = "RESOURCE_ID";
	/**
	 * Index value of the column <code> RESOURCE_ID </code>
	 */
	public static final int RESOURCE_ID_IDX = 8;
	/**
	 * Constant for column <code> APPLICATION_NAME </code>
	 */
	public static final String APPLICATION_NAME = "APPLICATION_NAME";
	/**
	 * Index value of the column <code> APPLICATION_NAME </code>
	 */
	public static final int APPLICATION_NAME_IDX = 9;
	/**
	 * Constant for column <code> TIER_NAME </code>
	 */
	public static final String TIER_NAME = "TIER_NAME";
	/**
	 * Index value of the column <code> TIER_NAME </code>
	 */
	public static final int TIER_NAME_IDX = 10;
	/**
	 * Constant for column <code> TIER_TYPE </code>
	 */
	public static final String TIER_TYPE = "TIER_TYPE";
	/**
	 * Index value of the column <code> TIER_TYPE </code>
	 */
	public static final int TIER_TYPE_IDX = 11;
	/**
	 * Constant for column <code> GEN_ID </code>
	 */
	public static final String GEN_ID = "GEN_ID";
	/**
	 * Index value of the column <code> GEN_ID </code>
	 */
	public static final int GEN_ID_IDX = 12;
	/**
	 * Constant for column <code> REGION_NAME </code>
	 */
	public static final String REGION_NAME = "REGION_NAME";
	/**
	 * Index value of the column <code> REGION_NAME </code>
	 */
	public static final int REGION_NAME_IDX = 13;
	/**
	 * Constant for column <code> OWNER_ID </code>
	 */
	public static final String OWNER_ID = "OWNER_ID";
	/**
	 * Index value of the column <code> OWNER_ID </code>
	 */
	public static final int OWNER_ID_IDX = 14;
}
