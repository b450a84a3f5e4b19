package com.adventnet.adap;

/**
 * This class represents an <code> AwsBeanstalkEnvConfMapping </code> table.
 */
public final class AWSBEANSTALKENVCONFMAPPING {

	/**
	 * The private constructor stops this constants class from being instantiated.
	 */
	private AWSBEANSTALKENVCONFMAPPING() {
	}

	/**
	 * Three columns at 1 to 3. ENVIRONMENT_GEN_ID takes position 3. CONFIGSETTING_GEN_ID has the
	 * same name and index as in AwsBeanstalkConfOptMapping.
	 */
	public static final String TABLE = "AwsBeanstalkEnvConfMapping";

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
	 * Constant for column <code> ENVIRONMENT_GEN_ID </code>
	 */
	public static final String ENVIRONMENT_GEN_ID = "ENVIRONMENT_GEN_ID";
	/**
	 * Index value of the column <code> ENVIRONMENT_GEN_ID </code>
	 */
	public static final int ENVIRONMENT_GEN_ID_IDX = 3;
}
