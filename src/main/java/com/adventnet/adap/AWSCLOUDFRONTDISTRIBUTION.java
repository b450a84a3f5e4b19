/*
 * Holds compile-time constants for one table: its name, then 23 column names, each paired with an
 * int index. The indexes run from 1 to 23 in declaration order with no gaps, so each name and its
 * index sit side by side. Nothing here runs at run time; the class only gathers these literals in
 * one place.
 */
package com.adventnet.adap;

public final class AWSCLOUDFRONTDISTRIBUTION
{
	/**
	 * With this private constructor and the final modifier, the class can be neither instantiated
	 * nor extended, and all members are static.
	 */
	private AWSCLOUDFRONTDISTRIBUTION()
	{
	}
	/**
	 * Only the table name is in mixed case; every column string equals the name of its own
	 * constant.
	 */
	public static final String TABLE = "AwsCloudFrontDistribution";
	
	//Columns of the table
	public static final String UNIQUE_ID = "UNIQUE_ID";
	/**
	 * Because these static final fields have constant initialisers, Java inlines them into the
	 * classes that use them, so a changed value only takes effect once those classes are
	 * recompiled.
	 */
	public static final int UNIQUE_ID_IDX = 1;
	
	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 2;
	
	public static final String FIELD_LEVEL_ENCRYPTION_ID = "FIELD_LEVEL_ENCRYPTION_ID";
	public static final int FIELD_LEVEL_ENCRYPTION_ID_IDX = 3;
	
	public static final String VIEWER_PROTOCOL_POLICY = "VIEWER_PROTOCOL_POLICY";
	public static final int VIEWER_PROTOCOL_POLICY_IDX = 4;
	
	public static final String LOGGING_ENABLED = "LOGGING_ENABLED";
	public static final int LOGGING_ENABLED_IDX = 5;
	
	public static final String DOMAIN_NAME = "DOMAIN_NAME";
	public static final int DOMAIN_NAME_IDX = 6;

	public static final String CLOUD_FRONT_DEFAULT_CERTIFICATE = "CLOUD_FRONT_DEFAULT_CERTIFICATE";
	public static final int CLOUD_FRONT_DEFAULT_CERTIFICATE_IDX = 7;
	
	public static final String MINIMUM_PROTOCOL_VERSION = "MINIMUM_PROTOCOL_VERSION";
	public static final int MINIMUM_PROTOCOL_VERSION_IDX = 8;
	
	public static final String DEFAULT_ROOT_OBJECT = "DEFAULT_ROOT_OBJECT";
	public static final int DEFAULT_ROOT_OBJECT_IDX = 9;
	
	public static final String CERTIFICATE_SOURCE = "CERTIFICATE_SOURCE";
	public static final int CERTIFICATE_SOURCE_IDX = 10;
	
	public static final String WEB_ACL_ID = "WEB_ACL_ID";
	public static final int WEB_ACL_ID_IDX = 11;

	public static final String COMPRESS = "COMPRESS";
	public static final int COMPRESS_IDX = 12;
	
	public static final String ORIGIN_QUANTITY = "ORIGIN_QUANTITY";
	public static final int ORIGIN_QUANTITY_IDX = 13;
	
	public static final String SSL_PROTOCOL = "SSL_PROTOCOL";
	public static final int SSL_PROTOCOL_IDX = 14;
	
	public static final String ORIGIN_ACCESS_IDENTITY = "ORIGIN_ACCESS_IDENTITY";
	public static final int ORIGIN_ACCESS_IDENTITY_IDX = 15;
	
	public static final String ORIGIN_PROTOCOL_POLICY = "ORIGIN_PROTOCOL_POLICY";
	public static final int ORIGIN_PROTOCOL_POLICY_IDX = 16;
	
	public static final String RESTRICTION_TYPE = "RESTRICTION_TYPE";
	public static final int RESTRICTION_TYPE_IDX = 17;
	
	public static final String RESTRICTED_LOCATION = "RESTRICTED_LOCATION";
	public static final int RESTRICTED_LOCATION_IDX = 18;
	
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 19;
	
	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 20;
	
	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 21;
	
	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 22;
	
	public static final String JSON_DATA = "JSON_DATA";
	/**
	 * JSON_DATA closes the run at 23; a column appended after it takes 24.
	 */
	public static final int JSON_DATA_IDX = 23;
}
