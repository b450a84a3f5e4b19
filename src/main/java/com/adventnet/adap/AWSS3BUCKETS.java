/*
 * Names the AwsS3Buckets table and its twenty-five columns as string constants, each paired with
 * an int constant giving its 1-based position. Positions follow declaration order with no gaps,
 * from UNIQUE_ID at 1 to OWNERSHIP_CONTROLS at 25. Every field is a static final compile-time
 * constant, so Java copies the value into each class that reads it. After any rename or
 * reordering, every such class must be rebuilt, or it will keep using the old name or position.
 */
package com.adventnet.adap;

/**
This class is used as an interface to the TABLE AwsS3Buckets
*/
public final class AWSS3BUCKETS
{
	/**
	 * The constructor is private, so the class cannot be instantiated and serves only as a
	 * namespace.
	 */
	private AWSS3BUCKETS()
	{
	}

	public static final String TABLE = "AwsS3Buckets";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 2;
	public static final String OWNER_NAME = "OWNER_NAME";
	public static final int OWNER_NAME_IDX = 3;
	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 4;
	/**
	 * RESOURCE_ID is at 5 here but at 3 in AWSS3ACCOUNTCONFIGURATION. Reading column 5 of an
	 * account configuration row would return REGION_NAME instead.
	 */
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 5;
	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 6;
	public static final String CREATION_DATE = "CREATION_DATE";
	public static final int CREATION_DATE_IDX = 7;
	public static final String JSON_DATA = "JSON_DATA";
	public static final int JSON_DATA_IDX = 8;
	/**
	 * BLOCK_ACL through PUBLIC_ACCESS_BLOCK_ENABLED take positions 9 to 13 in this table, while
	 * the same five names sit at 7 to 11 in AWSS3ACCOUNTCONFIGURATION.
	 */
	public static final String BLOCK_ACL = "BLOCK_ACL";
	public static final int BLOCK_ACL_IDX = 9;
	public static final String IGNORE_ACL = "IGNORE_ACL";
	public static final int IGNORE_ACL_IDX = 10;
	public static final String BLOCK_POLICY = "BLOCK_POLICY";
	public static final int BLOCK_POLICY_IDX = 11;
	public static final String RESTRICT_PUBLIC_BUCKETS = "RESTRICT_PUBLIC_BUCKETS";
	public static final int RESTRICT_PUBLIC_BUCKETS_IDX = 12;
	public static final String PUBLIC_ACCESS_BLOCK_ENABLED = "PUBLIC_ACCESS_BLOCK_ENABLED";
	public static final int PUBLIC_ACCESS_BLOCK_ENABLED_IDX = 13;
	public static final String TAG_SET = "TAG_SET";
	public static final int TAG_SET_IDX = 14;
	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 15;
	public static final String ACC_STATUS = "ACC_STATUS";
	public static final int ACC_STATUS_IDX = 16;
	/**
	 * TARGET_BUCKET, TARGET_PREFIX and TARGET_GRANTS are consecutive at 17, 18 and 19.
	 */
	public static final String TARGET_BUCKET = "TARGET_BUCKET";
	public static final int TARGET_BUCKET_IDX = 17;
	public static final String TARGET_PREFIX = "TARGET_PREFIX";
	public static final int TARGET_PREFIX_IDX = 18;
	public static final String TARGET_GRANTS = "TARGET_GRANTS";
	public static final int TARGET_GRANTS_IDX = 19;
	public static final String OBJECT_LOCK_ENABLED = "OBJECT_LOCK_ENABLED";
	public static final int OBJECT_LOCK_ENABLED_IDX = 20;
	public static final String OBJECT_LOCK_RULE = "OBJECT_LOCK_RULE";
	public static final int OBJECT_LOCK_RULE_IDX = 21;
	public static final String VERSIONING_MFA_DELETE = "VERSIONING_MFA_DELETE";
	public static final int VERSIONING_MFA_DELETE_IDX = 22;
	public static final String VERSIONING_STATUS = "VERSIONING_STATUS";
	public static final int VERSIONING_STATUS_IDX = 23;
	public static final String POLICY_STATUS = "POLICY_STATUS";
	public static final int POLICY_STATUS_IDX = 24;
	/**
	 * OWNERSHIP_CONTROLS is the highest position, 25, so a new column appended after it would take
	 * 26.
	 */
	public static final String OWNERSHIP_CONTROLS = "OWNERSHIP_CONTROLS";
	public static final int OWNERSHIP_CONTROLS_IDX = 25;
}
