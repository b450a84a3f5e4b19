package com.adventnet.adap;

/**
 * This class represents an <code> AwsBeanstalkEnvironments </code> table.
 */
public final class AWSBEANSTALKENVIRONMENTS {

	/**
	 * Holds constants only. The private constructor means no instance is ever created.
	 */
	private AWSBEANSTALKENVIRONMENTS() {
	}

	/**
	 * Indexes run 1 to 18, the longest list among the Beanstalk tables here. GEN_ID is at 2, and
	 * JSON_DATA comes last at 18, after REGION_NAME at 16 and OWNER_ID at 17. HEALTH (8) and
	 * HEALTH_STATUS (9) are distinct columns, as are ENDPOINT_URL (14) and CNAME_URL (15). Adding
	 * a column before JSON_DATA shifts its index.
	 */
	public static final String TABLE = "AwsBeanstalkEnvironments";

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
	 * Constant for column <code> PLATFORM_ARN </code>
	 */
	public static final String PLATFORM_ARN = "PLATFORM_ARN";
	/**
	 * Index value of the column <code> PLATFORM_ARN </code>
	 */
	public static final int PLATFORM_ARN_IDX = 5;
	/**
	 * Constant for column <code> STATUS </code>
	 */
	public static final String STATUS = "STATUS";
	/**
	 * Index value of the column <code> STATUS </code>
	 */
	public static final int STATUS_IDX = 6;
	/**
	 * Constant for column <code> APPLICATION_NAME </code>
	 */
	public static final String APPLICATION_NAME = "APPLICATION_NAME";
	/**
	 * Index value of the column <code> APPLICATION_NAME </code>
	 */
	public static final int APPLICATION_NAME_IDX = 7;
	/**
	 * Constant for column <code> HEALTH </code>
	 */
	public static final String HEALTH = "HEALTH";
	/**
	 * Index value of the column <code> HEALTH </code>
	 */
	public static final int HEALTH_IDX = 8;
	/**
	 * Constant for column <code> HEALTH_STATUS </code>
	 */
	public static final String HEALTH_STATUS = "HEALTH_STATUS";
	/**
	 * Index value of the column <code> HEALTH_STATUS </code>
	 */
	public static final int HEALTH_STATUS_IDX = 9;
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
	 * Constant for column <code> VERSION_NAME </code>
	 */
	public static final String VERSION_NAME = "VERSION_NAME";
	/**
	 * Index value of the column <code> VERSION_NAME </code>
	 */
	public static final int VERSION_NAME_IDX = 12;
	/**
	 * Constant for column <code> LAST_UPDATED_ON </code>
	 */
	public static final String LAST_UPDATED_ON = "LAST_UPDATED_ON";
	/**
	 * Index value of the column <code> LAST_UPDATED_ON </code>
	 */
	public static final int LAST_UPDATED_ON_IDX = 13;
	/**
	 * Constant for column <code> ENDPOINT_URL </code>
	 */
	public static final String ENDPOINT_URL = "ENDPOINT_URL";
	/**
	 * Index value of the column <code> ENDPOINT_URL </code>
	 */
	public static final int ENDPOINT_URL_IDX = 14;
	/**
	 * Constant for column <code> CNAME_URL </code>
	 */
	public static final String CNAME_URL = "CNAME_URL";
	/**
	 * Index value of the column <code> CNAME_URL </code>
	 */
	public static final int CNAME_URL_IDX = 15;
	/**
	 * Constant for column <code> REGION_NAME </code>
	 */
	public static final String REGION_NAME = "REGION_NAME";
	/**
	 * Index value of the column <code> REGION_NAME </code>
	 */
	public static final int REGION_NAME_IDX = 16;
	/**
	 * Constant for column <code> OWNER_ID </code>
	 */
	public static final String OWNER_ID = "OWNER_ID";
	/**
	 * Index value of the column <code> OWNER_ID </code>
	 */
	public static final int OWNER_ID_IDX = 17;
	/**
	 * Constant for column <code> JSON_DATA </code>
	 */
	public static final String JSON_DATA = "JSON_DATA";
	/**
	 * Index value of the column <code> JSON_DATA </code>
	 */
	public static final int JSON_DATA_IDX = 18;
}
