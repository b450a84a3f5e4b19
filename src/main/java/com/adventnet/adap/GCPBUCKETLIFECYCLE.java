/*
 * Names the GCPBucketLifecycle table and its nineteen columns as string constants, each followed
 * by an int position numbered 1 through 19 in declaration order. Each column string is spelled
 * exactly as the name of the constant that holds it.
 */
package com.adventnet.adap;

public final class GCPBUCKETLIFECYCLE
{
	/**
	 * The private constructor keeps the class from being instantiated, leaving it only as a holder
	 * for static constants.
	 */
	private GCPBUCKETLIFECYCLE()
	{
	}
	public static final String TABLE = "GCPBucketLifecycle";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String ACCOUNT_UID = "ACCOUNT_UID";
	public static final int ACCOUNT_UID_IDX = 2;
	public static final String TIME_MODIFIED = "TIME_MODIFIED";
	public static final int TIME_MODIFIED_IDX = 3;
	/**
	 * PROJECT_ID sits at position 4 here but at 2 in GCPBUCKETINFO, so an index taken from one of
	 * these classes does not carry over to the other table.
	 */
	public static final String PROJECT_ID = "PROJECT_ID";
	public static final int PROJECT_ID_IDX = 4;
	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 5;
	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 6;
	public static final String STORAGECLASS = "STORAGECLASS";
	public static final int STORAGECLASS_IDX = 7;
	public static final String TYPE = "TYPE";
	public static final int TYPE_IDX = 8;
	public static final String AGE = "AGE";
	public static final int AGE_IDX = 9;
	public static final String CREATED_BEFORE = "CREATED_BEFORE";
	public static final int CREATED_BEFORE_IDX = 10;
	public static final String IS_LIVE = "IS_LIVE";
	public static final int IS_LIVE_IDX = 11;
	public static final String NUM_NEWER_VERSIONS = "NUM_NEWER_VERSIONS";
	public static final int NUM_NEWER_VERSIONS_IDX = 12;
	public static final String MATCHES_STORAGE_CLASS = "MATCHES_STORAGE_CLASS";
	public static final int MATCHES_STORAGE_CLASS_IDX = 13;
	public static final String DAYS_SINCE_CUSTOM_TIME = "DAYS_SINCE_CUSTOM_TIME";
	public static final int DAYS_SINCE_CUSTOM_TIME_IDX = 14;
	public static final String CUSTOM_TIME_BEFORE = "CUSTOM_TIME_BEFORE";
	public static final int CUSTOM_TIME_BEFORE_IDX = 15;
	public static final String DAYS_SINCE_NONCURRENT_TIME = "DAYS_SINCE_NONCURRENT_TIME";
	public static final int DAYS_SINCE_NONCURRENT_TIME_IDX = 16;
	public static final String NONCURRENT_TIME_BEFORE = "NONCURRENT_TIME_BEFORE";
	public static final int NONCURRENT_TIME_BEFORE_IDX = 17;
	public static final String MATCHES_PREFIX = "MATCHES_PREFIX";
	public static final int MATCHES_PREFIX_IDX = 18;
	/**
	 * MATCHES_SUFFIX closes the sequence at 19; inserting a column earlier would shift every later
	 * position, and each later _IDX constant would need renumbering to match.
	 */
	public static final String MATCHES_SUFFIX = "MATCHES_SUFFIX";
	public static final int MATCHES_SUFFIX_IDX = 19;
}
