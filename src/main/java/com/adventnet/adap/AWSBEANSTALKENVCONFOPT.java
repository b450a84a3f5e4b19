package com.adventnet.adap;

/**
 * This class represents an <code> AwsBeanstalkEnvConfOpt </code> table.
 */
public final class AWSBEANSTALKENVCONFOPT {

	/**
	 * Only static members are meant to be used. The constructor is private and empty.
	 */
	private AWSBEANSTALKENVCONFOPT() {
	}

	/**
	 * Indexes run 1 to 8, with GEN_ID last. This table has no OWNER_ID, REGION_NAME or JSON_DATA
	 * column. RESOURCE_NAME at 5 sits between NAMESPACE at 4 and OPTION_NAME at 6.
	 */
	public static final String TABLE = "AwsBeanstalkEnvConfOpt";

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
	 * Constant for column <code> NAMESPACE </code>
	 */
	public static final String NAMESPACE = "NAMESPACE";
	/**
	 * Index value of the column <code> NAMESPACE </code>
	 */
	public static final int NAMESPACE_IDX = 4;
	/**
	 * Constant for column <code> RESOURCE_NAME </code>
	 */
	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	/**
	 * Index value of the column <code> RESOURCE_NAME </code>
	 */
	public static final int RESOURCE_NAME_IDX = 5;
	/**
	 * Constant for column <code> OPTION_NAME </code>
	 */
	public static final String OPTION_NAME = "OPTION_NAME";
	/**
	 * Index value of the column <code> OPTION_NAME </code>
	 */
	public static final int OPTION_NAME_IDX = 6;
	/**
	 * Constant for column <code> VALUE </code>
	 */
	public static final String VALUE = "VALUE";
	/**
	 * Index value of the column <code> VALUE </code>
	 */
	public static final int VALUE_IDX = 7;
	/**
	 * Constant for column <code> GEN_ID </code>
	 */
	public static final String GEN_ID = "GEN_ID";
	/**
	 * Index value of the column <code> GEN_ID </code>
	 */
	public static final int GEN_ID_IDX = 8;
}
