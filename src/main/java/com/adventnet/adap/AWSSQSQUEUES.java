/*
 * Names the AwsSqsQueues table and its thirteen columns, each a String matching its identifier
 * with an int index that runs 1 to 13 in declaration order. The queue-specific columns come first,
 * from SQS_ENCRYPTION_ENABLED at 2 through QUEUE_NAME at 7, ahead of REGION_NAME, RESOURCE_ID,
 * RESOURCE_NAME, OWNER_ID, GEN_ID and JSON_DATA, whose names recur in other table classes.
 */
package com.adventnet.adap;

public final class AWSSQSQUEUES
{
	private AWSSQSQUEUES()
	{
	}
	public static final String TABLE = "AwsSqsQueues";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String SQS_ENCRYPTION_ENABLED = "SQS_ENCRYPTION_ENABLED";
	public static final int SQS_ENCRYPTION_ENABLED_IDX = 2;

	/**
	 * KEY_ALIAS and KEY_ALIAS_ARN are two separate columns at 3 and 4, each with its own index.
	 */
	public static final String KEY_ALIAS = "KEY_ALIAS";
	public static final int KEY_ALIAS_IDX = 3;

	public static final String KEY_ALIAS_ARN = "KEY_ALIAS_ARN";
	public static final int KEY_ALIAS_ARN_IDX = 4;

	public static final String DEAD_LETTER_CONFIG = "DEAD_LETTER_CONFIG";
	public static final int DEAD_LETTER_CONFIG_IDX = 5;

	public static final String UNPROCESSED_MESSAGE = "UNPROCESSED_MESSAGE";
	public static final int UNPROCESSED_MESSAGE_IDX = 6;

	public static final String QUEUE_NAME = "QUEUE_NAME";
	public static final int QUEUE_NAME_IDX = 7;

	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 8;

	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 9;

	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 10;

	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 11;

	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 12;

	/**
	 * JSON_DATA is last at 13, after GEN_ID at 12, and this table has no TAG_SET column.
	 */
	public static final String JSON_DATA = "JSON_DATA";
	public static final int JSON_DATA_IDX = 13;
}
