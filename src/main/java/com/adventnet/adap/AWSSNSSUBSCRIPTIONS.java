/*
 * Names the AwsSNSSubscriptions table and its ten columns, each a String equal to its identifier
 * plus a 1-based int index in declaration order. Unlike AWSSNSTOPICS it has no TAG_SET column, and
 * GEN_ID sits mid-list at 6 rather than at the end.
 */
package com.adventnet.adap;

public final class AWSSNSSUBSCRIPTIONS
{
	/**
	 * The private constructor leaves the class usable only through its static constants.
	 */
	private AWSSNSSUBSCRIPTIONS()
	{
	}
	public static final String TABLE = "AwsSNSSubscriptions";

	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;

	public static final String TOPIC_ARN = "TOPIC_ARN";
	public static final int TOPIC_ARN_IDX = 2;

	public static final String ENDPOINT = "ENDPOINT";
	public static final int ENDPOINT_IDX = 3;

	public static final String RESOURCE_ID = "RESOURCE_ID";
	public static final int RESOURCE_ID_IDX = 4;

	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 5;

	public static final String GEN_ID = "GEN_ID";
	public static final int GEN_ID_IDX = 6;

	public static final String PROTOCOL = "PROTOCOL";
	public static final int PROTOCOL_IDX = 7;

	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 8;

	public static final String OWNER_ID = "OWNER_ID";
	public static final int OWNER_ID_IDX = 9;

	public static final String JSON_DATA = "JSON_DATA";
	public static final int JSON_DATA_IDX = 10;
}
