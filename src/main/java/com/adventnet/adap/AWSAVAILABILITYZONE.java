package com.adventnet.adap;

/**
 * This class represents an <code> AwsAvailabilityZone </code> table.
 */
public final class AWSAVAILABILITYZONE {

	/**
	 * Holds constants only. The private constructor blocks instantiation.
	 */
	private AWSAVAILABILITYZONE() {
	}

	/**
	 * Indexes run 1 to 12. Here the columns common to other tables come last: REGION_NAME 9,
	 * OWNER_ID 10, JSON_DATA 11 and GEN_ID 12. ZONE_NAME, ZONE_ID, ZONE_STATE, OPT_IN_STATUS and
	 * ZONE_TYPE fill 4 to 8. ZONE_NAME and ZONE_ID are separate columns, so a lookup has to pick
	 * one of them explicitly.
	 */
	public static final String TABLE = "AwsAvailabilityZone";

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
	 * Constant for column <code> ZONE_NAME </code>
	 */
	public static final String ZONE_NAME = "ZONE_NAME";
	/**
	 * Index value of the column <code> ZONE_NAME </code>
	 */
	public static final int ZONE_NAME_IDX = 4;
	/**
	 * Constant for column <code> ZONE_ID </code>
	 */
	public static final String ZONE_ID = "ZONE_ID";
	/**
	 * Index value of the column <code> ZONE_ID </code>
	 */
	public static final int ZONE_ID_IDX = 5;
	/**
	 * Constant for column <code> ZONE_STATE </code>
	 */
	public static final String ZONE_STATE = "ZONE_STATE";
	/**
	 * Index value of the column <code> ZONE_STATE </code>
	 */
	public static final int ZONE_STATE_IDX = 6;
	/**
	 * Constant for column <code> OPT_IN_STATUS </code>
	 */
	public static final String OPT_IN_STATUS = "OPT_IN_STATUS";
	/**
	 * Index value of the column <code> OPT_IN_STATUS </code>
	 */
	public static final int OPT_IN_STATUS_IDX = 7;
	/**
	 * Constant for column <code> ZONE_TYPE </code>
	 */
	public static final String ZONE_TYPE = "ZONE_TYPE";
	/**
	 * Index value of the column <code> ZONE_TYPE </code>
	 */
	public static final int ZONE_TYPE_IDX = 8;
	/**
	 * Constant for column <code> REGION_NAME </code>
	 */
	public static final String REGION_NAME = "REGION_NAME";
	/**
	 * Index value of the column <code> REGION_NAME </code>
	 */
	public static final int REGION_NAME_IDX = 9;
	/**
	 * Constant for column <code> OWNER_ID </code>
	 */
	public static final String OWNER_ID = "OWNER_ID";
	/**
	 * Index value of the column <code> OWNER_ID </code>
	 */
	public static final int OWNER_ID_IDX = 10;
	/**
	 * Constant for column <code> JSON_DATA </code>
	 */
	public static final String JSON_DATA = "JSON_DATA";
	/**
	 * Index value of the column <code> JSON_DATA </code>
	 */
	public static final int JSON_DATA_IDX = 11;
	/**
	 * Constant for column <code> GEN_ID </code>
	 */
	public static final String GEN_ID = "GEN_ID";
	/**
	 * Index value of the column <code> GEN_ID </code>
	 */
	public static final int GEN_ID_IDX = 12;
}
