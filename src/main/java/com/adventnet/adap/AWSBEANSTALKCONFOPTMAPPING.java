package com.adventnet.adap;

/**
 * This class represents an <code> AwsBeanstalkConfOptMapping </code> table.
 */
public final class AWSBEANSTALKCONFOPTMAPPING {

	/**
	 * Constants only. The constructor is private so no instance can be made.
	 */
	private AWSBEANSTALKCONFOPTMAPPING() {
	}

	/**
	 * Three columns at 1 to 3. CONFIGSETTING_GEN_ID is at 2 here, as it is in
	 * AwsBeanstalkEnvConfMapping, with the other GEN_ID column at 3.
	 */
	public static final String TABLE = "AwsBeanstalkConfOptMapping";

	/**
	 * Constant for column <code> UNIQUE_ID </code>
	 */
	public static final String UNIQUE_ID = "UNIQUE_ID";
	/**
	 * Index value of the column <code> UNIQUE_ID </code>
	 */
	public static final int UNIQUE_ID_IDX = 1;
	/**
	 * Constant for column <code> CONFIGSETTING_GEN_ID </code>
	 */
	public static final String CONFIGSETTING_GEN_ID = "CONFIGSETTING_GEN_ID";
	/**
	 * Index value of the column <code> CONFIGSETTING_GEN_ID </code>
	 */
	public static final int CONFIGSETTING_GEN_ID_IDX = 2;
	/**
	 * Constant for column <code> OPTIONSETTING_GEN_ID </code>
	 */
	public static final String OPTIONSETTING_GEN_ID = "OPTIONSETTING_GEN_ID";
	/**
	 * Index value of the column <code> OPTIONSETTING_GEN_ID </code>
	 */
	public static final int OPTIONSETTING_GEN_ID_IDX = 3;
}
