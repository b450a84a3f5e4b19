/*
 * Holds the name of one table and the names of its twenty columns as string constants, each paired
 * with an int that gives the column's position, counted from 1. The class has no state and no
 * methods, and callers read the constants directly. Each column name and its _IDX value must
 * therefore stay in step with the table's layout.
 */
package com.adventnet.adap;

public final class GCPAPPSINFO {
	/**
	 * The constructor is private, so no code outside the class can create an instance, and every
	 * member is static.
	 */
	private GCPAPPSINFO() {
	}

	/**
	 * TABLE holds "GCPAppsInfo" in mixed case rather than the class name's upper case, and any
	 * lookup by table name must use this string exactly.
	 */
	public static final String TABLE = "GCPAppsInfo";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String PROJECT_ID = "PROJECT_ID";
	public static final int PROJECT_ID_IDX = 2;
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 3;
	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 4;
	public static final String REGION = "REGION";
	public static final int REGION_IDX = 5;
	public static final String CODE_BUCKET = "CODE_BUCKET";
	public static final int CODE_BUCKET_IDX = 6;
	public static final String DEFAULT_COOKIE_EXPIRATION = "DEFAULT_COOKIE_EXPIRATION";
	public static final int DEFAULT_COOKIE_EXPIRATION_IDX = 7;
	public static final String SERVING_STATUS = "SERVING_STATUS";
	public static final int SERVING_STATUS_IDX = 8;
	public static final String DEFAULT_HOST_NAME = "DEFAULT_HOST_NAME";
	public static final int DEFAULT_HOST_NAME_IDX = 9;
	public static final String DEFAULT_BUCKET = "DEFAULT_BUCKET";
	public static final int DEFAULT_BUCKET_IDX = 10;
	public static final String IAP_ENABLED = "IAP_ENABLED";
	public static final int IAP_ENABLED_IDX = 11;
	public static final String OAUTH2_CLIENT_ID = "OAUTH2_CLIENT_ID";
	public static final int OAUTH2_CLIENT_ID_IDX = 12;
	public static final String OAUTH2_CLIENT_SECRET = "OAUTH2_CLIENT_SECRET";
	public static final int OAUTH2_CLIENT_SECRET_IDX = 13;
	/**
	 * OAUTH2_CLIENT_SECRET_SHA256 at position 14 directly follows OAUTH2_CLIENT_SECRET at 13, so
	 * inserting a column between them would shift every later index by one.
	 */
	public static final String OAUTH2_CLIENT_SECRET_SHA256 = "OAUTH2_CLIENT_SECRET_SHA256";
	public static final int OAUTH2_CLIENT_SECRET_SHA256_IDX = 14;
	public static final String SERVICE_ACCOUNT = "SERVICE_ACCOUNT";
	public static final int SERVICE_ACCOUNT_IDX = 15;
	public static final String GCR_DOMAIN = "GCR_DOMAIN";
	public static final int GCR_DOMAIN_IDX = 16;
	public static final String DATABASE_DOMAIN = "DATABASE_DOMAIN";
	public static final int DATABASE_DOMAIN_IDX = 17;
	public static final String SPLIT_HEALTH_CHECKS = "SPLIT_HEALTH_CHECKS";
	public static final int SPLIT_HEALTH_CHECKS_IDX = 18;
	public static final String USE_CONTAINER_OPTIMISED_OS = "USE_CONTAINER_OPTIMISED_OS";
	public static final int USE_CONTAINER_OPTIMISED_OS_IDX = 19;
	/**
	 * JSON_DATA_IDX of 20 is the highest position and equals the number of columns declared, so
	 * positions run from 1 to 20 with no gaps.
	 */
	public static final String JSON_DATA = "JSON_DATA";
	public static final int JSON_DATA_IDX = 20;
}
