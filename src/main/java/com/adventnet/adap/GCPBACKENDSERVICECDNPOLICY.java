/*
 * Declares a table name and twenty-four column names as constants, each with an int position
 * counted from 1 in the order declared. Related columns share a prefix, such as the seven
 * CACHEKEYPOLICY_ columns at positions 6 through 12. Nothing here is computed, so the _IDX values
 * are correct only while they match the table's real column order.
 */
package com.adventnet.adap;

public final class GCPBACKENDSERVICECDNPOLICY {
	/**
	 * The constructor is private so the class is never instantiated, and every member is static.
	 */
	private GCPBACKENDSERVICECDNPOLICY() {
	}

	/**
	 * The table name uses "Gcp" in mixed case, unlike the upper-case class name, and must be
	 * passed exactly as written wherever a table is looked up by name.
	 */
	public static final String TABLE = "GcpBackendServiceCdnPolicy";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 2;
	public static final String PROJECT_ID = "PROJECT_ID";
	public static final int PROJECT_ID_IDX = 3;
	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 4;
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 5;
	/**
	 * The seven CACHEKEYPOLICY_ columns run contiguously from 6 to 12, and adding one in the
	 * middle would shift every index after it, up to and including BACKENDSERVICE_IDX.
	 */
	public static final String CACHEKEYPOLICY_INCLUDEHOST = "CACHEKEYPOLICY_INCLUDEHOST";
	public static final int CACHEKEYPOLICY_INCLUDEHOST_IDX = 6;
	public static final String CACHEKEYPOLICY_INCLUDEPROTOCOL = "CACHEKEYPOLICY_INCLUDEPROTOCOL";
	public static final int CACHEKEYPOLICY_INCLUDEPROTOCOL_IDX = 7;
	public static final String CACHEKEYPOLICY_INCLUDEQUERYSTRING = "CACHEKEYPOLICY_INCLUDEQUERYSTRING";
	public static final int CACHEKEYPOLICY_INCLUDEQUERYSTRING_IDX = 8;
	public static final String CACHEKEYPOLICY_QUERYSTRINGWHITELIST = "CACHEKEYPOLICY_QUERYSTRINGWHITELIST";
	public static final int CACHEKEYPOLICY_QUERYSTRINGWHITELIST_IDX = 9;
	public static final String CACHEKEYPOLICY_QUERYSTRINGBLACKLIST = "CACHEKEYPOLICY_QUERYSTRINGBLACKLIST";
	public static final int CACHEKEYPOLICY_QUERYSTRINGBLACKLIST_IDX = 10;
	public static final String CACHEKEYPOLICY_INCLUDEHTTPHEADERS = "CACHEKEYPOLICY_INCLUDEHTTPHEADERS";
	public static final int CACHEKEYPOLICY_INCLUDEHTTPHEADERS_IDX = 11;
	public static final String CACHEKEYPOLICY_INCLUDENAMEDCOOKIES = "CACHEKEYPOLICY_INCLUDENAMEDCOOKIES";
	public static final int CACHEKEYPOLICY_INCLUDENAMEDCOOKIES_IDX = 12;
	/**
	 * The two SIGNED_URL_ columns take positions 13 and 14, directly after the cache-key group.
	 */
	public static final String SIGNED_URL_KEYNAMES = "SIGNED_URL_KEYNAMES";
	public static final int SIGNED_URL_KEYNAMES_IDX = 13;
	public static final String SIGNED_URL_CACHE_MAX_AGE_SEC = "SIGNED_URL_CACHE_MAX_AGE_SEC";
	public static final int SIGNED_URL_CACHE_MAX_AGE_SEC_IDX = 14;
	public static final String REQUESTCOALESCING = "REQUESTCOALESCING";
	public static final int REQUESTCOALESCING_IDX = 15;
	public static final String CACHEMODE = "CACHEMODE";
	public static final int CACHEMODE_IDX = 16;
	public static final String DEFAULT_TTL = "DEFAULT_TTL";
	public static final int DEFAULT_TTL_IDX = 17;
	public static final String MAX_TTL = "MAX_TTL";
	public static final int MAX_TTL_IDX = 18;
	public static final String CLIENT_TTL = "CLIENT_TTL";
	public static final int CLIENT_TTL_IDX = 19;
	public static final String NEGATIVE_CACHING = "NEGATIVE_CACHING";
	public static final int NEGATIVE_CACHING_IDX = 20;
	public static final String NEGATIVE_CACHING_POLICY = "NEGATIVE_CACHING_POLICY";
	public static final int NEGATIVE_CACHING_POLICY_IDX = 21;
	/**
	 * SERVEWHITESTALE is used as it stands, and its string value matches the constant name
	 * exactly.
	 */
	public static final String SERVEWHITESTALE = "SERVEWHITESTALE";
	public static final int SERVEWHITESTALE_IDX = 22;
	public static final String BYPASS_CACHE_ON_REQUESTHEADER = "BYPASS_CACHE_ON_REQUESTHEADER";
	public static final int BYPASS_CACHE_ON_REQUESTHEADER_IDX = 23;
	/**
	 * BACKENDSERVICE_IDX of 24 is the last position and equals the number of columns declared, so
	 * positions 1 to 24 are used with no gaps.
	 */
	public static final String BACKENDSERVICE = "BACKENDSERVICE";
	public static final int BACKENDSERVICE_IDX = 24;
}
